package com.jalrenex.Billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (README): MainLogin under Robolectric against the stand-ins, a seeded cashier logs in
// (-Dcashier, -Dpassword), and the screen reached is printed. Not a test: only run by name.
@RunWith(RobolectricTestRunner.class)
public class StartBilling {

    @Test
    public void start() {
        StandIns.configure(null, null);
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        login.UserName.setText(System.getProperty("cashier", "C001"));
        login.PassWord.setText(System.getProperty("password", "1111"));
        login.cmd_save.performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            System.out.println("MainLogin stays: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        Class<? extends Activity> reached = next.getComponent().getClassName().equals(MainCmpcode.class.getName())
                ? MainCmpcode.class : MainActivity.class;
        Activity screen = Robolectric.buildActivity(reached, next).setup().get();
        System.out.println("Logged in as " + login.getSharedPreferences("BillLogin", 0).getString("fullname", ""));
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
