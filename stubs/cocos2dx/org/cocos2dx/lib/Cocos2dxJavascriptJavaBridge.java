/*
 * Stand-in for the Cocos2d-x engine (org.cocos2dx.lib, not served by any registry): the game
 * engine and its JavaScript runtime are not part of this build, so the game screen is an empty
 * frame, GL-thread tasks run on one worker thread, and scripts sent to the game are only logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /** No script runtime: the script is logged and 0 (nothing evaluated) is answered. */
    public static int evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", "no script runtime, not evaluated: " + script);
        return 0;
    }
}
