/*
 * Shows the unsent bill collections of the user stored in BillLogin, meaning the tblmstbillcollect
 * rows whose loadder is '' or 'N', as a count, a total and a list, and lets someone confirm
 * receiving that money with the credentials typed on this screen. Every server call goes through
 * WebService with the database settings in gConfig and runs on the main thread. Saving runs
 * LoginOK, then a yes/no dialog, then ProcessOK, which calls sp_sendbill and sp_mobileevent and,
 * if the server answers "Y", fetches a report image and opens PrinterActivity. The config screen
 * opens from the top layout only with the right password.
 */
package com.jalrenex.Billing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainClearbill extends AppCompatActivity {
    /**
     * The report image name comes from gprintreceiptname by swapping ".php" for greportno plus
     * ".png"; with greportno "00" it is "PrintSendBill00.png". gfinusername holds the user
     * accepted by LoginOK, and ProcessOK sends it.
     */
    public String gfinusername = "", gWebReport= "",gprintreceiptname = "PrintSendBill.php";
    /**
     * gusername and gpassword first receive the BillConfig database values, which go into gConfig.
     * They are then overwritten with the BillLogin values, so gConfig keeps the database login
     * while gusername names the logged-in user in queries.
     */
    public String gwebhosting = "", ghostName = "", gdbname = "",gusername = "",gpassword = "",gloginstatus,greportno ,gLicenseno = "";
    public String gaddressName = "";
    /**
     * Reset to 0.0 at the start of each ProcessOK and filled only by getLocation.
     */
    public Double glatiude = 0.0 ,glongtitude = 0.0;

    public TextView PassWord,UserName , receiptcount , receiptamt;
    protected LocationManager locationManager;
    public HashMap<String, String> gConfig;
    public LinearLayout  layout_Top;
    public ImageButton cmd_exit , cmd_clear , cmd_save;
    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;

    /**
     * getLocation, and with it the geocoded address sent to sp_sendbill, runs only while this is
     * true; otherwise gaddressName stays "".
     */
    public boolean gLocationGPS = false;

    public String gSDCardPath = "/mnt/sdcard/Download/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Permitting everything lets the WebService calls made from onCreate and the click
		// handlers run on the main thread, where Android would otherwise throw
		// NetworkOnMainThreadException.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy =
			new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}

		// The permission request is asynchronous; setup goes on at once and does not wait for the
		// answer.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(MainClearbill.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                || (ContextCompat.checkSelfPermission(MainClearbill.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
            ) {
                ActivityCompat.requestPermissions(MainClearbill.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                1 );
            }
        }



        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_clearbill);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            sharedLogin = this.getSharedPreferences("BillLogin", Context.MODE_PRIVATE);
            shareConfig = this.getSharedPreferences("BillConfig", Context.MODE_PRIVATE);

            gloginstatus = sharedLogin.getString("loginstatus","N");

            UserName = findViewById(R.id.UserName);
            PassWord = findViewById(R.id.PassWord );

            ghostName = shareConfig.getString("dbhostname","http://www.billing-host.example");
            gdbname = shareConfig.getString("dbname","MotorDemo");
            gusername = shareConfig.getString("dbusername","");
            gpassword = shareConfig.getString("dbpassword","");
            gLicenseno = shareConfig.getString("dblicenseno","FREE");
            gwebhosting = shareConfig.getString("dbwebhosting","http://www.billing-host.example/pgConnect.php");
            gWebReport = shareConfig.getString("dbwebreport","http://www.billing-host.example/Formspdf/");
            greportno = shareConfig.getString("dbreportno","00");

            // Built before the BillLogin values replace gusername and gpassword, so it carries the
            // BillConfig database credentials.
            gConfig = new HashMap<String, String>();
            gConfig.put("DBhostname", ghostName);
            gConfig.put("DBname",gdbname);
            gConfig.put("DBusername",gusername);
            gConfig.put("DBpassword",gpassword);
            gConfig.put("DBlicenseno",gLicenseno);

            layout_Top = findViewById(R.id.LayoutTop);

            cmd_exit = findViewById(R.id.cmd_iexit);
            cmd_clear = findViewById(R.id.cmd_iclear);
            cmd_save = findViewById(R.id.cmd_isave);

            receiptamt = findViewById(R.id.receiptamt);
            receiptcount = findViewById(R.id.receiptcount);

            // From here on gusername is the logged-in user; it filters the bills and is passed to
            // the stored procedures.
            gusername = sharedLogin.getString("username","sa");
            gpassword = sharedLogin.getString("passwords","sa");

            cmd_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish ();
                }
            });

        layout_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config screen opens only when the password field's text equals the stored
                // dbsauser value; any other tap does nothing.
                if  (PassWord.getText().toString().equals(shareConfig.getString("dbsauser","<CONFIG_PASSWORD>"))) {
                    Intent iNew = new Intent(getApplicationContext(), MainConfig.class);
                    startActivity(iNew);
                }
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserName.setText("");
                PassWord.setText("");
            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only after the typed credentials pass LoginOK,
                // and the screen closes only when ProcessOK reports success.
                if (LoginOK() == true ) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(MainClearbill.this);
                    adb.setTitle("รับเงินนำส่งจริง ?");
                    adb.setNegativeButton("ไม่", null);
                    adb.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                            if (ProcessOK() == true){
                                finish ();
                            }
                        }});
                    adb.show();
                }
            }
        });

        GetData();
    }

    /**
     * Runs two queries for the stored user's unsent rows. The first is an aggregate grouped by
     * username, so it gives at most one row for the count and total; the second fetches the rows
     * themselves for the list. If no row matches, the summary fields keep their layout text and
     * the list is empty. Any failure in the call, the JSON or the number formatting disables
     * cmd_save, so saving is possible only after a successful load.
     */
    public void GetData(){

        ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
        ListView listView = findViewById(R.id.ListViewincome);

        String sql = "select username ,count(*) as receiptcount, sum(amount) as receiptamt from tblmstbillcollect where username = '";
        sql = sql + quoteLiteral(gusername) + "' and loadder in ('','N') group by 1";

          WebService webservice = new WebService();
        try{
            // Execute returns the JSON text of an array of row objects, keyed by the column
            // aliases in the query.
            JSONArray Rs = new JSONArray(webservice.Execute(gwebhosting, gConfig,  "select", sql));

            for(int irows = 0 ; irows < Rs.length() ;  irows++)
            {
                JSONObject rows = Rs.getJSONObject(irows);
                receiptcount.setText(ToIntformat(rows.getString("receiptcount")));
                receiptamt.setText(ToDoubleformat(rows.getString("receiptamt")));
            }

            sql = "select billcollect_no as billno,toscreendate(temp_date) as tempdate, contractno, amount , cashtype ";
            sql = sql + "from tblmstbillcollect where username = '";
            sql = sql + quoteLiteral(gusername) + "' and loadder in ('','N')";

            JSONArray Rs1 = new JSONArray(webservice.Execute(gwebhosting, gConfig,  "select", sql));

            for(int irows = 0 ; irows < Rs1.length() ;  irows++)
            {
                JSONObject rows = Rs1.getJSONObject(irows);
                HashMap<String, String> map = new HashMap<String, String>();
                // The list shows bill number and cash type together, so "R001" and "CASH" give
                // "R001 CASH"; the map keys match the from array of the adapter below.
                map.put("billno", rows.getString("billno")+ " " + rows.getString("cashtype"));
                map.put("tempdate", rows.getString("tempdate"));
                map.put("contractno", rows.getString("contractno"));
                map.put("amount", ToDoubleformat(rows.getString("amount")));
                MyArrList.add(map);
            }
            SimpleAdapter sAdap;
            sAdap = new SimpleAdapter(MainClearbill.this, MyArrList, R.layout.activity_clearlistbill,
                    new String[] {"billno","tempdate","contractno","amount"},
                    new int[] {R.id.billno, R.id.tempdate,R.id.contractno,R.id.amount});
            listView.setAdapter(sAdap);
            cmd_save.setEnabled(true);
            }
        catch (Exception e) {
            cmd_save.setEnabled(false);
            Toast.makeText(getApplicationContext(), "สัณญาณ Inter Net มัปัญหา " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A server answer of "null" means no row matched the typed username and password. Any other
     * answer counts as a valid login and stores the typed username in gfinusername for ProcessOK.
     * A failed call shows the error and returns false.
     */
    public  Boolean LoginOK(){
        // single quotes are doubled so the typed values stay inside the SQL string literals
        String sql = "select * from tblusername where username ='" + UserName.getText().toString().replace("'", "''") + "' and passwords = '";
        sql = sql + PassWord.getText().toString().replace("'", "''") + "';";

        try {
            WebService webservice = new WebService();
            String data = webservice.Execute(gwebhosting, gConfig,  "select", sql);

            if (data.equals("null"))
            {
                Toast.makeText(getApplicationContext(), "  รหัสผู้ใช้งาน หรือ รหัสผ่านไม่ถูกต้อง  " , Toast.LENGTH_SHORT).show();
                gfinusername = "";
                return false ;
            }else {
                gfinusername = UserName.getText().toString();
                return true;
            }
        }
		catch (Exception e) {
              Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return false ;
            }
    }

    public  Boolean ProcessOK(){
        glatiude = 0.0;
        glongtitude = 0.0;

        // Without the GPS lookup, the coordinates stay 0.0 and the address is whatever
        // gaddressName already holds.
        if (gLocationGPS == true ) {
            getLocation();
        }

        // Both procedure calls go in one "execute" request, separated by a semicolon; the first
        // row of the result must carry a sp_mobileevent column.
        String sql ="select sp_sendbill('" + quoteLiteral(gusername) + "','"+quoteLiteral(gfinusername)+"','"+quoteLiteral(gaddressName)+"');" ;
        sql = sql + "select sp_mobileevent('" + quoteLiteral(gusername) + "','sendbill')";

        WebService webservice = new WebService();
        try {
            JSONArray Rs = new JSONArray(webservice.Execute(gwebhosting, gConfig,  "execute", sql));

            // An empty result array throws here, as does a missing column on the next line, and
            // ProcessOK then returns false.
            JSONObject Record = Rs.getJSONObject(0);

            // Only "Y" leads to the report; any other value still returns true, and the screen
            // then closes.
            if (Record.get("sp_mobileevent").equals("Y"))
            {
               String Report = webservice.Report(gWebReport, gConfig, gprintreceiptname, gusername,greportno );

                // An empty report answer skips the download and the printing. Otherwise the image
                // is fetched by its full URL and its local name, and PrinterActivity receives the
                // same name. The dialog then calls finish, so this screen closes as soon as
                // PrinterActivity starts.
                if (Report.length() != 0 ) {
                    new DownloadFile().execute(gWebReport + gprintreceiptname.replace(".php",greportno+".png") , gprintreceiptname.replace(".php",greportno+".png"));

                    Intent iNew = new Intent(getApplicationContext(), PrinterActivity.class);
                    iNew.putExtra("reportname", gprintreceiptname.replace(".php",greportno+".png"));
                    startActivityForResult(iNew, 3);
                }
            }

            return true ;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), " มีปัญหา กรุณา ลองใหม่ ... " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * If neither location permission is granted, it only requests fine location and returns,
     * leaving the coordinates at 0.0 and gaddressName unchanged. Otherwise it takes the last known
     * GPS fix, or 0.0, 0.0 when there is none, and asks Geocoder for one address. No result or any
     * error sets gaddressName to "".
     */
    void getLocation() {
        // check permission again

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainClearbill.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                glatiude = location.getLatitude();
                glongtitude = location.getLongitude();
            }
            else{
                glatiude = 0.0;
                glongtitude = 0.0;
            }

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(
                        glatiude,
                        glongtitude,
                        1);
                gaddressName = addresses.get(0).getAddressLine(0);
            }catch (Exception e){
                gaddressName = "";
            }
        }
    }

    // single quotes are doubled so the value stays inside an SQL string literal
    private static String quoteLiteral(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Commas are stripped before parsing, so input that is already formatted is accepted: "1234.5"
     * and "1,234.5" both give "1,234.50". Non-numeric text throws NumberFormatException to the
     * caller.
     */
    public String ToDoubleformat(String samt){
        Double amt = Double.valueOf(samt.replace(",",""));

        DecimalFormat formatter = new DecimalFormat("##,##0.00");
        return formatter.format(amt);
    }

    public String ToIntformat(String samt){
        Double amt = Double.valueOf(samt.replace(",",""));

        DecimalFormat formatter = new DecimalFormat("##,##0");
        return formatter.format(amt);
    }

    @Override
    public void onBackPressed() {
        // Back only shows a message, so the screen closes only through cmd_exit or a successful
        // save.
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
