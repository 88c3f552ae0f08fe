/*
 * Checks the request client against a local music API server and checks one response parser on its
 * own. A request path the server does not serve must reach the listener's failure callback with a
 * RequestException holding the HTTP status. A rewards reply that reports a lock but lists no
 * playlists must still parse.
 */
package com.galbevel.tracemusic.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.request.SearchRequest;

import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void aNonOkReplyFailsWithItsHttpStatus() throws Exception {
        MusicApiServer server = MusicApiServer.start();
        // Each failure is kept as a request and error pair, so the test can check which request
        // failed and why.
        List<Object[]> failed = new ArrayList<Object[]>();
        ApiClient client = new ApiClient(server.getBaseUrl());
        client.setListener(new RequestListener() {
            @Override
            public void onRequestCompleted(ApiClient client, ApiRequest request) {
            }

            @Override
            public void onRequestFailed(ApiClient client, ApiRequest request, Exception error) {
                failed.add(new Object[]{request, error});
            }
        });
        try {
            // the replacement does not serve /search
            SearchRequest search = new SearchRequest(server.getBaseUrl(), "tide");
            client.execute(search);
            TestSupport.await(() -> !failed.isEmpty());
            assertSame(search, failed.get(0)[0]);
            // The 404 travels in the exception, while the request's own error code stays 0 because
            // no API reply was parsed.
            assertEquals(HttpStatus.SC_NOT_FOUND, ((RequestException) failed.get(0)[1]).getStatusCode());
            assertEquals(0, search.getErrorCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLockedRewardsReplyWithoutPlaylistsHasNone() {
        // The base URL is empty because nothing is sent; parseResponse is called directly with a
        // hand-made body and status.
        RecordPlaybackForRewardsMethod record = new RecordPlaybackForRewardsMethod("", "device", 60);
        assertTrue(record.parseResponse("{\"totalactivitycount\":60,\"lockstatus\":\"A\"}", HttpStatus.SC_OK));
        assertEquals(60, record.getTotalActivityCount());
        // The locked reply has no playlist field, so the result is an empty list, not null; a null
        // here would make size() throw.
        assertEquals(0, record.getLockedPlaylists().size());
    }
}
