/*
 * Stand-in for the data vault library's SSOCertManagerException (an outside library that cannot
 * be had here): the checked error of its single-sign-on certificate store, which nothing here uses.
 */
package com.sybase.persistence;

public class SSOCertManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SSOCertManagerException(String message) {
		super(message);
	}
}
