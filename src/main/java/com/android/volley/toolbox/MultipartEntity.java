package com.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A multipart/form-data body built in memory.
 */
public class MultipartEntity {
	private static final String LINE_END = "\r\n";
	/**
	 * The boundary ends with the creation time in milliseconds. getContentType and toByteArray
	 * must both use this same value.
	 */
	private final String mBoundary = "----MultipartBoundary" + System.currentTimeMillis();
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	/**
	 * Adds a file part: the data is sent as "<name>.png" with type application/octet-stream.
	 */
	public void addBinaryPart(String name, byte[] data) {
		try {
			write("--" + mBoundary + LINE_END);
			// Every part's filename is the part name plus ".png", whatever the bytes are.
			write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".png\"" + LINE_END);
			write("Content-Type: application/octet-stream" + LINE_END);
			write(LINE_END);
			mOut.write(data);
			write(LINE_END);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/**
	 * The parts added so far followed by the closing boundary.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// The parts are copied, not moved, so toByteArray can be called again. Parts added
			// later are included next time.
			mOut.writeTo(body);
			body.write(("--" + mBoundary + "--" + LINE_END).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toByteArray();
	}

	private void write(String s) throws IOException {
		mOut.write(s.getBytes("UTF-8"));
	}
}
