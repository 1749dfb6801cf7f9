/*
 * Serializable wrapper that holds a warehouse list in its result field.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.List;

/**
 * 仓库列表
 */
public class HouseInfoList implements Serializable {

	/**
	 * A fixed version id, so serialized instances stay readable while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private List<HouseInfo> result;

	public List<HouseInfo> getResult() {
		return result;
	}

	public void setResult(List<HouseInfo> result) {
		this.result = result;
	}
}
