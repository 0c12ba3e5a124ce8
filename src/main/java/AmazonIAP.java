/*
 * Bridges native code to the in-app purchasing SDK: AmazonIAP_Initialize registers an
 * AmazonIAPObserver, the Initiate methods start asynchronous requests and return the SDK's request
 * ID, and each response comes back later as JSON through AmazonIAP_Callback to the native handler.
 * Initialize must run before any request, or no observer is registered to receive the responses.
 */
import android.app.Activity;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class AmazonIAP {
	private static final String TAG = "AmazonIAP";

	public int AmazonIAP_Initialize (){
		//Get Activity Object
		Activity mainActivity = LoaderAPI.getActivity();

		// Create your purchasing observer instance.
		AmazonIAPObserver observer = new AmazonIAPObserver(mainActivity);

		// Register your purchasing observer instance with the PurchasingManager. 
	    PurchasingManager.registerObserver(observer);
		
		return 0;
	}

	public String AmazonIAP_InitiateGetUserIdRequest (){
		return  PurchasingManager.initiateGetUserIdRequest ();
	}

	public String AmazonIAP_InitiatePurchaseRequest (String sku){
		return PurchasingManager.initiatePurchaseRequest (sku);
	}

	/**
	 * split treats the separator as a regular expression, and the set drops duplicates, so "a,b,a"
	 * with "," requests {a, b}.
	 */
	public String AmazonIAP_InitiateItemDataRequest (String skus, String separator){
		String[] skuItems = skus.split(separator);
		Set<String> skuSet = new HashSet<String>(Arrays.asList(skuItems));
		return PurchasingManager.initiateItemDataRequest(skuSet);
	}

	public String AmazonIAP_InitiatePurchaseUpdatesRequest (String offsetStr){
		Offset offset = Offset.fromString(offsetStr);
		return PurchasingManager.initiatePurchaseUpdatesRequest (offset);
	}

	/**
	 * The observer calls this from its AsyncTask worker threads, so the native handler runs off
	 * the UI thread.
	 */
	public static void AmazonIAP_Callback(String json) {
		AmazonIAP_RequestResponseHandler(json);
	}

	private static native void AmazonIAP_RequestResponseHandler(String json);
}
