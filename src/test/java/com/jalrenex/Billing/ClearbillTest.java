/*
 * Robolectric tests for clearing a cashier's open bills and printing the report over Bluetooth.
 * AsyncTasks run on a paused executor, so each test decides when downloads happen by calling
 * runAll. The counts, totals and SQL checks depend on the data the configured host holds for
 * cashiers C001 to C003, reached through StandIns.
 */
package com.jalrenex.Billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

// J7 send collected bills to finance, J8 print the report
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClearbillTest {

    /**
     * Holds queued tasks without running them until runAll; shutdownNow in tearDown drops whatever
     * is left.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();

    @Before
    public void setUp() {
        // Robolectric's paused AsyncTask shadow then submits every AsyncTask, including
        // DownloadFile, to this executor instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        // The field is static and outlives a test, so it is reset here; the printing test polls it
        // after connecting.
        PrinterActivity.BLUETOOTH_PRINTER = null;
    }

    @After
    public void tearDown() {
        downloads.shutdownNow();
    }

    @Test
    public void openBillsGoToFinanceAndTheReportIsDownloadedForThePrinter() throws Exception {
        // C003 is expected to have three open bills totalling 1,500.00.
        StandIns.configure("C003", "3333");
        MainClearbill clear = Robolectric.buildActivity(MainClearbill.class).setup().get();
        assertEquals("3", clear.receiptcount.getText().toString());
        assertEquals("1,500.00", clear.receiptamt.getText().toString());
        assertEquals(3, ((ListView) clear.findViewById(R.id.ListViewincome)).getAdapter().getCount());

        clear.UserName.setText("FIN01");
        clear.PassWord.setText("9999");
        // Saving asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        clear.cmd_save.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread by the confirmation before the started activity is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Intent printer = shadowOf(clear).getNextStartedActivityForResult().intent;
        assertEquals(PrinterActivity.class.getName(), printer.getComponent().getClassName());
        assertEquals("PrintSendBill00.png", printer.getStringExtra("reportname"));
        assertTrue(clear.isFinishing());
        // Runs the queued report download; only then can the file below have any bytes.
        downloads.runAll();
        File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PrintSendBill00.png");
        assertTrue(report.length() > 0);
        // The test treats the text "null" as no matching rows, so none of C003's bills may still
        // have loadder '' or 'N'.
        assertEquals("null", StandIns.select("select * from tblmstbillcollect where username = 'C003' and loadder in ('', 'N')"));
    }

    @Test
    public void noOpenBillsDisableSaveAndAWrongFinanceLoginToasts() {
        // C002 has no open bills, so the save button starts disabled.
        StandIns.configure("C002", "2222");
        MainClearbill clear = Robolectric.buildActivity(MainClearbill.class).setup().get();
        assertFalse(clear.cmd_save.isEnabled());

        clear.UserName.setText("FIN01");
        clear.PassWord.setText("0000");
        // LoginOK is called directly; with a wrong password it returns false and shows the error
        // toast checked below.
        assertFalse(clear.LoginOK());
        assertEquals("รหัสผู้ใช้งาน หรือ รหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void withoutSavedDatabaseSettingsNoBuiltInAccountIsSent() {
        // Removing both keys after configure checks that gConfig then holds empty strings rather
        // than any account of its own.
        StandIns.configure("C002", "2222").getSharedPreferences("BillConfig", 0).edit()
                .remove("dbusername").remove("dbpassword").commit();
        MainClearbill clear = Robolectric.buildActivity(MainClearbill.class).setup().get();
        assertEquals("", clear.gConfig.get("DBusername"));
        assertEquals("", clear.gConfig.get("DBpassword"));
    }

    @Test
    public void thePairedPrinterConnectsAndPrintsTheReportAsARaster() throws Exception {
        StandIns.configure("C001", "1111");
        // Runs the report on the server first, for cashier C001 and "01", matching the file name
        // the printer screen is started with below.
        new WebService().Report(StandIns.HOST + "report/", StandIns.config(), "PrintSendBill.php", "C001", "01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is enabled and given exactly one bonded device, so DeviceListActivity
        // lists one row.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setName("RPP02");
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(device)));
        // Uses the well-known Serial Port Profile UUID; the test relies on the printer code
        // getting this socket, so its writes arrive in printed.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // A 65,536-byte pipe holds the whole print, 8 header bytes plus 2 height bytes plus 7,680
        // dot bytes, so the writer never waits for the reader.
        PipedInputStream printed = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(printed));

        Intent start = new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class)
                .putExtra("reportname", "PrintSendBill01.png");
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, start).setup().get();
        // The page URL is the configured report folder followed by the report name.
        assertEquals(StandIns.HOST + "report/PrintSendBill01.png",
                shadowOf((WebView) printer.findViewById(R.id.webview)).getLastLoadedUrl());
        // Rerun queues a download that waits on the paused executor until the next line runs it.
        printer.findViewById(R.id.btn_rerun).performClick();
        downloads.runAll();

        // The connect button starts DeviceListActivity for a result; that intent is reused to
        // build the list and to deliver its answer.
        printer.findViewById(R.id.btn_connect_bluetooth_device).performClick();
        Intent pick = shadowOf(printer).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        // Clicking row 0 picks the single bonded device and sets RESULT_OK with its address.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        ShadowActivity chosen = shadowOf(list);
        assertEquals(Activity.RESULT_OK, chosen.getResultCode());
        // Hands the list's result back to the printer screen as the system would.
        shadowOf(printer).receiveResult(pick, chosen.getResultCode(), chosen.getResultIntent());
        // Connecting happens off the main thread; this polls up to 250 times 20 ms, about 5
        // seconds, until the connection is up.
        for (int i = 0; i < 250 && PrinterActivity.BLUETOOTH_PRINTER.IsNoConnection(); i++) {
            Thread.sleep(20);
        }
        // Lets the status update posted to the main thread run before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RPP02", ((TextView) printer.findViewById(R.id.txtPrinerStatus)).getText().toString());

        printer.findViewById(R.id.btn_print).performClick();
        DataInputStream raster = new DataInputStream(printed);
        byte[] head = new byte[8];
        raster.readFully(head);
        // The last two header bytes, 48 and 0, give 48 bytes per row, low byte first.
        assertArrayEquals(new byte[] {0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0}, head);
        // Height is read low byte first, the same way; 160 arrives as 160 then 0.
        int height = raster.readUnsignedByte() | raster.readUnsignedByte() << 8;
        // 24 * 6 + 16 = 160 rows.
        assertEquals(24 * 6 + 16, height);
        // 48 bytes times 160 rows is 7,680 bytes, one bit per dot, 384 dots per row.
        byte[] dots = new byte[48 * height];
        raster.readFully(dots);
        int black = 0;
        for (byte b : dots) {
            black += Integer.bitCount(b & 0xFF);
        }
        // Of 61,440 dots, more than 500 but fewer than 30,720, half of them, must be black:
        // something printed, but not a solid block.
        assertTrue(black > 500 && black < dots.length * 4);

        printer.findViewById(R.id.btn_exit).performClick();
        // Exit returns the number of prints made, one here.
        assertEquals("1", shadowOf(printer).getResultIntent().getStringExtra("printno"));
    }
}
