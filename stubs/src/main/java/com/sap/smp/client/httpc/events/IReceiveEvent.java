/*
 * Stand-in for the HTTP conversation library's IReceiveEvent (an outside library that cannot be had here):
 * a received response: status, headers and body.
 */
package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.ConversationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;

public interface IReceiveEvent {

	int getResponseStatusCode();

	Map<String, List<String>> getResponseHeaders();

	String getContentType();

	/** The body decoded with the response's charset (UTF-8 when none is given). */
	Reader getReader();

	InputStream getStream();

	ConversationContext getConversationContext();

	class Util {

		private Util() {
		}

		public static String getResponseBody(Reader reader) throws IOException {
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				body.append(buffer, 0, count);
			}
			return body.toString();
		}
	}
}
