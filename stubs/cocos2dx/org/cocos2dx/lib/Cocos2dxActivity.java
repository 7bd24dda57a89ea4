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
    /** Folder of the game's scripts and assets that the subclass sets before startRenderGame. */
    protected String mGamePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** The engine would start rendering the game in mGamePath here; the stand-in has no renderer. */
    protected void startRenderGame() {
    }

    /** Ends the game's process; the engine's exit hook, which the stand-in never calls itself. */
    protected void killProcess() {
        Cocos2dxHelper.terminateProcess();
    }
}
