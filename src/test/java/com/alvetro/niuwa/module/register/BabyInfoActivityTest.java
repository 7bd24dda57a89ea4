/*
 * Checks the add-baby form from end to end: the backend is started for the app, and a guest user
 * is created through the API and logged in on UserManager. The form is then filled, and the
 * birthday is set through the date picker that a touch on the field opens. A first submit with a
 * 23-character nickname is refused and the form stays open; after the nickname is shortened, a
 * second submit succeeds. Success is checked three ways: the form finishes with RESULT_OK,
 * UserManager lists the baby, and the server's user record lists it too.
 */
package com.alvetro.niuwa.module.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.dialog.DatePickerDialog;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A signed-in parent adds a baby on the baby form (a nickname over 20 characters is refused); the server keeps it and so does the app. */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {

    @Test
    public void addsBaby() {
        // The backend must be up before any API call below.
        Backend.startForApp();
        UserInfoTemplate guest = ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first();
        // Logging the guest in first means the form adds the baby to a signed-in user.
        UserManager.getInstance().onLoginSuccess(guest);

        Activity form = Robolectric.buildActivity(BabyInfoActivity.class,
                BabyInfoActivity.makeIntentForBabyAdd(RuntimeEnvironment.getApplication())).setup().get();
        // 23 characters, over the 20-character limit, so the first submit must be refused.
        OnScreen.shown((EditText) form.findViewById(R.id.baby_info_et)).setText("Lily Rose Anne Marie Jo");
        // The birthday field takes no typing: a finger on it opens the date picker.
        EditText birthday = OnScreen.shown((EditText) form.findViewById(R.id.baby_birthday_et));
        // The field's position in the window, so the touch below lands on its center and reaches
        // it through the decor view as a finger would.
        int[] at = new int[2];
        birthday.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        form.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + birthday.getWidth() / 2f, at[1] + birthday.getHeight() / 2f, 0));
        // Runs the work that the touch posted to the main looper, which shows the picker.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a DialogFragment found by its tag, and its Dialog holds the DatePicker.
        Dialog picker = ((DialogFragment) ((FragmentActivity) form).getSupportFragmentManager()
                .findFragmentByTag(DatePickerDialog.FRAGMENT_TAG)).getDialog();
        // Months count from 0 here: updateDate(2020, 4, 1) shows up in the field as 2020-5-1.
        OnScreen.shown((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2020, 4, 1);
        OnScreen.tap(picker.findViewById(R.id.confirm_btn));
        assertEquals("2020-5-1", OnScreen.text(birthday));
        OnScreen.tap(form.findViewById(R.id.gender_female));
        OnScreen.tap(form.findViewById(R.id.add_baby));
        // The refusal is shown through a started service, so its text is read from the content
        // extra of the next started service.
        assertEquals("宝宝昵称不能超过20个字符", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getStringExtra("content"));
        assertFalse(form.isFinishing());

        OnScreen.shown((EditText) form.findViewById(R.id.baby_info_et)).setText("Lily");
        // Lets one second of main-looper time pass before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OnScreen.tap(form.findViewById(R.id.add_baby));
        // Polls at most 100 rounds, each idling the looper 50 ms and sleeping 20 ms of real time,
        // so about 2 s of real time at most; it stops early once the form finishes or the thread
        // is interrupted.
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The app's own baby list, in UserManager, holds the new baby with the nickname and gender
        // that were entered.
        assertEquals("Lily", UserManager.getInstance().getBabies().get(0).nick);
        assertEquals("girl", UserManager.getInstance().getBabies().get(0).gender);
        assertEquals("Lily", ApiClient.getInstance().getApiService().getUser(null).toBlocking().first()
                .data.getB().get(0).nick);
    }
}
