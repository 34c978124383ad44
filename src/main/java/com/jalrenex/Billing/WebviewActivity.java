/*
 * Shows a contract page in a WebView. On creation it reads settings from the private "BillConfig"
 * preferences and the "contractno" extra of the launching intent, builds a URL from them and loads
 * it. A button ends the screen. Starters should put "contractno" in the intent; a missing extra
 * gives null, which string concatenation writes as the text "null".
 */
package com.jalrenex.Billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class WebviewActivity extends AppCompatActivity {



    ProgressBar progressbar;

    public WebView webView;
    public String gdbwebcontract,contractno;

    public TextView arname;
    public Button cmd_mapexit;
    public SharedPreferences shareConfig;
    public String gWebReport;

    public HashMap<String,String> gConfig;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Allows blocking work such as network access on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        shareConfig =   getSharedPreferences("BillConfig",MODE_PRIVATE);

        Intent receivedIntent = getIntent();
        contractno = receivedIntent.getStringExtra("contractno");

        // The stored prefix is expected to end just before the contract number's value, since the
        // number is appended directly with no separator.
        gdbwebcontract = shareConfig.getString("dbwebcontract","http://www.vendor.example/?p_contractno=");

        gWebReport =    shareConfig.getString("dbwebreport","http://www.vendor.example/Formspdf/");


        progressbar =  findViewById(R.id.progressbar);

        // Each entry falls back to its default when the preference key is absent.
        gConfig = new HashMap<String, String>();

        gConfig.put("DBhostname",shareConfig.getString("dbhostname","http://www.vendor.example"));
        gConfig.put("DBname",shareConfig.getString("dbname","MotorDemo"));
        gConfig.put("DBusername",shareConfig.getString("dbusername",""));
        gConfig.put("DBpassword",shareConfig.getString("dbpassword",""));
        gConfig.put("DBlicenseno",shareConfig.getString("dblicenseno","Free"));

        cmd_mapexit = findViewById(R.id.cmd_mapexit);
        // Read with the same key and default as the "DBname" map entry, so the URL and the map
        // agree.
        String dbname =  shareConfig.getString("dbname","MotorDemo");


                /*WebSetting*/
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Built-in zoom is turned on so users can zoom the loaded page.
        webView.getSettings().setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // With contract "42" and dbname "MotorDemo", this loads the prefix followed by
        // "42&p_dbname=MotorDemo".
        webView.loadUrl(gdbwebcontract +contractno+"&p_dbname="+dbname);

        cmd_mapexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity returns to whatever screen launched it.
                finish();
            }
        });


    }


}
