package com.sap.maf.ext;

import android.view.ViewGroup;

public class MAFDimensionUtils {

	private MAFDimensionUtils() {
	}

	private static final String _MAF_LOGGER_TAG = "MAFDimensionUtils";

	/**
	 * Utility. Provides calculated value based on a given dimension string
	 * value.
	 * 
	 * @param dimension
	 *            string representing dimension.
	 * @param availableSpace
	 *            in pixels.
	 * @param density
	 *            display density.
	 * @param defaultValue
	 *            default value.
	 * @return calculated value.
	 */
	public static int calculateDimension(String dimension, int availableSpace,
			float density, int defaultValue) {
		// Layout enum names are always accepted here.
		MAFDimension mafDimension = createDimension(dimension, null, true);
		return mafDimension.get(availableSpace, density, defaultValue);
	}

	/**
	 * Checks run in a fixed order: "*" first, then layout enums when providesEnum is set, then
	 * numeric values with a suffix. A plain number is read as points, so "50%" is a percentage of
	 * 50 and "12" is 12 points. Input that cannot be parsed, such as "12dp" or null, yields
	 * MAFDefaultValueDimension and never throws.
	 */
	static MAFDimension createDimension(String dimension, String dimensionKind,
			boolean providesEnum) {
		MAFDimension mafDimension = null;
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger
				.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG,
				"'MAFDimensionUtils.createDimension(size, kind, canBeEnum)'");
		try {

			// Fill the remaining space
			if (MAFDimension.FILL_REMAINING_SPACE.equals(dimension)) {
				mafDimension = new MAFFillSpaceDimension();
				return mafDimension;
			}

			// check for layout enum values
			if (providesEnum) {
				try {
					MAFUIElementConfiguration.LayoutEnum layoutValue = MAFUIElementConfiguration.LayoutEnum
							.valueOf(dimension);
					// Enum constants other than these three fall through to numeric parsing.
					switch (layoutValue) {
					case fill_parent:
						return new MAFLayoutEnumDimension(
								ViewGroup.LayoutParams.FILL_PARENT);
					case match_parent:
						return new MAFLayoutEnumDimension(
								ViewGroup.LayoutParams.MATCH_PARENT);
					case wrap_content:
						return new MAFLayoutEnumDimension(
								ViewGroup.LayoutParams.WRAP_CONTENT);
					default:
						break;
					}
				} catch (Exception e) {
					// Value is no enum, so the concrete dimensions are tried
					// in the next step.
				}
			}

			// check for concrete dimensions
			try {
				if (dimension.endsWith(MAFDimension.PERCENTAGE_SUFFIX)) {
					mafDimension = new MAFPercentageDimension(
							Integer.parseInt(dimension.substring(0, dimension
									.length()
									- MAFDimension.PERCENTAGE_SUFFIX.length())));

				} else if (dimension.endsWith(MAFDimension.POINT_SUFFIX)) {
					mafDimension = new MAFPointDimension(
							Integer.parseInt(dimension.substring(0, dimension
									.length()
									- MAFDimension.POINT_SUFFIX.length())));

				} else if (dimension.endsWith(MAFDimension.PIXEL_SUFFIX)) {
					mafDimension = new MAFPixelDimension(
							Integer.parseInt(dimension.substring(0, dimension
									.length()
									- MAFDimension.PIXEL_SUFFIX.length())));
				} else {
					mafDimension = new MAFPointDimension(
							Integer.parseInt(dimension)); // the default
				}

			} catch (Exception e) {
				// Value not parsable, return the default value dimension.
				mafDimension = new MAFDefaultValueDimension();
			}

			return mafDimension;

		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
