/*
 * Serializable wrapper whose result field holds a list of OrderInfo, null until setResult stores
 * one; getResult returns that same reference.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表
 */
public class OrderInfoList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<OrderInfo> result;

	public List<OrderInfo> getResult() {
		return result;
	}

	public void setResult(List<OrderInfo> result) {
		this.result = result;
	}
	
}
