/* Stand-in for the Facebook Login SDK (not served by any registry here): there is no Facebook
 * session, so logOut() has nothing to clear. */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
