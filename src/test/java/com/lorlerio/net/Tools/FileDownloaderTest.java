package com.lorlerio.net.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.Page;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Device's HTTP jobs against a server on this machine: download and upload, GET, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class FileDownloaderTest {
    private final MockWebServer server = new MockWebServer();
    private Page page;
    private Device device;

    @Before
    public void start() throws IOException {
        server.start();
        page = new Page();
        device = page.get("Device");
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void downloadAndUploadPostsTheFileAsAFormThenCallsBackTrue() throws Exception {
        byte[] file = "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1/one\n".getBytes("UTF-8");
        server.enqueue(new MockResponse().setBody(new Buffer().write(file)));
        server.enqueue(new MockResponse().setBody("stored"));

        page.run(() -> device.downloadAndUpload(server.url("/list").toString(), "token-1", server.url("/upload").toString(), "42"));

        assertEquals("/list", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST /upload HTTP/1.1", upload.getRequestLine());
        assertEquals("token-1", upload.getHeader("Authorization"));
        MediaType type = MediaType.get(upload.getHeader("Content-Type"));
        assertEquals("multipart/form-data", type.type() + "/" + type.subtype());

        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        try (MultipartReader reader = new MultipartReader(upload.getBody(), type.parameter("boundary"))) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition.startsWith("form-data; name=\"data\"; filename=")) {
                    fileName = disposition.replaceAll(".*filename=\"(.*)\"", "$1");
                    assertEquals("application/octet-stream", part.headers().get("Content-Type"));
                    assertEquals(new Buffer().write(file).readByteString(), part.body().readByteString());
                } else {
                    fields.put(disposition.replaceAll(".*name=\"(.*)\"", "$1"), part.body().readUtf8());
                }
            }
        }
        assertEquals(Map.of("token", "token-1", "id", "42"), fields);
        assertTrue(fileName, fileName.matches("42\\.m3u\\d+\\.tmp"));

        assertTrue(Page.await("sendCallback(true)", 10_000));
        File tempFile = new File(System.getProperty("java.io.tmpdir"), fileName);
        for (int i = 0; i < 100 && tempFile.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(tempFile.exists());
    }

    @Test
    public void aFailedDownloadIsSilentAndAFailedUploadCallsBackFalse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        page.run(() -> device.downloadAndUpload(server.url("/missing").toString(), "t", server.url("/upload").toString(), "1"));
        assertEquals("/missing", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
        assertFalse(Page.await("sendCallback(false)", 200));
        assertFalse(Page.scripts().contains("sendCallback(true)"));

        server.enqueue(new MockResponse().setBody("data"));
        String deadUpload = "http://127.0.0.1:" + closedPort() + "/upload";
        page.run(() -> device.downloadAndUpload(server.url("/list").toString(), "t", deadUpload, "1"));
        assertTrue(Page.await("sendCallback(false)", 10_000));
    }

    @Test
    public void executeHttpRequestAsyncAnswersOnTheCallback() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        Answers answers = new Answers();
        device.executeHttpRequestAsync(server.url("/get").toString(), answers);
        assertEquals("201 made", answers.next());
        assertEquals("GET", server.takeRequest().getMethod());

        device.executeHttpRequestAsync("http://127.0.0.1:" + closedPort() + "/", answers);
        assertTrue(answers.next().startsWith("failure"));
    }

    @Test
    public void cancelQueuedRequestsCancelsRunningAndQueuedCalls() throws Exception {
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        }
        Answers answers = new Answers();
        for (int i = 0; i < 6; i++) {
            device.executeHttpRequestAsync(server.url("/wait/" + i).toString(), answers);
        }
        // OkHttp runs five calls a host at once; the sixth waits in the queue.
        for (int i = 0; i < 5; i++) {
            server.takeRequest(10, TimeUnit.SECONDS);
        }
        page.run(device::cancelQueuedRequests);
        // A running call fails as its socket closes, a queued one as cancelled before it starts.
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            heard.add(answers.next());
        }
        assertEquals(5, Collections.frequency(heard, "failure Socket closed"));
        assertEquals(1, Collections.frequency(heard, "failure Canceled"));
    }

    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** What the callback heard, one line a call. */
    private static class Answers implements Callback {
        private final java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();

        @Override
        public void onFailure(Call call, IOException exception) {
            heard.add("failure " + exception.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            heard.add(response.code() + " " + response.body().string());
        }

        String next() throws InterruptedException {
            return heard.poll(10, TimeUnit.SECONDS);
        }
    }
}
