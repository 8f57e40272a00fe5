/*
 * Stores and retrieves the files of a named configuration bundle kept under the app's private
 * files directory, in a root folder named by the lowercased configuration name. The static methods
 * build that root: extractAndStoreConfigBundle unpacks a zip stream into it, parseTileAndLanguages
 * parses the extracted language and layout files and writes the results back through
 * putParsedLanguageConfiguration and putParsedTileConfiguration, and putStyleConfig saves a style
 * file. An instance built for the same configuration name reads those results back, along with
 * images, custom resources, the style file and offline data. Apart from the constructor and the
 * recursive file search, each method pairs logEntering with logExiting in a finally block, so the
 * exit is logged whether the method returns or throws.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Paths are built by string concatenation onto dir, which is why several constants start with
 * File.separator. Instance methods read from the root chosen in the constructor. Static methods
 * take a context and a name and derive the same root themselves, so reads only find what the
 * writes produced when both use the same name.
 */
class MAFResourceRepository {

    /**
     * Joined after the root and followed by language and country, giving paths such as
     * <root>/demo/android/offlinedata_de_de.
     */
    private static final String OFFLINEDATA_PREFIX = File.separator + "demo" + File.separator + "android" + File.separator + "offlinedata_"; 
    private static final String _MAF_LOGGER_TAG = "MAFExt." + MAFResourceRepository.class.getSimpleName();	
	private static final String PARSED_TILE_CONFIG_STORE_FILE = "parsedtileconfig";
	
	private static final String TILE_CONFIG_DIR = "tiles";
	private static final String LANGUAGE_CONFIG_DIR = "strings";
	private static final String STYLE_CONFIG_DIR = "styles";
    private static final String STYLE_CONFIG_FILE = "style.xml";
    
	private static final String LANG_CONFIG_PREFIX = "language.";
	private static final String LANG_CONFIG_SUFFIX = ".xml";

	/**
	 * Custom resources live under ext in the root, and readCustomConfigurationResource appends the
	 * lowercased resource name after the trailing separator.
	 */
	private static final String CUSTOM_RESOURCES_DIR = File.separator + "ext" + File.separator;	
	/**
	 * Image root; getImage may insert a density folder after it, for example img/android/hdpi/.
	 */
	private static final String IMAGES_DIR = File.separator + "img" + File.separator + "android" + File.separator;

    /**
     * Relative to the root, it matches the meta-inf entry of the extracted bundle.
     * parseTileAndLanguages reads this file as properties to log the Runtime-Version value.
     */
    private static final String MANIFEST_FILE = File.separator + "meta-inf" + File.separator + "manifest.mf";
    private static final String VERSION_INFO = "Runtime-Version"; 
    /**
     * Kept so that getImage can look up the current display density.
     */
    private Context savedContext;

	/**
	 * Root folder of this configuration: the files directory plus the lowercased name, fixed at
	 * construction.
	 */
	private File dir;

	/**
	 * Rejects a null or empty name with MAFConfigurationException before any path is built.
	 */
	MAFResourceRepository(final Context context, final String configName) {
		this.savedContext = context;
		if(configName == null || configName.length() <= 0){
			throw new MAFConfigurationException("Configuration name missing");
		}
		// Lowercased with Locale.US, the same way the static writers do it. For example,
		// "MyConfig" resolves to <files>/myconfig for both reading and writing.
		this.dir = new File(context.getFilesDir() + File.separator + configName.toLowerCase(Locale.US));
	}

	/**
	 * Returns the image located on the specific location.
	 * 
	 * @param imageSource
	 *            name of the requested image file
	 * @return Requested image 
	 */
	public Drawable getImage(String imageSource) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getImage", "imageSource");
        try{
    		// Bundle file names are lowercased during extraction, so the requested name is
    		// lowercased too, or the lookups would not match.
    		imageSource = imageSource.toLowerCase(Locale.US);
    		// The density-specific folder is tried first. For example, densityDpi 240 with
    		// "logo.png" gives <root>/img/android/hdpi/logo.png, and for densities without a
    		// prefix the path is just <root>/img/android/logo.png.
    		String fileName = dir + IMAGES_DIR + getDensityPrefix(savedContext) + imageSource;
    		File image = new File(fileName);
    		if (image.exists()) {
    			return Drawable.createFromPath(image.getPath());
    		}
    		
    		// Falls back to a recursive search of the whole image tree, which also accepts a file
    		// named imageSource followed by a dot and more text. Null is returned when nothing
    		// matches.
    		List<File> images = searchAll(new File(dir + IMAGES_DIR), imageSource);
    		if (images.isEmpty()) {
    			    return null;
    		}
    		
    		// When several files match, the first one found wins. Its position depends on the
    		// order File.listFiles returns, and that order is not guaranteed to be sorted.
    		return Drawable.createFromPath(images.get(0).getPath());
    	}finally{
    	    logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
	}

	/**
	 * Reads the parsed tile configuration stored in the configuration directory
	 * and returns MAFConfiguration
	 * 
	 * 
	 * @return MAFConfiguration Parsed MAF configuration structure
	 */
	public MAFConfiguration getParsedTileConfiguration(){
	    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
	    long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getParsedTileConfiguration ()");
	    try{
    		// Written by putParsedTileConfiguration. A missing file means no parse has happened
    		// yet, and it yields null rather than an exception.
    		File parsedConfigFile = new File(this.dir, PARSED_TILE_CONFIG_STORE_FILE);
    		if(!parsedConfigFile.exists()) {
    			return null;
    		}
    		BufferedReader r = null;
    		try{
    			MAFConfiguration parsedConfig = new MAFConfiguration();
    			FileInputStream mIS  = new FileInputStream(parsedConfigFile);
    			InputStreamReader mISR = new InputStreamReader(mIS, Charset.forName("UTF-8"));
    			r = new BufferedReader(mISR);
    			parsedConfig.read(r);	
    			return parsedConfig;
    		}catch(MAFException e){
    			throw e;
    		}catch (Exception e) {
    			String msg = "ResourceRepository error during reading configuration";
    			MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, msg);
    			throw new MAFConfigurationException(msg, e);
    		}finally{
    			// Closing the outermost reader also closes the underlying file stream. A failure
    			// here is only logged, so it cannot replace the returned result or an earlier
    			// exception.
    			if(r != null){
    				try {
    					r.close();
    				} catch (IOException e) {
    					//simply log error
    					MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Error closing file");
    				}
    			}
    		}
    	}finally{
    	    logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
	}
	
	/**
	 * Reads the parsed language configuration stored in the configuration directory
	 * and returns MAFLanguageConfiguration
	 * 
	 * 
	 * @return MAFLanguageConfiguration Parsed MAF language configuration structure
	 */
	public MAFLanguageConfiguration getParsedLanguageConfiguration(String languageConfigName){
	    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getParsedLanguageConfiguration (name)");
        try{
    		MAFLanguageConfiguration parsedConfig  = new MAFLanguageConfiguration();
    		// The name is lowercased to match putParsedLanguageConfiguration, which stores files
    		// such as "language.en.xml" directly in the root rather than in the strings folder.
    		File languageConfig = new File(this.dir, languageConfigName.toLowerCase(Locale.US));
    		if(!languageConfig.exists()) {
    			return null;
    		}
    		
    		BufferedReader r = null;
    		try {
    			FileInputStream mIS  = new FileInputStream(languageConfig);
    			InputStreamReader mISR = new InputStreamReader(mIS, Charset.forName("UTF-8"));
    			r = new BufferedReader(mISR);
    			parsedConfig.read(r);	
    			return parsedConfig;
    		}catch(MAFException e){
    			throw e;
    		}catch (Exception e) {
    			String msg = "ResourceRepository error during reading configuration";
    			MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, msg);
    			throw new MAFConfigurationException(msg, e);
    		}finally{
    			if(r != null){
    				try {
    					r.close();
    				} catch (IOException e) {
    					//simply log error;
    					MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Error closing file");
    				}
    			}
    		}
    	}finally{
    	    logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
	}
		
	/**
     * Read the custom resource that contains custom configuration that to be used for <br>
     * custom settings.<br>
     * 
     * @param name
     * @return InputStream
     */
	public InputStream readCustomConfigurationResource(String name) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.readCustomConfigurationResource (name)");
        try{
    	    // Resolves to <root>/ext/<lowercased name>. A missing file raises
    	    // MAFConfigurationException instead of returning null.
    	    String fileName = dir + CUSTOM_RESOURCES_DIR + name.toLowerCase(Locale.US);
            File file = new File(fileName);
            if (!file.exists()) {
                throw new MAFConfigurationException("Custom resource not found in /ext directory of congiguration bundle.");
            }
            
            // The caller owns the returned stream and must close it. A FileNotFoundException, for
            // example from a file removed after the existence check, is wrapped the same way.
            return (new FileInputStream(new File(fileName)));
        } catch (FileNotFoundException e) {
            throw new MAFConfigurationException("Custom resource not found in /ext directory of congiguration bundle.", e);
        }finally{
          logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}
	
	/**
	 * Package-private writer used by parseTileAndLanguages. It derives the root from the context
	 * and the name, so it works without an instance, and I/O errors propagate as IOException.
	 */
	static void putParsedTileConfiguration(
			Context context, String configName, MAFConfiguration config) throws IOException {
		
	    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
	    long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.putParsedTileConfiguration (config, context)");
	    try{
    		//Setup the folder
    		File configDir = new File(context.getFilesDir() + File.separator + configName.toLowerCase(Locale.US));
    		if(!configDir.exists()){
    			configDir.mkdirs();
    		}
    		
    		// Any earlier parsed file is deleted and recreated, so the new content fully replaces
    		// the old content instead of overlaying it.
    		File file= new File(configDir + File.separator + PARSED_TILE_CONFIG_STORE_FILE);
    		if(file.exists()) {
    			file.delete();
    		}
    		//Write the new one
    		file.createNewFile();
    		// UTF-8 here matches the charset that getParsedTileConfiguration reads with.
    		FileOutputStream fo = new FileOutputStream(file);
            OutputStreamWriter foWriter = new OutputStreamWriter(fo, Charset.forName("UTF-8"));
    		BufferedWriter bw = new BufferedWriter(foWriter);
    		try {
    			config.write(bw);
    			bw.flush();
    		}finally{
    			// Closing the buffered writer flushes it and closes the wrapped writer and file
    			// stream, even when write throws.
    			bw.close();
    		}
    	}finally{
    	   logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
	}
	
	/**
	 * 
	 * Put the parsed language configuration into the configuration directory
	 * 
	 * @param context  - Activity context to access physical repository on the device 
	 * @param configName
	 * @param languageConfigName
	 * @param config
	 * @throws IOException
	 */
	public static void putParsedLanguageConfiguration(
			Context context, String configName, String languageConfigName , MAFLanguageConfiguration config)
					throws IOException {
 	
	    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
	    long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.putParsedLanguageConfiguration (name, config, context)");
	    try{
    		File configDir = new File(context.getFilesDir() + File.separator + configName.toLowerCase(Locale.US));
    		if(!configDir.exists()){
    			configDir.mkdirs();
    		}
    		
    		// Stored under the lowercased language file name in the root, for example
    		// "language.de.xml". This is the name getParsedLanguageConfiguration must be given to
    		// read it back.
    		File file= new File(configDir, languageConfigName.toLowerCase(Locale.US));
    		if(file.exists()) {    			
    			file.delete();
    		}
    		
    		file.createNewFile();
    		
    		FileOutputStream fo = new FileOutputStream(file);
	        OutputStreamWriter foWriter = new OutputStreamWriter(fo, Charset.forName("UTF-8"));
    		BufferedWriter bw = new BufferedWriter(foWriter);
    		try{
    			config.write(bw);
    			bw.flush();
    		}finally{
    			bw.close();
    		}
    	}finally{
    		logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
	}
	
    /**
     * Copies a raw stream byte for byte into <root>/<configName>; unlike the other paths, this
     * name is not lowercased. The finally block closes both the output and the caller's input
     * stream, and an IOException becomes MAFConfigurationException.
     */
    public void saveConfigStream(String configName, InputStream input, Context context) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.saveInputStream", "configName", "input", "context");
        FileOutputStream fos = null;
        try {
            File newFile = new File(dir, configName);
            newFile.createNewFile();
            fos = new FileOutputStream(newFile);
            // Copies in 16 KB chunks. read returns -1 only at the end of the stream, and write
            // uses the count actually read, so a short last chunk is written without padding.
            byte[] buff = new byte[16384];
            int read;
            while ((read = input.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }
            fos.close();
        } catch (IOException e) {
            String msg = "ResourceRepository error during saving config stream";
            MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, msg);
            throw new MAFConfigurationException(msg, e);
        }
        finally {
            // The output stream is closed again here in case the copy failed before the close
            // inside the try block. Close errors are only logged.
            try {
                if(fos != null)
                    fos.close();
                input.close();
            } catch (IOException e) {
                String msg = "ResourceRepository error during closing config stream";
                MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, msg);
            }
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Maps the three classic density buckets to folder names. For example, DENSITY_MEDIUM (160
     * dpi) gives "mdpi/".
     */
    private String getDensityPrefix(final Context context){
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getDensityPrefix (context)");
        try{
    		DisplayMetrics dm = context.getResources().getDisplayMetrics();
    		switch (dm.densityDpi) {
    		case DisplayMetrics.DENSITY_LOW:
    		    return "ldpi" + File.separator;
    		case DisplayMetrics.DENSITY_MEDIUM:
    		    return "mdpi" + File.separator ;
    		case DisplayMetrics.DENSITY_HIGH:
    		    return "hdpi" + File.separator;
    		// Any other density, such as 320 dpi, gets no subfolder, so getImage looks directly
    		// under img/android.
    		default:
    			return "";
    		}
    	}finally{
    	   logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
    }
	
	
	
	/**
	 * Unpacks a zip stream into <files>/<lowercased configName>. Entries are written one at a
	 * time, and each resolved path is checked against the canonical files directory before
	 * anything is created. MAFException passes through, and other failures are wrapped in
	 * MAFConfigurationException.
	 */
	public static void extractAndStoreConfigBundle(Context context,
			InputStream inputStream, String configName) {
		FileOutputStream jfos = null;
		ZipInputStream zipIn= null;
	        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
	        long lId = logger.logEntering(_MAF_LOGGER_TAG,
	                "'MAFResourceRepository.extractAndStoreConfigBundle(context, inputStream, configName)'");
		try {
		    
	            if (configName == null || configName.length() <= 0) {
	                throw new MAFConfigurationException("Configuration name missing");
	            }	
	    
	            // Uses the same root derivation as the constructor, so an instance built with the
	            // same name reads what is extracted here.
	            File saveDir = new File(context.getFilesDir(), configName.toLowerCase(Locale.US));
    		    
	            if(saveDir.exists()){
    			    saveDir.delete();
    		    }
    		
    		    saveDir.mkdirs();
    
            	zipIn = new ZipInputStream(inputStream);
    		    ZipEntry zipentry;
    		    //Entries must stay inside the application's files directory
	                String contextDirectory = context.getFilesDir().getCanonicalPath() + File.separator;
                    // Each getNextEntry call positions the zip stream at the next entry's data,
                    // and the loop ends when it returns null. contextDirectory is canonical and
                    // ends in a separator, so a sibling folder such as "files2" cannot pass the
                    // prefix checks.
                    while ((zipentry = zipIn.getNextEntry()) != null) {
			            if(zipentry.isDirectory()){	
                            // getCanonicalFile resolves ".." segments, so an entry such as
                            // "../../x/" resolves outside the files directory and is rejected
                            // before mkdirs runs.
                            File newDir = new File(saveDir, zipentry.getName()).getCanonicalFile();
                            if(!newDir.getPath().startsWith(contextDirectory)) {
                                throw new MAFConfigurationException("Malicious file operation during storing configuration bundle directory:" + newDir);
                            }
                           
                            if (!newDir.exists()) {
                                newDir.mkdirs();
                            }    
                            
                            continue;
                        }
                        // File entry names are lowercased, which matches the lowercased lookups of
                        // the instance readers.
                        File newFile = new File(saveDir, zipentry.getName().toLowerCase(Locale.US)).getCanonicalFile();
                        
                       File parentDir = newFile.getParentFile();
                       // Creates parent folders for file entries whose directory entry is absent
                       // or comes later in the archive, after the same containment check.
                       if(null != parentDir && !parentDir.equals(saveDir)){
                          if(!parentDir.getPath().startsWith(contextDirectory)) {
                            throw new MAFConfigurationException("Malicious file operation during storing configuration bundle directory:" + parentDir);
                          }
                        
                          if (!parentDir.exists()) {
                            parentDir.mkdirs();
                          }
                        }
					    							   
                        // The resolved file itself must also lie under the files directory before
                        // it is created or written.
                        if(!newFile.getPath().startsWith(contextDirectory)) {
                            throw new MAFConfigurationException("Malicious file operation during storing configuration bundle file:" + newFile);
                        }			    
                        								
                        newFile.createNewFile();
                        jfos = new FileOutputStream(newFile);
                                                
                        final int BUFFER = 16384;
                        byte[] byteArray = new byte[BUFFER];
                        int read = -1;
                        if(jfos != null) {
                            // On a ZipInputStream, read returns -1 at the end of the current
                            // entry, not of the whole archive, so only this entry's bytes are
                            // copied.
                            while ((read = zipIn.read(byteArray)) > -1) {
                                jfos.write(byteArray, 0, read);
                            }
                        }
                        //Allow only one stream to be opened
                                            
                        if(jfos != null) {
                            jfos.close();
                            // Nulling the field after closing stops the finally block from closing
                            // it again, and it keeps no more than one output file open at a time.
                            jfos = null;
                        }
                                            
                      }
                                                            
                  } catch (MAFException e) {
                      throw e;
                  } catch (Exception e) {
                      // Any other exception, including I/O errors and invalid zip data, is wrapped
                      // with the store-failure message.
                      throw new MAFConfigurationException("Failed to store configuration bundle file", e);
                  }finally{
                      try {
                          // Closing the zip stream also closes the input stream passed in by the
                          // caller.
                          if(zipIn != null)
                              zipIn.close();
                      } catch (IOException e) {
                          //simply log error. 
                          logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
                      }
                        
                       try {
                           if(jfos != null)
                               jfos.close();
                       } catch (IOException e) {
                           logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
                       }
                        
                        logger.logExiting(_MAF_LOGGER_TAG, lId);
                      }
	}
	
	/**
	 * Must run after extractAndStoreConfigBundle. It reads the extracted strings folder, tiles
	 * layout and manifest from the root, parses them with MAFConfigurationParser, and writes the
	 * parsed results back into the root. Any failure, including a missing layout or manifest file,
	 * surfaces as MAFConfigurationException.
	 */
	public static void parseTileAndLanguages(Context context, String configName) {	
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, 
				"'MAFDefaultConfigManager.parseTileAndLanguages(context,configName,validFlag,savedFlag)'");
			
		FileInputStream languageConfigurationFis = null;
		FileInputStream mafConfigurationFis = null;
		FileInputStream manifestFis = null;
		try {
            if(configName == null || configName.length() <= 0){
                throw new MAFConfigurationException("Configuration name missing");
            }
            
            MAFConfigurationParser parser = new MAFConfigurationParser();
            String configRoot = context.getFilesDir() + File.separator + configName.toLowerCase(Locale.US);
            //Start with the language configuration
		    File dir = new File(configRoot + File.separator + LANGUAGE_CONFIG_DIR);
	        // listFiles returns null when the strings folder is missing, and in that case language
	        // parsing is skipped without error.
	        File[] languageConfigs = dir.listFiles();	        
	        if( null != languageConfigs && languageConfigs.length> 0){
	            String fileName = null;
    		    for(File file: languageConfigs){
    		        fileName = file.getName().toLowerCase(Locale.US);
    		        // Only names that contain "language." and end in ".xml" are parsed. For
    		        // example, "Language.de.xml" becomes "language.de.xml"; other files are
    		        // ignored.
    		        if(fileName.contains(LANG_CONFIG_PREFIX) && fileName.endsWith(LANG_CONFIG_SUFFIX)){
    		            languageConfigurationFis = new FileInputStream(file);
                        
                        MAFLanguageConfiguration config = parser.parseLanguageConfiguration(languageConfigurationFis);
                        
                        // The lowercased file name becomes the stored name, so it is the name
                        // getParsedLanguageConfiguration expects.
                        putParsedLanguageConfiguration(context, configName, fileName, config);
    		        }
    		        
    		        // Each language stream is closed and cleared within its own iteration. The
    		        // finally block then only has to close a stream left open by an exception.
    		        if(languageConfigurationFis != null){
                        languageConfigurationFis.close();
                        languageConfigurationFis = null;
                    }
    		    }
	        }
	        
	        
	        List<MAFConfigurationConstants.FormFactorEnum> formFactors = new ArrayList<MAFConfigurationConstants.FormFactorEnum>();
	        // valueOf needs an enum constant spelled exactly "phone". Otherwise it throws
	        // IllegalArgumentException, which the catch below wraps.
	        formFactors.add(MAFConfigurationConstants.FormFactorEnum.valueOf("phone"));
            String layoutConfig = null;
            // The device's form factor picks the layout: a phone reads tiles/layout_phone.xml, and
            // anything else reads tiles/layout_tablet.xml.
            if (MAFDeviceDataResolver.isFormFactor(context, formFactors.toArray(new MAFConfigurationConstants.FormFactorEnum[0]))){
                layoutConfig = "layout_phone.xml";
            } else {
                layoutConfig = "layout_tablet.xml";
            }
	        File tileConfigFile = new File(configRoot + File.separator + TILE_CONFIG_DIR + File.separator + layoutConfig);
	        
	        // Unlike the strings folder, the layout file is required. If it is missing,
	        // FileNotFoundException aborts the call, and the parsed language files already written
	        // stay in place.
	        mafConfigurationFis = new FileInputStream(tileConfigFile);
	        MAFConfiguration config = parser.parseLayoutConfiguration(mafConfigurationFis);	        
	        
	        putParsedTileConfiguration(context, configName, config);
	        
            //Parse version info
            File manifestFile = new File(configRoot + MANIFEST_FILE);
            // The manifest is parsed as a Java properties file. The value read is only logged, and
            // a missing key logs null.
            Properties manifestProperties = new Properties();
            manifestFis = new FileInputStream(manifestFile);
            manifestProperties.load(manifestFis);
            logger.log(Log.INFO, _MAF_LOGGER_TAG, "MAF Extensibility version info:" + VERSION_INFO + "=" + manifestProperties.getProperty(VERSION_INFO));
	    } catch (Exception e) {
            throw new MAFConfigurationException("Failed to process configuration bulndle file", e);
        }finally{
            try {
                if(languageConfigurationFis != null)
                    languageConfigurationFis.close();
            } catch (IOException e) {
                //simply log error. 
                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
            }
            
            try {
                if(mafConfigurationFis != null)
                    mafConfigurationFis.close();
            } catch (IOException e) {
                //simply log error. 
                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
            }
            try {
                if(manifestFis != null)
                    manifestFis.close();
            } catch (IOException e) {
                //simply log error. 
                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
            }
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Saves the given stream as <root>/styles/style.xml and replaces any existing file. The input
	 * stream is not closed here, so the caller keeps ownership of it, and any failure is wrapped
	 * in MAFConfigurationException.
	 */
	public static void putStyleConfig(Context context, String configName, InputStream styleConfig) {

	    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
	    long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.putStyleConfig (context, configName, styleConfig)");
	    FileOutputStream fos = null;
	    try{
	      //Setup the folder
	      File styleConfigDir = new File(context.getFilesDir() + File.separator + configName.toLowerCase(Locale.US) + File.separator + STYLE_CONFIG_DIR);
	      if(!styleConfigDir.exists()){
	        styleConfigDir.mkdirs();
	      }
	    
	      File file= new File(styleConfigDir, STYLE_CONFIG_FILE);
	      if(file.exists()) {
	        file.delete();
	      }
	      //Write the new one           
	      fos = new FileOutputStream(file);
	      byte[] buff = new byte[16384];
	      int read;
	      // Uses the same 16 KB chunked copy as saveConfigStream and writes only the bytes
	      // actually read.
	      while ((read = styleConfig.read(buff)) != -1) {
	        fos.write(buff, 0, read);
	      }
	      fos.close();
	    } catch (Exception e) {
	      throw new  MAFConfigurationException("Failed to save style config stream", e);        
	    }finally {
	        try {
	                if(fos != null) {
	                    fos.close();
	                }
	            } catch (IOException e) {
	                //simply log error. 
	                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Failed to close stream!");
	            }
	      logger.logExiting(_MAF_LOGGER_TAG, lId);
	    }
  }

  /**
   * Opens the style file saved by putStyleConfig. If it is missing, the FileNotFoundException is
   * wrapped, and the caller must close the returned stream.
   */
  public InputStream getSyleConfig() {
    
    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getSyleConfig ()");
    try{
      File styleConfigDir = new File(dir, STYLE_CONFIG_DIR);
      
      File styleFile = new File(styleConfigDir, STYLE_CONFIG_FILE);
      
      return new FileInputStream(styleFile);
    } catch (Exception e) {
      throw new  MAFConfigurationException("Failed to find style config", e);
    } finally{
      logger.logExiting(_MAF_LOGGER_TAG, lId);
    }
  }
  
  /**
   * Searches depth-first over the directory tree, recursing into each subfolder and collecting
   * matches in listing order.
   */
  private List<File> searchAll(File directoryToSearch, String fileName) {        
      List<File> returnList = new ArrayList<File>();
      // Extension match: for "logo", the filter "logo." accepts "logo.png" and "logo.9.png" but
      // not "logo2.png". An exact name match is also accepted.
      String fileNameFilter = fileName + ".";
      File[] fileList = directoryToSearch.listFiles();
      String currentName = null;
      // listFiles gives null for a missing or unreadable folder, so the search yields an empty
      // list instead of failing.
      if(fileList == null)
          return returnList;
      
      for(File file: fileList)
      {
          currentName = file.getName();
          if (file.isDirectory())
          {
              returnList.addAll(searchAll(file, fileName));
          } else if (currentName.equals(fileName) || currentName.startsWith(fileNameFilter))
          {
              returnList.add(file);
          }
      }
      return returnList;
  }

  /**
   * Lists the offline data folder for the default locale, trying language plus country first and
   * then the language alone. Returns null when neither folder qualifies.
   */
  public File[] getOfflineData() {
      MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
      long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFResourceRepository.getOfflineData ()");
      
      try {
          
          Locale locale = Locale.getDefault();
          // For example, the locale de_DE gives <root>/demo/android/offlinedata_de_de.
          String dirName = dir + OFFLINEDATA_PREFIX + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toLowerCase();
          logger.log(Log.INFO, _MAF_LOGGER_TAG, "Searching offline data in " + dirName);
          File offlineDataDir = new File(dirName);
          File[] fileList = offlineDataDir.listFiles();
          // A folder counts only when it has more than one entry. A folder with a single entry is
          // treated like a missing one, and the search moves on.
          if (fileList != null && fileList.length > 1) {
              return fileList;
          }
          
          // Falls back to the language alone, for example <root>/demo/android/offlinedata_de.
          dirName = dir + OFFLINEDATA_PREFIX + locale.getLanguage().toLowerCase();
          logger.log(Log.INFO, _MAF_LOGGER_TAG, "Searching offline data in " + dirName);
          offlineDataDir = new File(dirName);
          fileList = offlineDataDir.listFiles();
          if (fileList != null && fileList.length > 1) {
              return fileList;
          }
          
          return null;
          
      } finally{
          logger.logExiting(_MAF_LOGGER_TAG, lId);
        }

  }

}
