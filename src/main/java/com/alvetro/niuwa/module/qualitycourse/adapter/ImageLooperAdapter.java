/*
 * Feeds a ViewPager of banner images that can be paged far in either direction. With two or more
 * banners getCount reports 100 times the list size, and each page position is mapped back onto the
 * list by modulo. Each page sizes its cover from the screen width, is tagged with its BannerBean
 * (stamped with the real index), gets the shared touch listener and loads a Glide thumbnail.
 * getStartPageIndex gives a starting page deep in the range, and getItemPosition returns
 * POSITION_NONE so notifyDataSetChanged rebuilds every page.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

import java.util.ArrayList;
import java.util.List;

public class ImageLooperAdapter extends PagerAdapter {
    public static final String TAG = "ImageLooperAdapter";

    private Context mContext;
    /**
     * With the two-argument constructor this becomes the caller's list, and updateData then clears
     * and refills that same list.
     */
    private List<CourseRecommendTemplate.BannerBean> mBannerBeanList = new ArrayList<>();
    private View.OnTouchListener mOnTouchListener;
    private RequestManager glide;

    public ImageLooperAdapter(Context context) {
        this.mContext = context;
        // Glide.with ties the image requests to the context's lifecycle.
        glide = Glide.with(context);
    }

    public ImageLooperAdapter(Context context, List<CourseRecommendTemplate.BannerBean> bannerBeanList) {
        this.mContext = context;
        mBannerBeanList = bannerBeanList;
        glide = Glide.with(context);
    }

    public void updateData(List<CourseRecommendTemplate.BannerBean> bannerBeanList) {
        mBannerBeanList.clear();
        mBannerBeanList.addAll(bannerBeanList);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = View.inflate(mContext, R.layout.item_looper_image, null);
        ImageView image = (ImageView) itemView.findViewById(R.id.looper_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout vgCover = (RelativeLayout) itemView.findViewById(R.id.vg_cover);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vgCover.getLayoutParams();
        // The cover is 85% of the screen width plus 10 dp, e.g. 1080 px at density 3 gives 918 +
        // 30 = 948 px.
        rp.width = (int) (DensityUtils.getScreenWidth(mContext) * 0.85 + DensityUtils.dp2px(10.0F));
        vgCover.setLayoutParams(rp);

        //数据源
        if (!CollectionUtils.isEmpty(mBannerBeanList)) {
            // Example: with 3 banners, page 61 shows banner 61 % 3 = 1.
            int realPosition = position % mBannerBeanList.size();
            CourseRecommendTemplate.BannerBean bannerBean = mBannerBeanList.get(realPosition);
            // Writes the index into the shared bean; every page showing this bean computes the
            // same value, so the field stays consistent.
            bannerBean.setPos(realPosition);
            itemView.setTag(bannerBean);
            // Pages built before setOnItemTouchListener is called keep a null listener until they
            // are rebuilt.
            itemView.setOnTouchListener(mOnTouchListener);
            loadImage(image, bannerBean.getThmb());
        }
        container.addView(itemView);
        return itemView;
    }

    private void loadImage(ImageView imageView, String url) {
        String realUrl = url;
        if (!TextUtils.isEmpty(url)) {
            // A non-empty URL gets a 640-wide thumbnail query, e.g. "a.jpg" becomes
            // "a.jpg?imageMogr2/thumbnail/640x"; a null or empty URL is passed on unchanged.
            realUrl = (url + "?imageMogr2/thumbnail/" + 640 + "x");
        }
        glide.load(realUrl).dontAnimate().into(imageView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (!CollectionUtils.isEmpty(mBannerBeanList)) {
            // A single banner is not repeated, so the pager has one page and cannot be swiped.
            if (mBannerBeanList.size() == 1) {
                return 1;
            }
            // Example: 4 banners give 400 pages.
            return mBannerBeanList.size() * 100;
        }

        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    public void setOnItemTouchListener(View.OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    /**
     * The list must be non-empty, or the modulo throws ArithmeticException.
     */
    public int getItemIndexForPosition(int position) {
        return position % mBannerBeanList.size();
    }

    public int getStartPageIndex() {
        // A multiple of the list size, so it maps to banner 0, e.g. 4 banners give 80, and 80 % 4
        // = 0.
        return mBannerBeanList.size() * 20;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and built again on notifyDataSetChanged, so swapped data shows
        // on all pages.
        return POSITION_NONE;
    }
}
