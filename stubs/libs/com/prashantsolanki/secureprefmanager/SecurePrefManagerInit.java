// Stand-in for Secure-Pref-Manager's SecurePrefManagerInit: the one-time set-up call. Plain
// SharedPreferences stand behind SecurePrefManager, so there is no encryption key to make and
// nothing to set up.
package com.prashantsolanki.secureprefmanager;

import android.content.Context;

public class SecurePrefManagerInit {

    private SecurePrefManagerInit() {
    }

    public static class Initializer {

        public Initializer(Context context) {
        }

        /**
         * The flag has no effect here; values stay plain text whatever is passed.
         */
        public Initializer useEncryption(boolean useEncryption) {
            return this;
        }

        public void initialize() {
        }
    }
}
