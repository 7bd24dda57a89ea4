/*
 * Shows one flash card page: a picture loaded through Universal Image Loader, a word and a second
 * word label, all on a background colour picked for the host screen. The owner gets an instance
 * from findOrCreateFragment and must call the setters before the view is built, because
 * onCreateView reads the URL, words, flags and colour id only once. Taps on the card are passed to
 * a host activity that implements FlashCardInterface. The host can also drive a bounce animation,
 * enable or disable clicks, and show a touch-blocking mask. Every instance shares the one static
 * set of display options.
 */
package com.alvetro.niuwa.module.flashcard.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.speak.SpeakActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;

public class FlashCardFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, ImageLoadingListener {

    private static final String TAG = "FlashCardFragment";
    private ImageView flashCardIv;
    private TextView mFlashCardTv;
    private TextView mFlashCardCtv;
    private ScaleAnimation mScaleAnimation;
    private String mPicUrl;
    private String mWord;
    private String mCWord;
    private String mColor;
    private View mRootView;

    private View mMask;
    private LinearLayout mTitleContainer;
    private View mContainer;
    private int mBgColorID;
    private boolean isNeedBottomBarPlaceHolder;
    private boolean isFlashCard = true;

    /**
     * Static, so every instance uses the same options; it is rebuilt each time
     * findOrCreateFragment creates a new fragment and left alone when one is reused.
     */
    private static DisplayImageOptions options;

    /**
     * Builds the same tag string the support FragmentPagerAdapter gives its pages, so a page the
     * pager already holds can be found again; for example, view id 5 and index 2 give
     * "android:switcher:5:2".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Returns the fragment already registered for this pager position when there is one, so its
     * state survives; otherwise it makes a new, empty fragment that the caller must fill through
     * the setters.
     */
    public static FlashCardFragment findOrCreateFragment(FragmentManager fragmentManager, int viewPagerId, int pos) {
        String fragName = makeFragmentName(viewPagerId, pos);
        FlashCardFragment f = (FlashCardFragment) fragmentManager.findFragmentByTag(fragName);
        if (f == null) {
            f = new FlashCardFragment();
                options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.flashcard_placeholder)// 设置图片下载期间显示的图片
                        .showImageOnFail(R.drawable.flashcard_load_failed)  // 设置图片加载或解码过程中发生错误显示的图片
                        .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)         // 设置图片的解码类型  这里用了比较省内存的一种
                        .considerExifParams(false)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();
        }
        return f;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    public void setWord(String word) {
        this.mWord = word;
    }

    public void setCWord(String cWord) {
        this.mCWord = cWord;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public FlashCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating with a null parent means the XML root's layout_* attributes are not applied;
        // the pager sizes the returned view.
        mRootView = inflater.inflate(R.layout.flashcard_item_layout, null);
        flashCardIv = (ImageView) mRootView.findViewById(R.id.flashcard_iv);
        flashCardIv.setOnClickListener(this);
        mMask = mRootView.findViewById(R.id.mask);
        // The mask swallows all touches while it is shown
        mMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View placeholder = mRootView.findViewById(R.id.bottom_bar_placeholder);
        // These flags are read only here, so setNeedBottomBarPlaceHolder and setFlashCard have no
        // visible effect once the view exists.
        placeholder.setVisibility(isNeedBottomBarPlaceHolder ? View.VISIBLE : View.GONE);
        mTitleContainer = (LinearLayout) mRootView.findViewById(R.id.title_container);
        mTitleContainer.setVisibility(isFlashCard?View.VISIBLE:View.INVISIBLE);
        mFlashCardTv = (TextView) mRootView.findViewById(R.id.flashcard_tv);
        mFlashCardCtv = (TextView) mRootView.findViewById(R.id.flashcard_ctv);
        // Loading starts before the texts and listeners are set up, but the image view and the
        // options already exist, which is all the load needs.
        loadFlashCardImage();
        mFlashCardTv.setText(mWord);
        mFlashCardTv.setOnClickListener(this);
        mFlashCardCtv.setText(mCWord);
        mFlashCardCtv.setOnClickListener(this);
        mContainer = mRootView.findViewById(R.id.flashcard_item);
        mContainer.setOnClickListener(this);
        // A colour string is filled in only when none was set; getColor then returns this default.
        if (mColor == null) {
            mColor = "#FF2fca89";
        }
        flashCardIv.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Zero means no colour resource was set with setBgColor, so one is picked from the host
        // activity type; the chosen id is kept, so a rebuilt view keeps the same colour.
        if(mBgColorID==0) mBgColorID = getColorIfIsFlash();
        mRootView.setBackgroundColor(getResources().getColor(mBgColorID));
        return mRootView;
    }

    /**
     * Returns a colour resource id, not a colour value: the speak colour only when hosted by
     * SpeakActivity, and the flash card colour otherwise, including when the fragment is not yet
     * attached.
     */
    private int getColorIfIsFlash() {
        if(getActivity()==null) return R.color.flashcard_color;
        if(getActivity() instanceof FlashCardActivity){
            return R.color.flashcard_color;
        }else if (getActivity() instanceof SpeakActivity){
            return R.color.speak_color;
        }
        return R.color.flashcard_color;
    }

    /**
     * Does nothing before onCreateView, since the container field is still null.
     */
    public void hideTitleContainer() {
        if(mTitleContainer!=null){
            mTitleContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showTitleContainer() {
        if(mTitleContainer!=null){
            mTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    private void loadFlashCardImage() {
        // A null or empty URL skips loading, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(mPicUrl)) {
            // A fixed query suffix is added to the stored URL, so the request, and the URI passed
            // to the callbacks, differ from what getPicUrl returns.
            ImageLoader.getInstance().displayImage(mPicUrl+"?imageMogr2/thumbnail/450x", flashCardIv, options, this);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (view != null) {
            // Tapping the failed image retries the load
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFlashCardImage();
                }
            });
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns early before the view exists; otherwise it grows the image from 1x to 1.2x about its
     * centre over 400 ms, and onAnimationEnd then shrinks it back.
     */
    public void doScale() {
        if (flashCardIv == null) {
            return;
        }
        mScaleAnimation = new ScaleAnimation(
                1, 1.2f, 1,
                1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setDuration(400);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(this);
        flashCardIv.startAnimation(mScaleAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The return animation scales from 1.2x back to 1x over 300 ms. It gets no listener, so
        // finishing it does not call onAnimationEnd again and the bounce runs only once.
        mScaleAnimation = new ScaleAnimation(
                1.2f, 1, 1.2f,
                1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        flashCardIv.startAnimation(mScaleAnimation);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        JlglLog.logInfo(TAG, "[onDetach]...");
        try {
            // The memory cache belongs to the ImageLoader singleton, so this clears cached bitmaps
            // for every screen, not just this card.
            ImageLoader.getInstance().clearMemoryCache();
            // Reset the support library's child fragment manager after detaching
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // All four card views do the same thing; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.flashcard_iv:
            case R.id.flashcard_item:
            case R.id.flashcard_tv:
            case R.id.flashcard_ctv:
                // Checking isAdded first avoids a null getActivity for clicks that arrive after
                // the fragment has been detached.
                if (!isAdded()) return;
                if(!(getActivity() instanceof FlashCardInterface)) return;
                ((FlashCardInterface) getActivity()).clickFlashCardItemToPlay();
                break;

        }
    }

    /**
     * Each view is checked for null because the views exist only after onCreateView; a call made
     * earlier changes nothing and is not applied later.
     */
    public void enablePlayFlashCard() {
        if (flashCardIv != null) {
            flashCardIv.setEnabled(true);
        }
        if (mFlashCardCtv != null) {
            mFlashCardCtv.setEnabled(true);
        }
        if (mFlashCardTv != null) {
            mFlashCardTv.setEnabled(true);
        }
        if (mContainer != null) {
            mContainer.setEnabled(true);
        }
        if(mRootView!=null){
            mRootView.setEnabled(true);
        }
    }
    /**
     * Disabled views do not fire click events, so this stops taps from asking the host to play
     * while the calls are in effect.
     */
    public void disablePlayFlashCard() {
        if (flashCardIv != null) {
            flashCardIv.setEnabled(false);
        }
        if (mFlashCardCtv != null) {
            mFlashCardCtv.setEnabled(false);
        }
        if (mFlashCardTv != null) {
            mFlashCardTv.setEnabled(false);
        }
        if (mContainer != null) {
            mContainer.setEnabled(false);
        }
        if(mRootView!=null){
            mRootView.setEnabled(false);
        }
    }

    public int getBgColor() {
        return mBgColorID;
    }

    /**
     * Takes a colour resource id, not a colour value; set it before onCreateView for it to be used
     * there.
     */
    public void setBgColor(int bgColorID) {
        this.mBgColorID = bgColorID;
    }

    public void setNeedBottomBarPlaceHolder(boolean needBottomBarPlaceHolder) {
        isNeedBottomBarPlaceHolder = needBottomBarPlaceHolder;
    }

    /**
     * Expects a MotionEvent action code: ACTION_DOWN shows the mask, and any other value, such as
     * ACTION_UP or ACTION_CANCEL, hides it.
     */
    public void showOrHideMask(int isShow) {
        if (mMask == null) return;
        mMask.setVisibility(isShow == MotionEvent.ACTION_DOWN ? View.VISIBLE : View.GONE);
    }

    public void setFlashCard(boolean isFlashCard) {
        this.isFlashCard = isFlashCard;
    }
}
