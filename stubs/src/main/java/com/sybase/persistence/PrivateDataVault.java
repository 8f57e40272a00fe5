/*
 * Stand-in for the encrypted data vault library's PrivateDataVault (an outside library that cannot
 * be had here). A real vault: one file per vault id under the app's files folder, its entries
 * encrypted with AES-GCM under a key derived (PBKDF2) from the password, or from a built-in default
 * password when none is given. It locks, unlocks, changes its password, locks itself after its lock
 * timeout, deletes itself after too many wrong passwords and checks passwords against its policy.
 */
package com.sybase.persistence;

import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivateDataVault extends DataVault {

	private static final String DEFAULT_PASSWORD = "data vault default password";
	private static final int FILE_VERSION = 1;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static File vaultDir;
	private static final Map<String, PrivateDataVault> OPEN_VAULTS = new HashMap<String, PrivateDataVault>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String id;
	private final File file;
	private boolean defaultPassword;
	private int failedAttempts;
	private long passwordSetAt;
	private DVPasswordPolicy policy = new DVPasswordPolicy();
	private int lockTimeout;
	private byte[] salt;
	private byte[] iv;
	private byte[] cipherText;

	/** Set while unlocked. */
	private SecretKey key;
	private Map<String, Object[]> entries;
	private long lastActivity;

	private PrivateDataVault(String id) {
		this.id = id;
		this.file = new File(vaultDir, id.replaceAll("[^A-Za-z0-9._-]", "_") + ".vault");
	}

	/** Sets the folder the vaults live in: "datavault" under the app's files folder. */
	public static synchronized void init(Context context) {
		File dir = new File(context.getApplicationContext().getFilesDir(), "datavault");
		if (!dir.equals(vaultDir)) {
			OPEN_VAULTS.clear();
			vaultDir = dir;
		}
		vaultDir.mkdirs();
	}

	public static synchronized boolean vaultExists(String id) {
		return id != null && vaultDir != null && new PrivateDataVault(id).file.exists();
	}

	public static synchronized PrivateDataVault getVault(String id) {
		checkInit(id);
		PrivateDataVault vault = OPEN_VAULTS.get(id);
		if (vault == null || !vault.file.exists()) {
			vault = new PrivateDataVault(id);
			if (!vault.file.exists()) {
				throw new DataVaultException("Vault " + id + " does not exist", DataVaultException.VAULT_DOES_NOT_EXIST);
			}
			vault.read();
			OPEN_VAULTS.put(id, vault);
		}
		return vault;
	}

	public static PrivateDataVault createVault(String id, String password) {
		return createVault(id, password, null);
	}

	/** Creates the vault, unlocked, with the given password (null: the default password). */
	public static synchronized PrivateDataVault createVault(String id, String password, String salt) {
		checkInit(id);
		PrivateDataVault vault = new PrivateDataVault(id);
		if (vault.file.exists()) {
			throw new DataVaultException("Vault " + id + " already exists", DataVaultException.ALREADY_EXISTS);
		}
		vault.entries = new LinkedHashMap<String, Object[]>();
		vault.setKey(password, salt);
		vault.write();
		OPEN_VAULTS.put(id, vault);
		return vault;
	}

	public static synchronized void deleteVault(String id) {
		checkInit(id);
		PrivateDataVault vault = OPEN_VAULTS.remove(id);
		if (vault != null) {
			vault.key = null;
			vault.entries = null;
		}
		new PrivateDataVault(id).file.delete();
	}

	private static void checkInit(String id) {
		if (id == null) {
			throw new DataVaultException("Vault id is null", DataVaultException.INVALID_ARG);
		}
		if (vaultDir == null) {
			throw new DataVaultException("PrivateDataVault.init was not called", DataVaultException.VAULT_DOES_NOT_EXIST);
		}
	}

	public void unlock(String password) {
		unlock(password, null);
	}

	public synchronized void unlock(String password, String salt) {
		read();
		Map<String, Object[]> content;
		SecretKey candidate = deriveKey(password, salt, this.salt);
		try {
			content = decrypt(candidate);
		} catch (GeneralSecurityException e) {
			failedAttempts++;
			if (policy.getRetryLimit() > 0 && failedAttempts >= policy.getRetryLimit()) {
				deleteVault(id);
				throw new DataVaultException("Too many wrong passwords: vault " + id + " was deleted", DataVaultException.VAULT_DOES_NOT_EXIST);
			}
			write();
			throw new DataVaultException("Invalid password", DataVaultException.INVALID_PASSWORD);
		}
		checkPolicy(password, policy);
		if (policy.getExpirationDays() > 0 && System.currentTimeMillis() - passwordSetAt > policy.getExpirationDays() * DAY_MILLIS) {
			throw new DataVaultException("Password expired", DataVaultException.PASSWORD_EXPIRED, getPasswordPolicy());
		}
		key = candidate;
		entries = content;
		if (failedAttempts != 0) {
			failedAttempts = 0;
			write();
		}
		lastActivity = SystemClock.elapsedRealtime();
	}

	public synchronized void lock() {
		key = null;
		entries = null;
	}

	public synchronized boolean isLocked() {
		if (key != null && lockTimeout > 0 && SystemClock.elapsedRealtime() - lastActivity >= lockTimeout * 1000L) {
			lock();
		}
		return key == null;
	}

	public synchronized boolean isDefaultPasswordUsed() {
		return defaultPassword;
	}

	public void changePassword(String oldPassword, String newPassword) {
		changePassword(oldPassword, null, newPassword, null);
	}

	/** Checks the old password, then encrypts the entries under the new one; the vault is unlocked afterwards. */
	public synchronized void changePassword(String oldPassword, String oldSalt, String newPassword, String newSalt) {
		read();
		try {
			entries = decrypt(deriveKey(oldPassword, oldSalt, salt));
		} catch (GeneralSecurityException e) {
			throw new DataVaultException("Invalid password", DataVaultException.INVALID_PASSWORD);
		}
		checkPolicy(newPassword, policy);
		setKey(newPassword, newSalt);
		write();
	}

	public synchronized void setValue(String name, byte[] value) {
		put(name, DV_BINARY, value);
	}

	public synchronized byte[] getValue(String name) {
		Object[] entry = open().get(name);
		return entry == null ? null : ((byte[]) entry[1]).clone();
	}

	public synchronized void setString(String name, String value) {
		put(name, DV_STRING, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized String getString(String name) {
		Object[] entry = open().get(name);
		return entry == null ? null : new String((byte[]) entry[1], StandardCharsets.UTF_8);
	}

	public synchronized DVDataName[] getDataNames() {
		Map<String, Object[]> content = open();
		DVDataName[] names = new DVDataName[content.size()];
		int i = 0;
		for (Map.Entry<String, Object[]> entry : content.entrySet()) {
			names[i++] = new DVDataName(entry.getKey(), (Integer) entry.getValue()[0]);
		}
		return names;
	}

	public synchronized void resetLockTimeout() {
		if (!isLocked()) {
			lastActivity = SystemClock.elapsedRealtime();
		}
	}

	/** Seconds without use after which the vault locks itself; 0: never. */
	public synchronized void setLockTimeout(int seconds) {
		lockTimeout = seconds;
		lastActivity = SystemClock.elapsedRealtime();
		write();
	}

	public synchronized int getLockTimeout() {
		return lockTimeout;
	}

	public synchronized DVPasswordPolicy getPasswordPolicy() {
		return copy(policy);
	}

	/** Needs the vault unlocked; the policy's lock timeout becomes the vault's. */
	public synchronized void setPasswordPolicy(DVPasswordPolicy newPolicy) {
		open();
		policy = copy(newPolicy);
		lockTimeout = newPolicy.getLockTimeout();
		write();
	}

	private Map<String, Object[]> open() {
		if (isLocked()) {
			throw new DataVaultException("Vault " + id + " is locked", DataVaultException.VAULT_LOCKED);
		}
		lastActivity = SystemClock.elapsedRealtime();
		return entries;
	}

	private void put(String name, int type, byte[] value) {
		if (name == null || value == null) {
			throw new DataVaultException("Invalid name or value (null)", DataVaultException.INVALID_ARG);
		}
		open().put(name, new Object[] { type, value.clone() });
		write();
	}

	private static void checkPolicy(String password, DVPasswordPolicy policy) {
		if (password == null) {
			if (!policy.getIsDefaultPasswordAllowed()) {
				throw new DataVaultException("A password is required", DataVaultException.DEFAULT_PASSWORD_NOT_ALLOWED, copy(policy));
			}
			return;
		}
		int code = 0;
		if (password.length() < policy.getMinLength()) {
			code = DataVaultException.PASSWORD_TOO_SHORT;
		} else if (policy.getHasDigits() && !password.matches(".*\\d.*")) {
			code = DataVaultException.PASSWORD_NO_DIGIT;
		} else if (policy.getHasUpper() && password.equals(password.toLowerCase())) {
			code = DataVaultException.PASSWORD_NO_UPPER;
		} else if (policy.getHasLower() && password.equals(password.toUpperCase())) {
			code = DataVaultException.PASSWORD_NO_LOWER;
		} else if (policy.getHasSpecial() && password.matches("[\\p{L}\\p{N}]*")) {
			code = DataVaultException.PASSWORD_NO_SPECIAL;
		} else if (password.chars().distinct().count() < policy.getMinUniqueChars()) {
			code = DataVaultException.PASSWORD_TOO_FEW_UNIQUE;
		}
		if (code != 0) {
			throw new DataVaultException("The password does not meet the password policy", code, copy(policy));
		}
	}

	private static DVPasswordPolicy copy(DVPasswordPolicy from) {
		DVPasswordPolicy to = new DVPasswordPolicy();
		to.setIsDefaultPasswordAllowed(from.getIsDefaultPasswordAllowed());
		to.setMinLength(from.getMinLength());
		to.setHasDigits(from.getHasDigits());
		to.setHasUpper(from.getHasUpper());
		to.setHasLower(from.getHasLower());
		to.setHasSpecial(from.getHasSpecial());
		to.setExpirationDays(from.getExpirationDays());
		to.setMinUniqueChars(from.getMinUniqueChars());
		to.setLockTimeout(from.getLockTimeout());
		to.setRetryLimit(from.getRetryLimit());
		to.setFingerprintEnabled(from.getFingerprintEnabled());
		return to;
	}

	private void setKey(String password, String callerSalt) {
		salt = new byte[16];
		RANDOM.nextBytes(salt);
		key = deriveKey(password, callerSalt, salt);
		defaultPassword = password == null;
		passwordSetAt = System.currentTimeMillis();
		lastActivity = SystemClock.elapsedRealtime();
	}

	private static SecretKey deriveKey(String password, String callerSalt, byte[] salt) {
		String secret = password == null ? DEFAULT_PASSWORD : password + "\u0000" + (callerSalt == null ? "" : callerSalt);
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] raw = factory.generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 10000, 256)).getEncoded();
			return new SecretKeySpec(raw, "AES");
		} catch (GeneralSecurityException e) {
			throw new DataVaultException("Key derivation failed: " + e, DataVaultException.IO_ERROR);
		}
	}

	private Map<String, Object[]> decrypt(SecretKey candidate) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, candidate, new GCMParameterSpec(128, iv));
		byte[] plain = cipher.doFinal(cipherText);
		Map<String, Object[]> content = new LinkedHashMap<String, Object[]>();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				int type = in.readInt();
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				content.put(name, new Object[] { type, value });
			}
		} catch (IOException e) {
			throw new DataVaultException("Vault content is damaged", DataVaultException.IO_ERROR);
		}
		return content;
	}

	/** Reads the vault's state; the entries stay encrypted until unlock. */
	private void read() {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			if (in.readInt() != FILE_VERSION) {
				throw new DataVaultException("Unknown vault format", DataVaultException.IO_ERROR);
			}
			defaultPassword = in.readBoolean();
			failedAttempts = in.readInt();
			passwordSetAt = in.readLong();
			lockTimeout = in.readInt();
			policy.setIsDefaultPasswordAllowed(in.readBoolean());
			policy.setMinLength(in.readInt());
			policy.setHasDigits(in.readBoolean());
			policy.setHasUpper(in.readBoolean());
			policy.setHasLower(in.readBoolean());
			policy.setHasSpecial(in.readBoolean());
			policy.setExpirationDays(in.readInt());
			policy.setMinUniqueChars(in.readInt());
			policy.setLockTimeout(in.readInt());
			policy.setRetryLimit(in.readInt());
			policy.setFingerprintEnabled(in.readBoolean());
			salt = new byte[in.readInt()];
			in.readFully(salt);
			iv = new byte[in.readInt()];
			in.readFully(iv);
			cipherText = new byte[in.readInt()];
			in.readFully(cipherText);
		} catch (IOException e) {
			throw new DataVaultException("Vault " + id + " cannot be read: " + e, DataVaultException.VAULT_DOES_NOT_EXIST);
		}
	}

	/** Writes the state; the entries are encrypted again when the vault is unlocked. */
	private void write() {
		try {
			if (key != null) {
				ByteArrayOutputStream plain = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(plain);
				out.writeInt(entries.size());
				for (Map.Entry<String, Object[]> entry : entries.entrySet()) {
					out.writeUTF(entry.getKey());
					out.writeInt((Integer) entry.getValue()[0]);
					byte[] value = (byte[]) entry.getValue()[1];
					out.writeInt(value.length);
					out.write(value);
				}
				iv = new byte[12];
				RANDOM.nextBytes(iv);
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
				cipherText = cipher.doFinal(plain.toByteArray());
			}
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
				out.writeInt(FILE_VERSION);
				out.writeBoolean(defaultPassword);
				out.writeInt(failedAttempts);
				out.writeLong(passwordSetAt);
				out.writeInt(lockTimeout);
				out.writeBoolean(policy.getIsDefaultPasswordAllowed());
				out.writeInt(policy.getMinLength());
				out.writeBoolean(policy.getHasDigits());
				out.writeBoolean(policy.getHasUpper());
				out.writeBoolean(policy.getHasLower());
				out.writeBoolean(policy.getHasSpecial());
				out.writeInt(policy.getExpirationDays());
				out.writeInt(policy.getMinUniqueChars());
				out.writeInt(policy.getLockTimeout());
				out.writeInt(policy.getRetryLimit());
				out.writeBoolean(policy.getFingerprintEnabled());
				out.writeInt(salt.length);
				out.write(salt);
				out.writeInt(iv.length);
				out.write(iv);
				out.writeInt(cipherText.length);
				out.write(cipherText);
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new DataVaultException("Vault " + id + " cannot be written: " + e, DataVaultException.IO_ERROR);
		}
	}
}
