/*
 * Answers OData read requests from local data instead of the network. Feeds are looked up first in
 * an in-memory map keyed by an encoded URL, then in XML files that addOfflineData copied into the
 * app's offlinedata folder, whose names end with that encoded URL. Parsing needs the service
 * document and metadata: the four-argument constructor parses them from strings, and otherwise
 * requestFeed loads them lazily from files ending in servicedocument.xml and metadata.xml. Each
 * feed returned by requestFeed records every entry's atom id with its href, so getEntry can later
 * rebuild that entry's URL. getCollection can also deliver its result to the listener on a
 * background thread after a set delay.
 */
package com.sap.maf.sdm;

import android.content.Context;

import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.ISDMODataSchema;
import com.sap.mobile.lib.sdmparser.ISDMODataServiceDocument;
import com.sap.mobile.lib.sdmparser.SDMODataEntry;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OfflineSource implements SDMSourceInterface {
    private static final String OFFLINE_DATA_DIR = "offlinedata";
	private SDMPreferences preferences;
    private SDMLogger logger;
    private SDMParser parser;
    private ISDMODataServiceDocument serviceDocument;
    private ISDMODataSchema metadata;
    private String baseUrl;
    
    private Map<String,String> hrefByAtomId; // Key:AtomId
    
    /**
     * Entries never expire: a list stored by putFeedMap, putEntryMap or a file read is returned
     * until clearFeedMap runs or a later put replaces it.
     */
    private Map<String,List<ISDMODataEntry>> feedResponse; // Key:encoded URL
    
    private Context context;
    /**
     * Set only after the service document and metadata are parsed; while it is false, requestFeed
     * and newEntry call initialise first.
     */
    private boolean initialised=false;

    /**
     * Milliseconds the listener-based getCollection waits before calling its listener; 0 means the
     * listener is not called and the result is synchronous.
     */
    private long delay=0L;
    
    /**
     * Leaves the service document and metadata unset; they are loaded from the offline files on
     * the first requestFeed or newEntry.
     */
    public OfflineSource(Context context, String baseURL) throws SDMSourceException {
		this.baseUrl=baseURL;
		this.context = context;
    	hrefByAtomId = new HashMap<String,String>();
    	feedResponse = new HashMap<String,List<ISDMODataEntry>>();
		logger = new SDMLogger();
		preferences = new SDMPreferences(context, logger);
    	try {
			parser = new SDMParser(preferences,logger);
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}        
    }
    
    /**
     * Constructor that initialises the model within the constructor.
     * 
     * @param context
     * @param serviceDocument
     * @param metaData
     * @param baseURL
     * @throws SDMSourceException
     */
    public OfflineSource(Context context, String serviceDocument, String metaData, String baseURL) throws SDMSourceException {
    	this.baseUrl=baseURL;
    	this.context = context;
    	hrefByAtomId = new HashMap<String,String>();
    	feedResponse = new HashMap<String,List<ISDMODataEntry>>();
		logger = new SDMLogger();
		preferences = new SDMPreferences(context, logger);
    	try {
			parser = new SDMParser(preferences,logger);
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}        

    	try {
			// The schema parse needs the parsed service document, so this order is required;
			// either failure is wrapped and stops construction.
			this.serviceDocument = parser.parseSDMODataServiceDocumentXML(serviceDocument);
			this.metadata = parser.parseSDMODataSchemaXML(metaData, this.serviceDocument);
			this.initialised =true;
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}        
    }

    /**
     * Returns null when the folder is absent or no file matches. A parsed non-null list is cached
     * under the encoded URL, so the next request skips the disk.
     */
    private List<ISDMODataEntry> requestOfflineData(String url, final String collectionName) throws SDMSourceException {
		File dir = new File(context.getFilesDir() + "/" + OFFLINE_DATA_DIR);
		final String encodedUrl = encodeUrl(url);
		File[] files = dir.listFiles();

		files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				filename = filename.toLowerCase(Locale.US);
				if (filename.endsWith(encodedUrl.toLowerCase(Locale.US) + ".xml"))
					return true;
				else
					return false;
			}
		});
		if(files != null && files.length>0) {
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(files[0]);
				List<ISDMODataEntry> resultFeed = parser.parseSDMODataEntriesXML(fis, collectionName, metadata);
				if (resultFeed != null) {
					feedResponse.put(encodedUrl, resultFeed);
				}

				return resultFeed;
			} catch (Exception e) {
		    	throw new SDMSourceException("OfflineSource failed to load offline service document.", e);
		    } finally {
				try {
					if (fis != null) fis.close();
				} catch (IOException e) {
					MAFLogger.e("OfflineSource", "Unable to close stream", e);
				}
			}
		}
		return null;
    }
    
    /**
     * Each missing piece raises its own exception: an empty or absent folder, no file ending in
     * servicedocument.xml, or no file ending in metadata.xml. In every such case initialised stays
     * false, so the next request tries again.
     */
    private void initialise(Context context) throws SDMSourceException {
    	File dir = new File(context.getFilesDir() + "/" + OFFLINE_DATA_DIR);
    	File[] files = dir.listFiles();
    	if (files!=null && files.length>0) {
			files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					filename = filename.toLowerCase(Locale.US);
					if (filename.endsWith("servicedocument.xml")) return true; else return  false;
				}
			});
    		if (files!=null && files.length >0){
    			FileInputStream fis=null;
    			try{
    				fis = new FileInputStream(files[0]);
    				serviceDocument = parser.parseSDMODataServiceDocumentXML(fis);
    			}catch(Exception e){
    		    	throw new SDMSourceException("Parsing offline service document was failed.", e);
    			} finally {
    				try {
    					if (fis != null) fis.close();
    				} catch (IOException e) {
    					MAFLogger.e("OfflineSource", "Unable to close stream", e);
    				}
    			}

    			files = dir.listFiles(new FilenameFilter() {
    				public boolean accept(File dir, String filename) {
    					filename = filename.toLowerCase(Locale.US);
    					if (filename.endsWith("metadata.xml")) return true; else return  false;
    				}
    			});
    			if (files!=null && files.length >0){
    				FileInputStream is=null;
    				try{
    					is = new FileInputStream(files[0]);
    					// The schema is parsed against the service document just loaded, so that
    					// file must be read first.
    					metadata = parser.parseSDMODataSchemaXML(is, serviceDocument);
    				}catch(Exception e){
    			    	throw new SDMSourceException("Parsing offline metadata was failed.", e);
    				} finally {
    					try {
    						if (is != null) is.close();
    					} catch (IOException e) {
    						MAFLogger.e("OfflineSource", "Unable to close stream", e);
    					}
    				}
    				initialised=true;
    				return;
    			}else{
    		    	throw new SDMSourceException("Loading offline metadata was failed.");
    			}
    		}else{
    	    	throw new SDMSourceException("Loading offline service document was failed.");
    		}
    	}else{
	    	throw new SDMSourceException("Loading offline data was failed.");
    	}
    }
    
    private String buildCollectionURL(String collectionName) throws SDMSourceException {
        return this.buildHrefUrlWithParameter(collectionName, null);
    }
    
    /**
     * Builds a URL by concatenating base URL and the href value obtained from response or entryCache.
     * It also appends URI Parameters if specified.
     * @param href
     * @param uriParameter
     * @return
     * @throws SDMSourceException
     */
    private String buildHrefUrlWithParameter(String href, URIParameter uriParameter) throws SDMSourceException {
        StringBuilder queryStringBuilder = new StringBuilder (this.baseUrl);
        queryStringBuilder.append(href);

        if (uriParameter != null) {
            String parameterString = uriParameter.toParameterString();
            // An empty parameter string adds no '?'.
            if (parameterString.length() > 0) {
                queryStringBuilder.append("?").append( parameterString );
            }
        }
        
        try {
            URL url = new URL(queryStringBuilder.toString());
            // The multi-argument URI constructor quotes characters that are illegal in a URI, e.g.
            // a space becomes %20, and it drops any fragment; a malformed URL is wrapped in
            // SDMSourceException.
            URI uri = new URI(url.getProtocol(),url.getUserInfo(),url.getHost(),url.getPort(),url.getPath(),url.getQuery(),null);
            return uri.toString();
        } catch (Exception e) {
            throw new SDMSourceException(e);
        } 
    }
    
    /**
     * Not supported for offline data; always returns null.
     * @param entry The entry whose relation is getting url.
     * @param relationID The relationID
     * @param uriParameter UriParameter to be added.
     * @return null
     * @throws SDMSourceException
     */
    private String buildRelationUrlWithParameter(ISDMODataEntry entry, String relationID, URIParameter uriParameter) throws SDMSourceException {
        StringBuilder queryStringBuilder = new StringBuilder (this.baseUrl);
        return null;
    }
    /**
     * Gets the Link Url from an entry's link list if the relation matches 
     * @param entry The entry whose URL is getting
     * @param relationId
     * @return
     */
    private String getRelationHrefFromEntry(ISDMODataEntry entry, String relationId){
        // Both sides are trimmed before comparing, and the first link with a matching rel wins;
        // null means no such link exists.
        relationId = relationId.trim();
        List<ISDMODataLink> links = entry.getLinks();
        for(ISDMODataLink link: links) {
            if (link.getRel().trim().equals(relationId)) {
                return link.getHref();  
            }
        }
        return null;
    }
    
    /**
     * Gets the edit URL from the Link list of SDMODataEntry.
     * @param entry The ODataEntry to be passed for getting the edit link.
     * @return Edit Link in form of String.
     */
    private String getEditLinkFromEntry(ISDMODataEntry entry){
        return getRelationHrefFromEntry(entry,"edit");
    }
    
    /**
     * Gets the self link href of the entry, falling back to the edit link if it is empty.
     * @param entry The ODataEntry
     * @return
     */
    private String getLinkHrefFromEntry(ISDMODataEntry entry) {
        // A self link that is null or only whitespace falls back to the edit link, which may
        // itself be null.
        String result = entry.getSelfLink().getHref();
        if (result != null) result = result.trim();
        if (result == null || result.length() <= 0) {
            result = getEditLinkFromEntry(entry);
        }         
        return result;
    }

    /**
     * Parses with the current metadata, so the model should already be loaded; the list replaces
     * any earlier one stored under the same encoded URL.
     */
    public void putEntryMap(String entryUrl, String entryXml, String collectionID) throws SDMSourceException {
        try {
            List<ISDMODataEntry> entryList = parser.parseSDMODataEntriesXML(entryXml, collectionID, this.metadata);
            feedResponse.put(encodeUrl(entryUrl), entryList);
        } catch (Exception e) {
            throw new SDMSourceException(e);
        }
    }
    
    /**
     * @param entryMap
     * @return Map<String, ISDMODataEntry> key:atomID value:ISDMODataEntry
     * @throws SDMSourceException
     */
    private Map<String, ISDMODataEntry> parseEntryMap(Map<String, String> entryMap, String collectionID) throws SDMSourceException {

        Map<String, ISDMODataEntry> result = new HashMap<String, ISDMODataEntry>();
        for (Map.Entry<String, String> entry : entryMap.entrySet()) {
            List<ISDMODataEntry> list;

            try {
                list = parser.parseSDMODataEntriesXML(entry.getValue(), collectionID, this.metadata);
            } catch (Exception e) {
                throw new SDMSourceException(e);
            }

            // Each XML value must hold exactly one entry; zero or several abort the whole map with
            // an exception, while hrefs recorded for earlier values remain.
            if (list.size() != 1) {
                // invalid number of entries in the feed
                throw new SDMSourceException("...");
            }
            
            this.hrefByAtomId.put(list.get(0).getId(), this.getLinkHrefFromEntry(list.get(0)));

            // The returned map uses the input key, not the atom id; the atom id only keys
            // hrefByAtomId.
            result.put(entry.getKey(), list.get(0));

        }

        return result;
    }

    /**
     * Unlike requestFeed, this records no atom ids, so entries stored here reach getEntry only
     * after requestFeed has returned them.
     */
    public void putFeedMap(String feedUrl, String feedXml, String collectionID) throws SDMSourceException {
        try {
            feedResponse.put(encodeUrl(feedUrl), parser.parseSDMODataEntriesXML(feedXml, collectionID, this.metadata));
        } catch (Exception e) {
            throw new SDMSourceException(e);
        }
    }

    public void clearFeedMap() throws SDMSourceException {
        feedResponse.clear();
    }
    
    /**
     * Looks up a feed in the cached responses, falling back to the offline data files.
     * @param httpMethod the HTTP method code
     * @param url the full URL of the feed
     * @param forceRefresh force the refresh of feed for a given url
     * @param collectionId collection id of all the entries in the feed
     * @param failureMessage 
     * @return
     * @throws SDMSourceException 
     */
    private List<ISDMODataEntry> requestFeed(int httpMethod, String url, boolean forceRefresh, String collectionId, String failureMessage) throws SDMSourceException {
    	// Loads the model on first use, so with the two-argument constructor the offline files
    	// must be in place before the first request.
    	if(!initialised) initialise(context);
        String key = encodeUrl(url);
        List<ISDMODataEntry> result = feedResponse.get(key);
        // The in-memory map is checked first; the disk is read only on a miss.
        if (result == null) {
            result = requestOfflineData(url,collectionId);
        }
        if (result == null) {
            // A URL with no cached or file data returns null rather than throwing.
            MAFLogger.w("OfflineSource", "Requested URL cannot be found in demo data: " + url);
        } else {
            // Each entry read is mapped to its href, as SDMSource does, so getEntry finds it.
            for (ISDMODataEntry entry : result) {
                this.hrefByAtomId.put(entry.getId(), this.getLinkHrefFromEntry(entry));
            }
        }
        return result;
    }

    
    /**
     * Each of these characters becomes '_' so that a URL can serve as a map key and a file-name
     * suffix; as a result, different URLs such as 'a?b' and 'a/b' share one key.
     */
    private static char [] replacableChars = new char[]{'?',':','/','\\','=',' ','*'};
    
    private String encodeUrl(String url) {
    	String encodedUrl = url;
        for (char replacableChar : replacableChars) {
            encodedUrl = encodedUrl.replace(replacableChar, '_');
        }
        return encodedUrl;
    }
    
    @Override
    public SDMDataResult getCollection(final String collectionName, URIParameter oDataURI,
            boolean forceReload, final SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException {
		final List<ISDMODataEntry> collection = getCollection(collectionName,oDataURI,forceReload);
		// With no delay the list is only returned, flagged false, and the listener is not called.
		if(delay == 0L) return new SDMDataResult(collection, false);
		// Otherwise the same list is returned at once, flagged true, and a new thread also
		// delivers it to the listener after the delay; an interrupt only cuts the sleep short.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ignore) {
				}
				listener.onAsyncSuccess(collection);
			}
		}).start();
		return new SDMDataResult(collection, true);
	}
    
    private List<ISDMODataEntry> getCollection(final String collectionName, URIParameter oDataURI, boolean forceReload) throws SDMSourceException {    	
        String url = this.buildHrefUrlWithParameter(collectionName, oDataURI);
        int method = 1;
        String params = "";
        // The parameter text only goes into the failure message; the query itself comes from
        // buildHrefUrlWithParameter.
        if(oDataURI!=null) params = "?"+oDataURI.toParameterString();
        return this.requestFeed(method, url, forceReload, collectionName, "getCollection (" + collectionName + params );
	}
    
    @Override
    public ISDMODataEntry newEntry(String collectionName) throws SDMSourceException {
        if(!initialised) initialise(context);
        // Blank or whitespace-only names are rejected the same way as null.
        if (collectionName==null || collectionName.trim().length()==0) throw new IllegalArgumentException("collectionName cannot be null");
        metadata.getEntityTypeForCollection(collectionName);
        // The new entry holds only its collection id and schema, and it is not stored in any
        // cache.
        SDMODataEntry entry = new SDMODataEntry();
        entry.setCollectionId(collectionName);
        entry.setSchema(metadata);
        return entry;
    }


    @Override
    public SDMDataResult getRelation(ISDMODataEntry entry, String relationID,
            URIParameter uriParameter, boolean forceReload,
            SDMDataSourceListener<List<ISDMODataEntry>> listener)
            throws SDMSourceException {
        StringBuilder url = new StringBuilder();
        String params="";
        url.append(entry.getId());
        url.append("/");
        url.append(relationID);
        if (uriParameter !=null) params = uriParameter.toParameterString();
        if (uriParameter != null) {
            url.append("?"); 
            url.append( params );
        }
        int method = 1;
        // Entries are parsed under the source entry's collection id, not the collection of the
        // relation's target.
        List<ISDMODataEntry> result = this.requestFeed(method, url.toString(), forceReload, entry.getCollectionId(), "getRelation (" + entry.getId() + "/" + relationID + params );

        return new SDMDataResult(result, false);
    }

    @Override
	public SDMDataResult updateEntry(ISDMODataEntry entry, SDMDataSourceListener<Boolean> listener) throws SDMSourceException {
		return null;
	}


    @Override
    public SDMDataResult deleteEntry(ISDMODataEntry entry,
            SDMDataSourceListener<Boolean> listener) throws SDMSourceException {
        return null;
    }

	@Override
	public SDMSourceInterface loadModel() throws SDMSourceException {
		throw new IllegalStateException("loadModel() must not be called on an offline datasource");
	}

    @Override
    public SDMDataResult getEntry(String collectionName, String atomID, boolean forceReload,
            SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException {
        if (collectionName==null || collectionName.trim().length()==0) throw new IllegalArgumentException("collectionName cannot be null");
        // Only atom ids already recorded by requestFeed or parseEntryMap resolve; any other id
        // fails.
        String href = this.hrefByAtomId.get(atomID);
        if (href == null || href.trim().length() ==0) {
            throw new SDMSourceException("Unknown AtomId");
        }
        // The stored href is appended to baseUrl in the same way as a collection name, and the URL
        // is then looked up through the same cache and files.
        String wholeUrl = this.buildHrefUrlWithParameter(href, null);
        int method = 1;
        return new SDMDataResult(this.requestFeed(method, wholeUrl, forceReload, collectionName, "getEntry (" + collectionName), false);
    }

    @Override
    public SDMDataResult insertEntry(String collectionName, ISDMODataEntry entry,
            SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException {
    	throw new SDMSourceException("OfflineSource does not support creating entries.");
    }

    @Override
    public Set<String> getCreatableFor(String collectionName)
            throws SDMSourceException {
        // A new empty set on each call, so nothing is reported as creatable.
        return new HashSet<String>();
    }

    @Override
    public Set<String> getUpdatableFor(String collectionName)
            throws SDMSourceException {
        return new HashSet<String>();
    }

	@Override
	public void addOfflineData(File[] offlineDataObjects) throws SDMSourceException{
		// Save offlineDataObjects into local folder
    	File offlineDataTarget = new File(context.getFilesDir() + "/" + OFFLINE_DATA_DIR);
    	
    	if (offlineDataTarget.exists()) {
    		offlineDataTarget.delete();
    	}
    	// Creates the folder, including any parents, before the copy loop.
    	offlineDataTarget.mkdirs();
    	for(File file : offlineDataObjects){
    		InputStream in=null;
    		OutputStream out=null;

			try {
                // Files keep their names, so an existing file with the same name is overwritten.
                // The first failed copy stops the loop, and earlier copies stay in place.
                File newFile = new File(offlineDataTarget, file.getName());
                newFile.createNewFile();
    			in = new FileInputStream(file);
    			out = new FileOutputStream(newFile);
    			
    			byte[] buf = new byte[1024];
    	        int len;
    	       
    	        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
    	        while ((len = in.read(buf)) > 0) {
    	            out.write(buf, 0, len);
    	        }
    	        
			} catch (IOException e) {
		    	throw new SDMSourceException("Unable to save offlinedata", e);
			} finally{
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					MAFLogger.e("OfflineSource", "Unable to close stream", e);
				}
				try {
					if (out != null) out.close();
				} catch (IOException e) {
					MAFLogger.e("OfflineSource", "Unable to close stream", e);
				}
			}
    	}		
	}
	
	@Override
	public void setOfflineMode(boolean offlineMode) throws SDMSourceException {
		// Nothing to do here
	}

	/**
	 * Delay in milliseconds before the listener callback of getCollection; 0 turns the callback
	 * off.
	 */
	public void setDelay(long delay){
		this.delay= delay; 
	}
}
