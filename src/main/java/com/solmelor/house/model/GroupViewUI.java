/*
 * Holds a coded, titled group of ViewUI entries; views starts as an empty list, so getViews can be
 * read or added to before setViews runs.
 */
package com.solmelor.house.model;

import java.util.ArrayList;
import java.util.List;

public class GroupViewUI {
	private String code;
	private List<ViewUI> views = new ArrayList<ViewUI>();
	private String title;
	public String getCode() {
		return code;
	}
	public String getTitle() {
		return title;
	}
	public List<ViewUI> getViews() {
		return views;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Replaces the list reference itself, so getViews then returns the caller's own list.
	 */
	public void setViews(List<ViewUI> views) {
		this.views = views;
	}
}
