// Stand-in for Google Sign-In (play-services-auth is not served on Maven Central; sign-in services
// are not rebuilt). The sign-in Intent is answered by whoever plays the device: a result Intent
// with the extras "email", "displayName" and "idToken" is a chosen account; anything else is a
// cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final Map<String, GoogleSignInAccount> accountsByToken = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null || data.getStringExtra("idToken") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        synchronized (accountsByToken) {
            accountsByToken.put(account.getIdToken(), account);
        }
        return Tasks.forResult(account);
    }

    /** The account that was handed out with this ID token, or null (used by the FirebaseAuth stand-in). */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        synchronized (accountsByToken) {
            return accountsByToken.get(idToken);
        }
    }
}
