/*
 * Extends AutoCompleteTextView so that its owning ComboBox learns when the suggestion popup
 * closes. It reads the private mPopup field through reflection and attaches a dismiss listener to
 * it, and clearFiltering runs a filter pass on empty text.
 */
package com.quarotor.spinballs;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

public class CustomAutoCompleteTextView extends AutoCompleteTextView 
{
	ComboBox mComboBox = null;
	
	public CustomAutoCompleteTextView(Context context, ComboBox comboBox) 
	{
		super(context);
		mComboBox = comboBox;
		
		try
		{
		    Field mPopup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		    mPopup.setAccessible(true);
		  
		    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
		    {
		    	     public void onDismiss()
		    	     {
		    	    	  mComboBox.onTextViewFocusChanged();
		    	     }
		    	   };
		    	   
		   // The code handles the field holding either a PopupWindow or a ListPopupWindow; if
		   // reflection fails, the error is printed and the view works without the listener.
		   Object popupWindow = mPopup.get(this);
		    
		   if (popupWindow instanceof PopupWindow)
		   {
			    ((PopupWindow)popupWindow).setOnDismissListener(onDismissListener);
		   } 
		   else 
		   {
			   ((ListPopupWindow)popupWindow).setOnDismissListener(onDismissListener);
		   }		    
		  
		}
		catch (Exception e) { e.printStackTrace(); }		
	}
	
	public void clearFiltering()
	{
		// With an ArrayAdapter, an empty prefix keeps every item.
		super.performFiltering("", 0);
	}
}
