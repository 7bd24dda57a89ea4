/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): POST <configured server URL>/upload?key=...&token=... with the file as the body, which
 * answers {"key": ..., "url": ...}.
 */
package com.qiniu.rs;

import org.json.JSONException;
import org.json.JSONObject;

/** A successful upload: the key the file is stored under. */
public class UploadCallRet extends CallRet {
    private final String key;

    public UploadCallRet(int statusCode, String response) throws JSONException {
        super(statusCode, response, null);
        this.key = new JSONObject(response).getString("key");
    }

    public String getKey() {
        return key;
    }
}
