package com.alvetro.niuwa.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.databinding.AchievementFragmentBinding;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.request.ProgressReporter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.report.ui.achievement.AchievementFragment;

import com.yanzhenjie.andserver.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The achievement report opens as home starts it, with the mean of the scores posted, the speaking parts practised
 * and the works recorded; its level standard button opens the standard page, whose back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardActivityTest {

    private String bid;

    @Before
    public void signIn() {
        ShadowChoreographer.setPaused(true);
        bid = Learner.signIn();
    }

    @Test
    public void opensAndBackCloses() throws Exception {
        // two speaking parts scored 80 and 60, as the players send them
        for (String[] part : new String[][] {{"mc-l1-speak", "80"}, {"mc-l2-speak", "60"}}) {
            ProgressTemplete progress = new ProgressTemplete();
            progress.bid = bid;
            progress.lid = part[0].substring(0, 5);
            progress.subtaskid = part[0];
            DetailBeanTemplete section = new DetailBeanTemplete();
            section.score = Integer.parseInt(part[1]);
            progress.detail = Collections.singletonList(section);
            SendLessonProgressManager sender = new SendLessonProgressManager();
            sender.setLessonType("MC");
            sender.sendProgress(progress);
            Learner.settle();
        }
        // and unit 1's first speaking card, scored 70, posted with its take as the speaking screen posts it
        Learner.postSpeakingCard(bid, "70");
        // as home opens it for the super course's level
        Intent report = new Intent().setClass(RuntimeEnvironment.getApplication(), AchievementActivity.class)
                .putExtra("only_show_xx", false).putExtra("level_type", "GuaClass");
        AchievementActivity achievement = Learner.open(report);
        OnScreen.tap(achievement.findViewById(R.id.current_level));

        Intent intent = Learner.started();
        assertEquals(StandardActivity.class.getName(), intent.getComponent().getClassName());
        StandardActivity activity = Learner.open(intent);
        assertTrue(OnScreen.shown(activity.findViewById(R.id.remark_standard)).isShown());

        OnScreen.tap(activity.findViewById(R.id.back));

        assertTrue(activity.isFinishing());

        // further down, the mean of the scores
        Field binding = AchievementFragment.class.getDeclaredField("mBinding");
        binding.setAccessible(true);
        AchievementFragmentBinding page = (AchievementFragmentBinding) binding.get(achievement.getSupportFragmentManager().getFragments().get(0));
        TextView average = page.averageScoreText;
        ((ScrollView) achievement.findViewById(R.id.container_achievement).getParent()).scrollTo(0, average.getTop());
        assertEquals("Average score: 70", OnScreen.text(average));
        // the three speaking parts, and the take among the works under its course's title
        assertEquals("Practised 3 times", OnScreen.text(Learner.scrolledTo(page.practiceSpeakText)));
        RecyclerView works = achievement.findViewById(R.id.works_list);
        assertEquals(1, works.getChildCount());
        assertEquals("Greetings", OnScreen.text(Learner.scrolledTo(works.getChildAt(0).findViewById(R.id.works_title))));
    }

    /**
     * A video watched for three minutes and a story finished, reported by the test itself through ProgressReporter as
     * the video's play timer and the story's end page report them, show as 3 under the watch word and 1 under the read
     * word of the page's top figures.
     */
    @Test
    public void showsTheMinutesWatchedAndTheStoriesReadUnderTheirWords() throws Exception {
        ProgressReporter.getInstance().reportProgress("v1", "videos", 180L);
        // the story is finished once the video's report is answered: an answer ends every report still on its way
        Learner.settle();
        ProgressReporter.getInstance().reportProgress("story1", "stories", 1L);
        Learner.settle();
        AchievementActivity achievement = Learner.open(new Intent().setClass(RuntimeEnvironment.getApplication(),
                AchievementActivity.class).putExtra("only_show_xx", false).putExtra("level_type", "GuaClass"));
        Field binding = AchievementFragment.class.getDeclaredField("mBinding");
        binding.setAccessible(true);
        // the view the binding puts the watch minutes in, and the word over it, in the same column of the row above
        TextView watched = ((AchievementFragmentBinding) binding.get(achievement.getSupportFragmentManager().getFragments().get(0))).metricListenText;
        ViewGroup figures = (ViewGroup) watched.getParent();
        ViewGroup words = (ViewGroup) ((ViewGroup) figures.getParent()).getChildAt(((ViewGroup) figures.getParent()).indexOfChild(figures) - 1);
        assertEquals("Watch (min)", OnScreen.text((TextView) Learner.scrolledTo(words).getChildAt(figures.indexOfChild(watched))));
        assertEquals("3", OnScreen.text(watched));
        TextView read = ((AchievementFragmentBinding) binding.get(achievement.getSupportFragmentManager().getFragments().get(0))).metricReadText;
        assertEquals("Read", OnScreen.text((TextView) words.getChildAt(figures.indexOfChild(read))));
        assertEquals("1", OnScreen.text(read));
    }

    /** With WeChat on the device, the report's share to Moments hands WeChat Moments the card's picture, saved to a file. */
    @Test
    public void sharesTheCardsPictureToMoments() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        AchievementActivity achievement = Learner.open(new Intent().setClass(RuntimeEnvironment.getApplication(),
                AchievementActivity.class).putExtra("only_show_xx", false).putExtra("level_type", "GuaClass"));
        OnScreen.tap(achievement.findViewById(R.id.icon_share));
        // the card shows; a second later the person taps its Moments button
        Learner.settle();
        Learner.settle();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_to_pengyouquan));
        Learner.settleUntil(() -> !ShadowLog.getLogsForTag("ShareSDK").isEmpty());

        File[] saved = StorageUtils.getQrCodeUrl(achievement).listFiles((dir, name) -> name.startsWith("achievement_"));
        assertEquals(1, saved.length);
        assertEquals("WechatMoments shares type 2 " + saved[0].getAbsolutePath(),
                ShadowLog.getLogsForTag("ShareSDK").get(0).msg);
    }
}
