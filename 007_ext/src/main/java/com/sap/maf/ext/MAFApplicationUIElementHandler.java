package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for the root level UIElement tags. Attributes and child tags are handled
 * by the inherited UI element handling.
 */
class MAFApplicationUIElementHandler extends MAFUIElementHandler {
  
  /**
   * No additional validation is done for application UI elements.
   */
  public void validate(List<String> tagProcess) {

  }

  /**
   * This method parses contents of tag - UIElement and returns MAFApplicationUIElementConfiguration Object on success.
   * @throws MAFException
   */
  public MAFApplicationUIElementConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

      int attrCount = parser.getAttributeCount();

      MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

      MAFApplicationUIElementConfiguration mafConfiguration = new MAFApplicationUIElementConfiguration();

      for (int i = 0; i < attrCount; ++i) {

          // Attributes outside the accepted namespace are ignored, not rejected.
          if (! configHelper.isValidXMLNS( parser.getAttributeNamespace(i)))  {
              continue;
          }

          String name = parser.getAttributeName(i);
          // The platform attribute is accepted but not passed on to the base attribute handling.
          if (configHelper.parserEquals(name, "platform")) {
              //Skip and continue
          } else {
              // The attribute name is pushed before the base handling, so errors raised there name
              // the attribute in the path.
              tagProcess.add(name);
              super.handleAttribute(mafConfiguration, parser, tagProcess, i);
          }
      }
      try {
          int event = parser.next();
          String name = parser.getName();

          // Stops at END_DOCUMENT (1) or at this element's own END_TAG (3).
          while (1 != event && !(3 == event && configHelper.parserEquals(name, "UIElement"))) {

              switch (event) {

                  case XmlPullParser.START_TAG :
                      // A foreign-namespace child is consumed with its whole subtree.
                      if (!configHelper.isValidXMLNS(parser.getNamespace())) {
                          // Found an element of a different XMLNS (platform extension) which we don't care
                          // for Android here. We simply skip it with its children
                          configHelper.skipTag(parser);
                          break;
                      }
                      // Trigger corresponding Tag Handler
                      tagProcess.add(name);
                      // Every child in the accepted namespace goes to the base tag handling, which
                      // alone decides whether that tag is allowed.
                      super.handleTag(mafConfiguration, parser, tagProcess);
                      break;

                  case XmlPullParser.END_TAG :
                      // Found the end of a Tag. If the name equals than the
                      // expected, there is a closing to be done
                      int last = tagProcess.size() - 1;
                      if (last >= 0 && configHelper.parserEquals("UIElement", parser.getName())) {
                          tagProcess.remove(last);
                      } else {
                          throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
                      }

                      break;

                  case XmlPullParser.TEXT :

                      // Text content is not allowed here;
                      // whitespace-only text is ignored
                      String textNode = parser.getText().trim();
                      // Whitespace-only text passes. Any other character data fails.
                      if (textNode != null && textNode.length() > 0) {
                          throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
                      }
                      break;

                  default :
                      break;
              }
              event = parser.next();
              name = parser.getName();
          }
          // Pops this element's own path entry once its closing tag has been reached.
          int last = tagProcess.size() - 1;
          if (last >= 0) {
              tagProcess.remove(last);
          } else {
              throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
          }

      } catch (ClassCastException e) {
          throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
      } catch (XmlPullParserException e) {
          throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
      } catch (IOException e) {
          throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
      }
      // This has no effect here, since validate() adds no checks for application UI elements.
      validate(tagProcess);
      return mafConfiguration;
  }


}
