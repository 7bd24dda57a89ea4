package com.alvetro.niuwa.module.babyintiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.course.contents.CourseContentsActivity;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.message.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;

/** S2: the home tab shows the baby's age and today's card; its message entry opens the message centre, its contents entry the baby's course contents. */
@RunWith(RobolectricTestRunner.class)
public class BabyInitiationMainFragmentTest {

    @Test
    public void homeShowsAgeAndCardAndOpensMessages() throws Exception {
        long born = LocalDate.now().minusYears(2).minusMonths(3).minusDays(3)
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        Launcher.signInParentWithBaby("s2", "Tom", born);
        MainActivity main = Launcher.launch();
        BabyInitiationMainFragment home = (BabyInitiationMainFragment) main.getSupportFragmentManager().findFragmentByTag("0");

        TextView card = home.getView().findViewById(R.id.card_b_level);
        Launcher.settleUntil(() -> card.getText().length() > 0);
        assertEquals("2.3", ((TextView) home.getView().findViewById(R.id.txt_baby_age)).getText().toString());
        assertEquals("MC level 1", card.getText().toString());

        home.getView().findViewById(R.id.message).performClick();
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // L: the "all contents" entry opens the baby's course contents, which the server answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.getView().findViewById(R.id.txt_all_major).performClick();
        CourseContentsActivity contents = Learner.open(shadowOf(main).getNextStartedActivity());
        Field loaded = CourseContentsActivity.class.getDeclaredField("mContents");
        loaded.setAccessible(true);
        assertNotNull(loaded.get(contents));
    }
}
