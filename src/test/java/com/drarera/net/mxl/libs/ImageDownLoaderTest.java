/*
 * Checks that an ImageView given two URLs in a row shows the image from the later request, even
 * when the earlier answer arrives last. A local HTTP server serves a 16 px PNG for /slow.png after
 * a 500 ms delay and a 32 px PNG for any other path, and counts each finished response. The test
 * pumps the main looper while the background loads finish, then reads the bitmap width to tell
 * which image was shown.
 */
package com.drarera.net.mxl.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageDownLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts finished responses. Server threads write it and the test thread reads it, so it is
     * atomic.
     */
    private final AtomicInteger served = new AtomicInteger();
    private HttpServer server;
    private String base;

    /**
     * Encodes a blank square RGB image of the given side as PNG bytes. Only its width matters to
     * the test.
     */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void startServer() throws Exception {
        byte[] small = png(16), large = png(32);
        // Port 0 lets the system choose a free port, and base is then built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Two threads let both requests be answered at once, so the fast response can finish while
        // the slow one is still sleeping.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.png");
            try {
                if (slow) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException ignored) {
            }
            byte[] body = slow ? small : large;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the body is written and the exchange is closed.
            served.incrementAndGet();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aReusedViewShowsTheImageLastAskedForItEvenWhenAnEarlierOneArrivesLater() throws Exception {
        ImageView view = new ImageView(context);
        ImageDownLoader loader = new ImageDownLoader(context);

        // The slow URL is requested first and the fast URL second, on the same view.
        loader.DisplayImage(base + "slow.png", view, 0);
        loader.DisplayImage(base + "fast.png", view, 0);
        // Both images are served, then given a second to be decoded and shown.
        for (int i = 0; i < 500 && served.get() < 2; i++) {
            Thread.sleep(20);
            // Runs the work queued for the main thread, where the loaded bitmap is expected to be
            // set on the view.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A width of 32 means the fast image is shown. A width of 16 would mean the late, slow
        // response had replaced the newer request.
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
