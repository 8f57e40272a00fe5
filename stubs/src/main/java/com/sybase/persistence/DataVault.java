/*
 * Stand-in for the encrypted data vault library's DataVault (an outside library that cannot be had
 * here): the base of PrivateDataVault with the password policy and the entry-name types.
 */
package com.sybase.persistence;

public abstract class DataVault {

	/** Entry type of values stored with setString. */
	public static final int DV_STRING = 1;
	/** Entry type of values stored with setValue. */
	public static final int DV_BINARY = 3;

	/** Name and type of one vault entry. */
	public static class DVDataName {
		private final String name;
		private final int type;

		DVDataName(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Rules a vault password must meet. Zero means "no rule" for the numbers: no minimum length,
	 * no expiry, no lock timeout, no retry limit.
	 */
	public static class DVPasswordPolicy {
		private boolean isDefaultPasswordAllowed = true;
		private int minLength;
		private boolean hasDigits;
		private boolean hasUpper;
		private boolean hasLower;
		private boolean hasSpecial;
		private int expirationDays;
		private int minUniqueChars;
		private int lockTimeout;
		private int retryLimit;
		private boolean fingerprintEnabled;

		public boolean getIsDefaultPasswordAllowed() {
			return isDefaultPasswordAllowed;
		}

		public void setIsDefaultPasswordAllowed(boolean isDefaultPasswordAllowed) {
			this.isDefaultPasswordAllowed = isDefaultPasswordAllowed;
		}

		public int getMinLength() {
			return minLength;
		}

		public void setMinLength(int minLength) {
			this.minLength = minLength;
		}

		public boolean getHasDigits() {
			return hasDigits;
		}

		public void setHasDigits(boolean hasDigits) {
			this.hasDigits = hasDigits;
		}

		public boolean getHasUpper() {
			return hasUpper;
		}

		public void setHasUpper(boolean hasUpper) {
			this.hasUpper = hasUpper;
		}

		public boolean getHasLower() {
			return hasLower;
		}

		public void setHasLower(boolean hasLower) {
			this.hasLower = hasLower;
		}

		public boolean getHasSpecial() {
			return hasSpecial;
		}

		public void setHasSpecial(boolean hasSpecial) {
			this.hasSpecial = hasSpecial;
		}

		public int getExpirationDays() {
			return expirationDays;
		}

		public void setExpirationDays(int expirationDays) {
			this.expirationDays = expirationDays;
		}

		public int getMinUniqueChars() {
			return minUniqueChars;
		}

		public void setMinUniqueChars(int minUniqueChars) {
			this.minUniqueChars = minUniqueChars;
		}

		public int getLockTimeout() {
			return lockTimeout;
		}

		public void setLockTimeout(int lockTimeout) {
			this.lockTimeout = lockTimeout;
		}

		public int getRetryLimit() {
			return retryLimit;
		}

		public void setRetryLimit(int retryLimit) {
			this.retryLimit = retryLimit;
		}

		public boolean getFingerprintEnabled() {
			return fingerprintEnabled;
		}

		public void setFingerprintEnabled(boolean fingerprintEnabled) {
			this.fingerprintEnabled = fingerprintEnabled;
		}

		/** True when every rule of the other policy is the same as this one's. */
		public boolean compares(DVPasswordPolicy other) {
			return other != null && isDefaultPasswordAllowed == other.isDefaultPasswordAllowed && minLength == other.minLength
					&& hasDigits == other.hasDigits && hasUpper == other.hasUpper && hasLower == other.hasLower
					&& hasSpecial == other.hasSpecial && expirationDays == other.expirationDays
					&& minUniqueChars == other.minUniqueChars && lockTimeout == other.lockTimeout
					&& retryLimit == other.retryLimit;
		}
	}
}
