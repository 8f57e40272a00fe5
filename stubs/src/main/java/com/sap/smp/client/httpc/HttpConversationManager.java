/*
 * Stand-in for the HTTP conversation library's HttpConversationManager (an outside library that
 * cannot be had here): creates conversations that share its filters, client key managers and
 * executor. Conversations run over HttpURLConnection with the process-wide java.net.CookieHandler.
 */
package com.sap.smp.client.httpc;

import android.content.Context;

import java.net.CookieHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

public class HttpConversationManager {

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "http-conversation");
		thread.setDaemon(true);
		return thread;
	});

	private final Context context;
	private Executor executor = WORKERS;
	final List<KeyManager> keyManagers = new ArrayList<KeyManager>();
	final Map<String, IRequestFilter> requestFilters = new LinkedHashMap<String, IRequestFilter>();
	final Map<String, IResponseFilter> responseFilters = new LinkedHashMap<String, IResponseFilter>();

	public HttpConversationManager(Context context) {
		this.context = context;
		synchronized (CookieHandler.class) {
			if (CookieHandler.getDefault() == null) {
				CookieHandler.setDefault(SAPCookieManager.getInstance());
			}
		}
	}

	/** A new manager with the same executor, key managers and filters. */
	public HttpConversationManager copy() {
		HttpConversationManager copy = new HttpConversationManager(context);
		copy.executor = executor;
		copy.keyManagers.addAll(keyManagers);
		copy.requestFilters.putAll(requestFilters);
		copy.responseFilters.putAll(responseFilters);
		return copy;
	}

	public IHttpConversation create(URL url) {
		return new HttpConversation(this, url);
	}

	/** The executor conversations run on; by default a pool of worker threads. */
	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	Executor getExecutor() {
		return executor;
	}

	/** Key managers offering client certificates to HTTPS servers. */
	public void addKeyManager(X509KeyManager keyManager) {
		keyManagers.add(keyManager);
	}

	/** Adds the filter, replacing one added before under the same descriptor. */
	public void addRequestFilter(String descriptor, IRequestFilter filter) {
		requestFilters.put(descriptor, filter);
	}

	public void addResponseFilter(String descriptor, IResponseFilter filter) {
		responseFilters.put(descriptor, filter);
	}

	public boolean hasRequestFilter(String descriptor) {
		return requestFilters.containsKey(descriptor);
	}

	public boolean hasResponseFilter(String descriptor) {
		return responseFilters.containsKey(descriptor);
	}
}
