/*
 * Serializable description of one interaction element: a type code, a name, an optional value and
 * a required flag. The type codes drive the two predicates, which sort elements into buttons and
 * images. The 3-argument constructor delegates to the 4-argument one with a null value.
 */
package com.solmelor.house.model;

import java.io.Serializable;

/**
 * 交互元素
 * 
 * 
 */
public class DUI implements Serializable {

	private static final long serialVersionUID = 1L;
	/** label */
	public static final String L = "l";
	/** 大屏定位标签lbs **/
	public static final String L_B = "lb";
	/** 大屏定位标签lbs **/
	public static final String L_B_I = "lbi";
	/** 大屏定位标签lbs **/
	public static final String L_P_I = "lpi";
	/** input */
	public static final String I = "i";
	/** select */
	public static final String S = "s";
	/** date */
	public static final String D = "d";
	/** 是否隐藏控件 */
	public static final String HIDE = "hide";
	/** button */
	public static final String B = "b";
	/** button */
	public static final String U_B = "ub";
	/** 定位点 */
	public static final String LOCATION = "定位点";
	/** ----------------开始任务验证 */
	public static final String S_T = "st";
	/** ----------------开始提卡验证 */
	public static final String V_S_T = "vst";
	/** ----------------取消提卡验证 */
	public static final String V_C_T = "vct";
	/** 类型 l,input,select,data,button */
	private String type;
	/** key */
	private String name;
	/** value */
	private String value;
	/** 是否必填 */
	private Boolean required = false;

	/**
	 * Leaves type null, so both predicates return false until setType is called.
	 */
	public DUI() {
		super();
	}

	public DUI(String type, String name, Boolean required) {
		this(type, name, required, null);
	}

	/**
	 * required can be passed as null here, overriding the false default.
	 */
	public DUI(String type, String name, Boolean required, String value) {
		super();
		this.type = type;

		this.name = name;

		this.required = required;

		this.value = value;
	}

	/**
	 * True for b, ub, lb and lbi. lpi counts as an image instead, and null or any other type is
	 * neither, because equals is called on the constant.
	 */
	public boolean beButtonType() {
		return B.equals(this.type) || U_B.equals(this.type)
				|| L_B.equals(this.type) || L_B_I.equals(this.type);
	}

	public boolean beImageType() {
		return L_P_I.equals(this.type);
	}

	public String getName() {
		return name;
	}

	public Boolean getRequired() {
		return required;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
