/*
 * Changes the logged-in cashier's password in tblcashier through WebService. onCreate loads the
 * connection settings from BillConfig into gConfig, then reads the cashier number from the
 * BillLogin session. The save button calls LoginOK, which sends an update only when both entries
 * match. On success it stores the new password and clears loginstatus, so MainLogin asks for a
 * fresh sign-in. The activity finishes only after a successful update.
 */
package com.jalrenex.Billing;

import android.content.Context;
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

public class MainPassword extends AppCompatActivity {

    /**
     * Session store shared with MainLogin; it supplies the cashier number and receives the new
     * password.
     */
    public SharedPreferences sharedLogin;

    public SharedPreferences shareConfig;
    public HashMap<String, String> gConfig;


    public TextView PassWord ;
    public TextView rePassWord ;
    /**
     * Holds the database user until onCreate reuses this field for the cashier number.
     */
    public String gusername = "";
    public String gpassword = "";

    public String  gloginstatus;

    public ImageButton cmd_exit ;
    public ImageButton cmd_clear ;
    public ImageButton cmd_save ;

    public LinearLayout layout_Top;


    public String gwebhosting = "";
    public String ghostName = "";
    public String gdbname = "";
    public String gLicenseno = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lifts all StrictMode thread checks so that LoginOK can call WebService.Execute
        // synchronously from the save button's click handler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_password);

        sharedLogin = getSharedPreferences("BillLogin", Context.MODE_PRIVATE);
        shareConfig = getSharedPreferences("BillConfig", Context.MODE_PRIVATE);
        gloginstatus = sharedLogin.getString("loginstatus", "N");

        PassWord = findViewById(R.id.PassWord);
        rePassWord = findViewById(R.id.rePassWord);

        ghostName  = shareConfig.getString("dbhostname", "http://www.billing.example");
        gdbname = shareConfig.getString("dbname", "MotorDemo");
        gusername = shareConfig.getString("dbusername", "");
        gpassword = shareConfig.getString("dbpassword", "");
        gLicenseno =shareConfig.getString("dblicenseno", "FREE");
        gwebhosting = shareConfig.getString("dbwebhosting", "http://www.billing.example/pgConnect.php");



        // Built before gusername and gpassword are overwritten below, so the map keeps the
        // database account rather than the cashier's; moving this block after that point would
        // send cashier values to WebService.
        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",ghostName);
        gConfig.put("DBname",gdbname);
        gConfig.put("DBusername",gusername);
        gConfig.put("DBpassword",gpassword);
        gConfig.put("DBlicenseno",gLicenseno);

        // from here on gusername/gpassword hold the logged-in cashier
        gusername = sharedLogin.getString("username", "sa");
        // Without a stored session both fall back to "sa", so the update would then target cashier
        // number sa.
        gpassword = sharedLogin.getString("passwords", "sa");

        layout_Top = findViewById(R.id.LayoutfollowTop);
        cmd_exit = findViewById(R.id.cmd_exit);
        cmd_clear = findViewById(R.id.cmd_clear);
        cmd_save = findViewById(R.id.cmd_save);



        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassWord.setText(""); rePassWord.setText("");
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays open on a mismatch or a failure so the user can retype; LoginOK has
                // already shown the reason as a toast.
                if (LoginOK()) {
                    finish();
                }

            }
        });




    }



    /**
     * Two empty fields also count as equal, so an empty password would be sent. Returns true only
     * when the service reply is not the text "null"; exceptions are caught, shown as a toast, and
     * give false.
     */
    public Boolean LoginOK() { // update the password when both entries match
        Boolean bLogin ;
        String sql = "",data="";



        if (PassWord.getText().toString().equals(rePassWord.getText().toString())) {//  Update new password
            // quotes are doubled so the input stays inside the SQL literals
            sql = "update tblcashier set passwords = ";
            // Example: new password a'b for cashier C01 gives update tblcashier set passwords =
            // 'a''b' where cashierno = 'C01';
            sql = sql + "'" + PassWord.getText().toString().replace("'", "''") + "' where cashierno = '" + gusername.replace("'", "''") + "';";

            try{
                WebService webservice = new WebService();
                data = webservice.Execute(gwebhosting,gConfig,"execute",sql);

                // Any reply other than the exact text "null" is taken as a completed update.
                if (data.equals("null")) {
                    //  null Return set bLogin = false ;
                    bLogin = false ;
                    Toast.makeText(getApplicationContext(), " รหัสผ่านไม่ถูกต้อง  ",Toast.LENGTH_SHORT).show();
                } else {
                    //  updated: store the new password and require a new login
                    bLogin = true ;
                    sharedLogin = getSharedPreferences("BillLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedLogin.edit();
                    editor.putString("passwords", PassWord.getText().toString());
                    // Setting N makes MainLogin show its form on the next start instead of
                    // forwarding with the old session.
                    editor.putString("loginstatus", "N");
                    editor.apply();
                    editor.commit();

                }


                return bLogin;
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage() ,Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        Toast.makeText(getApplicationContext(), "ปัญหา : รหัสผ่าน ไม่เท่ากัน ",Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Does not call super, so the back key only shows a toast; cmd_exit or a successful save
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ",Toast.LENGTH_SHORT).show();
    }


}
