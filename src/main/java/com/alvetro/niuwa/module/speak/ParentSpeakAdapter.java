/*
 * Feeds a ViewPager one ParentSpeakItemFragment per FlashCardModel, copying each model's fields
 * plus the adapter-wide background color and flags into the page before it is shown. A public map
 * from position to bound fragment is filled in getItem and bindItem and trimmed in destroyItem.
 * updateData swaps the list and empties the map. Because getItemPosition returns POSITION_NONE,
 * the following notifyDataSetChanged makes the pager drop and rebuild every page. The color and
 * flag setters are read only when a page is bound, so call them before pages are created or before
 * notifying.
 */
package com.alvetro.niuwa.module.speak;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ParentSpeakAdapter extends FragmentPagerAdapter {

    private static final String TAG = ParentSpeakAdapter.class.getSimpleName();
    
    /**
     * Kept for the tag lookup in findOrCreateFragment and for the removal transaction in
     * setFragments.
     */
    private FragmentManager mFm;

    public ParentSpeakAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    /**
     * Maps each pager position to the fragment currently bound there, so outside code can reach a
     * live page by position.
     */
    public HashMap<Integer, ParentSpeakItemFragment> fragments = new HashMap<Integer, ParentSpeakItemFragment>();
    
    private ArrayList<FlashCardModel> mData = new ArrayList<>();

    private int mBgColorId;

    private boolean mIsFlashCard = true;
    
    private boolean mIsNeedBottomBarPlaceHolder;
    
    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the pager; a null
     * dataList throws in the copy.
     */
    public void updateData(ArrayList<FlashCardModel> dataList) {
        mData.clear();
        mData = new ArrayList<>(dataList);

        fragments.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list or a pos at or past the end, but a negative pos still reaches
     * get and throws.
     */
    public FlashCardModel getDataModel(int pos) {
        if (mData != null && mData.size() > 0) {
            if (pos < mData.size()) {
                return mData.get(pos);
            }
        }
        return null;
    }

    /**
     * Marking every page stale makes each notifyDataSetChanged destroy and recreate all pages, so
     * new data always shows.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment carries the page's tag.
     * findOrCreateFragment looks up that same tag, so R.id.flash_card_vp must be the pager's id.
     */
    @Override
    public Fragment getItem(int pos) {
        JlglLog.logDebug(TAG, "[getItem] >>> position = %d", pos);
        String flashCard = mData.get(pos).pic;
        String word = mData.get(pos).word;
        String chineseWord = mData.get(pos).cword;
        String color = mData.get(pos).clr;
        String sentenceId = mData.get(pos)._id;
        ParentSpeakItemFragment fragment = ParentSpeakItemFragment.findOrCreateFragment(mFm, R.id.flash_card_vp, pos);
        if (fragment != null) {
            fragment.setSententceId(sentenceId);
            fragment.setPicUrl(flashCard);
            fragment.setWord(word);
            fragment.setCWord(chineseWord);
            fragment.setColor(color);
            fragment.setBgColor(mBgColorId);
            fragment.setFlashCard(mIsFlashCard);
            fragment.setNeedBottomBarPlaceHolder(mIsNeedBottomBarPlaceHolder);
        }
        // findOrCreateFragment never returns null, so the stored value is always a real fragment.
        fragments.put(pos, fragment);
        JlglLog.logDebug(TAG, "[getItem] >>> fragment = %s", fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // super either reattaches the fragment found by tag or calls getItem to make one.
        Object item = super.instantiateItem(container, position);
        // A page reattached by tag skips getItem, so give it the current data here.
        if (item instanceof ParentSpeakItemFragment && fragments.get(position) != item) {
            // The identity check skips a second bind when getItem has just stored this same
            // fragment.
            bindItem((ParentSpeakItemFragment) item, position);
        }
        return item;
    }

    /**
     * Copies the same fields as getItem, so a field added to one must be added to the other.
     */
    private void bindItem(ParentSpeakItemFragment fragment, int pos) {
        FlashCardModel model = mData.get(pos);
        fragment.setSententceId(model._id);
        fragment.setPicUrl(model.pic);
        fragment.setWord(model.word);
        fragment.setCWord(model.cword);
        fragment.setColor(model.clr);
        fragment.setBgColor(mBgColorId);
        fragment.setFlashCard(mIsFlashCard);
        fragment.setNeedBottomBarPlaceHolder(mIsNeedBottomBarPlaceHolder);
        fragments.put(pos, fragment);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        JlglLog.logInfo(TAG, "[destroyItem]...");
        super.destroyItem(container, position, object);
        // Drops the entry so the map holds only pages the pager still keeps within its offscreen
        // range.
        fragments.remove(position);
    }

    /**
     * Removes every added fragment in the given map in one transaction and executes it at once, so
     * the manager no longer holds them when the pages are rebuilt; commitAllowingStateLoss lets
     * this run even after state is saved.
     */
    public void setFragments(HashMap<Integer, ParentSpeakItemFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = mFm.beginTransaction();
            for (Map.Entry<Integer, ParentSpeakItemFragment> f : fragments.entrySet()) {
                ParentSpeakItemFragment ff = f.getValue();
                if (ff != null && ff.isAdded()) {
                    ft.remove(ff);
                }
            }
            ft.commitAllowingStateLoss();
            mFm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public int getBgColorId() {
        return mBgColorId;
    }

    /**
     * Takes effect only on pages bound after this call.
     */
    public void setBgColorId(int bgColorId) {
        mBgColorId = bgColorId;
    }

    public boolean isFlashCard() {
        return mIsFlashCard;
    }

    public void setFlashCard(boolean isFlashCard) {
        mIsFlashCard = isFlashCard;
    }
    
    public void setNeedBottomBarPlaceHolder(boolean isNeedBottomBarPlaceHolder) {
        mIsNeedBottomBarPlaceHolder = isNeedBottomBarPlaceHolder;
    }
}
