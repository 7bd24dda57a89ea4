/*
 * Fetches a story by its id through the Retrofit API service. The offline manager's saved copy
 * serves as a fallback both before authentication and after a Retrofit error.
 */
package com.alvetro.niuwa.module.story.data.live;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.RetrofitException;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;

import rx.Observable;

/**
 * Loads a story; takes one parameter, the story id.
 */
public class LoadStoryOperation extends GsonLiveDataOperation<StoryResponse> {

    /**
     * Wraps the id as the single first parameter, which getStoryId reads back.
     */
    public static LiveDataParameters makeParams(String storyId) {
        return new LiveDataParameters(storyId);
    }

    public String getStoryId() {
        return (String) getParams().getFirst();
    }

    @Override
    protected Observable<StoryResponse> makeRequest(String authToken) {
        return ApiClient.getInstance().getApiService().getStory(getStoryId());
    }

    /**
     * find from Cache
     */
    @Override
    protected boolean tryFinishWithoutAuthentication() {
        // When the user is authenticated the cache is skipped, so a fresh copy is fetched. An
        // unauthenticated call with no cached copy falls through to waiting for authentication.
        if (!getApplication().getAuthenticationManager().isAuthenticated()) {
            StoryResponse response = getStoryFromCache();
            if (response != null) {
                onResult(response);
                return true;
            }
        }

        return false;
    }

    /**
     * Falls back to the cached story on a network error.
     */
    @Override
    public void onErrorResponse(Throwable error) {
        // Errors of any other type go straight to the wrapped onError.
        if (error instanceof RetrofitException) {
            StoryResponse response = getStoryFromCache();
            if (response != null) {
                onResult(response);
                return;
            }
        }

        super.onErrorResponse(error);
    }

    private StoryResponse getStoryFromCache() {
        return getApplication().getOfflineManager().getStory(getStoryId());
    }

    @Override
    protected boolean isExpired() {
        // An unpublished story counts as stale, so each new listener triggers a reload.
        return super.isExpired() || !getResult().data.isPublished();
    }
}
