// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage): a data-only
// message built from its data map, with no sender and no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        public String getBody() {
            return null;
        }
    }
}
