/*
 * Shows a contract's payment QR page in a WebView. onCreate takes the contract number from the
 * launching intent's contractno extra and reads the database settings from BillConfig. It then
 * loads the report page with those values in its query string. The exit button only finishes the
 * activity.
 */
package com.jalrenex.Billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class MainQRC extends AppCompatActivity {

    public TextView arname;
    public WebView webView;
    public SharedPreferences shareConfig;
    public HashMap<String, String> gConfig;
    public Button cmd_mapexit ;
    ProgressBar progressbar;

    /**
     * Null when the intent lacks the extra; string concatenation then puts the text "null" into
     * the page address.
     */
    public String contractno;

    public String gdbwebcontract,gWebReport;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_qrc);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        shareConfig = getSharedPreferences("BillConfig", Context.MODE_PRIVATE);


        contractno =getIntent().getStringExtra("contractno");
        // The page name is appended straight onto gWebReport, so the stored value needs its
        // trailing slash.
        gdbwebcontract = shareConfig.getString("dbwebcontract", "http://www.billing.example");
        gWebReport = shareConfig.getString("dbwebreport", "http://www.billing.example/Formspdf/");

        progressbar = findViewById(R.id.progressbar);

        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",shareConfig.getString("dbhostname", "http://www.billing.example"));
        gConfig.put("DBname",shareConfig.getString("dbname", "MotorDemo"));
        gConfig.put("DBusername",shareConfig.getString("dbusername", ""));
        gConfig.put("DBpassword",shareConfig.getString("dbpassword", ""));
        gConfig.put("DBlicenseno",shareConfig.getString("dblicenseno", "Free"));

        cmd_mapexit = findViewById(R.id.cmd_mapexit);




        // The default here is the literal text dbhostname, unlike the default used for the gConfig
        // entry above.
        String dbhostname = shareConfig.getString("dbhostname", "dbhostname");
        String dbname = shareConfig.getString("dbname", "MotorDemo");
        String dbusername = shareConfig.getString("dbusername", "");
        String dbpassword = shareConfig.getString("dbpassword", "");



        // Query values are appended as read, with no URL encoding, so characters such as & or
        // spaces in a stored value pass straight into the address.
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        // the report page builds the payment QR code for the contract
        webView.loadUrl(gWebReport + "frm_qrcodepayment.php?p_hostname="+ dbhostname + "&p_contractno=" + contractno + "&p_dbname=" + dbname + "&p_username=" + dbusername + "&p_password=" + dbpassword);




        cmd_mapexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }




}
