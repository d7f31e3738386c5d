// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult): the token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
