/*
 * Launches ActivityMain under Robolectric and checks what the game's native side relies on. This
 * covers immersive full-screen flags, a splash ImageView on top of the content view and the splash
 * controls. It also covers the licence result, routing of activity results by request code, the
 * locale's price and purchase completion on focus. Each test gets a fresh controller, which the
 * focus test also uses to send window focus changes. NativeSide is cleared before launch so that
 * recorded native calls belong to the current test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarotor.spinballs.ActivityMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    /**
     * The six flags the activity is expected to set, compared as one bitmask for equality, so an
     * extra or a missing flag fails.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void launch()
    {
        NativeSide.clear();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
    }

    private ImageView splash()
    {
        // The splash is taken as the content view's last child, so this relies on nothing being
        // added to the content view after it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ImageView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void opensFullScreenUnderTheSplashScreen()
    {
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(com.quarotor.spinballslite.R.drawable.splashscreen, shadowOf(splash().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nativeSideControlsTheSplashScreen()
    {
        EMailSubscriptionAndroid extension = new EMailSubscriptionAndroid();
        ImageView splash = splash();
        // Robolectric's SystemClock is simulated and sleep advances it exactly, so the reported
        // duration grows by exactly 1500 ms.
        int shown = extension.GetSplashscreenDurationAndroid();
        SystemClock.sleep(1500);
        assertEquals(shown + 1500, extension.GetSplashscreenDurationAndroid());

        extension.UpdateSplashscreenAndroid();
        // Update is expected to put the same immersive flags on the splash view itself.
        assertEquals(IMMERSIVE, splash.getSystemUiVisibility());

        extension.HideSplashscreenAndroid();
        assertNull(splash.getParent());
    }

    @Test
    public void licenceCheckReportsTheRefusal()
    {
        // With the Google checker the reported result is expected to be 1.
        activity.checkLicense("public key", "LicenseCheckerGoogle");
        assertEquals(Arrays.<Object>asList(1), NativeSide.received("licenseResult"));

        activity.checkLicense("public key", "AnotherChecker");
        // NativeSide is not cleared in between, so a list still holding a single 1 means the other
        // checker name reports nothing.
        assertEquals(Arrays.<Object>asList(1), NativeSide.received("licenseResult"));
    }

    @Test
    public void activityResultsReachTheHandlerOfTheirCode()
    {
        List<Integer> handled = new ArrayList<Integer>();
        activity.registerMain(7, (requestCode, resultCode, data) -> handled.add(requestCode));
        Intent seven = new Intent("seven");
        Intent eight = new Intent("eight");
        activity.startActivityForResult(seven, 7);
        activity.startActivityForResult(eight, 8);
        // The code-8 result arrives first and must not reach the code-7 handler; only the code-7
        // result is recorded.
        shadowOf(activity).receiveResult(eight, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(seven, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(7), handled);

        // After unregistering, a code-7 result reaches no handler, so the list stays as it was.
        activity.unregisterMain(7);
        activity.startActivityForResult(seven, 7);
        shadowOf(activity).receiveResult(seven, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(7), handled);
    }

    @Test
    public void priceIsInTheDefaultLocalesCurrency()
    {
        Locale.setDefault(Locale.GERMANY);
        // German formatting: a decimal comma, then a non-breaking space and the euro sign.
        assertEquals("0,99\u00a0\u20ac", activity.getProductPrice());

        // Brazil's real is not in the price list: the US price
        Locale.setDefault(Locale.forLanguageTag("pt-BR"));
        assertEquals("$1.49", activity.getProductPrice());
    }

    @Test
    public void purchaseFinishesWhenTheWindowRegainsFocus()
    {
        // A focus change before any purchase does not mark one finished.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(activity.isPurchaseFinshed());

        activity.startPurchase();
        controller.windowFocusChanged(false);
        assertFalse(activity.isPurchaseFinshed());
        // Only regaining focus after startPurchase and a focus loss marks the purchase finished.
        controller.windowFocusChanged(true);
        assertTrue(activity.isPurchaseFinshed());
    }
}
