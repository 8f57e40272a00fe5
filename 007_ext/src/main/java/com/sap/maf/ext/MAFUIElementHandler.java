package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

abstract class MAFUIElementHandler implements MAFTagHandler {

    private static final List<String> notAllowedEvents = Arrays.asList(
        "onAfterCreate", "onBeforeAppear", "onAfterAppear", "onAfterDataLoad", 
        "onOrientationChange", "onContextChanged", "onGlobalContextChanged");

    /**
     * Handles one attribute of a UI element tag; only platform, type and orientation are accepted,
     * and platform is accepted but does not change the configuration.
     */
    void handleAttribute(MAFUIElementConfiguration mafConfiguration, final XmlPullParser parser, final List<String> tagProcess, final int position) 
        throws MAFException {
        final String name = parser.getAttributeName(position);
        MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
        if (configHelper.parserEquals(name, "platform")) {
            // ignore
        } else if (configHelper.parserEquals(name, "type")) {
            mafConfiguration.setType(parser.getAttributeValue(position));
        } else if (configHelper.parserEquals(name, "orientation")) {
            mafConfiguration.setOrientation(parser.getAttributeValue(position));
        } else {
            // The attribute name is added to the tag path before the throw, so the error message
            // shows where parsing stopped.
            tagProcess.add(name);
            throw new MAFConfigurationException(
                "Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": " +
                "Invalid Attribute: '" + tagProcess.toString() + "' at: " + tagProcess.toString());
        }
    }

    /**
     * Handles the Event, P and Format child tags; the result is applied only when platform is
     * absent or equals "Android" ignoring case, and any other tag name throws.
     */
    public void handleTag(MAFUIElementConfiguration mafConfiguration, final XmlPullParser parser, final List<String> tagProcess) {
        final String name = parser.getName();
        final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
        if (configHelper.parserEquals(name, "Event")) {
            final MAFEventHandler tagHandler = configHelper.getEventHandler();
            final String platformAttribute = parser.getAttributeValue(null,"platform");
            // in case the platform attribute is not supported by the device
            // this tag is not relevant, parse but does not process i.e.
            // this code is branched by tag name -> if not Android
            // we should skip handling (the handler also does parsing)
            if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
                MAFEventConfiguration event = tagHandler.handle(parser, tagProcess);
                // The check runs before the event is added, so an override that throws keeps the
                // event out of the configuration.
                checkEvents(event);
                mafConfiguration.addEvent(event);
            } else {
                tagHandler.handle(parser, tagProcess);
            }
        } else if (configHelper.parserEquals(name, "P")) {
            final MAFParameterHandler tagHandler = configHelper.getParameterHandler();
            final String platformAttribute = parser.getAttributeValue(null,"platform");
            // in case the platform attribute is not supported by the device
            // this tag is not relevant, parse but does not process i.e.
            // this code is branched by tag name -> if not Android
            // we should skip handling (the handler also does parsing)
            if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
                mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
            } else {
                tagHandler.handle(parser, tagProcess);
            }
        } else if (configHelper.parserEquals(name, "Format")) {
            final MAFFormatHandler tagHandler = configHelper.getFormatHandler();
            final String platformAttribute = parser.getAttributeValue(null,"platform");
            // in case the platform attribute is not supported by the device
            // this tag is not relevant, parse but does not process i.e.
            // this code is branched by tag name -> if not Android
            // we should skip handling (the handler also does parsing)
            if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
                // A later Format tag replaces an earlier one, while events and parameters
                // accumulate.
                mafConfiguration.setFormatter(tagHandler.handle(parser, tagProcess));
            } else {
                tagHandler.handle(parser, tagProcess);
            }
        } else {
            throw new MAFConfigurationException(
                "Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": " +
                  "Invalid Tag '" + name + "' at: " + tagProcess.toString());
        }
    }
    
    /**
     * can be overriden by extending classes to do further verification
     * of events at import/parsing time
     * 
     * @param event
     */
    public void checkEvents(MAFEventConfiguration event){
    }
    
}
