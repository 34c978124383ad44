// Stand-in for the printer maker's Bluetooth driver, which can't be had: it opens an RFCOMM (SPP)
// socket to the printer and speaks ESC/POS to it. State changes reach the handler as a Message whose
// data holds "flag" 32 and "state" 34 (connecting), 17 (connected) or 16 (none); "flag" 33 reports a
// connection that failed or was lost.
package com.mocoo.hang.rtprinter.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class HsBluetoothPrintDriver {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 16, STATE_CONNECTED = 17, STATE_CONNECTING = 34;
    private static final int FLAG_STATE_CHANGE = 32, FLAG_FAIL = 33;

    private static HsBluetoothPrintDriver instance;

    private Handler handler;
    private BluetoothSocket socket;
    private OutputStream out;
    private int state = STATE_NONE;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null) {
            instance = new HsBluetoothPrintDriver();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void start() {
        close();
        setState(STATE_NONE);
    }

    public synchronized void connect(final BluetoothDevice device) {
        close();
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            public void run() {
                try {
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    synchronized (HsBluetoothPrintDriver.this) {
                        socket = s;
                        out = s.getOutputStream();
                        setState(STATE_CONNECTED);
                    }
                } catch (IOException e) {
                    lost();
                }
            }
        }).start();
    }

    public synchronized boolean IsNoConnection() {
        return state != STATE_CONNECTED;
    }

    public synchronized void stop() {
        close();
        setState(STATE_NONE);
    }

    // ESC @ : initialise the printer
    public void Begin() {
        write(new byte[] {0x1B, 0x40});
    }

    // GS v 0 : the bitmap as a monochrome raster, 8 pixels a byte, a set bit printing black
    public void printImage(Bitmap bmp) {
        int width = bmp.getWidth(), height = bmp.getHeight(), rowBytes = (width + 7) / 8;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x1D); data.write(0x76); data.write(0x30); data.write(0);
        data.write(rowBytes & 0xFF); data.write(rowBytes >> 8);
        data.write(height & 0xFF); data.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(bmp.getPixel(x, y))) {
                        bits |= 0x80 >> bit;
                    }
                }
                data.write(bits);
            }
        }
        data.write(0x0A);
        write(data.toByteArray());
    }

    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }

    private void write(byte[] bytes) {
        OutputStream target;
        synchronized (this) {
            target = out;
        }
        if (target == null) {
            return;
        }
        try {
            target.write(bytes);
            target.flush();
        } catch (IOException e) {
            lost();
        }
    }

    private synchronized void lost() {
        close();
        setState(STATE_NONE);
        send(FLAG_FAIL, state);
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }

    private void setState(int newState) {
        state = newState;
        send(FLAG_STATE_CHANGE, newState);
    }

    private void send(int flag, int value) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("flag", flag);
        b.putInt("state", value);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
