/*
 * Wraps the JSON object request so each send reads the current login state and adds the stored
 * token as a Token header only while logged in.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import dallenix.com.model.UserInfo;

/**
 * A JsonObjectRequest that sends the logged-in user's token in the "Token" header.
 */
public class JsonObjectRequestToken extends JsonObjectRequest {
	private Context context;

	public JsonObjectRequestToken(Context context, int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.context = context;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map replaces whatever headers the parent class would return, so at most the
		// Token header goes out, and none when logged out.
		Map<String, String> headers = new HashMap<String, String>();
		UserInfo userInfo = UserInfo.getInstance(context);
		if (userInfo.isLogin()) {
			headers.put("Token", userInfo.getToken());
		}
		return headers;
	}
}
