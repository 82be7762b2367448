package com.brirelio.simplerockets;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL for the native side on a thread of its own, and hands the body and status, or the
 * error, back through JNI.
 */
public class WebRequest
{
	public void GetContentsOfUrl(final int requestId, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
					int responseCode = connection.getResponseCode();
					// An error status has its body, if any, in the error stream.
					InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
					byte[] data = new byte[0];
					if (inputStream != null) {
						data = inputStream.readAllBytes();
						inputStream.close();
					}
					connection.disconnect();
					JNI.RequestComplete(requestId, data, responseCode);
				} catch (Exception e) {
					JNI.RequestFail(requestId, e.toString());
				}
			}
		}).start();
	}
}
