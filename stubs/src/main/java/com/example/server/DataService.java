/*
 * Stand-in for the OData data service behind the application endpoint (part of StandInServer).
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class DataService {

	void handle(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
	}
}
