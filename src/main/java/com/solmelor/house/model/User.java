/*
 * Holds the logged-in user's account and contact data. Most fields have both a getter and a
 * setter; location can only be read, and beOnline can only be set.
 */
package com.solmelor.house.model;

/**
 * 登录用户
 */
public class User {

	private String userId;
	/**
	 * The password is kept exactly as given; nothing here hashes or masks it.
	 */
	private String password;
	private String name;
	private String type;
	private String mobile;
	private String address;
	private String email;
	private String location;
	/**
	 * Kept as an int, so callers store any status code they use rather than a true or false flag.
	 */
	private int beOnline;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	public void setBeOnline(int beOnline) {
		this.beOnline = beOnline;
	}
}
