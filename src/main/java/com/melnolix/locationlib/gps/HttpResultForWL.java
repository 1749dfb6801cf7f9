/*
 * Read-only holder for a logistics-service reply: a type code that marks success, and the message
 * text.
 */
package com.melnolix.locationlib.gps;

/**
 * <p><strong>HttpResultForWL 作用说明</strong><br/>
 * 物流版接口返回结果: type为"1"时成功, message为返回内容
 */
public class HttpResultForWL {

    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
