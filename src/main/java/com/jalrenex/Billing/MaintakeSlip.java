/*
 * Shows and retakes a photo of a slip, stored as a JPEG in the app's external Pictures folder.
 * onCreate reads the file name from the "filename" intent extra and replaces each '/' with '-'. It
 * then shows any image already saved under that name. The picture button starts a camera app that
 * writes straight to the same path, and a successful result reloads the view. The folder and
 * gfilename fields are set in onCreate, and TakePhoto and getPicture both build their path from
 * them.
 */
package com.jalrenex.Billing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MaintakeSlip extends AppCompatActivity {
	/**
	 * Request code that onActivityResult checks to pick out the camera's result.
	 */
	private static final int CAMERA_REQUEST = 1888;

	public ImageButton cmd_picture;
	public ImageButton cmd_exit;

	public PhotoView imageSlip;
	public String gfilename;

	private String folder ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maintake_slip);

		gfilename = getIntent().getStringExtra("filename");
		// The name becomes one file name, so slashes are replaced: "INV/001" becomes "INV-001" and
		// the photo is INV-001.jpg. The caller must pass the "filename" extra, because a null
		// value would throw here.
		gfilename = gfilename.replace('/', '-');

		imageSlip = findViewById(R.id.imageSlip);
		cmd_exit = findViewById(R.id.cmd_exit);
		cmd_picture = findViewById(R.id.cmd_picture);

		// Ends with a slash so the file name can be appended directly.
		folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/";

		getPicture(gfilename);

		cmd_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

		cmd_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePhoto();
			}
		});
	}

	public void TakePhoto(){

		String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int permission = 0;

		// Ask for storage permission at runtime on API 23 and up
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permission = ContextCompat.checkSelfPermission(this, PERMISSIONS[0]);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},   1);
			}
		}

		Uri myUri;

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File myFile = new File(folder + gfilename + ".jpg");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			myUri = FileProvider.getUriForFile(MaintakeSlip.this,"com.jalrenex.Billing.fileprovider",   myFile);
		} else {
			myUri = Uri.fromFile(myFile);
		}

		// EXTRA_OUTPUT makes the camera write the full image to the file, so onActivityResult
		// ignores the returned data.
		cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT , myUri );

		startActivityForResult(Intent.createChooser(cameraIntent,
				"ถ่ายรูป"), CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves the current image as it is.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			getPicture(  gfilename);
		}
	}

	private void getPicture(String filename) {

		// Clears the view first, so it stays empty when no file exists.
		imageSlip.setImageURI(null);

		File imgFile = new File(folder + gfilename + ".jpg");
		if (imgFile.exists()) {
			// The path comes from the gfilename field; the argument passed is not read.
			imageSlip.setImageBitmap(getImageFileFromSDCard("A"));
		}
	}

	private Bitmap getImageFileFromSDCard(String filename) {

		Bitmap bitmap = null;
		File imageFile = new File(folder + gfilename+".jpg");
		// The stream closes automatically. A read error leaves bitmap null, and so does a file
		// that does not decode as an image.
		try (FileInputStream fis = new FileInputStream(imageFile)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
		}
		return bitmap;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key only shows a toast and the activity stays open. The
		// exit button is the way out.
		Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
		return;
	}
}
