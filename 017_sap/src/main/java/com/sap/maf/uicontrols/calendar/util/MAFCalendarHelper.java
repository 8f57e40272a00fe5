/*
 * Looks up Android resource ids by name, one resource group per method, through
 * ResourceIdResolver, and turns string resources into text. It also has a helper that copies a set
 * into a new list. The methods keep no state and need only a Context.
 */
package com.sap.maf.uicontrols.calendar.util;

import android.content.Context;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MAFCalendarHelper {

	/**
	 * Copies the elements into a new ArrayList in the set's iteration order, so the caller can
	 * change the list without changing the set.
	 */
	public static <T> List<T> getListFromSet(Set<T> set) {
		List<T> ret = new ArrayList<T>();
		for (T t : set) {
			ret.add(t);
		}
		return ret;
	}

	public static int getId(Context context, String id) {
		return ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.id, id);
	}

	public static int getLayout(Context context, String id) {
		return ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.layout, id);
	}

	public static int getRaw(Context context, String id) {
		return ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.raw, id);
	}

	public static int getStyleable(Context context, String id) {
		return ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.styleable, id);
	}

	public static int[] getStyleables(Context context, String id) {
		return ResourceIdResolver.getStyleableIds(context, id);
	}

	/**
	 * A resolver result of -1 means the name was not found, and the method returns null instead of
	 * reading any text.
	 */
	public static String getString(Context context, String id) {
		int resId = ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.string, id);
		if (resId == -1) {
			return null;
		}
		return context.getText(resId).toString();
	}

	/**
	 * Returns defaultString when the name resolves to -1 and also when the text read back is null.
	 */
	public static String getString(Context context, String id,
			String defaultString) {
		int resId = ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.string, id);
		if (resId == -1)
			return defaultString;

		String ret = context.getText(resId).toString();

		return (ret != null) ? ret : defaultString;
	}

	public static int getDrawableId(Context context, String id) {
		return ResourceIdResolver.getResourceId(context,
				ResourceIdResolver.ResourceGroupEnum.drawable, id);
	}
}
