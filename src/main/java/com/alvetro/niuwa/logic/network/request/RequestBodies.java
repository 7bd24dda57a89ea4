/*
 * A static helper that wraps a JSON string in an OkHttp request body with media type
 * application/json.
 */
package com.alvetro.niuwa.logic.network.request;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodies {

	public static RequestBody createJsonBody(String json) {
		// Null or empty input returns null instead of a body, so callers must handle the missing
		// body.
		if (TextUtils.isEmpty(json) == false) {
			return RequestBody.create(MediaType.parse("application/json"), json);
		}
		return null;
	}
}
