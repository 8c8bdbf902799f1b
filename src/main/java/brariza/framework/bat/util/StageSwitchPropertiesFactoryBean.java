package brariza.framework.bat.util;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertiesFactoryBean;

/**
 * <B>각 스테이지 환경별로 Properties를 각각 설정할 수 있는 FactoryBean</B>
 * <p>
1) Development<br/>
 &lt;bean id="properties"/&gt;<br/>
 &lt;property name="stageCode" value="D" /&gt;<br/>
 &lt;property name="developement"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ... <br/>
 &lt;/property&gt;<br/>
 &lt;property name="staging"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;property name="production"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;/bean&gt;<br/>

2) Staging<br/>
 &lt;bean id="properties2"/&gt;<br/>
 &lt;property name="stageCode" value="S" /&gt;<br/>
 &lt;property name="developement"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ... <br/>
 &lt;/property&gt;<br/>
 &lt;property name="staging"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;property name="production"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;/bean&gt;<br/>

3) Production<br/>
 &lt;bean id="properties3"/&gt;<br/>
 &lt;property name="stageCode" value="P" /&gt;<br/>
 &lt;property name="developement"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ... <br/>
 &lt;/property&gt;<br/>
 &lt;property name="staging"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;property name="production"&gt;<br/>
 &lt;value&gt;...&lt;/value&gt; ...<br/>
 &lt;/property&gt;<br/>
 &lt;/bean&gt;<br/>
 </p>
 */
public class StageSwitchPropertiesFactoryBean extends PropertiesFactoryBean {
	/**
	 * Selects which stage Properties are used: "D", "S" or "P", compared exactly and
	 * case-sensitively. Any other value or null sets no properties through these setters.
	 */
	private String stageCode;
	
	/**
	 * @return Returns the stageCode.
	 */
	public String getStageCode() {
		return stageCode;
	}
	/**
	 * @param stageCode The stageCode to set.
	 */
	public void setStageCode(String stageCode) {
		this.stageCode = stageCode;
	}
	
	/**
	 * @param properties The Properties to set.
	 */
	public void setDevelopement(Properties properties) {
		if("D".equals(stageCode)) {
			super.setProperties(properties);
		}
	}
	/**
	 * @param properties The Properties to set.
	 */
	public void setProduction(Properties properties) {
		if("P".equals(stageCode)) {
			super.setProperties(properties);
		}
	}
	/**
	 * @param properties The Properties to set.
	 */
	public void setStaging(Properties properties) {
		if("S".equals(stageCode)) {
			super.setProperties(properties);
		}
	}
}
