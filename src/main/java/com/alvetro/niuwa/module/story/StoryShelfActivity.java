package com.alvetro.niuwa.module.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.story.fragments.ShelfFragment;

/**
 * The story bookshelf: hosts ShelfFragment, whose books open in StoryActivity.
 */
public class StoryShelfActivity extends BaseActivity {

    public static void launchStoryShelf(Context context) {
        context.startActivity(new Intent(context, StoryShelfActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_shelf);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ShelfFragment())
                    .commit();
        }
    }
}
