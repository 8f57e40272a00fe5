/*
 * Stand-in for the encrypted data vault library's DataVaultException (an outside library that
 * cannot be had here). Unchecked, as its callers use it both inside and outside try blocks.
 */
package com.sybase.persistence;

public class DataVaultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public static final int VAULT_DOES_NOT_EXIST = 3;
	public static final int INVALID_ARG = 4;
	public static final int INVALID_PASSWORD = 5;
	public static final int ALREADY_EXISTS = 6;
	public static final int VAULT_LOCKED = 8;
	public static final int IO_ERROR = 9;
	public static final int DEFAULT_PASSWORD_NOT_ALLOWED = 50;
	public static final int PASSWORD_TOO_SHORT = 51;
	public static final int PASSWORD_NO_DIGIT = 52;
	public static final int PASSWORD_NO_UPPER = 53;
	public static final int PASSWORD_NO_LOWER = 54;
	public static final int PASSWORD_NO_SPECIAL = 55;
	public static final int PASSWORD_TOO_FEW_UNIQUE = 56;
	public static final int PASSWORD_EXPIRED = 57;

	private final int errorCode;
	private DataVault.DVPasswordPolicy dvPasswordPolicy;

	public DataVaultException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	DataVaultException(String message, int errorCode, DataVault.DVPasswordPolicy policy) {
		this(message, errorCode);
		this.dvPasswordPolicy = policy;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The policy the password failed, for the policy error codes 50 to 57; null otherwise. */
	public DataVault.DVPasswordPolicy getDvPasswordPolicy() {
		return dvPasswordPolicy;
	}
}
