// Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, sent time and data payload.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final long sentTime;
    private final Map<String, String> data;

    public RemoteMessage(String from, long sentTime, Map<String, String> data) {
        this.from = from;
        this.sentTime = sentTime;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        // Gives the constructor's map as it is, even null, whereas the SDK's getData never returns
        // null.
        return data;
    }
}
