/*
 * Plain holder for one job entry: a code, customer name, two descriptions, three order detail
 * strings, a related bill and a vehicle number, plus the beMore flag. Every string starts null and
 * beMore starts false. Unlike the order list classes, it does not implement Serializable.
 */
package com.solmelor.house.model;

/** 
 * 作业领取  POJO
 */
public class ScanOrderInfo {

	private String code;
	private String customerName;
	private String description;
	private String kpiDescription;
	/**
	 * The three order detail fields are independent slots; nothing links them, and each getter and
	 * setter touches only its own.
	 */
	private String orderDetail1;
	private String orderDetail2;
	private String orderDetail3;
	private String relateBill1;
	private String vehicleNo;
	
	//数据是否有更多 为了实现加载更多
	private boolean beMore;

	public String getCode() {
		return code;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getDescription() {
		return description;
	}

	public String getKpiDescription() {
		return kpiDescription;
	}

	public String getOrderDetail1() {
		return orderDetail1;
	}

	public String getOrderDetail2() {
		return orderDetail2;
	}

	public String getOrderDetail3() {
		return orderDetail3;
	}

	public String getRelateBill1() {
		return relateBill1;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	/**
	 * The boolean accessor uses the is prefix, so JavaBeans-style tools see the property as
	 * beMore.
	 */
	public boolean isBeMore() {
		return beMore;
	}

	public void setBeMore(boolean beMore) {
		this.beMore = beMore;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setKpiDescription(String kpiDescription) {
		this.kpiDescription = kpiDescription;
	}

	public void setOrderDetail1(String orderDetail1) {
		this.orderDetail1 = orderDetail1;
	}

	public void setOrderDetail2(String orderDetail2) {
		this.orderDetail2 = orderDetail2;
	}

	public void setOrderDetail3(String orderDetail3) {
		this.orderDetail3 = orderDetail3;
	}

	public void setRelateBill1(String relateBill1) {
		this.relateBill1 = relateBill1;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
}
