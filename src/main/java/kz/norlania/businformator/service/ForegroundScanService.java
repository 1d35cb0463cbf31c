/*
 * Runs one Bluetooth LE scan per start, filtered to the Eddystone service UUID, which ends either
 * through the scan callback decoding a URL frame or through the delayed mNotFound runnable. Both
 * paths go through finishScan, which calls stopScan first and so cancels the other path; one scan
 * posts one event. The isScanning flag is shared by onStartCommand, the callback and stopScan.
 */
package kz.norlania.businformator.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import java.util.Collections;

import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import kz.norlania.businformator.utils.debug.LLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans for the buses' Bluetooth LE beacons while the cabinet asks for it. A bus beacon sends an
 * Eddystone-URL frame; the first one heard is posted as BEACON_DETECTED with its URL. With none
 * heard within SCAN_PERIOD, BEACON_NOT_FOUND is posted. Stopping the service stops the scan.
 */
public class ForegroundScanService extends Service {
    private static final String TAG = ForegroundScanService.class.getSimpleName();

    /**
     * Ten seconds, in milliseconds, before the scan gives up and posts BEACON_NOT_FOUND.
     */
    public static final long SCAN_PERIOD = 10000;
    private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    private static final byte FRAME_URL = 0x10;
    private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    /**
     * Indexed by a URL byte from 0 to 13: the first seven append a trailing slash, the last seven
     * do not.
     */
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private final Handler mHandler = new Handler();
    private BluetoothLeScanner mScanner;
    /**
     * True from onStartCommand until stopScan; blocks a second scan and drops results from a scan
     * already ended.
     */
    private boolean isScanning = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForegroundScanService.class);
    }

    private final Runnable mNotFound = new Runnable() {
        @Override
        public void run() {
            finishScan(new MessageEvent(Messages.BEACON_NOT_FOUND, null));
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String url = readUrl(result.getScanRecord());
            LLog.e(TAG, "onScanResult: " + url);
            if (url != null && isScanning)
                finishScan(new MessageEvent(Messages.BEACON_DETECTED, url));
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LLog.e(TAG, "onStartCommand");
        if (!isScanning) {
            isScanning = true;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Without an adapter or LE scanner no scan starts, yet the timeout still posts
            // BEACON_NOT_FOUND after SCAN_PERIOD.
            mScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
            if (mScanner != null)
                mScanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(EDDYSTONE).build()),
                        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
            mHandler.postDelayed(mNotFound, SCAN_PERIOD);
        }
        return START_NOT_STICKY;
    }

    /**
     * Stops before posting, so neither the timeout nor a late scan result can post a second event.
     */
    private void finishScan(MessageEvent event) {
        stopScan();
        EventBus.getDefault().post(event);
    }

    private void stopScan() {
        mHandler.removeCallbacks(mNotFound);
        if (isScanning && mScanner != null)
            mScanner.stopScan(mScanCallback);
        isScanning = false;
    }

    /**
     * The URL of an Eddystone-URL frame: a scheme code, then the URL bytes, where codes 0 to 13
     * stand for common domain endings. Null for any other frame.
     */
    static String readUrl(ScanRecord record) {
        byte[] frame = record == null ? null : record.getServiceData(EDDYSTONE);
        // Needs the frame type, one more byte and the scheme byte; the byte between is not read,
        // and a scheme byte of 4 or more gives null.
        if (frame == null || frame.length < 3 || frame[0] != FRAME_URL || (frame[2] & 0xff) >= SCHEMES.length)
            return null;
        StringBuilder url = new StringBuilder(SCHEMES[frame[2]]);
        for (int i = 3; i < frame.length; i++) {
            int b = frame[i] & 0xff;
            // Masking with 0xff keeps bytes above 127 positive, so they become characters, not
            // negative indexes.
            url.append(b < EXPANSIONS.length ? EXPANSIONS[b] : String.valueOf((char) b));
        }
        return url.toString();
    }

    @Override
    public void onDestroy() {
        LLog.e(TAG, "onDestroy");
        // Stopping the service cancels the scan and the pending timeout without posting any event.
        stopScan();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
