package com.sap.maf.tools.formatterapi;

import android.content.Context;

/**
 * Creates the formatters that MAFFormatterFacade hands out. An application registers its own
 * factory with MAFFormatterFacade.registerCustomFactory; a null result means the type is unknown.
 */
public interface MAFFormatterFactory {

	MAFFormatter createFormatter(String type, Context ctx);

	MAFFormatter createFormatter(String type, String pattern, Context ctx);
}
