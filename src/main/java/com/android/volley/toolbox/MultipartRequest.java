/*
 * Builds a POST whose body and content type both come from one MultipartEntity, so the boundary in
 * the header matches the one in the body. Callers fill the entity through getMultiPartEntity and
 * add headers before queueing. The reply bytes are decoded to a string and passed to the listener.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a multipart/form-data body (see MultipartEntity) and hands back the reply as a UTF-8
 * string. Errors are not reported to the caller.
 */
public class MultipartRequest extends Request<String> {
	private final Listener<String> mListener;
	/**
	 * Created with the request; every part added to it is read back in full each time getBody
	 * runs.
	 */
	private final MultipartEntity mMultiPartEntity = new MultipartEntity();
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public MultipartRequest(String url, Listener<String> listener) {
		super(Method.POST, url, null);
		mListener = listener;
		// 每次上传都要发到服务器
		setShouldCache(false);
	}

	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultiPartEntity;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Only headers added through addHeader are sent.
		return mHeaders;
	}

	@Override
	public String getBodyContentType() {
		return mMultiPartEntity.getContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mMultiPartEntity.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset only if UTF-8 is reported unsupported.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
