/*
 * Parses a JSON string into a url and a list of strings through parse, which passes the whole text
 * to JsonUtils.fromJson for this class.
 */
package com.solmelor.house.model;

import com.melnolix.android.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateAttachment {

	private String url;
	/**
	 * Starts as an empty list, so getList is non-null on an instance built with the constructor.
	 */
	private List<String> list = new ArrayList<String>();

	public static UpdateAttachment parse(String json) {
		return JsonUtils.fromJson(json, UpdateAttachment.class);
	}

	public UpdateAttachment() {
		super();
	}

	public List<String> getList() {
		return list;
	}

	public String getUrl() {
		return url;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
