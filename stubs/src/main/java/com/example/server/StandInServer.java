/*
 * Stand-in for the programs this project talks to over HTTP: the registration server (onboarding
 * REST endpoints, see RegistrationService) and the OData data service behind the application
 * endpoint that registration hands out (see DataService; under a registered application id it
 * takes Basic auth of the registration accounts). One com.sun.net.httpserver server on 127.0.0.1;
 * the port comes from the setting "standin.port" (0 or unset: a free port).
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {

	public static final String PORT_SETTING = "standin.port";

	private final HttpServer server;
	private final RegistrationService registration = new RegistrationService();
	private final DataService data = new DataService();

	public StandInServer() throws IOException {
		this(Integer.getInteger(PORT_SETTING, 0));
	}

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (!registration.handle(exchange) && registration.authorizeApplication(exchange)) {
						data.handle(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public RegistrationService getRegistration() {
		return registration;
	}

	public DataService getData() {
		return data;
	}
}
