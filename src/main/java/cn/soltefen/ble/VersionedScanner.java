/*
 * Finds BLE advertisers whose first listed 128-bit service UUID equals one given UUID, and hides
 * the difference between the scanning APIs below API 21 and from API 21 on. newInstance picks
 * LegacyScanner or LollipopScanner by SDK level. Both scan without a filter and pass each raw
 * advertising record to isIGateDevice, so only matching devices reach the OnScanResultListener.
 * The UUID being compared lives in a static field, so every scanner instance matches against the
 * one given to the most recent constructor.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public abstract class VersionedScanner {

    public static VersionedScanner newInstance(BluetoothAdapter adapter, UUID serviceUuid, OnScanResultListener listener) {
        if (Build.VERSION.SDK_INT < 21) {
            return new LegacyScanner(adapter, serviceUuid, listener);
        } else {
            return new LollipopScanner(adapter, serviceUuid, listener);
        }
    }

    public interface OnScanResultListener {
        /**
         * Receives the device, signal strength and raw advertising bytes of each matching
         * advertisement; nothing here drops repeats, so one device may be reported many times.
         */
        void iGateDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    BluetoothAdapter adapter;
    /**
     * Static, so it is shared by all scanners: constructing a second scanner with another UUID
     * changes what the first one matches.
     */
    static UUID serviceUuid;
    OnScanResultListener listener;

    public VersionedScanner(BluetoothAdapter adapter, UUID serviceUuid, OnScanResultListener listener) {
        this.adapter = adapter;
        this.serviceUuid = serviceUuid;
        this.listener = listener;
    }

    public abstract void startScan();

    public abstract void stopScan();

    /**
     * Walks the record as a chain of AD structures, each a length byte (counting type plus data)
     * followed by that many bytes. Example: 02 01 06 11 07 <16 bytes>: at i=0 the length is 2 and
     * type 0x01 is skipped, so i becomes 3; there the length is 0x11=17 and the type is 0x07, so
     * the 16 bytes are compared. A zero length or a trailing length byte ends the walk with false.
     */
    private static boolean isIGateDevice(byte[] bytes) {
        for (int i = 0; i < bytes.length; ) {
            int length = bytes[i++] & 0xFF;
            if (length == 0 || i >= bytes.length) {
                break;
            }
            byte type = bytes[i];
            switch (type) {
                // Only the 128-bit UUID list type is examined, and only its first UUID, so a
                // wanted UUID placed second in the list is not matched.
                case 0X07: { // 128-bit service uuid
                    // A structure too short for one UUID, or whose UUID bytes would reach the
                    // record's last byte, leaves only the switch, and the loop moves on to the
                    // next structure.
                    if (length < 17 || i + 16 >= bytes.length) {
                        break;
                    }
                    StringBuffer sb = new StringBuffer();
                    long mostSigBits = 0;
                    long leastSigBits = 0;
                    int j = i + 1;
                    // The first 8 data bytes form the low 64 bits, with byte i+1 at shift 0 and
                    // byte i+8 at shift 56, so the 16 advertised bytes are the UUID in reverse
                    // order.
                    for (; j < i + 1 + 8; j++) {
                        final long value = (bytes[j] & 0xFFL) << (8 * (j - 1 - i));
                        leastSigBits |= value;
                        sb.append(String.format("%02x ", bytes[j]));
                    }
                    int start = j;
                    for (; j < start + 8; j++) {
                        final long value = (bytes[j] & 0xFFL) << (8 * (j - start));
                        mostSigBits |= value;
                        sb.append(String.format("%02x ", bytes[j]));
                    }
                    if (new UUID(mostSigBits, leastSigBits).compareTo(serviceUuid) == 0) {
                        Log.i("VersionedScanner", "New device found " + sb);
                        return true;
                    } else {
                        Log.i("VersionedScanner", "not igate device " + sb);
                    }
                    break;
                }
            }
            i += length;
        }
        return false;
    }

    /**
     * Scanner for Android version lower than Lollipop (API level 21)
     */
    private static class LegacyScanner extends VersionedScanner {

        /**
         * startLeScan and stopLeScan are given this same callback object; the stop call names the
         * scan to end by that object.
         */
        private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
                if (VersionedScanner.isIGateDevice(bytes)) {
                    listener.iGateDeviceFound(bluetoothDevice, rssi, bytes);
                }
            }
        };

        public LegacyScanner(BluetoothAdapter adapter, UUID serviceUuid, OnScanResultListener listener) {
            super(adapter, serviceUuid, listener);
        }

        @Override
        public void startScan() {
            // Both start and stop are silently skipped while the adapter is off.
            if (adapter.isEnabled()) {
                adapter.startLeScan(leScanCallback);
            }
        }

        @Override
        public void stopScan() {
            if (adapter.isEnabled()) {
                adapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Scanner for Android version Lollipop(5.0, API level 21) and above
     */
    private static class LollipopScanner extends VersionedScanner {

        /**
         * Fetched on the first start made while the adapter is on, then reused; if no start ever
         * fetched it, stopScan does nothing.
         */
        BluetoothLeScanner leScanner = null;

        private ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (VersionedScanner.isIGateDevice(result.getScanRecord().getBytes())) {
                    listener.iGateDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }
        };

        public LollipopScanner(BluetoothAdapter adapter, UUID uuid, OnScanResultListener listener) {
            super(adapter, uuid, listener);
        }

        @Override
        public void startScan() {
            if (adapter.isEnabled()) {
                if (leScanner == null) {
                    leScanner = adapter.getBluetoothLeScanner();
                }
                leScanner.startScan(scanCallback);
            }
        }

        @Override
        public void stopScan() {
            if (adapter.isEnabled() && leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        }
    }
}
