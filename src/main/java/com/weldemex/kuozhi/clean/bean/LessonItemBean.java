/*
 * Serializable lesson record with media fields and an ErrorResult.Error. Because that error type
 * is itself Serializable, the whole bean can go into Intent extras.
 */
package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.bean.app.http.ErrorResult;

import java.io.Serializable;

public class LessonItemBean implements Serializable {
    public int id;
    public int courseId;
    public String title;
    public String mediaSource;
    public int mediaId;
    public String replayStatus;
    public String mediaUri;
    public String mediaStorage;
    public String mediaConvertStatus;
    public String audioUri;
    public String headUrl;
    public String remainTime;
    public ErrorResult.Error error;
    /**
     * Can only be set through setHeadLength; this class offers no getter for it.
     */
    private int headLength;

    public void setHeadLength(int headLength) {
        this.headLength = headLength;
    }
}
