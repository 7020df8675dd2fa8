/*
 * Exercises the request wrappers in DcsApiRequestUtil and the HTTP client directly. One
 * DcsStandInServer serves every test. Before each test, Host.connect resets the host and points it
 * at that server, and a GitLab login is saved, so a setting one test breaks does not reach the
 * next. Two tests use their own local sockets to check parameter encoding and giving up on a peer
 * that does not answer.
 */
package kd.dcs.dcsplat.common.openapi;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.openapi.sdk.exception.APIException;
import kd.dcs.dcsplat.common.openapi.sdk.util.HttpClientUtil;
import kd.dcs.dcsplat.common.request.CheckOutRequest;
import kd.dcs.dcsplat.common.request.RelateProject;
import kd.dcs.dcsplat.common.request.RequestBody;
import kd.dcs.dcsplat.common.response.CheckOutObject;
import kd.dcs.dcsplat.common.utils.AppCacheUtil;
import kd.dcs.dcsplat.common.utils.DcsApiRequestUtil;
import kd.dcs.dcsplat.common.utils.MetaDataOperationUtil;
import kd.dcs.dcsplat.common.utils.SysParamsUtil;
import stubs.server.DcsStandInServer;

/** Jobs 4 and 5: the signed, encrypted client against the stand-in server. */
class OpenApiClientTest {
    /**
     * Shared by all tests, so server state a test changes, such as a check-out, must be undone
     * before the test ends.
     */
    static DcsStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = DcsStandInServer.start(0, "stubs/server-data.json");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        Host.connect(server);
        // Saved after connect because connect's reset clears the app cache.
        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo("dev@example.com", "dev-secret"));
    }

    @Test
    void wrappersRoundTripOnBothPaths() throws Exception {
        RelateProject body = new RelateProject();
        // getRequestBody fills the common fields, which is how dbNumber DC01 from Host's account
        // and the saved git account reach the server.
        MetaDataOperationUtil.getRequestBody(body);
        body.setProjectId(1001L);
        CustomApiResult<String> pbmg = DcsApiRequestUtil.queryPatch(body);
        assertTrue(pbmg.isStatus());
        JSONObject echoed = JSON.parseObject(pbmg.getData());
        assertEquals("DC01", echoed.getString("dbNumber"));
        assertEquals("dev@example.com", echoed.getString("gitAccount"));
        assertEquals(1001L, echoed.getLongValue("projectId"));

        CustomApiResult<String> opmg = DcsApiRequestUtil.getExceptionInfo(body);
        assertEquals("user7", JSON.parseObject(opmg.getData()).getString("userName"));

        RequestBody login = MetaDataOperationUtil.getRequestBody(new RequestBody());
        assertEquals("true", DcsApiRequestUtil.gitLogin(login).getData());
        // Only the password in the body changes and the answer turns false, so gitLogin is judged
        // on what the body carries, not on the saved login.
        login.setGitPassword("wrong");
        assertEquals("false", DcsApiRequestUtil.gitLogin(login).getData());
    }

    @Test
    void checkedOutListAndVersionsComeFromTheServer() throws Exception {
        CheckOutRequest request = new CheckOutRequest();
        MetaDataOperationUtil.getRequestBody(request);
        request.setProjectId(1001L);
        request.setCheckOutNumber("demo_bill");
        request.setCheckOutAppNumber("demoapp");
        request.setMetadataType("meta");
        // The check-out must succeed before the list is read; the finally block checks the object
        // back in so the shared server keeps no check-out for later tests.
        assertTrue(DcsApiRequestUtil.checkOut(request).isStatus());
        try {
            List<CheckOutObject> list = DcsApiRequestUtil.getCheckOutListByProjectId(Collections.singletonList(1001L));
            assertEquals(1, list.size());
            assertEquals("demo_bill", list.get(0).getNumber());
            // A project with no check-outs gives an empty list rather than an error.
            assertTrue(DcsApiRequestUtil.getCheckOutListByProjectId(Collections.singletonList(1002L)).isEmpty());
        } finally {
            DcsApiRequestUtil.checkIn(request);
        }
        assertEquals(Arrays.asList("1.0.0", "1.1.0"), DcsApiRequestUtil.getVersionList(1001L));
    }

    @Test
    void unknownProjectGivesItsMessage() throws Exception {
        RelateProject body = new RelateProject();
        // An unknown id is answered with a failed result carrying the server's message, not with
        // an exception as transport failures are.
        body.setProjectId(42L);
        CustomApiResult<String> result = DcsApiRequestUtil.queryPatch(body);
        assertFalse(result.isStatus());
        assertEquals("项目不存在，请检查项目ID是否正确。", result.getMessage());
    }

    @Test
    void wrongSecretOrSignOrServerDownIsNetDown() {
        RelateProject body = new RelateProject();
        // Each case breaks one setting and then restores all of them from the server, so each
        // assertion covers a single wrong value: the secret, the sign, then an address where
        // nothing answers. The last change stays until setUp runs before the next test.
        SysParamsUtil.setValue("appSecret", "not-the-secret");
        assertThrows(NetDownException.class, () -> DcsApiRequestUtil.queryPatch(body));
        server.settings().forEach(SysParamsUtil::setValue);
        SysParamsUtil.setValue("openApiSign", "not-the-sign");
        assertThrows(NetDownException.class, () -> DcsApiRequestUtil.queryPatch(body));
        server.settings().forEach(SysParamsUtil::setValue);
        SysParamsUtil.setValue("urlPrefix", "http://127.0.0.1:1");
        assertThrows(NetDownException.class, () -> DcsApiRequestUtil.queryPatch(body));
    }

    @Test
    void getSendsItsParameters() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/q", ex -> {
            byte[] answer = ex.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/q";
            // The space in the value is sent as +, and the expected text has get returning the
            // body followed by a line separator.
            assertEquals("a=1+2" + System.lineSeparator(), HttpClientUtil.get(url, null, Map.of("a", "1 2")));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void postGivesUpOnAStalledPeer() throws Exception {
        // one server takes connections and never answers; the other's accept queue is full, so a connect waits
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Each socket is added before it connects, so the one whose connect times out is
            // closed too; keeping them all open keeps the queue full during the checks.
            List<Socket> queued = new ArrayList<>();
            try {
                // full never calls accept, so connects complete until its queue is full; the first
                // one still waiting after 300 ms ends the loop.
                while (true) {
                    Socket s = new Socket();
                    queued.add(s);
                    s.connect(full.getLocalSocketAddress(), 300);
                }
            } catch (SocketTimeoutException e) {
                // the queue is full
            }
            // The 10-second preemptive bound fails the test if post keeps waiting on either peer
            // instead of throwing APIException.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                // silent's backlog of 50 lets the connection complete though accept is never
                // called, so the https request then waits for a handshake reply that never comes.
                assertThrows(APIException.class, () -> HttpClientUtil.post("https://127.0.0.1:" + silent.getLocalPort() + "/x",
                        Map.of(), "{}", true, 500, 500));
                // Here the connection itself cannot complete, so the wait is in connecting.
                assertThrows(APIException.class, () -> HttpClientUtil.post("http://127.0.0.1:" + full.getLocalPort() + "/x",
                        Map.of(), "{}", true, 500, 500));
            });
            for (Socket s : queued) {
                s.close();
            }
        }
    }
}
