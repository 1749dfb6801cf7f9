/*
 * Holds two public GPS state label strings.
 */
package com.melnolix.locationlib.gps;

/**
 * <p><strong>DTempLocation作用说明</strong><br/>
 * GPS状态的枚举值
 */
public class DTempLocation {

    public static String OPEN = "OPEN";//【GPS】刚打开软件
    public static String ACTIONING = "ACTIONING";//【GPS】运行中
}
