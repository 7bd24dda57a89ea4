package com.alvetro.niuwa.module.story.data.live;

public abstract class AuthenticatedLiveDataOperation<T> extends LiveDataOperation<T> {
    @Override
    protected final void begin() {
        // A true result means the subclass has already called onResult() or onError(), so no
        // authenticated request is made.
        if (tryFinishWithoutAuthentication()) {
            return;
        }
        getApplication().getAuthenticationManager()
                .runWhenAuthenticated(new Runnable() {
                    @Override
                    public void run() {
                        // The token is read when the runnable runs, not when begin() was called.
                        beginAuthenticated(getApplication().getAuthenticationManager().getAuthToken());
                    }
                });
    }

    /**
     * Do work while authenticated.
     */
    protected abstract void beginAuthenticated(String authToken);

    /**
     * Any work that can be done while unauthenticated.
     * If true you must have called onResult() or onError().
     */
    protected boolean tryFinishWithoutAuthentication() {
        return false;
    }
}
