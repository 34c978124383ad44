/*
 * Signs a cashier in against the tblcashier table through WebService and sends them on to the next
 * screen. onCreate loads the connection settings from the BillConfig preferences into gConfig and
 * wires the buttons. When BillLogin already records loginstatus Y, onCreate skips the form and
 * forwards at once. The save button runs LoginOK, which on a match stores the cashier's
 * credentials and name in BillLogin. Both paths then open MainCmpcode when dbcmp is "N", or
 * MainActivity otherwise, and finish this activity so back navigation cannot return to it.
 */
package com.jalrenex.Billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class MainLogin extends AppCompatActivity {

    /**
     * Holds the saved session (username, passwords, fullname and loginstatus); LoginOK writes it
     * and onCreate reads it at start-up.
     */
    public SharedPreferences sharedLogin;

    /**
     * Each getString read below supplies its own default when the key was never stored.
     */
    public SharedPreferences shareConfig;
    public WebService webservice;
    /**
     * Database settings handed to WebService.Execute with every query; the web hosting address
     * travels separately as Execute's first argument.
     */
    public HashMap<String, String> gConfig;

    public TextView UserName ;
    public TextView PassWord ;

    /**
     * "Y" means an earlier login succeeded, and onCreate then forwards without showing the form.
     */
    public String  gloginstatus = "" ;
    /**
     * Compared with the password field text when the top bar is tapped, to decide whether
     * MainsubSetup opens.
     */
    public String gsauser = "" ;
    /**
     * dbcmp flag: "N" routes to MainCmpcode after login, and any other value routes to
     * MainActivity with a cmpname extra.
     */
    public String gnomuticmp = "N" ;

    public ImageButton cmd_exit ;
    public ImageButton cmd_clear ;
    public ImageButton cmd_save ;

    public LinearLayout layout_Top;


    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    public String gusername = "";
    public String gpassword = "";
    public String gLicenseno = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lifts all StrictMode thread checks so that LoginOK can call WebService.Execute
        // synchronously from a click handler on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainlogin);

        sharedLogin = getSharedPreferences("BillLogin", Context.MODE_PRIVATE); //Keep Login to next time
        shareConfig = getSharedPreferences("BillConfig", Context.MODE_PRIVATE);
        gloginstatus = sharedLogin.getString("loginstatus", "N");

        UserName = findViewById(R.id.UserName);
        PassWord = findViewById(R.id.PassWord);

        ghostName  = shareConfig.getString("dbhostname", "https://www.billing.example");
        gdbname = shareConfig.getString("dbname", "MotorDemo");
        gusername = shareConfig.getString("dbusername", "");
        gpassword = shareConfig.getString("dbpassword", "");
        gLicenseno =shareConfig.getString("dblicenseno", "FREE");
        gwebhosting = shareConfig.getString("dbwebhosting", "https://www.billing-dev.example/pgConnect.php");
        gsauser = shareConfig.getString("dbsauser", "YOUR_SETUP_CODE");
        gnomuticmp = shareConfig.getString("dbcmp", "N");

        // Only these five keys reach WebService; gwebhosting, gsauser and gnomuticmp stay out of
        // the map.
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",ghostName);
        gConfig.put("DBname",gdbname);
        gConfig.put("DBusername",gusername);
        gConfig.put("DBpassword",gpassword);
        gConfig.put("DBlicenseno",gLicenseno);

        layout_Top = findViewById(R.id.LayoutTop);
        cmd_exit = findViewById(R.id.cmd_iexit);
        cmd_clear = findViewById(R.id.cmd_iclear);
        cmd_save = findViewById(R.id.cmd_isave);



        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // typing the setup code into the password field and tapping the top bar opens setup
        layout_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PassWord.getText().toString().equals(gsauser)) {
                    Intent iNew = new Intent(getApplicationContext(), MainsubSetup.class);
                    startActivity(iNew);
                }
            }
        });



        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserName.setText(""); PassWord.setText("");
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful LoginOK moves on; on failure LoginOK has already shown a toast
                // and the entered text stays for correction.
                if (LoginOK()) {
                    if(gnomuticmp.equals("N")){
                        Intent iNewA = new Intent(getApplicationContext(), MainCmpcode.class);
                        startActivity(iNewA);
                        finish();
                    }else {
                        Intent iNewA = new Intent(getApplicationContext(), MainActivity.class);
                        iNewA.putExtra("cmpname", "ระบบจัดเก็บและเร่งรัด v.67.2");
                        startActivity(iNewA);
                        finish();
                    }
                }

            }
        });


        // Runs after every listener is set; with a stored login the form is never used and the
        // activity finishes during onCreate.
        if(gloginstatus.equals("Y")){
            if(gnomuticmp.equals("N")){
                Intent iNewA = new Intent(getApplicationContext(), MainCmpcode.class);
                startActivity(iNewA);
                finish();
            }else {
                Intent iNewA = new Intent(getApplicationContext(), MainActivity.class);
                iNewA.putExtra("cmpname", "ระบบจัดเก็บและเร่งรัด");
                startActivity(iNewA);
                finish();
            }

        }

    }



    /**
     * Returns true whenever the service reply is anything but the text "null". Any exception, such
     * as a failed JSON parse or a null reply from Execute, is caught, shown as a toast, and gives
     * false.
     */
    public Boolean LoginOK() { // get data , check username and password
        Boolean bLogin ;
        String sql = "",data="", usrfullname="";
        JSONArray Rs;
        int irows;

        // quotes are doubled so the input stays inside the SQL literals
        sql = "select * from tblcashier where cashierno ='" + UserName.getText().toString().replace("'", "''") + "' and passwords = ";
        // Example: a password typed as O'k is placed in the query as 'O''k'.
        sql = sql + "'" + PassWord.getText().toString().replace("'", "''") + "';";

        try{
            webservice = new WebService();
            data = webservice.Execute(gwebhosting,gConfig,"select",sql);

            // The check is an exact match on the four-letter text "null", which marks no matching
            // cashier.
            if (data.equals("null")) {
                //  null Return set bLogin = false
                bLogin = false ;
                Toast.makeText(getApplicationContext(), "  รหัสผู้ใช้งาน หรือ รหัสผ่านไม่ถูกต้อง  ",Toast.LENGTH_SHORT).show();
            } else {
                //  rows returned: keep the login
                bLogin = true ;
                Rs = new JSONArray(data);

                // Each pass overwrites usrfullname, so the name kept is the last row's
                // cashiername; with one matching row it is that cashier's name.
                for(irows = 0; irows < Rs.length() ; irows++) {
                    usrfullname = Rs.getJSONObject(irows).getString("cashiername");
                }

                // apply and then commit write the same edits; commit returns only after the write,
                // so loginstatus Y is stored before the caller starts the next activity.
                sharedLogin = getSharedPreferences("BillLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedLogin.edit();
                editor.putString("username", UserName.getText().toString());
                editor.putString("passwords", PassWord.getText().toString());
                editor.putString("fullname", usrfullname);
                editor.putString("loginstatus", "Y");
                editor.apply();
                editor.commit();

            }


            return bLogin;
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage() ,Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Does not call super, so the back key only shows a toast and leaves the screen open; cmd_exit
     * is the way out.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }
}
