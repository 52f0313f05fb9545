// Stand-in for xUtils' HttpHandler: one request (send or download) run on HttpUtils' pool, reported on the main thread.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final String method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callback;
	private volatile State state = State.WAITING;
	private volatile HttpURLConnection conn;
	private long lastReport;

	/** target != null: download to that file; otherwise send and return the reply as text. */
	public HttpHandler(String method, String url, RequestParams params, int timeout, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
		this.method = method;
		this.url = url;
		this.params = params != null ? params : new RequestParams();
		this.timeout = timeout;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callback = callback;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callback;
	}

	public void cancel() {
		synchronized (this) {
			state = State.CANCELLED;
		}
		HttpURLConnection c = conn;
		if (c != null)
			c.disconnect();
		report(State.CANCELLED, null, 0, 0, false);
	}

	/** Nothing is paused here, so there is nothing to resume: a cancelled request stays cancelled. */
	public void resume() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (!report(State.STARTED, null, 0, 0, false))
			return;
		// Each request is tried only once, while xUtils retries a failed request through its retry
		// handler, three times by default.
		try {
			Object result = target != null ? download() : send();
			report(State.SUCCESS, new ResponseInfo<T>((T) result), 0, 0, false);
		} catch (Exception e) {
			report(State.FAILURE, e instanceof HttpException ? e : new HttpException(e), 0, 0, false);
		} finally {
			conn = null;
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		for (String[] h : params.headers)
			c.setRequestProperty(h[0], h[1]);
		conn = c;
		return c;
	}

	private InputStream reply(HttpURLConnection c, int code) throws IOException, HttpException {
		if (code >= 300)
			throw new HttpException(code + " " + c.getResponseMessage());
		return c.getInputStream();
	}

	private File download() throws IOException, HttpException {
		File file = new File(target);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open();
		if (have > 0)
			c.setRequestProperty("Range", "bytes=" + have + "-");
		int code = c.getResponseCode();
		if (code == 416 && have > 0)
			return file; // already complete
		InputStream in = reply(c, code);
		if (code != 206)
			have = 0;
		long length = c.getContentLength();
		copy(in, new FileOutputStream(file, have > 0), have, length < 0 ? -1 : have + length, false);
		String name = autoRename ? fileName(c.getHeaderField("Content-Disposition")) : null;
		if (name == null || state == State.CANCELLED)
			return file;
		File renamed = new File(file.getParentFile(), name);
		while (renamed.exists())
			renamed = new File(file.getParentFile(), System.currentTimeMillis() + name);
		return file.renameTo(renamed) ? renamed : file;
	}

	private static String fileName(String disposition) {
		int i = disposition == null ? -1 : disposition.indexOf("filename=");
		if (i < 0)
			return null;
		String name = disposition.substring(i + 9).split(";")[0].trim().replace("\"", "");
		return name.length() == 0 ? null : new File(name).getName();
	}

	private String send() throws IOException, HttpException {
		HttpURLConnection c = open();
		c.setRequestMethod(method);
		// Only file parts are written, because this RequestParams holds no plain body or
		// query-string fields; with no files, the POST body is empty and has no Content-Type.
		if ("POST".equals(method)) {
			String boundary = "----xutils" + System.currentTimeMillis();
			long total = 0;
			for (Object[] f : params.files)
				total += part(boundary, f).length + ((File) f[1]).length() + 2;
			byte[] tail = params.files.isEmpty() ? new byte[0] : ("--" + boundary + "--\r\n").getBytes("UTF-8");
			total += tail.length;
			c.setDoOutput(true);
			if (!params.files.isEmpty())
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			c.setFixedLengthStreamingMode(total);
			OutputStream out = c.getOutputStream();
			long done = 0;
			for (Object[] f : params.files) {
				byte[] p = part(boundary, f);
				out.write(p);
				done = copy(new FileInputStream((File) f[1]), out, done + p.length, total, true);
				out.write("\r\n".getBytes("UTF-8"));
				done += 2;
			}
			out.write(tail);
			out.close();
			if (total > 0)
				report(State.LOADING, null, total, total, true);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(reply(c, c.getResponseCode()), body, 0, 0, false);
		return body.toString(params.charset);
	}

	private static byte[] part(String boundary, Object[] f) throws IOException {
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
				+ ((File) f[1]).getName() + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8");
	}

	/** Copies in to out, reporting progress when total > 0; closes in (and out unless uploading). */
	private long copy(InputStream in, OutputStream out, long current, long total, boolean uploading) throws IOException {
		try {
			if (total > 0)
				report(State.LOADING, null, total, current, uploading);
			byte[] buf = new byte[8192];
			int n;
			while (state != State.CANCELLED && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				if (total > 0 && (current == total || SystemClock.uptimeMillis() - lastReport >= 1000))
					report(State.LOADING, null, total, current, uploading);
			}
			return current;
		} finally {
			in.close();
			if (!uploading)
				out.close();
		}
	}

	/** Moves to state what (unless cancelled) and posts the matching call to the callback. */
	private boolean report(final State what, final Object arg, final long total, final long current, final boolean uploading) {
		synchronized (this) {
			if (what != State.CANCELLED) {
				if (state == State.CANCELLED)
					return false;
				state = what;
			}
		}
		lastReport = SystemClock.uptimeMillis();
		if (callback == null)
			return true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				if (state == State.CANCELLED && what != State.CANCELLED)
					return;
				switch (what) {
				case STARTED:
					callback.onStart();
					break;
				case LOADING:
					callback.onLoading(total, current, uploading);
					break;
				case SUCCESS:
					callback.onSuccess((ResponseInfo<T>) arg);
					break;
				case FAILURE:
					HttpException e = (HttpException) arg;
					callback.onFailure(e, e.getMessage());
					break;
				default:
					callback.onCancelled();
				}
			}
		});
		return true;
	}
}
