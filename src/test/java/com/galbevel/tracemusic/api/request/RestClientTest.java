/*
 * Drives RestClient against a live local server and against a port with no listener. It checks
 * three things: a second send is refused while one is in flight, a listener added twice still
 * hears each result once, and a request that gets no response is tried three times before one
 * failure is reported. Recorder turns each callback into a string, so the whole sequence of calls
 * can be compared with a single equals.
 */
package com.galbevel.tracemusic.api.request;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galbevel.tracemusic.TestSupport;

import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Records each callback as a string with the request id, and the status on success, so call
     * order and duplicates show up in a list comparison.
     */
    private static class Recorder implements RestCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSuccess(RestClient client, ApiRequest request, Integer statusCode, String responseBody) {
            calls.add("success " + request.getRequestId() + " " + statusCode);
        }

        @Override
        public void onFailure(RestClient client, ApiRequest request, Exception ex) {
            calls.add("failure " + request.getRequestId());
        }
    }

    @Test
    public void refusesASendWhileBusyAndCallsEachListenerOnce() throws Exception {
        MusicApiServer server = MusicApiServer.start();
        try {
            RestClient client = new RestClient();
            Recorder first = new Recorder();
            Recorder second = new Recorder();
            client.addListener(first);
            // The same listener is registered twice; the single expected entry in first.calls
            // shows the duplicate is not called again.
            client.addListener(first);
            client.addListener(second);

            PlaylistsMethod sent = new PlaylistsMethod(server.getBaseUrl());
            PlaylistsMethod refused = new PlaylistsMethod(server.getBaseUrl());
            // An accepted send returns the request's id; the second send returns 0 because the
            // first is still in flight.
            assertEquals(sent.getRequestId(), client.send(sent));
            assertEquals(0, client.send(refused));

            // Polls isBusy rather than a callback count, so any extra callbacks sent before the
            // client goes idle are also caught.
            TestSupport.await(() -> !client.isBusy());
            assertEquals(List.of("success " + sent.getRequestId() + " 200"), first.calls);
            assertEquals(first.calls, second.calls);
        } finally {
            server.stop();
        }
    }

    @Test
    public void triesThreeTimesWithoutAResponseThenFailsOnce() throws Exception {
        int port;
        // An OS-chosen port on loopback is bound and closed again before the send, so no server
        // answers there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        AtomicInteger tries = new AtomicInteger();
        // Overrides the package-level HTTP step only to count how many times it runs; the real
        // call still goes through super.
        RestClient client = new RestClient() {
            @Override
            HttpResponse executeHttp(HttpUriRequest request) {
                tries.incrementAndGet();
                return super.executeHttp(request);
            }
        };
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        client.addListener(first);
        client.addListener(first);
        client.addListener(second);

        PlaylistsMethod request = new PlaylistsMethod("http://127.0.0.1:" + port);
        client.send(request);

        TestSupport.await(() -> !client.isBusy());
        // Three attempts through executeHttp, yet each distinct listener sees exactly one failure
        // entry.
        assertEquals(3, tries.get());
        assertEquals(List.of("failure " + request.getRequestId()), first.calls);
        assertEquals(first.calls, second.calls);
    }
}
