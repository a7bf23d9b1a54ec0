package javax.microedition.io;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import danger.app.Application;
import danger.app.Registrar;
import danger.midlet.LauncherTest;
import danger.system.DesktopDevice;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.TestCase;

/**
 * M5: an unsigned MIDlet opens http:// to a local HTTP server and socket:// to a loopback echo
 * server through Connector; the network prompt is answered with its OK command.
 */
public class ConnectorTest extends TestCase {

    /**
     * Written by the MIDlet's thread and read by the test thread only after runInMIDletThread
     * returns. They are static and shared by every test here, so a test that never sets one sees
     * what an earlier test left.
     */
    static String sBody, sUserAgent, sEcho, sCookie;
    static IOException sRefusal;
    static int sStatus;
    static boolean sPortRefused;

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    /**
     * Answers each permission prompt that comes to the front as a user does: the OK command of
     * the prompt's action menu, with the preselected choice. Stops when interrupted.
     */
    public static Thread answerPrompts(final String title) {
        // Polls the front window instead of waiting on an event, so it answers prompts raised by
        // any suite on any thread.
        Thread t = new Thread() {
            public void run() {
                MenuItem answered = null;
                try {
                    while (!isInterrupted()) {
                        Application app = Registrar.getVisibleApp();
                        ScreenWindow w = app == null ? null : WindowManager.getFrontScreenWindow(app);
                        if (w != null && title.equals(w.getTitle())) {
                            // each prompt brings its own OK command
                            Menu menu = actionMenu(w);
                            int i = menu == null ? -1 : menu.indexOfItem("OK");
                            // Remembers the item last sent, so a prompt that stays in front across
                            // several polls gets its OK once and not once per poll.
                            if (i >= 0 && menu.getItem(i) != answered) {
                                answered = menu.getItem(i);
                                answered.sendEvent();
                            }
                        }
                        // A 20 ms poll keeps the wait after each prompt short without spinning.
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        // A daemon, so a thread that is never interrupted does not keep the JVM alive after the
        // tests.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * The window's action menu once the display has made it, or null. Not getActionMenu: called
     * here, off the application's thread, it can make a second menu as the display makes its own,
     * and the prompt's OK goes into the one the window drops.
     */
    public static Menu actionMenu(ScreenWindow w) {
        // Scans children until the first null, so only a menu the display has already added is
        // found.
        for (int k = 0; w.getChildAt(k) != null; k++)
            if (w.getChildAt(k) instanceof Menu)
                return (Menu) w.getChildAt(k);
        return null;
    }

    /**
     * Runs the task on a thread of a MIDlet's own, as MIDlets do their network work (a prompt
     * raised from startApp itself would wait before the suite comes to the front); waits for it
     * and rethrows what it threw.
     */
    public static void runInMIDletThread(String suite, final Runnable task) throws Exception {
        // One-element arrays because the anonymous classes can only capture final locals.
        // failure[0] is written before done[0] is set under the lock on done, so the test thread
        // sees it once waitFor observes done.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        LauncherTest.runInMIDlet(suite, new Runnable() {
            public void run() {
                // A fresh thread lets runInMIDlet's runnable return at once, so the suite can come
                // to the front before any prompt is raised.
                new Thread() {
                    public void run() {
                        try {
                            task.run();
                        } catch (Throwable e) {
                            failure[0] = e;
                        }
                        synchronized (done) {
                            done[0] = true;
                        }
                    }
                }.start();
            }
        });
        LauncherTest.waitFor("the task's thread in " + suite, new LauncherTest.Condition() {
            public boolean holds() { synchronized (done) { return done[0]; } }
        });
        // Errors are rethrown as they are, so a failed JUnit assertion inside the task fails the
        // test with its own message.
        if (failure[0] instanceof Error)
            throw (Error) failure[0];
        if (failure[0] != null)
            throw (Exception) failure[0];
    }

    public void testHttpGetAndSocketEcho() throws Exception {
        // Port 0 takes any free port and is read back below. Backlog 0 leaves the backlog to the
        // system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/hello", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                sUserAgent = x.getRequestHeaders().getFirst("User-Agent");
                byte[] body = "hello from the desktop".getBytes("UTF-8");
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            }
        });
        http.start();
        // Bound to loopback only, with a backlog of one for the single connection the test makes.
        final ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The accept gives up after 30 s, so the echo thread ends even when no client connects;
        // the timeout's IOException is swallowed.
        echo.setSoTimeout(30000);
        Thread echoer = new Thread() {
            public void run() {
                try {
                    Socket s = echo.accept();
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    // Echoes byte by byte until the client closes its side.
                    for (int c; (c = in.read()) >= 0;)
                        out.write(c);
                    s.close();
                } catch (IOException e) {
                }
            }
        };
        echoer.setDaemon(true);
        echoer.start();
        final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/hello";
        final String sock = "socket://127.0.0.1:" + echo.getLocalPort();
        Thread prompts = answerPrompts("Allow network access?");
        try {
            runInMIDletThread("net", new Runnable() {
                public void run() {
                    try {
                        HttpConnection c = (HttpConnection) Connector.open(url);
                        sStatus = c.getResponseCode();
                        sBody = new String(readAll(c.openInputStream(), -1), "UTF-8");
                        c.close();

                        StreamConnection s = (StreamConnection) Connector.open(sock);
                        OutputStream out = s.openOutputStream();
                        out.write("ping".getBytes("UTF-8"));
                        out.flush();
                        // Stops after the 4 bytes of "ping". Reading to end of stream would wait
                        // forever, because the echo server only closes after the client does.
                        sEcho = new String(readAll(s.openInputStream(), 4), "UTF-8");
                        s.close();

                        // an unsigned suite may not open plain sockets to the web ports
                        try {
                            Connector.open("socket://127.0.0.1:8080");
                        } catch (SecurityException expected) {
                            sPortRefused = true;
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            // Runs even when the task failed, so no prompt thread or server outlives the test.
            prompts.interrupt();
            http.stop(0);
            echo.close();
        }
        assertEquals(200, sStatus);
        assertEquals("hello from the desktop", sBody);
        // The User-Agent this implementation sends for an unsigned suite.
        assertEquals("UNTRUSTED/1.0", sUserAgent);
        assertEquals("ping", sEcho);
        assertTrue(sPortRefused);
    }

    /** A cookie property with no '=' still goes out with the request. */
    public void testCookieWithoutEquals() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                sCookie = x.getRequestHeaders().getFirst("Cookie");
                // A length of -1 sends 204 with no body.
                x.sendResponseHeaders(204, -1);
                x.close();
            }
        });
        http.start();
        final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Thread prompts = answerPrompts("Allow network access?");
        try {
            runInMIDletThread("cookie", new Runnable() {
                public void run() {
                    try {
                        HttpConnection c = (HttpConnection) Connector.open(url);
                        c.setRequestProperty("Cookie", "session42");
                        sStatus = c.getResponseCode();
                        c.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            prompts.interrupt();
            http.stop(0);
        }
        assertEquals(204, sStatus);
        assertTrue(sCookie, sCookie.indexOf("session42") >= 0);
    }

    /** A socket to a port where nothing listens fails with an IOException. */
    public void testRefusedSocket() throws Exception {
        // Binding and then closing yields a port that nothing is listening on.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String sock = "socket://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        Thread prompts = answerPrompts("Allow network access?");
        try {
            runInMIDletThread("refused", new Runnable() {
                public void run() {
                    try {
                        Connector.open(sock).close();
                    } catch (IOException e) {
                        sRefusal = e;
                    }
                }
            });
        } finally {
            prompts.interrupt();
        }
        assertNotNull(sRefusal);
    }

    /**
     * With n = -1 the size never matches, so it reads to end of stream. Otherwise it stops after n
     * bytes. The size is tested before each read, so it never blocks waiting for byte n + 1.
     */
    static byte[] readAll(InputStream in, int n) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; b.size() != n && (c = in.read()) >= 0;)
            b.write(c);
        return b.toByteArray();
    }
}
