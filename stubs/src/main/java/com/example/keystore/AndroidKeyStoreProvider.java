/*
 * Stand-in for the device's "AndroidKeyStore" security provider (a device service that Robolectric
 * does not have): one key store per process, kept in memory, whose RSA key pairs
 * (KeyPairGeneratorSpec) and AES keys (KeyGenParameterSpec) are made under the spec's alias. Keys
 * are plain JDK keys; nothing is bound to the device's hardware or to user authentication.
 * install() registers it as the platform does at process start.
 */
package com.example.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class AndroidKeyStoreProvider extends Provider {

	public static final String NAME = "AndroidKeyStore";

	/** alias: {key, certificate chain or null} */
	private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<String, Object[]>();

	public AndroidKeyStoreProvider() {
		super(NAME, "1.0", "stand-in for the device's key store");
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyPairGenerator.RSA", RsaPairGenerator.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	public static synchronized void install() {
		if (Security.getProvider(NAME) == null) {
			Security.addProvider(new AndroidKeyStoreProvider());
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			Object[] entry = ENTRIES.get(alias);
			return entry == null ? null : (Key) entry[0];
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			Object[] entry = ENTRIES.get(alias);
			return entry == null ? null : (Certificate[]) entry[1];
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			Certificate[] chain = engineGetCertificateChain(alias);
			return chain == null ? null : chain[0];
		}

		/** Entries have no password: the key store hands them out without one. */
		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
			Object[] entry = ENTRIES.get(alias);
			if (entry == null) {
				return null;
			}
			if (entry[1] == null) {
				return new KeyStore.SecretKeyEntry((SecretKey) entry[0]);
			}
			return new KeyStore.PrivateKeyEntry((PrivateKey) entry[0], (Certificate[]) entry[1]);
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			// Always null in this stub; the Android key store returns the date the entry was
			// created.
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			ENTRIES.put(alias, new Object[] { key, chain });
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("encoded keys are not supported");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			// Throws in this stub, while the Android key store also keeps trusted certificate
			// entries.
			throw new KeyStoreException("certificate entries are not supported");
		}

		@Override
		public void engineDeleteEntry(String alias) {
			ENTRIES.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(ENTRIES.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return ENTRIES.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return ENTRIES.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return ENTRIES.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
	}

	/** Takes a KeyPairGeneratorSpec; the pair is kept under its alias with a certificate of the public key. */
	public static class RsaPairGenerator extends KeyPairGeneratorSpi {
		private String alias;
		private int keySize = 2048;

		@Override
		public void initialize(int keySize, SecureRandom random) {
			this.keySize = keySize;
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			// Only a KeyPairGeneratorSpec is accepted here; Android's RSA generator also takes a
			// KeyGenParameterSpec.
			if (!(params instanceof KeyPairGeneratorSpec)) {
				throw new InvalidAlgorithmParameterException("a KeyPairGeneratorSpec is needed");
			}
			KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
			alias = spec.getKeystoreAlias();
			if (spec.getKeySize() > 0) {
				keySize = spec.getKeySize();
			}
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(keySize);
				KeyPair pair = generator.generateKeyPair();
				ENTRIES.put(alias, new Object[] { pair.getPrivate(), new Certificate[] { new PublicKeyCertificate(pair.getPublic()) } });
				return pair;
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Takes a KeyGenParameterSpec; the key is kept under its alias. */
	public static class AesGenerator extends KeyGeneratorSpi {
		private String alias;
		private int keySize = 256;

		@Override
		protected void engineInit(SecureRandom random) {
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
			}
			KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
			alias = spec.getKeystoreAlias();
			if (spec.getKeySize() > 0) {
				keySize = spec.getKeySize();
			}
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			this.keySize = keySize;
		}

		@Override
		protected SecretKey engineGenerateKey() {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(keySize);
				SecretKey key = generator.generateKey();
				ENTRIES.put(alias, new Object[] { key, null });
				return key;
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The certificate of a generated pair: it only carries the public key. */
	static class PublicKeyCertificate extends Certificate {
		private final PublicKey publicKey;

		PublicKeyCertificate(PublicKey publicKey) {
			super("public key");
			this.publicKey = publicKey;
		}

		@Override
		public PublicKey getPublicKey() {
			return publicKey;
		}

		@Override
		public byte[] getEncoded() {
			return publicKey.getEncoded();
		}

		/**
		 * Accepts any key without checking a signature; the certificate Android makes for a
		 * generated pair is a self-signed X.509 certificate.
		 */
		@Override
		public void verify(PublicKey key) {
		}

		@Override
		public void verify(PublicKey key, String sigProvider) {
		}

		@Override
		public String toString() {
			return "certificate of " + publicKey;
		}
	}
}
