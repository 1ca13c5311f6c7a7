/*
 * Counts the calls to the listener given to setLeaveAppListener while native ads are clicked. A
 * deep-link ad from 1004, with an app installed for its scheme, opens that app and brings the
 * count to 1. A download ad from 1002 is then clicked twice, once to download and open the
 * installer, and once more after the download. Each click must start the installer with the APK
 * MIME type, and the count must reach 2 by the end. An AtomicInteger lets the listener and the
 * waits share one count.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** J3: the app's leave-app listener hears a click that opens another app or the installer. */
@RunWith(RobolectricTestRunner.class)
public class LeaveAppListenerTest {

    @Test
    public void clickToOtherAppOrInstallerNotifiesLeaveApp() throws Exception {
        StandInSdk.init();
        NativeAdActionsTest.installDeepLinkApp();
        final AtomicInteger left = new AtomicInteger();
        TorchAd.setLeaveAppListener(RuntimeEnvironment.getApplication(), left::incrementAndGet);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorchNativeAd ad = NativeAdActionsTest.loadOne("1004");

        ad.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent's data must be the ad's deep_link, which shows the click went to the
        // app and not to the path.
        assertEquals(NativeAdActionsTest.json(ad).getString("deep_link"), started.getDataString());
        // The call is waited for instead of asserted, so a listener call that arrives later still
        // counts; the wait fails after 5 s.
        StandInSdk.waitFor(() -> left.get() == 1, 5000);

        // A download ad: the first click downloads the APK and opens the installer; a click on
        // the downloaded ad sends the user to the installer again.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Registers an installer activity for VIEW of a content URI with the APK MIME type, so the
        // install intent has an activity that resolves it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installer, filter);
        TorchNativeAd download = NativeAdActionsTest.loadOne("1002");
        download.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // below still reads it.
        StandInSdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000);
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
        download.onAdClick(activity, new View(activity), new Point(1, 1), new Point(2, 2));
        // The count is read only after the second click, so two leave calls are required by then,
        // whichever clicks sent them.
        StandInSdk.waitFor(() -> left.get() == 2, 5000);
        assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }
}
