/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): POST <configured server URL>/upload?key=...&token=... with the file as the body, which
 * answers {"key": ..., "url": ...}.
 */
package com.qiniu.rs;

import java.util.HashMap;

/** Extra form fields sent with the file. */
public class PutExtra {
    public HashMap<String, String> params = new HashMap<>();
}
