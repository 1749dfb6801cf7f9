/*
 * Static helpers and shared values for messages; isUnfinished counts a message as unfinished for
 * any status other than "FINISH", null included, matching the FINISH checks in
 * MessageSessionCache.
 */
package com.solmelor.house.message;

import android.text.format.DateFormat;

import com.solmelor.house.model.DMessage;

public class MessageUtils {
    private static double latitude = 0.0D;
    private static double longitude = 0.0D;
    public static DateFormat dateFormat = new DateFormat();
    public static Boolean enabled = Boolean.valueOf(true);
    public static Boolean disabled = Boolean.valueOf(false);

    public static Boolean isUnfinished(DMessage paramDMessage) {
        return Boolean.valueOf(!"FINISH".equals(paramDMessage.getStatus()));
    }


}
