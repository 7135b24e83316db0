/*
 * Runs BTBPCamera's upload and status polling against an HttpServer on a free loopback port, which
 * StaticValues.SERVICE_BASE_URL points at. answer gives the upload image id 7, hands out the
 * scripted status replies in order, and returns a fixed rejection for the results request. analyse
 * queues the replies and uploads. The status listener starts once the upload reports its image id.
 * analyse then pumps the main looper while real time passes, recording each listener callback in
 * events for the assertions.
 */
package com.solronix.acneintelligence.consult;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.elrilin.torveren.camera.BTBPCamera;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import Models.AnalysisFailure;
import Models.AnalysisRequest;
import torveren.CommonClasses.StaticValues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the analysis wait rests on (BTBPCamera): after the upload, the status is asked every second; status 10
 * ends it with progress 100 and completion, 996-999 end it with the rejection's reasons, and two non-200 replies in a
 * row end it as "server busy". The server here answers the status replies each test scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisPollingTest {

    private HttpServer server;
    /**
     * Each entry is "code body" split at the space, so a body must not contain spaces.
     */
    private final Deque<String> statusReplies = new ArrayDeque<>(); // "200 3", "503 busy", ...
    private final List<String> events = new ArrayList<>();
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile int statusRequests;
    private volatile String resultsRequest;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 keeps the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request under /Service.svc/ goes to answer.
        server.createContext("/Service.svc/", this::answer);
        server.start();
        StaticValues.SERVICE_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/Service.svc/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pollingReportsProgressAndEndsAtDone() {
        // Each status becomes progress times ten: 3 gives 30, 6 gives 60, and 10 gives 100
        // followed by completed.
        analyse("200 3", "200 6", "200 10");
        assertEquals(Arrays.asList("progress 30", "progress 60", "progress 100", "completed"), events);
        assertEquals("no status is asked after 10", 3, statusRequests);
    }

    @Test
    public void twoNonOkStatusRepliesInARowMeanServerBusy() {
        // A 503 followed by a 200 does not end the wait, so only progress 40, progress 100 and
        // completed are recorded.
        analyse("503 busy", "200 4", "503 busy", "200 10");
        assertEquals("a single bad reply is outlived", Arrays.asList("progress 40", "progress 100", "completed"), events);

        // A second run in the same test; analyse resets events and the request count first.
        analyse("503 busy", "503 busy");
        assertEquals(Arrays.asList("error " + BTBPCamera.SERVER_BUSY), events);
        assertEquals("polling stops", 2, statusRequests);
    }

    @Test
    public void aRejectedStatusFetchesTheReasonsWithoutQuestions() {
        analyse("200 3", "200 997");
        // 997 is in the rejection range: no progress is reported for it, and the title and content
        // come from the results reply.
        assertEquals(Arrays.asList("progress 30", "failed We couldn't read this photo | Please take a new photo."), events);
        assertEquals("{\"ImageID\":7}", resultsRequest);
    }

    /** Uploads, then lets the status listener run (about a second a poll) until the scripted replies are used up. */
    private void analyse(String... replies) {
        // Clears state left by an earlier call in the same test.
        statusReplies.clear();
        statusReplies.addAll(Arrays.asList(replies));
        events.clear();
        statusRequests = 0;
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BTBPCamera.AnalysisStatusListener listener = new BTBPCamera.AnalysisStatusListener() {
            @Override
            public void onAnalysisStatusChanged(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onAnalysisCompleted() {
                events.add("completed");
            }

            @Override
            public void onAnalysisFailed(AnalysisFailure failure) {
                events.add("failed " + failure.getResponseTitle() + " | " + failure.getResponseContent());
            }

            @Override
            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }
        };
        AnalysisRequest request = new AnalysisRequest("poll@example.com", "", "AAAA", 1, 0, "AcneIntelligence", "s1",
                "AcneIntelligence", "photo.jpg", 1, "0.0", "0.0");
        BTBPCamera.uploadImageForAnalysis(request, new BTBPCamera.AnalysisRequestCallback() {
            @Override
            public void onAnalysisStarted(int imageId) {
                // Polling can only start here, once the upload has returned an image id.
                BTBPCamera.startAnalysisStatusListener(activity, imageId, listener);
            }

            @Override
            public void onError(AnalysisRequest request, int errorCode, String response) {
                events.add("upload error " + errorCode);
            }
        });
        // Runs for one second per reply plus two. For three replies that is 5000 ms, leaving time
        // to answer the last poll and deliver the outcome.
        long end = System.currentTimeMillis() + 1000L * (replies.length + 2);
        while (System.currentTimeMillis() < end) {
            // The main looper runs only when advanced here. idleFor moves its clock 50 ms and runs
            // due tasks, and the sleep gives the network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back rather than losing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String reply;
        if (path.endsWith("UploadBaseImage")) {
            // Always image id 7, the id the status path below expects.
            reply = "{\"ImageId\":7}";
        } else if (path.endsWith("GetImageAnalysisStatusProgress/7")) {
            String[] next;
            synchronized (this) {
                statusRequests++;
                // Replies are taken in order, but the last one is only peeked, so it repeats for
                // any later poll. With "503 busy", "503 busy" the first poll removes one and the
                // second peeks the other.
                next = (statusReplies.size() > 1 ? statusReplies.poll() : statusReplies.peek()).split(" ");
            }
            code = Integer.parseInt(next[0]);
            reply = next[1];
        } else if (path.endsWith("GetAnalysisResults")) {
            resultsRequest = body;
            reply = "{\"headerForRejection\":\"We couldn't read this photo\",\"reasonForRejection\":\"Please take a new photo.\"}";
        } else {
            // Any other path gets 404 with an empty JSON object.
            code = 404;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The length sent is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
