package com.example.jaiprakashkurmi.pay4fuel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.EditText;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: one stub server (stubs/) per test JVM, and a fresh copy of its seed for each test. */
final class Stub {
    static final Path DIR = Paths.get("target/stub").toAbsolutePath();
    static final Path STORE = DIR.resolve("store.json");
    static final Path LOG = DIR.resolve("server.log");
    /** The http addresses that the app has opened since the last reset. */
    static final List<URI> requests = new CopyOnWriteArrayList<>();

    private Stub() {
    }

    static void reset() throws Exception {
        if (System.getProperty("pay4fuel.server") == null) {
            start();
        }
        Files.copy(Paths.get("stubs/seed.json"), STORE, StandardCopyOption.REPLACE_EXISTING);
        requests.clear();
        // Each AsyncTask's background work runs on a thread of its own and is waited for, so a test
        // sees what it hands to the UI thread once the main looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // As on a device, a connection opened on the UI thread throws NetworkOnMainThreadException.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getScheme().startsWith("http")) {
                    if (Looper.getMainLooper().isCurrentThread()) {
                        throw new NetworkOnMainThreadException();
                    }
                    requests.add(uri);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static void start() throws Exception {
        Files.createDirectories(DIR);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", "stubs");
        builder.environment().put("P4F_STORE", STORE.toString());
        Process server = builder.redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        System.setProperty("pay4fuel.server", "http://127.0.0.1:" + port);
    }

    /** Logs in through the launcher's form, as a customer does. */
    static MainActivity logInAs(String username, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        idle();
        return main;
    }

    static void storeSession(String username, String email, String password, String name) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(username, email, password, name, "");
    }

    static void storeRaviSession() {
        storeSession("ravi", "ravi@example.com", "ravi@123", "Ravi Kumar");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last PIN that the stub wrote to its log for this e-mail. */
    static String pin(String email) throws IOException {
        Matcher m = Pattern.compile("Reset PIN for " + Pattern.quote(email) + ": (\\d+)")
                .matcher(new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8));
        String pin = null;
        while (m.find()) {
            pin = m.group(1);
        }
        return pin;
    }
}
