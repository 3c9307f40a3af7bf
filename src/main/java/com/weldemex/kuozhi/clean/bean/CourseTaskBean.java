/*
 * Serializable task record that travels in Intent extras. Most fields are public. Replay status,
 * media id, head length and media storage are private and can only be read through getters.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class CourseTaskBean implements Serializable {
    public int id;
    public String type;
    public String mode;
    public String title;
    public long endTime;
    public String courseUrl;
    public String mediaSource;
    public String mediaUri;
    public String audioUri;
    public String headUrl;
    public String remainTime;
    public String mediaConvertStatus;
    /**
     * No setters exist for these four fields, and nothing in this class assigns them, so they stay
     * null or 0 unless filled from outside.
     */
    private String replayStatus;
    private int mediaId;
    private int headLength;
    private String mediaStorage;

    public String getReplayStatus() {
        return replayStatus;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getHeadLength() {
        return headLength;
    }

    public String getMediaStorage() {
        return mediaStorage;
    }
}
