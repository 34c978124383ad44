/*
 * Setup submenu whose two buttons start MainConfig and Main_setup with plain intents carrying no
 * extras.
 */
package com.jalrenex.Billing;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainsubSetup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsub_setup);

        findViewById(R.id.cmd_config).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), MainConfig.class)));
        findViewById(R.id.cmd_setup).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), Main_setup.class)));
    }
}
