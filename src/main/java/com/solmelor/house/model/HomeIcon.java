/*
 * Pairs an integer image value with an icon name; the two-argument constructor takes the image
 * value first, then the name.
 */
package com.solmelor.house.model;

public class HomeIcon {

	private String iconName;

	private int img;

	public HomeIcon() {
		super();
	}

	public HomeIcon(int imgId, String iconName) {
		super();
		this.img = imgId;
		this.iconName = iconName;
	}

	public String getIconName() {
		return iconName;
	}

	public int getImg() {
		return img;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setImg(int img) {
		this.img = img;
	}

}
