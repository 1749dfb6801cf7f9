/*
 * Holds the download address of an app package; it has a getter only.
 */
package com.melnolix.upgrade.model;

public class AppFileURL {
	private String fileUrl;//APK下载地址
	public String getFileUrl() {
		return fileUrl;
	}
}
