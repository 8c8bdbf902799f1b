/*
 * Maps a job id and its input parameters to a component name.
 */
package brariza.framework.bat.test;

import java.util.Map;

public interface IComponentNameMapperForOnDemand
{
    public String getComponentName(String jobId, Map<String, String> inparam);


}
