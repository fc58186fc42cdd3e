package com.zalsarix.rewardsconvertor;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import backend.PhpBackend;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app from its launcher screen against the backend stand-in and its data file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    PhpBackend backend;
    SharedPreferences prefs;
    private final List<Runnable> heldRequests = new ArrayList<>();

    @Before
    public void startBackend() throws IOException {
        backend = new PhpBackend(0, Paths.get("stubs/backend/data.txt"));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
        prefs.edit().putString("server", backend.url()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in on the launcher screen and opens the Dashboard that it starts. */
    Dashboard signIn(String number, String country) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.number)).setText(number);
        ((EditText) login.findViewById(R.id.country)).setText(country);
        login.findViewById(R.id.login).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    static Dashboard open(Intent intent) {
        return Robolectric.buildActivity(Dashboard.class, intent).setup().get();
    }

    /** From now on, holds the requests to the backend back until answerHeldRequests(), as a slow network does. */
    void holdRequests() {
        ShadowPausedAsyncTask.overrideExecutor(heldRequests::add);
    }

    void answerHeldRequests() {
        assertFalse(heldRequests.isEmpty());
        heldRequests.forEach(Runnable::run);
        heldRequests.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
