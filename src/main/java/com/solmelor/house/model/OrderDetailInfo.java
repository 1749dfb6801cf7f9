/*
 * Serializable record for one order detail line, holding its detail id, product code and name, box
 * number and status as strings, each null until its setter runs.
 */
package com.solmelor.house.model;

import java.io.Serializable;

/**
 * 商品 实体类
 */
public class OrderDetailInfo implements Serializable{

	/**
	 * Changing this number makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1605926414402853539L;
	
	private String orderDetailId;
	private String productCode;
	private String productName;
	private String qwvOrderDetail;
	private String boxNo;
	private String status;
	
	/**
	 * Explicit no-argument constructor lets an instance be created empty and filled afterwards
	 * through the setters.
	 */
	public OrderDetailInfo() {
	}

	public String getBoxNo() {
		return boxNo;
	}

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getQwvOrderDetail() {
		return qwvOrderDetail;
	}

	public String getStatus() {
		return status;
	}

	public void setBoxNo(String boxNo) {
		this.boxNo = boxNo;
	}

	public void setOrderDetailId(String orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setQwvOrderDetail(String qwvOrderDetail) {
		this.qwvOrderDetail = qwvOrderDetail;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
