/*
 * Tests SDMSource against a StandInServer started afresh for each test and stopped after it. The
 * base URL ends in "/app/". Calls report through an ObjectListener, and await blocks until its
 * outcome, rethrowing any error as an exception, so the asynchronous API reads in order. loadModel
 * must run before the reads and writes, which use the creatable and updatable properties and
 * defaults it reads from the service.
 */
package com.sap.maf.sdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.server.StandInServer;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class SDMSourceTest {

	private StandInServer server;
	private String base;
	private SDMSource source;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reports for building the
		// base URL.
		server = new StandInServer(0).start();
		base = "http://127.0.0.1:" + server.getPort() + "/app/";
		source = newSource(base);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SDMSource newSource(String baseUrl) throws SDMSourceException {
		SDMConnectivityParameters parameters = new SDMConnectivityParameters();
		parameters.setBaseUrl(baseUrl);
		return new SDMSource(RuntimeEnvironment.getApplication(), parameters);
	}

	/**
	 * Every request gets a new listener with the same limit of 10000 and a label.
	 */
	private static <T> ObjectListener<T> listener() {
		return new ObjectListener<T>(10000, "test request");
	}

	private static <T> T await(ObjectListener<T> listener) throws Exception {
		// waitForOutcome runs while holding the listener's monitor, which Object.wait requires if
		// it waits on the listener.
		synchronized (listener) {
			listener.waitForOutcome();
		}
		listener.checkErrors();
		return listener.getResult();
	}

	private List<ISDMODataEntry> read(String collection, URIParameter parameter) throws Exception {
		ObjectListener<List<ISDMODataEntry>> listener = listener();
		source.getCollection(collection, parameter, true, listener);
		return await(listener);
	}

	private static Throwable rootCause(Throwable error) {
		// Follows the cause chain to its innermost exception, which is the parser's error for an
		// unreadable document.
		while (error.getCause() != null) {
			error = error.getCause();
		}
		return error;
	}

	@Test
	public void loadModelReadsCreatableAndUpdatableProperties() throws Exception {
		// loadModel returns the same source. SupplierID can be given when creating a product but
		// is not among the properties that can be updated.
		assertSame(source, source.loadModel());
		assertEquals(new HashSet<String>(Arrays.asList("Name", "Category", "Price", "SupplierID")),
				source.getCreatableFor("Products"));
		assertEquals(new HashSet<String>(Arrays.asList("Name", "Category", "Price")), source.getUpdatableFor("Products"));
		assertEquals(new HashSet<String>(Arrays.asList("Name", "Phone", "Address")), source.getUpdatableFor("Suppliers"));
	}

	@Test
	public void loadModelReportsWhyADocumentCannotBeRead() throws Exception {
		try {
			// A base URL that points at a feed makes the service document unreadable. The
			// innermost cause is the parser's error, and its message names "<feed>".
			newSource(base + "Products/").loadModel();
			fail();
		} catch (SDMSourceException e) {
			assertTrue(rootCause(e).toString(), rootCause(e) instanceof XmlPullParserException);
			assertTrue(rootCause(e).getMessage(), rootCause(e).getMessage().contains("<feed>"));
		}
	}

	@Test
	public void readsCollectionsWithParametersEntriesAndRelations() throws Exception {
		source.loadModel();
		// The filter and the "Price desc" order leave one beverage, Chang, in the answer.
		List<ISDMODataEntry> beverages = read("Products",
				new ODataURIParameter("1", null, "Price desc", "Category eq 'Beverages'", null));
		assertEquals(1, beverages.size());
		ISDMODataEntry chang = beverages.get(0);
		assertEquals("Chang", chang.getPropertyValue("Name"));
		assertEquals("Mishi Kobe Niku",
				read("Products", new OpenSearchURIParameter("KOBE", null, null)).get(0).getPropertyValue("Name"));

		ObjectListener<List<ISDMODataEntry>> entry = listener();
		source.getEntry("Products", chang.getId(), true, entry);
		assertEquals("19.00", await(entry).get(0).getPropertyValue("Price"));
		ObjectListener<List<ISDMODataEntry>> supplier = listener();
		// Following Chang's Supplier relation gives the supplier entry, whose nested Address/City
		// is read with two names.
		source.getRelation(chang, "Supplier", null, false, supplier);
		ISDMODataEntry exotic = await(supplier).get(0);
		assertEquals("London", exotic.getPropertyValue("Address", "City"));
		// a related entry belongs to the relation's target collection, not to the source's
		assertEquals("Suppliers", exotic.getCollectionId());
	}

	@Test
	public void cachedFeedsAnswerAtOnceUntilAReloadIsForced() throws Exception {
		source.loadModel();
		ObjectListener<List<ISDMODataEntry>> first = listener();
		// With nothing cached, even an unforced read goes to the server and is pending.
		assertTrue(source.getCollection("Suppliers", null, false, first).isDataPending());
		List<ISDMODataEntry> suppliers = await(first);

		// A second unforced read needs no listener: it answers at once with the very list the
		// first read produced.
		SDMDataResult cached = source.getCollection("Suppliers", null, false, null);
		assertFalse(cached.isDataPending());
		assertSame(suppliers, cached.getData());

		ObjectListener<List<ISDMODataEntry>> reload = listener();
		// A forced reload keeps answering the cached list while pending, and its listener then
		// receives a new list.
		SDMDataResult reloading = source.getCollection("Suppliers", null, true, reload);
		assertTrue(reloading.isDataPending());
		assertSame(suppliers, reloading.getData());
		assertNotSame(suppliers, await(reload));
	}

	@Test
	public void insertUpdateAndDeleteChangeTheStore() throws Exception {
		source.loadModel();
		ISDMODataEntry entry = source.newEntry("Products");
		// A new entry comes with defaults for Category and Price. Values are put with the "d:"
		// prefix but read without it.
		assertEquals("Beverages", entry.getPropertyValue("Category"));
		assertEquals("0.00", entry.getPropertyValue("Price"));
		entry.putPropertyValue("d:Name", "Ikura");
		entry.putPropertyValue("d:SupplierID", "2");
		ObjectListener<List<ISDMODataEntry>> inserted = listener();
		source.insertEntry("Products", entry, inserted);
		ISDMODataEntry created = await(inserted).get(0);
		// The server assigns ID "5". Once the entry is deleted, four products remain.
		assertEquals("5", created.getPropertyValue("ID"));

		created.putPropertyValue("Price", "31.00");
		ObjectListener<Boolean> updated = listener();
		source.updateEntry(created, updated);
		assertTrue(await(updated));
		assertEquals("31.00", read("Products", new ODataURIParameter(null, null, null, "ID eq 5", null)).get(0)
				.getPropertyValue("Price"));

		ObjectListener<Boolean> deleted = listener();
		source.deleteEntry(created, deleted);
		assertTrue(await(deleted));
		assertEquals(4, read("Products", null).size());
	}

	@Test
	public void anEntryBuiltFromAnIdUpdatesTheEntryOfThatId() throws Exception {
		source.loadModel();
		ISDMODataEntry chai = read("Products", new ODataURIParameter(null, null, null, "Name eq 'Chai'", null)).get(0);
		ISDMODataEntry change = source.newEntry("Products");
		// An entry made with newEntry and given an existing id updates that stored entry: only
		// Price changes, and Name stays "Chai".
		change.putId(chai.getId());
		change.putPropertyValue("d:Price", "21.50");
		ObjectListener<Boolean> updated = listener();
		source.updateEntry(change, updated);
		assertTrue(await(updated));
		ISDMODataEntry stored = read("Products", new ODataURIParameter(null, null, null, "ID eq 1", null)).get(0);
		assertEquals("21.50", stored.getPropertyValue("Price"));
		assertEquals("Chai", stored.getPropertyValue("Name"));
	}

	@Test
	public void aFailedRequestReportsTheODataErrorToTheListener() throws Exception {
		source.loadModel();
		ISDMODataEntry entry = source.newEntry("Products");
		// "cheap" is not a decimal. The server's 400 and its OData error code, message and
		// language reach the listener as the exception's debug attributes.
		entry.putPropertyValue("d:Price", "cheap");
		ObjectListener<List<ISDMODataEntry>> listener = listener();
		source.insertEntry("Products", entry, listener);
		try {
			await(listener);
			fail();
		} catch (SDMSourceException e) {
			assertEquals("400", e.getDebugAttributes(SDMSourceException.KEY_HTTPSTATUS));
			assertEquals("InvalidValue", e.getDebugAttributes(SDMSourceException.KEY_ODATA_ERRORCODE));
			assertEquals("Invalid value 'cheap' for property 'Price' of type Edm.Decimal.",
					e.getDebugAttributes(SDMSourceException.KEY_ODATA_MESSAGE));
			assertEquals("en", e.getDebugAttributes(SDMSourceException.KEY_ODATA_LANG));
		}
	}

	@Test
	public void aRequestThatGetsNoAnswerReportsTheFailure() throws Exception {
		source.loadModel();
		// With the server stopped, the request fails with a ConnectException as the cause and
		// carries no HTTP status.
		server.stop();
		ObjectListener<List<ISDMODataEntry>> listener = listener();
		source.getCollection("Products", null, false, listener);
		try {
			await(listener);
			fail();
		} catch (SDMSourceException e) {
			assertTrue(e.getCause() instanceof ConnectException);
			assertNull(e.getDebugAttributes(SDMSourceException.KEY_HTTPSTATUS));
		}
	}

	private File download(String url, File file) throws Exception {
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			// Copies in 4 KB blocks until read returns no more bytes. The finally block closes
			// both streams even when the copy fails.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file;
	}

	@Test
	public void offlineReadsAreAnsweredFromTheAddedFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		String prefix = base.replaceAll("[?:/\\\\= *]", "_");
		// a base URL without its trailing "/" reads the same files
		source = newSource(base.substring(0, base.length() - 1));
		source.addOfflineData(new File[] { download(base, new File(dir, "servicedocument.xml")),
				download(base + "$metadata", new File(dir, "metadata.xml")),
				download(base + "Products", new File(dir, prefix + "Products.xml")),
				download(base + "Products(3)", new File(dir, prefix + "Products(3).xml")) });
		// With the server stopped and offline mode on, reads are answered from the added files, at
		// once and without a listener.
		server.stop();
		source.setOfflineMode(true);

		SDMDataResult feed = source.getCollection("Products", null, false, null);
		assertFalse(feed.isDataPending());
		assertEquals(4, feed.getData().size());
		// The entry at index 2 must be the one whose file, Products(3), was added, and it reads as
		// "Aniseed Syrup".
		SDMDataResult entry = source.getEntry("Products", feed.getData().get(2).getId(), false, null);
		assertEquals("Aniseed Syrup", entry.getData().get(0).getPropertyValue("Name"));
	}
}
