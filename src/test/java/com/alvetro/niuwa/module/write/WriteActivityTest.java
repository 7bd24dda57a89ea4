/*
 * Opens the lesson's write page under Robolectric on a device whose memory is faked, and checks
 * what it loads and how it reports the task to the local backend. Tests either tap through the
 * course cards or build the activity from the same ticket, resource and task extras. On a large
 * device the WebView inside wv_parent loads the writing page. Its result, given through the JLGL
 * bridge or the finish broadcast, marks task u1-c1-write done for the learner. On a small device a
 * skip dialog appears instead, nothing is loaded, and skipping marks the task done.
 */
package com.alvetro.niuwa.module.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.module.write.fragment.SkipDialogFragment;
import com.alvetro.niuwa.module.write.jsscope.JsScope;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handwriting page of a lesson's write task opens; its finished result reports the task. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** Opens the write task as the lesson does, on a device with this much memory (MB). */
    private static WriteActivity open(long totalMb, int heapMb) {
        // Memory is faked before the activity is built, so it is in place during setup.
        device(totalMb, heapMb);
        // Task id u1-c1-write, resource u1-c1-w and course u1-c1 agree across the sub data, the
        // ticket and the extras; the tests look for the task id in the backend's done list.
        UnitDataTemplate.SubData sub = new Gson().fromJson(
                "{\"_id\":\"u1-c1-write\",\"typ\":\"write\",\"resource\":{\"_id\":\"u1-c1-w\",\"typ\":\"write\"}}", UnitDataTemplate.SubData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class);
        intent.putExtra("PARAM_COURSE_TICKET", new SubCourseTicket().setResourceId("u1-c1-w")
                .setCourseId("u1-c1").setTaskId("u1-c1-write").setTaskPostion(3).setTaskType("write"));
        intent.putExtra("from_practise", true);
        intent.putExtra("rid", "u1-c1-w");
        intent.putExtra("COURSE_ID", "u1-c1");
        // The cast selects the Serializable overload of putExtra.
        intent.putExtra("sub", (java.io.Serializable) sub);
        return Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
    }

    /** A device with this much memory (MB). */
    private static void device(long totalMb, int heapMb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns MB into bytes: 2048 gives 2147483648 total and 1073741824
        // available. totalMb is a long, so the shift does not overflow an int.
        memory.totalMem = totalMb << 20;
        memory.availMem = (totalMb / 2) << 20;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        // The memory class is the per-app heap limit in MB: 256 on the large device and 64 on the
        // small one.
        shadowOf(am).setMemoryClass(heapMb);
    }

    @Test
    public void aCoursesWriteCardOpensTheWritingPageOfItsWords() throws Exception {
        Learner.signIn();
        // Memory is faked before the card is tapped, so the write page starts on a large device.
        device(2048, 256);
        Learner.tapCard(Learner.courseCards(2), 2);
        WriteActivity activity = Learner.open(Learner.started());
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_parent)).getChildAt(0);
        // The URL is loaded after setup, so the wait ends on the first recorded load.
        Learner.settleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Tapping through the course reaches write-red.html, a different page from the
        // write-hello.html that open() reaches.
        assertEquals(Backend.start() + "/media/write-red.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void writingPageOpensAndItsResultReportsTheTaskFinished() throws Exception {
        String bid = Learner.signIn();
        WriteActivity activity = open(2048, 256);
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_parent)).getChildAt(0);
        Learner.settleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(Backend.start() + "/media/write-hello.html", shadowOf(page).getLastLoadedUrl());
        // the page fills the screen below the close button (Robolectric's web view measures itself 0 by 0)
        OnScreen.shown(activity.findViewById(R.id.wv_parent));

        String result = "{\"screenshots\":[\"" + Backend.start() + "/files/hello.png\"]}";
        // A registered JLGL interface is called directly, as the page script would call it.
        // Without one, the same result goes out through the finish broadcast, keyed by its own
        // action name.
        Object bridge = shadowOf(page).getJavascriptInterface("JLGL");
        if (bridge != null) {
            ((JsScope) bridge).finishWritingTask(result);
        } else {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CrossBaseActivity.ACTION_UPDATE_FINISH_WRITING_TASK)
                    .putExtra(CrossBaseActivity.ACTION_UPDATE_FINISH_WRITING_TASK, result));
        }
        // The report reaches the backend only after some settling, so the wait is on this
        // learner's done list.
        Learner.settleUntil(() -> Backend.store().doneBy(bid).contains("u1-c1-write"));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c1-write"));
    }

    @Test
    public void aDeviceTooSmallForThePageOffersToSkipAndSkippingReportsTheTaskFinished() throws Exception {
        String bid = Learner.signIn();
        // A 512 MB total with a 64 MB heap is the small device; the other tests use 2048 and 256.
        WriteActivity activity = open(512, 64);
        // The skip dialog is found by its class's canonical name, used as its fragment tag.
        Learner.settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SkipDialogFragment.class.getCanonicalName()) != null);
        SkipDialogFragment skip = (SkipDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SkipDialogFragment.class.getCanonicalName());
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_parent)).getChildAt(0);
        // No recorded URL means the page was never loaded on the small device.
        assertNull(shadowOf(page).getLastLoadedUrl());

        // Tapping skip inside the dialog is expected to report the task just as a finished writing
        // would.
        OnScreen.tap(skip.getDialog().findViewById(R.id.skip_btn));
        Learner.settleUntil(() -> Backend.store().doneBy(bid).contains("u1-c1-write"));
        assertTrue(Backend.store().doneBy(bid).contains("u1-c1-write"));
    }
}
