/*
 * Opens the notifications screen through Dashboard's options menu and reads its list rows. A user
 * with notifications in the backend data gets one row for each. A user with none gets a single row
 * saying so. A Dashboard destroyed while its request is still held must not crash when the answer
 * arrives.
 */
package com.zalsarix.rewardsconvertor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class MyNotificationsTest extends AppTestBase {

    @Test
    public void listsTheUsersNotificationsFromTheMenu() {
        ListView list = openNotifications(signIn("9876500001", "India"));
        assertEquals(2, list.getAdapter().getCount());
        assertShows(list, 0, "Daily check-in bonus: 20 points", "2026-11-02");
        assertShows(list, 1, "Payout of Rs 25 sent to PayTM", "2026-11-20");
    }

    @Test
    public void aUserWithoutNotificationsSeesOneRowSayingSo() {
        ListView list = openNotifications(signIn("9876500002", "India"));
        assertEquals(1, list.getAdapter().getCount());
        assertShows(list, 0, "No notifications found.");
    }

    @Test
    public void leavingBeforeTheNotificationsArriveKeepsTheAppRunning() {
        // Marks a user as signed in without going through Login.
        prefs.edit().putString("number", "9876500001").commit();
        holdRequests();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("notifications", "notifications");
        // The extra opens MyNotifications directly, and the whole lifecycle runs through to
        // destroy before any answer.
        Robolectric.buildActivity(Dashboard.class, intent).setup().pause().stop().destroy();
        // Delivering the held answer to a destroyed screen must not throw; the test passes if
        // nothing fails here.
        answerHeldRequests();
    }

    private static ListView openNotifications(Dashboard dashboard) {
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        // Item 1 is the second item added by onCreateOptionsMenu.
        assertEquals("My Notifications", menu.getItem(1).getTitle().toString());
        dashboard.onOptionsItemSelected(menu.getItem(1));
        // The fragment transaction is committed, not run at once, so the main looper must be idled
        // before the list exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Notifications", dashboard.getTitle().toString());
        return dashboard.findViewById(R.id.timeline_listView);
    }

    static void assertShows(ListView list, int position, String... texts) {
        // Each row is built fresh, with nothing to recycle, so the texts are searched in that row
        // alone.
        View row = list.getAdapter().getView(position, null, list);
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view must match each text. findViewsWithText matches text that contains
            // the given text, ignoring case.
            assertEquals(text, 1, found.size());
        }
    }
}
