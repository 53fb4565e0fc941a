package cn.soltefen.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of the iGate BLE library on Robolectric's Bluetooth:
 * {@code mvn -B test -Dtest=IGateExample}. The shadows stand in for a BLE host
 * with one iGate device in range.
 */
@RunWith(RobolectricTestRunner.class)
public class IGateExample {

    /**
     * The service handed to iGate. IGateTest shows only adverts carrying it are reported.
     */
    static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");

    /** An advertisement as an iGate device sends it: its service UUID as a 128-bit AD record (type 0x07). */
    static ScanResult advert(BluetoothAdapter adapter, String address, UUID service, int rssi) {
        // 18 bytes: one length byte, one type byte and the 16-byte UUID. The length 17 counts the
        // type byte plus the UUID.
        ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 17).put((byte) 0x07);
        // BLE stores a 128-bit UUID little-endian, so the low 64 bits go first. The buffer's byte
        // order makes each half little-endian too.
        b.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(b.array()), rssi, 0);
    }

    /** A host with BLE whose adapter is on or off. */
    static BluetoothAdapter host(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        // Without the LE feature declared, the shadow package manager reports no BLE support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter's enabled state decides what initialize reports: Idle when on, PoweredOff
        // when off (see IGateTest).
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    @Test
    public void run() {
        BluetoothAdapter adapter = host(true);
        // Queued before scanning starts, so it is delivered during startScanning.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(adapter, "00:11:22:33:44:55", SERVICE, -60));

        iGate gate = new iGate(RuntimeEnvironment.getApplication(), SERVICE, new iGateCallBacks.Null() {
            @Override
            public void iGateHostDidUpdateState(iGateHostState newState) {
                System.out.println("host state: " + newState);
            }

            @Override
            public void iGateDeviceFound(String address, int rssi, byte[] scanRecord) {
                System.out.println("device found: " + address + " rssi " + rssi);
            }
        });
        // Prints false when the adapter is off; scanning after that reports nothing.
        System.out.println("initialize: " + gate.initialize(false));
        gate.startScanning(false);
        gate.stopScanning();
    }
}
