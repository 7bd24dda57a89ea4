/*
 * Builds one reading page of a picture book: it loads the page artwork, shows the page text scaled
 * by a caller-supplied factor, and colours the words being read while the story audio manager
 * reports this page as playing. Highlighting is driven by a Runnable posted on the view. It polls
 * the audio position and walks the page's spotlight instructions in order. Once the instructions
 * or the audio run out, it posts a second Runnable that asks the reading manager for the next
 * page. Holding the translate button swaps in the Chinese text and halts highlighting until
 * release. The view registers with the audio manager when constructed and unregisters in onDetach.
 */
package com.alvetro.niuwa.module.story.views.book;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.story.data.ArtworkManager;
import com.alvetro.niuwa.module.story.data.ReadingExperienceManager;
import com.alvetro.niuwa.module.story.data.StoryAudioManager;
import com.alvetro.niuwa.module.story.data.cache.DeferredAsset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryPage;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LoadAssetOperation;
import com.alvetro.niuwa.module.story.fragments.PagingFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;

import org.jetbrains.annotations.Nullable;

public class PageView extends BasePageView
    implements View.OnClickListener, StoryAudioManager.StoryAudioPlaybackListener {

    private final static String TAG = PageView.class.getSimpleName();
    /**
     * Opaque green used as the foreground colour of the spotlighted words.
     */
    private static final int SPOTLIGHT_COLOR = Color.argb(255, 47, 202, 137);

    private final StoryPage mStoryPage;
    private final StoryAudioManager mAudioManager;
    private final ReadingExperienceManager mReadingExperienceManager;
    @Nullable
    private final ImageView mImageView;
    private final TextView mTextView;
    /**
     * The currently scheduled highlighting loop, or null when none is pending, kept so
     * stopSpotlighting can cancel it.
     */
    private Runnable mSpotlightEngine;
    /**
     * Text currently shown and the source for highlight spans; it holds the Chinese text while the
     * translate button is held and otherwise equals mPageText.
     */
    private String mText;
    /**
     * Page text as chosen in the constructor, put back when the translate button is released.
     */
    private String mPageText;
    /**
     * Pending delayed call that advances to the next page, kept so stopSpotlighting can cancel it.
     */
    private Runnable mPageTurn;
    /**
     * True while the translate button is held; the highlighting loop checks it to stop itself
     * instead of overwriting the Chinese text.
     */
    private boolean mChineseMode;
    private final View mTranslateBtn;

    public PageView(Activity ctx,
                    StoryPage storyPage,
                    ArtworkManager artworkManager,
                    StoryAudioManager audioManager,
                    float textScale,
                    ReadingExperienceManager readExperienceManager,
                    PagingFragment.PageLayoutKind kind) {
        // The layout kind is resolved before the super constructor runs, so the left half of a
        // spread inflates the right-page layout.
        super(ctx, getKind(storyPage, kind));

        mStoryPage = storyPage;
        mAudioManager = audioManager;
        mReadingExperienceManager = readExperienceManager;

        // Lookup all the interesting views.
        mImageView = findViewById(R.id.page_artwork);
        if (mImageView != null) {
            // A left-hand spread page shows the spread's left artwork and every other page shows
            // its own artwork. The bitmap is set whenever the asset arrives; a failure is only
            // logged and leaves the image empty.
            artworkManager.get(isLeftSpread(storyPage, kind) ? ((SpreadStoryPage) storyPage).getLeftArtwork() : storyPage.getArtwork(), new LiveDataListener<LoadAssetOperation, DeferredAsset>() {
                @Override
                public void onLiveDataFailed(LoadAssetOperation operation, Exception ex) {
                    onAssetFailed(operation, ex);
                }

                @Override
                public void onLiveDataReady(LoadAssetOperation operation, DeferredAsset result) {
                    onAssetReady(operation, result);
                }

                public void onAssetReady(LoadAssetOperation operation, DeferredAsset result) {
                    PageView.this.mImageView.setImageDrawable(new BitmapDrawable(ctx.getResources(), result.get()));
                }

                public void onAssetFailed(LoadAssetOperation operation, Exception ex) {
                    JlglLog.logErrorWithThrowable(TAG, "Artwork failed to load", ex);
                }
            });
        }

        mTranslateBtn = findViewById(R.id.translate_btn);
        mTranslateBtn.setPressed(false);
        // A touch listener rather than a click listener makes this a hold-to-translate button.
        // ACTION_DOWN shows the Chinese text and stops highlighting with text restored, and that
        // text is by then the Chinese text. ACTION_UP or ACTION_CANCEL puts mPageText back and
        // restarts highlighting, which only resumes if this page is still the one playing. Other
        // actions return false so they are not consumed.
        mTranslateBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mChineseMode = true;
                        mTranslateBtn.setPressed(true);
                        mText = mStoryPage.getChinese();
                        mTextView.setText(mText);
                        stopSpotlighting(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        mChineseMode = false;
                        mTranslateBtn.setPressed(false);
                        mText = mPageText;
                        mTextView.setText(mText);
                        startSpotlighting();
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
        mTextView = findViewById(R.id.page_text);

        if (mTextView != null) {
            Resources resources = getResources();
            if (resources != null) {
                // Text size is the pixel dimension times textScale, e.g. a 40px dimension at scale
                // 1.5 gives 60px.
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.pageview_page_text_overlay_textsize) * textScale);
            }

            if (isLeftSpread(storyPage, kind)) {
                mText = ((SpreadStoryPage) storyPage).getLeftText();
                // Discards trailing white space.
                if (mText != null) {
                    // e.g. "Hello world \n" becomes "Hello world".
                    mText = mText.replaceAll("\\s+$", "");
                }
            } else {
                mText = mStoryPage.getText();
            }
            mPageText = mText;

            // Right pages only show text when they belong to a spread.
            Boolean show = !(kind == PagingFragment.PageLayoutKind.RIGHT) || isSpread(storyPage);
            // Null or empty text also hides the text view, whatever the layout kind.
            if (mText != null && mText.length() > 0 && show) {
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(mText);
            } else {
                // Some pages don't have text.
                mTextView.setVisibility(View.GONE);
            }
        } else {
            // This layout has no text view.
            mText = null;
        }

        // Add a gradient background if the layout has a background view.
        View content = findViewById(R.id.background);
        if (content != null) {
            Point dimens = LayoutHelper.getScreenSize(ctx);
            content.setBackgroundColor(Color.RED);
            // The gradient is sized from a quarter of the screen width and height, e.g. 1080x1920
            // gives 270x480, and it replaces the solid colour set just before.
            CompatibilityHelper.setBackground(content, LayoutHelper.makeStoryPageGradient(dimens.x / 4, dimens.y / 4));
        }

        // Let the audio manager know who it must notify.
        mAudioManager.addListener(this);

        // Highlighting is attempted at once in case this page's audio is already playing; if it is
        // not, the call returns and onStoryAudioPlaybackStarted starts it later.
        startSpotlighting();
    }

    // The left half of a spread is laid out with the right-page layout.
    private static PagingFragment.PageLayoutKind getKind(StoryPage page, PagingFragment.PageLayoutKind kind) {
        if (isLeftSpread(page, kind)) {
            return (PagingFragment.PageLayoutKind.RIGHT);
        }
        return kind;
    }

    /**
     * True for any SpreadStoryPage, whichever half is being shown.
     */
    public static boolean isSpread(StoryPage page) {
        return (page instanceof SpreadStoryPage);
    }

    private static boolean isLeftSpread(StoryPage page, PagingFragment.PageLayoutKind kind) {
        return (isSpread(page) && kind == PagingFragment.PageLayoutKind.LEFT);
    }

    /**
     * Starts or restarts the highlighting loop. It does nothing unless all of these hold: the
     * audio manager's playing page is this very StoryPage object, compared by reference; there is
     * a text view and text; and the page has at least one instruction. Any previous loop and
     * pending page turn are cancelled first, so each view runs at most one loop.
     */
    public void startSpotlighting() {
        if (mAudioManager.getPlayingPage() != this.mStoryPage) {
            return; // not playing audio now
        }
        if (mTextView == null || mText == null) {
            return;
        }
        final SpotlightInstruction[] instructions = mStoryPage.getSpotlightInstructions();
        if (instructions.length == 0) {
            return; // no spotlighting needed
        }

        stopSpotlighting(false);

        mSpotlightEngine = new Runnable() {
            // Next instruction to consider; it only moves forward, and reaching the array length
            // ends the loop.
            int index = 0;

            @Override
            public void run() {
                // Returning without reposting ends this loop; releasing the translate button
                // starts a new one.
                if (mChineseMode) {
                    return;
                }
                SpotlightInstruction currentInstruction =  instructions[index];

                long audioPosition = mAudioManager.getCurrentAudioTime();

                // A negative position means playback is over
                if (audioPosition < 0) {
                    JlglLog.logDebug(TAG, "audioPosition = %d", audioPosition);
                    // Playback is over: the plain text is restored and a page turn is scheduled
                    // instead of another poll.
                    stopSpotlighting(true);

                    // Once index has passed the last instruction, no page turn is scheduled here.
                    if (index > instructions.length-1) {
                        return;
                    }

                    // The delay comes from the second-to-last instruction when there are at least
                    // two: with 5 instructions index 3 is used, and with 1 instruction index 0.
                    int nextInstructionIndex = (instructions.length -2 >= 0) ? instructions.length - 2 : instructions.length -1;

                    // advance the reader to the next page after the last spotlighted term
                    long nextInstructionDelay = instructions[nextInstructionIndex].duration;
                    JlglLog.logDebug(TAG, " nextInstructionDelay = %d", nextInstructionDelay);
                    mPageTurn = new Runnable() {
                        @Override
                        public void run() {
                            removeCallbacks(this);
                            if (mReadingExperienceManager != null) {
                                mReadingExperienceManager.goToNextPage();
                            }
                        }
                    };
                    postDelayed(mPageTurn, nextInstructionDelay);
                    return;
                }

                //Playing
                if (audioPosition >= currentInstruction.start) {
                    JlglLog.logDebug(TAG, " audioPosition = %d", audioPosition);
                    JlglLog.logInfo(TAG, "[SpotlightEngine] audioPosition = %d, currentInstruction.start = %d", audioPosition, currentInstruction.start);
                    // Skip instructions whose end the audio has already passed.
                    while (index < instructions.length-1 &&
                            audioPosition >= instructions[index].end) {
                        currentInstruction = instructions[++index];
                    }
                    int offset = currentInstruction.offset;

                    // FIXME: sometimes the offset is beyond the last character of the text.  This makes no sense.
                    if (offset >= mText.length())
                        offset = mText.length();
                    // Offset and span are clamped to the text. With a 10-character text, offset 8
                    // and span 5 give the range 8 to 10. Offset 12 becomes 10 with span 0, which
                    // is an empty span.
                    int span = currentInstruction.span;
                    if(offset + span >= mText.length())
                        span = mText.length() - offset;

                    // A fresh SpannableString is built each time, so only the current instruction
                    // is coloured and earlier highlights are dropped.
                    Spannable highlightedText = new SpannableString(mText);
                    highlightedText.setSpan(new ForegroundColorSpan(SPOTLIGHT_COLOR), offset, offset + span, 0);
                    if (!mChineseMode) {
                        mTextView.setText(highlightedText);
                    }
                    index++;
                    JlglLog.logDebug(TAG, " mSpotlightIndex ++ = %d", index);

                    // After the last instruction is highlighted, the loop stops polling and the
                    // page turns after that instruction's duration. stopSpotlighting(false) then
                    // clears the references but leaves the highlight on screen.
                    if (index >= instructions.length) {
                        // wait until the end of the highlighted instruction, then turn the page
                        final long duration = currentInstruction.duration;
                        JlglLog.logDebug(TAG, " duration = %d", duration);
                        mPageTurn = new Runnable() {
                            @Override
                            public void run() {
                                removeCallbacks(this);

                                if (mReadingExperienceManager != null) {
                                    mReadingExperienceManager.goToNextPage();
                                }

                                stopSpotlighting(false);
                            }
                        };
                        postDelayed(mPageTurn, duration);
                        return;
                    }
                }

                // The loop waits for the gap between the next instruction's start and the current
                // one's end, e.g. 500 − 400 = 100 ms after A. If the audio had not reached the
                // current instruction, both indices name the same instruction, so the delay is its
                // start minus its end, e.g. 500 − 900 = −400. Handler treats a negative delay as
                // zero, so the loop polls again right away.
                long delay = instructions[index].start - currentInstruction.end;
                postDelayed(this, delay);
            }
        };
        // The first run is posted rather than called, so it runs from the view's UI queue after
        // the current work.
        post(mSpotlightEngine);
    }

    /**
     * Cancels the pending engine run and page turn. With restoreOriginalText false, whatever text is showing
     * stays, highlight included.
     */
    public void stopSpotlighting(boolean restoreOriginalText) {
        if (mSpotlightEngine != null) {
            removeCallbacks(mSpotlightEngine);
            mSpotlightEngine = null;
        }
        if (mPageTurn != null) {
            removeCallbacks(mPageTurn);
            mPageTurn = null;
        }
        // The restored text is mText, which is the Chinese text while translate is held.
        if (restoreOriginalText && mTextView != null) {
            // return to the original text
            mTextView.setText(mText);
        }
    }

    @Override
    public void onDetach() {
        // Unregistering stops audio callbacks from restarting highlighting on a detached view; the
        // artwork view is passed to recycle even in layouts where it is null.
        mAudioManager.removeListener(this);
        recycle(mImageView);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStoryAudioPlaybackStarted(PlayablePage page) {
        // Called when audio starts for any page; startSpotlighting itself ignores pages other than
        // this one.
        startSpotlighting();
    }

    @Override
    public void onStoryAudioPlaybackComplete(PlayablePage page) {
    }

    @Override
    public void onStoryAudioPlaybackCancelled(PlayablePage page) {
        // Cancels the loop and any pending page turn and shows the plain text.
        stopSpotlighting(true);
    }

    @Override
    protected int getLeftLayout() {
        // The left slot also uses the right-page layout.
        return R.layout.pageview_page_right;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.pageview_page;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.pageview_page_right;
    }
}
