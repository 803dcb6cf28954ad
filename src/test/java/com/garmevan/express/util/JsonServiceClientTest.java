/*
 * Checks the failure messages JsonServiceClient builds when a request cannot succeed: a 404, an
 * empty body, an image upload with no parameters, and a JSON body with no success field. An
 * ExpressApiServer runs in process for each test and gets an extra /raw/ route that answers 200
 * with either nothing or a body lacking success. Requests name the fixed HOST and reach the server
 * through express.api.base.
 */
package com.garmevan.express.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmevan.express.bean.HttpResponseMessage;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import expressapi.ExpressApiServer;

/** JsonServiceClient's own failure answers, against the back end's stand-in (reached through express.api.base). */
@RunWith(RobolectricTestRunner.class)
public class JsonServiceClientTest {

    private static final String HOST = "https://express-api.example";
    /**
     * Driver 1001 is the only parameter; these requests fail whatever the parameters are.
     */
    private static final Map<String, Object> PARAMS = Map.of("driverid", 1001);
    private ExpressApiServer server;

    @Before
    public void start() throws Exception {
        server = ExpressApiServer.startInProcess();
        server.route("/raw/", ex -> {
            // Paths ending in "empty" get no bytes; any other gets a JSON object holding only a
            // message.
            byte[] body = ex.getRequestURI().getPath().endsWith("empty") ? new byte[0]
                    : "{\"message\":\"no success\"}".getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the HTTP exchange to send no body, whereas 0 would mean a
            // chunked one.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ExpressApiServer.PROPERTY);
    }

    @Test
    public void aNon200StatusFails() {
        // The same unknown path gives a different message for each method: POST reports the status
        // code and reason, while GET reports that it got no content.
        HttpResponseMessage post = JsonServiceClient.httpPostRequest(HOST + "/wx/api/no/such", PARAMS);
        assertFalse(post.getSuccess());
        assertEquals("ResponseCode:404Not Found", post.getMessage());
        HttpResponseMessage get = JsonServiceClient.httpGetRequest(HOST + "/wx/api/no/such", PARAMS);
        assertFalse(get.getSuccess());
        assertEquals("无任何HTTP响应内容", get.getMessage());
    }

    @Test
    public void anEmptyBodyFails() {
        HttpResponseMessage post = JsonServiceClient.httpPostRequest(HOST + "/raw/empty", PARAMS);
        assertFalse(post.getSuccess());
        assertEquals("Post无任何HTTP响应内容", post.getMessage());
    }

    @Test
    public void anImageUploadWithoutParametersFails() {
        // A null parameter map gives a failure message of its own.
        HttpResponseMessage upload = JsonServiceClient.httpPostImageAndTextRequest(HOST + "/wx/api/image/upload", "photo.png", null);
        assertFalse(upload.getSuccess());
        assertEquals("没有POST参数", upload.getMessage());
    }

    @Test
    public void aBodyWithoutSuccessFails() {
        HttpResponseMessage get = JsonServiceClient.httpGetRequest(HOST + "/raw/nosuccess", PARAMS);
        assertFalse(get.getSuccess());
        // The message only has to mention the missing success field.
        assertTrue(get.getMessage(), get.getMessage().contains("success"));
    }
}
