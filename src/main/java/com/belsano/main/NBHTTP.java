/*
 * Sends a form-encoded POST on a new thread for each call and hands the parsed JSON reply back on
 * the main looper. The success or failure choice depends on the reply's own "code" field, not on
 * the HTTP status. Any exception along the way becomes {"code":999}, so the callback always runs
 * exactly once.
 */
package com.belsano.main;

import android.os.Handler;
import android.os.Looper;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 表单POST：后台线程请求，主线程回调，code为200时成功；无应答时code为999
 */
public class NBHTTP {
	private static NBHTTP sInstance = new NBHTTP();
	/**
	 * Built on the main looper, so callbacks reach the UI thread whichever thread posted them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static NBHTTP getInstance() {
		return sInstance;
	}

	/**
	 * Adds the channel id to the caller's own map and returns that same map; before NB.init the
	 * chid is "".
	 */
	public static Map<String, String> getCommonReqParams(Map<String, String> params) {
		params.put("chid", NBUtils.getCHID(NB.getInstance().getActivity()));
		return params;
	}

	public void post(final String url, final Map<String, String> params, final NBHTTPResult callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					StringBuilder body = new StringBuilder();
					// Every pair ends with '&', so for example {a=1} is sent as "a=1&", and an
					// empty map sends an empty body.
					for (Map.Entry<String, String> e : params.entrySet()) {
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Enabling output is what makes HttpURLConnection send a POST.
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// The "\\A" delimiter reads the whole reply as one token; an empty body,
					// non-JSON text or an HTTP error status throws and ends in code 999.
					result = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				} catch (Exception e) {
					// This also covers a connection refused, a timeout after 10 s, or a null
					// parameter value.
					result = new JSONObject(Collections.singletonMap("code", 999));
				}
				final JSONObject res = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// optInt gives 0 when "code" is missing, so such a reply counts as a
						// failure.
						if (res.optInt("code") == 200) {
							callback.onSuccess(res);
						} else {
							callback.onFailed(res);
						}
					}
				});
			}
		}).start();
	}
}
