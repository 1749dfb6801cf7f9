/*
 * Holds one row of the app_track_log table as AppTrackLogDao reads it; the postionTime field
 * carries the positionTime column, which markActioning matches together with userId.
 */
package com.solmelor.house.applogs;

public class AppTrackLog {
    private String type;
    private String postionTime;
    private String content;
    public String getContent() {
        return content;
    }
    public String getPostionTime() {
        return postionTime;
    }
    public String getType() {
        return type;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setPostionTime(String postionTime) {
        this.postionTime = postionTime;
    }
    public void setType(String type) {
        this.type = type;
    }
}
