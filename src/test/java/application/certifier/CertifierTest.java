/*
 * Runs Certifier.main on metadata files written to a temporary folder, or served over HTTP, and
 * judges each run only by the text it logs, since certify clears and returns the captured
 * root-logger output. A strict template, with @ID@ and @ENC@ to fill in, is varied per test to
 * make it pass or fail. One test uses CDPPMetaDataManager directly to check that a lenient read
 * does not relax a later strict read. Another starts two local HttpServer instances, a file server
 * and a relaying proxy, so that a remote file is certified once directly and once through the
 * proxy with credentials.
 */
package application.certifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import common.exceptions.CDPPException;
import metaData.CDPPMetaDataManager;

/**
 * Certification d'un fichier de metadonnees, local ou par HTTP au travers d'un proxy.
 */
public class CertifierTest {

	/** Fichier strict : une constante et son item, FILLVAL, dimensions, DEPEND_I, TENSOR_ORDER, champs graphiques. */
	static final String STRICT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<CDPP_METADATA xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"CDPP_METADATA_V2.0.xsd\">"
			+ "<DATASET_METADATA><DATASET_ADMIN><DATASET_ID>@ID@</DATASET_ID><ENCODING_TYPE>@ENC@</ENCODING_TYPE>"
			+ "<METADATA_VERSION>2.0</METADATA_VERSION><DATASET_VERSION>1</DATASET_VERSION></DATASET_ADMIN>"
			+ "<DATASET_RESOLUTION><TIME_RESOLUTION>4.0</TIME_RESOLUTION></DATASET_RESOLUTION></DATASET_METADATA>"
			+ "<CONSTANT_METADATA><CONSTANT_ID>ENERGY</CONSTANT_ID><CONSTANT_SYNTAX><VALUE_TYPE><REAL>FLOAT</REAL></VALUE_TYPE></CONSTANT_SYNTAX>"
			+ "<CONSTANT_ITEM><ITEM_ID>E1</ITEM_ID><ITEM_VALUES>10;20;30</ITEM_VALUES></CONSTANT_ITEM></CONSTANT_METADATA>"
			+ "<PARAMETERS_GROUP><GROUP_ID>MAIN</GROUP_ID><REPEAT>1</REPEAT>"
			+ "<PARAM_METADATA><PARAMETER_ID>TIME</PARAMETER_ID><PARAMETER_SYNTAX><VALUE_TYPE><ISO_TIME>MILLI</ISO_TIME></VALUE_TYPE>"
			+ "<SIZES><FIXED_DIMENSION>1</FIXED_DIMENSION></SIZES></PARAMETER_SYNTAX>"
			+ "<PARAMETER_CHARACTERISATION><PARAMETER_TYPE>SUPPORT_DATA</PARAMETER_TYPE></PARAMETER_CHARACTERISATION>"
			+ "<PARAMETER_INTERPRETATION><UNITS>s</UNITS></PARAMETER_INTERPRETATION></PARAM_METADATA>"
			+ "<PARAM_METADATA><PARAMETER_ID>FLUX</PARAMETER_ID><PARAMETER_SYNTAX><VALUE_TYPE><REAL>FLOAT</REAL></VALUE_TYPE>"
			+ "<SIZES><FIXED_DIMENSION>3</FIXED_DIMENSION></SIZES><FILLVAL>-1.0E31</FILLVAL></PARAMETER_SYNTAX>"
			+ "<PARAMETER_CHARACTERISATION><PARAMETER_TYPE>DATA</PARAMETER_TYPE></PARAMETER_CHARACTERISATION>"
			+ "<PARAMETER_INTERPRETATION><UNITS>nT</UNITS><DEPEND_I>TIME</DEPEND_I><DEPEND_I>ENERGY</DEPEND_I>"
			+ "<TENSOR_ORDER><TENSOR_ORDER_VALUE>1</TENSOR_ORDER_VALUE><COORDINATE_SYSTEM>GSE</COORDINATE_SYSTEM></TENSOR_ORDER>"
			+ "</PARAMETER_INTERPRETATION><GRAPHIC_TYPE><FIELDNAM>Flux</FIELDNAM><SCALEMIN>0.5</SCALEMIN><SCALETYP>LOG</SCALETYP></GRAPHIC_TYPE>"
			+ "</PARAM_METADATA></PARAMETERS_GROUP></CDPP_METADATA>\n";

	/**
	 * Each test gets a fresh folder, so files named GOOD, ISOBIN and so on never clash across
	 * tests.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Shared log buffer: certify empties it before every run, so each returned string holds the
	 * messages of that one run only.
	 */
	private final StringWriter mLog = new StringWriter();
	private WriterAppender mAppender;

	@Before
	public void captureLog() {
		// The appender goes on the root logger, so messages from any logger in the certifier land
		// in mLog.
		mAppender = new WriterAppender(new SimpleLayout(), mLog);
		Logger.getRootLogger().addAppender(mAppender);
	}

	/**
	 * Removing the appender after each test keeps appenders from piling up on the root logger,
	 * which would otherwise write every message into stale buffers.
	 */
	@After
	public void releaseLog() {
		Logger.getRootLogger().removeAppender(mAppender);
	}

	private File write(String pName, String pText) throws Exception {
		File lFile = new File(mFolder.getRoot(), pName + ".xml");
		Files.write(lFile.toPath(), pText.replace("@ID@", pName).getBytes(StandardCharsets.UTF_8));
		return lFile;
	}

	/**
	 * Certifier reports its verdict through the log rather than a return value, so callers test
	 * the returned text for phrases such as "certifié valide".
	 */
	private String certify(String... pArgs) throws Exception {
		mLog.getBuffer().setLength(0);
		Certifier.main(pArgs);
		return mLog.toString();
	}

	@Test
	public void strictFileIsCertifiedAndFaultsAreReported() throws Exception {
		assertTrue(certify(write("GOOD", STRICT.replace("@ENC@", "ASCII")).getPath()).contains("certifié valide"));

		// Identical content with BINARY encoding must be refused, and the log must name what is
		// forbidden in a BINARY file as well as the final refusal.
		String lOut = certify(write("ISOBIN", STRICT.replace("@ENC@", "BINARY")).getPath());
		assertTrue(lOut, lOut.contains("interdit dans un fichier BINARY"));
		assertTrue(lOut.contains("n'est pas certifié"));

		// A single manager first reads a NO_STRICT copy, then the strict ISOBIN file from the
		// previous step; the second read must still throw, with TIME in the message, so a lenient
		// read leaves no lenient state behind.
		CDPPMetaDataManager lMdm = new CDPPMetaDataManager();
		lMdm.readMetaData(write("LOOSE", STRICT.replace("@ENC@", "ASCII").replace("V2.0.xsd", "NO_STRICT_V2.0.xsd")).getPath());
		try {
			lMdm.readMetaData(new File(mFolder.getRoot(), "ISOBIN.xml").getPath());
			fail("lecture stricte apres une lecture non stricte");
		} catch (CDPPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("TIME"));
		}

		// Turning the ENERGY dependency into NONE leaves DEPEND_I pointing at a name that is
		// neither a parameter nor the declared constant, which must be reported.
		lOut = certify(write("DEPEND", STRICT.replace("@ENC@", "ASCII").replace(">ENERGY</DEPEND_I>", ">NONE</DEPEND_I>")).getPath());
		assertTrue(lOut, lOut.contains("NONE qui n'est ni un paramètre ni une constante"));
	}

	@Test
	public void updateRewritesNoStrictFileToStrictSchema() throws Exception {
		// The file starts on the NO_STRICT schema and carries an IMPORTED_METADATA block; with -u
		// the certifier must rewrite it in place to the strict schema name and drop that block,
		// and a second run without -u must then certify the rewritten file.
		File lFile = write("UPD", STRICT.replace("@ENC@", "ASCII").replace("V2.0.xsd", "NO_STRICT_V2.0.xsd")
				.replace("</DATASET_METADATA>", "<IMPORTED_METADATA><ORIGIN>cef</ORIGIN></IMPORTED_METADATA></DATASET_METADATA>"));
		assertTrue(certify("-u", lFile.getPath()).contains("certifié valide"));
		String lText = new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(lText.contains("\"CDPP_METADATA_V2.0.xsd\""));
		assertFalse(lText.contains("IMPORTED_METADATA"));
		assertTrue(certify(lFile.getPath()).contains("certifié valide"));
	}

	@Test
	public void remoteFileIsReadThroughProxyWithCredentials() throws Exception {
		final byte[] lBody = STRICT.replace("@ENC@", "ASCII").replace("@ID@", "REMOTE").getBytes(StandardCharsets.UTF_8);
		// Slot 0 records the request URI the proxy sees and slot 1 its Proxy-Authorization header;
		// an array is used so the handler lambda can write them.
		final String[] lProxied = new String[2];
		// Port 0 lets the system choose a free port, read back later through
		// getAddress().getPort().
		HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lServer.createContext("/", pExchange -> {
			pExchange.sendResponseHeaders(200, lBody.length);
			try (OutputStream lOut = pExchange.getResponseBody()) {
				lOut.write(lBody);
			}
		});
		// A client going through an HTTP proxy sends the full target URL in its request line, so
		// this handler gets the absolute URL from getRequestURI, fetches it directly and relays
		// the bytes unchanged.
		HttpServer lProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lProxy.createContext("/", pExchange -> {
			lProxied[0] = pExchange.getRequestURI().toString();
			lProxied[1] = pExchange.getRequestHeaders().getFirst("Proxy-Authorization");
			byte[] lData;
			try (InputStream lIn = new URL(lProxied[0]).openStream()) {
				lData = lIn.readAllBytes();
			}
			pExchange.sendResponseHeaders(200, lData.length);
			try (OutputStream lOut = pExchange.getResponseBody()) {
				lOut.write(lData);
			}
		});
		lServer.start();
		lProxy.start();
		try {
			String lUrl = "http://127.0.0.1:" + lServer.getAddress().getPort() + "/REMOTE.xml";
			// The first run has no -p and reaches the file server directly; the proxy stays
			// unused.
			assertTrue(certify(lUrl).contains("certifié valide"));
			// The -p value has the form user:password@host:port.
			String lOut = certify("-p", "user:pass@127.0.0.1:" + lProxy.getAddress().getPort(), lUrl);
			assertTrue(lOut, lOut.contains("certifié valide"));
			// The proxy must have seen the exact target URL and a Basic header built from the user
			// and password in -p.
			assertEquals(lUrl, lProxied[0]);
			assertEquals("Basic dXNlcjpwYXNz", lProxied[1]);
		} finally {
			// Both servers stop with no delay in finally, even when an assertion fails.
			lProxy.stop(0);
			lServer.stop(0);
		}
	}
}
