/*
 * Runs Dashboard's Payout fragment against PhpBackend and its data file. It checks how the fetched
 * balance and the stored country set the balance line, the wallet choices and whether Submit is
 * offered. It checks how the confirm dialog validates and sends a request, and the toasts for no
 * network and for a balance answer that is not a number. It also checks that screens destroyed
 * while requests are held do not crash. Ad showings are counted through log entries tagged
 * "InterstitialAd".
 */
package com.zalsarix.rewardsconvertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayoutTest extends AppTestBase {

    @Test
    public void balanceDecidesTheWalletChoicesByCountry() {
        Dashboard india = signIn("9876500001", "India");
        assertEquals("My Balance = (INR) Rs 60", text(india, R.id.balance));
        // For India, position 0 is a prompt and not a wallet, and three wallets follow it.
        assertEquals(Arrays.asList("Select wallet", "PayTM", "Google Pay (Tez)", "UPI/VPA Address"), choices(india));
        assertEquals(View.VISIBLE, india.findViewById(R.id.submitPayout).getVisibility());

        // Removing the number makes the next Login show its form instead of redirecting, so signIn
        // can type in another user.
        prefs.edit().remove("number").commit();
        Dashboard abroad = signIn("5550100003", "Canada");
        assertEquals("My Balance = (INR) Rs 150", text(abroad, R.id.balance));
        // Outside India there is a single choice and no prompt.
        assertEquals(Arrays.asList("PayPal"), choices(abroad));
        assertEquals(View.VISIBLE, abroad.findViewById(R.id.submitPayout).getVisibility());

        prefs.edit().remove("number").commit();
        // With this lower balance a message replaces Submit, which is hidden as INVISIBLE rather
        // than GONE.
        Dashboard low = signIn("9876500002", "India");
        assertEquals("My Balance = (INR) Rs 20", text(low, R.id.balance));
        assertTrue(text(low, R.id.message_payout).startsWith("You don't have sufficient balance"));
        assertEquals(View.VISIBLE, low.findViewById(R.id.message_payout).getVisibility());
        assertEquals(View.INVISIBLE, low.findViewById(R.id.submitPayout).getVisibility());
    }

    @Test
    public void confirmedRequestReachesTheBackendAndWrongOnesAreRefused() {
        Dashboard dashboard = signIn("9876500001", "India");
        Spinner wallets = dashboard.findViewById(R.id.choosePayout);
        EditText walletId = dashboard.findViewById(R.id.email_paytm);
        // One ad is already shown when the screen opens, so the later counts start from 1.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        walletId.setText("9876500001@paytm");
        // The prompt is still selected, so confirming is refused with a toast even though a wallet
        // id is filled in.
        answer(dashboard, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please select wallet option", ShadowToast.getTextOfLatestToast());

        wallets.setSelection(1);
        walletId.setText("");
        // With a wallet chosen but an empty id, the field gets an error and nothing is posted.
        answer(dashboard, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid wallet id.", walletId.getError().toString());
        assertTrue(backend.payouts.isEmpty());

        walletId.setText("9876500001@paytm");
        // Declining keeps the input, answers with a toast and shows a second ad.
        answer(dashboard, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("You choose to edit.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());

        // The confirmed post carries the stored number, the chosen wallet's label, the id and the
        // balance as last fetched (60). Afterwards the id field is cleared, a success toast
        // appears and a third ad is shown.
        answer(dashboard, DialogInterface.BUTTON_POSITIVE);
        Map<String, String> request = backend.payouts.get(0);
        assertEquals("9876500001", request.get("number"));
        assertEquals("PayTM", request.get("option"));
        assertEquals("9876500001@paytm", request.get("paytm_paypal"));
        assertEquals("60", request.get("balance"));
        assertEquals("", walletId.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We have received your Request Successfully."));
        assertEquals(3, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void noNetworkSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes InternetConnectionDetector report offline before any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dashboard dashboard = signIn("9876500001", "India");
        assertEquals("Internet not working", ShadowToast.getTextOfLatestToast());
        // The balance line stays empty.
        assertEquals("", text(dashboard, R.id.balance));
    }

    @Test
    public void aBalanceThatIsNoNumberIsShownAsAFailure() {
        // get_notifications.php answers a post without "User" with a text, at HTTP 200
        prefs.edit().putString("server", backend.url() + "get_notifications.php?").commit();
        // Any page name appended to this prefix falls into the query string, so the balance
        // request reaches that page and gets a text instead of a number.
        Dashboard dashboard = signIn("9876500001", "India");
        assertEquals("Internet not working or something went wrong. Try again", ShadowToast.getTextOfLatestToast());
        // The dialog shown while loading must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.submitPayout).getVisibility());
    }

    @Test
    public void leavingBeforeTheBackendAnswersKeepsTheAppRunning() {
        prefs.edit().putString("number", "9876500001").putString("country", "India").commit();
        holdRequests();
        // Without extras Dashboard opens Payout. Its balance request is held, and the activity is
        // destroyed before any answer.
        Robolectric.buildActivity(Dashboard.class).setup().pause().stop().destroy();
        // Answering after destroy must not throw.
        answerHeldRequests();

        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        // Releases this instance's balance request, so the wallet choices and Submit are ready
        // before they are used.
        answerHeldRequests();
        ((Spinner) controller.get().findViewById(R.id.choosePayout)).setSelection(1);
        ((EditText) controller.get().findViewById(R.id.email_paytm)).setText("9876500001@paytm");
        answer(controller.get(), DialogInterface.BUTTON_POSITIVE);
        // The payout post is still held when the activity is destroyed.
        controller.pause().stop().destroy();
        answerHeldRequests();
        // Once answered, the destroyed screen's request must still have been recorded exactly
        // once.
        assertEquals(1, backend.payouts.size());
    }

    /** Presses Submit, checks the question and answers it with the given button. */
    private static void answer(Dashboard dashboard, int button) {
        // Submit always asks for confirmation first, whatever the input.
        dashboard.findViewById(R.id.submitPayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure the details you entered are correct?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Request results are posted back to the main looper, so it is idled before any assertion
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static List<String> choices(Dashboard dashboard) {
        Spinner spinner = dashboard.findViewById(R.id.choosePayout);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            choices.add((String) spinner.getItemAtPosition(i));
        return choices;
    }
}
