/*
 * Holds a terminal's two serial-number strings and a key.
 */
package com.jl;

public class TerminalInfo {

	/**
	 * Package-private, so com.jl classes can read them directly; null until set.
	 */
	String sn ;                 //终端的SN号
	String terminalSn ;         //终端SN
	String key ;                //key
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getTerminalSn() {
		return terminalSn;
	}
	public void setTerminalSn(String terminalSn) {
		this.terminalSn = terminalSn;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
