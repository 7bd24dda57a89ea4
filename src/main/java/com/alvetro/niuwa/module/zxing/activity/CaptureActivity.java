package com.alvetro.niuwa.module.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the camera code scanner (story-book unlock, ISBN search, TV sign-in): scanning
 * needs a camera, which this host does not have, so the screen ends at once with no result
 * (RESULT_CANCELED), as when the user backs out without a code. A result carrying "result" is
 * handed to the caller's onActivityResult by the host.
 */
public class CaptureActivity extends Activity {

    public static Intent makeIntentForStoryBookUnLock(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    public static Intent makeIntentForISBNScan(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    public static Intent makeIntentForTvLoginScan(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
