/*
 * Feeds a pager with one FlashCardFragment per FlashCardModel, pushing each model's picture, word,
 * cword and colour into its page along with three display settings shared by every page
 * (background colour, flash-card flag, bottom bar placeholder). updateData swaps the model list
 * and clears the `fragments` map. getItem then builds or reuses a page and records it in
 * `fragments` by position, and destroyItem drops it again. The setters for the shared settings
 * never notify the pager, so they reach only pages built after the call, such as after the next
 * updateData.
 */
package com.alvetro.niuwa.module.flashcard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FlashCardAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "FlashCardAdapter";

    private FragmentManager mFm;

    /**
     * Positions currently built by getItem and not yet destroyed; public and replaceable through
     * setFragments.
     */
    public HashMap<Integer, FlashCardFragment> fragments = new HashMap<>();

    private ArrayList<FlashCardModel> mData = new ArrayList<FlashCardModel>();

    private int mBgColorId;

    private boolean isFlashCard = true;

    private boolean isNeedBottomBarPlaceHolder;

    public FlashCardAdapter(FragmentManager fm){
        super(fm);
        this.mFm = fm;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void updateData(ArrayList<FlashCardModel> data) {
        mData.clear();
        // Copying keeps later changes to the caller's list from altering getCount behind the
        // pager's back; a null list throws from the ArrayList constructor.
        mData = new ArrayList<FlashCardModel>(data);
        // Old positions point at old models, and because getItemPosition reports every page as
        // gone, the notify rebuilds every page through getItem.
        fragments.clear();
        notifyDataSetChanged();
    }

    public FlashCardModel getDataModel(int index) {
        // Empty data and an index past the end return null; a negative index reaches get and
        // throws.
        if (mData == null || mData.size() <= 0 || index >= mData.size()) {
            return null;
        }
        return mData.get(index);
    }

    @Override
    public Fragment getItem(int position) {
        JlglLog.logDebug(TAG, "[getItem] >>> position = %d", position);
        String pic = mData.get(position).pic;
        String word = mData.get(position).word;
        String cword = mData.get(position).cword;
        String clr = mData.get(position).clr;
        FlashCardFragment fragment;
        // Reuses a fragment already held by the manager for this pager id and position, so the
        // setters below refresh an existing page as well as a new one.
        fragment = FlashCardFragment.findOrCreateFragment(mFm, R.id.flash_card_vp, position);
        JlglLog.logDebug(TAG, " fragment = %s, index = %d, word = %s", fragment.toString(), position, word);
            if (fragment != null) {
            fragment.setPicUrl(pic);
            fragment.setWord(word);
            fragment.setCWord(cword);
            fragment.setColor(clr);
            fragment.setBgColor(mBgColorId);
            fragment.setFlashCard(isFlashCard);
            fragment.setNeedBottomBarPlaceHolder(isNeedBottomBarPlaceHolder);
        }
        fragments.put(position, fragment);
        JlglLog.logDebug(TAG, "[getItem] >>> fragment = %s", fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        JlglLog.logInfo(TAG, "[destroyItem]...");
        super.destroyItem(container, position, object);
        // Keeps `fragments` limited to pages the pager still holds.
        fragments.remove(Integer.valueOf(position));
    }

    /**
     * Each added fragment in the incoming map is removed in one transaction.
     * commitAllowingStateLoss lets this run after state is saved, and executePendingTransactions
     * finishes the removal before the map is swapped and the pager notified.
     */
    public void setFragments(HashMap<Integer, FlashCardFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = mFm.beginTransaction();
            for (Map.Entry<Integer, FlashCardFragment> entry : fragments.entrySet()) {
                FlashCardFragment fc = entry.getValue();
                if (fc != null && fc.isAdded()) {
                    ft.remove(fc);
                }
            }
            ft.commitAllowingStateLoss();
            mFm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, force viewPager to reload page when notifyDataSetChanged
        return -2;
    }

    public int getBgColorId() {
        return mBgColorId;
    }

    /**
     * Does not notify; pages already built keep their colour until rebuilt.
     */
    public void setBgColorId(int colorId) {
        this.mBgColorId = colorId;
    }

    public boolean isFlashCard() {
        return isFlashCard;
    }

    public void setFlashCard(boolean isFlashCard) {
        this.isFlashCard = isFlashCard;
    }

    public void setNeedBottomBarPlaceHolder(boolean needBottomBarPlaceHolder) {
        this.isNeedBottomBarPlaceHolder = needBottomBarPlaceHolder;
    }
}
