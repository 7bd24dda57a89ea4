/*
 * Supplies one MatchGameItemFragment page per question to a ViewPager. updateData copies the
 * questions, getCount reports how many there are, and getItem fetches or creates the page fragment
 * for a position and hands it that question and the shared MatchInterface.
 */
package com.alvetro.niuwa.module.matchgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.fragment.MatchGameItemFragment;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;

import java.util.ArrayList;

public class MatchGamePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "MatchGamePagerAdapter";

    private FragmentManager mFm;

    private MatchInterface mMatchInterface;

    private ArrayList<MatchGameTemplate.QuestionsPart> questions = new ArrayList<>();

    public MatchGamePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    /**
     * A null or empty list is ignored, so the previous questions stay. The items are copied into
     * the adapter's own list.
     */
    public void updateData(ArrayList<MatchGameTemplate.QuestionsPart> questions) {
        if (questions == null || questions.size() <= 0) {
            return;
        }

        this.questions.clear();
        this.questions.addAll(questions);
    }

    @Override
    public Fragment getItem(int position) {
        MatchGameItemFragment fragment = MatchGameItemFragment.findOrCreateFragment(mFm,R.id.match_game_vp,position);

        // getCount returns questions.size(), so the pager only asks for positions below that size.
        if (questions != null && questions.size()>0) {
            fragment.setData(questions.get(position));
        }
        // The callback reaches a page only when getItem runs for it, so setInterface must be
        // called before the pager creates its pages.
        if (mMatchInterface != null) {
            fragment.setInterface(mMatchInterface);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    public void setInterface(MatchInterface callback) {
        mMatchInterface = callback;
    }
}
