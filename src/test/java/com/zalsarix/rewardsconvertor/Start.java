/*
 * Runs the app without a device by having main run this class's single Robolectric test. launch
 * can point the "server" preference at the URL given as the server system property. It then starts
 * the activity that the package's launch intent names. It prints that activity's class, its title
 * and, depth first, every shown text view with its hint.
 */
package com.zalsarix.rewardsconvertor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here (not a test): Robolectric, the app's host here, launches the launcher activity
 * that the manifest names and prints what its screen shows. -Dserver=URL points the app at a backend.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // JUnitCore.runClasses prints nothing by itself, so failure traces are written out here.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's threads would keep the JVM up
    }

    @Test
    public void launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null)
            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("server", server).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the window is
        // laid out before printing.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println(activity.getClass().getSimpleName() + " - " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also requires every ancestor to be visible, so text inside hidden parents is
        // skipped.
        if (view instanceof TextView && view.isShown())
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + (((TextView) view).getHint() == null ? "" : " [" + ((TextView) view).getHint() + "]"));
        // Children of hidden groups are still visited, but the check above filters them out.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
