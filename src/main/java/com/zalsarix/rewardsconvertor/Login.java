/*
 * Sign-in screen that stores the entered phone number and country in the "MyPrefs" preferences and
 * then hands over to Dashboard. A stored non-empty number marks a user as signed in, so onCreate
 * goes straight to Dashboard without inflating the form.
 */
package com.zalsarix.rewardsconvertor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class Login extends AppCompatActivity implements View.OnClickListener {

    private EditText number, country;

    SharedPreferences prefs;
    public static final String MyPREFERENCES ="MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        if (!prefs.getString("number", "").isEmpty()) {
            openDashboard();
            // This instance never inflates its views, so it must stop here before any lookups.
            return;
        }
        setContentView(R.layout.activity_login);
        number = findViewById(R.id.number);
        country = findViewById(R.id.country);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String nmbr = number.getText().toString().trim();
        if (nmbr.isEmpty()) {
            number.setError("Enter your phone number.");
            return;
        }
        // Only the number is checked, so country may be stored empty. apply() updates the
        // in-memory values at once, so Dashboard can read them straight away.
        prefs.edit().putString("number", nmbr).putString("country", country.getText().toString().trim()).apply();
        openDashboard();
    }

    private void openDashboard() {
        startActivity(new Intent(this, Dashboard.class));
        // Finishing removes sign-in from the back stack, so Back from Dashboard does not return
        // here.
        finish();
    }
}
