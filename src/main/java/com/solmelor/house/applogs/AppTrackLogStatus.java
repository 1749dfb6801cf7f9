package com.solmelor.house.applogs;

import java.io.Serializable;

/**
 * Values written to the status column of app_track_log by AppTrackLogDao.
 */
public class AppTrackLogStatus implements Serializable{
    public static String OPEN = "OPEN";
    public static String ACTIONING = "ACTIONING";
}
