package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * This view displays the image from the URL configured for the given image id.
 */
public class MAFImageView extends ImageView {

	private String mURL;
	private File mCacheDir;
	/**
	 * These are JVM-wide system properties, so once set they apply to every later HTTP connection
	 * in the process, not just this view.
	 */
	private static final String PARAMETER_PROXY_HOST = "http.proxyHost"; 
	private static final String PARAMETER_PROXY_PORT = "http.proxyPort"; 
	private static final String PARAMETER_MD5 = "MD5";
	
	private static final String LOG_TAG = "MAFImageView";

	public MAFImageView(Context context) {
		super(context);
	}

	/**
	 * Creates the view from cache directory
	 * @param context
	 * @param imgCacheDir Cache directory. Image will be cached here.
	 * @param imageId Id of the image whose properties are read from the color palette
	 */
	public MAFImageView(Context context, File imgCacheDir, String imageId) {
		super(context);
		init(imgCacheDir, imageId);
	}

	/**
	 * Creates the view from cache directory
	 * @param context
	 * @param imgCacheDir Cache directory. Image will be cached here.
	 * @param imageId Id of the image whose properties are read from the color palette
	 * @param attrs
	 * @param defStyle
	 */
	public MAFImageView(Context context, File imgCacheDir, String imageId, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(imgCacheDir, imageId);
	}

	/**
	 * Creates the view from cache directory
	 * @param context
	 * @param imgCacheDir Cache directory. Image will be cached here.
	 * @param imageId Id of the image whose properties are read from the color palette
	 * @param attrs
	 */
	public MAFImageView(Context context, File imgCacheDir, String imageId, AttributeSet attrs) {
		super(context, attrs);
		init(imgCacheDir, imageId);
	}

	/**
	 * This is the internal method. set's the URL, cache directory. Spawns the Async thread to download the image and persist.
	 * @param imgCacheDir
	 * @param imgId
	 */
	private void init(File imgCacheDir, String imgId) {

		try {
			// With no properties for the id, nothing is downloaded and the view stays empty. Any
			// exception is only logged.
			HashMap<String, String> imageProperties = MAFColorPalette.getInstance().getImageProperties(imgId);
			if (imageProperties != null) {
				String url= imageProperties.get("url");
				String proxyhost = imageProperties.get("proxyhost");
				String proxyport = imageProperties.get("proxyport");
				this.mURL = url;
				this.mCacheDir = imgCacheDir;
				if(proxyhost!=null)
					System.getProperties().setProperty(PARAMETER_PROXY_HOST,proxyhost);
				if(proxyport !=null)
					System.getProperties().setProperty(PARAMETER_PROXY_PORT,proxyport);
				DownloadImageTask downloadImageTask = new DownloadImageTask();
				// The task reads mURL rather than its argument; both hold the same value here.
				downloadImageTask.execute(url);
			} 
		} catch (Exception e) {
			MAFLogger.e(LOG_TAG, "init() got an exception = " + e.getMessage(), e);
		}

	}

	public MAFImageView(Context context, Bitmap bm) {
		super(context);
		setImageBitmap(bm);
	}
	
	/**
	 * Inner class to handle downloading the image
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Runs off the UI thread and returns null on an IOException. decodeStream also returns
		 * null for data it cannot decode.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {

			Bitmap bm = null;
			HttpURLConnection conn = null;
			try {
				URL aURL = new URL(mURL);
				conn = (HttpURLConnection)aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "IOException", e);
			} finally {
				if(conn != null) {
					conn.disconnect();
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result clears the image; only a non-null bitmap is written to the cache.
			setImageBitmap(result);
			//persist the image at cache
			if (result != null) {
				PersistImageTask task = new PersistImageTask();
				task.execute(result);
			}
		}
	}

	/**
	 * Returns the HashCode of the URL. This is the file name which is used to persist in cache. 
	 * @param url
	 * @return hex MD5 digest of the URL, or the URL itself if hashing fails
	 */
	public static String getHashCode(String url) {

		String retValue = url;
		try {
			MessageDigest md = MessageDigest.getInstance(PARAMETER_MD5);
			md.reset();
			md.update(url.getBytes("UTF-8"));
			byte[] messageDigest = md.digest();

			StringBuffer buffer = new StringBuffer();        
			for (int i = 0; i < messageDigest.length; i++)
				buffer.append(Integer.toHexString(0xFF & messageDigest[i]));

			retValue = buffer.toString();

		} catch (NoSuchAlgorithmException e) {
			MAFLogger.e(LOG_TAG, "The preferred algorith doesn't exist: MD5",e);
		} catch (UnsupportedEncodingException e) {
			MAFLogger.e(LOG_TAG, "Exception occured while string to byte encoding",e);
		}
		return retValue;     
	}

	/*
	 * Inner class to handle Persisting the image to file system. 
	 */
	private class PersistImageTask extends AsyncTask<Bitmap, Void, Void> {
		@Override
		protected Void  doInBackground(Bitmap... bitmaps) {
			FileOutputStream os = null;
			Bitmap bmapToSave = bitmaps[0];
			try {
				// Overwrites any existing file of the same name. PNG is lossless, so the quality
				// value 90 is ignored.
				os = new FileOutputStream(new File(mCacheDir.getAbsolutePath(), MAFImageView.getHashCode(mURL)));
				bmapToSave.compress(Bitmap.CompressFormat.PNG, 90, os);
				os.close();
			} catch (FileNotFoundException e) {
				MAFLogger.e(LOG_TAG, "File not found",e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "IOException",e);
			}
			return null;
		}
	}

}
