/*
 * A Volley GET request whose parsed result is the response body as raw bytes, passed to the
 * listener as the same array.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * GETs a url and hands back the raw bytes (used for GIF images).
 */
public class ByteRequest extends Request<byte[]> {
	private final Listener<byte[]> mListener;

	public ByteRequest(String url, Listener<byte[]> listener, ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Cache metadata comes from the HTTP headers, so whether and how long the bytes are cached
		// depends on the server's reply.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
