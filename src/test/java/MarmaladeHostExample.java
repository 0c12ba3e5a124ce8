/*
 * Makes each call in the order the native side would. It prints "call -> answer" for each return
 * value and, through printReceived, the native callbacks the call caused. printReceived idles the
 * main looper first, so answers posted there, such as the Amazon store stub's, are recorded before
 * it reads. It then clears every record, so the next look shows only new calls. AsyncTasks are set
 * to run inline before launch, and the account is added before the dialog opens so the dialog can
 * show that address.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;

import com.quarotor.spinballs.ActivityMain;
import com.quarotor.spinballs.ComboBox;
import com.quarotor.spinballslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

    // What the native side received through a method since the last look
    private static void printReceived(String method)
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (Object value : NativeSide.received(method))
        {
            // Strings are printed in quotes so that an empty address is still visible; other
            // values print as they are.
            System.out.println("  native " + method + "(" + (value instanceof String ? "\"" + value + "\"" : value) + ")");
        }
        // Clears the records of every method, not only the one just printed.
        NativeSide.clear();
    }

    @Test
    public void run()
    {
        // Set before launch so that AsyncTasks run on the calling thread as soon as they start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        print("launched", activity.getLocalClassName() + " in " + activity.getPackageName());

        activity.checkLicense("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA", "LicenseCheckerGoogle");
        print("checkLicense", "(void)");
        printReceived("licenseResult");
        print("getProductPrice", activity.getProductPrice());

        EMailSubscriptionAndroid extension = new EMailSubscriptionAndroid();
        print("GetSplashscreenDurationAndroid", extension.GetSplashscreenDurationAndroid() + " ms");
        print("UpdateSplashscreenAndroid", extension.UpdateSplashscreenAndroid());
        print("HideSplashscreenAndroid", extension.HideSplashscreenAndroid());

        // The device has one account; the player presses Send in the subscription dialog
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Same argument order as in the dialog tests: send text, other-button text, title, body,
        // wrong-address message and title, and the alert's button text.
        extension.HandleEMailSubscriptionAndroid("Send", "Later", "Spinballs news", "Get news of new levels", "Not an e-mail address", "Error", "OK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("HandleEMailSubscriptionAndroid", "(void) dialog \"" + shadowOf(dialog).getTitle() + "\" with "
                + ((ComboBox) dialog.findViewById(R.id.emails)).getText());
        // Clicking Send with the prefilled address hands that address to the native callback.
        dialog.findViewById(R.id.send_button).performClick();
        printReceived("HandleEMailSubscriptionCallbackAndroid");

        print("MessageBoxAndroid", extension.MessageBoxAndroid("Spinballs", "Level done") + ", alert \""
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\"");

        AmazonIAP amazon = new AmazonIAP();
        print("AmazonIAP_Initialize", amazon.AmazonIAP_Initialize());
        // Run alone, the store stub still has its default user, local-user, so this request
        // succeeds.
        print("AmazonIAP_InitiateGetUserIdRequest", amazon.AmazonIAP_InitiateGetUserIdRequest());
        printReceived("AmazonIAP_RequestResponseHandler");
        // Run alone, the stub sells nothing and its user owns nothing, so both SKUs come back
        // unavailable and the purchase below comes back FAILED.
        print("AmazonIAP_InitiateItemDataRequest", amazon.AmazonIAP_InitiateItemDataRequest("spinballs.full|spinballs.levels", "\\|"));
        printReceived("AmazonIAP_RequestResponseHandler");
        print("AmazonIAP_InitiatePurchaseRequest", amazon.AmazonIAP_InitiatePurchaseRequest("spinballs.full"));
        printReceived("AmazonIAP_RequestResponseHandler");

        PlasmaInAppBilling samsung = new PlasmaInAppBilling();
        // The group and item ids are passed as given; this run adds no items through
        // Plasma.addItem.
        samsung.HandlePlasmaPriceAndroid("100000100001");
        print("HandlePlasmaPriceAndroid", "(void)");
        printReceived("HandleInAppBillingPriceCallback");
        samsung.HandlePlasmaBuyAndroid("100000100001", "000001000001");
        print("HandlePlasmaBuyAndroid", "(void)");
        printReceived("HandleInAppBillingBuyCallback");
    }
}
