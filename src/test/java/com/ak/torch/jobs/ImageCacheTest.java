/*
 * Displays one ad's content image in two ImageViews through ImageManager. The first display must
 * download the image, show a bitmap sized as the ad's w and h, and leave exactly one file in the
 * images cache directory. The second display must show the very same Bitmap instance. The server
 * must have seen only one request for that URL.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ak.base.image.ImageManager;
import com.ak.base.utils.StorageUtils;
import com.ak.standin.StandInServer;
import com.ak.torch.testing.StandInSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** B18 image loading: an ad's image comes from its host into the view and the cache, a second display from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returns null while no bitmap drawable is set, which is the condition waitFor polls on.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void adImageIsDownloadedOnceAndCached() throws Exception {
        StandInServer server = StandInSdk.restart();
        JSONObject info = NativeAdActionsTest.json(NativeAdActionsTest.loadOne("1001")).getJSONObject("ad_info");
        String url = info.getString("contentimg");
        Application app = RuntimeEnvironment.getApplication();

        ImageView first = new ImageView(app);
        ImageManager.display(url, first);
        StandInSdk.waitFor(() -> shown(first) != null, 5000);
        assertEquals(info.getInt("w"), shown(first).getWidth());
        assertEquals(info.getInt("h"), shown(first).getHeight());
        // Exactly one file shows the download was stored once under the cache path's images
        // directory.
        File[] disk = new File(StorageUtils.getCachePath(), "images").listFiles();
        assertEquals(1, disk.length);

        ImageView second = new ImageView(app);
        ImageManager.display(url, second);
        // There is no wait here, so the second display must set the bitmap before it returns.
        // assertSame requires the in-memory object itself, not a second decode from disk.
        assertSame(shown(first), shown(second));
        // The request's URL is rebuilt as http plus host and path. So this count only matches an
        // http image URL that has no query part.
        assertEquals(1, server.requests().stream().filter(r -> url.equals("http://" + r.host + r.path)).count());
    }
}
