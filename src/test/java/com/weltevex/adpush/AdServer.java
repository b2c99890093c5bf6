/*
 * Test rule that starts an HTTP server on a free local port and serves files under stubs/ad-server
 * by request path, answering 404 for anything that is not a regular file. Served JSON and .ad
 * files have the fixed address in them replaced by the server's real base, so links in the served
 * data lead back to this server. The rule also writes a .ad file into the app's files dir and
 * builds the ShowWebApp intent a host app would send. Its static helpers pump the main looper
 * until a condition holds and gather the texts of a view tree.
 */
package com.weltevex.adpush;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test rule: serves stubs/ad-server on a free port of 127.0.0.1, with its own address in the files. */
final class AdServer extends ExternalResource {
    static final String SAMPLE = "com.example.notes";
    static final File ROOT = new File("stubs/ad-server");

    private HttpServer server;
    String base;
    /**
     * Counts every request handled, whether the file was found or not.
     */
    final AtomicInteger requests = new AtomicInteger();

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is read after binding, so base names the port actually chosen for this run.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The request path is joined onto ROOT as is; for example, /click/notes maps to
            // stubs/ad-server/click/notes.
            File file = new File(ROOT, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? bytes(file) : null;
            // A length of -1 means no body is sent. A 200 sends the exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // images come through ImageLoader, whose context outlives one test's application
        ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        ImageLoader.appContext = RuntimeEnvironment.getApplication();
    }

    private byte[] bytes(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String name = file.getName();
        // Only .json and .ad text is rewritten; other files, such as images, are served byte for
        // byte.
        return name.endsWith(".json") || name.endsWith(".ad") ? rewrite(new String(data,
                StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : data;
    }

    String rewrite(String text) {
        return text.replace("http://127.0.0.1:8808", base);
    }

    /** The sample .ad with this server's address. */
    String sample() throws IOException {
        return new String(bytes(new File(ROOT, SAMPLE + ".ad")), StandardCharsets.UTF_8);
    }

    @Override
    protected void after() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Starts MActivity as a host app does, after putting adText in the app's files dir as the sample's .ad. */
    MActivity startDetail(String adText) throws IOException {
        // setup takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(MActivity.class, detailIntent(adText)).setup().get();
    }

    /** A host app's intent for the sample's detail screen, with adText as its .ad. */
    Intent detailIntent(String adText) throws IOException {
        // Written into the application's files dir, the same directory PushConfig gives, named
        // after the sample package.
        File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), SAMPLE + ".ad");
        try (OutputStream out = new FileOutputStream(ad)) {
            out.write(adText.getBytes(StandardCharsets.UTF_8));
        }
        // The ad URL is this server's /click/notes. The click test later reads it back as the
        // record key.
        return new Intent("ShowWebApp").setClass(RuntimeEnvironment.getApplication(), MActivity.class)
                .putExtra("pkg", SAMPLE).putExtra("localfile", true)
                .putExtra("adurl", base + "/click/notes").putExtra("title", "ad");
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make the ten-second bound. Idling the main looper each
        // round runs messages posted by background loaders.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The texts of a view and its children, in order. */
    static String texts(View view) {
        if (view instanceof TextView) {
            // Each text is followed by two spaces. A TextView's text is taken whole and its
            // children, if any, are not visited.
            return ((TextView) view).getText() + "  ";
        }
        StringBuilder out = new StringBuilder();
        // Views that are neither text views nor groups add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
