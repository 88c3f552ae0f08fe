package com.galbevel.tracemusic.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.UserSession;
import com.galbevel.tracemusic.core.request.ChartsRequest;
import com.galbevel.tracemusic.core.request.ContentRequest;
import com.galbevel.tracemusic.core.request.HomeRequest;
import com.galbevel.tracemusic.core.request.LoginRequest;
import com.galbevel.tracemusic.core.request.NewsListRequest;
import com.galbevel.tracemusic.core.request.SearchRequest;

import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private MusicApiServer server;
    private ApiClient client;
    private final List<ApiRequest> completed = new ArrayList<ApiRequest>();
    private final List<ApiRequest> failed = new ArrayList<ApiRequest>();
    private final List<Exception> errors = new ArrayList<Exception>();

    @Before
    public void setUp() throws Exception {
        server = MusicApiServer.start();
        client = new ApiClient(server.getBaseUrl());
        client.setListener(new RequestListener() {
            @Override
            public void onRequestCompleted(ApiClient client, ApiRequest request) {
                completed.add(request);
            }

            @Override
            public void onRequestFailed(ApiClient client, ApiRequest request, Exception error) {
                failed.add(request);
                errors.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int codeOf(int failure) {
        return ((RequestException) errors.get(failure)).getStatusCode();
    }

    @Test
    public void queuedRequestsCompleteOneAfterAnotherParsed() throws Exception {
        ChartsRequest charts = new ChartsRequest(server.getBaseUrl());
        HomeRequest home = new HomeRequest(server.getBaseUrl(), 5, 4);
        PlaylistRequest territories = new PlaylistRequest(server.getBaseUrl());
        client.execute(charts);
        client.execute(home);
        // the activity tracker executes from its own thread
        Thread other = new Thread(() -> client.execute(territories));
        other.start();
        other.join();
        long newsId = client.requestNewsList();

        TestSupport.await(() -> completed.size() == 4);
        assertTrue(failed.isEmpty());
        assertEquals(List.of(charts, home, territories), completed.subList(0, 3));
        assertTrue(completed.get(3) instanceof NewsListRequest);
        assertEquals(newsId, completed.get(3).getRequestId());

        assertEquals(5, charts.getResult().size());
        assertEquals(3, charts.getResult().get(0).getTracks().size());
        assertEquals(4, home.getCharts().size());
        assertEquals(5, home.getPlaylists().size());
        assertEquals(227, territories.getResult().get(0).getId());
        assertEquals("ZA", territories.getResult().get(0).getCode());
    }

    @Test
    public void errorRepliesFailWithTheirCodeAndAHeldRequestSucceedsWhenResent() {
        ContentRequest content = new ContentRequest(server.getBaseUrl(), "");
        long contentId = content.getRequestId();
        client.execute(content);
        client.login(LoginType.Local, "ann@example.com", "secret1", "push", "key");
        client.requestChart(99);

        TestSupport.await(() -> failed.size() == 3);
        assertSame(content, failed.get(0));
        assertEquals(2, content.getErrorCode());
        assertEquals(2, codeOf(0));
        assertEquals("No session", errors.get(0).getMessage());
        assertEquals(101, codeOf(1));
        assertEquals(1722, codeOf(2));

        client.register(LoginType.Local, "ann@example.com", "secret1", "27820000001", null);
        client.login(LoginType.Local, "ann@example.com", "secret1", "push", "key");
        client.execute(content);

        TestSupport.await(() -> completed.size() == 3);
        assertTrue(completed.get(0) instanceof RegisterUserMethod);
        UserSession user = ((LoginRequest) completed.get(1)).getUser();
        assertTrue(user.isActive());
        assertEquals(0, user.getCredits());
        assertFalse(user.isUnlimited());
        assertSame(content, completed.get(2));
        assertEquals(contentId, content.getRequestId());
        assertEquals(0, content.getErrorCode());
        assertEquals(81, content.getResult().getId());
    }

    @Test
    public void nonOkAndMissingRepliesFail() throws Exception {
        // the replacement does not serve /search
        SearchRequest search = new SearchRequest(server.getBaseUrl(), "tide");
        client.execute(search);
        TestSupport.await(() -> failed.size() == 1);
        assertEquals(404, codeOf(0));
        assertEquals(0, search.getErrorCode());

        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            client.setBaseUrl("http://127.0.0.1:" + socket.getLocalPort());
        }
        // the second is sent only once the client has left the first failure
        client.requestAlbums();
        client.requestCharts();
        TestSupport.await(() -> failed.size() == 3);
        assertTrue(completed.isEmpty());
    }
}
