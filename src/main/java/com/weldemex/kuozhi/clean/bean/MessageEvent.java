/*
 * Event carried on EventBus: an int type selects the meaning, and an optional body of any type
 * travels with it.
 */
package com.weldemex.kuozhi.clean.bean;

public class MessageEvent<T> {
    public static final int CREDENTIAL_EXPIRED = 50;
    public static final int SHOW_BACK_STUDY = 51;
    public static final int BACK_STUDY = 52;

    private T mMessageBody;
    private int mType;

    /**
     * Leaves the body null, for type-only signals such as BACK_STUDY.
     */
    public MessageEvent(int type) {
        mType = type;
    }

    public MessageEvent(T body, int type) {
        mMessageBody = body;
        mType = type;
    }

    public T getMessageBody() {
        return mMessageBody;
    }

    public int getType() {
        return mType;
    }
}
