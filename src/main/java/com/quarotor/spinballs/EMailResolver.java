/*
 * Collects the names of the device's accounts that pass EMailChecker, drops duplicates through a
 * set, and returns them as an array in no defined order. With no matching accounts, it returns an
 * empty array.
 */
package com.quarotor.spinballs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class EMailResolver 
{
	public static String[] getEmails(Context context) 
	{
		Set<String> emailSet = new HashSet<String>();
		AccountManager accountManager = AccountManager.get(context);
		
		Account[] accounts = accountManager.getAccounts();
		
		for (Account account : accounts) 
		{
			// Only keep account names that are valid e-mail addresses.
			if (EMailChecker.isValidEMail(account.name))
			{
				emailSet.add(account.name);
			}	
		}
		
		return emailSet.toArray(new String[0]);
	}
}
