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

    public boolean isAuthenticated() {
        return UserManager.getInstance().isLoggedIn();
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
