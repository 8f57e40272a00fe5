package com.sap.maf.ext;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.sap.maf.ext.api.MAFTile;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for resolving device properties such as form factor and rotation.
 */
class MAFDeviceDataResolver
{


	/**
	 * Logging constant.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDeviceDataResolver";

	/**
	 * Device displays with this dpi are categorized as TV.
	 */
	private static final int DENSITY_TV = 213;
	/**
	 * Displays with a DPI of at least 320 are categorized as xhigh.
	 */
	private static final int DENSITY_XHIGH = 320;

	/**
	 * Minimum screen diagonal in inches at which isFormFactor treats the device as a tablet.
	 */
	private static final float TABLET_INCHSIZE_LIMIT = 5;

	/**
	 * Same values as the reverse constants in ActivityInfo. getOrientationConstant returns them
	 * only on Gingerbread and later.
	 */
	private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
	private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;

	/**
	 * The API level defined by the underlying operating system.
	 */
	private static final int APILEVEL = Integer.valueOf(android.os.Build.VERSION.SDK);


	/**
	 * -1 means not yet determined. The first isRotation call that has a context sets it, and every
	 * later call in the process reuses that value.
	 */
	private static int DEFAULT_ORIENTATION = -1;


	/**
	 * Checks if the device uses one of the given {@link MAFConfigurationConstants.FormFactorEnum form factors}.
	 * 
	 * 
	 * @param context		an Context instance which typically is the current Activity.
	 * @param formFactors	the {@link MAFConfigurationConstants.FormFactorEnum form factors} that should be checked.
	 * @return true if if the device uses at least one of the given form factors.
	 */	
	public static boolean isFormFactor(Context context, MAFConfigurationConstants.FormFactorEnum[] formFactors )
	{
		// Exit is logged in the finally block, so every early return below is covered.
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering( _MAF_LOGGER_TAG, "isFormFactor","context","formFactors");
		try{

			// A null context or form factor array never matches. An empty array also yields false,
			// because the loop never runs.
			if (context == null)
				return false;

			if (formFactors == null)
				return false;

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			float xInchWidth = (float) metrics.widthPixels / metrics.densityDpi;
			float yInchWidth = (float) metrics.heightPixels / metrics.densityDpi;
			// The diagonal is taken from inch sizes. For example, 960x1600 px at 320 dpi gives 3
			// and 5 inches, about 5.83 in diagonal, so it is a tablet. 640x960 px at 320 dpi gives
			// 2 and 3, about 3.6, so it is a phone.
			double inchSize = Math.sqrt(xInchWidth*xInchWidth + yInchWidth*yInchWidth);
			boolean isTablet = (inchSize >= TABLET_INCHSIZE_LIMIT);
			int densityDpi = metrics.densityDpi;
			// The first matching entry returns true. Density bands: low is below 160 dpi, medium
			// is 160 to 239, high is 240 to 319, and xHigh is 320 and above.
			for (MAFConfigurationConstants.FormFactorEnum formFactor : formFactors)
			{
				switch (formFactor)
				{
				case tablet:
					if (isTablet)
						return true;
					break;

				case phone:
					if (!isTablet)
						return true;
					break;

				case low:
					if (densityDpi < DisplayMetrics.DENSITY_MEDIUM)
						return true;
					break;

				case medium:
					if (densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH)
						return true;
					break;

				case high:

					if (densityDpi >= DisplayMetrics.DENSITY_HIGH && densityDpi < DENSITY_XHIGH)
						return true;
					break;
				case xHigh:
					if ( densityDpi >= DENSITY_XHIGH)
						return true;
					break;

				case phoneLow:
					if (!isTablet && densityDpi < DisplayMetrics.DENSITY_MEDIUM)
						return true;
					break;

				case phoneMedium:
					if (!isTablet && 
							(densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH))
						return true;
					break;

				case phoneHigh:
					if (!isTablet && (densityDpi >= DisplayMetrics.DENSITY_HIGH) && (densityDpi < DENSITY_XHIGH))
						return true;
					break;
				case phoneXHigh:
					if (!isTablet && densityDpi >= DENSITY_XHIGH)
						return true;
					break;

				case tabletLow:
					if (isTablet && densityDpi < DisplayMetrics.DENSITY_MEDIUM)
						return true;
					break;

				case tabletMedium:
					if (isTablet && 
							(densityDpi >= DisplayMetrics.DENSITY_MEDIUM && densityDpi < DisplayMetrics.DENSITY_HIGH))
						return true;
					break;

				case tabletHigh:
					if (isTablet && (densityDpi >= DisplayMetrics.DENSITY_HIGH) && (densityDpi < DENSITY_XHIGH))
						return true;
					break;

				case tabletXHigh:
					if (isTablet && densityDpi >= DENSITY_XHIGH)
						return true;
					break;

				// TV requires the tablet size and exactly 213 dpi. Any other density, even nearby,
				// does not count as TV.
				case tv:
					if (isTablet && densityDpi == DENSITY_TV)
						return true;
					break;

				default:
					break;
				}
			}
			return false;
		}finally{
			mafExtLogger.logExiting( _MAF_LOGGER_TAG,lId);
		}
	}

	/**
	 * Checks if the device current rotation is covered by the given
	 * rotation string as defined in the tile configuration.
	 * 
	 * @param context		an {@link Context} instance which typically is the current {@link android.app.Activity Activity}.
	 * @param orientation	the rotation strings that should be matched against the current rotation.
	 * @return	<code>true</code> if any defined rotation is equal to the current device rotation, otherwise <code>false</code>.
	 */

	public static boolean isRotation(Context context, String orientation)
	{

		// A null string becomes [All], which always matches. An empty or all-invalid string
		// becomes an empty list, which also matches.
		List<MAFTile.PhoneOrientation> PhoneOrientations =
		MAFDeviceDataResolver.getOrientations(orientation);

		return isRotation(context, PhoneOrientations);
	}

	/**
	 * Checks if the device current rotation is covered by the given rotation list.
	 * 
	 * @param context		an {@link Context} instance which typically is the current {@link android.app.Activity Activity}.
	 * @param PhoneOrientations	a list of rotation constants that should be matched against the current rotation.
	 * @return	<code>true</code> if any defined rotation is equal to the current device rotation, otherwise <code>false</code>.
	 */
	public static boolean isRotation(Context context, List<MAFTile.PhoneOrientation> PhoneOrientations)
	{
		// Reads the current rotation of the default display and delegates.
		Display display = ( (WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int deviceRotation = display.getRotation();        
		return isRotation( context, PhoneOrientations, deviceRotation);
	}

	
	/**
	 * Checks if the given rotation is covered by the rotation list.
	 * 
	 * @param context		an {@link Context} instance which typically is the current {@link android.app.Activity Activity}.
	 * @param PhoneOrientations	a list of rotation constants that should be matched against the current rotation.
	 * @param deviceRotation the current Rotation.
	 * @return	<code>true</code> if any defined rotation is equal to the given device rotation, otherwise <code>false</code>.
	 */
	public static boolean isRotation( Context context, List<MAFTile.PhoneOrientation> PhoneOrientations, int deviceRotation) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "isRotation", "context", "PhoneOrientations", "deviceRotation");
		try {
			// No restriction means every rotation matches. This is checked before the context, so
			// a null context still passes with an empty list.
			if (PhoneOrientations == null || PhoneOrientations.size() == 0)
				return true;

			if (context == null)
				return false;

			// determine the default orientation only once
			if( DEFAULT_ORIENTATION == -1 )
				DEFAULT_ORIENTATION = getDeviceDefaultOrientation( context);

			// check if default orientation is landscape
			if( DEFAULT_ORIENTATION == Configuration.ORIENTATION_LANDSCAPE )
				deviceRotation = (deviceRotation +1) % 4;

			// Entries are checked in list order. All matches at once, and constants not handled
			// below are skipped.
			for ( MAFTile.PhoneOrientation rotation : PhoneOrientations )
			{
				switch ( rotation )
				{

				case All:
					return true;

				case Portrait:
					if (deviceRotation == Surface.ROTATION_0 || deviceRotation == Surface.ROTATION_180)
						return true;
					break;

				case Landscape:
					if ( deviceRotation == Surface.ROTATION_90|| deviceRotation == Surface.ROTATION_270)
						return true ;
					break;

				case Portrait_up:
					if ( deviceRotation == Surface.ROTATION_0)
						return true;
					break;

				case Portrait_down:
					// before Gingerbread, reverse portrait falls back to portrait
					if (APILEVEL < Build.VERSION_CODES.GINGERBREAD &&  Surface.ROTATION_0 == deviceRotation)
						return true;
					if (deviceRotation == Surface.ROTATION_180)
						return true;
					break;

				case Landscape_right:
					if (deviceRotation == Surface.ROTATION_90)
						return true;
					break;

				case Landscape_left:
					// before Gingerbread, reverse landscape falls back to landscape
					if (APILEVEL < Build.VERSION_CODES.GINGERBREAD&& Surface.ROTATION_90 == deviceRotation)
						return true;
					if (deviceRotation == Surface.ROTATION_270)
						return true;
					break;

				default:
					break;
				}
			}
			return false;
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * Derives the natural orientation from the current rotation and the current configuration. Any
	 * combination other than the two landscape cases, including an undefined orientation, yields
	 * portrait.
	 */
	public static int getDeviceDefaultOrientation(Context context) {

		WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = context.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// unrotated device showing landscape: natural orientation is landscape
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)        {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		// rotated device showing portrait: natural orientation is landscape
		else if ((rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) &&
				config.orientation ==  Configuration.ORIENTATION_PORTRAIT)        {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else        {
			return  Configuration.ORIENTATION_PORTRAIT;
		}
	}	

	/**
	 * Parses the orientation string defined in the tile configuration to
	 * a list of matching enum values.
	 * 
	 * @param orientation	the orientation string as provided in the tile configuration
	 *         		or <code>null</code> if not set.
	 * @return list of {@link MAFTile.PhoneOrientation orientation constants} filled according to the matching orientation strings.
	 *         May be the empty list but not <code>null</code>.
	 *         If the parameter is not set (<code>null</code> value) a list with one value {@link MAFTile.PhoneOrientation#All} is returned.
	 */
	public static List<MAFTile.PhoneOrientation> getOrientations(String orientation)
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering( _MAF_LOGGER_TAG, "getOrientations","orientation");
		try{

			// A null string means "not set" and yields [All]. Callers never receive null.
			if( orientation == null)
			{
				List<MAFTile.PhoneOrientation> resultList= new ArrayList<MAFTile.PhoneOrientation>();
				resultList.add(MAFTile.PhoneOrientation.All);
				return resultList;
			}

			// "Portrait, Landscape_left" yields [Portrait, Landscape_left]. Blank pieces are
			// ignored. Names must match the enum constants exactly after trimming.
			String[] splittedOrientation =  orientation.split(",");

			List<MAFTile.PhoneOrientation> resultList= new ArrayList<MAFTile.PhoneOrientation>();
			for (String orientationSnippet : splittedOrientation) 
				if(orientationSnippet.trim().length() != 0){
					try{
						resultList.add( MAFTile.PhoneOrientation.valueOf(orientationSnippet.trim()));
					}
					catch(Exception e){
					mafExtLogger.log( Log.WARN,_MAF_LOGGER_TAG,"<<<<< Invalid orientation contant'");

					}
				}			
			return resultList;
		}finally{
			mafExtLogger.logExiting( _MAF_LOGGER_TAG,lId);

		}
	}


	/**
	 * Maps the orientation enumeration constants to the Android orientation constants 
	 * defined in {@link ActivityInfo}.
	 * @param rotation the Rotation.
	 * @return the Activityinfo screen orientation for the given MAF rotation.
	 */
	public static int getOrientationConstant(MAFTile.PhoneOrientation rotation)
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering( _MAF_LOGGER_TAG, "getOrientationConstant","rotation");
		try{
			int resultOrientation;

			// Before Gingerbread the reverse orientations map to their normal counterparts.
			int portrait_down = (APILEVEL < Build.VERSION_CODES.GINGERBREAD) ?
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: SCREEN_ORIENTATION_REVERSE_PORTRAIT;

					int landscape_left = (APILEVEL < Build.VERSION_CODES.GINGERBREAD) ?
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

							switch (rotation)
							{

							case Landscape:
							case Landscape_right:
								resultOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								break;

							case Portrait:
							case Portrait_up:
								resultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
								break;

							case Portrait_down:
								// before Gingerbread the normal Portrait is used
								// instead of reverse Portrait.
								resultOrientation = portrait_down;
								break;

							case Landscape_left:
								resultOrientation = landscape_left;
								break;

							// All and any other unmapped constant fall back to portrait.
							default:
								resultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
								break;
							}
		
		
		return resultOrientation;
		}finally{
			mafExtLogger.logExiting( _MAF_LOGGER_TAG,lId);

		}
	}

}
