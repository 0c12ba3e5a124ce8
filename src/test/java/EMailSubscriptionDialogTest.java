/*
 * Tests the subscription and message-box dialogs that EMailSubscriptionAndroid opens over a
 * launched ActivityMain. openDialog() shows the dialog and takes it from ShadowDialog, and the
 * tests press its buttons and read its views by resource id. What the native callback receives
 * comes back from NativeSide. Accounts are added to the shadow AccountManager before the dialog
 * opens, because the tests expect the dialog to fill its address list from them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.quarotor.spinballs.ActivityMain;
import com.quarotor.spinballs.ComboBox;
import com.quarotor.spinballslite.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EMailSubscriptionDialogTest
{
    private ActivityMain activity;
    private final EMailSubscriptionAndroid extension = new EMailSubscriptionAndroid();

    @Before
    public void launch()
    {
        NativeSide.clear();
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private Dialog openDialog()
    {
        // Argument order, as the tests read it back: send-button text, other-button text, dialog
        // title, body text, then the wrong-address alert's message and its title, and a last text
        // that no test checks.
        extension.HandleEMailSubscriptionAndroid("Send", "Menu", "Newsletter", "Get the news", "Wrong format", "Error", "OK");
        // The dialog is taken as the latest one Robolectric saw shown.
        return ShadowDialog.getLatestDialog();
    }

    private static ComboBox emails(Dialog dialog)
    {
        return dialog.findViewById(R.id.emails);
    }

    @Test
    public void sendsTheChosenAccountAddress()
    {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Player One", "com.example"));
        Dialog dialog = openDialog();

        assertEquals("Newsletter", shadowOf(dialog).getTitle());
        assertEquals("Get the news", ((TextView) dialog.findViewById(R.id.subscription_text)).getText().toString());
        assertEquals("Menu", ((Button) dialog.findViewById(R.id.menue_button)).getText().toString());
        ComboBox emails = emails(dialog);
        // ComboBox child 0 is the text field and child 1 is the arrow that opens its drop-down.
        AutoCompleteTextView field = (AutoCompleteTextView) emails.getChildAt(0);
        assertEquals("player@example.com", emails.getText());
        assertEquals(1, field.getAdapter().getCount());
        emails.getChildAt(1).performClick();
        assertTrue(field.isPopupShowing());

        Button send = dialog.findViewById(R.id.send_button);
        assertEquals("Send", send.getText().toString());
        send.performClick();
        // Send passes the field's address to the native callback once and then closes the dialog.
        assertEquals(Arrays.<Object>asList("player@example.com"), NativeSide.received("HandleEMailSubscriptionCallbackAndroid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWrongAddressShowsTheErrorAndKeepsTheDialog()
    {
        Dialog dialog = openDialog();
        // An empty address and one with nothing after "@" are both expected to be refused.
        for (String address : new String[] { "", "player@" })
        {
            // Reset each round, so the alert read below must come from this round's click, not
            // from the previous one.
            ShadowAlertDialog.reset();
            emails(dialog).setText(address);
            dialog.findViewById(R.id.send_button).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error", shadowOf(alert).getTitle());
            assertEquals("Wrong format", shadowOf(alert).getMessage());
        }
        assertTrue(dialog.isShowing());
        // No address reaches the native side while the format is wrong.
        assertEquals(Collections.emptyList(), NativeSide.received("HandleEMailSubscriptionCallbackAndroid"));
    }

    @Test
    public void withoutAccountsTheArrowIsOffAndTheOtherButtonLeaves()
    {
        Dialog dialog = openDialog();
        // With no accounts the field starts empty and the arrow is disabled.
        assertEquals("", emails(dialog).getText());
        assertFalse(emails(dialog).getChildAt(1).isEnabled());

        dialog.findViewById(R.id.menue_button).performClick();
        // The other button also calls the native callback, with an empty string, and closes the
        // dialog.
        assertEquals(Arrays.<Object>asList(""), NativeSide.received("HandleEMailSubscriptionCallbackAndroid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageBoxShowsTitleAndTextUntilOk()
    {
        // Expected to return 0 and to leave an alert showing with this title and message.
        assertEquals(0, extension.MessageBoxAndroid("Spinballs", "Level done"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spinballs", shadowOf(alert).getTitle());
        assertEquals("Level done", shadowOf(alert).getMessage());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The platform's dialog posts the button's dismissal to the main looper, so isShowing
        // turns false only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }
}
