/*
 * Shows one of two fragments in the window's content area: Payout, or MyNotifications when the
 * launching intent carries a "notifications" extra. The options menu switches between them, and
 * each switch replaces whatever fragment is showing.
 */
package com.zalsarix.rewardsconvertor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Dashboard extends AppCompatActivity {

    private static final int PAYOUT = 1, NOTIFICATIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was showing, so adding one
        // here would throw it away for a fresh one.
        if (savedInstanceState == null)
            show(getIntent().hasExtra("notifications") ? new MyNotifications() : new Payout());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, PAYOUT, Menu.NONE, "Payout");
        menu.add(Menu.NONE, NOTIFICATIONS, Menu.NONE, "My Notifications");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id other than PAYOUT opens the notifications screen.
        show(item.getItemId() == PAYOUT ? new Payout() : new MyNotifications());
        return true;
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
