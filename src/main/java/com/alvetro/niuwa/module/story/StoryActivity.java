/*
 * Loads one story from the server by the ticket's resource id. It then builds a
 * ReadingExperienceManager over the story root view and puts a PagingFragment into the container;
 * the fragment reaches the manager through getReadingExperienceManager. A failed load shows a
 * toast and closes the screen. Until the answer arrives, the manager and mStory are null, which
 * courseFinish, onSaveInstanceState and onBackPressed check for.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.json.StoryResponse;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.fragments.StoryCompleteShareFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reads one story book page by page: loads the story named by the ticket, then shows it in a
 * PagingFragment driven by its ReadingExperienceManager.
 */
public class StoryActivity extends StoryBaseActivity
        implements ReadingExperienceManager.ReadingExperienceManagerProvider {

    private ReadingExperienceManager mReadingExperienceManager;
    private StoryResponse mStory;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        getSubscriptions().add(ApiClient.getInstance().getApiService().getStory(getResourceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoryResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(StoryActivity.this, R.string.story_load_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(StoryResponse story) {
                        showStory(story, savedInstanceState);
                    }
                }));
    }

    private void showStory(StoryResponse story, Bundle savedInstanceState) {
        // The answer may arrive after the screen started finishing, or may carry no data; either
        // way no manager and no fragment are created.
        if (isFinishing() || story == null || story.data == null) {
            return;
        }
        mStory = story;
        mReadingExperienceManager = new ReadingExperienceManager(this, story,
                findViewById(R.id.story_root), savedInstanceState);
        // Replace swaps out any PagingFragment already in the container for a new one. State loss
        // is allowed because the answer can arrive after the state was saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new PagingFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public ReadingExperienceManager getReadingExperienceManager() {
        return mReadingExperienceManager;
    }

    /**
     * The story was read to its end inside a course: narration stops for the course's finish
     * animation.
     */
    public void courseFinish() {
        if (mReadingExperienceManager != null) {
            mReadingExperienceManager.stopPlayback();
        }
    }

    /**
     * The story was read to its end outside a course: offers to share it, then leaves.
     */
    public void exitWithShare() {
        StoryCompleteShareFragment fragment = StoryCompleteShareFragment.findOrCreateFragment(getSupportFragmentManager());
        // The share sheet gets the cover thumbnail, title and id; the other arguments are empty
        // strings or zero.
        fragment.setData(mStory.data.getCoverThumbUrl(), mStory.data.getTitle(), "", mStory.data.get_id(), 0, "", "");
        // Finishing is tied to dismissal, so the reader stays open while the share sheet is
        // showing.
        fragment.setOnDismissListener(new StoryCompleteShareFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        fragment.show(getSupportFragmentManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mReadingExperienceManager != null) {
            // The manager writes its reading state into the same bundle; a later onCreate passes
            // it back to the manager through showStory.
            mReadingExperienceManager.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReadingExperienceManager != null) {
            // The manager is told first, while the activity is still running, and only then does
            // back handling go on.
            mReadingExperienceManager.onExit();
        }
        super.onBackPressed();
    }
}
