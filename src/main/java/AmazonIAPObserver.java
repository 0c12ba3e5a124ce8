/*
 * Turns each purchasing SDK response into a JSON string and hands it to
 * AmazonIAP.AmazonIAP_Callback for native code. Each response callback starts an AsyncTask whose
 * doInBackground builds an object with RequestId, ResponseStatus, UserId and ResponseClass, plus
 * fields specific to the response. State shared between the tasks lives in SharedPreferences: a
 * file named by TAG holds the current user ID, and a file named by that user ID holds the
 * purchase-updates offset. A successful user ID response stores the user and then requests
 * purchase updates from the saved offset. Each successful updates page saves its new offset and,
 * while more remain, requests the next page.
 */
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIAPObserver extends BasePurchasingObserver {
    private static final String TAG = "AmazonIAPObserver";

    public final static String VERSION = "0.7.0";
    private final static String START_DATE = "startDate";
    private final static String OFFSET = "offset";

    /**
     * Used as the Context for all SharedPreferences lookups and also passed to the base observer.
     */
    private final Activity m_Activity;

    public AmazonIAPObserver(Activity activity) {
        super(activity);

        this.m_Activity = activity;

        SharedPreferences preferences = this.m_Activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("version", VERSION);
        editor.commit();
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {

    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
    	// Each response is processed in a new AsyncTask whose doInBackground runs on a worker
    	// thread, so native code receives the JSON from that thread.
    	new GetUserIdAsyncTask().execute(getUserIdResponse);
	}

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
   		new ItemDataAsyncTask().execute(itemDataResponse);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    	new PurchaseAsyncTask().execute(purchaseResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
    	new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }


    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

		@Override
		protected Boolean doInBackground(GetUserIdResponse... getUserIdResponseArray) {
			boolean ret = false;
			GetUserIdResponse getUserIdResponse = getUserIdResponseArray[0];
	        final GetUserIdResponse.GetUserIdRequestStatus status = getUserIdResponse.getUserIdRequestStatus();

	        JSONObject json = jsonFromResponse(
	        		getUserIdResponse.getRequestId(),
	        		status.toString(),
	        		getUserIdResponse.getUserId(),
	        		"GetUserIdResponse" );
	        // The JSON goes out before the status is checked, so native code also learns of failed
	        // requests, with UserId set to "" when the SDK gave none.
	        observerCallback(json);

	        switch(status) {
	        	case SUCCESSFUL:
	        		ret = true;
	        		// Only a successful response changes the stored user, and the later offset
	        		// lookups use this ID as the preferences file name.
	        		currentUserSet(getUserIdResponse.getUserId());
	        		break;
	        }
	        return ret;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result == true) {
				// Runs on the UI thread after doInBackground returns true; a user with no saved
				// offset starts from Offset.BEGINNING, so that user's whole purchase history is
				// requested.
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(currentUserPrefsGet(OFFSET, Offset.BEGINNING.toString())));
			}
		}
    }

    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		protected Void doInBackground(ItemDataResponse... itemDataResponseArray) {
			ItemDataResponse itemDataResponse = itemDataResponseArray[0];
	        final ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();

	        // Item data responses carry no user, so UserId goes out as "".
	        JSONObject json = jsonFromResponse(
	        		itemDataResponse.getRequestId(),
	        		status.toString(),
	        		null,
	        		"ItemDataResponse" );

	        switch (status) {

	            case SUCCESSFUL:
	            	// Hurray, retrieved the catalog data successfully.  Include the full catalog object in the callback.
	            	JSONArray items = new JSONArray();
	                Map<String, Item> itemData = itemDataResponse.getItemData();
	            	Set<String> itemKeys = itemData.keySet();
	                // Looking up each key gives one JSON object per item, in the map's iteration
	                // order.
	                for(String itemKey : itemKeys) {
	                	Item item = itemData.get(itemKey);
	                    items.put(jsonFromItem(item));
	                }
                    jsonPut(json, "ResponseData", items);
	                break;

	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    final Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
                    for (final String sku : unavailableSkus) {
                    }
                    // For this status ResponseData holds only the missing SKUs, each in its own
                    // object, so unavailable {x, y} becomes [{"Sku":"x"},{"Sku":"y"}]; the
                    // available items are not included.
                    jsonPut(json, "ResponseData", jsonFromStringSet(itemDataResponse.getUnavailableSkus(), "Sku"));
                    break;

	            // Other statuses send only the base fields, with no ResponseData.
	            default:

	        		break;
	        }

	        observerCallback(json);

	        return null;
		}
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseResponse... purchaseResponseArray) {
			boolean ret = false;
			PurchaseResponse purchaseResponse = purchaseResponseArray[0];
	        final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

	        String responseUserId = purchaseResponse.getUserId();
			String currentUserId = currentUserGet();

	        JSONObject json = jsonFromResponse(
	        		purchaseResponse.getRequestId(),
	        		status.toString(),
	        		responseUserId,
	        		"PurchaseResponse" );

			// A response for a user other than the stored one, including any user when none is
			// stored yet, switches the current user, starts a purchase updates request from that
			// user's saved offset and reports the old ID as PreviousUserId; the purchase itself is
			// still reported below.
			if(!responseUserId.equals(currentUserId)) {
				// new user
				currentUserSet(responseUserId);
				PurchasingManager.initiatePurchaseUpdatesRequest(
						Offset.fromString(currentUserPrefsGet(OFFSET, Offset.BEGINNING.toString())));

				jsonPut(json, "PreviousUserId", currentUserId);
			}

	        switch (status) {
	            case SUCCESSFUL: {
	            	Receipt receipt = purchaseResponse.getReceipt();
                    // jsonFromReceipt flattens the receipt; other statuses, ALREADY_ENTITLED
                    // included, get no ResponseData.
                    jsonPut(json, "ResponseData", jsonFromReceipt(receipt));
	            	break;
	            }
	            case FAILED:
	            default:

	            	break;
	        }

	        observerCallback(json);

	        if(		status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
	        	||	status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
	        	ret = true;
	        }
	        return ret;
		}
    }

    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... purchaseUpdatesResponseArray) {
			boolean ret = false;
			PurchaseUpdatesResponse purchaseUpdatesResponse = purchaseUpdatesResponseArray[0];
	        final PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();

	        String responseUserId = purchaseUpdatesResponse.getUserId();
			String currentUserId = currentUserGet();

	        JSONObject json = jsonFromResponse(
	        		purchaseUpdatesResponse.getRequestId(),
	        		status.toString(),
	        		responseUserId,
	        		"PurchaseUpdatesResponse" );

	        // A page for a user other than the stored one is reported with PreviousUserId and
	        // nothing else. It carries no receipts and no revoked SKUs, and no offset is saved, so
	        // that user's position cannot overwrite the current user's.
	        if(!responseUserId.equals(currentUserId)) {
	        	// new user
	        	jsonPut(json, "PreviousUserId", currentUserId);
	        	observerCallback(json);
	        	return ret;
	        }

            final Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
            for (final String sku : revokedSkus) {
            }
            // RevokedSkus is added for every status that reaches this point, as an array of
            // {"Sku": sku} objects.
            jsonPut(json, "RevokedSkus", jsonFromStringSet(purchaseUpdatesResponse.getRevokedSkus(), "Sku"));

	        // Process receipts
	        switch (status) {
	            case SUCCESSFUL: {
	            	JSONArray receipts = new JSONArray();
	                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
	                    receipts.put(jsonFromReceipt(receipt));
	                    printReceipt(receipt);
	                }

                    jsonPut(json, "ResponseData", receipts);

	            	Offset newOffset = purchaseUpdatesResponse.getOffset();
	            	// The offset is stored under the current user before any follow-up request, so
	            	// the next user ID response resumes from here instead of from the beginning.
	            	currentUserPrefsSet(OFFSET, newOffset.toString());

	            	// need to handle continuation
	                if (purchaseUpdatesResponse.isMore()) {
	                    // Each follow-up response arrives as a new PurchaseUpdatesAsyncTask, so
	                    // native code gets one callback per page, and ResponseDataComplete false
	                    // tells it that more pages follow.
	                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
	                    jsonPut(json, "ResponseDataComplete", false);
	                }
	                else {
	                	jsonPut(json, "ResponseDataComplete", true);
	                }

	                observerCallback(json);

	                ret = true;
	                break;
	            }
	            // A failed page sends the base fields and RevokedSkus only, and leaves the saved
	            // offset unchanged, so the next request starts from the same position.
	            case FAILED:
	        		observerCallback(json);
	        		break;
	            default:
	        		observerCallback(json);
	        		break;
	        }

	        return ret;
		}
    }



    private void printReceipt(Receipt receipt) {

    }

    /**
     * Prints and swallows JSONException, so a value that cannot be stored leaves its key out.
     */
    private void jsonPut(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fields every callback shares; a null userId is written as "", so UserId is always
     * a string.
     */
    private JSONObject jsonFromResponse(
    		String requestId,
    		String responseStatus,
    		String userId, String responseClass
    		) {
        JSONObject ret = new JSONObject();
    	try {
    		ret.put("RequestId", requestId);
    		ret.put("ResponseStatus", responseStatus);
    		ret.put("UserId", userId != null ? userId : "");
    		ret.put("ResponseClass", responseClass);

		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return ret;
    }

    /**
     * Holds one catalog entry with its SKU, title, type, price, description and small icon URL; an
     * exception part-way through leaves the later keys out.
     */
    private JSONObject jsonFromItem(Item item) {
        JSONObject ret = new JSONObject();

    	try {
			ret.put("Sku", item.getSku());
			ret.put("Title", item.getTitle());
			ret.put("ItemType", item.getItemType());
			ret.put("Price", item.getPrice());
			ret.put("Description", item.getDescription());
			ret.put("SmallIconUrl", item.getSmallIconUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return ret;
    }

    /**
     * Both subscription date keys are always present: empty strings when the receipt has no
     * subscription period or a date is null, and otherwise Date.toString() of the date.
     */
    private JSONObject jsonFromReceipt(Receipt receipt) {
		SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();

        JSONObject ret = new JSONObject();
    	try {
			ret.put("Sku", receipt.getSku());
			ret.put("ItemType", receipt.getItemType());
			ret.put("PurchaseToken", receipt.getPurchaseToken());

	    	if(subscriptionPeriod != null) {
	    		Date startDate = subscriptionPeriod.getStartDate();
	    		ret.put("SubscriptionPeriodStartDate", startDate == null ? "" : startDate.toString());
	    		Date endDate = subscriptionPeriod.getEndDate();
	    		ret.put("SubscriptionPeriodEndDate", endDate == null ? "" : endDate.toString());
	    	}
	    	else {
	    		ret.put("SubscriptionPeriodStartDate", "");
	    		ret.put("SubscriptionPeriodEndDate", "");
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return ret;
    }

    private JSONArray jsonFromStringSet(Set<String> set ) {
        return jsonFromStringSet(set, null);
    }

    /**
     * Wraps each string in its own one-key object, keyed by entryName or, when entryName is null,
     * by its position, so {a, b} gives [{"0":"a"},{"1":"b"}] in the set's iteration order.
     */
    private JSONArray jsonFromStringSet(Set<String> set, String entryName) {
        JSONArray ret = new JSONArray();
        int index = 0;
        try {
	        for(String entry : set) {
	        	JSONObject jsonEntry = new JSONObject();
	        	String name = entryName;
	        	if(entryName == null) { name = String.valueOf(index++); } // use index as name
        		jsonEntry.put(name, entry);
        		ret.put(jsonEntry);
	        }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Every response reaches native code through this one method, as JSON text.
     */
    private void observerCallback( JSONObject json) {
    	AmazonIAP.AmazonIAP_Callback(json.toString());
    }

    /**
     * Returns "" when no user has been stored yet.
     */
    private String currentUserGet() {
		SharedPreferences preferences = m_Activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return preferences.getString("currentUserId", "");
    }

    private void currentUserSet(String currentUserId) {
		SharedPreferences preferences = m_Activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentUserId", currentUserId);
        editor.commit();
    }

    /**
     * Per-user values live in a preferences file named by the current user ID, so each user keeps
     * a separate offset; the stored user must be set before these values are read.
     */
    private String currentUserPrefsGet(String key, String defaultVal) {
    	String currentUserId = currentUserGet();
    	SharedPreferences preferences = m_Activity.getSharedPreferences(currentUserId, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultVal);
    }

    /**
     * Writes the version next to every value stored in the per-user file.
     */
    private void currentUserPrefsSet(String key, String value) {
    	String currentUserId = currentUserGet();
        SharedPreferences preferences = m_Activity.getSharedPreferences(currentUserId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("version", VERSION);
    	editor.putString(key, value);
        editor.commit();
    }

}
