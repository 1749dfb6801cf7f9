package com.solmelor.house.model;

import android.net.Uri;

/**
 * Image file description, provides acquisition picture file name, size and
 * other information
 * 
 */
public class ImageFile {

	/**
	 * Fields have package access rather than private, so other classes in this package can read
	 * and write them directly without the accessors.
	 */
	int id;
	String data;
	String display_name;
	String mime_type;
	/**
	 * Size, height and width are plain ints with no range check; each stays 0 until set.
	 */
	int size;
	int height;
	int width;
	String title;
	String thumbnailsData;
	/**
	 * Stays null until setUri is called; none of the other fields is derived from it or kept in
	 * step with it.
	 */
	Uri uri;

	public String getData() {
		return data;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getMime_type() {
		return mime_type;
	}

	public int getSize() {
		return size;
	}

	public String getThumbnailsData() {
		return thumbnailsData;
	}

	public String getTitle() {
		return title;
	}

	public Uri getUri() {
		return uri;
	}

	public int getWidth() {
		return width;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setThumbnailsData(String thumbnailsData) {
		this.thumbnailsData = thumbnailsData;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
