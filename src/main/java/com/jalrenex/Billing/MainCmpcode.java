/*
 * Lets the user pick one of four companies: each button stores a fixed database name under
 * "dbname" in the "BillConfig" preferences, then opens MainActivity with the button's label as the
 * "cmpname" extra. The four handlers differ only in the stored name and the button whose label is
 * passed on. commit() writes synchronously, so the new "dbname" is already saved before
 * startActivity runs.
 */
package com.jalrenex.Billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds only the shared "BillConfig" preferences handle and the four company buttons bound in
 * onCreate.
 */
public class MainCmpcode extends AppCompatActivity {
    public SharedPreferences shareConfig;
    public Button cmd_ksn, cmd_amnat,cmd_yaso,cmd_ksnl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "BillConfig" is the same preferences file that MainConfig reads and writes, so the
        // "dbname" stored here replaces the one saved on that screen.
        shareConfig = getSharedPreferences("BillConfig", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main_cmpcode);
        cmd_ksn = findViewById(R.id.Ksn);
        cmd_amnat = findViewById(R.id.Amnat);
        cmd_yaso = findViewById(R.id.Yaso);
        cmd_ksnl = findViewById(R.id.Ksnleasing);
        cmd_ksn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "dbname" changes here. "dbnameorg" and every other key in the file keep
                // their earlier values.
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname", "KSNDBMS");
                editconfig.commit();
                Main(cmd_ksn.getText().toString());
            }
        });
        cmd_amnat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname", "AMNATDBMS");
                editconfig.commit();
                Main(cmd_amnat.getText().toString());
            }
        });
        cmd_yaso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname", "YASODBMS");
                editconfig.commit();
                Main(cmd_yaso.getText().toString());
            }
        });
        cmd_ksnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editconfig = shareConfig.edit();
                editconfig.putString("dbname", "KSNLEASING");
                editconfig.commit();
                Main(cmd_ksnl.getText().toString());
            }
        });
    }
    /**
     * Passes the visible button text, not the database name, so MainActivity gets a label such as
     * the text of R.id.Ksn, while the database choice travels through the preferences.
     */
    public void Main(String cmpname) {
        Intent iNewA = new Intent(getApplicationContext(), MainActivity.class);
        iNewA.putExtra("cmpname", cmpname);
        startActivity(iNewA);
    }
}
