/*
 * Each shadow method hands its argument to record, which appends it to a list kept per method name
 * in one static map. Tests read a copy of that list with received and wipe all lists with clear
 * between steps. All three methods touch the map only while holding the class lock, so a value
 * recorded on another thread is seen whole.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's C++ side (the Marmalade engine), which is not in this repository: Robolectric
 * shadows that receive the project's native methods and record what each got, in order.
 */
public class NativeSide
{
    /**
     * Each list keeps arrival order; a method never called has no entry.
     */
    private static final Map<String, List<Object>> received = new HashMap<String, List<Object>>();

    public static synchronized List<Object> received(String method)
    {
        // Returns a copy, so callers may keep it while more values arrive; a method never called
        // gives an empty list, not null.
        return received.containsKey(method) ? new ArrayList<Object>(received.get(method)) : new ArrayList<Object>();
    }

    public static synchronized void clear()
    {
        received.clear();
    }

    private static synchronized void record(String method, Object value)
    {
        if (!received.containsKey(method))
        {
            received.put(method, new ArrayList<Object>());
        }
        received.get(method).add(value);
    }

    // An activity's shadow must stay a ShadowActivity
    @Implements(className = "com.quarotor.spinballs.ActivityMain")
    public static class ActivityMainNatives extends ShadowActivity
    {
        @Implementation
        protected void licenseResult(int result)
        {
            record("licenseResult", result);
        }
    }

    @Implements(className = "EMailSubscriptionAndroid")
    public static class EMailSubscriptionNatives
    {
        @Implementation
        protected void HandleEMailSubscriptionCallbackAndroid(String email)
        {
            record("HandleEMailSubscriptionCallbackAndroid", email);
        }
    }

    @Implements(className = "AmazonIAP")
    public static class AmazonIAPNatives
    {
        /**
         * Static, like the native handler it shadows.
         */
        @Implementation
        protected static void AmazonIAP_RequestResponseHandler(String json)
        {
            record("AmazonIAP_RequestResponseHandler", json);
        }
    }

    @Implements(className = "PlasmaInAppBilling")
    public static class PlasmaInAppBillingNatives
    {
        @Implementation
        protected void HandleInAppBillingPriceCallback(String price)
        {
            record("HandleInAppBillingPriceCallback", price);
        }

        @Implementation
        protected void HandleInAppBillingBuyCallback(int result)
        {
            record("HandleInAppBillingBuyCallback", result);
        }
    }
}
