package kz.norlania.businformator.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kz.norlania.businformator.utils.MessageEvent;
import kz.norlania.businformator.utils.Messages;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundScanServiceTest {
    private final List<MessageEvent> events = new ArrayList<>();
    private ServiceController<ForegroundScanService> service;

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(ForegroundScanService.class,
                ForegroundScanService.createIntent(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void busBeaconIsPostedWithItsUrl() {
        // Eddystone-URL frame in the advertisement's service data: "https://" + "bus" + ".net" + "/12"
        byte[] url = {0x10, (byte) 0xEB, 0x03, 'b', 'u', 's', 0x0A, '/', '1', '2'};
        byte[] advertisement = new byte[8 + url.length];
        System.arraycopy(new byte[]{0x03, 0x03, (byte) 0xAA, (byte) 0xFE, (byte) (url.length + 3), 0x16, (byte) 0xAA, (byte) 0xFE}, 0, advertisement, 0, 8);
        System.arraycopy(url, 0, advertisement, 8, url.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(0, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement), -60, 0));

        assertEquals(1, events.size());
        assertEquals(Messages.BEACON_DETECTED, events.get(0).message);
        assertEquals("https://bus.net/12", events.get(0).link);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ForegroundScanService.SCAN_PERIOD));
        assertEquals(1, events.size());
    }

    @Test
    public void noBeaconWithinTheScanPeriodIsReported() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ForegroundScanService.SCAN_PERIOD));
        assertEquals(1, events.size());
        assertEquals(Messages.BEACON_NOT_FOUND, events.get(0).message);
    }
}
