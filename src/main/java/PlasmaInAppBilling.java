/*
 * Fetches an item price and runs purchases through the Plasma billing library for native code,
 * passing results back through two native callbacks. The native-facing methods store the group and
 * item IDs in fields, then post a task to the UI thread. That task creates the Plasma object on
 * first use, with this class as its listener, and sends a request tagged with a transaction ID.
 * The library later calls the listener methods, which turn the outcome into a price string or a
 * result code for native code.
 */
import com.ideaworks3d.marmalade.LoaderActivity;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

class PlasmaInAppBilling implements PlasmaListener
{
	private static final String TAG="PlasmaInAppBilling";
	
	// Next TransactionID
	private int m_iTransactionID = 0;
	/**
	 * Created on the first request only, so the group ID passed with that first request stays in
	 * use for every later request.
	 */
	private Plasma m_oPlasma = null;
	/**
	 * Written on the caller's thread and read later by the posted task, so a second call made
	 * before the task runs replaces the values the first task sees.
	 */
	public String		m_sGroupID = null;
	public String		m_sItemID = null;

	// Tasks posted to the UI thread
	private final transient Runnable m_HandlePrice = new Runnable() {
		public void run() {
			// Request item information for the price
			initPlasma(m_sGroupID);
			// The post-increment sends the current ID and advances it, so each request carries a
			// distinct ID.
			m_oPlasma.requestItemInformationList(m_iTransactionID++, 1,1);
		}
	};

	private final transient Runnable m_HandleBuy = new Runnable() {
		public void run() {
			// Request the purchase
			initPlasma(m_sGroupID);
			m_oPlasma.requestPurchaseItem(m_iTransactionID++, m_sItemID);
		}
	};

	/**
	 * Later calls ignore groupID once the object exists.
	 */
	private void initPlasma(String groupID){
		if(null==m_oPlasma) {
			m_oPlasma = new Plasma(groupID, LoaderActivity.m_Activity);
			m_oPlasma.setPlasmaListener(this);
			m_oPlasma.setDeveloperFlag(0);
			m_oPlasma.setShowProgressDialog(true);	
		}
	}

	// Request the price; the result is sent to native. Called from native.
	public void HandlePlasmaPriceAndroid(String sGroupID){
		m_sGroupID = sGroupID;
		LoaderActivity.m_Activity.runOnUiThread(m_HandlePrice);
	}

	// Start a purchase; the result is sent to native. Called from native.
	public void HandlePlasmaBuyAndroid(String sGroupID, String sItemID){
		m_sGroupID = sGroupID;
		m_sItemID = sItemID;
		LoaderActivity.m_Activity.runOnUiThread(m_HandleBuy);
	}
	 

    //-- PlasmaListener Override ---//
    @Override
    public  void onItemInformationListReceived(int iTransactionID, int iErrorCode, ArrayList<ItemInformation> oItemList)
    {
    	String sPrice = "";
    	
        switch(iErrorCode)
        {
        	case 0:
        		// A nonzero error code or an empty list leaves the price empty, so native code
        		// receives "" when no price is available.
        		if(oItemList.size()>0)
                {
                	ItemInformation iInfo = oItemList.get(0);
                	sPrice = getPriceStringWithCurrencyUnit(iInfo);
                }        	
        	break;
        		
        	default:
        	break;
        }
        
        HandleInAppBillingPriceCallback(sPrice);
    }

    /**
     * Left empty, so these notifications are ignored.
     */
    @Override
    public void onPurchasedItemInformationListReceived(int iTransactionID, int iErrorCode, ArrayList<PurchasedItemInformation> oPurchasedItemList)
    {
    }

    /**
     * Left empty, so these notifications are ignored.
     */
    @Override
    public void onPurchaseItemInitialized(int iTransactionID, int iErrorCode, PurchaseTicket oOrderNumber)
    {
    }

    @Override
    public void onPurchaseItemFinished(int iTransactionID, int iErrorCode, PurchasedItemInformation oPurchasedItem)
    {
        // The library's code is mapped to native result codes: 0 becomes 1, 100 becomes 2, and any
        // other value becomes 3.
        switch(iErrorCode)
        {
            case 0:
            	HandleInAppBillingBuyCallback(1);
            	break;
            		
            case 100:
            	HandleInAppBillingBuyCallback(2);
            	break;
            		
           	default:
            	HandleInAppBillingBuyCallback(3);
           	break;
        }
    }

    // Get Price string from ItemInformation object
    private String getPriceStringWithCurrencyUnit(ItemInformation oItemInformation)
    {
        // Example: a price of 1.5 with no pennies formats as "2". A price of 0.99 with pennies,
        // and a unit that precedes it, gives the unit followed by "0.99". The decimal separator
        // follows the default locale.
        String pattern = "%.0f";
        
        if( oItemInformation.getCurrencyUnitHasPenny() == true)
            pattern = "%.2f";
        
        //double to string using pattern
        String priceText = String.format(pattern, oItemInformation.getItemPrice());

        StringBuffer sb = new StringBuffer();
        if( oItemInformation.getCurrencyUnitPrecedes() )
        {
        	sb.append( oItemInformation.getCurrencyUnit() );
        	sb.append( priceText );
        }
        else
        {
        	sb.append( priceText );
        	sb.append( oItemInformation.getCurrencyUnit() );
        }
        
        return sb.toString();
    }

    // Do not change method name
    public native void HandleInAppBillingPriceCallback(String price);
    
    // Do not change method name
    public native void HandleInAppBillingBuyCallback(int iResult);
    
}
