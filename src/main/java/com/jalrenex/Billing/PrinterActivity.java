/*
 * Shows a report page in a WebView and prints its downloaded image on a Bluetooth receipt printer.
 * onCreate reads the "reportname" extra and the report base URL from the BillConfig preferences.
 * onStart either asks the user to turn Bluetooth on or binds a new BluetoothHandler to the shared
 * driver. onActivityResult connects to the device picked in DeviceListActivity. The driver, the
 * chosen device and the application context are held in static fields, so they outlive this
 * activity and are shared with the static printImage methods and the handler. The exit button
 * returns the number of successful prints in the "printno" result extra.
 */
package com.jalrenex.Billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class PrinterActivity extends AppCompatActivity {

	private static final String TAG = "BloothPrinterActivity";

	/**
	 * Created once by initializeBluetoothDevice. Later instances of the activity only rebind its
	 * handler.
	 */
	public  static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
	private  BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Set in onActivityResult when a device is chosen. The handler and onStart read its name.
	 */
	private  static BluetoothDevice device;

	private  Button mBtnConnectBluetoothDevice = null;
	private  ImageButton mBtnPrint = null;
	private  ImageButton mbtn_exit = null;
	private  ImageButton mbtn_rerun = null;

	private  TextView txtPrinterStatus = null;
	private  ImageView mImgPosPrinter = null;

	/**
	 * Application context, so the static handler can show toasts without holding the activity.
	 */
	private static Context CONTEXT = null;

	/**
	 * Set to true by the handler when the connection state reaches 17.
	 */
	public static boolean isPrinterConnected = false;

	/**
	 * The print button reads the file named mreportname from this downloads folder.
	 */
	public  String     gSDCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

	private WebView webView;

	private String mreportname = "";
	private String gWebReport = "";

	/**
	 * Counts only the prints for which printImage returned true. It is returned on exit.
	 */
	private int printno = 0;

	private AlertDialog.Builder alertDlgBuilder;

	public  SharedPreferences shareConfig;
	public  SharedPreferences sharedLogin;

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "+++ ON CREATE +++");

		shareConfig = getSharedPreferences("BillConfig",Context.MODE_PRIVATE);
		setContentView(R.layout.activity_printer);

		// permitAll lets this thread do disk and network work on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if ((ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
					(ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE},
						1 );
			}
		}

		// A "reportname" extra is required, because a missing extra makes toString throw.
		mreportname = getIntent().getStringExtra("reportname").toString();

		CONTEXT = getApplicationContext();

		alertDlgBuilder = new AlertDialog.Builder(this);

		// The page address is this base URL followed by the report name, so the stored value needs
		// a trailing slash.
		gWebReport = shareConfig.getString("dbwebreport","http://reports.example/Formspdf/");

		// getDefaultAdapter returns null on devices without Bluetooth. InitUIControl then shows a
		// toast instead of the offline status.
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			InitUIControl();

		} catch (Exception e1) {
			Toast.makeText(getApplicationContext(), "System error : " + e1.getMessage() , Toast.LENGTH_SHORT).show();
		}

	}


	private void InitUIControl() {


		txtPrinterStatus = findViewById(R.id.txtPrinerStatus);

		mBtnConnectBluetoothDevice = findViewById(R.id.btn_connect_bluetooth_device);
		mBtnConnectBluetoothDevice.setOnClickListener(mBtnConnectBluetoothDeviceOnClickListener);

		mBtnPrint = findViewById(R.id.btn_print);
		mBtnPrint.setOnClickListener(mBtnPrintOnClickListener);

		mImgPosPrinter = findViewById(R.id.printer_imgPOSPrinter);

		mbtn_exit = findViewById(R.id.btn_exit);
		mbtn_exit.setOnClickListener(mBtnExitOnClickListener);

		mbtn_rerun = findViewById(R.id.btn_rerun);

		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Opens the page at 55 percent zoom so more of the report fits on screen.
		webView.setInitialScale( 55 );
		webView.loadUrl(gWebReport + mreportname);

		mbtn_rerun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!isNetworkAvailable()) {
					Toast.makeText(CONTEXT, "กรุณาเชื่อมต่อเครื่องพิมพ์...", Toast.LENGTH_LONG).show();
				} else {

					// Downloads the report under its own name, then reloads the page, but only
					// when a network is up.
					new DownloadFile().execute(gWebReport + mreportname, mreportname);
					webView.loadUrl(gWebReport + mreportname);
				}
			}
		});



		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "กรุณาเชื่อมต่อเครื่องพิมพ์...", Toast.LENGTH_LONG).show();

		}else {
			txtPrinterStatus.setText(R.string.no_printer_connected);
			mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);

		}
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
			// If mBluetoothAdapter is null, this throws. The catch below turns that into a toast.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				if (BLUETOOTH_PRINTER == null) {
					initializeBluetoothDevice();
				} else {
					// A driver from an earlier screen gets a handler bound to this instance, so
					// its messages update these views.
					BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
					if (BLUETOOTH_PRINTER.IsNoConnection()) {
						mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);

					} else {
						txtPrinterStatus.setText(R.string.title_connected_to);
						txtPrinterStatus.append(device.getName());
						mImgPosPrinter.setImageResource(R.drawable.pos_printer);



					}

				}
			}
		}catch (NullPointerException e1)  {
			Toast.makeText(getApplicationContext(), " มีปัญหา กรุณา ลองใหม่ ... " + e1.getMessage() , Toast.LENGTH_SHORT).show();
		}

	}


	private void initializeBluetoothDevice() {
		BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
		BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
	}

	View.OnClickListener mBtnPrintOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// printImage returns false when there is no connection, when the file cannot be
			// opened, or on a null driver. Only true increments the count.
			if (printImage(gSDCardPath + mreportname )){
				printno++;
			}else{
				Toast.makeText(CONTEXT, " พิมพ์ไม่ได้ " + mreportname, Toast.LENGTH_SHORT).show();
			}

		}
	};

	View.OnClickListener mBtnExitOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			try {

				Intent intent = new Intent();
				// The count is formatted with no grouping, so 3 becomes "3". The result is set
				// before finish so the caller receives it.
				intent.putExtra("printno", intToString(printno));
				setResult(RESULT_OK, intent);


			} catch (NullPointerException ex) {
				Toast.makeText(getApplicationContext(), " มีปัญหา กรุณา ลองใหม่ ... " + ex.getMessage() , Toast.LENGTH_SHORT).show();
			}

			finish();
		}
	};


	View.OnClickListener mBtnConnectBluetoothDeviceOnClickListener = new View.OnClickListener() {
		Intent serverIntent = null;

		public void onClick(View v) {

			try {

				if (!mBluetoothAdapter.isEnabled())
				{
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

				}
				else
				{
					// If there is no connection, the device list opens directly. Otherwise a
					// dialog asks first, and stops the driver before a new device is chosen. The
					// builder is reused, so each show() uses the settings made just before it.
					if(BLUETOOTH_PRINTER.IsNoConnection())
					{
						serverIntent = new Intent(PrinterActivity.this, DeviceListActivity.class);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

					}
					else
					{
						alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
						alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
						alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								BLUETOOTH_PRINTER.stop();
								serverIntent = new Intent(PrinterActivity.this, DeviceListActivity.class);
								startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
							}
						});
						alertDlgBuilder.show();
					}
				}
			}catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), " มีปัญหา กรุณา ลองใหม่ ... " + ex.getMessage() , Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode)
		{
		case REQUEST_CONNECT_DEVICE:
			if(resultCode == Activity.RESULT_OK)
			{
				// The address comes back from DeviceListActivity. Progress of the connection then
				// reaches BluetoothHandler as flag 32 messages.
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				device = mBluetoothAdapter.getRemoteDevice(address);
				BLUETOOTH_PRINTER.start();
				BLUETOOTH_PRINTER.connect(device);



			}
			break;
		case REQUEST_ENABLE_BT:
			// Once Bluetooth is on, the driver is created. If the user declines, the screen
			// closes.
			if (resultCode == Activity.RESULT_OK) {
				initializeBluetoothDevice();
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);
				finish();
			}

			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// The driver is stopped only when it has no connection, so an open connection stays in
			// the static field for the next screen. The catch covers a driver that was never
			// created.
			if(BLUETOOTH_PRINTER.IsNoConnection())
			{
				BLUETOOTH_PRINTER.stop();
			}
		}catch(NullPointerException ex)
		{}
	}

	/**
	 * Sends Begin and then the image. Returns false without sending anything if there is no
	 * connection.
	 */
	public  static  boolean printImage(Bitmap bmp) {

		if (BLUETOOTH_PRINTER.IsNoConnection()) {
			return false;
		}else {

			BLUETOOTH_PRINTER.Begin();
			BLUETOOTH_PRINTER.printImage(bmp);

			return true;
		}

	}

	/**
	 * A missing file raises FileNotFoundException, which is an IOException, so the method returns
	 * false. A null driver is caught below and also returns false.
	 */
	public  static  boolean printImage(String filename) {

		try {

			if (BLUETOOTH_PRINTER.IsNoConnection()) {
				return false;
			} else {

				FileInputStream in;
				BufferedInputStream buf;

					try {
						in = new FileInputStream(filename);
					}catch (IOException e) {
						return false;
					}
					buf = new BufferedInputStream(in);
					Bitmap bitmap = BitmapFactory.decodeStream(buf);
					try {
						buf.close();
					} catch (IOException e) {
					}

					BLUETOOTH_PRINTER.Begin();
					BLUETOOTH_PRINTER.printImage(bitmap);

					return true;

			}
		} catch (NullPointerException e1) {
			return false;
		}

	}


	/**
	 * The pattern gives at least one digit and no grouping separator, so 1234 becomes "1234".
	 */
	public String intToString(int amt) {
		DecimalFormat formatter = new DecimalFormat("####0");
		return formatter.format(amt);

	}

	/**
	 * The WeakReference keeps a pending message from holding a finished activity in memory.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	static class BluetoothHandler extends Handler
	{
		private final WeakReference<PrinterActivity> myWeakReference;
		BluetoothHandler(PrinterActivity bluetoothPrinterActivity)
		{
			myWeakReference = new WeakReference<PrinterActivity>(bluetoothPrinterActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PrinterActivity bluetoothPrinterActivity = myWeakReference.get();
			if (bluetoothPrinterActivity!= null)
			{
				super.handleMessage(msg);
				Bundle b = msg.getData();

				// Flag 32 carries a "state" value: 17 shows the device name and the online icon
				// and sets isPrinterConnected, 34 shows the connecting text, and 16 shows the
				// no-printer text. Flag 33 shows a printer-problem toast and the offline icon.
				// Other values are ignored.
				switch (b.getInt("flag")){
					case 32:
						int state = b.getInt("state");
						Log.i(TAG, "MESSAGE_STATE_CHANGE: "+state);
						switch (state)
						{
							case 17:
								bluetoothPrinterActivity.txtPrinterStatus.setText("");
								// device is set in onActivityResult before connect is called, so
								// its name is available here.
								bluetoothPrinterActivity.txtPrinterStatus.append(device.getName());
								isPrinterConnected = true;
								Toast.makeText(CONTEXT, "Connection successful.", Toast.LENGTH_SHORT).show();
								bluetoothPrinterActivity.mImgPosPrinter.setImageResource(R.drawable.pos_printer);
								break;

							case 34:
								bluetoothPrinterActivity.txtPrinterStatus.setText(R.string.title_connecting);

								break;

							case 16:
								bluetoothPrinterActivity.txtPrinterStatus.setText(R.string.no_printer_connected);

								break;

						}
						break;


					case 33:
						Toast.makeText(CONTEXT, "เครื่องพิมพ์มีปัญหา ...", Toast.LENGTH_SHORT).show();
						bluetoothPrinterActivity.mImgPosPrinter.setImageResource(R.drawable.pos_printer_offliine);
						break;

					case 34:
						bluetoothPrinterActivity.txtPrinterStatus.setText(R.string.title_connecting);

						break;

				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not close this screen. The exit button, which also
		// sets the result, is the way out.
		Toast.makeText(getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
		return;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so the result is true only
		// for an active, connected network.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
