/*
 * Stand-in for the OData client library's request manager (an outside library that cannot be had
 * here). Sends each SDMBaseRequest over HttpURLConnection on a fixed pool of worker threads and
 * hands the outcome to the request's listener on that worker thread.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicStatusLine;

public class SDMRequestManager implements ISDMRequestManager {

	private static final String TAG = "SDMRequestManager";
	private static final String[] METHODS = { null, "GET", "POST", "PUT", "DELETE" };

	private final SDMLogger logger;
	private final ExecutorService pool;
	private final String authorization;

	public SDMRequestManager(SDMLogger logger, SDMPreferences preferences, ISDMConnectivitiyParameters parameters,
			int threads) {
		this.logger = logger;
		authorization = parameters == null || parameters.getUserName() == null ? null : "Basic " + Base64.encodeToString(
				(parameters.getUserName() + ":" + parameters.getUserPassword()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		pool = Executors.newFixedThreadPool(threads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, TAG);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	@Override
	public void makeRequest(final ISDMRequest request) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				send((SDMBaseRequest) request);
			}
		});
	}

	private void send(SDMBaseRequest request) {
		ISDMNetListener listener = request.getListener();
		Response response;
		try {
			response = exchange(request);
		} catch (IOException e) {
			logger.e(TAG, METHODS[request.getRequestMethod()] + " " + request.getRequestUrl() + " failed", e);
			listener.onError(request, null, new State(-1, e));
			return;
		}
		int status = response.getStatusLine().getStatusCode();
		logger.d(TAG, METHODS[request.getRequestMethod()] + " " + request.getRequestUrl() + " -> " + status);
		if (status >= 400) {
			listener.onError(request, response, new State(status, null));
		} else {
			listener.onSuccess(request, response);
		}
	}

	private Response exchange(SDMBaseRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
		try {
			connection.setRequestMethod(METHODS[request.getRequestMethod()]);
			connection.setRequestProperty("Accept", "application/atom+xml,application/atomsvc+xml,application/xml");
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			if (request.getHeaders() != null) {
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			byte[] data = request.getData();
			if (data != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/atom+xml;charset=utf-8");
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType(connection.getContentType());
			return new Response(new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()),
					entity);
		} finally {
			connection.disconnect();
		}
	}

	private static class Response implements ISDMResponse {
		private final StatusLine statusLine;
		private final HttpEntity entity;

		Response(StatusLine statusLine, HttpEntity entity) {
			this.statusLine = statusLine;
			this.entity = entity;
		}

		@Override
		public StatusLine getStatusLine() {
			return statusLine;
		}

		@Override
		public HttpEntity getEntity() {
			return entity;
		}
	}

	private static class State implements ISDMRequestStateElement {
		private final int errorCode;
		private final Exception exception;

		State(int errorCode, Exception exception) {
			this.errorCode = errorCode;
			this.exception = exception;
		}

		@Override
		public int getErrorCode() {
			return errorCode;
		}

		@Override
		public Exception getException() {
			return exception;
		}
	}
}
