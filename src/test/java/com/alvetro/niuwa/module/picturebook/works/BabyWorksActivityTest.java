package com.alvetro.niuwa.module.picturebook.works;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.module.Learner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A speaking task posted with the child's recordings shows up among the baby's works. */
@RunWith(RobolectricTestRunner.class)
public class BabyWorksActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void aRecordedTaskIsListedAmongTheWorks() throws Exception {
        String bid = Learner.signIn();
        ApiClient.getInstance().getApiService().postUnitProgress(RequestBodies.createJsonBody(
                "{\"bid\":\"" + bid + "\",\"courseid\":\"u1-c1\",\"subtaskid\":\"u1-c1-speak\","
                        + "\"speakurl\":[{\"_id\":\"u1-c1-hello\",\"url\":\"http://127.0.0.1/files/take1.mp3\",\"score\":\"80\"}]}"))
                .toBlocking().first();

        Intent started = Learner.route(UrlRouter.STORYBOOK_WORKS_URL);
        assertEquals(BabyWorksActivity.class.getName(), started.getComponent().getClassName());
        BabyWorksActivity activity = Robolectric.buildActivity(BabyWorksActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.record_list);
        Learner.settleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        OnScreen.shown(list.getChildAt(0));
        // the lesson's own works are the ones recorded in it, with the score they were posted with
        MineStoryBookTemplate.Data work = ApiClient.getInstance().getApiService().getMyStoryBook(bid, "u1-c1").toBlocking().first().data.get(0);
        assertEquals("u1-c1-speak", work.sublessonid);
        assertEquals(80, work.score);
        assertEquals(0, ApiClient.getInstance().getApiService().getMyStoryBook(bid, "u2-c1").toBlocking().first().data.size());
    }
}
