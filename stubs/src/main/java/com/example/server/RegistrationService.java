/*
 * Stand-in for the registration server's REST endpoints (part of StandInServer).
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class RegistrationService {

	/** Answers the exchange and returns true when its path is one of the registration server's. */
	boolean handle(HttpExchange exchange) throws IOException {
		return false;
	}
}
