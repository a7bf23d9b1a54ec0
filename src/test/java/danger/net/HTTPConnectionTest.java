/*
 * Sends HTTPConnection get and post requests to an in-process HttpServer on a loopback port and
 * checks the HTTPTransaction that reaches the test app. setUp logs in through Service and waits
 * for the login before starting the server. The handler replies with the method, path and request
 * body as the response body, adds an X-Page header, and answers 404 for /missing. send issues each
 * request inside mApp.run, then waits for the matching network event.
 */
package danger.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import danger.io.Service;
import danger.io.StandIns;
import danger.io.TestApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/** N3: HTTPConnection get/post through the service to a local page, answered as an HTTPTransaction. */
public class HTTPConnectionTest extends TestCase {

	private HttpServer mServer;
	private String mBase;
	private TestApp mApp;

	protected void setUp() throws Exception {
		StandIns.service();
		Service.login((short) 1, "desktop-user", "secret", null);
		// Waits up to 15 seconds for the login; the requests in send are only issued after it
		// holds.
		assertTrue("logged in", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				return Service.isLoggedIn();
			}
		}, 15000));
		mApp = TestApp.get();

		// Port 0 lets the OS pick a free port, which mBase reads back once the server is started;
		// a backlog of 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				InputStream is = x.getRequestBody();
				// Reads the request body to its end so a POST body is echoed; for a GET it is
				// empty.
				for (int c; (c = is.read()) >= 0;)
					in.write(c);
				String path = x.getRequestURI().getPath();
				int status = path.equals("/missing") ? 404 : 200;
				byte[] body = (x.getRequestMethod() + " " + path + " " + in.toString()).getBytes();
				x.getResponseHeaders().add("X-Page", "n3");
				// The length is sent as a fixed Content-Length, and this call must come before
				// anything is written to getResponseBody.
				x.sendResponseHeaders(status, body.length);
				OutputStream os = x.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	protected void tearDown() {
		mServer.stop(0);
	}

	/**
	 * seq ties the request to the event that comes back: send(false, "/page", 31) expects a
	 * transaction with sequence ID 31.
	 */
	private HTTPTransaction send(final boolean post, final String path, final int seq) throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				if (post)
					HTTPConnection.post(mBase + path, "Content-Type: text/plain", "hello n3", (short) 0, seq);
				else
					HTTPConnection.get(mBase + path, null, (short) 0, seq);
				return null;
			}
		});
		HTTPTransaction t = (HTTPTransaction) mApp.awaitNetworkEvent(HTTPTransaction.class, 20000);
		assertNotNull("an HTTPTransaction came back", t);
		assertEquals(seq, t.getSequenceID());
		assertEquals(HTTPTransaction.COMMAND_DATA, t.getCommand());
		assertEquals(TestApp.class.getName(), t.getAppClassName());
		return t;
	}

	public void testGetAndPost() throws Exception {
		HTTPTransaction get = send(false, "/page", 31);
		assertEquals(200, get.getResponse());
		// The trailing space is there because a GET carries no body to echo after the path.
		assertEquals("GET /page ", get.getString());
		// The headers are lower-cased so the check does not depend on the case in which the header
		// name arrives.
		assertTrue(get.getHTTPHeaders(), get.getHTTPHeaders().toLowerCase().indexOf("x-page: n3") >= 0);
		assertEquals(get.getBytes().length, get.getTotal());

		HTTPTransaction post = send(true, "/form", 32);
		assertEquals(200, post.getResponse());
		assertEquals("POST /form hello n3", post.getString());
	}

	/** A status other than 200 carries its message (read only then) and the rest stays in place. */
	public void testNotFound() throws Exception {
		HTTPTransaction t = send(false, "/missing", 33);
		assertEquals(404, t.getResponse());
		// Only a non-200 status has a message; the echoed body still arrives with it.
		assertEquals("Not Found", t.getResponseMessage());
		assertEquals("GET /missing ", t.getString());
	}
}
