/*
 * Feeds a ViewPager banner carousel that appears endless. It reports 100 pages per banner and maps
 * each page back to a banner by modulo. A touch on any page pauses the shared auto-scroll runnable
 * and resumes it on release. A release close to the press point counts as a tap, which logs an
 * analytics event and routes the banner's URL. The Context is held weakly, and each page is
 * inflated fresh and removed in destroyItem.
 */
package com.alvetro.niuwa.module.discovery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryDailyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {
    private static final String TAG = "BannerPagerAdapter";

    /**
     * Replaced as a whole by updateData; every modulo over its size assumes it is non-empty
     * whenever a page is built or a position is mapped.
     */
    private ArrayList<DailyDataTemplate.Banner> mData = new ArrayList<>();
    private WeakReference<Context> mContextRef;
    private DiscoveryDailyFragment.AutoRunnable mAutoRunnable;
    /**
     * One field shared by all pages; it holds the x of the most recent ACTION_DOWN on any page.
     */
    private int mDownX;

    public BannerPagerAdapter(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Copies the list, so later edits to the caller's list do not reach the adapter; a null
     * argument makes the ArrayList copy constructor throw.
     */
    public void updateData(ArrayList<DailyDataTemplate.Banner> data) {
        mData = new ArrayList<>(data);
    }

    /**
     * Must be set before the first touch, since onTouch calls mAutoRunnable without a null check.
     */
    public void setRunnable(DiscoveryDailyFragment.AutoRunnable runnable) {
        mAutoRunnable = runnable;
    }

    private void loadImage(ImageView imageView, String url) {
        // The thumbnail suffix is added only to non-empty URLs; a null or empty URL is passed
        // through unchanged.
        String thumbnailUrl = !TextUtils.isEmpty(url) ? url + "?imageMogr2/thumbnail/640x" : url;
        Glide.with(mContextRef.get())
                .load(thumbnailUrl)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public int getCount() {
        // Example: 3 banners give 300 pages; an empty list gives 0, so no page is ever built.
        return !CollectionUtils.isEmpty(mData) ? mData.size() * 100 : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View item = View.inflate(mContextRef.get(), R.layout.item_looper_image, null);
        ImageView imageView = (ImageView) item.findViewById(R.id.looper_image);
        RelativeLayout coverLayout = (RelativeLayout) item.findViewById(R.id.vg_cover);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
        // Width is 70% of the screen plus 5dp; on a 1080px screen that is 756px plus the pixel
        // value of 5dp.
        layoutParams.width = (int) (DeviceUtil.getScreenWidth() * 0.7 + DensityUtils.dp2px(5.0F));
        coverLayout.setLayoutParams(layoutParams);
        // Example with 3 banners: page 61 gives 61 % 3 = 1, the second banner.
        final int dataPosition = position % mData.size();
        final DailyDataTemplate.Banner bannerBean = mData.get(dataPosition);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "event.getAction()-->" + MotionEvent.actionToString(event.getAction()));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mAutoRunnable.stop();
                        mDownX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mAutoRunnable.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a press at x=100 and a release at x=120 differ by 20, so it is
                        // a tap; a release at x=140 is a swipe and routes nothing. The logged
                        // Position is the pager page, such as 61, not the banner index.
                        if(Math.abs(mDownX - event.getX()) < 30.0F) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("Position", position);
                            params.put("URL", bannerBean.url);
                            AmplitudeTracker.getInstance().logEventWithProperties("Banner Click", params);
                            UrlRouter.route(mContextRef.get(), bannerBean.url);
                        }
                        mAutoRunnable.start();
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the ImageView gets no other click
                // handling.
                return true;
            }
        });
        loadImage(imageView, bannerBean.img);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container != null && object != null) {
            container.removeView((View) object);
        }
    }

    public int getStartPageIndex() {
        // Example: 3 banners give 60, which maps to banner 0 and leaves 60 pages to scroll back
        // through before the start.
        return mData.size() * 20;
    }

    public int getItemIndexForPosition(int position) {
        // Throws ArithmeticException when there is no data, because the size is zero.
        return position % mData.size();
    }
}
