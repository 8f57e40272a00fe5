/*
 * Loads the IMO channel class by name at run time, creates an instance with its no-argument
 * constructor and calls its methods through reflection. The constructor caches the class's
 * declared methods under signature strings. Each wrapper looks up its method by an exact key and
 * invokes it on the stored instance. Reflection exceptions are logged rather than passed on,
 * through MAFLogger or through the supportability logger that getIMOChannelInstance sets up.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

public class IMOChannelReflection {
    private static final String LOG_TAG = "IMOReflectionHandler";
    private static final String IMOChannelClassName = "com.sap.maf.tools.logon.imo.IMOChannel";
    /**
     * Keys have the form name(type1,type2), such as "deleteIMOUser()"; a key with no entry makes
     * get return null, so the following invoke throws NullPointerException, which the wrappers do
     * not catch.
     */
    private volatile HashMap<String, Method> IMOClassMethods;
    /**
     * Static, so every IMOChannelReflection shares one target object, and each new construction
     * replaces it.
     */
    private static Object IMOChannel;
    /**
     * Assigned only in getIMOChannelInstance; the other wrappers check for null before using it,
     * because they may run first.
     */
    private ClientLogger smpLogger;

    public IMOChannelReflection ( ) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Throws ClassNotFoundException when the class is not on the class path; newInstance
        // requires an accessible no-argument constructor.
        Class<?> IMOChannelClass = Class.forName (IMOChannelClassName);
        IMOChannel = IMOChannelClass.newInstance ( );
    	// getDeclaredMethods includes non-public methods but not inherited ones, so only methods
    	// declared directly on the IMO class can be looked up.
    	initializeMethodCache(IMOChannelClass.getDeclaredMethods());
    }
    
    // Caches the methods keyed by their signature, e.g. "name(type1,type2)".
    private void initializeMethodCache(Method[] methods)
    {
        IMOClassMethods = new HashMap<String, Method>();

        for (final Method m : methods)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(m.getName()).append('(');
            Type[] params = m.getGenericParameterTypes();
            for (int j = 0; j < params.length; j++)
            {
                // Plain classes contribute their binary name, such as "java.lang.String"; generic
                // types use toString, such as "java.util.HashMap<java.lang.String,
                // java.lang.String>".
                String param = (params[j] instanceof Class) ? ((Class<?>)params[j]).getName() : 
                                params[j].toString();
                // For a varargs method, a trailing "[]" on the last parameter's text becomes
                // "...".
                if ((m.isVarArgs() == true) && (j == (params.length - 1))) {
                    param = param.replaceFirst("\\[\\]$", "...");
                }
                sb.append(param);

                // Parameters are joined with a bare comma and no space, so lookup keys must use
                // the same format exactly.
                if (j < params.length - 1)
                    sb.append(',');
            }
            sb.append(')');
            IMOClassMethods.put(sb.toString(), m);
        }
    }


    public LogonChannel getIMOChannelInstance (Context ctx, LogonCoreContext logonContext, String appId, LogonCoreListener lcListener,
            RegistrationManager regMan) {
    	
    	// The wrappers below log through this logger when supportability is on, so it is set
    	// before any of them can log.
    	smpLogger = Supportability.getInstance().getClientLogger(ctx,"com.sap.smp.logoncore");
    	
        try {
        	// The key must list the five parameter types in declaration order, exactly as
        	// initializeMethodCache built it; the stored instance is passed as the receiver.
        	return (LogonChannel) IMOClassMethods.get(
        			"getInstance(android.content.Context,com.sap.maf.tools.logon.core.LogonCoreContext,java.lang.String,com.sap.maf.tools.logon.core.LogonCoreListener,com.sap.maf.tools.logon.core.reg.RegistrationManager)").invoke(
            IMOChannel, ctx, logonContext, appId, lcListener, regMan ); 
        } catch (IllegalArgumentException e) {
            // Each catch block uses the same rule: MAFLogger when supportability is off, otherwise
            // the supportability logger.
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG,  e.getLocalizedMessage() );
            } else {
            	smpLogger.logError(e.getLocalizedMessage());
            }
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability ( )) {
                MAFLogger.e (LOG_TAG,  e.getLocalizedMessage() );
            } else {
            	smpLogger.logError(e.getLocalizedMessage());
            }
        } catch (InvocationTargetException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
            	smpLogger.logError(e.getLocalizedMessage());
            }
        }

        // Reached only after one of the caught exceptions has been logged, so callers must handle
        // a null channel.
        return null;
    }
    
    /**
     * Invokes the IMO class's no-argument deleteIMOUser; failures are logged and the method
     * returns normally.
     */
    public void deleteIMOUser() {
        try {
          IMOClassMethods.get("deleteIMOUser()").invoke(IMOChannel);
        } catch (IllegalArgumentException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance ( ).isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (InvocationTargetException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        }
    }
    
    /**
     * Passes the listener straight to the IMO method of the same name; failures are logged, not
     * rethrown.
     */
    public void httpsProcedure(LogonCoreListener lgcl) {
        try {
            IMOClassMethods.get("httpsProcedure(com.sap.maf.tools.logon.core.LogonCoreListener)").invoke(IMOChannel, lgcl);
        } catch (IllegalArgumentException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (InvocationTargetException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        }
    }
    
    /**
     * The three declared exceptions are caught and logged inside, so the invoke call never passes
     * them on to callers.
     */
    public void startClient() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        try {
            IMOClassMethods.get("startClient()").invoke(IMOChannel);
        } catch (IllegalArgumentException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (IllegalAccessException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        } catch (InvocationTargetException e) {
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                MAFLogger.e (LOG_TAG, e.getLocalizedMessage( ) );
            } else {
                if(smpLogger != null) {
                    smpLogger.logError(e.getLocalizedMessage());
                }
            }
        }
    }
}
