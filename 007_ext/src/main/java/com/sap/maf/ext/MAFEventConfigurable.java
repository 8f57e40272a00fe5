/*
 * Contract for objects that carry event-to-action configuration; Util holds shared implementations
 * that search a list of MAFEventConfiguration by event id, ignoring case.
 */
package com.sap.maf.ext;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("javadoc")
interface MAFEventConfigurable {

    boolean hasActionsForEvent(String eventId);

    List<MAFActionConfiguration> getActionsForEvent(String eventId);

    static class Util {

        public static boolean hasActionsForEvent(List<MAFEventConfiguration> events, String eventId) {
            if (eventId == null) {
                return false;
            }
            // Linear scan: an event with a null id never matches, and when ids repeat the first
            // match wins.
            for (MAFEventConfiguration event : events) {
                if (eventId.equalsIgnoreCase(event.getEventId())) {
                    return true;
                }
            }
            return false;
        }

        public static List<MAFActionConfiguration> getActionsForEvent(List<MAFEventConfiguration> events, String eventId) {
            if (eventId == null) {
                return new ArrayList<MAFActionConfiguration>();
            }
            // A match returns that event's own action list, while a miss or a null id returns a
            // new empty list, so changes to a miss are not stored anywhere.
            for (MAFEventConfiguration event : events) {
                if (eventId.equalsIgnoreCase(event.getEventId())) {
                    return event.getActions();
                }
            }
            return new ArrayList<MAFActionConfiguration>();
        }
    }
}
