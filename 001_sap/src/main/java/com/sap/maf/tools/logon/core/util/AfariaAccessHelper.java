package com.sap.maf.tools.logon.core.util;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Helper class using reflection for accessing Afaria libraries
 */
public class AfariaAccessHelper {

	/**
	 * Afaria library — SeedDataAPI
	 */
	public static final String SEED_DATA_API = "com.sybase.afaria.SeedDataAPI";
	
	/**
	 * Afaria library — SeedDataAPI.SeedDataAPIException
	 */
	public static final String SEED_DATA_API_EXCEPTION = "com.sybase.afaria.SeedDataAPI$SeedDataAPIException";
	
	/**
	 * Afaria library — SeedDataCredentials
	 */
	public static final String SEED_DATA_CREDENTIALS = "com.sybase.afaria.SeedDataCredentials";
	
	/**
	 * Stores class reference to — com.sybase.afaria.SeedDataAPI
	 */
	private Class<?> SeedDataApi_REF = null;
	
	/**
	 * Stores class reference to — com.sybase.afaria.SeedDataAPI.SeedDataAPIException
	 */
	private Class<?> SeedDataAPIException_REF = null;
	
	/**
	 * Stores class reference to — com.sybase.afaria.SeedDataCredentials
	 */
	private Class<?> SeedDataCredentials_REF = null;
	
	/** 
	 * Holds reference of method initialize() of SeedDataAPI
	 */
	private Method seedInit = null;
	
	/**
	 * Holds reference of method retrieveSeedData() of SeedDataAPI
	 */
	private Method seedRetrieve = null;
	
	/**
	 * Holds reference of method getErrorCode() of SeedDataAPI.SeedDataAPIException
	 */
	private Method getErrorCode = null;
	
	/**
	 * Holds reference of method retrieveUserCertificate() of SeedDataAPI
	 */
	private Method certRetrieve = null;
	
	/** 
	 * Holds reference of constructor SeedDataCredentials　(String, String)
	 */
	private Constructor<?> seedCreds = null;
	
	/**
	 * Holds state in logic that does runtime check for Afaria's availability<br>
	 * Set to false in constructor when the library can't be accessed
	 */
	private boolean isAfaria = true;
	
	/**
	 * Supportability's ClientLogger to be used to record events
	 */
	private ClientLogger smpLogger = null; // instantiated in constructor when an application context is available
	
	/**
	 * TAG to be used with MAFLogger for creating log statements
	 */
	private static final String LOG_TAG = "AFARIA_ACCESS_HELPER";
	
	/**
	 * Using Initialization on demand holder idiom to handle lazy object creation that 
	 * is also thread safe with minimum effort
	 */
	private static class SingletonHolder {
	    /**
	     * The holder class loads only on the first getInstance() call, so the reflective lookups
	     * in the constructor run once, lazily, and class initialization guarantees a single
	     * instance across threads.
	     */
	    private static AfariaAccessHelper HELPER = new AfariaAccessHelper();
	}
	
	/** 
	 * Private instantiator of this singleton class
	 * do initializations to references that will be used extensively<br>
	 * in later methods for accessing afaria, removing need to create multiple repeating objects
	 */
	private AfariaAccessHelper() {
		// The logger is created only when an application context is already registered; otherwise
		// smpLogger stays null.
		Context ctx = MAFLogonCoreSupportabilitySettings.getInstance().getApplicationContext();
		if(ctx != null) smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
		
		// The first lookup that fails ends the block: fields assigned before it keep their values
		// and the rest stay null. Callers must check isAfaria() before using any of the invoke
		// methods below.
		try {
			// access class references:
			SeedDataApi_REF = Class.forName(SEED_DATA_API);
			// Nested classes must be named in binary form with '$' for Class.forName to find them.
			SeedDataAPIException_REF = Class.forName(SEED_DATA_API_EXCEPTION);
			SeedDataCredentials_REF = Class.forName(SEED_DATA_CREDENTIALS);
			
			// access method & constructor references:
			seedInit = SeedDataApi_REF.getMethod("initialize", Context.class); // initialize()
			// The parameter type is the reflectively loaded credentials class, so this lookup
			// needs no compile-time dependency on the library.
			seedRetrieve = SeedDataApi_REF.getMethod("retrieveSeedData", SeedDataCredentials_REF); // retrieveSeedData() 							
			seedCreds = SeedDataCredentials_REF.getConstructor(String.class, String.class); // SeedDataCredentials　(String, String)

			getErrorCode = SeedDataAPIException_REF.getMethod("getErrorCode"); // getErrorCode()
			// getMethod matches the exact declared parameter list, so the order public key,
			// private key, credentials, String must stay as it is.
			certRetrieve = SeedDataApi_REF.getMethod("retrieveUserCertificate", RSAPublicKey.class, RSAPrivateKey.class, 
					SeedDataCredentials_REF, String.class); // retrieveUserCertificate()
			
		} catch (ClassNotFoundException e) {							
			isAfaria = false;
			String msg = "Afaria client library isn't found!";
			if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.w(LOG_TAG, msg);
			else 
				smpLogger.logWarning(msg);					
			
		} catch (NoSuchMethodException e) {							
			isAfaria = false;
			String msg = "Afaria client library methods couldn't be accessed!";
			if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.w(LOG_TAG, msg);
			else 
				smpLogger.logWarning(msg);
						
		} catch (SecurityException e) {							
			isAfaria = false;
			String msg = "Afaria client library security exception!";
			if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.w(LOG_TAG, msg);
			else 
				smpLogger.logWarning(msg);
						
		}
	}
	
	/**
	 * Accessor method to access static instance of class from outside needing use of class 
	 * @return static instance of class
	 */
	public static AfariaAccessHelper getInstance() { 
		return SingletonHolder.HELPER;
	}
	
	/**
	 * Accessor method to access state of Afaria's availability — for easing logic when using methods of this class 
	 * @return Whether Afaria Lib is available or not
	 */
	public boolean isAfaria() { 	
		// Fixed at construction; it is false only when a class, method or constructor lookup
		// failed.
		return isAfaria; 
	}
	
	/* ========= Below are those replacement methods, which can be called for simple Afaria specific ops. ========= */
	
	/**
	 * Replaced direct call to "SeedDataAPI.initialize();"
	 * Reflective equivalent of it.
	 * @param ctx Application's Context
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public void init(Context ctx) throws IllegalAccessException, IllegalArgumentException, 
					   InvocationTargetException {
		
		// The receiver is null because initialize is static. This needs isAfaria() to be true,
		// since seedInit is null when the class lookup failed.
		seedInit.invoke(null,ctx);		
		
	}
	
	/**
	 * Use to create replacement for Afaria's — SeedDataCredentials — class<br>
	 * Example replacement for "new SeedDataCredentials(user, dmPAD);"
	 * @param aUser seedurl
	 * @param aPwd access_key
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @return Afaria's — SeedDataCredentials — class
	 */
	public Object createAfariaCredential(String aUser, String aPwd) throws InstantiationException,
		                   IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		
		// String.valueOf turns a null argument into the four-character string "null", so the
		// constructor never receives null.
		return seedCreds.newInstance(String.valueOf(aUser), String.valueOf(aPwd)); // re-construct SeedDataCredentials instance 
		
	}
	
	/**
  	 * Example replacement for — SeedDataAPI.retrieveSeedData(SeedDataCredentials cred)
	 * @param cred SeedDataCredentials to be passed in retrieveSeedData(),<br>
	 * an Object of Afaria's — SeedDataCredentials — class.
	 * @return Same as original method — String of data stored in the Seed.
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public String getSeedDataLocation(Object cred) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// retrieveSeedData is invoked statically; an exception it throws arrives wrapped in
		// InvocationTargetException, with the library exception in getCause().
		String SeedDataLocation = null;
		// retrieve the "Seed data"
		SeedDataLocation = (String) seedRetrieve.invoke(null, cred);
		return SeedDataLocation;
	}

	/**
 	 * Example replacement for SeedDataAPI.retrieveUserCertificate(RSAPublicKey publicKey, RSAPrivateKey privateKey, 
		     SeedDataCredentials cred, String user)
	 * @param pubKey Passed as first parameter to retrieveUserCertificate()
	 * @param privKey Passed as second parameter to retrieveUserCertificate()
	 * @param cert SeedDataCredentials to be passed in retrieveUserCertificate(),<br>
	 * an Object of Afaria's — SeedDataCredentials — class.
     * @return Same as original method — The user's certificate.
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public X509Certificate getX509Certificate(RSAPublicKey pubKey, RSAPrivateKey privKey, Object cert) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		
		X509Certificate c = null;
		// The fourth argument, user, is always null from this helper.
		c = (X509Certificate) certRetrieve.invoke(null,pubKey,privKey,cert,null); // user parameter is passed as null
		return c;
		
	}
	
	/**
	 * Example replacement for getErrorCode() of Exceptions — an error code such as <br>
	 * AuthenticationException.Invalid_Username_Or_Password
	 * @return Same as original method — an error code such as <br>
	 * AuthenticationException.Invalid_Username_Or_Password
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws InvocationTargetException 
	 */
	public int getErrorCode(Throwable e) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException  {	
		// The throwable is the receiver, so it must be a SeedDataAPIException instance or invoke
		// throws IllegalArgumentException. An InvocationTargetException from the calls above has
		// to be unwrapped with getCause() first.
		return (Integer)getErrorCode.invoke(e); 
	}
}
