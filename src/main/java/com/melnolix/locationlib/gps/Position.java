/*
 * Write-only holder for one location fix, filled field by field before it is serialized for the
 * screen.
 */
package com.melnolix.locationlib.gps;

/**
 * <p><strong>Position 作用说明</strong><br/>
 * 界面定位结果, 以JSON交给界面
 */
public class Position {

    /**
     * The coordinates are boxed Doubles, so an unset coordinate stays null instead of 0.
     */
    private Double latitude;
    private Double longitude;
    private String positionTime;
    private String positionAddress;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPositionTime(String positionTime) {
        this.positionTime = positionTime;
    }

    public void setPositionAddress(String positionAddress) {
        this.positionAddress = positionAddress;
    }
}
