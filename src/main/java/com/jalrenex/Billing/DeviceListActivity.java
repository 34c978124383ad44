/*
 * Fills a list view with the phone's bonded Bluetooth devices and, on a tap, finishes with
 * RESULT_OK and the tapped device's address in the result intent; leaving any other way reports
 * RESULT_CANCELED.
 */
package com.jalrenex.Billing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// lists the paired Bluetooth devices; a tap returns the chosen device's address
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Key under which the chosen address is put in the result intent; the caller reads it back
     * with the same constant.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set before anything else so that backing out without a tap still reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Both lists are filled in the same loop and order, so a list position indexes both; e.g.
        // with one bonded device, position 0 shows its name and address and returns
        // addresses.get(0).
        final ArrayList<String> addresses = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            addresses.add(device.getAddress());
            // A device whose getName() is null shows as the text "null" above its address.
            names.add(device.getName() + "\n" + device.getAddress());
        }

        ListView paired = findViewById(R.id.paired_devices);
        paired.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        paired.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
