/*
 * Holds a tag name, value and note; the class has setters only.
 */
package com.melnolix.locationlib.gps;

public class LocationTag {
    private String tagName;
    private String tagValue;
    private String tagNote;

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setTagNote(String tagNote) {
        this.tagNote = tagNote;
    }
}
