/*
 * A small stand-in for the XG push SDK (com.tencent.android.tpush), written from this app's callers
 * (receiver/MessageReceiver): a notification click or clear, with its action type (0 = opened,
 * 2 = cleared), title and content.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long actionType;
    private final String title;
    private final String content;

    public XGPushClickedResult(long actionType, String title, String content) {
        this.actionType = actionType;
        this.title = title;
        this.content = content;
    }

    public long getActionType() {
        return actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult[actionType=" + actionType + ", title=" + title + ", content=" + content + "]";
    }
}
