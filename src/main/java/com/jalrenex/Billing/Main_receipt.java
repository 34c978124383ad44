/*
 * Shows the main_receipt layout and nothing more; no views are wired and no data is loaded.
 */
package com.jalrenex.Billing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Main_receipt extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_receipt);
    }
}
