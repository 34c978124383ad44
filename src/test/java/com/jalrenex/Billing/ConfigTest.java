/*
 * Robolectric tests for the MainConfig settings screen, the MainPassword change and the hidden
 * path from MainClearbill into MainConfig. Each test first stores settings with
 * StandIns.configure; open() then points the licence check at the local host. Results are read
 * from the BillConfig and BillLogin preference files and, for the password change, from the
 * cashier table through StandIns.select.
 */
package com.jalrenex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J5 configure the server, J6 change the password
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Set after setup, so onCreate has already loaded the fields and only later clicks such as
     * reload use this URL.
     */
    private MainConfig open() {
        MainConfig config = Robolectric.buildActivity(MainConfig.class).setup().get();
        config.webconfig = StandIns.HOST + "licence/pgConnect.php";
        return config;
    }

    @Test
    public void saveStoresEveryFieldAndTheLicenceStaysOnReopen() {
        Context app = StandIns.configure(null, null);
        MainConfig config = open();
        // Loaded from the dbhostname value that configure stored.
        assertEquals("127.0.0.1", config.Hostname.getText().toString());

        config.dbLincense.setText("LIC-42");
        config.Hostname.setText("db.company.example");
        config.Bluetoothprinter.setText("00:11:22:33:44:55");
        config.cBoxcmp.setChecked(true);
        // Save writes each field under its own key; the checked box is stored as "Y".
        config.cmd_save.performClick();

        assertEquals("จัดเก็บเป็นที่เรียบร้อย ...", ShadowToast.getTextOfLatestToast().trim());
        SharedPreferences saved = app.getSharedPreferences("BillConfig", 0);
        assertEquals("LIC-42", saved.getString("dblicenseno", ""));
        assertEquals("db.company.example", saved.getString("dbhostname", ""));
        assertEquals("00:11:22:33:44:55", saved.getString("dbbluetoothprinter", ""));
        assertEquals("Y", saved.getString("dbcmp", ""));
        // A second, fresh screen must read the saved licence back from the preferences.
        assertEquals("LIC-42", open().dbLincense.getText().toString());
    }

    @Test
    public void reloadIsRefusedByTheLicenceServerAndChangesNothing() {
        StandIns.configure(null, null);
        MainConfig config = open();

        config.cmd_reload.performClick();

        assertEquals("ไม่พบสิทธิ์การใช้งานนี้", ShadowToast.getTextOfLatestToast().trim());
        assertEquals("127.0.0.1", config.Hostname.getText().toString());
        assertEquals(StandIns.HOST + "pgConnect.php", config.WebApp.getText().toString());
    }

    @Test
    public void theClearbillTopBarOpensTheConfigWithTheSetupCodeOnly() {
        StandIns.configure("C002", "2222");
        MainClearbill clear = Robolectric.buildActivity(MainClearbill.class).setup().get();
        // Drops whatever was started during setup, so only the top-bar click is looked at.
        shadowOf(clear).clearNextStartedActivities();
        clear.PassWord.setText("<CONFIG_PASSWORD>");
        // A password other than the setup code starts nothing.
        clear.layout_Top.performClick();
        assertNull(shadowOf(clear).getNextStartedActivity());

        clear.PassWord.setText("5150");
        // "5150" equals the dbsauser value configure stored, so MainConfig opens.
        clear.layout_Top.performClick();
        assertEquals(MainConfig.class.getName(), shadowOf(clear).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalEntriesChangeTheCashiersPassword() throws Exception {
        Context app = StandIns.configure("C002", "2222");
        // C002 is logged in with 2222 before the change.
        MainPassword change = Robolectric.buildActivity(MainPassword.class).setup().get();
        change.PassWord.setText("2468");
        change.rePassWord.setText("2468");

        change.cmd_save.performClick();

        assertTrue(change.isFinishing());
        SharedPreferences login = app.getSharedPreferences("BillLogin", 0);
        assertEquals("2468", login.getString("passwords", ""));
        // After a change the stored login status is "N".
        assertEquals("N", login.getString("loginstatus", ""));
        // A cashier row with the new password must now exist, so select returns something other
        // than "null".
        assertNotEquals("null", StandIns.select("select * from tblcashier where cashierno = 'C002' and passwords = '2468'"));
    }

    @Test
    public void unequalEntriesOrAnUnknownCashierToastAndStay() {
        // C999 has no cashier row, so the change can only fail.
        Context app = StandIns.configure("C999", "0000");
        MainPassword change = Robolectric.buildActivity(MainPassword.class).setup().get();
        change.PassWord.setText("1357");
        change.rePassWord.setText("1358");
        change.cmd_save.performClick();
        // Different entries give the mismatch toast first.
        assertEquals("ปัญหา : รหัสผ่าน ไม่เท่ากัน", ShadowToast.getTextOfLatestToast().trim());

        change.rePassWord.setText("1357");
        change.cmd_save.performClick();
        // Equal entries for an unknown cashier give another toast; the screen stays open and
        // loginstatus stays "Y".
        assertEquals("รหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(change.isFinishing());
        assertEquals("Y", app.getSharedPreferences("BillLogin", 0).getString("loginstatus", ""));
    }
}
