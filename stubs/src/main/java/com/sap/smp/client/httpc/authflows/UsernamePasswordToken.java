/*
 * Stand-in for the HTTP conversation library's UsernamePasswordToken (an outside library that cannot be had here):
 * the credentials a UsernamePasswordProvider answers with.
 */
package com.sap.smp.client.httpc.authflows;

public class UsernamePasswordToken {

	private final String username;
	private final String password;

	public UsernamePasswordToken(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
