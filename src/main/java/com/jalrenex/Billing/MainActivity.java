/*
 * Main menu for one company: the title comes from the "cmpname" extra, and each of the thirteen
 * buttons starts another screen through Open. Four buttons copy the contract number typed in
 * ContractNo into the new intent, three under "contractno" and the slip button under "filename";
 * the other nine send no extras.
 */
package com.jalrenex.Billing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Read at each click rather than at creation, so whatever is in the field at that moment is
     * sent; MenuTest sets it directly.
     */
    public TextView ContractNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getIntent().getStringExtra("cmpname"));

        ContractNo = findViewById(R.id.ContractNo);

        findViewById(R.id.cmd_webview).setOnClickListener(v -> Open(WebviewActivity.class, "contractno"));
        findViewById(R.id.cmd_qrc).setOnClickListener(v -> Open(MainQRC.class, "contractno"));
        findViewById(R.id.cmd_picture).setOnClickListener(v -> Open(Main2Picture.class, "contractno"));
        findViewById(R.id.cmd_slip).setOnClickListener(v -> Open(MaintakeSlip.class, "filename"));
        findViewById(R.id.cmd_clearbill).setOnClickListener(v -> Open(MainClearbill.class, null));
        findViewById(R.id.cmd_password).setOnClickListener(v -> Open(MainPassword.class, null));
        findViewById(R.id.cmd_find).setOnClickListener(v -> Open(Main_find.class, null));
        findViewById(R.id.cmd_follow).setOnClickListener(v -> Open(Main_follow.class, null));
        findViewById(R.id.cmd_numeric).setOnClickListener(v -> Open(Main_numeric.class, null));
        findViewById(R.id.cmd_receipt).setOnClickListener(v -> Open(Main_receipt.class, null));
        findViewById(R.id.cmd_contract).setOnClickListener(v -> Open(Maincontract.class, null));
        findViewById(R.id.cmd_cmplist).setOnClickListener(v -> Open(cmp_list.class, null));
        findViewById(R.id.cmd_contractlist).setOnClickListener(v -> Open(contract_list.class, null));
    }

    // opens a screen; the contract screens get the typed contract number under their extra's name
    public void Open(Class<?> screen, String extra) {
        // The application context only supplies the package for the explicit component; the start
        // itself goes through this activity.
        Intent iNew = new Intent(getApplicationContext(), screen);
        // A null extra name adds nothing, so those intents have no extras bundle at all, which
        // MenuTest checks with getExtras() being null.
        if (extra != null) {
            // An empty field sends an empty string, not null; e.g. with "HP-0101" typed, the slip
            // button sends filename=HP-0101.
            iNew.putExtra(extra, ContractNo.getText().toString());
        }
        startActivity(iNew);
    }
}
