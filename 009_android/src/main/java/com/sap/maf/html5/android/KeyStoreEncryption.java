package com.sap.maf.html5.android;

import static com.sap.maf.html5.android.MAFLogonCoreCDVPlugin.clientLogger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * KeyStoreEncryption is responsible for encrypting and decrypting data using
 * AES algorithm and storing them in SharedPreferences. It generates a RSA key pair
 * in Android Keystore under the alias "privateKey". Then it generates an AES key,
 * which is encrypted using the RSA key and stored in the preferences. This way, the
 * actual AES key can be decrypted with the Keystore key and used in the encryption
 * and decryption of the data from Shared Preferences.
 * **/
public class KeyStoreEncryption {
    /**
     * Transformation used to wrap the AES secret. The stored "encryptedAESKey" can only be
     * unwrapped with the same padding, so changing this makes existing stored values unreadable.
     */
    public static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String AES_CIPHER = "AES/CBC/PKCS7Padding";
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";
    private static final String SHARED_PREFERENCES_NAME = "keyStoreEncryptedData";
    /**
     * Matches the 16-byte AES block size. decryptAES takes exactly this many leading bytes as the
     * IV, which is the layout encryptAES writes.
     */
    private static final int IV_LENGTH = 16;

    /**
     * These fields are static, so every instance shares the context and preferences of the most
     * recently constructed one.
     */
    private static Context context;
    private static SharedPreferences sharedPreferences;


    /**
     * Must run before any other method, because key generation and all storage calls read the
     * static fields set here.
     */
    KeyStoreEncryption(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Encrypts the string using AES algorithm and key stored in Android Keystore
     * and store it in SharedPreferences.
     * @param alias alias to which the string will be associated.
     * @param data string to be encrypted.
     * **/
     void encryptAndStore(String alias, String data){
        byte[] encryption = encryptAES(data);
        // The stored value is the Base64 of the IV followed by the ciphertext.
        String encryptedBase64Encoded = Base64.encodeToString(encryption, Base64.DEFAULT);
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        sharedPreferences.edit().putString(alias, encryptedBase64Encoded).apply();
    }

    /**
     * Retrieve AES encrypted data from SharedPreferences and decrypt it with
     * key stored in Android Keystore.
     * @param alias the alias associated with the stored data.
     * @return the decrypted data.
     * **/
    String retrieveAndDecrypt(String alias){
        // Returns null when nothing has been stored under the alias.
        String encryptedBase64Encoded = sharedPreferences.getString(alias, null);
        if(encryptedBase64Encoded != null){
            byte[] encrypted = Base64.decode(encryptedBase64Encoded, Base64.DEFAULT);
            return decryptAES(encrypted);
        }
        return null;
    }

    /**
     * Encrypts the byte array using RSA algorithm, with the public key of the key pair
     * that is stored in Android Keystore. Should only be used to encrypt the
     * AES key.
     * **/
    private byte[] encryptRSA(byte[] bytesToEncrypt){
        // The first call on a device also generates the key pair.
        KeyStore.PrivateKeyEntry entry = getEntry();

        // Without a key pair nothing can be wrapped, so the caller gets null.
        if(entry == null)
            return null;

        byte[] result = null;
        try {
            Cipher c = Cipher.getInstance(RSA_CIPHER, CIPHER_PROVIDER);
            // Only the public half from the certificate is needed to wrap.
            RSAPublicKey pub = (RSAPublicKey) entry.getCertificate().getPublicKey();
            c.init(Cipher.ENCRYPT_MODE, pub);
            result = c.doFinal(bytesToEncrypt);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not encryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not encryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchProviderException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchProviderException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        return result;
    }

    /**
     * Decrypts the byte array using RSA algorithm, with private key that
     * is stored in Android Keystore. Should only be used to decrypt the
     * AES key.
     * **/
    private byte[] decryptRSA(byte[] bytesToDecrypt){
        // Reads the same fixed key pair that encryptRSA used, so a wrapped secret stays readable
        // only while that keystore entry exists.
        KeyStore.PrivateKeyEntry entry = getEntry();

        byte[] result = null;
        try {
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            result = output.doFinal(bytesToDecrypt);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not decryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not decryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        return result;
    }

    /**
     * Encrypts the string using AES algorithm, with key stored in SharedPreferences,
     * which is encrypted and decrypted using RSA algorithm, with the key pair that
     * is stored in Android Keystore.
     * **/
    private byte[] encryptAES(String toEncrypt){
        // The platform default charset is used here and in decryptAES; both sides must use the
        // same one to round-trip.
        byte[] dataToEncrypt = toEncrypt.getBytes(Charset.defaultCharset());

        try {
            // No IV is passed, so the cipher picks a random one on each call and the same
            // plaintext encrypts differently every time.
            Cipher c = Cipher.getInstance(AES_CIPHER);
            c.init(Cipher.ENCRYPT_MODE, getAESKey());
            byte[] iv = c.getIV();
            byte[] encrypted = c.doFinal(dataToEncrypt);

            // We need to concatenate the IV with the encrypted data, so later
            // on decryption we know what IV was used in the encryption process.
            byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
            // Output layout is IV then ciphertext. For example, a 20-byte plaintext pads to 32
            // bytes, giving 16 + 32 = 48 bytes in total.
            System.arraycopy(iv,0,ivAndEncrypted,0,iv.length);
            System.arraycopy(encrypted,0,ivAndEncrypted,iv.length,encrypted.length);
            return ivAndEncrypted;

        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not encryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not encryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Decrypts the data using AES algorithm, with key stored in SharedPreferences,
     * which is encrypted and decrypted using RSA algorithm, with the key pair that
     * is stored in Android Keystore.
     * **/
    private String decryptAES(byte[] encrypted){
        // Expects at least IV_LENGTH bytes, as written by encryptAES.
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(encrypted, 0, iv, 0, IV_LENGTH);

        try {
            Cipher c = Cipher.getInstance(AES_CIPHER);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Decryption only succeeds while "encryptedAESKey" and the keystore pair are the same
            // ones used at encryption time.
            c.init(Cipher.DECRYPT_MODE, getAESKey(), ivSpec);

            // For example, 48 stored bytes leave 32 bytes of ciphertext.
            byte[] encryptedWithoutIv = new byte[encrypted.length - IV_LENGTH];
            System.arraycopy(encrypted, IV_LENGTH, encryptedWithoutIv, 0, encryptedWithoutIv.length);

            byte[] decrypted = c.doFinal(encryptedWithoutIv);
            return new String(decrypted, Charset.defaultCharset());

        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not decryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not decryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (InvalidAlgorithmParameterException e) {
            clientLogger.logError("Could not decryptRSA due to InvalidAlgorithmParameterException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Returns the RSA key pair stored in AndroidKeyStore, under the alias "privateKey"
     * if there is none, generates it.
     * **/
    @TargetApi(18)
    private KeyStore.PrivateKeyEntry getEntry() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore takes no input stream, so load(null) only initializes it.
            keyStore.load(null);

            // The pair is created once under a fixed alias and reused afterwards, which keeps the
            // wrapped AES secret decryptable.
            if(!keyStore.containsAlias("privateKey")){
                final Calendar start = Calendar.getInstance();
                final Calendar end = Calendar.getInstance();
                // The certificate is valid for 100 years from creation. For example, a key made in
                // year N is valid until year N+100.
                end.add(Calendar.YEAR, 100);

                final KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(KeyStoreEncryption.context)
                        .setAlias("privateKey")
                        .setSubject(new X500Principal("CN=Kapsel"))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setSerialNumber(new BigInteger("1234567890"))
                        .build();

                final KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                gen.initialize(spec);
                // The returned pair is not kept; generating through the AndroidKeyStore provider
                // stores it under the spec alias, and it is read back below.
                gen.generateKeyPair();
            }
            // A null protection parameter is passed because AndroidKeyStore entries have no
            // password.
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry("privateKey", null);
        } catch (IOException e) {
            clientLogger.logError("Could not get key entry due to IOException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not get key entry due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (CertificateException e) {
            clientLogger.logError("Could not get key entry due to CertificateException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (KeyStoreException e) {
            clientLogger.logError("Could not get key entry due to KeyStoreException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (NoSuchProviderException e) {
            clientLogger.logError("Could not get key entry due to NoSuchProviderException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (InvalidAlgorithmParameterException e) {
            clientLogger.logError("Could not get key entry due to InvalidAlgorithmParameterException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        } catch (UnrecoverableEntryException e) {
            clientLogger.logError("Could not get key entry due to UnrecoverableEntryException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Either generate an AES key and store it encrypted with RSA key (if it is the first time
     * device is inside getAESKey()) or get it from storage and decrypt it with the RSA key
     * stored in Keystore.
     * **/
    private SecretKey getAESKey(){
        byte[] bytesKey = null;
        try {
            // One wrapped secret serves every alias. Removing it makes all values stored by this
            // class undecryptable.
            String base64EncodedAESKey = sharedPreferences.getString("encryptedAESKey", null);
            byte[] encodedKey = null;

            // On the first call, 64 random bytes are created, wrapped with RSA and persisted.
            // Later calls unwrap the stored bytes instead.
            if(base64EncodedAESKey == null) {
                final SecureRandom secureRandom = new SecureRandom();
                bytesKey = new byte[64];
                secureRandom.nextBytes(bytesKey);

                encodedKey = encryptRSA(bytesKey);
                String base64EncodedEncryptedAesKey = Base64.encodeToString(encodedKey, Base64.DEFAULT);
                sharedPreferences.edit().putString("encryptedAESKey", base64EncodedEncryptedAesKey).apply();
            }
            else {
                encodedKey = android.util.Base64.decode(base64EncodedAESKey, Base64.DEFAULT);
                bytesKey = decryptRSA(encodedKey);
                if(bytesKey == null)
                    return null;
            }

            // SHA-256 turns the 64-byte secret into a 32-byte key, so AES runs with a 256-bit key.
            // The same secret always yields the same key.
            final MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.reset();
            digest.update(bytesKey);
            return new SecretKeySpec(digest.digest(), "AES");

        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not get AES key entry due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            MAFLogonCoreCDVPlugin.logStackTrace(clientLogger, e);
        }
        finally { // We need to zero out the key array, because if we don't, they might keep in memory for longer than needed.
            // Only the raw secret is cleared; the returned SecretKeySpec holds the derived digest.
            if(bytesKey != null) {
                for (int i = 0; i < bytesKey.length; i++) {
                    bytesKey[i] = 0;
                }
            }
        }
        return null;
    }
}
