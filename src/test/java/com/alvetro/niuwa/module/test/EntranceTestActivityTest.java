package com.alvetro.niuwa.module.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L10: the entrance test from its deep link shows how many took it; starting it asks first, then opens the test. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTestActivityTest {

    @Before
    public void signIn() {
        Learner.signIn();
    }

    @Test
    public void linkOpensTheScreen() {
        EntranceTestActivity screen = Learner.open(Learner.route("jlgl://entrance-test"));
        Learner.settle();
        Learner.layout(screen);

        assertFalse(screen.isFinishing());
        assertEquals("0 children took the entrance test", OnScreen.text(screen.findViewById(R.id.test_amount)));
        OnScreen.tap(screen.findViewById(R.id.start_test));
        screen.getSupportFragmentManager().executePendingTransactions();
        Learner.settle();
        View ask = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConfirmFragment"))
                .getDialog().getWindow().getDecorView();
        OnScreen.tap(ask.findViewById(R.id.confirm));
        Learner.settle();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalWebActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(Backend.startForApp() + "/media/entrance-test.html", test.getStringExtra("key_url"));
    }
}
