/*
 * Robolectric tests for the contract and payment web pages and for the screens that photograph a
 * contract or a slip. Web tests compare the URL each WebView last loaded with one built from the
 * configured host and database. The photograph helper acts as the camera: it checks the
 * FileProvider Uri in the capture request, optionally writes a small JPEG there, and answers
 * RESULT_OK.
 */
package com.jalrenex.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// J9 contract page, J10 payment QR page, J11 contract photos, J12 slip photo
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractTest {

    // FileProvider keeps each authority's folders for the process, but every test has its own folders
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is FileProvider's private static map; clearing it makes the next Uri lookup read
        // this test's folders again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Bitmap shown(ImageView view) {
        // Casts, so the view must hold a BitmapDrawable; a null return means one with no bitmap,
        // which the reload check expects.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Intent with(Class<?> screen, String extra, String value) {
        // Starts screen with a single string extra, as MainActivity's Open does.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
    }

    // plays the camera: checks where the photo is asked for, writes it there, answers RESULT_OK
    private static void photograph(Activity screen, String fileName, boolean write) throws Exception {
        // The screen starts a chooser; the capture intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jalrenex.Billing.fileprovider", output.getAuthority());
        // The last path segment is the file name, e.g. contract "HP/0101" in slot B gives
        // "HP-0101_B.jpg".
        assertEquals(fileName, output.getLastPathSegment());
        if (write) {
            // The app's external Pictures folder, where the provider Uri is expected to point.
            File photo = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // An 8 by 8 JPEG at quality 90 is enough; only that a decodable file exists
                // matters.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result intent is empty because the photo is expected in the file named by
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void contractPageLoadsTheContractOfThisDatabase() {
        StandIns.configure("C001", "1111");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, with(WebviewActivity.class, "contractno", "HP-0101")).setup().get();
        // Built as the stored dbwebcontract, then the contract number, then "&p_dbname=" and the
        // database name.
        assertEquals(StandIns.HOST + "contract.php?p_contractno=HP-0101&p_dbname=" + StandIns.DB,
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.cmd_mapexit.performClick();
        assertTrue(page.isFinishing());

        // Without dbwebcontract the page falls back to a fixed default host, so only the host and
        // the contract parameter are checked.
        RuntimeEnvironment.getApplication().getSharedPreferences("BillConfig", 0).edit().remove("dbwebcontract").commit();
        page = Robolectric.buildActivity(WebviewActivity.class, with(WebviewActivity.class, "contractno", "HP-0101")).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("www.vendor.example", loaded.getHost());
        assertEquals("HP-0101", loaded.getQueryParameter("p_contractno"));
    }

    @Test
    public void paymentQrPageGetsTheContractAndServer() {
        StandIns.configure("C001", "1111");
        MainQRC page = Robolectric.buildActivity(MainQRC.class, with(MainQRC.class, "contractno", "HP-0101")).setup().get();
        // The URL carries the host, contract, database and the database account configure stored,
        // billing and billing by default.
        assertEquals(StandIns.HOST + "report/frm_qrcodepayment.php?p_hostname=127.0.0.1&p_contractno=HP-0101&p_dbname="
                        + StandIns.DB + "&p_username=billing&p_password=billing",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.cmd_mapexit.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void contractPhotosFillTheirSlotsAndReloadClearsThem() throws Exception {
        StandIns.configure("C001", "1111");
        // The slash in the contract number becomes a dash in the photo file names.
        Main2Picture photos = Robolectric.buildActivity(Main2Picture.class, with(Main2Picture.class, "contractno", "HP/0101")).setup().get();

        photos.imagePic2.performClick();
        photograph(photos, "HP-0101_B.jpg", true);
        assertNotNull(shown(photos.imagePic2));

        photos.imagePic3.performClick();
        // Nothing is written here, so the screen finds no photo and shows the error toast.
        photograph(photos, "HP-0101_C.jpg", false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : ไม่พบรูป "));

        photos.cmd_reload.performClick();
        // Reload empties slot B again.
        assertNull(shown(photos.imagePic2));
        photos.cmd_save.performClick();
        assertTrue(photos.isFinishing());
    }

    @Test
    public void slipPhotoIsTakenAndShown() throws Exception {
        // No configure call is needed; the file name is the "filename" extra plus ".jpg".
        MaintakeSlip slip = Robolectric.buildActivity(MaintakeSlip.class, with(MaintakeSlip.class, "filename", "HP-0101")).setup().get();
        slip.cmd_picture.performClick();
        photograph(slip, "HP-0101.jpg", true);
        assertNotNull(shown(slip.imageSlip));
        slip.cmd_exit.performClick();
        assertTrue(slip.isFinishing());
    }
}
