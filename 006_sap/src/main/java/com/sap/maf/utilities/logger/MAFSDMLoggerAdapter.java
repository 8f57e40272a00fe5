/*
 * Adapts a logger object reached only through reflection to the IMAFLogger interface, so the class
 * it wraps need not be present at compile time. Each constructor obtains the target object, either
 * by loading a class by name or by taking one from the caller, and then maps every method declared
 * on its class under a signature string. Each interface method looks up its fixed signature key in
 * that map and invokes the result on the stored object. Any Exception on the way, such as a
 * missing key (a null Method causing NullPointerException), a failed cast or an exception thrown
 * by the target, is swallowed, and the call returns false, 0, null or nothing.
 */
package com.sap.maf.utilities.logger;

import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Vector;

public class MAFSDMLoggerAdapter implements IMAFLogger{

	/**
	 * Only returned by getSupportedSDMVersion; nothing in this class compares it with the loaded
	 * class.
	 */
	private static final String supportedSDMVersion = "2.2.1";
	/**
	 * Fully qualified name that the no-argument constructor loads with Class.forName.
	 */
	private static final String supportedSDMLoggerClass = "com.sap.mobile.lib.supportability.SDMLogger";


	public static String getSupportedSDMLoggerClass() {
		return supportedSDMLoggerClass;
	}

	public static String getSupportedSDMVersion() {
		return supportedSDMVersion;
	}

	/**
	 * Receiver of every reflective call; it can be of any type, as long as its class declares
	 * methods matching the lookup keys.
	 */
	private Object sdmLogger;
	/**
	 * Keys are signature strings in the format built by initializeMethodCache. The map is assigned
	 * only while a constructor runs and is read by every other method, so it must be filled before
	 * any logging call.
	 */
	private volatile HashMap<String, Method> sdmClassMethods;

	/**
	 * Needs the target class to be loadable and to have an accessible no-argument constructor. Any
	 * failure while loading, instantiating or caching is wrapped in
	 * MAFLoggerImplementationNotFoundException, so construction fails with a single exception
	 * type.
	 */
	public MAFSDMLoggerAdapter() throws MAFLoggerImplementationNotFoundException {
		try {
			Class<?> sdmLoggerClass = Class.forName(supportedSDMLoggerClass);
			sdmLogger = sdmLoggerClass.newInstance();
			initializeMethodCache(sdmLoggerClass.getDeclaredMethods());		
		} catch (Exception ex) {
			throw new MAFLoggerImplementationNotFoundException(ex);
		}
	}

	/**
	 * A null argument throws NullPointerException at getClass. Methods are cached from the
	 * argument's runtime class, and getDeclaredMethods leaves out inherited methods, so calls that
	 * reach inherited methods find no entry and fall back.
	 */
	public MAFSDMLoggerAdapter(Object sdmLogger) {
		this.sdmLogger = sdmLogger;
		initializeMethodCache(sdmLogger.getClass().getDeclaredMethods());
	}

	// Caches the methods keyed by their signature, e.g. "name(java.lang.String,int)"
	private void initializeMethodCache(Method[] methods) {
		sdmClassMethods = new HashMap<String, Method>();
		for (Method m : methods) {
			StringBuilder sb = new StringBuilder();
			sb.append(m.getName()).append('(');
			// Plain classes are written with getName, for example "java.lang.String" or "int".
			// Other generic types use toString, for example "java.util.List<java.lang.String>".
			Type[] params = m.getGenericParameterTypes();				
			for(int j = 0;  j < params.length; j++) {
				String param = params[j] instanceof Class ? ((Class<?>)params[j]).getName() : params[j].toString(); 
				// For a varargs method, a last parameter whose text ends in "[]" has that suffix
				// rewritten to "...".
				if (m.isVarArgs() && j == params.length - 1) {
					param = param.replaceFirst("\\[\\]$","...");
				}
				sb.append(param);
				// Commas are added with no space, so lookup keys must be written without spaces,
				// e.g. "d(java.lang.String,java.lang.String,java.lang.Throwable)".
				if ( j < params.length -1) {
					sb.append(',');
				}
			}						
			sb.append(')');
			// Overloads get distinct keys because the parameter list is part of the key; an
			// identical key would overwrite the earlier entry.
			sdmClassMethods.put(sb.toString(), m);
		}
	}
	
	public boolean canLog () {
		try {
			// If the target lacks canLog(), get returns null, invoke throws NullPointerException,
			// and the catch yields false. A non-Boolean result also ends in false, through
			// ClassCastException.
			return (Boolean) sdmClassMethods.get("canLog()").invoke(sdmLogger);
		} catch (Exception ex) {
			return false;
		}
	}
	
	public void setLogLevel (int logLevel) {
		try {
			// logLevel is boxed to Integer for invoke, which unboxes it to match the int
			// parameter. If the method is missing or throws, the call does nothing.
			sdmClassMethods.get("setLogLevel(int)").invoke(sdmLogger, logLevel);
		} catch (Exception ex) {
		}
	}
	
	public int getLogLevel() {
		try {
			// A failed call returns 0, which a caller cannot tell apart from a real level of 0.
			return (Integer) sdmClassMethods.get("getLogLevel()").invoke(sdmLogger);
		} catch (Exception ex) {
			return 0;
		}
	}	

	public void p(String tag, String message) {
		try {
			// The p, d, e, i, v, w and wtf overloads below all follow this pattern: the key names
			// the declared parameter types, and the arguments are passed in the same order. A
			// Throwable subclass or a null argument still matches at invoke time.
			sdmClassMethods.get("p(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);	
		} catch (Exception ex) {
		}
	}

	public void p(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("p(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);	
		} catch (Exception ex) {
		}
	}	
	
	public void d(String tag, String message) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);	
		} catch (Exception ex) {
		}
	}

	public void d(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);	
		} catch (Exception ex) {
		}
	}

	public void d(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);	
		} catch (Exception ex) {
		}
	}

	public void d(String tag, String message, Throwable thr, String logLocation) {
		try {
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message, thr, logLocation);	
		} catch (Exception ex) {
		}
	}

	public void e(String tag, String message) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);
		} catch (Exception ex) {
		}
	}	

	public void e(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);
		} catch (Exception ex) {
		}
	}	
	
	public void e(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);
		} catch (Exception ex) {
		}
	}

	public void e(String tag, String message, Throwable thr, String logLocation){
		try {
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message,thr, logLocation);
		} catch (Exception ex) {
		}
	}	
	
	public void i(String tag, String message) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);
		} catch (Exception ex) {
		}
	}

	public void i(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);
		} catch (Exception ex) {
		}
	}

	public void i(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);
		} catch (Exception ex) {
		}
	}

	public void i(String tag, String message, Throwable thr, String logLocation){
		try {
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message, thr, logLocation);
		} catch (Exception ex) {
		}
	}
	
	public void v(String tag, String message) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);
		} catch (Exception ex) {
		}	
	}

	public void v(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);
		} catch (Exception ex) {
		}	
	}
	
	public void v(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);
		} catch (Exception ex) {
		}	
	}

	public void v(String tag, String message, Throwable thr, String logLocation) {
		try {
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message, thr, logLocation);
		} catch (Exception ex) {
		}	
	}
	
	public void w(String tag, Throwable thr) {
		try {
			// This w variant and the wtf ones taking a tag and a Throwable have no message
			// argument, so the key has only two or three parameters.
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, thr);
		} catch (Exception ex) {
		}
	}

	public void w(String tag, Throwable thr, String logLocation) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, thr, logLocation);
		} catch (Exception ex) {
		}
	}
	
	public void w(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);
		} catch (Exception ex) {
		}
	}

	public void w(String tag, String message, Throwable thr, String logLocation) {
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message, thr, logLocation);
		} catch (Exception ex) {
		}
	}
	
	public void w(String tag, String message){
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);
		} catch (Exception ex) {
		}
		
	}

	public void w(String tag, String message, String logLocation){
		try {
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);
		} catch (Exception ex) {
		}
		
	}
	
	public void wtf(String tag, Throwable thr){
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, thr);		
		} catch (Exception ex) {
		}
	}

	public void wtf(String tag, Throwable thr, String logLocation){
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, thr, logLocation);		
		} catch (Exception ex) {
		}
	}
	
	public void wtf(String tag, String message) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message);
		} catch (Exception ex) {
		}
	}

	public void wtf(String tag, String message, String logLocation) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,tag, message, logLocation);
		} catch (Exception ex) {
		}
	}

	public void wtf(String tag, String message, Throwable thr) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger,tag, message, thr);
		} catch (Exception ex) {
		}
	}
	
	public void wtf(String tag, String message, Throwable thr, String logLocation) {
		try {
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,tag, message, thr, logLocation);
		} catch (Exception ex) {
		}
	}
	
	public void setHeaderData (String deviceInfo, String applicationId, String applicationVersionInfo, String softwareName, String softwareVersionInfo, String user, String deviceConnectionInformation, String connectionType, String host) {
		try {
			// The target must declare exactly nine String parameters; the arguments are forwarded
			// in the order of this method's parameters.
			sdmClassMethods.get("setHeaderData(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger,deviceInfo,applicationId,applicationVersionInfo,softwareName, softwareVersionInfo,user,deviceConnectionInformation,connectionType,host);
		} catch (Exception ex) {
		}		
	}

	public boolean logsFullLocation(){
		try {
			// Returns false when the call fails, the same value as a real "off" answer.
			return (Boolean)sdmClassMethods.get("logsFullLocation()").invoke(sdmLogger);
		} catch (Exception ex) {
			return false;
		}
	}
	
	public void logFullLocation(boolean enable){
		try {
			sdmClassMethods.get("logFullLocation(boolean)").invoke(sdmLogger, enable);
		} catch (Exception ex) {
		}
	}
	
	public void log(int logLevel, String tag, String message, Throwable thr, String location) {
		try {
			// The int level is boxed and unboxed like in setLogLevel. The target must declare the
			// parameters in exactly the order int, String, String, Throwable, String.
			sdmClassMethods.get("log(int,java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger,logLevel,tag,message,thr,location);
		} catch (Exception ex) {
		}
	}
	
	public void cleanUp(int threshold) {
		try {
			// threshold is forwarded unchanged; any check of its range is left to the target.
			sdmClassMethods.get("cleanUp(int)").invoke(sdmLogger,threshold); 
		} catch (Exception ex) {
		}
	}
		
	public void terminate(){
		try {
			// Only the wrapped object is invoked; this adapter keeps its map and reference, so
			// later calls still reach the same object.
			sdmClassMethods.get("terminate()").invoke(sdmLogger); 
		} catch (Exception ex) {
		}
	}	
	
	public boolean logsToAndroid(){
		try {
			// false doubles as the result when the method is missing or fails.
			return (Boolean) sdmClassMethods.get("logsToAndroid()").invoke(sdmLogger);
		} catch (Exception ex) {
			return false;
		}
		
	}
	
	public void logToAndroid(boolean logsToAndroid){
		try {
			sdmClassMethods.get("logToAndroid(boolean)").invoke(sdmLogger, logsToAndroid);
		} catch (Exception ex) {
		}
		
	}	

	
	public Vector<?> getLogElements(int amountRequested) {
		try {
			// Returns null when the method is missing, the call fails or the result is not a
			// Vector, so callers must check for null before using the result.
			return (Vector<?>) sdmClassMethods.get("getLogElements(int)").invoke(sdmLogger, amountRequested);
		} catch (Exception ex) {
			return null;
		}
	}

	public Vector<?> getLogElementsByTag(String tagToFind) {
		try {
			return (Vector<?>) sdmClassMethods.get("getLogElementsByTag(java.lang.String)").invoke(sdmLogger, tagToFind);
		} catch (Exception ex) {
			return null;
		}
		
	}

	/**
	 * Both longs are boxed for invoke and passed as start then stop; this method does not check
	 * their order.
	 */
	public Vector<?> getLogElementsByTimeStamp(long startTime, long stopTime) {
		try {
			return (Vector<?>) sdmClassMethods.get("getLogElementsByTimeStamp(long,long)").invoke(sdmLogger,startTime,stopTime);
		} catch (Exception ex) {
			return null;
		}
		
	}
	
	public Vector<?> getLogElementsByPID(long pID) {
		try {
			return (Vector<?>) sdmClassMethods.get("getLogElementsByPID(long)").invoke(sdmLogger,pID);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public Vector<?> getLogElementsByCorrelationId(String correlationId) {
		try {
			return (Vector<?>) sdmClassMethods.get("getLogElementsByCorrelationId(java.lang.String)").invoke(sdmLogger,correlationId);
		} catch (Exception ex) {
			return null;
		}
	}	
	
	public void write(Writer writer) {
		try {
			// The key asks for a BufferedWriter parameter. If writer is another kind of Writer,
			// invoke throws IllegalArgumentException, which is swallowed and nothing is written,
			// so callers must pass a BufferedWriter.
			sdmClassMethods.get("write(java.io.BufferedWriter)").invoke(sdmLogger, writer);
		} catch (Exception ex) {
		}
		
	}	
	
	/**
	 * Neither this nor disableNonCriticalLogging forwards anything to the target, so calling them
	 * has no effect.
	 */
	public void enableNonCriticalLogging() {
		// Do nothing
	}
	
	public void disableNonCriticalLogging() {
		// Do nothing
	}

	public boolean isNonCriticalLoggingEnabled() {

		// Always false, whether or not the enable or disable methods were called.
		return false;
	}	

	/**
	 * Returns the wrapped object itself, giving callers direct access to its members that this
	 * adapter does not bridge.
	 */
	public Object getSDMLoggerAsObject() {
		return sdmLogger;
	}
}
