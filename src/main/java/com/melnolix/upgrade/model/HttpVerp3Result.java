/*
 * Same shape as the upgrade error result, but it holds a status and an Object message, so any
 * payload can be carried.
 */
package com.melnolix.upgrade.model;

public class HttpVerp3Result {
	/**
	 * 成功标识
	 */
	public static final String SUCCESS = "1";
	
	/**
	 * 错误标识
	 */
	public static final String ERROR = "0";
	
	/**
	 * Starts at SUCCESS, so an object built with the no-argument constructor counts as a success.
	 */
	private String status = SUCCESS;
	
	private Object message;

	public HttpVerp3Result() {
		
	}
	
	public HttpVerp3Result(String status, Object message) { 
		this.status = status;
		this.message = message;
	}
	
	public static HttpVerp3Result error(Object message){
		return new HttpVerp3Result(ERROR, message);
	}
	
	public static HttpVerp3Result success(Object message){
		return new HttpVerp3Result(SUCCESS, message);
	}
	
	public Object getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean success() {
		// A null status returns false here, because equals is called on the constant.
		return SUCCESS.equals(status);
	}
}
