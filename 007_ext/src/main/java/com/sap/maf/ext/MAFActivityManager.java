package com.sap.maf.ext;

import android.app.Activity;
import android.util.Log;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;

import java.util.HashMap;
import java.util.Map;

/**
 * MAF Activity Manager is responsible for the creation of activity State instances as well as the management of MAF core contexts.
 */
public final class MAFActivityManager {

    /**
     * Holds only static state and methods and is never instantiated.
     */
    private MAFActivityManager() {
    }

    /**
     * Provides the <code>MAFActivityState</code> for the given activity.<BR>
     * If the non-configuration instance of the activity (<code>Activity.getLastNonConfigurationInstance()</code>)
     * is an activity state created by this manager, it is reused; otherwise a new state is created.
     * The resulting state is associated with the given activity.
     * @param activity The activity to associate the <code>MAFActivityState</code> instance with.
     * @return The state of the very same activity instance, i.e. the one which has been provided to the API.
     */
    public static MAFActivityState provideActivityState(Activity activity) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId;

        MAFDefaultActivityState result;

        lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "provideActivityState", "activity");

        try {
            // A state from this manager that the previous activity instance returned as its
            // non-configuration instance is reused, so it survives configuration changes.
            Object nci = activity.getLastNonConfigurationInstance();
            if (nci != null) {
                if (nci instanceof MAFDefaultActivityState) {
                    result = (MAFDefaultActivityState) nci;
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Previous activity stat has been restored for the new activity instance");
                } else {
                    // Any other non-configuration object is left alone, and a fresh state is
                    // created instead.
                    mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Non-configuration instance associated with activity is not an Activty State. " + "Possible miss-use of the ActivityManager. " + "Further details can be found in the Javadoc documentation of MAFActivityState.");
                    result = new MAFDefaultActivityState();
                }
            } else {
                result = new MAFDefaultActivityState();
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New activity stat has been created for the activity");
            }

            // Rebinds a reused state to the new activity, so it never keeps pointing at the
            // previous instance.
            result.setActivity(activity);

            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    static long createCoreContext(MAFApplicationErrorListener errorListener) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId;

        lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createCoreContext");

        try {

            // Ids start at 0 and go up by one per call, so the first three contexts get 0, 1 and
            // 2.
            long coreId = coreIdSequence++;
            MAFCoreContext newCoreContext = new MAFCoreContext();
            newCoreContext.setErrorListener(errorListener);

            coreContexts.put(coreId, newCoreContext);
            // After the post-increment, coreIdSequence - 1 equals coreId.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New core context has been created with id: ", Long.toString((coreIdSequence - 1)));

            return coreId;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    static MAFCoreContext getCoreContext(long coreId) {

        // Yields null for an id that was never created or has been released.
        return coreContexts.get(coreId);
    }

    static void releaseCoreContext(long coreId) {

        // Removing an unknown id leaves the map unchanged. Ids are never reused, because the
        // sequence only moves forward.
        coreContexts.remove(coreId);
    }

    private static long coreIdSequence;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFActivityManager";

    /**
     * A context stays here until releaseCoreContext is called with its id.
     */
    private static final Map<Long, MAFCoreContext> coreContexts = new HashMap<Long, MAFCoreContext>();
}
