/*
 * Stand-in for the HTTP conversation library's conversation (an outside library that cannot be had
 * here): sends the request over HttpURLConnection on the manager's executor, lets the request
 * filters and listener set headers and body, passes the response through the response filters
 * (which may restart or cancel the conversation) and then to the response listener.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

class HttpConversation implements IHttpConversation {

	private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

	private final HttpConversationManager manager;
	private final URL url;
	private final ConversationContext conversationContext = new ConversationContext();
	private HttpMethod method = HttpMethod.GET;
	private int maximumRestarts = 3;
	private IRequestListener requestListener;
	private IResponseListener responseListener;
	private IConversationFlowListener flowListener = new EmptyFlowListener();

	HttpConversation(HttpConversationManager manager, URL url) {
		this.manager = manager;
		this.url = url;
	}

	@Override
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	@Override
	public void setMaximumRestarts(int maximumRestarts) {
		this.maximumRestarts = maximumRestarts;
	}

	/** The body's length is taken from what the request listener writes. */
	@Override
	public void setContentLength(int contentLength) {
	}

	@Override
	public void setRequestListener(IRequestListener listener) {
		this.requestListener = listener;
	}

	@Override
	public void setResponseListener(IResponseListener listener) {
		this.responseListener = listener;
	}

	@Override
	public void setFlowListener(IConversationFlowListener listener) {
		this.flowListener = listener;
	}

	@Override
	public void start() {
		manager.getExecutor().execute(this::run);
	}

	private void run() {
		try {
			for (int restarts = 0;; restarts++) {
				Response response = send();
				Object result = null;
				for (IResponseFilter filter : manager.responseFilters.values()) {
					result = filter.filter(response);
					if (result != null) {
						break;
					}
				}
				if (result == IResponseFilter.RESTART) {
					if (restarts < maximumRestarts) {
						continue;
					}
					flowListener.onMaximumRestartsReached(cancellation(result));
				} else if (result != null) {
					flowListener.onCancellationByResponseFilter(cancellation(result));
				} else if (responseListener != null) {
					responseListener.onResponseReceived(response);
				}
				break;
			}
		} catch (IOException e) {
			flowListener.onCommunicationError(e);
		}
		flowListener.onCompletion();
	}

	private static ICancellationEvent cancellation(final Object result) {
		return () -> result;
	}

	private Response send() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection instanceof HttpsURLConnection && !manager.keyManagers.isEmpty()) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(manager.keyManagers.toArray(new KeyManager[0]), null, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
			} catch (GeneralSecurityException e) {
				throw new IOException("Client certificate set-up failed", e);
			}
		}
		connection.setInstanceFollowRedirects(false);
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		ISendEvent sendEvent = new ISendEvent() {
			@Override
			public Map<String, String> getRequestHeaders() {
				return headers;
			}

			@Override
			public ConversationContext getConversationContext() {
				return conversationContext;
			}
		};
		for (IRequestFilter filter : manager.requestFilters.values()) {
			filter.filter(sendEvent);
		}
		if (requestListener != null) {
			requestListener.onRequestHeaderSending(sendEvent);
		}
		try {
			connection.setRequestMethod(method.name());
		} catch (ProtocolException e) {
			// This JDK's HttpURLConnection lacks the method (PATCH): it is tunnelled through POST.
			connection.setRequestMethod("POST");
			headers.put("X-HTTP-Method-Override", method.name());
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH) {
			byte[] body = new byte[0];
			if (requestListener != null) {
				Transmit transmit = new Transmit();
				requestListener.onRequestBodySending(transmit);
				body = transmit.bytes();
			}
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		Map<String, List<String>> responseHeaders = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				responseHeaders.put(header.getKey(), new ArrayList<String>(header.getValue()));
			}
		}
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
		}
		connection.disconnect();
		return new Response(status, responseHeaders, connection.getContentType(), body.toByteArray());
	}

	private static class Transmit implements ITransmitEvent {
		private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		private Writer writer;

		@Override
		public Writer getWriter() {
			if (writer == null) {
				writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
			}
			return writer;
		}

		@Override
		public OutputStream getStream() {
			return stream;
		}

		byte[] bytes() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			return stream.toByteArray();
		}
	}

	private class Response implements IReceiveEvent {
		private final int status;
		private final Map<String, List<String>> headers;
		private final String contentType;
		private final byte[] body;

		Response(int status, Map<String, List<String>> headers, String contentType, byte[] body) {
			this.status = status;
			this.headers = headers;
			this.contentType = contentType;
			this.body = body;
		}

		@Override
		public int getResponseStatusCode() {
			return status;
		}

		@Override
		public Map<String, List<String>> getResponseHeaders() {
			return headers;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		@Override
		public Reader getReader() {
			Charset charset = StandardCharsets.UTF_8;
			Matcher matcher = CHARSET.matcher(contentType == null ? "" : contentType);
			if (matcher.find() && Charset.isSupported(matcher.group(1))) {
				charset = Charset.forName(matcher.group(1));
			}
			return new InputStreamReader(getStream(), charset);
		}

		@Override
		public InputStream getStream() {
			return new ByteArrayInputStream(body);
		}

		@Override
		public ConversationContext getConversationContext() {
			return conversationContext;
		}

		@Override
		public String toString() {
			return "HTTP " + status + " " + method + " " + url;
		}
	}
}
