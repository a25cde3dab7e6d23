/*
 * A small stand-in for the XG push SDK (com.tencent.android.tpush), written from this app's callers
 * (receiver/MessageReceiver): a pass-through text message with a title and content.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;

    public XGPushTextMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
