/*
 * Lets the user take up to six photos, in slots A to F, for one contract and keeps each one as a
 * JPEG named after the contract and slot (for example "12-345_A.jpg") in the app's external
 * pictures folder. Tapping a PhotoView stores its slot letter in gphotono and opens a camera
 * chooser that writes straight to that slot's file. onActivityResult reads gphotono again, reloads
 * that one view and marks the slot in its picname field. When the screen opens, any files already
 * on disk for the contract are shown, and the back key is refused, so only the buttons close the
 * screen.
 */
package com.jalrenex.Billing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Main2Picture extends AppCompatActivity {
   public ImageButton cmd_exit , cmd_reload , cmd_save;

    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;
    /**
     * Each picname field stays "" until a capture for its slot succeeds in this session, and then
     * it holds the slot letter. gphotono is the slot of the capture in progress and must stay set
     * until onActivityResult runs. gcontractno is the prefix of every file name.
     */
    public String picname_a,picname_b,picname_c,picname_d,picname_e,picname_f,gphotono,gcontractno;
    public PhotoView imagePic1,imagePic2,imagePic3,imagePic4,imagePic5,imagePic6;

    public HashMap<String, String> gConfig;

    public String ghostName, gdbname, gusername, gpassword , webconfig;

    /**
     * Request code that ties the camera result back to TakePhoto; onActivityResult ignores any
     * other code.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Ends with a slash so that folder plus a name forms a full path; every path in this class is
     * built from it.
     */
    private String folder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_picture);
            shareConfig = this.getSharedPreferences("BillConfig", Context.MODE_PRIVATE);
            // The launching Intent must carry "contractno"; without it getStringExtra gives null
            // and this line throws. A slash would be read as a directory separator, so "12/345"
            // becomes the prefix "12-345", and slot A is stored as "12-345_A.jpg".
            gcontractno =  getIntent().getStringExtra("contractno").replace('/', '-');

            cmd_exit = findViewById(R.id.cmd_exit);
            cmd_reload = findViewById(R.id.cmd_reload);
            cmd_save = findViewById(R.id.cmd_save);

            imagePic1 = findViewById(R.id.imagePic1);
            imagePic2 = findViewById(R.id.imagePic2);
            imagePic3 = findViewById(R.id.imagePic3);
            imagePic4 = findViewById(R.id.imagePic4);
            imagePic5 = findViewById(R.id.imagePic5);
            imagePic6 = findViewById(R.id.imagePic6);

            gphotono = "";
            picname_a = "";
            picname_b = "";
            picname_c = "";
            picname_d = "";
            picname_e = "";
            picname_f = "";

            // Must be set before the initial loads below and before any tap builds a file path.
            folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";

            cmd_exit.setOnClickListener(v -> {
                finish();
            });

            // Only the views and the slot marks are cleared; the JPEG files stay on disk, so
            // reopening the screen shows them again.
            cmd_reload.setOnClickListener(v ->{
                imagePic1.setImageBitmap(null);
                imagePic2.setImageBitmap(null);
                imagePic3.setImageBitmap(null);
                imagePic4.setImageBitmap(null);
                imagePic5.setImageBitmap(null);
                imagePic6.setImageBitmap(null);

                picname_a = "";
                picname_b = "";
                picname_c = "";
                picname_d = "";
                picname_e = "";
                picname_f = "";

            });

            cmd_save.setOnClickListener(v ->{
                SavePictures();
            });
            //"A"
            imagePic1.setOnClickListener(v ->{
                // The slot letter is set before TakePhoto because the output file name and the
                // later onActivityResult both depend on it.
                gphotono = "A";
                TakePhoto();
            });
            //"B"
            imagePic2.setOnClickListener(v ->{
               gphotono = "B";
               TakePhoto();
            });
            //"C"
            imagePic3.setOnClickListener(v ->{
               gphotono = "C";
               TakePhoto();
            });
            //"D"
            imagePic4.setOnClickListener(v ->{
               gphotono = "D";
               TakePhoto();
            });
            //"E"
            imagePic5.setOnClickListener(v ->{
               gphotono = "E";
               TakePhoto();
            });
            //"F"
            imagePic6.setOnClickListener(v ->{
               gphotono = "F";
               TakePhoto();
            });

            initConfig();

            // A slot with no file yet gets a null bitmap and stays empty.
            imagePic1.setImageBitmap(getImageFileFromSDCard("A"));
            imagePic2.setImageBitmap(getImageFileFromSDCard("B"));
            imagePic3.setImageBitmap(getImageFileFromSDCard("C"));
            imagePic4.setImageBitmap(getImageFileFromSDCard("D"));
            imagePic5.setImageBitmap(getImageFileFromSDCard("E"));
            imagePic6.setImageBitmap(getImageFileFromSDCard("F"));
    }

    /**
     * Builds the target file from folder, contract and the current gphotono, so a new picture
     * overwrites any earlier one for that slot.
     */
    public void TakePhoto() {
        Uri outputFileUri;

        // Below API 23 storage permission is granted at install time, so the check is made only on
        // newer systems. The request is asynchronous, and the camera is launched right after it
        // whether or not the user agrees.
        String[] camPermission = {(Manifest.permission.WRITE_EXTERNAL_STORAGE)};
        int granted = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = ContextCompat.checkSelfPermission(this,
                    camPermission[0]);
        }
        if (granted != PackageManager.PERMISSION_GRANTED) {
            // requesting Permission for Writing SD card
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(this.folder + gcontractno+"_"+gphotono+".jpg");
       if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

           outputFileUri = FileProvider.getUriForFile(
                   Main2Picture.this,
                   "com.jalrenex.Billing.fileprovider",
                   file);
        } else {
            outputFileUri = Uri.fromFile(file);
       }

        // With EXTRA_OUTPUT the camera writes the full image into the file instead of returning it
        // in the result Intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(Intent.createChooser(cameraIntent, "ถ่ายรูป"), CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned Intent is not read; getPicture finds the picture on disk from the slot kept
        // in gphotono. A cancelled capture leaves the slot as it was.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            getPicture(gphotono);
       }
    }

    /**
     * Loads the host, database, user, password and hosting settings from BillConfig, using
     * defaults for missing keys, and copies four of them into gConfig. On any Exception or Error
     * it shows the stored host name, blanks the login values in sharedLogin and closes the screen.
     */
    public void initConfig(){
        try {
            ghostName = shareConfig.getString("dbhostname","http://www.billing-host.example/");
            gdbname = shareConfig.getString("dbname","MotorDemo");
            gusername = shareConfig.getString("dbusername","");
            gpassword = shareConfig.getString("dbpassword","");
            webconfig = shareConfig.getString("dbwebhosting","");

            gConfig = new HashMap<String, String>();
            gConfig.put("DBhostname", ghostName);
            gConfig.put("DBname",gdbname);
            gConfig.put("DBusername",gusername);
            gConfig.put("DBpassword",gpassword);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "System error : "+ shareConfig.getString("dbhostname","") , Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword","");
            editor.putString("loginstatus","");
            editor.apply();
            finish();
        } catch (Error e){
            Toast.makeText(getApplicationContext(), "System error : "+ shareConfig.getString("dbhostname","") , Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedLogin.edit();
            editor.putString("dbusername", "");
            editor.putString("dbpassword","");
            editor.putString("loginstatus","");
            editor.apply();
            finish();
        }
    }

    public void SavePictures(){

        SavePicture(picname_a);
        SavePicture(picname_b);
        SavePicture(picname_c);
        SavePicture(picname_d);
        SavePicture(picname_e);
        SavePicture(picname_f);

        finish();
    }

    /**
     * An empty mark does nothing; a non-empty one calls finish(), so the screen closes when any
     * slot was captured in this session.
     */
    public void SavePicture(String filename){
        if (filename == "" || filename.equals(null)) {}
        else {
            finish();
        }
    }

    /**
     * Runs after a successful capture. If the slot's file exists, the matching view is redrawn
     * from disk and its picname field is set to the letter; for example "C" fills imagePic3 and
     * sets picname_c. An unknown letter changes nothing, and a missing file is reported with its
     * full path.
     */
    private void getPicture(String filename) {

             File path = new File(this.folder + gcontractno +"_"+filename+ ".jpg");
        try {
            if (path.exists()) {
                switch(filename) {
                    case "A" :
                        imagePic1.setImageBitmap(getImageFileFromSDCard("A"));
                        picname_a = "A";
                        break;
                    case "B" :
                        imagePic2.setImageBitmap(getImageFileFromSDCard("B"));
                        picname_b = "B";
                        break;
                    case "C" :
                        imagePic3.setImageBitmap(getImageFileFromSDCard("C"));
                        picname_c = "C";
                        break;
                    case "D" :
                        imagePic4.setImageBitmap(getImageFileFromSDCard("D"));
                        picname_d = "D";
                        break;
                    case "E" :
                        imagePic5.setImageBitmap(getImageFileFromSDCard("E"));
                        picname_e = "E";
                        break;
                    case "F" :
                        imagePic6.setImageBitmap(getImageFileFromSDCard("F"));
                        picname_f = "F";
                        break;
                    default :
                        break;
                }

             }else {
                 Toast.makeText(getApplicationContext(), "Error : ไม่พบรูป " + this.folder +gcontractno+"_"+filename+ ".jpg", Toast.LENGTH_SHORT).show();
             }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error : " +e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the file cannot be opened, because the IOException is swallowed, and also
     * when BitmapFactory cannot decode the contents; try-with-resources closes the stream in both
     * cases.
     */
    private Bitmap getImageFileFromSDCard(String filename){
        Bitmap bitmap = null;
        File imageFile = new File(this.folder +  gcontractno+"_"+filename+".jpg" );
        try (FileInputStream fis = new FileInputStream(imageFile)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {

        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back only shows a message, so the screen ends only through cmd_exit, cmd_save or
        // SavePicture.
        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
