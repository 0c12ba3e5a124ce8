/*
 * Tests PlasmaInAppBilling against the Plasma stub. Each test sets the stub's items and purchase
 * error code, then checks the price strings and buy results that the native callbacks received.
 */
import static org.junit.Assert.assertEquals;

import com.quarotor.spinballs.ActivityMain;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest
{
    @Before
    public void launch()
    {
        NativeSide.clear();
        Robolectric.buildActivity(ActivityMain.class).setup();
    }

    @Test
    public void priceIsTheFirstItemsPriceWithItsCurrencyUnit()
    {
        Plasma.addItem("100000001", new ItemInformation(0.99, "$", true, true));
        Plasma.addItem("100000002", new ItemInformation(1500, " KRW", false, false));
        for (String groupId : new String[] { "100000001", "100000002", "100000003" })
        {
            new PlasmaInAppBilling().HandlePlasmaPriceAndroid(groupId);
        }
        // Expected: "$0.99", "1500 KRW", and an empty string for group 100000003, which has no
        // item.
        assertEquals(Arrays.<Object>asList("$0.99", "1500 KRW", ""), NativeSide.received("HandleInAppBillingPriceCallback"));
    }

    @Test
    public void buyGivesOneWhenPaidTwoForCode100AndThreeOtherwise()
    {
        PlasmaInAppBilling billing = new PlasmaInAppBilling();
        billing.HandlePlasmaBuyAndroid("100000001", "000001");
        for (int errorCode : new int[] { 0, 100 })
        {
            Plasma.setPurchaseErrorCode(errorCode);
            billing.HandlePlasmaBuyAndroid("100000001", "000001");
        }
        // Puts the stub back to ERROR_NOT_PAID after the loop; the first buy, made before any code
        // was set here, is expected to give 3.
        Plasma.setPurchaseErrorCode(Plasma.ERROR_NOT_PAID);
        // Results in call order: the first buy gives 3, code 0 (paid) gives 1 and code 100 gives
        // 2.
        assertEquals(Arrays.<Object>asList(3, 1, 2), NativeSide.received("HandleInAppBillingBuyCallback"));
    }
}
