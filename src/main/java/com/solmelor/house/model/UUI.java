/*
 * Holds one submitted interaction element as type, name and value strings. It can be built whole
 * or set field by field, and it has no getters.
 */
package com.solmelor.house.model;

/**
 * 提交的交互元素
 */
public class UUI {
	private String type;
	private String name;
	private String value;

	public UUI() {
		super();
	}

	public UUI(String type, String name, String value) {
		super();
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
