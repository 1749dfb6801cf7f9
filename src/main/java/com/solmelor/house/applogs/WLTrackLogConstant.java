package com.solmelor.house.applogs;

/**
 * String codes for app events such as launch, login, logout, stop, sleep, network and GPS changes.
 * Interface fields are implicitly public, static and final; each value equals its constant's name
 * except START_TIME, whose value is "LAUNCH_TIME".
 */
public interface WLTrackLogConstant {
    public static String START_TIME = "LAUNCH_TIME";
    public static String LOGIN_TIME = "LOGIN_TIME";
    public static String LOGOUT_TIME = "LOGOUT_TIME";
    public static String LOGOUT_SWITCH_TIME = "LOGOUT_SWITCH_TIME";
    public static String STOP_TIME = "STOP_TIME";
    public static String NETWORK_ERROR = "NETWORK_ERROR";
    public static String APP_RESTART_TIME = "APP_RESTART_TIME";
    public static String APP_RESTART_BD_TIME = "APP_RESTART_BD_TIME";

    public static String APP_ACTIVATE_TIME = "APP_ACTIVATE_TIME";
    public static String APP_SLEEP_TIME = "APP_SLEEP_TIME";
    public static String NETWORK_CLOSE_TIME = "NETWORK_CLOSE_TIME";
    public static String NETWORK_OPEN_TIME = "NETWORK_OPEN_TIME";
    public static String GPS_CLOSE_TIME = "GPS_CLOSE_TIME";
    public static String GPS_OPEN_TIME = "GPS_OPEN_TIME";
}
