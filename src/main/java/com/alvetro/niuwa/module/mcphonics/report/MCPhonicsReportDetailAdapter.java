/*
 * Shows a lesson report list in a RecyclerView, one row per lesson, with one row layout chosen for
 * the whole adapter from the course type and level passed to the constructor. update replaces the
 * list, onCreateViewHolder inflates the layout for the stored view type, and onBindViewHolder
 * fills the shared header (icon, title, status) before filling the type-specific lists through
 * showTextList. Tapping a completed row logs an analytics event and opens the lesson report in an
 * in-app web page; taps on other rows do nothing.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All four row holders extend ReportViewHolder, so the header code in onBindViewHolder works on
 * any of them, and the instanceof chain picks the type-specific part.
 */
public class MCPhonicsReportDetailAdapter extends RecyclerView.Adapter<MCPhonicsReportDetailAdapter.ReportViewHolder> {

    /**
     * The adapter's own copy of the report items; update clears and refills it rather than keeping
     * the caller's list.
     */
    private List<LessonReportDetailTemplate.DataBean> mListData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private String mType;
    /**
     * This level string is checked again in onBindViewHolder to choose the phonics labels.
     */
    private String mlv;
    /**
     * One view type serves every row: 0 is plain MC, 1 is phonics, 2 is B1 MC and 3 is B2 MC. The
     * value stays -1 when the type matches neither MC nor PH.
     */
    private int viewType = -1;

    public MCPhonicsReportDetailAdapter(Context context, String type, String lv) {
        mContext = context;
        mType = type;
        mlv = lv;
        mInflater = LayoutInflater.from(mContext);
        // The level only refines the MC choice; a PH adapter always gets type 1 whatever the
        // level. For example, type MC with a level that LvTypeUtil treats as B2 gives 3.
        if ("MC".equals(mType)) {
            if (LvTypeUtil.isB1MC(lv)) {
                viewType = 2;
            } else if (LvTypeUtil.isB2MC(lv)) {
                viewType = 3;
            } else {
                viewType = 0;
            }
        } else if ("PH".equals(mType)) {
            viewType = 1;
        }
    }

    /**
     * Replaces the whole list and redraws every row; passing null leaves the adapter empty.
     */
    public void update(List<LessonReportDetailTemplate.DataBean> data) {
        mListData.clear();
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public MCPhonicsReportDetailAdapter.ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = View.inflate(mContext, R.layout.item_report_detail_mc, null);
            return new MCReportViewHolder(view);
        } else if (viewType == 1) {
            View view = View.inflate(mContext, R.layout.item_report_detail_phonics, null);
            return new PhReportViewHolder(view);
        } else if (viewType == 2) {
            View view = View.inflate(mContext, R.layout.item_report_detail_mc_b1, null);
            return new McB1ReportViewHolder(view);
        } else if (viewType == 3) {
            View view = View.inflate(mContext, R.layout.item_report_detail_mc_b2, null);
            return new McB2ReportViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MCPhonicsReportDetailAdapter.ReportViewHolder holder, int position) {
        final LessonReportDetailTemplate.DataBean item = mListData.get(position);
        // Loads the thumbnail asynchronously through Universal Image Loader with the shared
        // default options.
        ImageLoader.getInstance().displayImage(item.thmb, holder.lessonIcon, ImageOptionsProvider
                .getInstance().getDefaultOptions());
        holder.lessonTitle.setText(item.ttl);
        // For the status image, a completed row shows a done mark (B1 and B2) or the score image
        // (other types), plus the right arrow. An unfinished current lesson shows the current
        // mark, and any other row hides both.
        if (item.isCompleted()) {
            holder.lessonReportImg.setVisibility(View.VISIBLE);
            if (holder.getItemViewType() == 2 || holder.getItemViewType() == 3) {
                holder.lessonReportImg.setImageResource(R.drawable.report_done);
            } else {
                holder.lessonReportImg.setImageResource(item.getScoreImageRes());
            }
            holder.iconRight.setVisibility(View.VISIBLE);
        } else {
            if (item.isCurrent()) {
                holder.lessonReportImg.setVisibility(View.VISIBLE);
                holder.lessonReportImg.setImageResource(R.drawable.report_current);
            } else {
                holder.lessonReportImg.setVisibility(View.GONE);
            }
            holder.iconRight.setVisibility(View.GONE);
        }
        if (holder instanceof MCReportViewHolder) {
            MCReportViewHolder mcholder = (MCReportViewHolder) holder;
            // The phrase list is preferred when present, with word as the fallback; a null ext
            // makes showTextList hide the container.
            showTextList(item.ext == null ? null : item.ext.phrase == null ? item.ext.word : item.ext.phrase,
                    mcholder.wordContainer);
            showTextList(item.ext == null ? null : item.ext.sentence, mcholder.sentenceContainer);
            // The label follows the same test as the list above, so a phrase list gets the
            // combined words-and-short-sentences label.
            mcholder.wordsTitle.setText(item.ext == null || item.ext.phrase == null ? "单词" : "单词／短句");
            // The listener is set on each bind so that it captures the current item; onItemClick
            // ignores incomplete lessons.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        } else if (holder instanceof PhReportViewHolder) {
            PhReportViewHolder phholder = (PhReportViewHolder) holder;
            // With a null ext, none of the phonics fields are touched in this bind.
            if (item.ext != null) {
                // Level 4 phonics uses a fixed set of four sections: short vowels, rhyme words,
                // common words and extended words. Each section is blank when its list is null,
                // and the pronunciation row is hidden.
                if (LvTypeUtil.isL4PH(mlv)) {
                    // 隐藏读音
                    phholder.pronunciationTitle.setVisibility(View.GONE);
                    phholder.pronunciation.setVisibility(View.GONE);

                    phholder.alphabetTitle.setText("短元音");
                    if (item.ext.shortvowel != null) {
                        phholder.alphabet.setText(item.ext.getShortvowelStr());
                    } else {
                        phholder.alphabet.setText("");
                    }

                    phholder.expandWordTitle.setText("押韵词");
                    if (item.ext.rhymeword != null) {
                        phholder.expandWord.setText(item.ext.getRhymewordStr());
                    } else {
                        phholder.expandWord.setText("");
                    }

                    phholder.commonWordTitle.setText("常见词");
                    if (item.ext.sightword != null) {
                        phholder.commonWord.setText(item.ext.getSightStr());
                    } else {
                        phholder.commonWord.setText("");
                    }

                    // The extra row is always shown for level 4, because extended words take that
                    // row.
                    phholder.moreExpandWordContainer.setVisibility(View.VISIBLE);
                    phholder.moreExpandWordTitle.setText("拓展词");
                    if (item.ext.extendword != null) {
                        phholder.moreExpandWord.setText(item.ext.getExtendWordStr());
                    } else {
                        phholder.moreExpandWord.setText("");
                    }
                } else {
                    // Other levels pick each section's label from the list that is present: short
                    // vowels over letters, the rhyming letter family over pronunciation, and rhyme
                    // words over extended words.
                    if (item.ext.shortvowel != null) {
                        phholder.alphabetTitle.setText("短元音");
                        phholder.alphabet.setText(item.ext.getShortvowelStr());
                    } else {
                        // Without short vowels, level 2 labels the row as consonant combinations
                        // and other levels label it as letters; both use the same letter icon.
                        if (LvTypeUtil.isL2PH(mlv)) {
                            phholder.alphabetTitle.setText("辅音组合");
                            setDrableLeft(phholder.alphabetTitle, R.drawable.sicon_status_letter);
                        } else {
                            phholder.alphabetTitle.setText("字母");
                            setDrableLeft(phholder.alphabetTitle, R.drawable.sicon_status_letter);
                        }
                        phholder.alphabet.setText(item.ext.getAlphabetStr());
                    }

                    if (item.ext.alphabetfamily != null) {
                        phholder.pronunciationTitle.setText("同韵字母家族");
                        phholder.pronunciation.setText(item.ext.getAlphabetFamilyStr());
                    } else {
                        phholder.pronunciationTitle.setText("读音");
                        phholder.pronunciation.setText(item.ext.getPronounceStr());
                    }

                    if (item.ext.rhymeword != null) {
                        phholder.expandWordTitle.setText("同韵词");
                        phholder.expandWord.setText(item.ext.getRhymewordStr());
                    } else {
                        phholder.expandWordTitle.setText("拓展单词");
                        phholder.expandWord.setText(item.ext.getExtendWordStr());
                    }

                    // The extra row appears only when an extra rhyme list exists, and is hidden
                    // otherwise so that a recycled row does not keep it.
                    if (item.ext.extrarhymeword != null) {
                        phholder.moreExpandWordContainer.setVisibility(View.VISIBLE);
                        phholder.moreExpandWordTitle.setText("扩展同韵词");
                        phholder.moreExpandWord.setText(item.ext.getExtraRhymewordStr());
                    } else {
                        phholder.moreExpandWordContainer.setVisibility(View.GONE);
                    }

                    phholder.commonWord.setText(item.ext.getSightStr());
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        } else if (holder instanceof McB1ReportViewHolder) {
            McB1ReportViewHolder mb1Holder = (McB1ReportViewHolder) holder;
            // B1 rows list songs and touch activities; each container is hidden when ext or its
            // list is null.
            showTextList(item.ext == null ? null : item.ext.song, mb1Holder.songsContainer);
            showTextList(item.ext == null ? null : item.ext.touch, mb1Holder.touchContainer);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        } else if (holder instanceof McB2ReportViewHolder) {
            McB2ReportViewHolder mb2Holder = (McB2ReportViewHolder) holder;
            // B2 rows show words and short phrases. The third container holds songs when present
            // and parent-child interaction items otherwise, with its title and icon switched to
            // match.
            showTextList(item.ext == null ? null : item.ext.word, mb2Holder.wordsContainer);
            showTextList(item.ext == null ? null : item.ext.shortphrase, mb2Holder.sentenceContainer);
            if (item.ext != null && item.ext.song != null) {
                mb2Holder.songTitle.setText("儿歌");
                setDrableLeft(mb2Holder.songTitle, R.drawable.sicon_status_song);
                showTextList(item.ext.song, mb2Holder.songContainer);
            } else {
                mb2Holder.songTitle.setText("亲子互动");
                setDrableLeft(mb2Holder.songTitle, R.drawable.sicon_status_qinzi);
                showTextList(item.ext == null ? null : item.ext.interaction, mb2Holder.songContainer);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }
    }

    /**
     * Only completed lessons have a report, so taps on other rows do nothing; the view event is
     * logged before the web page opens.
     */
    private void onItemClick(LessonReportDetailTemplate.DataBean item) {
        if (item.isCompleted()) {
            reportLessonReportView(item._id);
            goReport(item);
        }
    }

    // Reuses existing TextView children, hides surplus ones and inflates missing ones.
    private void showTextList(List<String> data, ViewGroup container) {
        // For example, 3 existing children and 5 strings reuse the 3 and inflate 2, while 5
        // children and 2 strings set 2 and hide 3. Hidden children stay in the container and the
        // first loop makes them visible again on a later, longer bind. Every child must be a
        // TextView.
        if (data != null) {
            // An empty list leaves the container visible with all of its children hidden.
            container.setVisibility(View.VISIBLE);
            int wordChildCount = container.getChildCount();
            int wordSizeCount = data.size();
            int min = Math.min(wordChildCount, wordSizeCount);
            int max = Math.max(wordChildCount, wordSizeCount);
            for (int i = 0; i < min; i++) {
                TextView childAt = (TextView) container.getChildAt(i);
                childAt.setVisibility(View.VISIBLE);
                childAt.setText(data.get(i));
            }

            // The test wordChildCount > wordSizeCount is fixed for the whole loop, so the loop
            // either hides every surplus child or inflates every missing one.
            for (int j = min; j < max; j++) {
                if (wordChildCount > wordSizeCount) {
                    TextView childAt = (TextView) container.getChildAt(j);
                    childAt.setVisibility(View.GONE);
                } else {
                    TextView child = (TextView) mInflater.inflate(R.layout.view_list_textview, null);
                    child.setText(data.get(j));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each new item gets a 5 dp top margin converted to pixels; reused children
                    // keep the margin they were added with.
                    layoutParams.setMargins(0, DensityUtils.dp2px(5.0F), 0, 0);
                    container.addView(child, layoutParams);
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the drawable on the left of the text at its minimum size. setCompoundDrawables uses the
     * bounds as given, so without setBounds the icon would have zero size.
     */
    private void setDrableLeft(TextView textView, int resId) {
        Drawable drawable = mContext.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Opens the report page for this lesson and the current baby in the in-app web activity; the
     * thumbnail, title and id go along as share extras.
     */
    private void goReport(LessonReportDetailTemplate.DataBean dataBean) {
        String bbid = UserManager.getInstance().getCurrentBabyId();
        Intent intent = new Intent(mContext, InternalWebActivity.class);
        intent.putExtra("key_url", ShareUrlBuilder.buildLessonReportUrl(dataBean._id, bbid));
        intent.putExtra("SHARE_THUMB", dataBean.thmb);
        intent.putExtra("SHARE_TTL", dataBean.ttl);
        intent.putExtra("SHARE_DESC", "");
        intent.putExtra("SHARE_RID", dataBean._id);
        mContext.startActivity(intent);
    }

    /**
     * Sends an analytics event with the lesson id and a fixed outline source.
     */
    private void reportLessonReportView(String id) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", id);
        properties.put("Source", "outline");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", properties);
    }


    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the shared header views. ButterKnife.bind looks up the binding by the holder's runtime
     * class, so a subclass binds its own fields through the matching binding class, whose
     * constructor binds these header views first.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lesson_icon)
        ImageView lessonIcon;
        @BindView(R.id.lesson_title)
        TextView lessonTitle;
        @BindView(R.id.lesson_report_img)
        ImageView lessonReportImg;
        @BindView(R.id.report_detail_head)
        RelativeLayout reportDetailHead;
        @BindView(R.id.icon_right)
        ImageView iconRight;

        public ReportViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The plain MC row: a word or phrase list and a sentence list, under a label that switches
     * with the content.
     */
    class MCReportViewHolder extends ReportViewHolder {
        @BindView(R.id.words_container)
        LinearLayout wordContainer;
        @BindView(R.id.sentence_container)
        LinearLayout sentenceContainer;
        @BindView(R.id.words_title)
        TextView wordsTitle;

        MCReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The B1 MC row, with song and touch lists only.
     */
    class McB1ReportViewHolder extends ReportViewHolder {
        @BindView(R.id.songs_container)
        LinearLayout songsContainer;
        @BindView(R.id.touch_container)
        LinearLayout touchContainer;

        public McB1ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The B2 MC row: words, short phrases and a third list whose title switches between songs and
     * interaction.
     */
    class McB2ReportViewHolder extends ReportViewHolder {
        @BindView(R.id.words_container)
        LinearLayout wordsContainer;
        @BindView(R.id.sentence_container)
        LinearLayout sentenceContainer;
        @BindView(R.id.song_container)
        LinearLayout songContainer;
        @BindView(R.id.song_title)
        TextView songTitle;

        public McB2ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The phonics row: four label-value sections plus an extra row that the adapter shows or
     * hides.
     */
    class PhReportViewHolder extends ReportViewHolder {
        @BindView(R.id.alphabet_title)
        TextView alphabetTitle;
        @BindView(R.id.alphabet)
        TextView alphabet;

        @BindView(R.id.pronunciation_title)
        TextView pronunciationTitle;
        @BindView(R.id.pronunciation)
        TextView pronunciation;
        @BindView(R.id.alphabet_pron_container)
        LinearLayout alphabetPronContainer;

        @BindView(R.id.expand_word_title)
        TextView expandWordTitle;
        @BindView(R.id.expand_word)
        TextView expandWord;

        @BindView(R.id.common_word_title)
        TextView commonWordTitle;
        @BindView(R.id.common_word)
        TextView commonWord;

        @BindView(R.id.more_expand_word_container)
        RelativeLayout moreExpandWordContainer;
        @BindView(R.id.more_expand_word_title)
        TextView moreExpandWordTitle;
        @BindView(R.id.more_expand_word)
        TextView moreExpandWord;

        PhReportViewHolder(View itemView) {
            super(itemView);
        }

    }
}
