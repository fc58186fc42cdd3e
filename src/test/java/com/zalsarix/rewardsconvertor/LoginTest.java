/*
 * Checks sign-in from start to finish. An empty number is refused with a field error and no
 * navigation. A valid number is stored with its country and opens Dashboard on Payout. A later
 * start of Login goes straight on to Dashboard.
 */
package com.zalsarix.rewardsconvertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void refusesAnEmptyNumberThenKeepsTheUserAndOpensPayout() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter your phone number.", ((EditText) login.findViewById(R.id.number)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // signIn uses a fresh Login instance, and the refused attempt above stored nothing, so
        // this one shows its form.
        Dashboard dashboard = signIn("9876500001", "India");
        assertEquals("9876500001", prefs.getString("number", ""));
        assertEquals("India", prefs.getString("country", ""));
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof Payout);
        assertEquals("Payout Request", dashboard.getTitle().toString());

        // The number saved by signIn makes this instance redirect and finish inside onCreate.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
