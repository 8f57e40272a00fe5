/*
 * Gives callers one place to obtain formatters. The Context, the optional custom factory and the
 * formatter cache are all static, so every instance, including the lazily created shared one, sees
 * the same state. initWithContext should run before getFormatter, because the stored Context is
 * passed to the factory on each creation and stays null until it is set. Formatters are created by
 * the custom factory after registerCustomFactory, and otherwise by the default factory.
 */
package com.sap.maf.tools.formatterapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MAFFormatterFacade {

	private static Context context = null;
	private static MAFFormatterFactory defFact = new MAFDefaultFormatterFactory();
	private static MAFFormatterFactory custFact = null;
	/**
	 * Only registerCustomFactory changes this, and only to true; no method here sets it back.
	 */
	private static boolean isCustomFactory = false;
	private static Map<String,MAFFormatter> formatterCollection = null;
	private static MAFFormatterFacade mafformatterFacade = null;
	
	 public void initWithContext(Context ctx)
	{
		   context = ctx; 
	}
	 
	 public synchronized void registerCustomFactory(MAFFormatterFactory mff)
	 {
		 custFact = mff;
		 isCustomFactory = true;
	 }
	 
	 public static MAFFormatterFacade getSharedInstance()
	 {
		 if(mafformatterFacade == null)
		 {
			 mafformatterFacade = new MAFFormatterFacade(); 
		 }
		 return mafformatterFacade;
	 }
	 
	 public static boolean isCustom()
	 {
		 return isCustomFactory;
	 }
	 
	 public static void deleteFormatters()
	 { 
		 // Dropping the map makes the next getFormatter start a fresh cache and create its
		 // formatters again.
		 formatterCollection  = null;
	 }
	 
	 /**
	  * Formatters are cached by type string and reused until deleteFormatters. The custom factory
	  * is tried first, and the default factory only when it returns null. The pattern is parsed on
	  * every call, for a new formatter and for a cached one.
	  */
	 public synchronized MAFFormatter getFormatter(String formatterType,Object pattern)
	 {
		 MAFFormatter temp=null;
		 
		 if (formatterCollection == null) {
			formatterCollection = new HashMap<String, MAFFormatter>();
		}
		// The lookup uses the exact type string, while the default factory matches
		// case-insensitively, so "currency" and "Currency" become two separate cache entries.
		if (!formatterCollection.containsKey(formatterType)) {
			if (isCustomFactory) {
				temp = custFact.createFormatter(formatterType, context);
				if (temp != null) { 
					formatterCollection.put(formatterType,
							custFact.createFormatter(formatterType, context));
					formatterCollection.get(formatterType).parsePattern(pattern);
					return formatterCollection.get(formatterType);
				} else {
					temp = defFact.createFormatter(formatterType, context);
					if (temp != null) {
						formatterCollection.put(formatterType,
								defFact.createFormatter(formatterType, context));
						formatterCollection.get(formatterType).parsePattern(pattern);
						return formatterCollection.get(formatterType);
					} else
						return null;
				}
			}else{ //default factory will be used
				temp = defFact.createFormatter(formatterType, context);
				if (temp != null) {
					formatterCollection.put(formatterType,
							defFact.createFormatter(formatterType, context));
					formatterCollection.get(formatterType).parsePattern(pattern);
					return formatterCollection.get(formatterType);
				} else
					return null;
			}
		} else {
			// Every caller gets the same cached object, so this re-parse also changes the pattern
			// seen by anyone already holding it.
			formatterCollection.get(formatterType).parsePattern(pattern);
			return formatterCollection.get(formatterType);

		}
		   
	 }
}
