// Replacement of xUtils' HttpUtils: sends a form (multipart when it holds a file) through HttpURLConnection
// on a background thread and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int connectTimeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Unlike xUtils' send, which returns an HttpHandler that can cancel the request, this send
	 * returns nothing, so a started request cannot be cancelled.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		handler.post(callBack::onStart);
		new Thread() {
			@Override
			public void run() {
				try {
					request(method, url, params, callBack);
				} catch (IOException e) {
					fail(callBack, e.toString(), e);
				}
			}
		}.start();
	}

	private void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) throws IOException {
		// 表单各段: byte[] 或 File
		List<Object> parts = new ArrayList<Object>();
		String type;
		if (params == null) {
			params = new RequestParams();
		}
		boolean upload = !params.getFileParams().isEmpty();
		if (upload) {
			String boundary = "----zxangle" + System.currentTimeMillis();
			type = "multipart/form-data; boundary=" + boundary;
			for (NameValuePair p : params.getBodyParams()) {
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n"));
			}
			for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
						+ "\"; filename=\"" + f.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				parts.add(f.getValue());
				parts.add(bytes("\r\n"));
			}
			parts.add(bytes("--" + boundary + "--\r\n"));
		} else {
			type = "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : params.getBodyParams()) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			if (method == HttpRequest.HttpMethod.GET) {
				url += (url.contains("?") ? "&" : "?") + form;
			} else {
				parts.add(bytes(form.toString()));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		// Only a connect timeout is set here, while xUtils' HttpUtils also uses the same value as
		// a socket read timeout.
		conn.setRequestMethod(method.name());
		if (!parts.isEmpty()) {
			long total = 0;
			for (Object o : parts) {
				total += o instanceof File ? ((File) o).length() : ((byte[]) o).length;
			}
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			long done = 0;
			for (Object o : parts) {
				InputStream in = o instanceof File ? new FileInputStream((File) o)
						: new ByteArrayInputStream((byte[]) o);
				done = copy(in, out, done, total, upload ? callBack : null);
			}
			out.close();
		}
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			fail(callBack, code + " " + conn.getResponseMessage(), null);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// No download progress is reported here, while xUtils also calls onLoading with
		// isUploading false as the response is read.
		copy(conn.getInputStream(), body, 0, 0, null);
		final ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
		handler.post(() -> callBack.onSuccess(info));
	}

	// 复制并关闭 in; callBack 不为空时报告上传进度
	private long copy(InputStream in, OutputStream out, long done, final long total,
			final RequestCallBack<String> callBack) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
			done += n;
			if (callBack != null) {
				final long current = done;
				handler.post(() -> callBack.onLoading(total, current, true));
			}
		}
		in.close();
		return done;
	}

	private void fail(final RequestCallBack<String> callBack, final String msg, Throwable cause) {
		final HttpException error = new HttpException(msg, cause);
		handler.post(() -> callBack.onFailure(error, msg));
	}

	private static byte[] bytes(String s) throws IOException {
		return s.getBytes("UTF-8");
	}
}
