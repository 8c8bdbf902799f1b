/*
 * Resolves data source keys: the default key is the job id, and other keys are built from the
 * context's default key plus an option and an XA marker.
 */
package brariza.framework.bat.base.impl;

import brariza.framework.bat.IBatchContext;
import brariza.framework.bat.base.IDataSourceKeyResolver;
import brariza.framework.bat.util.Util;

public class DefaultDataSourceKeyResolver implements IDataSourceKeyResolver {
    private static IDataSourceKeyResolver instance = new DefaultDataSourceKeyResolver();

    public DefaultDataSourceKeyResolver() {
        // do nothing.
    }

    public static IDataSourceKeyResolver getInstance() {
        return instance;
    }

    public void init() {
        // Do nothing.
    }

    public void destroy() {
        // Do nothing.
    }

    public String getDefaultDataSourceKey( IBatchContext context ) {
        return context.getJobExecution().getJobId();
    }

    /**
     * Suffix rules, e.g. with default key "JOB1": a blank option and forXA false give
     * "JOB1_NonXA"; option "RPT" and forXA true give "JOB1_RPT". The base key comes from the
     * context, not from this resolver's own method.
     */
    public String getOtherDataSourceKey( IBatchContext context, boolean forXA, String targetOptionKey ) {
        return Util.isBlank( targetOptionKey ) ?
              context.getDefaultDataSourceKey() + ( forXA ? "" : "_NonXA" ) :
              context.getDefaultDataSourceKey() + "_" + targetOptionKey + ( forXA ? "" : "_NonXA" );
    }

}
