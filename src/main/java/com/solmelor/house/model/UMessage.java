/*
 * Message holder with an id, a button string and a list of UUI items; addUI appends to that list,
 * which starts empty.
 */
package com.solmelor.house.model;

import java.util.ArrayList;
import java.util.List;

public class UMessage {
	private Long messageId;
	private List<UUI> uis = new ArrayList<UUI>();
	private String button;

	public void addUI(UUI ui) {
		uis.add(ui);
	}

	public String getButton() {
		return button;
	}

	public Long getMessageId() {
		return messageId;
	}

	public List<UUI> getUis() {
		return uis;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	/**
	 * Swaps the list reference, so later addUI calls append to the caller's list.
	 */
	public void setUis(List<UUI> uis) {
		this.uis = uis;
	}
}
