/*
 * Interface for XML tag handlers: handle reads from an XmlPullParser with a path and returns
 * configuration; validate checks a path.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFException;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

interface MAFTagHandler {

    MAFConfigurationInterface handle(XmlPullParser xmlPullParser, List<String> path) throws MAFException;

    void validate(List<String> path);

}
