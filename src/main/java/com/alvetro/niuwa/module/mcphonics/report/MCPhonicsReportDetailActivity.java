/*
 * Shows a list of lesson report details for either the MC or the PH track, and which one it shows
 * comes from the launching intent. onCreate reads the type, id and level extras, uses the type and
 * level to pick the top bar title and to set up the list adapter, then asks the presenter to load
 * data for the same three values. The presenter hands results back through showData, which passes
 * them to the adapter. A view event is also logged, and its name depends on the type.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;

import java.util.List;

public class MCPhonicsReportDetailActivity extends BaseMvpActivity<MCPhonicsReportDetailPresenter, MCPhonicsReportDetailUi>
        implements MCPhonicsReportDetailUi {

    /**
     * These are the values compared against the "typ" intent extra; any other value, or no extra
     * at all, counts as neither MC nor PH in initView.
     */
    public static final String REPORT_DETAIL_TYPE_MC = "MC";
    public static final String REPORT_DETAIL_TYPE_PH = "PH";

    @BindView(R.id.report_recycler_view)
    RecyclerView reportRecyclerView;
    @BindView(R.id.top_bar_title)
    TextView topBarTitle;
    @BindView(R.id.back_icon)
    ImageView backIcon;

    /**
     * Created in initView, which onCreate runs before requestServer, so the adapter exists by the
     * time data comes back through showData.
     */
    private MCPhonicsReportDetailAdapter mAdapter;

    /**
     * These hold the "typ", "bid" and "lv" extras, and each is null when the intent lacks that
     * extra; comparisons put the constant first so a null type does not throw.
     */
    private String mType;
    private String mBid;
    private String mLv;

    @Override
    protected MCPhonicsReportDetailPresenter createPresenter() {
        return new MCPhonicsReportDetailPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcphonics_report_detail);
        ButterKnife.bind(this);
        // handleIntent must come first because initView and requestServer both read the fields it
        // fills.
        handleIntent();
        initView();
        requestServer();
        reportAmplitude();
    }

    private void requestServer() {
        // The same id, type and level from the intent go to the presenter, which answers through
        // showData.
        getPresenter().requestServer(mBid, mType, mLv);
    }

    private void handleIntent() {
        mType = getIntent().getStringExtra("typ");
        mBid = getIntent().getStringExtra("bid");
        mLv = getIntent().getStringExtra("lv");
    }

    private void reportAmplitude() {
        // Any type other than MC, including null or PH, logs the phonics event.
        String eventName = REPORT_DETAIL_TYPE_MC.equals(mType) ? "MC Outline View" : "Phonics Outline View";
        AmplitudeTracker.getInstance().logEvent(eventName);
    }

    private void initView(){
        // If the type is neither MC nor PH, the title is left as the layout set it, but the list
        // is still set up below.
        if (REPORT_DETAIL_TYPE_MC.equals(mType)) {
            if (LvTypeUtil.isB1MC(mLv)) {
                topBarTitle.setText(R.string.kids_parents_report_1);
            } else if (LvTypeUtil.isB2MC(mLv)) {
                topBarTitle.setText(R.string.kids_parents_report_2);
            } else {
                // For MC levels that are neither B1 nor B2, the title is built from the
                // mc_report_title format, filled with what StringUtils.extractDigits returns for
                // mLv.
                topBarTitle.setText(String.format(getString(R.string.mc_report_title), StringUtils.extractDigits(mLv)));
            }
        } else if (REPORT_DETAIL_TYPE_PH.equals(mType)) {
            topBarTitle.setText(String.format(getString(R.string.phonics_report_title),
                    StringUtils.extractDigits(mLv)));
        }

        reportRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        reportRecyclerView.addItemDecoration(new ItemSpacingDecoration());
        // The adapter also receives the type and level, so it can vary its rows by track.
        mAdapter = new MCPhonicsReportDetailAdapter(this, mType, mLv);
        reportRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showData(List<LessonReportDetailTemplate.DataBean> data) {
        // Forwards the presenter's list unchanged; update is defined in the adapter.
        mAdapter.update(data);
    }

    @OnClick(R.id.back_icon)
    public void onBack(){
        finish();
    }

    @Override
    protected MCPhonicsReportDetailUi getUi() {
        return this;
    }

    // Adds bottom spacing below every item except the last one.
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // The count is read on each call, so the last item keeps no gap even after the
            // adapter's data changes. With 3 items, positions 0 and 1 get a 15 dp bottom gap and
            // position 2 gets none.
            int itemCount = mAdapter.getItemCount();
            if (parent.getChildAdapterPosition(view) != itemCount - 1) {
                outRect.bottom = DensityUtils.dp2px(15.0F);
            }
        }
    }
}
