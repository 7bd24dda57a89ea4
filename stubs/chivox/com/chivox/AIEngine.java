/*
 * Stand-in for the Chivox speech-scoring SDK (com.chivox, not served by any registry): scoring
 * runs in Chivox's cloud, which is not reachable from this host, so no engine can be created
 * (aiengine_new answers 0) and no session starts; no score arrives.
 */
package com.chivox;

import android.content.Context;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    /** The code every engine call answers when there is no engine. */
    private static final int NO_ENGINE = -1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    /** Writes no device id: the buffer stays empty. */
    public static int aiengine_get_device_id(byte[] buffer, Context context) {
        return NO_ENGINE;
    }

    public static long aiengine_new(String config, Context context) {
        return 0;
    }

    public static int aiengine_delete(long engine) {
        return NO_ENGINE;
    }

    public static int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Context context) {
        return NO_ENGINE;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        return NO_ENGINE;
    }

    public static int aiengine_stop(long engine) {
        return NO_ENGINE;
    }
}
