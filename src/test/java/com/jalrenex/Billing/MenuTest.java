/*
 * Robolectric tests of MainCmpcode, MainActivity and eight screens that only inflate a layout. The
 * company test clicks four buttons in turn against parallel arrays of button ids and database
 * names; the menu test clicks thirteen buttons against parallel arrays of expected screens and
 * extras.
 */
package com.jalrenex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J3 choose the company, J4 the main menu, J13 the layout-only screens
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachCompanyButtonStoresItsDatabaseAndOpensTheMenu() {
        Context app = StandIns.configure("C001", "1111");
        MainCmpcode companies = Robolectric.buildActivity(MainCmpcode.class).setup().get();
        // buttons[i] must store databases[i]; e.g. the second button stores "AMNATDBMS".
        int[] buttons = {R.id.Ksn, R.id.Amnat, R.id.Yaso, R.id.Ksnleasing};
        String[] databases = {"KSNDBMS", "AMNATDBMS", "YASODBMS", "KSNLEASING"};
        for (int i = 0; i < buttons.length; i++) {
            Button company = companies.findViewById(buttons[i]);
            company.performClick();
            assertEquals(databases[i], app.getSharedPreferences("BillConfig", 0).getString("dbname", ""));
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click.
            Intent menu = shadowOf(companies).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
            // The company title passed on is the button's own text.
            assertEquals(company.getText().toString(), menu.getStringExtra("cmpname"));
        }
    }

    @Test
    public void menuShowsTheCompanyAndOpensEveryScreen() {
        StandIns.configure("C001", "1111");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cmpname", "KSN");
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals("KSN", menu.getTitle().toString());
        // Typed before any click, since the menu reads the field at click time.
        menu.ContractNo.setText("HP-0101");

        int[] buttons = {R.id.cmd_webview, R.id.cmd_qrc, R.id.cmd_picture, R.id.cmd_slip, R.id.cmd_clearbill,
                R.id.cmd_password, R.id.cmd_find, R.id.cmd_follow, R.id.cmd_numeric, R.id.cmd_receipt,
                R.id.cmd_contract, R.id.cmd_cmplist, R.id.cmd_contractlist};
        Class<?>[] screens = {WebviewActivity.class, MainQRC.class, Main2Picture.class, MaintakeSlip.class,
                MainClearbill.class, MainPassword.class, Main_find.class, Main_follow.class, Main_numeric.class,
                Main_receipt.class, Maincontract.class, cmp_list.class, contract_list.class};
        // Only the first four buttons send the number; the slip button, at index 3, sends it as
        // "filename".
        String[] extras = {"contractno", "contractno", "contractno", "filename"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // From index 4 on, no extras bundle may exist at all.
            if (i < extras.length) {
                assertEquals("HP-0101", next.getStringExtra(extras[i]));
            } else {
                assertNull(next.getExtras());
            }
        }
    }

    @Test
    public void layoutOnlyScreensShowTheirLayout() {
        Class<?>[] screens = {Main_find.class, Main_follow.class, Main_numeric.class, Main_receipt.class,
                Main_setup.class, Maincontract.class, cmp_list.class, contract_list.class};
        for (Class<?> screen : screens) {
            // asSubclass fails with ClassCastException if a listed class is not an Activity.
            Activity shown = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            ViewGroup content = shown.findViewById(android.R.id.content);
            // The content frame must hold exactly one child, the inflated layout root.
            assertEquals(1, content.getChildCount());
        }
    }
}
