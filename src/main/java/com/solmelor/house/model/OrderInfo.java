/*
 * Read-only, serializable record of one sorting-order line: its order and line ids, the order
 * code, the product code and name, and a qwv value.
 */
package com.solmelor.house.model;

import java.io.Serializable;

/**
 * 分拣订单明细 实体类
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;

	private String orderDetailId;

	private String orderCode;

	private String productCode;

	private String productName;

	private String qwv;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getQwv() {
		return qwv;
	}
}
