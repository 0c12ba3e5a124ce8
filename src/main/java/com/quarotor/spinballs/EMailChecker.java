/*
 * Accepts a character sequence only if it is non-empty and fully matches the platform's
 * EMAIL_ADDRESS pattern.
 */
package com.quarotor.spinballs;

import android.text.TextUtils;
import android.util.Patterns;

public class EMailChecker 
{
	public static final boolean isValidEMail(CharSequence target) 
	{
	    if (TextUtils.isEmpty(target)) 
	    {
	        return false;
	    } 
	    else 
	    {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}	
}
