package com.sap.maf.ext.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class implementing {@link MAFBusinessRequest}
 */
public abstract class MAFAbstractBusinessRequest implements MAFBusinessRequest {

    /**
     * The last initialization time
     */
    private static long lastInitiTime = 0L;

    /**
     * Method to return a unique initialization time for a {@link MAFAbstractBusinessRequest}
     * 
     * @return long
     */
    private static synchronized long getUniqueInitializationTime() {
        // If the clock does not exceed the last stored value, one is added to that value; for example, with a last
        // value of 1000 and a clock of 1000, the result is 1001.
        long initTime = System.currentTimeMillis();
        try {
            //initiation time can't be the same -> we utilize current time
            if (lastInitiTime < initTime) {
                return initTime;
            } else {
                initTime = lastInitiTime + 1;
                return initTime;
            }
        } finally {
            // The finally block stores the value actually returned, including the incremented one,
            // as the new last value.
            lastInitiTime = initTime;
        }
    }

    /**
     * Map of request parameters
     */
    private final Map<String, String> requestParameters = new HashMap<String, String>();

    /**
     * Initialization time of this {@link MAFAbstractBusinessRequest} 
     * initialized by {@link #getUniqueInitializationTime()}
     */
    private long initTime = getUniqueInitializationTime();

    @Override
    public long getRequestInitializationTime() {
        return this.initTime;
    }

    @Override
    public String getRequestParameter(String parameterName) {
        return requestParameters.get(parameterName);
    }

    @Override
    public Map<String, String> getRequestParameters() {
        final Map<String, String> resultMap = new HashMap<String, String>();
        // Callers get a copy, so changing the returned map never changes this request.
        resultMap.putAll(requestParameters);
        return resultMap;
    }

    @Override
    public void setRequestParameter(String parameterName, String parameterValue) {
        requestParameters.put(parameterName, parameterValue);
    }

    @Override
    public void setRequestParameters(Map<String, String> queryParameters) {
        // A null map is ignored; otherwise its entries are merged into the existing ones,
        // overwriting equal keys without clearing the rest.
        if (queryParameters != null) {
            this.requestParameters.putAll(queryParameters);
        }
    }

    @Override
    public String toString() {
        return "Params:"+this.requestParameters;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MAFBusinessRequest)) {
            return false;
        }
        final MAFBusinessRequest request = (MAFBusinessRequest) object;
        final Map<String, String> objectParameters = request.getRequestParameters();
        // Equal sizes are required first, so the loop only has to check this request's keys
        // against the other map.
        if (objectParameters.size() != requestParameters.size()) {
            return false;
        }
        for (Map.Entry<String, String> parameterEntry : requestParameters.entrySet()) {
            final String objectValue = objectParameters.get(parameterEntry.getKey());
            final String value = parameterEntry.getValue();
            // Two null values count as equal, and a key missing from the other map also matches a
            // null value here, because get returns null for both.
            if ((objectValue != null) && (value != null)) {
                if (!objectValue.equals(value)) {
                    return false;
                }
            } else if (objectValue != value) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Equal requests always have maps of equal size, so using the size keeps hashCode
        // consistent with equals; for example, any two requests with three parameters hash to 3.
        return this.requestParameters.size();
    }
}
