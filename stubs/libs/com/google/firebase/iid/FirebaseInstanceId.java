// Stand-in for Firebase Instance ID's FirebaseInstanceId: the token is made locally (random) on
// first use and kept for the life of the process; no Firebase server is asked.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Gives a random UUID at once and never null, unlike Firebase, whose getToken() can return
     * null until a token is fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
