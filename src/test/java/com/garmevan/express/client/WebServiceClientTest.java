/*
 * Starts an ExpressApiServer in process before each test and stops it after, clearing
 * ExpressApiServer.PROPERTY so it does not outlive the server. Each test calls a WebServiceClient
 * method and checks the parsed message against the server's fixed data. The cases are login with
 * and without an open order, an order's path list, and an image uploaded and then fetched back.
 * NATIVE graphics mode makes Bitmap encode and decode real pixels, which the image test relies on.
 */
package com.garmevan.express.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garmevan.express.bean.BaseMessage;
import com.garmevan.express.bean.LoginResponseMessage;
import com.garmevan.express.bean.OrderDetailResponseMessage;
import com.garmevan.express.bean.PathDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import expressapi.ExpressApiServer;

/** WebServiceClient's parsing, against the back end's stand-in and its seed (stubs/expressapi/seed.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServiceClientTest {

    private ExpressApiServer server;

    @Before
    public void start() throws Exception {
        server = ExpressApiServer.startInProcess();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ExpressApiServer.PROPERTY);
    }

    @Test
    public void loginReturnsTheOpenOrder() {
        // Driver 13800000001 has order 5001 open, so the login answer also carries that order's
        // state, wait seconds, distance, price ID and last reported position.
        LoginResponseMessage m = (LoginResponseMessage) WebServiceClient.userLogin("13800000001", "123456", "device");
        assertTrue(m.getMessage(), m.getSuccess());
        assertEquals(1001, m.getDriverID());
        assertEquals(1, m.getLoginState());
        assertEquals(5001, m.getOrderID());
        assertEquals(3, m.getStateID());
        assertEquals(300, m.getWaitSeconds());
        assertEquals(4, m.getKilo());
        assertEquals(11, m.getPriceID());
        assertEquals("2016-06-01 10:02:00", m.getLastUpdateLocationTime());
        // Longitude and latitude arrive as strings and are parsed before they are compared.
        assertEquals(116.41, Double.parseDouble(m.getLongitude()), 1e-9);
        assertEquals(39.918, Double.parseDouble(m.getLatitude()), 1e-9);
    }

    @Test
    public void loginWithoutAnOpenOrder() {
        LoginResponseMessage m = (LoginResponseMessage) WebServiceClient.userLogin("13800000002", "654321", "device");
        assertTrue(m.getMessage(), m.getSuccess());
        assertEquals(1002, m.getDriverID());
        // An order ID of -1 marks a driver with no open order.
        assertEquals(-1, m.getOrderID());
    }

    @Test
    public void orderDetailHasItsPathsInOrder() {
        OrderDetailResponseMessage m = (OrderDetailResponseMessage) WebServiceClient.getOrderDetail(5001);
        assertTrue(m.getMessage(), m.getSuccess());
        assertEquals(5001, m.getId());
        assertEquals("服务中", m.getState());
        assertTrue(m.getNeedCarry());
        List<PathDetail> paths = m.getPaths();
        // The three paths keep their order: the second entry has both ID and index 2, with its own
        // address, position and contact.
        assertEquals(3, paths.size());
        PathDetail second = paths.get(1);
        assertEquals(2, second.getId());
        assertEquals(2, second.getIndex());
        assertEquals("西单", second.getAddress());
        assertEquals("北京市西城区西单北大街120号", second.getFormattedAddress());
        assertEquals(116.374, second.getLongitude(), 1e-9);
        assertEquals(39.913, second.getLatitude(), 1e-9);
        assertEquals("刘女士", second.getLinkName());
        assertEquals("13900000002", second.getPhone());
    }

    @Test
    public void anUploadedImageIsDownloaded() throws Exception {
        // A 3x2 red image with one blue pixel at (2,1) lets the round trip be checked for size and
        // for pixel placement; PNG is lossless, so the colors come back exactly.
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setPixel(2, 1, Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is uploaded for driver 1001 under the name p1.
        BaseMessage up = WebServiceClient.uploadImage(1001, "p1", file.getPath());
        assertTrue(up.getMessage(), up.getSuccess());

        // The download names the same driver and image, with the driver's password.
        Bitmap down = WebServiceClient.downloadImage(1001, "123456", "p1");
        assertEquals(3, down.getWidth());
        assertEquals(2, down.getHeight());
        assertEquals(Color.RED, down.getPixel(0, 0));
        assertEquals(Color.BLUE, down.getPixel(2, 1));
        // A name that was never uploaded gives null, not an error.
        assertNull(WebServiceClient.downloadImage(1001, "123456", "p2"));
    }
}
