package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.logic.login.UserManager;

/**
 * The reader's view of the app's sign-in: the user's token from UserManager.
 */
public class AuthenticationManager {

    /**
     * Asked for a token while nobody is signed in.
     */
    public static class NotAuthenticatedException extends RuntimeException {
    }

    /**
     * What the user signed in with (the app signs in by phone number, kept in email).
     */
    public static class Credentials {
        public final String email;

        public Credentials(String email) {
            this.email = email;
        }
    }

    public boolean isAuthenticated() {
        return UserManager.getInstance().isLoggedIn();
    }

    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    /** Null while nobody is signed in. */
    public Credentials getUserCredentials() {
        return isAuthenticated() ? new Credentials(UserManager.getInstance().getMobile()) : null;
    }

    public String getAuthToken() {
        if (!isAuthenticated()) {
            throw new NotAuthenticatedException();
        }
        return UserManager.getInstance().getToken();
    }

    /**
     * Runs the work now: signing in is done by the app's own screens, and the server also answers
     * guests.
     */
    public void runWhenAuthenticated(Runnable runnable) {
        runnable.run();
    }
}
