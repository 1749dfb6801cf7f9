/*
 * Pairs a status code with a message. The error and success factories pick the code, and success()
 * tests it.
 */
package com.melnolix.upgrade.model;

public class HttpAppUpgradeErrorResult {

	/**
	 * 成功标识
	 */
	public static final String SUCCESS = "1";

	/**
	 * 错误标识
	 */
	public static final String ERROR = "0";

	/**
	 * Starts at SUCCESS, so an object built with the no-argument constructor reports success until
	 * setCode changes it.
	 */
	private String code = SUCCESS;

	private String msg;

	public HttpAppUpgradeErrorResult() {

	}

	public HttpAppUpgradeErrorResult(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * 错误
	 */
	public static HttpAppUpgradeErrorResult error(String msg) {
		return new HttpAppUpgradeErrorResult(ERROR, msg);
	}

	/**
	 * 成功
	 */
	public static HttpAppUpgradeErrorResult success(String msg) {
		return new HttpAppUpgradeErrorResult(SUCCESS, msg);
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean success() {
		// The constant is on the left, so a null code gives false instead of throwing.
		return SUCCESS.equals(code);
	}
}
