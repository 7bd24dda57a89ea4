/*
 * Stand-in for the Chivox speech-scoring SDK (com.chivox, not served by any registry): scoring
 * runs in Chivox's cloud, which is not reachable from this host, so no engine can be created
 * (aiengine_new answers 0) and no session starts; no score arrives.
 */
package com.chivox;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AIEngineHelper {
    /** Copies the named asset into the app's files once and gives its path; null when there is no such asset. */
    public static String extractResourceOnce(Context context, String name, boolean unzip) {
        File target = new File(context.getFilesDir(), name);
        if (target.isFile()) {
            return target.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            target.delete();
            return null;
        }
    }
}
