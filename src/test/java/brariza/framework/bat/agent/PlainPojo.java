package brariza.framework.bat.agent;

import java.util.Map;
import java.util.Properties;

/**
 * A plain POJO batch for AgentJobTest: only execute(), setInParameters(Map) and getReturnValues();
 * returns its in-parameter IN as OUT.
 */
public class PlainPojo {

	private Map<String, String> inParameters;
	private Properties returnValues = new Properties();

	public void setInParameters(Map<String, String> inParameters) {
		this.inParameters = inParameters;
	}

	public void execute() {
		returnValues.setProperty("OUT", inParameters.get("IN"));
	}

	public Properties getReturnValues() {
		return returnValues;
	}
}
