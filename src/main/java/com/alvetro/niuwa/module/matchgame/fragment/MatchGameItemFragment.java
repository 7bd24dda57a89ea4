/*
 * Builds the cards for one match question and judges taps on them. onCreateView adds one card per
 * answer: an image tagged with the answer's _id, plus a hidden smiley placed over the image's
 * lower edge. A tap compares that tag with question.correct._id. On a match it shows the smiley,
 * reports bingo and disables every card; otherwise it reports wrongAnswer. setData and
 * setInterface must be called before the view is created and tapped, because onCreateView and the
 * click handler read question and mMatchInterface. A one-shot layout listener then sets each
 * card's height from the measured grid.
 */
package com.alvetro.niuwa.module.matchgame.fragment;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.autolinearlayout.AutoLinearLayout;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchGameItemFragment extends Fragment {
    private static final String TAG = "MatchGameItemFragment";

    /**
     * The question being shown; its answers become the cards and its correct._id decides each tap.
     */
    private MatchGameTemplate.QuestionsPart question;

    private AutoLinearLayout all;

    private MatchInterface mMatchInterface;

    /**
     * Image and smiley of the previous tap; both are only ever assigned together, so when one is
     * non-null the other is too.
     */
    private View lastClickedCard;

    private View lastClickedFace;

    private PopupWindow notifyPopup;

    /**
     * Every answer image, kept so that a correct tap can disable them all.
     */
    private List<View> currentGraphs = new ArrayList<>();

    /**
     * Face layout listeners, kept so onDestroyView can remove them.
     */
    private List<ViewTreeObserver.OnGlobalLayoutListener> faceListeners = new ArrayList<>();

    /**
     * Builds the tag FragmentPagerAdapter gives its pages, for example "android:switcher:" +
     * container id + ":2" for the third page.
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Returns the fragment already tagged for this container and position, or a fresh one if there
     * is none. The cast assumes the tagged fragment is a MatchGameItemFragment.
     */
    public static MatchGameItemFragment findOrCreateFragment(FragmentManager fm, int containerViewId, int currentItem) {
        Fragment fragment = fm.findFragmentByTag(makeFragmentName(containerViewId, currentItem));
        return fragment == null ? new MatchGameItemFragment() : (MatchGameItemFragment) fragment;
    }

    public void setData(MatchGameTemplate.QuestionsPart data) {
        question = data;
    }

    public void setInterface(MatchInterface callback) {
        mMatchInterface = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_match_game_item, container,false);

        int contentHeight = DeviceUtil.getContentHeight();
        Resources resources = getResources();
        int top_offset = resources.getDimensionPixelOffset(R.dimen.top_bar_height);
        int bottom_offset = resources.getDimensionPixelOffset(R.dimen.bottom_bar_height_taller);

        all = (AutoLinearLayout) view.findViewById(R.id.all);
        // Registered before the early return below, so the grid is sized even when it has no
        // cards.
        all.getViewTreeObserver().addOnGlobalLayoutListener(vog);

        // Without a host activity, a question or its answers, the layout is returned with no cards
        // built.
        if (!isAdded() || question == null || question.answers == null) {
            return view;
        }

        for (int i = 0; i < question.answers.size(); i++) {
            FlashCardModel model = question.answers.get(i);
            // Each cell is half the screen width left after 20dp is taken off; on a 1080px screen
            // at density 3 that is (1080 - 60) / 2 = 510px. The image below uses the same value
            // for both sides, so it is square.
            FrameLayout.LayoutParams cell_params = new FrameLayout.LayoutParams((DeviceUtil.getScreenWidth() - DensityUtils.dp2px(20)) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout cardContainer = new RelativeLayout(getActivity());
            final RelativeLayout.LayoutParams graph_params = new RelativeLayout.LayoutParams((DeviceUtil.getScreenWidth() - DensityUtils.dp2px(20)) / 2, (DeviceUtil.getScreenWidth() - DensityUtils.dp2px(20)) / 2);
            graph_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            ImageView face = new ImageView(getActivity());
            face.setImageResource(R.drawable.icon_smile);
            face.setVisibility(View.INVISIBLE);
            final RelativeLayout.LayoutParams face_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            face_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // Placing the face below the image id works because img gets R.id.image before both
            // are added to cardContainer.
            face_params.addRule(RelativeLayout.BELOW, R.id.image);
            final ImageView finalFace = face;
            // A negative top margin of half the face height pulls the face up over the image's
            // bottom edge; an 80px face gets -40. The listener stays registered until the view is
            // destroyed, so this repeats on every layout.
            ViewTreeObserver.OnGlobalLayoutListener faceListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int face_height = finalFace.getHeight();
                    face_params.setMargins(0, -face_height / 2, 0, 0);
                }
            };
            faceListeners.add(faceListener);
            finalFace.getViewTreeObserver().addOnGlobalLayoutListener(faceListener);

            ImageView img = new ImageView(getActivity());
            img.setId(R.id.image);
            final ImageView finalFace1 = face;
            final ImageView finalGraph = img;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAdded()) {
                        return;
                    }

                    // The tag is the answer's _id, set below; a card whose _id is null has no
                    // String tag and ignores taps.
                    Object obj = v.getTag();
                    if (obj instanceof String) {
                        try {
                            // Clears the previous selection so only one card is marked at a time.
                            if (null != lastClickedCard) {
                                lastClickedCard.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.transparent));
                                lastClickedFace.setVisibility(View.INVISIBLE);
                            }

                            finalGraph.setBackgroundResource(R.drawable.matchgame_selected_bg);

                            // The tag is matched against the correct id. A null question.correct
                            // or mMatchInterface throws here, and the exception is caught below
                            // and reported.
                            if (question.correct._id.equals(String.valueOf(obj))) {
                                finalFace1.setVisibility(View.VISIBLE);
                                mMatchInterface.bingo();
                                disableCurrentGraphs();
                                AnimationHelper.pulseScale(finalFace1);
                            } else {
                                mMatchInterface.wrongAnswer();
                            }

                            // Remembered even after a wrong tap, so the next tap unmarks this
                            // card.
                            lastClickedFace = finalFace1;
                            lastClickedCard = finalGraph;
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                }
            });
            img.setTag(model._id);

            // TextUtils.isEmpty also covers null, so a card with no picture keeps an empty image.
            if (!TextUtils.isEmpty(model.pic)) {
                ImageLoader.getInstance().displayImage(model.pic + "?imageMogr2/thumbnail/300x", img, ImageOptionsProvider.getInstance().getDisplayOptions());
            }

            currentGraphs.add(img);
            cardContainer.addView(img, graph_params);
            cardContainer.addView(face, face_params);
            all.addView(cardContainer, cell_params);
        }
        return view;
    }

    // Once laid out, each card row takes half of the container's height
    ViewTreeObserver.OnGlobalLayoutListener vog = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Example: a measured height of 1200px gives every card 600px.
            int contentHeight = all.getMeasuredHeight();
            JlglLog.logDebug(TAG, "height=%d", contentHeight);
            for (int i = 0, count = all.getChildCount(); i < count; i++) {
                View view = all.getChildAt(i);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = contentHeight / 2;
                view.setLayoutParams(lp);
            }
            // The listener removes itself after the first pass, so later layouts keep these
            // heights. removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use
            // removeGlobalOnLayoutListener.
            if (AppUtil.isJellyBeanOrLater()) {
                all.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                all.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    /**
     * Disables every answer image so that further taps are not handled after a correct one; null
     * entries are skipped.
     */
    private void disableCurrentGraphs() {
        for (int i = 0; i < currentGraphs.size(); i++) {
            View view = currentGraphs.get(i);
            if (null == view) {
                continue;
            }

            view.setEnabled(false);
        }
    }

    /**
     * Shows a colored note under the anchor saying whether the answer was right, and dismisses it
     * after 1500 ms.
     */
    private void showPop(View anchor, final boolean correct) {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(MyApplication.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.getContext().getResources().getDimensionPixelSize(R.dimen.content_normal_size_smaller));
        textView.setGravity(Gravity.CENTER);
        textView.setText(correct ? R.string.correct_answer : R.string.incorrect_answer);

        Drawable drawable = null;
        if (correct) {
            drawable = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
        } else {
            drawable = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);

        final int padding = DensityUtils.dp2px(10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(correct ? getActivity().getResources().getColor(R.color.color_default_green) : getActivity().getResources().getColor(R.color.holo_red_dark));
        notifyPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notifyPopup.setAnimationStyle(R.style.popup_window_anim_style_fade);
        notifyPopup.setOutsideTouchable(true);
        notifyPopup.setBackgroundDrawable(new BitmapDrawable());
        notifyPopup.setFocusable(true);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centers the note on the anchor: a 500px anchor and a 200px note give an offset of 150px.
        // The -20dp y offset lifts the note over the anchor's bottom edge.
        int off_width = (anchor.getMeasuredWidth() - textView.getMeasuredWidth()) / 2;
        notifyPopup.showAsDropDown(anchor, off_width, -DensityUtils.dp2px(20));
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed dismiss is skipped once the fragment is no longer added.
                if (!isAdded()) {
                    return;
                }

                notifyPopup.dismiss();
            }
        }, 1500);
        // Any dismissal, by the timer or otherwise, passes the result on to mMatchInterface when
        // one is set.
        notifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != mMatchInterface) {
                    if (correct) {
                        mMatchInterface.bingo();
                    } else {
                        mMatchInterface.wrongAnswer();
                    }
                }
            }
        });
    }

    /**
     * Removes the face listeners from the grid's observer and clears the list, so a view rebuilt
     * by onCreateView starts with only its own listeners.
     */
    @Override
    public void onDestroyView() {
        ViewTreeObserver observer = all.getViewTreeObserver();
        for (ViewTreeObserver.OnGlobalLayoutListener listener : faceListeners) {
            if (AppUtil.isJellyBeanOrLater()) {
                observer.removeOnGlobalLayoutListener(listener);
            } else {
                observer.removeGlobalOnLayoutListener(listener);
            }
        }
        faceListeners.clear();
        super.onDestroyView();
    }

    /**
     * Drops the held image views once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (currentGraphs != null) {
            currentGraphs.clear();
        }
    }
}
