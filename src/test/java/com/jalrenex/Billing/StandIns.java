/*
 * Writes the BillConfig preferences, and BillLogin when a cashier is given, so the screens talk to
 * a local HTTP host and database. config rebuilds the database settings map from those stored
 * values, and select sends SQL with that map through WebService, so configure must run first or
 * the map holds empty strings.
 */
package com.jalrenex.Billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

// points the app's settings at the stand-ins that stubs/start.sh started on this machine
final class StandIns {

    /**
     * STANDIN_PORT picks the port, 8765 when unset; the trailing slash lets paths be appended
     * directly.
     */
    static final String HOST = "http://127.0.0.1:" + System.getenv().getOrDefault("STANDIN_PORT", "8765") + "/";
    static final String DB = System.getenv().getOrDefault("STANDIN_DB", "KSNDBMS");

    /**
     * commit writes synchronously, so a screen built right after sees the values; keys not listed
     * here are left as they were.
     */
    static Context configure(String cashier, String password) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BillConfig", Context.MODE_PRIVATE).edit()
                .putString("dbwebhosting", HOST + "pgConnect.php")
                .putString("dbwebreport", HOST + "report/")
                .putString("dbwebcontract", HOST + "contract.php?p_contractno=")
                .putString("dbhostname", "127.0.0.1")
                .putString("dbname", DB)
                .putString("dbusername", System.getenv().getOrDefault("STANDIN_DBUSER", "billing"))
                .putString("dbpassword", System.getenv().getOrDefault("STANDIN_DBPASSWORD", "billing"))
                .putString("dbsauser", "5150")
                .commit();
        // A null cashier leaves BillLogin untouched, so the login screen shows its form.
        if (cashier != null) {
            app.getSharedPreferences("BillLogin", Context.MODE_PRIVATE).edit()
                    .putString("username", cashier).putString("passwords", password)
                    .putString("loginstatus", "Y").commit();
        }
        return app;
    }

    // the gateway's database settings, as the screens build them
    static HashMap<String, String> config() {
        // Reads the values configure stored; missing keys become empty strings.
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("BillConfig", 0);
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("DBhostname", settings.getString("dbhostname", ""));
        config.put("DBname", settings.getString("dbname", ""));
        config.put("DBusername", settings.getString("dbusername", ""));
        config.put("DBpassword", settings.getString("dbpassword", ""));
        // The licence is always "FREE", whatever dblicenseno holds.
        config.put("DBlicenseno", "FREE");
        return config;
    }

    // asks the gateway, as the app does, for a check that no screen shows
    static String select(String sql) throws Exception {
        // Returns the raw reply text; the tests read "null" as no matching rows.
        return new WebService().Execute(HOST + "pgConnect.php", config(), "select", sql);
    }
}
