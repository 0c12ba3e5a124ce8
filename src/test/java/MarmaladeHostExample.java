import com.quarotor.spinballs.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the hosts' part. Android (Robolectric) launches ActivityMain, then the calls
 * come as the game's native code makes them, and what the native side receives is printed.
 * Not part of the test run: mvn -q test -Dtest=MarmaladeHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MarmaladeHostExample
{
    private static void print(String call, Object answer)
    {
        System.out.println(call + " -> " + answer);
    }

    @Test
    public void run()
    {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        print("launched", activity.getLocalClassName() + " in " + activity.getPackageName());

        activity.checkLicense("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA", "LicenseCheckerGoogle");
        print("checkLicense", "native licenseResult " + NativeSide.received("licenseResult"));
        print("getProductPrice", activity.getProductPrice());

        EMailSubscriptionAndroid extension = new EMailSubscriptionAndroid();
        print("GetSplashscreenDurationAndroid", extension.GetSplashscreenDurationAndroid() + " ms");
        print("UpdateSplashscreenAndroid", extension.UpdateSplashscreenAndroid());
        print("HideSplashscreenAndroid", extension.HideSplashscreenAndroid());
    }
}
