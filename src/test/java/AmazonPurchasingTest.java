/*
 * Tests, under Robolectric, how AmazonIAP passes the purchasing stub's answers on to the game's
 * native side. Each test first sets the store's state through the stub's static test methods: the
 * current user, the items for sale and what has been bought. It then calls AmazonIAP's request
 * methods. The stub posts its answers to the main looper, and responses() idles that looper and
 * reads back the JSON strings NativeSide recorded for AmazonIAP_RequestResponseHandler, filtered
 * by ResponseClass. What the observer keeps, the current user, version and per-user offset, is
 * read from SharedPreferences through the launched activity. initialize() must run first: it makes
 * AsyncTasks run inline, launches the activity and initializes the bridge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.quarotor.spinballs.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchasingTest
{
    /**
     * Launched fresh for each test and used only as the Context for reading SharedPreferences.
     */
    private ActivityMain activity;
    /**
     * The stub's request counter is static and never reset, so request ids change from test to
     * test and are compared with the value a call returns, not with a constant.
     */
    private final AmazonIAP iap = new AmazonIAP();

    @Before
    public void initialize()
    {
        // The observer's AsyncTasks run as they are started, so idling the main looper finishes all
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Expected to return 0. NativeSide.clear then wipes what launch and initialization
        // recorded; anything still queued on the main looper is recorded only at the next idle.
        assertEquals(0, iap.AmazonIAP_Initialize());
        NativeSide.clear();
    }

    private static Item item(String sku)
    {
        // Every test item is ENTITLED at $0.99, titled "<sku> ball", described as "A <sku> ball"
        // and given an icon URL built from the SKU; the item-data test asserts these exact strings
        // for ruby.
        return new Item(sku, "ENTITLED", "$0.99", sku + " ball", "A " + sku + " ball", "http://localhost/" + sku + ".png");
    }

    // The user the store holds becomes the current one
    private void logIn(String userId)
    {
        PurchasingManager.setUserId(userId);
        iap.AmazonIAP_InitiateGetUserIdRequest();
        // The stub posts its answer to the main looper, so this idle delivers it before the
        // records are cleared and the test starts from an empty NativeSide.
        shadowOf(Looper.getMainLooper()).idle();
        NativeSide.clear();
    }

    /**
     * Idles first so every posted store answer reaches the native handler, then parses each
     * recorded string and keeps, in arrival order, those whose ResponseClass matches. Records are
     * not cleared here, so a later call returns the earlier matches again until NativeSide.clear
     * runs.
     */
    private List<JSONObject> responses(String responseClass) throws JSONException
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> responses = new ArrayList<JSONObject>();
        for (Object json : NativeSide.received("AmazonIAP_RequestResponseHandler"))
        {
            JSONObject response = new JSONObject((String) json);
            if (response.getString("ResponseClass").equals(responseClass))
            {
                responses.add(response);
            }
        }
        return responses;
    }

    private SharedPreferences preferences(String name)
    {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void userIdMakesTheUserCurrentAndFetchesTheirPurchases() throws JSONException
    {
        // Initialization is expected to have saved the observer's VERSION under "version" in the
        // AmazonIAPObserver preferences.
        assertEquals(AmazonIAPObserver.VERSION, preferences("AmazonIAPObserver").getString("version", null));
        // anna already owns gold before asking for her id, so the purchase updates that follow the
        // user change have one receipt to return.
        PurchasingManager.setUserId("anna");
        PurchasingManager.addItem(item("gold"));
        PurchasingManager.setBought("gold");

        String requestId = iap.AmazonIAP_InitiateGetUserIdRequest();
        JSONObject user = responses("GetUserIdResponse").get(0);
        // The id the call returns must come back as the response's RequestId.
        assertEquals(requestId, user.getString("RequestId"));
        assertEquals("SUCCESSFUL", user.getString("ResponseStatus"));
        assertEquals("anna", user.getString("UserId"));
        assertEquals("anna", preferences("AmazonIAPObserver").getString("currentUserId", null));

        // No updates request is made by the test: the user-id answer itself is expected to bring a
        // PurchaseUpdatesResponse for the new user.
        JSONObject updates = responses("PurchaseUpdatesResponse").get(0);
        assertEquals("gold", updates.getJSONArray("ResponseData").getJSONObject(0).getString("Sku"));
    }

    @Test
    public void itemDataListsTheItemsOrTheUnavailableSkus() throws JSONException
    {
        PurchasingManager.addItem(item("ruby"));
        PurchasingManager.addItem(item("jade"));
        // The separator is an escaped pipe, which as a regular expression matches a literal "|".
        // Both SKUs are for sale, so the stub answers SUCCESSFUL; in the second request pearl was
        // never added, so it goes to the unavailable set and the status becomes
        // SUCCESSFUL_WITH_UNAVAILABLE_SKUS.
        iap.AmazonIAP_InitiateItemDataRequest("ruby|jade", "\\|");
        iap.AmazonIAP_InitiateItemDataRequest("ruby|pearl", "\\|");
        List<JSONObject> responses = responses("ItemDataResponse");

        assertEquals("SUCCESSFUL", responses.get(0).getString("ResponseStatus"));
        JSONArray items = responses.get(0).getJSONArray("ResponseData");
        assertEquals(2, items.length());
        // The stub collects items in a HashMap, so their order in ResponseData is not fixed; this
        // picks index 0 or 1, whichever holds ruby.
        JSONObject ruby = items.getJSONObject(items.getJSONObject(0).getString("Sku").equals("ruby") ? 0 : 1);
        assertEquals("ruby ball", ruby.getString("Title"));
        assertEquals("ENTITLED", ruby.getString("ItemType"));
        assertEquals("$0.99", ruby.getString("Price"));
        assertEquals("A ruby ball", ruby.getString("Description"));
        assertEquals("http://localhost/ruby.png", ruby.getString("SmallIconUrl"));

        assertEquals("SUCCESSFUL_WITH_UNAVAILABLE_SKUS", responses.get(1).getString("ResponseStatus"));
        // With unavailable SKUs, ResponseData is expected to list only them, each as an object
        // holding just its Sku.
        assertEquals("[{\"Sku\":\"pearl\"}]", responses.get(1).getJSONArray("ResponseData").toString());
    }

    @Test
    public void purchaseGivesTheReceiptOnlyWhenPaidAndFollowsTheUser() throws JSONException
    {
        // Traced through the stub: carl owns nothing, so the first purchase is FAILED with a null
        // receipt. After setBought the second is SUCCESSFUL with onyx's receipt. dora owns
        // nothing, so the third is FAILED again, and its UserId no longer matches the stored
        // current user.
        logIn("carl");
        PurchasingManager.addItem(item("onyx"));
        String requestId = iap.AmazonIAP_InitiatePurchaseRequest("onyx");
        PurchasingManager.setBought("onyx");
        iap.AmazonIAP_InitiatePurchaseRequest("onyx");
        PurchasingManager.setUserId("dora");
        iap.AmazonIAP_InitiatePurchaseRequest("onyx");
        List<JSONObject> responses = responses("PurchaseResponse");

        assertEquals(requestId, responses.get(0).getString("RequestId"));
        assertEquals("FAILED", responses.get(0).getString("ResponseStatus"));
        // A failed purchase has no receipt, so no ResponseData key is expected.
        assertFalse(responses.get(0).has("ResponseData"));

        assertEquals("SUCCESSFUL", responses.get(1).getString("ResponseStatus"));
        assertEquals("onyx", responses.get(1).getJSONObject("ResponseData").getString("Sku"));
        // PreviousUserId is expected only when the response's user differs from the stored one.
        assertFalse(responses.get(1).has("PreviousUserId"));

        assertEquals("dora", responses.get(2).getString("UserId"));
        assertEquals("carl", responses.get(2).getString("PreviousUserId"));
        // The observer is expected to adopt the new user from the purchase response alone, without
        // a user-id request.
        assertEquals("dora", preferences("AmazonIAPObserver").getString("currentUserId", null));
    }

    @Test
    public void purchaseUpdatesFollowThePagesAndKeepTheUsersOffset() throws JSONException
    {
        logIn("eve");
        for (String sku : new String[] { "opal", "agate", "topaz" })
        {
            PurchasingManager.addItem(item(sku));
            PurchasingManager.setBought(sku);
        }
        // Traced with PAGE_SIZE 2: offset 0 gives opal and agate with more set to true. The bridge
        // is expected to ask again from offset 2 by itself, which gives topaz with more set to
        // false.
        iap.AmazonIAP_InitiatePurchaseUpdatesRequest("0");
        List<JSONObject> pages = responses("PurchaseUpdatesResponse");
        assertEquals(2, pages.size());
        assertEquals(2, pages.get(0).getJSONArray("ResponseData").length());
        assertFalse(pages.get(0).getBoolean("ResponseDataComplete"));
        assertEquals("topaz", pages.get(1).getJSONArray("ResponseData").getJSONObject(0).getString("Sku"));
        assertEquals(true, pages.get(1).getBoolean("ResponseDataComplete"));
        // The stub never revokes a SKU, so RevokedSkus is an empty array on the last page.
        assertEquals("[]", pages.get(1).getJSONArray("RevokedSkus").toString());
        // After the last page the stub's offset, 3, is kept in preferences named after the user.
        assertEquals("3", preferences("eve").getString("offset", null));

        // Another user's updates carry only the header
        NativeSide.clear();
        // fay is switched in only at the store, so the response's user differs from the stored
        // eve.
        PurchasingManager.setUserId("fay");
        iap.AmazonIAP_InitiatePurchaseUpdatesRequest("0");
        JSONObject other = responses("PurchaseUpdatesResponse").get(0);
        assertEquals("eve", other.getString("PreviousUserId"));
        assertFalse(other.has("ResponseData"));
        assertFalse(other.has("RevokedSkus"));
        // No offset is expected for a user whose updates were not taken in.
        assertFalse(preferences("fay").contains("offset"));
    }
}
