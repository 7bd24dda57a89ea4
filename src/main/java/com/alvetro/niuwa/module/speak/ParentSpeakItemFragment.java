/*
 * Shows one flash-card page: the word, Chinese word, picture URL and color are stored by setters,
 * and onCreateView builds the views from them. The setters do not touch existing views, so a
 * change appears only once the view is created again. findOrCreateFragment reuses the fragment the
 * FragmentManager already holds under the pager's tag, or makes a new one. showOrHideMask and the
 * word-container methods act on views from onCreateView. The mask method does nothing before the
 * view exists, while the word-container methods need it to exist.
 */
package com.alvetro.niuwa.module.speak;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class ParentSpeakItemFragment extends Fragment {

    /**
     * Matches the tag FragmentPagerAdapter gives its pages, e.g. viewId 7 and index 2 give
     * "android:switcher:7:2".
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
    
    public static ParentSpeakItemFragment findOrCreateFragment(FragmentManager fragmentManager, int viewId, int index) {
        // If a fragment of another type holds this tag, the cast throws ClassCastException.
        ParentSpeakItemFragment page = (ParentSpeakItemFragment) fragmentManager.findFragmentByTag(makeFragmentName(viewId, index));
        if (page == null)
        	page = new ParentSpeakItemFragment();
        return page;
    }

    private View mRootView;

    private View mMask;

    private ImageView mFlashCardIv;

    private TextView mWordTv;

    private String mWord;

    private String mCWord;

    private RelativeLayout mContainer;

    private int mBgColorID;

    private String mPicUrl;

    private TextView mCWordTxt;

    private View wordContainer;
    
    public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		mPicUrl = picUrl;
	}

    private String mColor;
    
    public void setWord(String word) {
        mWord = word;
    }
    
    public void setCWord(String cword) {
        mCWord = cword;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout attributes are not applied.
        mRootView = inflater.inflate(R.layout.fragment_parent_speak_item, null);
        mMask = mRootView.findViewById(R.id.mask);
        mContainer = (RelativeLayout) mRootView.findViewById(R.id.root_view);
        // parseColor accepts #RRGGBB, #AARRGGBB or a color name; a form such as "#FFF" throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(mColor)) {
            mContainer.setBackgroundColor(Color.parseColor(mColor));
        }
        
        // 底部工具条占位
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.findViewById(R.id.center_container).getLayoutParams();
        // Uses 5% of the screen height, e.g. a 1920 px tall screen gives a 96 px bottom margin.
        layoutParams.setMargins(0, 0, 0, (int) (0.05 * DeviceUtil.getScreenHeight()));
        
        mFlashCardIv = (ImageView) mRootView.findViewById(R.id.flashcard_iv);
        
        // A null or empty URL hides the image with GONE, so it takes no space.
        if (TextUtils.isEmpty(mPicUrl)) {
            mFlashCardIv.setVisibility(View.GONE);
        } else {
            mFlashCardIv.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the load to this fragment's lifecycle, and dontAnimate shows
            // the image without a crossfade.
            Glide.with(this).load(mPicUrl).dontAnimate().into(mFlashCardIv);
        }
        
        mWordTv = (TextView) mRootView.findViewById(R.id.word_tv);
        mWordTv.setText(mWord);
        
        mCWordTxt = (TextView) mRootView.findViewById(R.id.cword);
        if (!TextUtils.isEmpty(mCWord)) {
            mCWordTxt.setVisibility(View.VISIBLE);
            mCWordTxt.setText(mCWord);
        } else {
            mCWordTxt.setVisibility(View.GONE);
        }
        
        wordContainer = mRootView.findViewById(R.id.word_container);
        // With no page color the word sits on the speech-bubble drawable; with a color it uses the
        // white rounded one instead.
        wordContainer.setBackgroundResource(TextUtils.isEmpty(mColor) ? R.drawable.speak_bubble_bg_20 : R.drawable.white_bg_round_20);
        
        return mRootView;
    }

    private void loadFlashCardImage() {
    	
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public int getBgColor() {
        return mBgColorID;
    }

    public void setBgColor(int bgColor) {
        mBgColorID = bgColor;
    }

    /**
     * A maskState of 0 shows the mask and any other value hides it.
     */
    public void showOrHideMask(int maskState) {
        if (mMask == null) {
            return;
        }
        mMask.setVisibility(maskState == 0 ? View.VISIBLE : View.GONE);
    }
    
    public void hideTitleContainer() {
    	
    }
    
    public void showTitleContainer() {
    	
    }
    
    public void setFlashCard(boolean isFlashCard) {
    	
    }
    
    /**
     * wordContainer is set only in onCreateView, so calling this earlier throws
     * NullPointerException.
     */
    public void hideWordContainer() {
        wordContainer.setVisibility(View.INVISIBLE);
    }
    
    public void showWordContainer() {
        wordContainer.setVisibility(View.VISIBLE);
    }
    
    public void enablePlayFlashCard() {
    
    }
    
    public void disablePlayFlashCard() {
    	
    }

    /**
     * Filled from the model's _id when the adapter binds this page.
     */
    private String sentenceId;
    public String getSentenceId() {
		return sentenceId;
	}

	public void setSententceId(String sentence_id) {
		this.sentenceId = sentence_id;
	}
	
	public void setNeedBottomBarPlaceHolder(boolean isNeedBottomBarPlaceHolder) {
	    
	}
}
