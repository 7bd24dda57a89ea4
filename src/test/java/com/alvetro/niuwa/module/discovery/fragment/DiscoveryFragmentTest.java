package com.alvetro.niuwa.module.discovery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.module.forum.page.ForumPageFragment;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tab 1 shows the daily list from the server, its banner opening its link, its hot subjects each on its colour, and its forum sub-tab opens the forum. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @Test
    public void discoveryShowsDailyListAndForumSubTab() {
        Learner.signIn("lilys-parent", "Lily", 1588291200000L);
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        // home offers a coupon first; the device's Back closes the offer
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            offer.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        OnScreen.tap(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
        Learner.settle();

        DiscoveryFragment discovery = (DiscoveryFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        RecyclerView daily = discovery.getView().findViewById(R.id.daily_list);
        Learner.settleUntil(() -> daily.getAdapter() != null && daily.getAdapter().getItemCount() > 2);
        assertTrue(daily.getAdapter().getItemCount() > 2);
        // a hot subject's row shows its outer title on its colour
        View subject = null;
        for (int i = 0; i < daily.getChildCount(); i++) {
            android.widget.TextView title = daily.getChildAt(i).findViewById(R.id.subjectDesc);
            if (title != null && "Learning tips (1 post)".contentEquals(title.getText())) {
                subject = daily.getChildAt(i);
            }
        }
        assertEquals("Learning tips (1 post)", OnScreen.text(subject.findViewById(R.id.subjectDesc)));
        android.widget.ImageView colour = OnScreen.shown(subject.findViewById(R.id.hot_subject_bg));
        assertEquals(android.graphics.Color.parseColor("#C8E6C9"),
                ((android.graphics.drawable.ColorDrawable) colour.getDrawable()).getColor());
        // the daily banner opens its link, the MC roadmap
        OnScreen.tap(daily.findViewById(R.id.banner_image));
        android.content.Intent road = Learner.started();
        assertEquals("com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity", road.getComponent().getClassName());
        assertEquals("MC", road.getStringExtra("type"));

        FragmentTabHost subTabs = discovery.getView().findViewById(android.R.id.tabhost);
        OnScreen.tap(subTabs.getTabWidget().getChildTabViewAt(2));
        Learner.settle();
        assertTrue(discovery.getChildFragmentManager().findFragmentByTag("2") instanceof ForumPageFragment);
    }
}
