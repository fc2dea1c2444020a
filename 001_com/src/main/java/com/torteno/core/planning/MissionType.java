/*
 * Kinds of plan; each constant carries a four-letter code that getCode returns.
 */
package com.torteno.core.planning;

public enum MissionType {
	
	COMMANDO("COMD"),
	TRUCK("TRUC"),
	EXPLORE("XPLR"),
	CAPTURE("CONQ"),
	ATTACK("ATTA"),
	DEFEND("DEFD"),
	PATROL("PATR"),
	ROGUE("ROGU");
	
	private String code;
	
	private MissionType(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	};

}
