/*
 * Holds the terminal ID, name and number set by the constructor; the class has no getters for
 * them.
 */
package brariza.framework.core.data;

/**
 * 단말 정보 (ID, 이름, 번호)
 */
public class Terminal implements ITerminal {

	private static final long serialVersionUID = 3094771839218825337L;

	private String terminalId;
	private String terminalName;
	private int terminalNo;

	public Terminal(String terminalId, String terminalName, int terminalNo) {
		this.terminalId = terminalId;
		this.terminalName = terminalName;
		this.terminalNo = terminalNo;
	}
}
