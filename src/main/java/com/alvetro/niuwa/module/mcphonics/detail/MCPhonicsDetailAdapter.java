/*
 * Turns one Lessons object into a horizontal road map of lesson cards. update() brackets the subs
 * list with synthetic header and footer entries, and getItemViewType sorts every entry into one of
 * six view types: current or other card, each with or without an interaction game, plus header and
 * footer. Binding fills in the label, the colour-coded icon, the lock, the star rating and a
 * per-position background from mBgs, then sets the card's top margin from the real screen height.
 * A tap on a card goes through setHolderClickListener to startCourse, which logs an analytics
 * event and hands a ticket to LessonJumpHelper. mLesson is set only in update(), and getDesc,
 * showOnType, initPrepareInteractResView and startCourse all read it.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.picturebook.ScoreUtils;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCPhonicsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Fraction of the real screen height used as the reference line for card placement. On a 1920 px
   * screen this gives 768 px, and the relayout methods subtract a dp offset from that value to get
   * the card's top margin.
   */
  public static final float RATIO = 0.4F;
  public String gamePackageUrl = "http://cdn.example/gamedev/res/web-mobile.zip";
  /**
   * Chooses between the MC and PH background sets in the constructor, and picks the header and
   * footer drawables at bind time.
   */
  public boolean mIsMc;
  private Context mContext;
  private MCPhonicsDetailFragment mFragment;
  private LessonJumpHelper mLessonJumpHelper;
  /**
   * Used only by startCourse to drop taps that arrive too quickly after an earlier one.
   */
  private ClickManager mClickManager = new ClickManager();
  /**
   * The adapter's own copy of the entries. After update() it holds the header at index 0, then the
   * lessons, then the footer last.
   */
  private List<Lessons.SubsBean> mDataList = new ArrayList<>();
  // 屏幕真正的高度
  private int mRealScreenHeight = DeviceUtil.getRealHeight();
  /**
   * Exactly eleven drawable ids, read directly by adapter position: index 0 is the left piece, 1
   * to 9 are the centre pieces and 10 is the right piece. A lesson card at position 3 gets centre
   * piece 3. Header and footer choose their drawables directly and do not read this list.
   */
  private List<Integer> mBgs;
  private AnimatorSet mAnimationSet;
  /**
   * The last Lessons passed to update(). It supplies the title and thumbnail for the first card
   * and the lesson id for interaction views and course tickets.
   */
  private Lessons mLesson;

  /**
   * getItemViewType returns one of these values and onCreateViewHolder maps each one to a layout
   * and holder class. The four card types come from two choices: current or not, and interaction
   * game or not.
   */
  public static final int ITEM_MCPHONICS_DETAIL_CURRENT = 0;
  public static final int ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT = 1;
  public static final int ITEM_MCPHONICS_DETAIL = 2;
  public static final int ITEM_MCPHONICS_DETAIL_WITH_INTERACT = 3;
  public static final int ITEM_HEADER = 4;
  public static final int ITEM_FOOTER = 5;
  /**
   * Offsets in dp that are subtracted from the reference line. Current cards use 110 and other
   * cards 100, so a current card's top sits 10 dp higher than an ordinary card's.
   */
  public static final int HALF_CURRENT_ITEM_HEIGHT = 110;
  public static final int HALF_ITEM_HEIGHT = 100;
  /**
   * Position 1 rather than 0, because the synthetic header takes position 0. This first lesson
   * card shows the lesson title and thumbnail on a white backing and gets an extra 45 dp left
   * margin.
   */
  public static final int FIRST_ITEM_POS = 1;

  /**
   * The background set is chosen once here. Changing mIsMc later affects only the header and
   * footer drawables, not mBgs.
   */
  public MCPhonicsDetailAdapter(Context context, MCPhonicsDetailFragment fragment, boolean isMc) {
    mContext = context;
    mFragment = fragment;
    mIsMc = isMc;
    if (mIsMc) {
      initMCRoadMapBgData();
    } else {
      initPHRoadMapBgData();
    }
    mLessonJumpHelper = new LessonJumpHelper(mContext);
  }

  /**
   * Same layout as the MC set: left piece, nine centre pieces, right piece, eleven entries in
   * total.
   */
  private void initPHRoadMapBgData() {
    mBgs = new ArrayList<>();
    mBgs.add(R.drawable.cite_classroom_left_ph);
    mBgs.add(R.drawable.cite_classroom_center_ph_1);
    mBgs.add(R.drawable.cite_classroom_center_ph_2);
    mBgs.add(R.drawable.cite_classroom_center_ph_3);
    mBgs.add(R.drawable.cite_classroom_center_ph_4);
    mBgs.add(R.drawable.cite_classroom_center_ph_5);
    mBgs.add(R.drawable.cite_classroom_center_ph_6);
    mBgs.add(R.drawable.cite_classroom_center_ph_7);
    mBgs.add(R.drawable.cite_classroom_center_ph_8);
    mBgs.add(R.drawable.cite_classroom_center_ph_9);
    mBgs.add(R.drawable.cite_classroom_right_ph);
  }

  /**
   * Replaces all contents. The header and footer are inserted into lessons.subs itself, and that
   * same list is then copied into mDataList, so the caller's list also gains the two entries.
   */
  public void update(Lessons lessons) {
    mLesson = lessons;
    mDataList.clear();
    // When subs is null the adapter ends up empty, with a count of 0 and no header or footer.
    if (lessons.subs != null) {
      addHeaderAndFooter(lessons.subs);
      mDataList.addAll(lessons.subs);
    }
    notifyDataSetChanged();
  }

  /**
   * Each placeholder gets status "special" and a resource whose typ is "header" or "footer".
   * getItemViewType tells them apart with isSpecial() and isHeader(). For example, three lessons
   * become five entries: header at 0, lessons at 1 to 3, footer at 4.
   */
  private void addHeaderAndFooter(List<Lessons.SubsBean> subs) {
    Lessons.SubsBean mcPhonicsHeader = new Lessons.SubsBean();
    mcPhonicsHeader.status = "special";
    Lessons.SubsBean.ResourceBean headResourceBean = new Lessons.SubsBean.ResourceBean();
    headResourceBean.typ = "header";
    mcPhonicsHeader.resource = headResourceBean;
    subs.add(0, mcPhonicsHeader);

    Lessons.SubsBean mcPhonicsFooter = new Lessons.SubsBean();
    mcPhonicsFooter.status = "special";
    Lessons.SubsBean.ResourceBean footResourceBean = new Lessons.SubsBean.ResourceBean();
    footResourceBean.typ = "footer";
    mcPhonicsFooter.resource = footResourceBean;
    // Inserting at index size() appends the footer after every real lesson.
    subs.add(subs.size(), mcPhonicsFooter);
  }

  /**
   * isCurrent() is tested first, so a current entry never reaches the special branch. Any special
   * entry that is not a header is treated as a footer.
   */
  @Override
  public int getItemViewType(int position) {
    Lessons.SubsBean subsBean = mDataList.get(position);
    if (subsBean.isCurrent()) {
      if (!subsBean.isInteractionGame()) {
        return ITEM_MCPHONICS_DETAIL_CURRENT;
      } else {
        return ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT;
      }
    } else if (subsBean.isSpecial()) {
      if (subsBean.isHeader()) {
        return ITEM_HEADER;
      } else {
        return ITEM_FOOTER;
      }
    } else {
      if (!subsBean.isInteractionGame()) {
        return ITEM_MCPHONICS_DETAIL;
      } else {
        return ITEM_MCPHONICS_DETAIL_WITH_INTERACT;
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    View view = null;
    if (viewType == ITEM_MCPHONICS_DETAIL_CURRENT) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_current, null);
      holder = new CurrentViewHolder(view);
    } else if (viewType == ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_current_with_interact, null);
      holder = new CurrentInteractViewHolder(view);
    } else if (viewType == ITEM_MCPHONICS_DETAIL) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail, null);
      holder = new DetailViewHolder(view);
    } else if (viewType == ITEM_MCPHONICS_DETAIL_WITH_INTERACT) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail_with_interact, null);
      holder = new DetailInteractViewHolder(view);
    } else if (viewType == ITEM_HEADER) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_header, null);
      holder = new HeaderViewHolder(view);
    } else if (viewType == ITEM_FOOTER) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_footer, null);
      holder = new FooterViewHolder(view);
    } else {
      // 其他的当普通的作处理, 防止出现崩溃情况
      view = LayoutInflater.from(mContext).inflate(R.layout.item_mcphonics_detail, null);
      holder = new DetailViewHolder(view);
    }
    return holder;
  }

  /**
   * Each branch casts to the holder created for that view type. Every card branch sets the label,
   * the icon and colour, the click target, the background by position and the vertical placement.
   * The interaction variants also prepare their PrepareInteractResView.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Lessons.SubsBean subsBean = mDataList.get(position);
    if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_CURRENT) {
      CurrentViewHolder currentViewHolder = (CurrentViewHolder) holder;
      // Current cards use white text, while other cards get transparent_black in
      // refreshDetailHolderUI.
      currentViewHolder.desc.setTextColor(mContext.getResources().getColor(R.color.white));
      currentViewHolder.desc.setText(getDesc(subsBean, position));
      showOnType(subsBean.typ, currentViewHolder.outerBackground, currentViewHolder.icon, position);
      // Plain current cards pass a null interaction view, so startCourse receives null for
      // interactResView.
      setHolderClickListener(null, position, subsBean, holder, currentViewHolder.outerBackground);
      currentViewHolder.background.setBackground(mContext.getResources().getDrawable(mBgs.get(position)));
      relayoutCurrentItemHeight(currentViewHolder, position);
    } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_CURRENT_WITH_INTERACT) {
      CurrentInteractViewHolder currentInteractViewHolder = (CurrentInteractViewHolder) holder;
      currentInteractViewHolder.desc.setTextColor(mContext.getResources().getColor(R.color.white));
      currentInteractViewHolder.desc.setText(getDesc(subsBean, position));
      showOnType(subsBean.typ, currentInteractViewHolder.outerBackground, currentInteractViewHolder.icon, position);
      PrepareInteractResView interactResView = currentInteractViewHolder.interactView;
      // Raises the resource view to the top of its parent's child order, so it draws above the
      // rest of the card.
      interactResView.bringToFront();
      initPrepareInteractResView(subsBean, interactResView);
      setHolderClickListener(interactResView, position, subsBean, holder, currentInteractViewHolder.outerBackground);
      currentInteractViewHolder.background.setBackground(mContext.getResources().getDrawable(mBgs.get(position)));
      relayoutCurrentItemHeight(currentInteractViewHolder, position);
    } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL) {
      DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
      refreshDetailHolderUI(subsBean, detailViewHolder, position);
      setHolderClickListener(null, position, subsBean, holder, detailViewHolder.outerBackground);
      detailViewHolder.background.setBackground(mContext.getResources().getDrawable(mBgs.get(position)));
      relayoutDetailItem(detailViewHolder, position);
    } else if (holder.getItemViewType() == ITEM_MCPHONICS_DETAIL_WITH_INTERACT) {
      DetailInteractViewHolder detailInteractViewHolder = (DetailInteractViewHolder) holder;
      refreshDetailHolderUI(subsBean, detailInteractViewHolder, position);
      PrepareInteractResView interactResView = detailInteractViewHolder.interactView;
      interactResView.bringToFront();
      initPrepareInteractResView(subsBean, interactResView);
      setHolderClickListener(interactResView, position, subsBean, holder, detailInteractViewHolder.outerBackground);
      detailInteractViewHolder.background.setBackground(mContext.getResources().getDrawable(mBgs.get(position)));
      relayoutDetailItem(detailInteractViewHolder, position);
    } else if (holder.getItemViewType() == ITEM_HEADER) {
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
      // The header picks the left piece from mIsMc directly instead of from mBgs.
      headerViewHolder.background.setBackground(mContext.getResources().getDrawable(mIsMc ? R.drawable.cite_classroom_left_mc : R.drawable.cite_classroom_left_ph));
    } else if (holder.getItemViewType() == ITEM_FOOTER) {
      FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
      footerViewHolder.background.setBackground(mContext.getResources().getDrawable(mIsMc ? R.drawable.cite_classroom_right_mc : R.drawable.cite_classroom_right_ph));
    }
  }

  /**
   * topMargin = realHeight * 0.4 − dp2px(110). On a 1920 px screen where dp2px(110) is 330, that
   * is 768 − 330 = 438 px. The existing LayoutParams object is changed in place during binding.
   */
  private void relayoutCurrentItemHeight(CurrentViewHolder holder, int position) {
    int currentTop = (int)(mRealScreenHeight * RATIO - DensityUtils.dp2px(HALF_CURRENT_ITEM_HEIGHT));
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverContainer.getLayoutParams();
    if (lp != null) {
      lp.topMargin = currentTop;
    }

    // The non-first branch resets the margin to 0 because holders are recycled. A holder that once
    // sat at position 1 would otherwise keep its 45 dp shift.
    if(position == FIRST_ITEM_POS){
      lp.leftMargin = DensityUtils.dp2px(45);
    }else{
      lp.leftMargin = DensityUtils.dp2px(0);
    }

  }

  /**
   * Same placement with a 100 dp offset. With a 1920 px screen and dp2px(100) equal to 300,
   * topMargin is 768 − 300 = 468 px.
   */
  private void relayoutDetailItem(DetailViewHolder holder, int position) {
    int currentTop = (int)(mRealScreenHeight * RATIO - DensityUtils.dp2px(HALF_ITEM_HEIGHT));
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverContainer.getLayoutParams();
    if (lp != null) {
      lp.topMargin = currentTop;
    }

    if(position == FIRST_ITEM_POS){
      lp.leftMargin = DensityUtils.dp2px(45);
    }else{
      lp.leftMargin = DensityUtils.dp2px(0);
    }
  }

  /**
   * Only the current lesson animates. The previous set goes through cancel() before being
   * replaced, so the field holds one set at a time.
   */
  private void doBgAnim(View view, Lessons.SubsBean subsBean) {
    if (!subsBean.isCurrent()) {
      return;
    }
    if (mAnimationSet != null) {
      mAnimationSet.cancel();
    }
    // objectScaleAnimation has already started the set it returns, so keeping the reference is
    // what later lets cancel() stop it.
    mAnimationSet = objectScaleAnimation(view);
  }

  /**
   * Scales the view to 112% and back on both axes over 2000 ms, and repeats forever. Playing both
   * animators in one set keeps the axes in step, and the set's interpolator applies to both. The
   * animation stops only when the returned set is cancelled.
   */
  public static AnimatorSet objectScaleAnimation(View pic) {
    AnimatorSet mAnimationSet = new AnimatorSet();
    ObjectAnimator xscale = ObjectAnimator.ofFloat(pic, "scaleX", 1f, 1.12f, 1.0f);
    ObjectAnimator yscale = ObjectAnimator.ofFloat(pic, "scaleY", 1f, 1.12f, 1.0f);
    xscale.setDuration(2000);
    yscale.setDuration(2000);
    xscale.setRepeatCount(ValueAnimator.INFINITE);
    yscale.setRepeatCount(ValueAnimator.INFINITE);
    mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
    mAnimationSet.play(xscale).with(yscale);
    mAnimationSet.start();
    return mAnimationSet;
  }

  /**
   * When the lesson has a non-empty title, the first lesson card shows that title. Other cards get
   * a fixed label chosen by testing the type predicates in the order written, so the first true
   * test wins. An unmatched type yields an empty label.
   */
  private String getDesc(Lessons.SubsBean subsBean, int position) {
    if ((position == FIRST_ITEM_POS) && (mLesson != null) && (!TextUtils.isEmpty(mLesson.ttl))) {
      return mLesson.ttl;
    }
    if (subsBean.isMcWatch()) {
      // mc watch
      return "看一看";
    } else if (subsBean.isInteractionGame()) {
      // mc phonics interaction
      return "动一动";
    } else if (subsBean.isTapGame() || subsBean.isDragGame()) {
      // 点选游戏，拖拽游戏
      return "玩一玩";
    } else if (subsBean.isTalkGame()) {
      // 跟读游戏
      return "说一说";
    } else if (subsBean.isAlphabetGame()) {
      // 字母写一写
      return "写一写";
    } else if (subsBean.isHitGame()) {
      return "打一打";
    } else if (subsBean.isSongWatch()) {
      return "唱一唱";
    } else if (subsBean.isFunWatch()) {
      return "乐一乐";
    } else {
      return "";
    }
  }

  /**
   * Sets the view up for the MC_PHONICS type, showing progress only and no play button. Its render
   * id joins the lesson id and the sub id, so lesson "L1" with sub "S2" gives "L1S2". It also
   * receives the resource's package list and uses the fragment as its callback.
   */
  private void initPrepareInteractResView(Lessons.SubsBean item, PrepareInteractResView interactResView) {

    interactResView.setType(InteractLessonTypeEnum.MC_PHONICS.code);
    interactResView.updateUIOnlyShowProgress();
    interactResView.hidePlayBtn();
    String renderJarID = mLesson._id + item._id;
    interactResView.initData(mLesson._id, item._id, renderJarID, null);
    interactResView.setActionScriptId(item._id);
    ArrayList<String> packageName = item.resource.packages;

    interactResView.setData(packageName);

    interactResView.setCallBack(mFragment);
  }

  /**
   * The listener goes on the card's outer background and captures this bind's subsBean and
   * position. When a recycled holder is rebound, its listener is replaced with one for the new
   * entry. Locked entries show a toast instead of starting a course.
   */
  private void setHolderClickListener(PrepareInteractResView interactView, int position, Lessons.SubsBean subsBean, RecyclerView.ViewHolder holder, ImageView background) {
    background.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 锁定对课程不能点
        if(!subsBean.isLocked()) {
          startCourse(interactView, subsBean, position);
        } else {
          SystemMsgService.showMessage(mContext.getString(R.string.lock_click_toast));
        }
      }
    });
  }

  /**
   * Locked entries show the lock and the disabled artwork; unlocked ones hide the lock and use the
   * normal coloured icon. Because holders are recycled, the visibility is set on both branches.
   * Stars appear only for entries that are completed and have a rating.
   */
  private void refreshDetailHolderUI(Lessons.SubsBean subsBean, DetailViewHolder detailViewHolder, int position) {
    detailViewHolder.desc.setTextColor(mContext.getResources().getColor(R.color.transparent_black));
    detailViewHolder.desc.setText(getDesc(subsBean, position));
    if (subsBean.isLocked()) {
      detailViewHolder.lock.setVisibility(View.VISIBLE);
      showOnTypeLocked(subsBean.typ, detailViewHolder.outerBackground, detailViewHolder.icon);
    } else {
      detailViewHolder.lock.setVisibility(View.GONE);
      showOnType(subsBean.typ, detailViewHolder.outerBackground, detailViewHolder.icon, position);
    }
    if (subsBean.isCompleted() && subsBean.hasRating()) {
      detailViewHolder.ratingBar.setVisibility(View.VISIBLE);
      setStarRating(subsBean.rating, detailViewHolder.ratingBar);
    } else {
      detailViewHolder.ratingBar.setVisibility(View.GONE);
    }

  }

  /**
   * Returns early for a null entry or one without a resource id, and then again for a too-fast
   * tap. Only after these checks does it log the event and build a ticket from the lesson,
   * position, resource id and the fragment's mType for LessonJumpHelper.
   */
  public void startCourse(PrepareInteractResView interactResView, Lessons.SubsBean subsBean, int position) {
    if (subsBean == null || !subsBean.hasResId()) return;
    if (mClickManager.isFastClick()) return;
    reportSubLessonView(position, subsBean);
    McPcSubTaskTicket ticket = new McPcSubTaskTicket.Builder().setLessons(mLesson)
        .setPosition(position)
        .setResId(subsBean.resource._id)
        .setType(mFragment.mType)
        .build();
    mLessonJumpHelper.jumpCourse(mLesson._id, subsBean, ticket, interactResView);
  }

  /**
   * Sends "Sub Lesson View" with the sub id and a type. MC watch entries are reported as
   * "MC-video" and all others with their raw typ. "Lesson Type" is always false here.
   */
  private void reportSubLessonView(int position, Lessons.SubsBean subsBean) {
    Map<String, Object> map = new HashMap<>();
    map.put("ID", subsBean._id);
    if (subsBean.isMcWatch()) {
      map.put("Type", "MC-video");
    } else {
      map.put("Type", subsBean.typ);
    }
    map.put("Lesson Type", false);
    AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", map);
  }

  /**
   * MC counterpart of the PH set, with the same eleven-entry order: left, nine centre pieces,
   * right.
   */
  private void initMCRoadMapBgData() {
    mBgs = new ArrayList<>();
    mBgs.add(R.drawable.cite_classroom_left_mc);
    mBgs.add(R.drawable.cite_classroom_center_mc_1);
    mBgs.add(R.drawable.cite_classroom_center_mc_2);
    mBgs.add(R.drawable.cite_classroom_center_mc_3);
    mBgs.add(R.drawable.cite_classroom_center_mc_4);
    mBgs.add(R.drawable.cite_classroom_center_mc_5);
    mBgs.add(R.drawable.cite_classroom_center_mc_6);
    mBgs.add(R.drawable.cite_classroom_center_mc_7);
    mBgs.add(R.drawable.cite_classroom_center_mc_8);
    mBgs.add(R.drawable.cite_classroom_center_mc_9);
    mBgs.add(R.drawable.cite_classroom_right_mc);
  }

  /**
   * Converts the score into a star count with ScoreUtils. Counts of 1, 2 and 3 are shown as they
   * are, and any other count shows 0 stars.
   */
  private void setStarRating(int score, RatingBar ratingBar) {
    int starCount = ScoreUtils.INSTANCE.getLessonStarCount(score);
    if (starCount == 3) {
      ratingBar.setRating(3);
    } else if (starCount == 2) {
      ratingBar.setRating(2);
    } else if (starCount == 1) {
      ratingBar.setRating(1);
    } else {
      ratingBar.setRating(0);
    }
  }

  /**
   * The first lesson card returns early with a white backing and the lesson thumbnail, loaded by
   * Glide with dontAnimate so the image appears without a crossfade. For other cards the switch
   * sets the colour and icon for each known type string. There is no default case, so an unlisted
   * type leaves both views as they were.
   */
  private void showOnType(String type, ImageView outerBackground, ImageView icon, int position) {
    if (position == FIRST_ITEM_POS){
      outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.white)));
      if(mLesson != null && !TextUtils.isEmpty(mLesson.thmb)) {
        com.bumptech.glide.Glide.with(mContext).load(mLesson.thmb).dontAnimate().into(icon);
      }
      return;
    }

    switch (type) {
      case "drag": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.dragGameColor)));
        icon.setImageResource(R.drawable.tool_icon_drag);
      }
      break;
      case "tap": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.tapGameColor)));
        icon.setImageResource(R.drawable.tool_icon_tap);
      }
      break;
      case "songwatch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.singLessonColor)));
        icon.setImageResource(R.drawable.tool_icon_sing);
      }
      break;
      case "funwatch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.douLessonColor)));
        icon.setImageResource(R.drawable.tool_icon_dou);
      }
      break;
      case "interaction": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.interactionLessonColor)));
        icon.setImageResource(R.drawable.tool_icon_game);
      }
      break;
      case "watch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.watchLessonColor)));
        icon.setImageResource(R.drawable.tool_icon_watch);
      }
      break;
      case "talk": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.speakGameColor)));
        icon.setImageResource(R.drawable.tool_icon_speak);
      }
      break;
      case "alphabet": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.writeGameColor)));
        icon.setImageResource(R.drawable.tool_icon_write);
      }
      break;
      case "hit": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.hitGameColor)));
        icon.setImageResource(R.drawable.tool_icon_hit);
      }
      break;
    }
  }

  /**
   * Every listed type shares card_disable_color and differs only in its disabled icon. The default
   * case sets only the colour. This path has no special handling for the first card.
   */
  private void showOnTypeLocked(String type, ImageView outerBackground, ImageView icon) {
    switch (type) {
      case "drag": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_drag_disable);
      }
      break;
      case "tap": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_tap_disable);
      }
      break;
      case "songwatch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_sing_disable);
      }
      break;
      case "funwatch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_dou_disable);
      }
      break;
      case "interaction": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_game_disable);
      }
      break;
      case "watch": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_watch_disable);
      }
      break;
      case "talk": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_speak_disable);
      }
      break;
      case "alphabet": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_write_disable);
      }
      break;
      case "hit": {
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        icon.setImageResource(R.drawable.tool_icon_hit_disable);
      }
      break;
      // for error
      default:
        outerBackground.setImageDrawable(new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.card_disable_color)));
        break;
    }
  }

  @Override
  public int getItemCount() {
    // The count includes the synthetic header and footer whenever subs was non-null.
    return mDataList.size();
  }

  // 包含锁、分数
  static class DetailViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public ImageView icon;
    public ImageView outerBackground;
    public TextView desc;
    public RatingBar ratingBar;
    public ImageView lock;
    public View background;
    public View coverContainer;

    /**
     * Looks up the card's views by id. Both detail layouts bound to this holder are expected to
     * contain all of these ids.
     */
    public DetailViewHolder(View itemView) {
      super(itemView);
      root = itemView;
      icon = (ImageView) itemView.findViewById(R.id.icon);
      desc = (TextView) itemView.findViewById(R.id.mcphonics_detail_desc);
      outerBackground = (ImageView) itemView.findViewById(R.id.outer_back_ground);
      ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
      lock = (ImageView) itemView.findViewById(R.id.lock);
      background = itemView.findViewById(R.id.background);
      coverContainer = itemView.findViewById(R.id.vg_cover_container);
    }
  }

  /**
   * Extends the detail holder so that refreshDetailHolderUI and relayoutDetailItem can serve both
   * detail layouts.
   */
  static class DetailInteractViewHolder extends DetailViewHolder {
    // 通过这个view控制按钮和进度条等等
    PrepareInteractResView interactView;

    public DetailInteractViewHolder(View itemView) {
      super(itemView);
      interactView = (PrepareInteractResView) itemView.findViewById(R.id.prepareInteractView);
    }
  }

  /**
   * Holder for the current card, which has no lock or rating bar.
   */
  static class CurrentViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public ImageView icon;
    public ImageView outerBackground;
    public TextView desc;
    public View border;
    public View background;
    public View coverContainer;

    public CurrentViewHolder(View itemView) {
      super(itemView);
      root = itemView;
      icon = (ImageView) itemView.findViewById(R.id.icon);
      desc = (TextView) itemView.findViewById(R.id.mcphonics_detail_desc);
      outerBackground = (ImageView) itemView.findViewById(R.id.outer_back_ground);
      border = itemView.findViewById(R.id.current_border_iv);
      background = itemView.findViewById(R.id.background);
      coverContainer = itemView.findViewById(R.id.vg_cover_container);
    }
  }

  /**
   * Extends the current holder so that relayoutCurrentItemHeight accepts it unchanged.
   */
  static class CurrentInteractViewHolder extends CurrentViewHolder {
    // 通过这个view控制按钮和进度条等等
    PrepareInteractResView interactView;

    public CurrentInteractViewHolder(View itemView) {
      super(itemView);
      interactView = (PrepareInteractResView) itemView.findViewById(R.id.prepareInteractView);
    }
  }

  /**
   * Header and footer holders keep only the background view, since binding sets nothing else on
   * them.
   */
  static class HeaderViewHolder extends RecyclerView.ViewHolder {
    public View background;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      background = itemView.findViewById(R.id.background);
    }
  }

  static class FooterViewHolder extends RecyclerView.ViewHolder {
    public View background;

    public FooterViewHolder(View itemView) {
      super(itemView);
      background = itemView.findViewById(R.id.background);
    }
  }
}
