/*
 * Read-only holder for the user status that a heartbeat reply carries.
 */
package com.melnolix.locationlib.gps;

/**
 * <p><strong>HttpResultMessage 作用说明</strong><br/>
 * 心跳返回的用户状态, status为1时有效
 */
public class HttpResultMessage {

    private int status;

    public int getStatus() {
        return status;
    }
}
