// Stand-in for Google Sign-In's account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * This is never null, because GoogleSignIn hands out an account only when the Intent has the
     * "idToken" extra, even if the options never called requestIdToken; Google Sign-In gives null
     * unless an ID token was requested.
     */
    public String getIdToken() {
        return idToken;
    }
}
