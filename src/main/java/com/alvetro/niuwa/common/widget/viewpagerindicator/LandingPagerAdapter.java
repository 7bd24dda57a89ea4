/*
 * Supplies a ViewPager with one page inflated from the landing layout. Each instantiateItem call
 * inflates a fresh view, adds it to the container at full size and returns that view as the page
 * key. isViewFromObject matches keys by identity, and destroyItem removes that same view.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class LandingPagerAdapter extends PagerAdapter {

    private static final String TAG = "b";
    private Context context;
    LayoutInflater inflater;

    public LandingPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page key is the view itself, so identity comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JlglLog.logVerbose(TAG, "position = %d", position);
        View landingPageView = inflater.inflate(R.layout.landing_page_item, null);
        // 把引导页视图对象放置到ViewPager布局容器中
        container.addView(landingPageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return landingPageView;
    }

    /**
     * 销毁页卡
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        JlglLog.logVerbose(TAG, "destroy item, position = %d", position);
        // Removes the view only when both the container and the key are present.
        if (container != null && object != null) {
            container.removeView((View) object);
        }
    }
}
