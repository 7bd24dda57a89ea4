/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): a multipart POST of token, key and file to the configured server URL + "/upload",
 * which answers {"key": ..., "hash": ...}.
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
