/*
 * Stand-in for the Cocos2d-x engine (org.cocos2dx.lib, not served by any registry): the game
 * engine and its JavaScript runtime are not part of this build, so the game screen is an empty
 * frame, GL-thread tasks run on one worker thread, and scripts sent to the game are only logged.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    /** Where the engine would draw; the app adds its own views on top. */
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
