package apps.ihyas.kiuurdu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stub API server of stubs/server (node) on the port that the app's api_base_url names,
 * unless one already answers there; gives each test a fresh database, WorkManager, message listeners and FileProvider
 * roots (all are process-wide, and Robolectric makes a new application for every test); idles the main looper until a condition holds.
 */
public final class TestEnv {
    public static final int PORT = 8089;
    private static Process process;

    private TestEnv() {
    }

    public static synchronized void startServer() throws Exception {
        if (isListening()) return;
        File script = new File(System.getProperty("user.dir"), "stubs/server/server.js");
        process = new ProcessBuilder("node", script.getAbsolutePath(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        long end = System.currentTimeMillis() + 15000;
        while (!isListening()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("stub server did not start");
            Thread.sleep(100);
        }
    }

    private static boolean isListening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the database, WorkManager, message listeners and FileProvider roots of an earlier test, so that this test's
     * application gets its own.
     */
    public static void reset() throws Exception {
        Field instance = AppDb.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field messages = LocalMessageManager.class.getDeclaredField("instance");
        messages.setAccessible(true);
        messages.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        WorkManagerImpl.setDelegate(null);
        WorkManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Sends every connection to a closed port, as if the API server were down, until the handle is closed. */
    public static AutoCloseable serverDown() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector original = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort)));
        return () -> ProxySelector.setDefault(original);
    }

    /**
     * Answers every request with code and body instead of the API server, as a failing server would, until closed.
     * Each request is held until answer(), so that a test can leave a screen while its request is under way.
     */
    public static final class Answers implements AutoCloseable {
        public final AtomicInteger requests = new AtomicInteger();
        private final CountDownLatch answer = new CountDownLatch(1);
        private final ProxySelector original = ProxySelector.getDefault();
        private final HttpServer server;

        public Answers(int code, String body) throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                try {
                    answer.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        }

        public Answers answer() {
            answer.countDown();
            return this;
        }

        @Override
        public void close() {
            answer.countDown();
            ProxySelector.setDefault(original);
            server.stop(0);
        }
    }

    /**
     * Leaves the screen (pause, stop, destroy) while its requests, this many, are held by answers, then lets the
     * replies arrive, as when a user leaves before the server answers: each reply must find the screen gone.
     */
    public static void leaveBeforeReply(Answers answers, ActivityController<?> screen, int requests)
            throws InterruptedException {
        idleUntil(() -> answers.requests.get() == requests, 10000);
        int replies = ShadowLog.getLogsForTag("response").size() + requests;
        screen.pause().stop().destroy();
        answers.answer();
        idleUntil(() -> ShadowLog.getLogsForTag("response").size() == replies, 10000);
    }

    /** Idles the main looper (where Retrofit and LiveData call back) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }
}
