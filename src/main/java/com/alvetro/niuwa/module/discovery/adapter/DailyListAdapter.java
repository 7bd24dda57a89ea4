/*
 * Drives a RecyclerView laid out as all banners first, then one title row, then the hot subjects.
 * View types come only from a row's position relative to the banner count, and binding picks its
 * path from the holder's class. Banners load with Glide and log and route their URL on tap. Hot
 * subject rows set a background color, an icon and a title, and on tap open HotSubjectFragment in
 * the parent FragmentManager, reusing that fragment when it is already added.
 */
package com.alvetro.niuwa.module.discovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.DailyDataTemplate;
import com.alvetro.niuwa.logic.network.json.HotSubjectTemplete;
import com.alvetro.niuwa.module.forum.page.ForumSecondaryPageFragment;
import com.alvetro.niuwa.module.hotsubject.HotSubjectFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DailyListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DailyListAdapter";

    private ArrayList<HotSubjectTemplete.Data> mHotSubjectList = new ArrayList<>();
    private ArrayList<DailyDataTemplate.Banner> mBannerList = new ArrayList<>();
    private Context mContext;
    private FragmentManager mParentFm;
    private LayoutInflater mInflater;
    private static final int VIEW_TYPE_BANNER = 0;
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_HOTSUBJECT = 2;
    public static final int RADIO = 3;

    public DailyListAdapter(Context context, FragmentManager fm) {
        mParentFm = fm;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With isReload, the list is replaced by a copy of data; otherwise data is appended, as when a
     * next page arrives. A null data list throws in either branch.
     */
    public void updateHotSubject(ArrayList<HotSubjectTemplete.Data> data, boolean isReload) {
        if (isReload) {
            mHotSubjectList = new ArrayList<>(data);
        } else {
            mHotSubjectList.addAll(data);
        }
    }

    /**
     * Clears first, so a null argument leaves no banners rather than the old ones.
     */
    public void updateBanner(ArrayList<DailyDataTemplate.Banner> data) {
        mBannerList.clear();
        if (data != null) {
            mBannerList.addAll(data);
        }
    }

    public int getBannerSize() {
        return mBannerList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify rows by place, not by content.
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: 2 banners and 5 subjects give 2 + 5 + 1 = 8 rows. With no subjects, the title
        // row is left out and only the banners count.
        return mBannerList.size() + (mHotSubjectList.size() == 0 ? 0 : mHotSubjectList.size()+1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 banners: positions 0 and 1 are banners, 2 is the title, and 3 onward are
        // hot subjects.
        if (position < mBannerList.size()) {
            return VIEW_TYPE_BANNER;
        } else if (position == mBannerList.size()) {
            return VIEW_TYPE_TITLE;
        } else {
            return VIEW_TYPE_HOTSUBJECT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_BANNER) {
            View view = mInflater.inflate(R.layout.item_discovery_banner, parent, false);
            return new BannerViewHolder(view);
        }else if(viewType == VIEW_TYPE_TITLE) {
            View view = mInflater.inflate(R.layout.layout_hot_subject_title, parent, false);
            return new TitleViewHolder(view);
        }else if(viewType == VIEW_TYPE_HOTSUBJECT) {
            View view = mInflater.inflate(R.layout.hot_subject_layout, parent, false);
            return new HotSubjectViewHolder(view);
        }
        // Not reached for positions in range, since getItemViewType returns only the three types
        // handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HotSubjectViewHolder) {
            bindHotSubjectView((HotSubjectViewHolder)holder, position);
        }else if(holder instanceof TitleViewHolder) {
            // the title row has nothing to bind
        }else if(holder instanceof BannerViewHolder) {
            bindBannerView((BannerViewHolder)holder, position);
        }
    }

    private void bindBannerView(BannerViewHolder holder, final int position) {
        final DailyDataTemplate.Banner banner = mBannerList.get(position);
        // The thumbnail suffix is added only when img is non-empty; a null or empty img is loaded
        // as is.
        String url = TextUtils.isEmpty(banner.img) ? banner.img : banner.img + "?imageMogr2/thumbnail/640x";
        Glide.with(mContext).load(url).centerCrop().dontAnimate().into(holder.bannerImage);
        holder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                // Banners occupy the first rows, so the adapter position here is also the banner's
                // index.
                params.put("Position", position);
                params.put("URL", banner.url);
                AmplitudeTracker.getInstance().logEventWithProperties("Banner Click", params);
                UrlRouter.route(mContext, banner.url);
            }
        });
    }

    private void bindHotSubjectView(HotSubjectViewHolder holder, int position) {
        // Skips the banner rows and the one title row. Example: 2 banners at position 3 give 3 - 2
        // - 1 = 0, the first subject.
        final int htmPosition = position - mBannerList.size() - 1;
        final HotSubjectTemplete.Data data = mHotSubjectList.get(htmPosition);
        // Holders are recycled, so the background is cleared when there is no color; otherwise the
        // previous row's color would show.
        if (!TextUtils.isEmpty(data.color)) {
            setImageDrawable(holder.hotSubjectBg, data.color);
        } else {
            holder.hotSubjectBg.setImageDrawable(null);
        }
        // The tag records the icon URL last requested for this ImageView. Rebinding the same icon
        // skips a reload, and the tag is updated even when the new icon is empty.
        if ((holder.hotSubjectIcon.getTag() == null ||
                !holder.hotSubjectIcon.getTag().equals(data.icon))) {
            if (!TextUtils.isEmpty(data.icon)) {
                ImageLoader.getInstance()
                        .displayImage(data.icon, holder.hotSubjectIcon,
                                ImageOptionsProvider.getInstance().getDisplayOptions());
            }
            holder.hotSubjectIcon.setTag(data.icon);
        }
        // Set to an empty string rather than skipped, so a recycled row does not keep the previous
        // title.
        if(!TextUtils.isEmpty(data.outtitle)) {
            holder.titleText.setText(data.outtitle);
        } else {
            holder.titleText.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is final and captured per bind, so each click opens the subject bound to
                // that row at the time.
                AmplitudeTracker.getInstance().logEvent("Post List View");
                goToHotSubject(data);
            }
        });
    }

    /**
     * Color.parseColor throws on an unrecognised string. The exception is caught so a bad color
     * clears the drawable and does not crash the bind.
     */
    private void setImageDrawable(ImageView imageView, String color) {
        try {
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageDrawable(null);
        }
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner_image);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HotSubjectViewHolder extends RecyclerView.ViewHolder {

        ImageView hotSubjectIcon;
        ImageView hotSubjectBg;
        TextView titleText;

        HotSubjectViewHolder(View view) {
            super(view);
            hotSubjectBg = (ImageView) view.findViewById(R.id.hot_subject_bg);
            hotSubjectIcon = (ImageView) view.findViewById(R.id.hot_subject_icon);
            titleText = (TextView) view.findViewById(R.id.subjectDesc);
        }
    }

    private void goToHotSubject(HotSubjectTemplete.Data htsData) {
        // The same instance is reused across taps, because it is looked up by
        // HotSubjectFragment.FRAGMENT_TAG, the tag it is added under below.
        HotSubjectFragment hotSubjectFragment = HotSubjectFragment.findOrCreateFragment(mParentFm);
        Bundle argus = new Bundle();
        argus.putString("channel", htsData.channel);
        argus.putString("title", htsData.title);
        argus.putString("pic", htsData.icon);
        argus.putString("color", htsData.color);
        // An active fragment cannot take a new arguments Bundle, so its existing Bundle is emptied
        // and refilled in place. If it has none, the new values are dropped.
        if(hotSubjectFragment.isAdded()) {
            Bundle bundle = hotSubjectFragment.getArguments();
            if (bundle != null) {
                bundle.clear();
                bundle.putAll(argus);
            }
        }else {
            hotSubjectFragment.setArguments(argus);
        }
        FragmentTransaction ft = mParentFm.beginTransaction();
        // Slide-in and slide-out are used both when entering and when popping back.
        ft.setCustomAnimations(R.anim.right_slide_in,R.anim.right_slide_out,
                R.anim.right_slide_in,R.anim.right_slide_out);
        // The first time, the fragment is added to root_container under its tag and pushed on the
        // back stack under ForumSecondaryPageFragment's tag so Back removes it. Later taps only
        // show it.
        if(!hotSubjectFragment.isAdded()) {
            ft.add(R.id.root_container,
                    hotSubjectFragment, HotSubjectFragment.FRAGMENT_TAG);
            ft.addToBackStack(ForumSecondaryPageFragment.FRAGMENT_TAG);
        }else {
            ft.show(hotSubjectFragment);
        }
        // Lets the commit go through even after the activity has saved its state, at the cost that
        // this transaction may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }
}
