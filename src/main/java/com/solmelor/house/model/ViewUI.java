/*
 * Describes one view entry: message and operation type strings, image and background image
 * strings, a title, tips and a list of DUI items. GroupViewUI collects these in its views list.
 */
package com.solmelor.house.model;

import java.util.ArrayList;
import java.util.List;

public class ViewUI {

	private String messageType;

	private String image;

	private String operationType;

	private String bgImg;

	private String title;

	private String tips;
	/**
	 * Starts empty, so getUis can be iterated before setUis; setUis replaces the reference rather
	 * than copying entries.
	 */
	private List<DUI> uis = new ArrayList<DUI>();

	public String getBgImg() {
		return bgImg;
	}

	public String getImage() {
		return image;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getOperationType() {
		return operationType;
	}

	public String getTips() {
		return tips;
	}

	public String getTitle() {
		return title;
	}

	public List<DUI> getUis() {
		return uis;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUis(List<DUI> uis) {
		this.uis = uis;
	}
}
