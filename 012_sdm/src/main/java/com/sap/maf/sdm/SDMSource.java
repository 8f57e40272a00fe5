package com.sap.maf.sdm;

import android.content.Context;

import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconnectivity.ISDMConnectivitiyParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.sdmparser.ISDMODataCollection;
import com.sap.mobile.lib.sdmparser.ISDMODataEntityType;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataLink;
import com.sap.mobile.lib.sdmparser.ISDMODataProperty;
import com.sap.mobile.lib.sdmparser.ISDMODataSchema;
import com.sap.mobile.lib.sdmparser.ISDMODataServiceDocument;
import com.sap.mobile.lib.sdmparser.SDMODataEntry;
import com.sap.mobile.lib.sdmparser.SDMParser;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SDMSource implements SDMSourceInterface {

	private static final String mLogTag = "MAFExt.SDMSource";

	// Constants

	private static final String CHAR_SLASH = "/";

	/**
	 * Handed to SDMRequestManager as its last constructor argument when setupRequest builds the
	 * request manager.
	 */
	private static final int THREADS = 2;

	/**
	 * In milliseconds (300 000); every listener created in this class is given this value.
	 */
	private static final long TIMEOUT = 300 * 1000; 	// timeout after 5
														// minutes

	// SDM specific

	private SDMPreferences preferences;	
	private SDMLogger logger;
	/**
	 * Shared by all listeners, which reach it through the outer instance; created once per
	 * instance and never replaced.
	 */
	private SDMParser parser;

	// Service metadata

	private ISDMODataServiceDocument serviceDocument;
	/**
	 * Null until loadModel or injectModel succeeds; entry parsing and newEntry both read it.
	 */
	private ISDMODataSchema metadata; // SDM metadata
	/**
	 * Filled by cacheHref whenever a feed or entry response is parsed, and emptied per id by
	 * uncacheEntry; getEntry, updateEntry and deleteEntry throw "Unknown AtomId" for an id that
	 * has no entry here, so an entry must have been read or inserted through this instance before
	 * it can be fetched, updated or deleted by id.
	 */
	private final Map<String, String> hrefByAtomId; // Maps entry id's to
													// relative link
													// hrefs
	private final Map<String, Set<String>> propertiesToIgnore; // Properties to
																// ignore in
																// creation
	// Data type information for entries
	private Map<String, Map<String, String>> attributeTypesForCollection;
	/**
	 * These three maps and attributeTypesForCollection are keyed by collection id and replaced
	 * wholesale on each processMetadata call; before that they are null.
	 */
	private Map<String, Set<String>> creatableAttributesForCollection;
	private Map<String, Set<String>> updatableAttributesForCollection;
	private Map<String, Map<String, String>> attributeDefaultsForCollection;

	private RequestManager requestManager;

	private String baseUrl;

	/**
	 * Both caches are keyed by the full request URL, query string included, so the same collection
	 * read with different parameters is cached separately.
	 */
	private Map<String, CacheEntry<List<ISDMODataEntry>>> feedResponseCache;
	private Map<String, CacheEntry<ISDMODataEntry>> entryResponseCache;
	// 1 hour
	public static final long DEFAULT_MAX_CACHE_ENTRY_AGE = 3600000L;
	/**
	 * volatile so a value set through setMaxCacheEntryAge is seen by any thread doing a cache
	 * lookup or sweep; the age is compared at read time, so a change applies to entries already
	 * stored.
	 */
	private volatile long maxCacheEntryAge = DEFAULT_MAX_CACHE_ENTRY_AGE;

	/**
	 * Created only when connectivity parameters were given; offlineMode only redirects calls, it
	 * does not create this.
	 */
	private OfflineSource offlineSource;
	private boolean offlineMode;
	private Context context;
	private SDMConnectivityParameters connectivityParameters;

	/**
	 * Shared setup for the non-deprecated constructors: logger first, because both the preferences
	 * and the parser take it, and any parser construction failure becomes an SDMSourceException.
	 */
	private SDMSource(Context context) throws SDMSourceException {
		this.context = context;
		hrefByAtomId = new HashMap<String, String>();

		logger = new SDMLogger();
		preferences = new SDMPreferences(context, logger);
		try {
			parser = new SDMParser(preferences, logger);
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}

		propertiesToIgnore = new HashMap<String, Set<String>>();

	}

	public SDMSource(Context context,
			SDMConnectivityParameters connectivityParameters)
			throws SDMSourceException {
		this(context);
		this.connectivityParameters = connectivityParameters;
		// Must run before OfflineSource is created, because setupRequest is what sets baseUrl.
		setupRequest(connectivityParameters);
		if (connectivityParameters != null) {
			offlineSource = new OfflineSource(context,
					baseUrl);
		}
	}


	/**
	 * Repeats the private constructor's setup inline so the handler class name can be stored in
	 * the preferences before the parser and the request manager are created from them.
	 */
	@Deprecated
	public SDMSource(Context context,
			SDMConnectivityParameters connectivityParameters,
			String connectivityHandlerClass) throws SDMSourceException {
		this.context = context;
		this.connectivityParameters = connectivityParameters;

		hrefByAtomId = new HashMap<String, String>();

		logger = new SDMLogger();
		preferences = new SDMPreferences(context, logger);

		try {
			// A null class name leaves the preference untouched.
			if (connectivityHandlerClass != null)
				preferences.setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", connectivityHandlerClass);

			parser = new SDMParser(preferences, logger);
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}

		propertiesToIgnore = new HashMap<String, Set<String>>();

		setupRequest(connectivityParameters);
		if (connectivityParameters != null) {
			offlineSource = new OfflineSource(context,
					baseUrl);
		}
	}
	/**
	 * @deprecated use loadModel() instead.
	 */
	@Deprecated
	public SDMSource(Context context,
			SDMConnectivityParameters connectivityParameters,
			String serviceDocString, String metadataString,
			Map<String, List<String>> propertiesToIgnore)
			throws SDMSourceException {
		// The model is injected before the ignore lists are stored; with a null service document
		// or metadata string injectModel only logs warnings and the ignore lists are still stored.
		this(context, connectivityParameters);

		injectModel(serviceDocString, metadataString);

		if (propertiesToIgnore != null && !propertiesToIgnore.isEmpty()) {
			Set<String> collections = propertiesToIgnore.keySet();
			for (String collection : collections) {
				setPropertiesToIgnore(collection,
						propertiesToIgnore.get(collection));
			}
		}
	}

	/**
	 * Each call replaces both caches and the request manager; the base URL is only set when
	 * parameters are present, so with null parameters baseUrl stays unset.
	 */
	private void setupRequest(ISDMConnectivitiyParameters connectivityParameters) {
		// Wrapped with Collections.synchronizedMap so individual get, put and remove calls on the
		// TimedCache are serialized.
		entryResponseCache = Collections
				.synchronizedMap(new TimedCache<ISDMODataEntry>());
		feedResponseCache = Collections
				.synchronizedMap(new TimedCache<List<ISDMODataEntry>>());
		requestManager = RequestManager.create(new SDMRequestManager(logger,
				preferences, connectivityParameters, THREADS));

		if (connectivityParameters != null)
			setBaseURL(connectivityParameters.getBaseUrl());

	}

	/**
	 * @deprecated Necessary only when serviceDocString and metadataString are loaded manually.
	 * 
	 * Set list of properties to be ignored when creating new entries
	 * 
	 * @param collection
	 *            the entity set name
	 * @param propertiesToIgnore
	 *            List of property names to be ignored
	 */
	@Deprecated
	private void setPropertiesToIgnore(String collection,
			List<String> propertiesToIgnore) throws SDMSourceException {
		// A blank name such as "  " is rejected like null or empty.
		if (collection == null || collection.trim().length() == 0)
			throw new SDMSourceException("Empty collection name");
		else {
			Set<String> localList = this.propertiesToIgnore.get(collection);
			if (localList == null) {
				localList = new HashSet<String>();
				this.propertiesToIgnore.put(collection, localList);
			}
			// Cleared before adding, so a second call for the same collection replaces the earlier
			// list instead of merging with it; a null or empty list leaves an empty set.
			localList.clear();

			if (propertiesToIgnore != null && !propertiesToIgnore.isEmpty()) {
				localList.addAll(propertiesToIgnore);
			}

		}
	}

	public long getMaxCacheEntryAge() {
		return maxCacheEntryAge;
	}


	/**
	 * Example: an entry cached at time T with the default age is served until T+3600000; after
	 * setMaxCacheEntryAge(60000) the same entry is treated as a miss once T+60000 has passed.
	 */
	public void setMaxCacheEntryAge(long maxAge) {
		maxCacheEntryAge = maxAge;
	}

	private void processServiceDocument(ISDMODataServiceDocument serviceDocument) {
		this.serviceDocument = serviceDocument;
	}

	/**
	 * Depends on serviceDocument already being set, since it walks that document's collections;
	 * both loadModel and injectModel call processServiceDocument first.
	 */
	private void processMetadata(ISDMODataSchema metadata) {
		this.metadata = metadata;

		// data type information for entries
		attributeTypesForCollection = new HashMap<String, Map<String, String>>();
		attributeDefaultsForCollection = new HashMap<String, Map<String, String>>();
		creatableAttributesForCollection = new HashMap<String, Set<String>>();
		updatableAttributesForCollection = new HashMap<String, Set<String>>();

		// Only collections listed in the service document get table entries; a collection name not
		// listed there gets null from every map.
		for (ISDMODataCollection collection : serviceDocument
				.getAllCollections()) {
			String collectionId = collection.getId();
			Map<String, String> attributeTypes = new HashMap<String, String>();
			Map<String, String> attributeSemantics = new HashMap<String, String>();
			Map<String, String> attributeDefaults = new HashMap<String, String>();
			Set<String> creatableAttributes = new HashSet<String>();
			Set<String> updatableAttributes = new HashSet<String>();

			ISDMODataEntityType entType = metadata
					.getEntityTypeForCollection(collectionId);
			for (ISDMODataProperty property : entType.getProperties()) {
				String propertyName = property.getName();
				attributeTypes.put(propertyName, property.getType());
				if (property.getSemantics() != null)
					attributeSemantics.put(propertyName,
							property.getSemantics());

				// Only properties with a non-null default are recorded, so newEntry can only
				// prefill those.
				if (property.getDefaultValue() != null)
					attributeDefaults.put(propertyName,
							property.getDefaultValue());
				if (property.isCreatable())
					creatableAttributes.add(propertyName);
				if (property.isUpdatable())
					updatableAttributes.add(propertyName);
			}

			attributeTypesForCollection.put(collectionId, attributeTypes);
			attributeDefaultsForCollection.put(collectionId, attributeDefaults);
			creatableAttributesForCollection.put(collectionId,
					creatableAttributes);
			updatableAttributesForCollection.put(collectionId,
					updatableAttributes);
		}
	}

	/**
	 * Guarantees a trailing slash so relative hrefs can be appended directly: a base of "svc"
	 * becomes "svc/", while "svc/" is kept as is.
	 */
	private void setBaseURL(String baseUrl) {
		if (baseUrl.endsWith(CHAR_SLASH))
			this.baseUrl = baseUrl;
		else
			this.baseUrl = baseUrl + CHAR_SLASH;
	}

	/**
	 * The service document is read from the base URL itself, with nothing appended.
	 */
	private String buildServiceDocURL() {
		return baseUrl;
	}

	/**
	 * Resolves to the base URL followed by "$metadata".
	 */
	private String buildMetadataURL() throws SDMSourceException {
		return buildHrefUrlWithParameter("$metadata", null);
	}

	private String buildCollectionURL(String collectionName)
			throws SDMSourceException {
		return buildHrefUrlWithParameter(collectionName, null);
	}

	/**
	 * Builds base + href + "?" + parameters, then runs the text through URL and the seven-argument
	 * URI constructor, which percent-encodes characters not allowed in a path or query (a space
	 * becomes %20) and drops any fragment because null is passed for it. Example: base "svc/",
	 * href "Items", parameters "$top=5" gives "svc/Items?$top=5" once resolved against the base
	 * host.
	 */
	private String buildHrefUrlWithParameter(String href,
			URIParameter uriParameter) throws SDMSourceException {
		StringBuilder builder = new StringBuilder(baseUrl);

		// The href is appended as is, so it must be relative to the base URL.
		if (href != null)
			builder.append(href);
		if (uriParameter != null) {
			String parameterString = uriParameter.toParameterString();
			// An empty parameter string adds no "?".
			if (parameterString.length() > 0)
				builder.append("?").append(parameterString);
		}

		// Sanitize URI
		try {
			URL url = new URL(builder.toString());

			URI uri = new URI(url.getProtocol(), url.getUserInfo(),
					url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), null);

			return uri.toString();
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}
	}

	/**
	 * Prefers the self link's href after trimming; a null or blank one falls back to the first
	 * link whose rel ends with "edit", and the result is null when neither exists.
	 */
	private String getLinkHrefFromEntry(ISDMODataEntry entry) {
		String result = entry.getSelfLink().getHref();
		if (result != null)
			result = result.trim();

		if (result != null && result.length() > 0)
			return result;

		result = getEditLinkFromEntry(entry);
		return result;
	}

	private String getEditLinkFromEntry(ISDMODataEntry entry) {
		return getRelationHrefFromEntry(entry, "edit");
	}

	/**
	 * Returns the href of the first link, in list order, whose trimmed rel ends with the trimmed
	 * relation id; it is a suffix test, so "Items" also matches a rel ending in "OrderItems".
	 */
	private String getRelationHrefFromEntry(ISDMODataEntry entry,
			String relationId) {
		relationId = relationId.trim();
		List<ISDMODataLink> links = entry.getLinks();

		for (ISDMODataLink link : links) {
			if (link.getRel().trim().endsWith(relationId))
				return link.getHref();
		}

		return null;
	}



	/**
	 * Two blocking requests in a fixed order: the service document must be parsed and stored
	 * before the metadata request, because metadata parsing and processMetadata both use the
	 * stored service document.
	 */
	@Override
	public SDMSourceInterface loadModel() throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering SDMSource#loadModel()");
		// In offline mode the offline source's result is returned instead of this instance.
		if (offlineMode)
			return offlineSource.loadModel();
		try {
			// Load service document

			BaseNetListener<ISDMODataServiceDocument> serviceDocListener = new BaseNetListener<ISDMODataServiceDocument>(
					TIMEOUT, parser, "Service Document query") {
				@Override
				protected ISDMODataServiceDocument parseResponse(
						String responseContent) throws SDMSourceException {
					try {
						return parser
								.parseSDMODataServiceDocumentXML(responseContent);
					} catch (Exception e) {
						// Parse failures are thrown, so the listener records them as the error;
						// checkErrors then turns the recorded error into the exception thrown by
						// loadModel.
						throw new SDMSourceException(e);
					}
				}
			};

			try {
				// The request is issued and waited for inside one block synchronized on the
				// listener; an interrupt during the wait becomes an SDMSourceException.
				synchronized (serviceDocListener) {
					fetchServiceDoc(serviceDocListener);
					serviceDocListener.waitForOutcome();
				}
			} catch (InterruptedException e) {
				throw new SDMSourceException(e);
			}
			// Called before getResult, so a failed request or parse stops loadModel here and
			// processServiceDocument never sees a missing result.
			serviceDocListener.checkErrors();
			processServiceDocument(serviceDocListener.getResult());

			// Load metadata

			BaseNetListener<ISDMODataSchema> metadataListener = new BaseNetListener<ISDMODataSchema>(
					TIMEOUT, parser, "Metadata query") {
				@Override
				protected ISDMODataSchema parseResponse(String responseContent)
						throws SDMSourceException {
					try {
						// Reads the serviceDocument field, which processServiceDocument set above;
						// running the two requests in the other order would parse against a stale
						// or null document.
						return parser
								.parseSDMODataSchemaXML(responseContent,
										serviceDocument);
					} catch (Exception e) {
						throw new SDMSourceException(e);
					}
				}
			};

			try {
				synchronized (metadataListener) {
					fetchMetadata(metadataListener);
					metadataListener.waitForOutcome();
				}
			} catch (InterruptedException e) {
				throw new SDMSourceException(e);
			}
			metadataListener.checkErrors();
			processMetadata(metadataListener.getResult());
			// Returns this so the call can be chained.
			return this;
		} catch (Exception e) {
			throw new SDMSourceException(e);
		}
	}


	/**
	 * @deprecated use loadModel() instead.
	 */
	@Deprecated
	public void injectModel(String serviceDocString, String metadataString)
			throws SDMSourceException {
		// Parses both strings locally with no network request; if either is null nothing is parsed
		// and the current model is left as it was, with only warnings logged.
		if (serviceDocString != null && metadataString != null)
			try {
				// Load service document
				ISDMODataServiceDocument serviceDocument = parser
						.parseSDMODataServiceDocumentXML(serviceDocString);
				processServiceDocument(serviceDocument);

				// Load metadata
				ISDMODataSchema metadata = parser
						.parseSDMODataSchemaXML(metadataString, serviceDocument);
				processMetadata(metadata);
			} catch (Exception e) {
				throw new SDMSourceException(e);
			}
		else {
			if (serviceDocString == null) {
				MAFLogger.w(mLogTag, "serviceDocString is null.");
			}
			if (metadataString == null) {
				MAFLogger.w(mLogTag, "metadataString is null.");
			}
			MAFLogger.w(mLogTag, "injectModel(): Nothing is loaded.");
		}
	}

	private void fetchServiceDoc(
			BaseNetListener<ISDMODataServiceDocument> listener) {
		// Request code 1 is the code every read in this class uses; no body is sent.
		requestManager.makeRequest(1,
				buildServiceDocURL(), null, listener);
	}

	private void fetchMetadata(BaseNetListener<ISDMODataSchema> listener)
			throws SDMSourceException {
		requestManager.makeRequest(1,
				buildMetadataURL(), null, listener);
	}


	@Override
	public Set<String> getCreatableFor(String collectionName) throws SDMSourceException {
		if (offlineMode)
			return offlineSource.getCreatableFor(collectionName);
		// Returns a read-only view of the set built by processMetadata; for a collection name with
		// no table entry the map yields null and Collections.unmodifiableSet throws
		// NullPointerException.
		return Collections.unmodifiableSet(creatableAttributesForCollection
				.get(collectionName));
	}

	@Override
	public Set<String> getUpdatableFor(String collectionName) throws SDMSourceException {
		if (offlineMode)
			return offlineSource.getUpdatableFor(collectionName);
		return Collections.unmodifiableSet(updatableAttributesForCollection
				.get(collectionName));
	}


	/**
	 * Parses a feed response for getCollection and getRelation, caching the list before returning
	 * it to AsyncNetListener, which was given the caller's listener.
	 */
	private class AsyncSDMFeedListener extends
			AsyncNetListener<List<ISDMODataEntry>> {
		private final String url;
		private final String collectionName;

		public AsyncSDMFeedListener(String url, String collectionName,
				SDMDataSourceListener<List<ISDMODataEntry>> listener,
				String label) {
			super(TIMEOUT, SDMSource.this.parser, listener, label);
			this.collectionName = collectionName;
			this.url = url;
		}

		/**
		 * For a relation feed the collection id comes from each entry's link: an href of
		 * "Orders('1')" becomes "Orders", because everything from the first parenthesis on is cut.
		 */
		@Override
		public List<ISDMODataEntry> parseResponse(String responseContent)
				throws SDMSourceException {
			List<ISDMODataEntry> sdmEntries = null;
			try {
				MAFLogger.p("MAFExt.SDMSource_PERF",
						"parseResponse() before parse");
				// collectionName is null for relation feeds; the parser then has only the metadata
				// to go on.
				sdmEntries = parser.parseSDMODataEntriesXML(responseContent,
						collectionName, metadata);
				MAFLogger.p("MAFExt.SDMSource_PERF",
						"parseResponse() after parse");
				if (sdmEntries == null)
					throw new SDMSourceException("null result");
				// A relation's entries (no collection given) belong to the collection their own link names.
				if (collectionName == null)
					for (ISDMODataEntry entry : sdmEntries)
						entry.setCollectionId(getLinkHrefFromEntry(entry).replaceFirst("\\(.*", ""));
				// Caching during parsing records the feed and every entry's href before the list
				// is handed back.
				cacheFeed(url, sdmEntries);
				return sdmEntries;
			} catch (SDMSourceException e) {
				throw e;
			} catch (Exception e) {
				throw new SDMSourceException(e);
			}
		}
	}

	/**
	 * Used by getEntry and insertEntry: only the first parsed entry is cached, under the request
	 * URL, which for an insert is the collection URL. A null or empty parse result fails inside
	 * the try and surfaces as an SDMSourceException.
	 */
	private class AsyncSDMEntryListener extends
			AsyncNetListener<List<ISDMODataEntry>> {
		private final String collectionName;
		private final String url;

		public AsyncSDMEntryListener(String url, String collectionName,
				SDMDataSourceListener<List<ISDMODataEntry>> listener,
				String label) {
			super(TIMEOUT, SDMSource.this.parser, listener, label);
			this.collectionName = collectionName;
			this.url = url;
		}

		@Override
		public List<ISDMODataEntry> parseResponse(String responseContent)
				throws SDMSourceException {
			List<ISDMODataEntry> sdmEntries = null;
			try {
				sdmEntries = parser.parseSDMODataEntriesXML(responseContent,
						collectionName, metadata);
				// Caching the entry also maps its id to its own link, which is how an inserted
				// entry becomes reachable by id for getEntry, updateEntry and deleteEntry.
				cacheEntry(url, sdmEntries.get(0));
				return sdmEntries;
			} catch (Exception e) {
				throw new SDMSourceException(e);
			}
		}

	}

	/**
	 * The response body is not parsed; success means the caller's entry replaces the cached copy
	 * under the update URL.
	 */
	private class AsyncSDMUpdateListener extends AsyncNetListener<Boolean> {
		private final String url;
		private final ISDMODataEntry entry;

		public AsyncSDMUpdateListener(
				SDMDataSourceListener<Boolean> listener, String label,
				String url, ISDMODataEntry entry) {
			super(TIMEOUT, SDMSource.this.parser, listener, label);
			this.url = url;
			this.entry = entry;
		}

		@Override
		public Boolean parseResponse(String responseContent)
				throws SDMSourceException {
			// The locally supplied entry has no links, so the href known for its id is kept.
			entryResponseCache.put(url, new CacheEntry<ISDMODataEntry>(entry));
			return true;
		}
	}

	/**
	 * The response body is ignored; on success the id mapping and the cached entry are dropped,
	 * while any cached feed that lists the entry is left until it expires or is reloaded.
	 */
	private class AsyncSDMDeleteListener extends AsyncNetListener<Boolean> {
		private final String url;
		private final String atomID;

		public AsyncSDMDeleteListener(
				SDMDataSourceListener<Boolean> listener, String label,
				String url, String atomID) {
			super(TIMEOUT, SDMSource.this.parser, listener, label);
			this.url = url;
			this.atomID = atomID;
		}

		@Override
		public Boolean parseResponse(String responseContent)
				throws SDMSourceException {
			uncacheEntry(url, atomID);
			return true;
		}
	}

	/**
	 * Blocking counterpart of AsyncSDMFeedListener for requestFeed; a null parse result is an
	 * error, and an empty list is cached and returned like any other.
	 */
	private class SyncSDMFeedListener extends
			BaseNetListener<List<ISDMODataEntry>> {
		private final String collectionName;
		private final String url;

		public SyncSDMFeedListener(String url, String collectionName, String label) {
			super(TIMEOUT, SDMSource.this.parser, label);
			this.collectionName = collectionName;
			this.url = url;
		}

		@Override
		protected List<ISDMODataEntry> parseResponse(String responseContent)
				throws SDMSourceException {
			List<ISDMODataEntry> result;
			try {
				result = parser.parseSDMODataEntriesXML(responseContent,
						collectionName, metadata);
				if (result == null)
					throw new SDMSourceException("null result");
			} catch (SDMSourceException e) {
				throw e;
			} catch (Exception e) {
				throw new SDMSourceException(e);
			}
			cacheFeed(url, result);
			return result;
		}
	}

	/**
	 * Blocking single-entry listener for requestEntry: a null parse result is an error, an empty
	 * list yields null without caching, otherwise only the first entry is cached and returned.
	 */
	private class SyncSDMEntryListener extends BaseNetListener<ISDMODataEntry> {
		private final String collectionName;
		private final String url;

		public SyncSDMEntryListener(String url, String collectionName, String label) {
			super(TIMEOUT, SDMSource.this.parser, label);
			this.collectionName = collectionName;
			this.url = url;
		}

		@Override
		protected ISDMODataEntry parseResponse(String responseContent)
				throws SDMSourceException {
			List<ISDMODataEntry> resultList;
			try {
				resultList = parser.parseSDMODataEntriesXML(responseContent,
						collectionName, metadata);
			} catch (Exception e) {
				throw new SDMSourceException(e);
			}
			if (resultList == null) {
				throw new SDMSourceException("null result");
			} else if (resultList.size() > 0) {
				ISDMODataEntry result = resultList.get(0);
				cacheEntry(url, result);
				return result;
			} else
				return null;
		}
	}

	/**
	 * Serves a still-fresh cached feed unless forceReload is set; otherwise blocks until the
	 * request finishes, and checkErrors turns a failure into an exception before the result is
	 * read.
	 */
	private List<ISDMODataEntry> requestFeed(int httpMethod, String url, boolean forceReload, String collectionName, String label) throws SDMSourceException {
		if (!forceReload) {
			List<ISDMODataEntry> cachedFeed = getCachedFeed(url);
			if (cachedFeed != null)
				return cachedFeed;
		}

		SyncSDMFeedListener netListener = new SyncSDMFeedListener(url, collectionName, label);
		try {
			synchronized (netListener) {
				requestManager.makeRequest(httpMethod, url, null,
						netListener);
				netListener.waitForOutcome();
			}
		} catch (InterruptedException e) {
			throw new SDMSourceException(e);
		}
		netListener.checkErrors();
		return netListener.getResult();
	}

	private ISDMODataEntry requestEntry(int httpMethod, String url, boolean forceReload,
			String collectionName, ISDMODataEntry entry, String label) throws SDMSourceException {
		// The cache is consulted only when no entry body is sent; any call carrying an entry
		// always goes to the network.
		if (!forceReload && entry == null) {
			ISDMODataEntry cachedEntry = getCachedEntry(url);
			if (cachedEntry != null)
				return cachedEntry;
		}

		SyncSDMEntryListener netListener = new SyncSDMEntryListener(url, collectionName, label);
		try {
			synchronized (netListener) {
				requestManager.makeRequest(httpMethod,
						url, entry, netListener);
				netListener.waitForOutcome();
			}
		} catch (InterruptedException e) {
			throw new SDMSourceException(e);
		}
		netListener.checkErrors();
		return netListener.getResult();
	}

	/**
	 * Generic blocking send for calls whose listener yields only a success flag; the listener's
	 * recorded error is thrown by checkErrors before its result is read.
	 */
	private boolean doAction(BaseNetListener<Boolean> netListener, int httpMethod, String url, ISDMODataEntry entry)
			throws SDMSourceException {
		try {
			synchronized (netListener) {
				requestManager.makeRequest(httpMethod, url, entry, netListener);
				netListener.waitForOutcome();
			}
		} catch (InterruptedException e) {
			throw new SDMSourceException(e);
		}
		netListener.checkErrors();
		return netListener.getResult();
	}

	/**
	 * Builds the entry locally without any request, prefilling defaults for properties that are
	 * simple, creatable and not ignored; requires loaded metadata for the collection.
	 */
	@Override
	public ISDMODataEntry newEntry(String collectionName) throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering newEntry(collectionName)");
		if (offlineMode)
			return offlineSource.newEntry(collectionName);
		if (collectionName == null || collectionName.trim().length() == 0)
			throw new IllegalArgumentException("collectionName cannot be null");

		ISDMODataEntityType entityType = metadata.getEntityTypeForCollection(collectionName);
		Map<String, String> defaultValues = attributeDefaultsForCollection
				.get(collectionName);
		Set<String> ignoreSet = propertiesToIgnore.get(collectionName);

		SDMODataEntry entry = new SDMODataEntry();
		entry.setCollectionId(collectionName);
		entry.setSchema(metadata);

		for (ISDMODataProperty prop : entityType.getProperties()) {
			String propertyName = prop.getName();

			boolean complex = prop.isComplex();
			// Read straight from the property's "creatable" attribute, not from
			// creatableAttributesForCollection; a missing attribute counts as creatable, "TRUE"
			// parses as true and any other text such as "no" as false.
			boolean creatable = true;
			String creatableString = prop.getAttribute(new String[] { "creatable" });
			if (creatableString != null)
				creatable = Boolean.parseBoolean(creatableString);

			boolean ignored = false;
			if (ignoreSet != null && ignoreSet.contains(propertyName))
				ignored = true;

			MAFLogger.d(mLogTag, "property for create: " + propertyName + " = " + prop.getValue() + "");
			// We retrieve the default value from the metadata
			if (!complex && creatable && !ignored) {
				// Only properties whose metadata has a default appear in this map, so the others
				// are left unset on the new entry.
				String value = defaultValues.get(propertyName);
				if (value != null)
					entry.putPropertyValue(prop.getName(), value);
			}
		}
		MAFLogger.d(mLogTag, "newEntry(collectionName) returns " + entry);
		return entry;
	}


	/**
	 * Returns at once: with a fresh cached feed and no forceReload the result is complete;
	 * otherwise a request is started and the result is marked pending. Example: forceReload true
	 * with a fresh cache returns the cached list marked pending, and the new list later reaches
	 * the listener.
	 */
	@Override
	public SDMDataResult getCollection(
			String collectionName,
			URIParameter uriParameter,
			boolean forceReload,
			final SDMDataSourceListener<List<ISDMODataEntry>> listener)
			throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering getCollection(collectionName, uriParameter, forceReload, listener) //async");
		MAFLogger.p("MAFExt.SDMSource_PERF", "getCollection() before buildHrefUrlWithParameter");
		if (offlineMode)
			return offlineSource.getCollection(collectionName, uriParameter, forceReload, listener);
		if (collectionName == null || collectionName.trim().length() == 0)
			throw new IllegalArgumentException("collectionName cannot be null");

		// The parameters are part of the URL, and so of the cache key.
		String url = buildHrefUrlWithParameter(collectionName, uriParameter);
		MAFLogger.p("MAFExt.SDMSource_PERF", "getCollection() before search cache");

		List<ISDMODataEntry> cachedFeed = getCachedFeed(url);
		SDMDataResult result = new SDMDataResult(cachedFeed);

		if (cachedFeed != null && !forceReload) {
			result.setDataPending(false);
		} else {
			int method = 1;
			MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
			AsyncSDMFeedListener netListener = new AsyncSDMFeedListener(url, collectionName, listener, "get ()"
					+ collectionName);
			MAFLogger.p("MAFExt.SDMSource_PERF", "getCollection() before makeRequest");
			requestManager.makeRequest(method, url, null, netListener);
			result.setDataPending(true);
		}
		MAFLogger.d(mLogTag, "Exiting getCollection(collectionName, uriParameter, forceReload, listener) //async");
		return result;
	}

	/**
	 * Builds the URL from the href of the entry's first link whose rel ends with relationID, then
	 * follows the same cache-or-request rule as getCollection.
	 */
	@Override
	public SDMDataResult getRelation(ISDMODataEntry entry, String relationID,
			URIParameter uriParameter, boolean forceReload,
			final SDMDataSourceListener<List<ISDMODataEntry>> listener)
			throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering getRelation(entry, relationID, uriParameter, forceReload, listener) //async");
		if (offlineMode)
			return offlineSource.getRelation(entry, relationID, uriParameter, forceReload, listener);
		String hrefUrlTail = getRelationHrefFromEntry(entry, relationID);
		String url = buildHrefUrlWithParameter(hrefUrlTail, uriParameter);
		List<ISDMODataEntry> cachedFeed = getCachedFeed(url);
		SDMDataResult result = new SDMDataResult(cachedFeed);
		if (cachedFeed != null && !forceReload) {
			result.setDataPending(false);
			MAFLogger.d(mLogTag, "Relation found in cache. " + result.data.size() + " Record at " + url);
		} else {
			int method = 1;
			MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
			// No collection name is passed, so the feed listener assigns each entry's collection
			// from its own link.
			AsyncSDMFeedListener netListener = new AsyncSDMFeedListener(url, null, listener,
					"getRelation()" + entry.getId() + '/' + relationID);
			requestManager.makeRequest(method, url, null, netListener);
			result.setDataPending(true);
		}
		MAFLogger.d(mLogTag, "Exiting getRelation(entry, relationID, uriParameter, forceReload, listener) //async");
		return result;
	}


	/**
	 * The atom id must already be mapped to an href; a fresh cached entry is returned complete
	 * unless forceReload is set, and otherwise the result carries any cached entry and is marked
	 * pending.
	 */
	@Override
	public SDMDataResult getEntry(
			String collectionName,
			String atomID,
			boolean forceReload,
			SDMDataSourceListener<List<ISDMODataEntry>> listener)
			throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering getEntry(collectionName, atomID, forceReload, listener) //async");
		if (offlineMode)
			return offlineSource.getEntry(collectionName, atomID, forceReload, listener);
		if (collectionName == null || collectionName.trim().length() == 0)
			throw new IllegalArgumentException("collectionName cannot be null");
		String href = hrefByAtomId.get(atomID);
		if (href == null || href.trim().length() == 0)
			throw new SDMSourceException("Unknown AtomId");

		String url = buildHrefUrlWithParameter(href, null);

		ISDMODataEntry cachedEntry = getCachedEntry(url);
		// Holds the cached entry even when a reload is requested, so the caller can show it while
		// the request runs.
		List<ISDMODataEntry> resultList = new ArrayList<ISDMODataEntry>();
		if (cachedEntry != null) {
			MAFLogger.d(mLogTag, "getEntry chached entry found:" + cachedEntry);
			resultList.add(cachedEntry);
		}

		if (cachedEntry != null && !forceReload) {
			MAFLogger.d(mLogTag, "getEntry(collectionName, atomID, forceReload, listener) returns " + cachedEntry);
			return new SDMDataResult(resultList, false);
		}

		int method = 1;
		MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
		AsyncSDMEntryListener netListener = new AsyncSDMEntryListener(url, collectionName, listener, "get " + atomID);
		requestManager.makeRequest(method, url, null, netListener);
		return new SDMDataResult(resultList, true);
	}

	/**
	 * Sends the entry to the collection URL with request code 2; the result has no data and is
	 * marked pending, and the created entry reaches the caller's listener once parsed.
	 */
	@Override
	public SDMDataResult insertEntry(String collectionName,
			ISDMODataEntry entry,
			final SDMDataSourceListener<List<ISDMODataEntry>> listener)
			throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering insertEntry(collectionName, entry, listener) //async");
		if (offlineMode)
			return offlineSource.insertEntry(collectionName, entry, listener);
		if (collectionName == null || collectionName.trim().length() == 0)
			throw new IllegalArgumentException("collectionName cannot be null");

		String url = buildCollectionURL(collectionName);
		int method = 2;
		MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
		AsyncSDMEntryListener netListener = new AsyncSDMEntryListener(url, collectionName, listener, "insert "
				+ collectionName);

		requestManager.makeRequest(method, url, entry, netListener);
		MAFLogger.d(mLogTag, "Exiting insertEntry(collectionName, entry, listener) //async");
		return new SDMDataResult(null, true);
	}

	/**
	 * Sends the entry with request code 3 to the URL known for its id; on success the local entry
	 * is cached under that URL.
	 */
	@Override
	public SDMDataResult updateEntry(
			ISDMODataEntry entry,
			final SDMDataSourceListener<Boolean> listener)
			throws SDMSourceException {
		MAFLogger.d(mLogTag, "Entering updateEntry(entry, listener) //async");
		if (offlineMode)
			return offlineSource.updateEntry(entry, listener);
		// The update URL comes from hrefByAtomId, as the delete URL does.
		String href = hrefByAtomId.get(entry.getId());
		if (href == null)
			throw new SDMSourceException("Unknown AtomId");
		String url = buildHrefUrlWithParameter(href, null);
		int method = 3;
		MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
		AsyncSDMUpdateListener netListener = new AsyncSDMUpdateListener(
				listener, "update " + entry.getId(), url, entry);
		requestManager.makeRequest(method, url, entry, netListener);
		MAFLogger.d(mLogTag, "Exiting updateEntry(entry, listener) //async");
		return new SDMDataResult(null, true);
	}

	/**
	 * Sends request code 4 with no body to the URL known for the entry's id; on success the
	 * listener removes the id mapping and cached entry.
	 */
	@Override
	public SDMDataResult deleteEntry(ISDMODataEntry entry,
			final SDMDataSourceListener<Boolean> listener)
			throws SDMSourceException {
		if (offlineMode)
			return offlineSource.deleteEntry(entry, listener);
		String href = hrefByAtomId.get(entry.getId());
		if (href == null)
			throw new SDMSourceException("Unknown AtomId");
		String url = buildHrefUrlWithParameter(href,
				null);
		int method = 4;
		MAFLogger.d(mLogTag, "Http request (" + method + "): " + url);
		AsyncSDMDeleteListener netListener = new AsyncSDMDeleteListener(
				listener, "delete " + entry.getId(), url, entry.getId());
		requestManager.makeRequest(method, url, null,
				netListener);
		return new SDMDataResult(null, true);
	}

	/**
	 * A null list is ignored; each entry is mapped the same way as a single one.
	 */
	private void cacheHref(List<ISDMODataEntry> entries) {
		if (entries == null)
			return;
		for (ISDMODataEntry entry : entries)
			cacheHref(entry);
	}

	/**
	 * A later response for the same id overwrites the earlier href; a null entry is skipped.
	 */
	private void cacheHref(ISDMODataEntry entry) {
		if (entry != null)
			hrefByAtomId.put(entry.getId(), getLinkHrefFromEntry(entry));
	}

	private void cacheEntry(String url, ISDMODataEntry entry) {
		cacheHref(entry);
		entryResponseCache.put(url, new CacheEntry<ISDMODataEntry>(entry));
	}

	/**
	 * Called only after a delete succeeds; cached feeds are not touched.
	 */
	private void uncacheEntry(String url, String atomId) {
		hrefByAtomId.remove(atomId);
		entryResponseCache.remove(url);
	}

	private void cacheFeed(String url, List<ISDMODataEntry> entries) {
		cacheHref(entries);
		feedResponseCache.put(url, new CacheEntry<List<ISDMODataEntry>>(entries));
	}

	private ISDMODataEntry getCachedEntry(String url) {
		CacheEntry<ISDMODataEntry> cacheEntry = entryResponseCache.get(url);
		// Fresh while stored time + max age is later than now; example: stored at 1 000 000 with
		// age 3 600 000 is served until the clock reaches 4 600 000. A stored null value counts as
		// a miss.
		if (cacheEntry != null
				&& cacheEntry.timestamp + maxCacheEntryAge > System
						.currentTimeMillis()) {
			if (cacheEntry.value != null)
				return cacheEntry.value;

		}
		return null;
	}

	private List<ISDMODataEntry> getCachedFeed(String url) {
		CacheEntry<List<ISDMODataEntry>> cacheEntry = feedResponseCache
				.get(url);
		if (cacheEntry != null
				&& cacheEntry.timestamp + maxCacheEntryAge > System
						.currentTimeMillis()) {
			if (cacheEntry.value != null)
				return cacheEntry.value;
		}
		return null;
	}

	/**
	 * Only the two response caches are emptied; hrefByAtomId is kept, so ids already seen can
	 * still be fetched, updated or deleted.
	 */
	public void clearResponseCache() {
		feedResponseCache.clear();
		entryResponseCache.clear();
	}

	/**
	 * A LinkedHashMap in insertion order; putting an existing key again does not move it, so a
	 * refreshed entry keeps its old place while its timestamp is renewed.
	 */
	private class TimedCache<T> extends LinkedHashMap<String, CacheEntry<T>> {
		private static final long serialVersionUID = -8770833471928847836L;

		// Once the eldest entry has expired, drops expired entries up to the first still valid one
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<T>> eldest) {
			// LinkedHashMap calls this only after a put, so without puts expired entries stay in
			// the map and the read-time age check filters them out.
			long currentTime = System.currentTimeMillis();
			CacheEntry<T> eldestEntry = eldest.getValue();
			if (eldestEntry == null)
				return true;
			else if (eldestEntry.timestamp + maxCacheEntryAge < currentTime) {
				// Walks the keys from the oldest and removes entries through the iterator until it
				// reaches one still within the age limit.
				Iterator<String> keysIterator = keySet().iterator();
				while (keysIterator.hasNext()) {
					String key = keysIterator.next();
					CacheEntry<T> entry = get(key);
					if (entry != null
							&& entry.timestamp + maxCacheEntryAge >= currentTime)
						return false;
					else
						keysIterator.remove();
				}
				// Returns false after sweeping, because the expired entries were already removed
				// through the iterator and returning true would make LinkedHashMap remove the
				// eldest again.
				return false;
			}
			return false;
		}
	}

	/**
	 * Pairs a cached value with the time it was stored; the age limit is applied against this
	 * timestamp when the entry is read or swept.
	 */
	private class CacheEntry<T> {
		public final long timestamp;
		public final T value;

		private CacheEntry(T value, long timestamp) {
			this.value = value;
			this.timestamp = timestamp;

		}

		/**
		 * Stamps the entry with the current time, so every put restarts its age.
		 */
		public CacheEntry(T value) {
			this(value, System.currentTimeMillis());
		}
	}

	/**
	 * Does nothing when no offline source exists, that is when the instance was built without
	 * connectivity parameters.
	 */
	@Override
	public void addOfflineData(File[] offlineData) throws SDMSourceException {
		if (offlineSource != null)
			offlineSource.addOfflineData(offlineData);
	}

	/**
	 * Only flips the flag read at the start of each delegating operation; caches and the loaded
	 * model are left as they are.
	 */
	@Override
	public void setOfflineMode(boolean offlineMode) throws SDMSourceException {
		this.offlineMode = offlineMode;
	}

}
