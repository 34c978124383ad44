/*
 * A settings screen for connection, report, device and feature options that are kept as strings in
 * the "BillConfig" preferences. onCreate binds the views and buttons, then initConfig loads the
 * stored values (or defaults) into them and builds gConfig. Reload (LoadConfig) asks a remote
 * table for the row that matches the licence number and overwrites the views. Save (SaveConfig)
 * writes the views back to the preferences, then Savelicenseno inserts a remote row with the
 * licence, device ID and last known location. Flags are stored as "Y"/"N" and converted by
 * StringToboolean and booleanToString. gConfig must exist before either remote call, so initConfig
 * has to run first.
 */
package com.jalrenex.Billing;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainConfig extends AppCompatActivity {
    public TextView Hostname, DataBase, UserName, PassWord, saUser,
            WebApp, WebSQL, WebReport, Webcontract, SourceSound, WebPicture,SourcePicture ,
            Macno,Mobileno,Bluetoothno,Bluetoothprinter
            ,StringDocno,RunningNo, dbLincense,reportfollow,reportreceipt;
    public CheckBox cBoxfindall,cBoxLocal,cBoxcmp
            ,cBoxPrintfollow,cBoxPrintRecipt,cBoxSMS,cBoxGPS,cBoxPhone ;
    public ImageButton cmd_exit,cmd_reload,cmd_save;
    /**
     * Connection map passed to every WebService.Execute call here. It is built in initConfig from
     * the fixed hostconfig/dbconfig/userconfig/passwordconfig fields plus the stored licence, not
     * from the editable fields, and stays null until initConfig runs.
     */
    public HashMap<String, String> gConfig;
    public SharedPreferences sharedLogin, shareConfig;
    /**
     * Working copies of the stored preference values, filled by initConfig and then copied into
     * the views. SaveConfig reads the views, not these fields.
     */
    public String gmacno = "",gstringdocno ="",gmobileno ="",
                  gmuticmp = "N",
            gLicenseno="",gwebhosting = "",
            gsound ="" ,gpicture = "" ,gwebpicture = "",
            gbluetoothno = "",gsql = "",gdbname = "",gloginstatus ="",gdbnameorg ="",
            ghostName = "",grunningno = "",
            greportfollowname = "",greportreceiptname = "",
            gusername = "",gpassword = "",gbluetoothprinter= "";
    private String gwebreport ="";
    /**
     * Flag values decoded from the stored "Y"/"N" strings. Any other stored text gives false.
     */
    public boolean glocal = false,gmobile= false, gfindall = false
            ,gprintfollow= false,gprintreceipt= false,gsendsms= false,ggps= false;

    /**
     * Request code passed to requestPermissions in getLocation.
     */
    static final int REQUEST_LOCATION = 1;
    protected LocationManager locationManager;
    /**
     * Stays 0.0 until getLocation finds a fix. It is reset to 0.0 when the provider has no last
     * known location.
     */
    public  Double glatiude = 0.0 ,glongtitude = 0.0;
    /**
     * These fixed values reach the licence server only through gConfig and webconfig. They are
     * separate from the user's connection settings shown in the views.
     */
    public String webconfig = "https://billing.example/pgConnect.php"; // web url;
    public String dbconfig = "MotorDemo"; //dbname;
    public String userconfig = "sa"; // username sql;
    public String passwordconfig = "YOUR_DB_PASSWORD"; //password sql ;
    public String hostconfig = "billing.example"; //host ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permitAll switches off StrictMode's thread checks, including the ban on network access
        // from the UI thread, on which all the click handlers below run.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainconfig);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        dbLincense = (TextView)findViewById(R.id.dbLincense);
        Hostname = findViewById(R.id.HostName);
        DataBase = findViewById(R.id.DataBase);
        UserName = findViewById(R.id.UserName);
        PassWord = findViewById(R.id.PassWord);
        saUser = findViewById(R.id.saUser);
        WebApp = findViewById(R.id.WebApp);
        WebSQL = findViewById(R.id.WebSQL);
        WebReport = findViewById(R.id.WebReport);
        Webcontract = findViewById(R.id.Webcontract);

        SourceSound = findViewById(R.id.SourceSound);
        WebPicture = findViewById(R.id.WebPicture);
        SourcePicture = findViewById(R.id.SourcePicture);
        Macno = findViewById(R.id.Macno);
        Mobileno = findViewById(R.id.Mobileno);
        Bluetoothno = findViewById(R.id.Bluetoothno);
        Bluetoothprinter = findViewById(R.id.Bluetoothprinter);
        StringDocno = findViewById(R.id.StringDocno);
        RunningNo = findViewById(R.id.RunningNo);

        cBoxfindall = findViewById(R.id.cBoxfindall);
        cBoxLocal = findViewById(R.id.cBoxLocal);
        cBoxcmp = findViewById(R.id.cBoxcmp);
        cBoxPrintfollow = findViewById(R.id.cBoxPrintfollow);
        reportfollow = findViewById(R.id.Reportfollow);
        reportreceipt = findViewById(R.id.ReportReceipt);
        cBoxPrintRecipt = findViewById(R.id.cBoxPrintRecipt);
        cBoxSMS = findViewById(R.id.cBoxSMS);
        cBoxGPS = findViewById(R.id.cBoxGPS);
        cBoxPhone = findViewById(R.id.cBoxPhone);
        cmd_exit = findViewById(R.id.cmd_exit);
        cmd_reload = findViewById(R.id.cmd_reload);
        cmd_save = findViewById(R.id.cmd_save);
        sharedLogin = getSharedPreferences("BillLogin", Context.MODE_PRIVATE);

        shareConfig = getSharedPreferences("BillConfig", Context.MODE_PRIVATE);
        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cmd_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LoadConfig();
            }
        });
        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConfig();
            }
        });
        // Runs last, after every view and both preference handles are bound, because it reads
        // shareConfig and writes into the views.
        initConfig();
    }
    /**
     * getString's default applies only when a key has never been stored. Once a key is saved, even
     * as an empty string, that empty value is loaded instead.
     */
    public void initConfig() {
        try {
            ghostName = shareConfig.getString("dbhostname", "https://www.billing.example/");
            gdbname = shareConfig.getString("dbname", "MotorDemo");
            gdbnameorg = shareConfig.getString("dbnameorg", "MotorDemo");
            gusername = shareConfig.getString("dbusername", "");
            gpassword = shareConfig.getString("dbpassword", "");
            gLicenseno = shareConfig.getString("dblicenseno", "FREE");
            gmuticmp = shareConfig.getString("dbcmp", "N");
            gConfig = new HashMap<>();
            gConfig.put("DBhostname", hostconfig);
            gConfig.put("DBname", dbconfig);
            gConfig.put("DBusername", userconfig);
            gConfig.put("DBpassword", passwordconfig);
            gConfig.put("DBlicenseno", gLicenseno);
            gwebhosting = shareConfig.getString("dbwebhosting", "https://www.billing.example/pgConnect.php");
            gwebreport = shareConfig.getString("dbwebreport", "https://www.billing.example/Reportpdf/");
            gsound = shareConfig.getString("dbwebsound", "https://www.billing.example/Sound/");
            gpicture = shareConfig.getString("dbpicture", "https://www.billing.example/Picture/");
            gwebpicture = shareConfig.getString("dbwebpicture", "https://www.billing.example/Picture/upload.php");
            // The query used when "dbsql" is missing or empty. It lists contracts joined to
            // customers on customercode.
            String sql = "select contractno, arname ||' '||lname as arname, replace(toscreendate(hp_maxduedate)||' ('||hp_minperiod||'-'||hp_maxperiod||'),'||hp_overdueperiod,'.0000','') as duedate ,to_currentstr(hp_intbalamount) as intamount ,c.mobileno as mobileno,to_currentstr(hp_overdueamt) as overdueamount from tblhpcontract h , tblcustomer c where h.customercode = c.customercode ";
            gsql = shareConfig.getString("dbsql", sql);
            // An empty stored query also falls back to the default. For example, saving with the
            // WebSQL field blank stores "", which becomes sql here on the next load.
            if (gsql.length() ==0) {
                gsql=sql;
            }

            gmobileno = shareConfig.getString("dbmobileno", "N");
            greportfollowname = shareConfig.getString("dbreportfollowname", "PrintFollow.php");
            greportreceiptname = shareConfig.getString("dbreportreceiptname", "PrintReceipt.php");
            gbluetoothno = shareConfig.getString("dbbluetoothno", "00:00:00:00:00:00");
            gbluetoothprinter = shareConfig.getString("dbbluetoothprinter", "00:00:00:00:00:00");
            gmacno = shareConfig.getString("dbmacno", "00:00:00:00:00:00");

            grunningno = shareConfig.getString("dbrunningno", "0001");
            gstringdocno = shareConfig.getString("dbstringdocno", "MOB60-12-");
            glocal = StringToboolean(shareConfig.getString("dblocal", "N"));
            // Both reading and SaveConfig use the key "dbfinall" for this flag, while LoadConfig
            // reads the server column "dbfindall".
            gfindall = StringToboolean(shareConfig.getString("dbfinall", "N"));

            gprintfollow = StringToboolean(shareConfig.getString("dbprintfollow", "N"));
            gprintreceipt = StringToboolean(shareConfig.getString("dbprintreceipt", "N"));
            gsendsms = StringToboolean(shareConfig.getString("dbsendsms", "N"));
            ggps = StringToboolean(shareConfig.getString("dbgps", "N"));
            gmobile = StringToboolean(shareConfig.getString("dbphone", "N"));
            saUser.setText(shareConfig.getString("dbsauser", "36790102"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "System error : "+ shareConfig.getString("dbhostname", ""), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword", "");
            editor.putString("loginstatus", "");
            editor.commit();
            finish();
        } catch (Error e) {
            Toast.makeText(getApplicationContext(), "System error : "+ shareConfig.getString("dbhostname", ""), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword", "");
            editor.putString("loginstatus", "");
            editor.commit();
            finish();
        }
        // Runs even after a catch called finish(), filling the views with whatever the fields held
        // before the failure.
        gloginstatus = sharedLogin.getString("loginstatus", "N");
        dbLincense.setText(gLicenseno);
        Hostname.setText(ghostName);
        DataBase.setText(gdbnameorg);
        UserName.setText(gusername);
        PassWord.setText(gpassword);
        WebSQL.setText(gsql);
        WebReport.setText(gwebreport);
        // The contract URL is read straight into its view with an empty default and is not kept in
        // a field.
        Webcontract.setText(shareConfig.getString("dbwebcontract", ""));
        SourceSound.setText(gsound);
        WebApp.setText(gwebhosting);
        WebPicture.setText(gwebpicture);
        SourcePicture.setText(gpicture);
        Macno.setText(gmacno);
        Mobileno.setText(gmobileno);
        Bluetoothno.setText(gbluetoothno);
        Bluetoothprinter.setText(gbluetoothprinter);
        StringDocno.setText(gstringdocno);
        RunningNo.setText(grunningno);
        cBoxLocal.setChecked(glocal);
        cBoxPrintfollow.setChecked(gprintfollow);
        cBoxPrintRecipt.setChecked(gprintreceipt);
        reportfollow.setText(greportfollowname);
        reportreceipt.setText(greportreceiptname);
        cBoxSMS.setChecked(gsendsms);
        cBoxGPS.setChecked(ggps);
        cBoxPhone.setChecked(gmobile);
        cBoxfindall.setChecked(gfindall);
        // gmuticmp stays a string ("N" by default) and is only converted to a checkbox state here.
        cBoxcmp.setChecked(StringToboolean(gmuticmp));
    }
    /**
     * Fills the views only. Nothing is stored until Save is pressed. The licence is taken from the
     * dbLincense view, so an edited but unsaved licence is the one that gets queried.
     */
    public void LoadConfig() {
        // quotes are doubled so the licence text stays inside the SQL literal
        String sql="select * from tblloadconfig where dblicenseno ='"+dbLincense.getText().toString().replace("'", "''")+"';";
        try {
            WebService webservice = new WebService();
            String data = webservice.Execute(webconfig,gConfig,"select",sql);
            // The literal text "null" from the service means no matching row. If Execute returns
            // null itself, the call here throws and the catch below reports it.
            if (data.toString().equals("null")) {
                Toast.makeText(getApplicationContext(), "    ไม่พบสิทธิ์การใช้งานนี้    ", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray Rs = new JSONArray(data);
                // Each row overwrites every view, so with several matching rows the last one wins.
                for (int irows = 0; irows < Rs.length(); irows++) {
                    JSONObject rows = Rs.getJSONObject(irows);
                    // JSONObject.getString throws when a column is missing. That stops the loop
                    // partway, leaving earlier views updated, and the catch shows the message.
                    Hostname.setText(rows.getString("dbhostname"));
                    DataBase.setText(rows.getString("dbname"));
                    UserName.setText(rows.getString("dbusername"));
                    PassWord.setText(rows.getString("dbpassword"));
                    saUser.setText(rows.getString("dbsauser"));
                    WebApp.setText(rows.getString("dbwebhosting"));
                    WebSQL.setText(rows.getString("dbsql"));
                    WebPicture.setText(rows.getString("dbwebpicture"));
                    WebReport.setText(rows.getString("dbwebreport"));
                    Webcontract.setText(rows.getString("dbwebcontract"));
                    SourceSound.setText(rows.getString("dbsound"));
                    SourcePicture.setText(rows.getString("dbpicture"));
                    Macno.setText(rows.getString("dbmacno"));
                    Mobileno.setText(rows.getString("dbmobileno"));
                    Bluetoothno.setText(rows.getString("dbbluetoothno"));
                    Bluetoothprinter.setText(rows.getString("dbbluetoothprinter"));
                    StringDocno.setText(rows.getString("dbstringdocno"));
                    RunningNo.setText(rows.getString("dbrunningno"));
                    cBoxfindall.setChecked(StringToboolean(rows.getString("dbfindall")));
                    cBoxLocal.setChecked(StringToboolean(rows.getString("dblocal")));
                    cBoxPrintfollow.setChecked(StringToboolean(rows.getString("dbprintfollow")));
                    cBoxPrintRecipt.setChecked(StringToboolean(rows.getString("dbprintreceipt")));
                    cBoxSMS.setChecked(StringToboolean(rows.getString("dbsendsms")));
                    cBoxGPS.setChecked(StringToboolean(rows.getString("dbgps")));
                    cBoxPhone.setChecked(StringToboolean(rows.getString("dbphone")));
                    reportfollow.setText(rows.getString("dbreportfollowname"));
                    reportreceipt.setText(rows.getString("dbreportreceiptname"));
                    cBoxcmp.setChecked(StringToboolean(rows.getString("dbcmp")));;
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " +e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Writes every view to the preferences in one commit, then reports the save to the server.
     * Errors from location or formatting in Savelicenseno land in this catch. Errors from the web
     * call are caught inside Savelicenseno, so the success toast still appears.
     */
    public void SaveConfig() {
        try {
            SharedPreferences.Editor editconfig = shareConfig.edit();
            editconfig.putString("dbhostname", Hostname.getText().toString());
            editconfig.putString("dbname", DataBase.getText().toString());
            // "dbname" and "dbnameorg" get the same value here. MainCmpcode later overwrites only
            // "dbname", and initConfig displays "dbnameorg", so the typed name is what this screen
            // shows again.
            editconfig.putString("dbnameorg", DataBase.getText().toString());
            editconfig.putString("dbusername", UserName.getText().toString());
            editconfig.putString("dbpassword", PassWord.getText().toString());
            editconfig.putString("dbsauser", saUser.getText().toString());
            editconfig.putString("dblicenseno",dbLincense.getText().toString());
            editconfig.putString("dbwebhosting", WebApp.getText().toString());
            editconfig.putString("dbwebreport",WebReport.getText().toString());
            editconfig.putString("dbwebcontract",Webcontract.getText().toString());
            editconfig.putString("dbwebsound",SourceSound.getText().toString());
            editconfig.putString("dbwebpicture", WebPicture.getText().toString());
            editconfig.putString("dbsql", WebSQL.getText().toString());
            editconfig.putString("dbpicture", SourcePicture.getText().toString());
            editconfig.putString("dbreportfollowname", reportfollow.getText().toString());
            editconfig.putString("dbreportreceiptname", reportreceipt.getText().toString());
            editconfig.putString("dbmacno", Macno.getText().toString());
            editconfig.putString("dbmobileno", Mobileno.getText().toString());
            editconfig.putString("dbbluetoothno", Bluetoothno.getText().toString());
            editconfig.putString("dbbluetoothprinter", Bluetoothprinter.getText().toString());
            editconfig.putString("dbrunningno", RunningNo.getText().toString());
            editconfig.putString("dbstringdocno", StringDocno.getText().toString());
            editconfig.putString("dblocal", booleanToString(cBoxLocal.isChecked()));
            editconfig.putString("dbfinall", booleanToString(cBoxfindall.isChecked()));
            editconfig.putString("dbprintfollow", booleanToString(cBoxPrintfollow.isChecked()));
            editconfig.putString("dbprintreceipt", booleanToString(cBoxPrintRecipt.isChecked()));
            editconfig.putString("dbsendsms", booleanToString(cBoxSMS.isChecked()));
            editconfig.putString("dbgps", booleanToString(cBoxGPS.isChecked()));
            editconfig.putString("dbphone", booleanToString(cBoxPhone.isChecked()));
            editconfig.putString("dbcmp",booleanToString(cBoxcmp.isChecked()));

            // Committed before Savelicenseno, so the local settings persist even if the remote
            // insert fails.
            editconfig.commit();
            Savelicenseno();
            Toast.makeText(getApplicationContext(), " จัดเก็บเป็นที่เรียบร้อย ...", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Inserts one audit row for the current licence, device ID, server-side date and time, and
     * coordinates. The coordinates are written as bare numeric SQL literals, longitude before
     * latitude to match the column list.
     */
    public void Savelicenseno() {
        // Must run before the coordinates are read. If permission is missing, it only requests it,
        // so this save uses the previous values (0.0 on first use).
        getLocation(); // get location ;
        String latitude,longtitude;
        // Formatting then stripping commas gives a plain decimal. For example, 13.7563 becomes
        // "13.75630000000", and 1234.5 becomes "1,234.50000000000" and then "1234.50000000000".
        latitude=TonString(ToStringformats(glatiude));
        longtitude=TonString(ToStringformats(glongtitude));
        String m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String sql="insert into tblloadconfigdtl(dblicenseno,androidid,whenupdate,timeupdate,longtitude,latitude) values('";
        sql=sql+dbLincense.getText().toString().replace("'", "''")+"','"+m_androidId+"',togetdate(),togettime()," + longtitude + "," +latitude+");";
        try {
            WebService webservice = new WebService();
            // The result of the insert is not checked. Only an exception is reported.
            webservice.Execute(webconfig,gConfig,"execute",sql);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ปัญหา : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The permission request is asynchronous and its answer is not awaited here. The coordinates
     * are read only when fine or coarse location is already granted.
     */
    void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            // Uses the network provider's cached fix without asking for a new one. It may be
            // stale, or null if the provider has none.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                glatiude = location.getLatitude();
                glongtitude = location.getLongitude();
            } else {
                glatiude = 0.0;
                glongtitude = 0.0;
            }
        }
    }
    /**
     * Forces exactly 11 decimal places and groups thousands with commas. For example, 0.0 becomes
     * "0.00000000000".
     */
    public String ToStringformats(double amt) {
        String formattedPrice = new DecimalFormat("##,##0.00000000000").format(amt);
        return formattedPrice;
    }
    /**
     * An empty input becomes "0", so the SQL always gets a number. Removing commas turns the
     * grouped text from ToStringformats into a plain numeric literal.
     */
    public String TonString(String samt) {
        String formattedPrice;
        if (samt.length() == 0) {
            samt="0";
        }
        formattedPrice = samt.replace(",", "");
        return formattedPrice;
    }
    /**
     * Only the exact string "Y" is true. "y", "N" and "" all give false, and a null argument
     * throws.
     */
    public boolean StringToboolean(String sboolean) {
        if (sboolean.equals("Y"))
            return true;
        else
            return false;
    }
    public String booleanToString(boolean sboolean) {
        if (sboolean)
            return "Y";
        else
            return "N";
    }
    /**
     * super is not called, so the back key never closes this screen. Only cmd_exit finishes it.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
