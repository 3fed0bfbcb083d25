// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (sign-in is not rebuilt):
// logging out drops the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static volatile LoginManager instance;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logOut() {
        // Profile kept; the SDK clears it.
        AccessToken.setCurrentAccessToken(null);
    }
}
