/*
 * Shows dialogs and splash screen actions on the Android UI thread when native code asks for them.
 * HandleEMailSubscriptionAndroid stores the caller's labels, resolves the layout and view IDs by
 * name, then posts the dialog build to the UI thread. The dialog offers address suggestions, and
 * its buttons report either an empty string or a validated address to the native
 * HandleEMailSubscriptionCallbackAndroid. Alert text passes through m_MessageTitle and
 * m_MessageText, which m_ShowMessage reads only when it runs, so the values set last before it
 * runs are the ones shown. The splash screen methods post to static ActivityMain methods and
 * return 0 whatever happens.
 */
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarotor.spinballs.ActivityMain;
import com.quarotor.spinballs.ComboBox;
import com.quarotor.spinballs.EMailChecker;
import com.quarotor.spinballs.EMailResolver;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.Serializable;

class EMailSubscriptionAndroid implements Serializable, DialogInterface.OnClickListener
{
	private String mSendName;
	private String mMenueName;
	private String mHead;
	private String mSubscription;
	private String mErrorWrongFormat;
	private String mErrorTitle;
	private String mErrorOK;

	private ComboBox combo;
	private Dialog dialog;
	
	private String m_MessageTitle;

	private String m_MessageText;
	
	private String TAG = "EMailSubscriptionAndroid";
	
	
	public void HandleEMailSubscriptionAndroid(
		String SendName,
		String MenueName,
		String Head,
		String Subscription,
		String ErrorWrongFormat,
		String ErrorTitle,
		String ErrorOK)
	{
		mSendName = SendName;
		mMenueName = MenueName;
		mHead = Head;
		mSubscription = Subscription;
		mErrorWrongFormat = ErrorWrongFormat;
		mErrorTitle = ErrorTitle;
		mErrorOK = ErrorOK;
		
	    // Resource IDs are looked up by name at run time, and getIdentifier returns 0 for a
	    // missing name. They are set before the post so the build on the UI thread sees them.
	    R_layout_main = LoaderActivity.m_Activity.getResources().getIdentifier("main", "layout", LoaderActivity.m_Activity.getPackageName());
	    R_id_emails = LoaderActivity.m_Activity.getResources().getIdentifier("emails", "id", LoaderActivity.m_Activity.getPackageName());
	    R_id_menue_button = LoaderActivity.m_Activity.getResources().getIdentifier("menue_button", "id", LoaderActivity.m_Activity.getPackageName());
	    R_id_send_button = LoaderActivity.m_Activity.getResources().getIdentifier("send_button", "id", LoaderActivity.m_Activity.getPackageName());
	    R_id_subscription_text = LoaderActivity.m_Activity.getResources().getIdentifier("subscription_text", "id", LoaderActivity.m_Activity.getPackageName());

		LoaderActivity.m_Activity.runOnUiThread(m_HandleEMailSubscription);
	}

	public void handleEMailSubscriptionReal()
	{
	    dialog = new Dialog(LoaderActivity.m_Activity);
		View view = LayoutInflater.from(LoaderActivity.m_Activity).inflate(R_layout_main, null);
	    dialog.setContentView(view);
	    dialog.setTitle(mHead);

	    //list of email addresses as suggestions
	    String[] addressSuggestions = new String[0];
	    // A VerifyError from EMailResolver leaves the suggestion list empty, so the field starts
	    // blank instead of the dialog failing.
	    try{
	    	 addressSuggestions = EMailResolver.getEmails(LoaderActivity.m_Activity);
	    }
	    catch (VerifyError e) {
	    }

	    combo = view.findViewById(R_id_emails);
	    // When there are suggestions the first one is prefilled, and the full list still becomes
	    // the suggestion source.
	    if (addressSuggestions.length > 0) {
	    	combo.setText(addressSuggestions[0]);
	    }
	    combo.setSuggestionSource(LoaderActivity.m_Activity, addressSuggestions);

	    Button menue_button = view.findViewById(R_id_menue_button);
		menue_button.setText(mMenueName);
		menue_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HandleEMailSubscriptionCallbackAndroid("");
				dialog.dismiss();
			}
		});

	    Button send_button = view.findViewById(R_id_send_button);
		send_button.setText(mSendName);
		send_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String email = combo.getText();
				
				// An address that fails EMailChecker leaves the dialog open and shows the
				// wrong-format alert; runOnUiThread runs that alert at once here, because click
				// handlers already run on the UI thread.
				if (EMailChecker.isValidEMail(email))
				{
					HandleEMailSubscriptionCallbackAndroid(email);
					dialog.dismiss();
				}
				else
				{			
					m_MessageText = mErrorWrongFormat;
					m_MessageTitle = mErrorTitle;
					LoaderActivity.m_Activity.runOnUiThread(m_ShowMessage);
				}
				
			}
		});
		TextView subscription_text = view.findViewById(R_id_subscription_text);
		subscription_text.setText(mSubscription);
		
		//size stuff
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The window's current attributes are copied and widened to fill the parent, then applied
		// only after show().
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = ViewGroup.LayoutParams.FILL_PARENT;

		dialog.setOwnerActivity(LoaderActivity.m_Activity);
		dialog.show();

		dialog.getWindow().setAttributes(lp);
	}
	
	public int MessageBoxAndroid(String title, String message)
	{
		m_MessageText = message;
		m_MessageTitle = title;
		// The alert is skipped while the activity is finishing, and the method returns 0 either
		// way.
		if (!LoaderActivity.m_Activity.isFinishing())
		{
			LoaderActivity.m_Activity.runOnUiThread(m_ShowMessage);
		};
		return 0;
	}
	
	public int HideSplashscreenAndroid() {
		// A null activity passes this check; runOnUiThread then throws inside the try, where the
		// exception is caught and printed, so 0 is returned on every path.
		// UpdateSplashscreenAndroid follows the same pattern.
		if(LoaderActivity.m_Activity != null && LoaderActivity.m_Activity.isFinishing()) {
			return 0;
		}
		
		try {
			LoaderActivity.m_Activity.runOnUiThread(m_HideSplashscreen);
		}
		catch (Exception ex) {
			ex.printStackTrace();
        }
		return 0;
	}
	
	public int UpdateSplashscreenAndroid() {
		if(LoaderActivity.m_Activity != null && LoaderActivity.m_Activity.isFinishing()) {
			return 0;
		}

		try {
			LoaderActivity.m_Activity.runOnUiThread(m_UpdateSplashscreen);
		}
		catch (Exception ex) {
			ex.printStackTrace();
        }
		return 0;
	}
	
	public int GetSplashscreenDurationAndroid() {
		if(LoaderActivity.m_Activity != null && LoaderActivity.m_Activity.isFinishing()) {
			return 0;
		}
				
		int splashscreenTimeout = -1;
		try {
			// Returns 0 while the activity is finishing, and -1 when the activity is not an
			// ActivityMain or the call throws, which includes a null activity. Otherwise it
			// returns ActivityMain's duration.
			splashscreenTimeout = ((ActivityMain) LoaderActivity.m_Activity).getSplashscreenDuration();
		}
		catch (Exception ex) {
			ex.printStackTrace();
        }
		return splashscreenTimeout;
	}

	private void showMessageReal()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
		builder.setTitle(m_MessageTitle);
		builder.setMessage(m_MessageText);
		// The OK button, labelled with the subscription's OK text once given, uses this object's
		// onClick, which only dismisses the alert.
		builder.setPositiveButton(mErrorOK != null ? mErrorOK : "OK", EMailSubscriptionAndroid.this);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void hideSplashscreenReal() {
		try {
			ActivityMain.hideSplashscreen();
		}
		catch (Exception ex) {
			ex.printStackTrace();
        }
	}
	
	private void updateSplashscreenReal() {
		try {
			ActivityMain.updateSplashscreen();
		}
		catch (Exception ex) {
			ex.printStackTrace();
        }
	}

	@Override
	public void onClick(DialogInterface d, int id)
	{	
		d.dismiss();
	}
	
	/**
	 * Each Runnable only forwards to a Real method on the UI thread; the splash screen runnables
	 * print any exception instead of letting it reach the UI thread's loop.
	 */
	private final transient Runnable m_HideSplashscreen = new Runnable() {
		public void run() {
			try {
				hideSplashscreenReal();
    		}
    		catch (Exception ex){
    			ex.printStackTrace();
    		}
		}
    };
    
    private final transient Runnable m_UpdateSplashscreen = new Runnable() {
		public void run() {
			try {
				updateSplashscreenReal();
    		}
    		catch (Exception ex){
    			ex.printStackTrace();
    		}
		}
    };
	
	private final transient Runnable m_ShowMessage = new Runnable() {
		public void run() {
			showMessageReal();
		}
    };
    
    private final transient Runnable m_HandleEMailSubscription = new Runnable() {
		public void run() {
			handleEMailSubscriptionReal();
		}
    };
    
	/**
	 * Implemented in native code, it receives either a validated address or an empty string from
	 * the menu button.
	 */
	public native void HandleEMailSubscriptionCallbackAndroid(String email);
	
	/**
	 * HandleEMailSubscriptionAndroid fills these resource IDs; they stay zero until then.
	 */
	private int R_layout_main;
	private int R_id_emails;
	private int R_id_menue_button;
	private int R_id_send_button;
	private int R_id_subscription_text;
}
