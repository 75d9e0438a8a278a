/*
 * Runs QAV's upload path against a local LogServer, reached through the http.proxyHost and
 * http.proxyPort system properties. The server answers 3 and 50 as the upload thresholds. Each
 * test clicks a wrapped button and idles QAV, then compares the in-memory log, the uelog folder
 * under the app's files dir and the server's saved folder. The cases cover a full upload, the
 * config answer, offline overflow to a file, a server error, a custom sender and a missing pid.
 */
package com.lantalio.qav.uelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.widget.Button;

import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private QAV qav;
    private LogServer server;
    private File saved;
    private File logDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        saved = folder.newFolder("saved");
        // Port 0 lets the system pick a free port; the server answers min 3 and maxUp 50 to config
        // requests.
        server = new LogServer(0, saved, 3, 50);
        useProxy(server.getPort());
        qav = QavTestSupport.make(app);
        // Sets the thresholds to the same 3 and 50 the server answers, before tracing starts.
        QAV.setLogC(3, 50);
        qav.startTrace();
        logDir = new File(app.getFilesDir(), "uelog");
    }

    @After
    public void tearDown() {
        // The proxy properties are process-wide, so they are cleared to keep them out of later
        // tests.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private void click(int times) throws InterruptedException {
        Button button = new Button(app);
        button.setText("Book");
        QavOnClickListener.setOnClickListener(button, null);
        for (int i = 0; i < times; i++) {
            button.performClick();
        }
        // Idling QAV lets the queued log and upload work finish before the test looks at any
        // files.
        QavTestSupport.idle(qav);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void clicksUpToTheUploadCountAreSentAndTheFileIsDeleted() throws Exception {
        QavTestSupport.setNetworkConnected(app, true);

        click(2);
        // Two clicks are below the upload count of 3, so nothing has reached the server yet.
        assertEquals(0, saved.list().length);
        click(1);

        File[] uploads = saved.listFiles((dir, name) -> name.endsWith(".ue"));
        assertEquals(1, uploads.length);
        String records = read(uploads[0]);
        assertEquals(3, records.split("\n").length);
        assertTrue(records, records.contains("|onClick|"));
        // The server names both saved parts after the uploaded file's name, so the .c file sits
        // beside the .ue file; it carries the pid as JSON.
        String c = read(new File(saved, uploads[0].getName().replace(".ue", ".c")));
        assertTrue(c, c.contains("\"pid\":\"test-pid\""));
        // After a successful upload, the local file is deleted and the in-memory log is empty.
        assertEquals(0, logDir.list().length);
        assertEquals(0, QAVLog.getInstance(app).getCount());
    }

    @Test
    public void theConfigAnswerSetsTheThresholds() throws Exception {
        QAV.setLogC(9, 100);
        // Creating a DefaultSender fetches the server config; the loop polls up to 100 times, 100
        // ms apart, until the answer replaces the 9 and 100 set just before.
        new DefaultSender();
        for (int i = 0; i < 100 && QAV.MAX_UPLOAD_COUNT != 50; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, QAV.UELOG_UPLOAD_COUNT);
        assertEquals(50, QAV.MAX_UPLOAD_COUNT);
    }

    @Test
    public void offlineRecordsStayUntilPastTheMaximumThenGoToAFileThatIsNotSent() throws Exception {
        // The network is never marked connected, so 50 records stay in memory; 50 is not past the
        // maximum.
        click(50);
        assertEquals(50, QAVLog.getInstance(app).getCount());
        assertEquals(0, logDir.list().length);
        // The 51st record goes past the maximum: every record moves into one file under uelog, and
        // nothing is sent.
        click(1);

        assertEquals(0, QAVLog.getInstance(app).getCount());
        assertEquals(1, logDir.list().length);
        assertEquals(0, saved.list().length);
    }

    @Test
    public void aServerErrorLeavesTheFile() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Points the proxy at a server that answers 500 to every request, for the duration of
            // the three clicks.
            useProxy(failing.getAddress().getPort());
            QavTestSupport.setNetworkConnected(app, true);
            click(3);
        } finally {
            failing.stop(0);
        }
        String[] files = logDir.list();
        assertEquals(1, files.length);
        // The failed upload leaves the file in uelog, holding all 3 records.
        assertEquals(3, read(new File(logDir, files[0])).split("\n").length);
    }

    @Test
    public void aSenderGivenToSetSenderGetsTheFolder() throws Exception {
        File[] sent = new File[1];
        // A custom sender takes the place of DefaultSender: it only stores the folder it is given,
        // so the file stays on disk.
        qav.setSender(new QAVSender() {
            @Override
            protected String getCparam(Context context) {
                return "";
            }

            @Override
            public void sendLog(Context context, File logFileDir) {
                sent[0] = logFileDir;
            }
        });
        QavTestSupport.setNetworkConnected(app, true);

        click(1);
        qav.upload(true);
        QavTestSupport.idle(qav);

        assertEquals(logDir.getAbsolutePath(), sent[0].getAbsolutePath());
        assertEquals(1, logDir.list().length);
    }

    @Test
    public void sendingWithoutPidIsRefused() {
        // An empty pid makes getCparam throw a RuntimeException, whose message is checked below.
        qav.setPid("", "");
        try {
            new DefaultSender().getCparam(app);
            fail("getCparam took an empty pid");
        } catch (RuntimeException expected) {
            assertEquals("pid 不能为空", expected.getMessage());
        }
    }
}
