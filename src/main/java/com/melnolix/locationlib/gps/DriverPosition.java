/*
 * Holds one driver position record: device id, type label, boxed coordinates, location and start
 * times, and an upload count. The fields are read and written only through getters and setters.
 */
package com.melnolix.locationlib.gps;

public class DriverPosition {

    private String deviceId;
    private String type;
    /**
     * A boxed Double, so latitude and longitude are null until they are set.
     */
    private Double latitude;
    private Double longitude;
    private String locationTime;
    private String upCount;
    private String startPositionTime;
	
    /**
     * Starts with a fixed default value, which setXxx can replace.
     */
    private String xxx = "56linked.";
    
	public String getDeviceId() {
		return deviceId;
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
	public String getStartPositionTime() {
		return startPositionTime;
	}
	public String getXxx() {
		return xxx;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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
	public void setStartPositionTime(String startPositionTime) {
		this.startPositionTime = startPositionTime;
	}
	public void setXxx(String xxx) {
		this.xxx = xxx;
	}
	
}
