package com.alvetro.niuwa.common.widget.customview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alvetro.niuwa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuperViewTest {

    @Test
    public void showsOneStateAtATimeAndHidesForTheContentAndHandsOnTheErrorButtons() {
        SuperView view = new SuperView(RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, view.getVisibility());
        view.showLoading();
        assertEquals(View.VISIBLE, view.getLoadingView().getVisibility());
        view.showError();
        assertEquals(View.GONE, view.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, view.getErrorView().getVisibility());

        final int[] clicks = new int[2];
        view.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                clicks[0]++;
            }

            @Override
            public void onErrorPageBackBtnClick() {
                clicks[1]++;
            }
        });
        view.findViewById(R.id.super_view_refresh).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);

        view.hideLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
        view.showContent();
        assertEquals(View.GONE, view.getVisibility());
    }
}
