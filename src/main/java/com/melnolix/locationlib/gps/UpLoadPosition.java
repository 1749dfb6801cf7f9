/*
 * Holds one location record as it is inserted through DriverPositionDao.
 * BaiduLocationManager.buildPosition fills every field except status.
 */
package com.melnolix.locationlib.gps;

/**
 * <p><strong>UpLoadPosition 作用说明</strong><br/>
 * 位置数据的参数实体类
 */
public class UpLoadPosition {

    private String deviceId;
    private String deviceType;
    private String status;
    private String type;
    /**
     * A boxed Double; buildPosition stores 0.0 here for unusable fixes and for E-notation values.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A string in the "yyyy-MM-dd HH:mm:ss" form when buildPosition fills it.
     */
    private String locationTime;
    /**
     * Kept as a string; buildPosition always sets "1".
     */
    private String upCount;
    /**
     * buildPosition sets a fixed key string here.
     */
    private String orgKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public String getUpCount() {
        return upCount;
    }

	public String getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(String orgKey) {
		this.orgKey = orgKey;
	}

	public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public void setUpCount(String upCount) {
        this.upCount = upCount;
    }
}
