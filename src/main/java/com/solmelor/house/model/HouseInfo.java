/*
 * Serializable holder for a name and a wId string; the no-argument constructor leaves both null
 * until the setters fill them.
 */
package com.solmelor.house.model;

import java.io.Serializable;

public class HouseInfo implements Serializable{

	private static final long serialVersionUID = -4345714911633558767L;
	private String wId;
	private String name;
	public HouseInfo() {
		super();
	}
	public String getName() {
		return name;
	}
	public String getwId() {
		return wId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setwId(String wId) {
		this.wId = wId;
	}
}
