/*
 * Screen that only inflates the activity_contract_list layout; any content comes from that layout
 * alone.
 */
package com.jalrenex.Billing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class contract_list extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
    }
}
