/*
 * Robolectric tests of MainLogin: checking a cashier against the host StandIns configures, keeping
 * the session in BillLogin, skipping the form when a session is already kept, and opening the
 * setup submenu from the top bar. typed builds a fresh screen and fills both fields before any
 * click.
 */
package com.jalrenex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J1 log in, J2 the setup path
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Built with setup, so onCreate has run before the fields are filled.
     */
    private MainLogin typed(String user, String password) {
        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.UserName)).setText(user);
        ((TextView) login.findViewById(R.id.PassWord)).setText(password);
        return login;
    }

    @Test
    public void rightCashierIsKeptAndChoosesCompany() {
        Context app = StandIns.configure(null, null);
        MainLogin login = typed("C001", "1111");
        // With no kept login the form is shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.UserName).getVisibility());

        login.findViewById(R.id.cmd_isave).performClick();

        SharedPreferences kept = app.getSharedPreferences("BillLogin", Context.MODE_PRIVATE);
        assertEquals("C001", kept.getString("username", ""));
        assertEquals("1111", kept.getString("passwords", ""));
        // The full name from the cashier record is kept with the login.
        assertEquals("Somchai Jaidee", kept.getString("fullname", ""));
        assertEquals("Y", kept.getString("loginstatus", ""));
        // Login opens company choice next and finishes, so it is not left behind it.
        assertEquals(MainCmpcode.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordToastsAndStays() {
        Context app = StandIns.configure(null, null);
        MainLogin login = typed("C001", "0000");

        login.findViewById(R.id.cmd_isave).performClick();

        assertEquals("รหัสผู้ใช้งาน หรือ รหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast().trim());
        // The default "N" lets an absent key pass as well as a stored "N".
        assertEquals("N", app.getSharedPreferences("BillLogin", 0).getString("loginstatus", "N"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void clearEmptiesBothFieldsAndExitCloses() {
        StandIns.configure(null, null);
        MainLogin login = typed("C001", "1111");

        login.findViewById(R.id.cmd_iclear).performClick();
        assertEquals("", login.UserName.getText().toString());
        assertEquals("", login.PassWord.getText().toString());

        login.findViewById(R.id.cmd_iexit).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void savedLoginGoesStraightToTheMenuOfOneCompany() {
        Context app = StandIns.configure("C001", "1111");
        // A kept login plus dbcmp "Y" skips company choice and goes to the menu with a fixed
        // title.
        app.getSharedPreferences("BillConfig", 0).edit().putString("dbcmp", "Y").commit();

        MainLogin login = Robolectric.buildActivity(MainLogin.class).setup().get();

        // Started from onCreate itself, with no click.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ระบบจัดเก็บและเร่งรัด", next.getStringExtra("cmpname"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void setupCodeAndTopBarOpenTheSetupMenu() {
        StandIns.configure(null, null);
        // A blank user and a wrong code: the top bar opens nothing.
        MainLogin login = typed("", "1234");
        login.findViewById(R.id.LayoutTop).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        // "5150" matches the dbsauser value configure stored.
        login.PassWord.setText("5150");
        login.findViewById(R.id.LayoutTop).performClick();
        Intent setup = shadowOf(login).getNextStartedActivity();
        assertEquals(MainsubSetup.class.getName(), setup.getComponent().getClassName());

        // The submenu is built from the intent the login started, then both of its buttons are
        // checked.
        MainsubSetup menu = Robolectric.buildActivity(MainsubSetup.class, setup).setup().get();
        menu.findViewById(R.id.cmd_config).performClick();
        assertEquals(MainConfig.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.cmd_setup).performClick();
        assertEquals(Main_setup.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
