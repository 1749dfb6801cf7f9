/*
 * Serializable wrapper whose result field holds a list of OrderDetailInfo; it is null until
 * setResult stores one.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表 实体类
 */
public class OrderDetailInfoList implements Serializable{

	private static final long serialVersionUID = -1605926414402853539L;
	
	private List<OrderDetailInfo> result;

	public List<OrderDetailInfo> getResult() {
		return result;
	}
	public void setResult(List<OrderDetailInfo> result) {
		this.result = result;
	}
}
