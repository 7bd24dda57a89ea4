package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * The paid-lesson link's page: the purchased goods of the "typ" extra (PurchasedGoodsFragment),
 * under the "title" extra.
 */
public class PurchasedCoursesListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_page);
        ((TextView) findViewById(R.id.title_bar_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_bar_left_button).setOnClickListener(this);
        if (savedInstanceState == null) {
            PurchasedGoodsFragment fragment = new PurchasedGoodsFragment();
            String typ = getIntent().getStringExtra("typ");
            if (typ != null) {
                Bundle args = new Bundle();
                args.putString("typ", typ);
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_button) {
            finish();
        }
    }
}
