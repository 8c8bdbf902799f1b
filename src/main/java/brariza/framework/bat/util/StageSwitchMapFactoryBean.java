package brariza.framework.bat.util;

import java.util.Map;

import org.springframework.beans.factory.config.MapFactoryBean;

/**
 * <B>각 스테이지 환경별로 Map을 각각 설정할 수 있는 FactoryBean</B>
 * <p>
1) Development<br/>
&lt;bean id="MapFactoryBean"/&gt;<br/>
&lt;property name="stageCode" value="D" /&gt;<br/>
&lt;property name="developement"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="staging"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="production"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
...<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;/bean&gt;<br/>

2) Staging<br/>
&lt;bean id="mapFactoryBean"/&gt;<br/>
&lt;property name="stageCode" value="S" /&gt;<br/>
&lt;property name="developement"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="staging"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="production"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
...<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;/bean&gt;<br/>

3) Production<br/>
&lt;bean id="mapFactoryBean"/&gt;<br/>
&lt;property name="stageCode" value="P" /&gt;<br/>
&lt;property name="developement"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="staging"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;property name="production"&gt;<br/>
&lt;map&gt;<br/>
&lt;entry key="key1" value="value1" /&gt;<br/>
..<br/>
&lt;/map&gt;<br/>
&lt;/property&gt;<br/>
&lt;/bean&gt;<br/>
 </p>
 */
public class StageSwitchMapFactoryBean extends MapFactoryBean {
	/**
	 * Selects which stage map is used: "D", "S" or "P", compared exactly and case-sensitively. Any
	 * other value or null leaves the source map unset.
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
	 * @param map The Map to set.
	 */
	@SuppressWarnings("unchecked")
	public void setDevelopement(Map map) {
		if("D".equals(stageCode)) {
			super.setSourceMap(map);
		}
	}
	/**
	 * @param map The Map to set.
	 */
	@SuppressWarnings("unchecked")
	public void setDevelopment(Map map) {
		if("D".equals(stageCode)) {
			super.setSourceMap(map);
		}
	}
	/**
	 * @param map The Map to set.
	 */
	@SuppressWarnings("unchecked")
	public void setProduction(Map map) {
		if("P".equals(stageCode)) {
			super.setSourceMap(map);
		}
	}
	/**
	 * @param map The Map to set.
	 */
	@SuppressWarnings("unchecked")
	public void setStaging(Map map) {
		if("S".equals(stageCode)) {
			super.setSourceMap(map);
		}
	}
}
