/*
 * Checks that PlatformAndroid.GetDataFromURL returns a 200 body as raw bytes and null for a
 * non-200 status, both served by a LoopbackServer.
 */
package com.solsatra.GLSocialLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformAndroidTest {
    @Test
    public void getDataFromUrlReturnsTheBodyOfA200AndNullOtherwise() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            // answer returns the server, so routes chain; the 404 route's body must not come back
            // to the caller.
            server.answer("/avatar.png", 200, "picture-bytes").answer("/gone", 404, "not here");
            assertArrayEquals("picture-bytes".getBytes("UTF-8"), PlatformAndroid.GetDataFromURL(server.url() + "/avatar.png"));
            assertNull(PlatformAndroid.GetDataFromURL(server.url() + "/gone"));
        }
    }
}
