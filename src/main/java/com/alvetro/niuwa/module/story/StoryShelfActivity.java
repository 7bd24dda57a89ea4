/*
 * Launches and hosts the story bookshelf, putting a ShelfFragment straight into the window's
 * content view.
 */
package com.alvetro.niuwa.module.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.story.fragments.ShelfFragment;

/**
 * The story bookshelf opened from the home screen's "read" tool: shows {@link ShelfFragment}.
 */
public class StoryShelfActivity extends BaseActivity {

    public static void launchStoryShelf(Context context) {
        Intent intent = new Intent(context, StoryShelfActivity.class);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the ShelfFragment by itself; adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ShelfFragment())
                    .commit();
        }
    }
}
