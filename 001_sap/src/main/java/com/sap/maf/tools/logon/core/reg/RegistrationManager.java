package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.X509KeyManager;

/**
 * 
 * Manager class for initiating and handling device registration
 * 
 */
public class RegistrationManager {

	private static final String LOG_TAG = "REGISTRATION_MANAGER";

	/** Keystore kept in memory when no secure store is available */
	private byte[] keyStoreArray;

	private Context ctx;
	private String appId;
	private LogonChannel logonChannel;
	private LogonCoreContext lgcCtx;
	private LogonCoreListener lcListener;
	private X509KeyManager keyManager;

	private Map<String, Object> regPrefs;

	private ClientLogger smpLogger;

	private static final String KEY_ALIAS_AFARIA = "MAF_LOGON";
	private static final String PKI_RSA = "RSA";
	private static final String AFARIA_ERROR = "Afaria library access error!";

	// Whether falling back to the IMO channel is still allowed
	private boolean fallbackEnabled;

	private URLValidationListener urlValidationListener;

	private IMOChannelReflection imoChannel;

	public void init(Context ctx, String appId, LogonCoreContext lgcCtx) {
		this.ctx = ctx;
		this.appId = appId;
		this.lgcCtx = lgcCtx;
		keyManager = null;
		this.smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
		
		// Probe whether the IMO library is available
		try {
			imoChannel = new IMOChannelReflection();
			// Passes the current lcListener, which is null unless setLogonCoreListener was called
			// before init.
			imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener, this);
		} catch (ClassNotFoundException e) {
			
			// Only a missing class disables fallback here; register sets it to true again for each
			// registration.
			fallbackEnabled = false;
			final String msg = e.getLocalizedMessage() + " library is missing.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, msg);
			} else {
				smpLogger.logInfo(msg);
			}
		} catch (InstantiationException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}

		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}

		} catch (IllegalArgumentException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}

		}
	}

	/**
	 * Trigger registration process
	 * 
	 * @param lgcCtx
	 *            LogonCoreContext
	 * @param appId
	 *            Application id
	 */
	public void register(LogonCoreContext lgcCtx, String appId) {
		this.lgcCtx = lgcCtx;
		this.appId = appId;

		// If no channel or REST channel specified, determine
		// which channel should be used
		if (lgcCtx.getChannel() == null || LogonCore.Channel.REST.equals(lgcCtx.getChannel())) {
			ChannelSelector.selectChannel(ctx, lgcCtx);
		}

		// Allows one IMO fallback per registration; fallbacktoIMO clears it.
		fallbackEnabled = true;
		logonChannel = createChannel(lgcCtx.getChannel());
		if (logonChannel != null) {
			logonChannel.register(lgcCtx);
		} else {
			// createChannel returns null when IMO is requested without the IMO library, or for an
			// unhandled channel value.
			lcListener.registrationFinished(false, "No IMO library!", -3, null);
		}

	}

	/**
	 * Sets the logon core listener to the registration manager.
	 * 
	 * @param listener
	 *            the LogonCoreListener object to register
	 */
	public void setLogonCoreListener(LogonCoreListener listener) {
		this.lcListener = listener;
	}
	
	/**
	 * Sets the URLValidationListener to the registration manager. It is passed to the
	 * channels created for registration.
	 * 
	 * @param urlValidationListener
	 *            the {@link URLValidationListener} to register
	 */
	public void setUrlValidationListener(URLValidationListener urlValidationListener) {
		this.urlValidationListener = urlValidationListener;
	}

	/**
	 * Creates a specific Logon channel
	 * 
	 * @param ch
	 *            Channel to be returned
	 */
	private LogonChannel createChannel(LogonCore.Channel ch) {
		LogonChannel channel = null;
		// A null channel makes the switch throw NullPointerException.
		switch (ch) {
		case GATEWAY:
			channel = new GatewayChannel(ctx, lgcCtx, appId, lcListener, this, urlValidationListener, regPrefs);
			MAFLogger.i(LOG_TAG, "Gateway selected");
			break;
		case REST:
			channel = new SMPChannel(ctx, appId, lcListener, this, urlValidationListener, regPrefs);
			MAFLogger.i(LOG_TAG, "SMPChannel selected");
			break;
		case IMO:
			if (imoChannel != null) {
				channel = imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener, this);
				MAFLogger.i(LOG_TAG, "IMO selected");
			} // else returning null when no IMO library
			break;
		default:
			MAFLogger.w(LOG_TAG, "Enum not handled in switch: " + ch);
		}
		return channel;
	}

	/**
	 * Deregister the current application. Trigger unregistration process.
	 * 
	 * @param lgcCtx
	 *            LogonCoreContext
	 */
	public void deregister(LogonCoreContext lgcCtx) {
		try {
			// Creates the channel when deregister runs without an earlier register.
			if (logonChannel == null) {
				logonChannel = createChannel(lgcCtx.getChannel());
			}
			// Any failure, including a null channel, is reported as a failed deregistration.
			logonChannel.deregister(lgcCtx);
		} catch (Exception e) {
			// fire event directly
			lcListener.deregistrationFinished(false);
		}
	}

	/**
	 * Falls back to the IMO channel once, if it is available
	 * 
	 * @return True if fallback succeeded
	 */
	public boolean fallbacktoIMO() {

		if (fallbackEnabled && imoChannel != null) {
			// The context is switched to IMO, so channels created later from it are IMO channels
			// too.
			lgcCtx.setChannel(LogonCore.Channel.IMO);
			logonChannel = imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener, this);
			MAFLogger.i(LOG_TAG, "Falling back from Rest to IMO");
			logonChannel.register(lgcCtx);
			fallbackEnabled = false;
			// fallback succeeded
			return true;
		}
		return false;
	}

	/**
	 * Return current logon channel
	 * 
	 * @return Logon Channel
	 */
	public LogonChannel getLogonChannel() {

		// Created lazily from the context channel; can still return null in the cases noted at
		// createChannel.
		if (logonChannel == null) {
			logonChannel = createChannel(lgcCtx.getChannel());
		}

		return logonChannel;
	}

	/**
	 * Obtains the client certificate from Afaria and builds the keystore from it
	 * 
	 * @param context
	 *            Application Context
	 * @param lgCtx
	 *            Logon core context
	 */
	public void downloadCert(Context context, LogonCoreContext lgCtx) {
		// A key manager is built only once. Later calls just check that it still holds exactly one
		// alias, and drop it otherwise so the next call requests a new certificate.
		if (keyManager == null) {
			// get certificate
			// from KeyManager
			keyManager = getAfariaCertificate(context, lgCtx);
			if (keyManager != null) {
				// The manager from getAfariaCertificate always holds KEY_ALIAS_AFARIA, so this
				// chain has one entry.
				X509Certificate cert = keyManager.getCertificateChain(KEY_ALIAS_AFARIA)[0];
				PrivateKey privateKey = keyManager.getPrivateKey(KEY_ALIAS_AFARIA);
				byte[] abEncodedCert = null;
				byte[] certBlob = null;
				String certStr = "";
				try {
					abEncodedCert = cert.getEncoded();
					certBlob = makeCertBlob(abEncodedCert, privateKey);
					// Base64.DEFAULT breaks lines every 76 characters; removing CR and LF makes
					// the certificate a single line.
					certStr = new String(Base64.encode(certBlob, Base64.DEFAULT), Charset.forName("UTF-8")).replaceAll("[\n\r]", "");
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, "Certificate succesfully created.");
					} else {
						smpLogger.logInfo("Certificate succesfully created.");
					}
				} catch (CertificateEncodingException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				} catch (GeneralSecurityException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				}

				// A failure to store the certificate string is only logged; the keystore is still
				// built.
				try {
					lgcCtx.setCertificate(certStr);
				} catch (LogonCoreException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				}
				KeyStore ks;
				try {
					ks = KeyStore.getInstance("PKCS12");
					// Loading with a null stream creates an empty PKCS12 keystore. The key entry
					// is protected with the backend password.
					ks.load(null, lgcCtx.getBackendPassword().toCharArray());
					ks.setCertificateEntry(lgcCtx.getBackendUser(), cert);
					Certificate[] chain = { cert };
					ks.setKeyEntry(lgcCtx.getBackendUser(), privateKey, lgcCtx.getBackendPassword().toCharArray(), chain);
					ByteArrayOutputStream bous = new ByteArrayOutputStream();
					ks.store(bous, lgCtx.getBackendPassword().toCharArray());
					// Assigned directly rather than through setKeyStoreArray, so the bytes stay in
					// memory even when a secure store exists.
					keyStoreArray = bous.toByteArray();
				} catch (KeyStoreException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (NoSuchAlgorithmException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (CertificateException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (LogonCoreException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				}
			}
		} else {
			String[] aliases = keyManager.getClientAliases(PKI_RSA, null);
			if (aliases.length != 1) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, "Exactly a single alias should be present in the X509KeyManager!");
				} else {
					smpLogger.logError("Exactly a single alias should be present in the X509KeyManager!");
				}
				keyManager = null;
			}
		}
	}

	private X509KeyManager getAfariaCertificate(Context context, LogonCoreContext lgCtx) {
		X509KeyManager kMan = null;
		KeyPairGenerator kpg = null;
		X509Certificate cert = null;

		SharedPreferences prefs = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		// If the preferences have no entries, Afaria is enabled and keys are 2048 bits.
		boolean enableAfaria = prefs.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA.toString(), true);
		int keySize = prefs.getInt(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_KEYSIZE.toString(), 2048);

		// SAP Afaria API
		AfariaAccessHelper afariaHelper = AfariaAccessHelper.getInstance();
		// Check if we are able to access Afaria library
		if (afariaHelper.isAfaria() && enableAfaria) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "Afaria client library is accessible.");
			} else {
				smpLogger.logInfo("Afaria client library is accessible.");
			}
			// generate key pair
			try {
				kpg = KeyPairGenerator.getInstance("RSA");
				if (kpg != null) {
					kpg.initialize(keySize);
					KeyPair kp = kpg.generateKeyPair();
					RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();
					RSAPrivateKey privateKey = (RSAPrivateKey) kp.getPrivate();
					// get certificate from Afaria
					afariaHelper.init(context);
					char[] aUser = null;
					char[] aPwd = null;
					try {
						aUser = lgcCtx.getAfariaUser();
						aPwd = lgcCtx.getAfariaPassword();
					} catch (LogonCoreException e) {
						// No user/pass entered
						aUser = null;
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.w(LOG_TAG, "Empty Afaria credentials!");
						} else {
							smpLogger.logWarning("Empty Afaria credentials!");
						}
					}

					Object sdc = null;
					// The user credential is used only when both user and password are non-empty.
					if (null != aUser && null != aPwd && aUser.length > 0 && aPwd.length > 0) {
						sdc = afariaHelper.createAfariaCredential(String.valueOf(aUser), String.valueOf(aPwd));
					} else {
						sdc = afariaHelper.createAfariaCredential(null, null);
					}

					cert = afariaHelper.getX509Certificate(publicKey, privateKey, sdc);
					if (cert != null) {
						kMan = new MyX509KeyManager(KEY_ALIAS_AFARIA, privateKey, cert);
					}
				}
			} catch (InvalidParameterException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				} else {
					smpLogger.logError(e.getMessage(), e);
				}
			} catch (NoSuchAlgorithmException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, "Error in initializing KeyPairGenerator", e);
				} else {
					smpLogger.logError("Error in initializing KeyPairGenerator", e);
				}
			} catch (IllegalAccessException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			} catch (IllegalArgumentException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			} catch (InvocationTargetException e) {
				// Only the SeedDataAPI exception clears the credentials-provided flag and is
				// logged. Other causes are dropped and the method returns null.
				Throwable cause = e.getCause();
				if (cause.getClass().getName().equals("com.sybase.afaria.SeedDataAPI$SeedDataAPIException")) {
					lgCtx.getLogonState().setIsAfariaCredentialsProvided(false);
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, cause.getMessage(), cause);
					} else {
						smpLogger.logError(cause.getMessage(), cause);
					}
				}
			} catch (InstantiationException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			}
		} else {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "Afaria client library isn't accessible!");
			} else {
				smpLogger.logInfo("Afaria client library isn't accessible!");
			}
		}

		// Null on any failure or when Afaria is disabled or unreachable.
		return kMan;
	}

	/**
	 * Encodes the client certificate and its signature by the private key into a single string.
	 * 
	 * @param cert
	 *            The client X509 certificate
	 * @param privateKey
	 *            The private key of the certificate
	 * @return the encoded certificate blob, or null on error
	 */
	public String encodeCertificate(X509Certificate cert, PrivateKey privateKey) {
		byte[] abEncodedCert = null;
		byte[] certBlob = null;
		try {
			abEncodedCert = cert.getEncoded();
			if (abEncodedCert == null) {
				return null;
			}
			certBlob = makeCertBlob(abEncodedCert, privateKey);
			if (certBlob == null) {
				return null;
			}
			return new String(Base64.encode(certBlob, Base64.DEFAULT), Charset.forName("UTF-8")).replaceAll("[\n\r]", "");
		} catch (CertificateEncodingException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
			return null;
		} catch (IOException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
			return null;
		} catch (GeneralSecurityException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
			return null;
		}
	}

	/**
	 * Builds an ASN.1 sequence holding the encoded certificate, its signature made with the
	 * given private key and a trailing integer.
	 * 
	 * @param abCert
	 *            The encoded certificate
	 * @param oPriv
	 *            The private key used to sign the certificate
	 * 
	 * @return The encoded blob
	 * 
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private static byte[] makeCertBlob(byte[] abCert, PrivateKey oPriv) throws IOException, GeneralSecurityException {
		int iAlgorithmLen = 2;

		// sign the certificate with our private key
		byte[] abSig = signBytes(oPriv, abCert);

		// now we need to make the ASN.1 certificate blob
		// we have to do this manually, as we don't have an ASN.1 library
		// on hand
		byte[] abCertLenBytes = getAsn1LengthBytes(abCert.length);
		byte[] abSigLenBytes = getAsn1LengthBytes(abSig.length);
		// Each 1 is a tag byte (0x04, 0x04, 0x02); iAlgorithmLen covers the length byte and the
		// value byte of the trailing INTEGER. For an 800-byte certificate and a 256-byte signature
		// this gives 1+3+800 + 1+3+256 + 1+2 = 1067, and the outer length becomes 0x82 0x04 0x2B.
		int iSeqLen = 1 + abCertLenBytes.length + abCert.length + 1 + abSigLenBytes.length + abSig.length + 1 + iAlgorithmLen;
		byte[] abSeqLenBytes = getAsn1LengthBytes(iSeqLen);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Write order must match the sum above: SEQUENCE, OCTET STRING certificate, OCTET STRING
		// signature, INTEGER 1. Adding or removing a field means changing iSeqLen too.
		os.write(0x30);
		os.write(abSeqLenBytes);
		os.write(0x04);
		os.write(abCertLenBytes);
		os.write(abCert);
		os.write(0x04);
		os.write(abSigLenBytes);
		os.write(abSig);
		os.write(0x02);
		os.write(1);
		os.write(1);

		return os.toByteArray();
	}

	/**
	 * Returns the DER ASN.1 length encoding for the supplied number.
	 * 
	 * @param iLengthVal
	 *            The number to encode
	 * 
	 * @return The encoded number
	 */
	private static byte[] getAsn1LengthBytes(int iLengthVal) {
		// Lengths below 128 use the DER short form, a single byte; 0 gives one zero byte.
		if (iLengthVal < 128) {
			return new byte[] { (byte) iLengthVal };
		} else {
			// Long form: count the value's significant bytes. For 300 (0x012C) the count is 2 and
			// the result is 0x82 0x01 0x2C, where the first byte is 0x80 OR-ed with the count.
			int iCount = 0;
			int iTmp = iLengthVal;
			while (iTmp != 0) {
				iCount++;
				iTmp >>= 8;
			}

			int iOutLen = iCount + 1;
			byte[] abOut = new byte[iOutLen];
			abOut[0] = (byte) (iCount | 0x80);
			iTmp = iLengthVal;
			// Fills from the last index backwards, so the value bytes come out big-endian after
			// the count byte at index 0.
			while (iTmp != 0) {
				byte b = (byte) (iTmp & 0xff);
				iTmp >>= 8;
				abOut[iCount--] = b;
			}
			return abOut;
		}
	}

	/**
	 * Returns an array of bytes which contains a signature for the given bytes using SHA-512 and RSA keys.
	 * 
	 * @param oPriv
	 *            The private key to use to sign the bytes
	 * @param abBytes
	 *            The bytes to sign
	 * @return The signature**/
	private static byte[] signBytes(PrivateKey oPriv, byte[] abBytes) throws GeneralSecurityException {
		// Only RSA keys are accepted; any other algorithm throws NoSuchAlgorithmException, which
		// makeCertBlob passes up as a GeneralSecurityException.
		if (oPriv.getAlgorithm().equals("RSA")) {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(abBytes, 0, abBytes.length);
			byte[] abDigest = md.digest();
			// The 64-byte SHA-512 digest is padded and encrypted as it is, with no DigestInfo
			// wrapper, so the output is not the same as a SHA512withRSA signature. Its length
			// equals the modulus size, e.g. 256 bytes for the default 2048-bit key.
			Cipher oRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			oRSA.init(Cipher.ENCRYPT_MODE, oPriv);
			return oRSA.doFinal(abDigest);
		} else {
			throw new NoSuchAlgorithmException();
		}
	}

	/**
	 * Return the keystore, if any
	 * 
	 * @return Keystore as byte array
	 */
	public byte[] getKeyStoreArray() throws LogonCoreException {

		// The secure store entry wins when present; the in-memory copy is the fallback.
		byte[] retVal = keyStoreArray;

		if (LogonCore.getInstance().isStoreAvailable()) {
			retVal = LogonCore.getInstance().getByteObjectFromStore("VK_KEYSTORE");
			if (retVal == null) {
				retVal = keyStoreArray;
			}
		} else if (retVal == null) {
			retVal = keyStoreArray;
		}

		return retVal;

	}

	/**
	 * Sets the keystore
	 * 
	 * @param keyStoreArray
	 *            , the keystore as byte array
	 */
	public void setKeyStoreArray(byte[] keyStoreArray) throws LogonCoreException {

		// With a store available, the in-memory field is not updated, so an older in-memory array
		// can still be returned when the store entry is null.
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_KEYSTORE", keyStoreArray);
		} else {
			// The caller's array is kept by reference, so cleanKeyStoreArray also zeroes the
			// caller's copy.
			this.keyStoreArray = keyStoreArray;
		}
	}

	/**
	 * Cleans the keystore, if any
	 * 
	 */
	public void cleanKeyStoreArray() {
		// Only the in-memory copy is zeroed; a "VK_KEYSTORE" entry in the secure store is left as
		// is.
		if (null != keyStoreArray) {
			Arrays.fill(keyStoreArray, (byte) 0);
			keyStoreArray = null;
		}

	}

	/**
	 * Sets the certificate store
	 * 
	 * @param keyManager
	 *            cerificate store
	 */
	public void setCertificate(X509KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/**
	 * Return certificate as key manager
	 * 
	 * @return certificate store
	 */
	public X509KeyManager getCertificate() {
		return keyManager;
	}

	/**
	 * Helper class which implements X509KeyManager.
	 * 
	 */
	public static class MyX509KeyManager implements X509KeyManager {

		private String alias;
		private Map<String, PrivateKey> pKeys = new HashMap<String, PrivateKey>();
		private Map<String, X509Certificate[]> certChains = new HashMap<String, X509Certificate[]>();

		/**
		 * Constructor where we specify an alias and a key, once and for all.
		 * 
		 * @param alias
		 *            the alias that will be used from now on.
		 * @param pKey
		 *            the key
		 * @param cert
		 *            the certificate
		 */
		public MyX509KeyManager(String alias, PrivateKey pKey, X509Certificate cert) {
			this.alias = alias;
			this.pKeys.put(alias, pKey);
			this.certChains.put(alias, new X509Certificate[] { cert });
		}

		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			return this.alias;
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return this.alias;
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			return certChains.get(alias);
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			// Ignores keyType and issuers; with the single-alias constructor this always has
			// length 1, which is what downloadCert checks.
			String[] retVal = new String[this.pKeys.size()];
			this.pKeys.keySet().toArray(retVal);
			return retVal;
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			return this.pKeys.get(alias);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return new String[] { this.alias };
		}
	}
	
	/**
	 * Sets the registration preferences passed to the channels
	 * 
	 * @param regPrefs
	 */
	public void addRegistrationPreferences(Map<String, Object> regPrefs) {
		// Kept by reference and used only by channels created after this call.
		this.regPrefs = regPrefs;
	}

	/**
	 * Set App Settings
	 * @param applicationSettings
	 */
	public void setAppSettings(AppSettings applicationSettings) {
		// Creates the channel if needed; a null channel makes this throw NullPointerException.
		getLogonChannel().setApplicationSettings(applicationSettings);
	}
}
