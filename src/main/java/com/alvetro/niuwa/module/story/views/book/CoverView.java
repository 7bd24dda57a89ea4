/*
 * Fills a story cover page from a Cover. It loads the cover artwork asynchronously through
 * ArtworkManager into the ImageView, copies length, author, level and illustrator text into their
 * TextViews, and paints a story-page gradient background. Each view is looked up in the layout
 * chosen by BasePageView and filled only if that layout contains it, since the left and right
 * layouts differ and the white placeholder contains none. onDetach recycles the artwork bitmap.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.json.Cover;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;

/**
 * Implements the story cover page.
 */
@SuppressLint("ViewConstructor")
public class CoverView extends BasePageView implements View.OnClickListener {
    private final ImageView mImageView;
    private final ReadingExperienceManager mReadingExperienceManager;

    /**
     * The constructor relies on super having already inflated the layout, because findViewById
     * searches that layout.
     */
    public CoverView(final Activity activity, ArtworkManager artworkManager, Cover cover,
            ReadingExperienceManager readingExperienceManager, PagingFragment.PageLayoutKind layoutKind) {
        super(activity, layoutKind);

        mReadingExperienceManager = readingExperienceManager;

        mImageView = (ImageView) findViewById(R.id.cover_artwork);
        if (mImageView != null) {
            // The listener adapts the generic LiveDataListener callbacks to LoadAssetOperation and
            // DeferredAsset by casting; a failed load leaves the ImageView as the layout defined
            // it.
            artworkManager.get(cover.getCoverArtwork(), new LiveDataListener() {
                public void showArtwork(LoadAssetOperation op, DeferredAsset asset) {
                    // Building the drawable with the activity's resources gives the bitmap the
                    // screen's density.
                    mImageView.setImageDrawable(new BitmapDrawable(activity.getResources(), asset.get()));
                }

                public void artworkFailed(LoadAssetOperation op, Exception ex) {
                }

                @Override
                public void onLiveDataReady(LiveDataOperation op, Object result) {
                    final LoadAssetOperation artworkOperation = (LoadAssetOperation) op;
                    final DeferredAsset artworkAsset = (DeferredAsset) result;
                    showArtwork(artworkOperation, artworkAsset);
                }

                @Override
                public void onLiveDataFailed(LiveDataOperation op, Exception exception) {
                    artworkFailed((LoadAssetOperation) op, exception);
                }
            });
        }

        TextView storyLengthView = (TextView) findViewById(R.id.story_length);
        if (storyLengthView != null) {
        	storyLengthView.setText(cover.getStoryLength());
        }
        
        TextView storyAuthorView = (TextView) findViewById(R.id.story_author);
        if (storyAuthorView != null) {
        	storyAuthorView.setText(cover.getStoryAuthor());
        }
        
        TextView storyLevelView = (TextView) findViewById(R.id.story_level);
        if (storyLevelView != null) {
        	storyLevelView.setText(cover.getStoryLevel());
        }
        
        TextView storyIllustratorView = (TextView) findViewById(R.id.story_illustrator);
        if (storyIllustratorView != null) {
        	storyIllustratorView.setText(cover.getStoryIllustrator());
        }

        // Set background gradient
        View background = findViewById(R.id.background);
        if (background != null) {
            Point screenSize = LayoutHelper.getScreenSize(activity);
            background.setBackgroundColor(Color.RED);
            // The gradient is built at a quarter of the screen size, for example 270 by 480 on a
            // 1080 by 1920 screen, and replaces the red colour just set.
            CompatibilityHelper.setBackground(background, LayoutHelper.makeStoryPageGradient(screenSize.x / 4, screenSize.y / 4));
        }
    }

    /**
     * Left pages use their own layout; right and portrait pages share pageview_cover.
     */
    protected int getLeftLayout() {
        return R.layout.pageview_cover_left;
    }

    protected int getRightLayout() {
        return R.layout.pageview_cover;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_cover;
    }

    public void onDetach() {
        super.onDetach();
        // After this the ImageView holds no drawable and the cover bitmap is recycled.
        recycle(mImageView);
    }
    
    public void onClick(View v) {
    }
}
