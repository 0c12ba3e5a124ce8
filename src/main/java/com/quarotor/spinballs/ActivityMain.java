/*
 * Hosts the app as a LoaderActivity that keeps the window in sticky immersive full screen and
 * shows a full-screen splash image from onCreate until hideSplashscreen removes it. Static entry
 * points reach the live activity through m_Activity, so they do nothing before onCreate or after
 * onDestroy. checkLicense starts a license check whose callback reports an integer code to the
 * native licenseResult. Activity results are routed by request code to IFacebookActivityResult
 * handlers added with registerMain. A purchase flag moves from 0 to 1 in startPurchase and to 2 on
 * the next window focus gain, which isPurchaseFinshed reports.
 */
package com.quarotor.spinballs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class ActivityMain extends LoaderActivity
{
    private static final String TAG = "com.quarotor.spinballs.ActivityMain";
    /**
     * Set at the end of onCreate and cleared in onDestroy; every static helper checks it for null
     * first, so calls made outside that span are ignored.
     */
    private static ActivityMain  m_Activity                 = null;
    /**
     * Sticky immersive mode makes bars the user swipes in hide again on their own, and the LAYOUT
     * flags lay content out as if the bars were absent, so the layout does not jump when they
     * appear.
     */
    private static int           m_stickyFlags = 
              View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
              View.SYSTEM_UI_FLAG_FULLSCREEN |
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;       
    
    /**
     * Null whenever no splash is shown; createSplashscreen and destroySplashscreen use it as their
     * guard, so neither acts twice.
     */
    private ImageView            m_viewSplashscreen         = null;
    /**
     * Purchase state: 0 idle, 1 after startPurchase, 2 after the next focus gain; onCreate and
     * startPurchase are the only resets.
     */
    private int                  m_isPurchase               = 0;
    private long                 m_lSplashscreenStartTimeMS = 0;

    private LicenseCheckerCallback m_LicenseCheckerGoogleCallback = null;
    /**
     * Kept so onDestroy can release the checker; it stays null unless checkLicense ran with the
     * LicenseCheckerGoogle type.
     */
    private LicenseChecker         m_LicenseCheckerGoogle         = null;    
    // Salt for the license obfuscator
    private static final byte[]    SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * One handler per request code; registering a second handler under the same code replaces the
     * first.
     */
    private HashMap<Integer, IFacebookActivityResult> m_facebookActivityResults = new HashMap<Integer, IFacebookActivityResult>();
    
    // Interface definition for a callback to be invoked when a activity result is delivered.
    public static interface IFacebookActivityResult 
    {
        /**
         * Receives exactly the arguments onActivityResult got, and only for the code the handler
         * was registered under.
         */
        void onActivityResult(int requestCode, int resultCode, android.content.Intent data);
    }
    
    /**
     * Exceptions are printed and swallowed, so callers never see a failure from removing the
     * splash.
     */
    public static void hideSplashscreen()
    {
        try
        {
            if (m_Activity != null)
            {
                m_Activity.destroySplashscreen();
            }
        }
        catch (Exception e) { e.printStackTrace(); }        
    }

    public static void updateSplashscreen()
    {
        try
        {
            if (m_Activity != null)
            {
                m_Activity.refreshSplashscreen();
            }
        }
        catch (Exception e) { e.printStackTrace(); }        
    }
    
    /**
     * On releases before KitKat, which have no immersive mode, this does nothing; a null view
     * selects the decor view of LoaderAPI.getActivity().
     */
    public static void enableFullscreenImmersiveMode(View view)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
            {
            	if (view == null)
            	{
                    view = LoaderAPI.getActivity().getWindow().getDecorView();
            	}            	
                view.setSystemUiVisibility(m_stickyFlags);
                // forceLayout only marks the view for the next layout pass; it does not lay it out
                // immediately.
                view.forceLayout();
            }
        }
        catch (Exception e) { e.printStackTrace(); }        
    }
    
    /**
    * Create the splash screen
    */
    public void createSplashscreen()
    {
        // The start time is reset only when a new splash is built, so a repeated call neither adds
        // a second view nor restarts the duration.
        if (m_viewSplashscreen == null)
        {
            m_lSplashscreenStartTimeMS = System.currentTimeMillis();
            Drawable drawable = getResources().getDrawable(com.quarotor.spinballslite.R.drawable.splashscreen);
            // Dithering and bitmap filtering smooth the image when CENTER_CROP scales it to fill
            // the screen while keeping its aspect ratio.
            drawable.setDither(true);
            drawable.setFilterBitmap(true);
            m_viewSplashscreen = new ImageView(this);
            m_viewSplashscreen.setImageDrawable(drawable);
            m_viewSplashscreen.setScaleType(ImageView.ScaleType.CENTER_CROP);
            m_viewSplashscreen.setVisibility(View.VISIBLE);
            m_viewSplashscreen.setFitsSystemWindows(true);
            
            // addContentView layers the image over the existing content instead of replacing it,
            // so removing the view later reveals the content beneath.
            addContentView(m_viewSplashscreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    
    /**
    * Destroy the splash screen
    */
    public void destroySplashscreen()
    {
        if (m_viewSplashscreen != null)
        {
            ViewGroup parent = (ViewGroup)m_viewSplashscreen.getParent();
        	parent.removeView(m_viewSplashscreen);
            // Clearing the field lets a later createSplashscreen build a fresh splash.
            m_viewSplashscreen = null;
        }
    }    
    
    /**
     * Reapplies the flags to both the splash and its parent, then requests a relayout, so the
     * splash keeps covering the full-screen area after focus returns; without a splash it does
     * nothing.
     */
    public void refreshSplashscreen()
    {
        if (m_viewSplashscreen != null)
        {
            ViewGroup parent = (ViewGroup)m_viewSplashscreen.getParent();
            enableFullscreenImmersiveMode(m_viewSplashscreen);
            enableFullscreenImmersiveMode(parent);
            m_viewSplashscreen.forceLayout();
            parent.forceLayout();           
        }
    }
    
    public int getSplashscreenDuration()
    {
        // Milliseconds since the splash was created; the int cast keeps the value exact up to 2^31
        // ms, about 24.8 days.
        return (int)(System.currentTimeMillis() - m_lSplashscreenStartTimeMS); 
    }    
    
    /**
     * Sets up the full screen mode and shows the splash screen.
     */    
    @Override public void onCreate(Bundle savedInstanceState)
	{
    	// the first thing in onCreate is ALWAYS super.onCreate
        super.onCreate(savedInstanceState);

    	// register visibility listener to enable the full screen
    	final View mainView = getWindow().getDecorView(); 
    	mainView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
    	{
    		@Override
    		public void onSystemUiVisibilityChange(int visibility) 
    		{
    			// the following test check the bitmask for the SYSTEM_UI_FLAG_FULLSCREEN constant
    			// the test is true when the status bar is visible
    			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
    			{
    				// the status bar was shown, enable hide system ui
    				enableFullscreenImmersiveMode(getWindow().getDecorView());
    			}
    		}
    	});    		
    	
    	// Applied once here; later changes are handled by the listener above and by
    	// onWindowFocusChanged.
    	enableFullscreenImmersiveMode(null);
        
        createSplashscreen();
        
        // Assigned only after the splash exists, so a static helper that reads m_Activity always
        // finds a splash to act on.
        m_Activity      = this;
        m_isPurchase    = 0; 
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // Runs while m_Activity still refers to this activity; with the reference cleared first,
        // hideSplashscreen would skip the removal.
        hideSplashscreen();
        
        m_Activity = null;
        
        if (m_LicenseCheckerGoogle != null)
        {
            m_LicenseCheckerGoogle.onDestroy();
        }
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus) 
    {
         // Restore the full screen mode when the window regains focus.
         if (hasFocus)
         {
             enableFullscreenImmersiveMode(null);
             refreshSplashscreen();
         }
         
         // The purchase counts as finished on the first focus gain after startPurchase, whatever
         // its outcome; a focus loss leaves the state unchanged.
         if (m_isPurchase == 1)
         {
             if (hasFocus == true)
             {
                 m_isPurchase = 2;
             }
         }         
    }    

    @Override public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {
        super.onWindowAttributesChanged(params);
    }    
    
    /**
     * Implemented in native code; it receives 0 for allowed, 1 for not allowed, and 2 to 8 for
     * application errors.
     */
    public native void licenseResult(int result);
    //-----------------------------------------------------------------
    public void checkLicense(final String strPublicKey, String strTypeOfChecker)
    {
        try
        {
            String strDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);        	
            String strPackageName = getPackageName();
        
            // Only the type string LicenseCheckerGoogle starts a check; any other value does
            // nothing, and a null type throws, which the catch below absorbs.
            if (strTypeOfChecker.compareTo("LicenseCheckerGoogle") == 0)
            {
                // Construct the LicenseCheckerCallback. The library calls this when done.
                m_LicenseCheckerGoogleCallback = new LicenseCheckerCallbackGoogle();
            
                // Construct the LicenseChecker with a Policy.
                m_LicenseCheckerGoogle = new LicenseChecker(
                    this, 
                    new ServerManagedPolicy(
                        this,
                        new AESObfuscator(SALT, getPackageName(), strDeviceID)),
                        strPublicKey);
                // The answer arrives later through the callback and reaches native code only
                // through licenseResult.
                m_LicenseCheckerGoogle.checkAccess(m_LicenseCheckerGoogleCallback);
            }    	
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Implementation of the LicenseCheckerCallback for the Google side. 
     */
    private class LicenseCheckerCallbackGoogle implements LicenseCheckerCallback
    {
        /**
         * Each callback skips its report once the activity is finishing, so native code is not
         * notified during shutdown.
         */
        public void allow() 
        {
            if (isFinishing() == false)
            {
                licenseResult(0);

            }
        }

        public void dontAllow() 
        {
            if (isFinishing() == false)
            {
                licenseResult(1);
            }
        }

        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) 
        {
            if (isFinishing() == false)
            {
                // Known error codes map to 2 through 7 in the order tested, so CHECK_IN_PROGRESS
                // gives 5; any other code gives 8.
                if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME)
                    licenseResult(2);
                else if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID)
                    licenseResult(3);
                else if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED)
                    licenseResult(4);
                else if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.CHECK_IN_PROGRESS)
                    licenseResult(5);
                else if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.INVALID_PUBLIC_KEY)
                    licenseResult(6);
                else if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION)
                    licenseResult(7);
                else 
                    licenseResult(8);
            }
        }
    }     
    
    //----------------------------------------------------------------------------------------------------------
    public void registerMain(int requestCode, IFacebookActivityResult resultInterface) 
    {
		m_facebookActivityResults.put(requestCode, resultInterface);
    }

    //----------------------------------------------------------------------------------------------------------
    public void unregisterMain(int requestCode) 
    { 
    	m_facebookActivityResults.remove(requestCode);
    }

    //----------------------------------------------------------------------------------------------------------
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The superclass sees every result first; with no handler registered for the code, the
    	// result goes no further here.
    	super.onActivityResult(requestCode, resultCode, data);
		IFacebookActivityResult resultInterface = m_facebookActivityResults.get(requestCode);
		if (resultInterface != null)
		{
	    	resultInterface.onActivityResult(requestCode, resultCode, data);
		}
    }
    
    //-----------------------------------------------------------------
    public String getProductPrice()
    {
        // Returned unchanged if anything below throws, such as Currency.getInstance for a locale
        // without a supported country.
        String result = "invalid";
        
        try
        {
            // Prices are fixed constants per currency code and are not read from any store.
            double dPrice = 1.49;
            Locale locale = Locale.getDefault();
            
            Currency currency = Currency.getInstance(locale);
            String strCurrencyCode = currency.getCurrencyCode();
        
            if      (strCurrencyCode.equalsIgnoreCase("AUD")) dPrice = 1.49;
            else if (strCurrencyCode.equalsIgnoreCase("CAD")) dPrice = 1.49;
            else if (strCurrencyCode.equalsIgnoreCase("CHF")) dPrice = 0.99;
            else if (strCurrencyCode.equalsIgnoreCase("DKK")) dPrice = 7.99;                    
            else if (strCurrencyCode.equalsIgnoreCase("EUR")) dPrice = 0.99;
            else if (strCurrencyCode.equalsIgnoreCase("GBP")) dPrice = 0.99;        
            else if (strCurrencyCode.equalsIgnoreCase("HKD")) dPrice = 9.99;
            else if (strCurrencyCode.equalsIgnoreCase("JPY")) dPrice = 99.00;
            else if (strCurrencyCode.equalsIgnoreCase("KRW")) dPrice = 1500.00;
            else if (strCurrencyCode.equalsIgnoreCase("NOK")) dPrice = 7.99;
            else if (strCurrencyCode.equalsIgnoreCase("NZD")) dPrice = 1.49;
            else if (strCurrencyCode.equalsIgnoreCase("SEK")) dPrice = 8.99;
            else if (strCurrencyCode.equalsIgnoreCase("SGD")) dPrice = 1.49; 
            else locale = Locale.US;
        
            // Currencies missing from the table fall back to US formatting of the default 1.49, so
            // an INR locale yields $1.49; a listed currency keeps the device locale, so en_GB
            // yields £0.99.
            result = NumberFormat.getCurrencyInstance(locale).format(dPrice);
        }        
        catch(Exception e) { e.printStackTrace(); }
        
        return result;
    }     
    
    public void startPurchase()
    {
        // Only arms the flag; onWindowFocusChanged advances it to 2.
        m_isPurchase = 1;
    }

    public boolean isPurchaseFinshed()
    {
        // Stays true until startPurchase or a new activity's onCreate resets the state.
        return m_isPurchase == 2;
    }
}
