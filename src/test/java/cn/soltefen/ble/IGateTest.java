/*
 * Drives the iGate host and an iGateDevice through Robolectric's Bluetooth shadows, using the
 * adapter and advertisement builders from IGateExample. Each gate test calls host(true) or
 * host(false) first to set up the adapter the gate then finds on or off. It then logs every
 * callback into one ordered list, so a single comparison checks which host states and devices were
 * reported and in what order.
 */
package cn.soltefen.ble;

import static cn.soltefen.ble.IGateExample.SERVICE;
import static cn.soltefen.ble.IGateExample.advert;
import static cn.soltefen.ble.IGateExample.host;
import static cn.soltefen.ble.iGateCallBacks.iGateHostState.iGateHostStateIdle;
import static cn.soltefen.ble.iGateCallBacks.iGateHostState.iGateHostStatePoweredOff;
import static cn.soltefen.ble.iGateCallBacks.iGateHostState.iGateHostStateSearchStopped;
import static cn.soltefen.ble.iGateCallBacks.iGateHostState.iGateHostStateSearching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IGateTest {

    /**
     * Filled by newGate's listener, with host states stored as the enum value and found devices as
     * "address rssi". One list comparison therefore checks kind, value and order together. JUnit
     * creates a fresh test instance per test, so the list starts empty each time.
     */
    private final List<Object> events = new ArrayList<Object>();

    /**
     * Builds a gate for the shared SERVICE UUID whose callbacks extend the Null base and override
     * only the state and device reports; every other callback keeps the base behaviour.
     */
    private iGate newGate() {
        return new iGate(RuntimeEnvironment.getApplication(), SERVICE, new iGateCallBacks.Null() {
            @Override
            public void iGateHostDidUpdateState(iGateHostState newState) {
                events.add(newState);
            }

            @Override
            public void iGateDeviceFound(String address, int rssi, byte[] scanRecord) {
                events.add(address + " " + rssi);
            }
        });
    }

    @Test
    public void initializeOnEnabledAdapterReportsIdle() {
        host(true);
        iGate gate = newGate();
        // With the adapter on, initialize returns true, reports exactly one state (Idle), and
        // getIGateState returns the same value afterwards.
        assertTrue(gate.initialize(false));
        assertEquals(Arrays.<Object>asList(iGateHostStateIdle), events);
        assertEquals(iGateHostStateIdle, gate.getIGateState());
    }

    @Test
    public void scanReportsOnlyIGateDevicesThenStops() {
        BluetoothAdapter adapter = host(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Two adverts are queued before scanning starts. Only the first carries SERVICE; the
        // second has a random UUID and must be filtered out.
        scanner.addScanResult(advert(adapter, "00:11:22:33:44:55", SERVICE, -60));
        scanner.addScanResult(advert(adapter, "66:77:88:99:AA:BB", UUID.randomUUID(), -50));
        iGate gate = newGate();
        gate.initialize(false);
        gate.startScanning(false);
        // The matching result is reported between Idle and Searching. The -50 advert never
        // appears, even though its signal is stronger.
        assertEquals(Arrays.<Object>asList(iGateHostStateIdle, "00:11:22:33:44:55 -60", iGateHostStateSearching), events);
        // Exactly one scan callback is registered while searching, and stopScanning must
        // unregister it, which the empty list afterwards checks.
        assertEquals(1, scanner.getScanCallbacks().size());
        gate.stopScanning();
        assertEquals(iGateHostStateSearchStopped, gate.getIGateState());
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void discoveryKeepsTheBatteryLevelToRead() {
        BluetoothAdapter adapter = host(true);
        // A dynamic proxy answers every device callback with null, since this test needs no
        // callback behaviour.
        iGateDeviceCallBacks none = (iGateDeviceCallBacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {iGateDeviceCallBacks.class}, (proxy, method, args) -> null);
        iGateDevice device = new iGateDevice(RuntimeEnvironment.getApplication(), SERVICE,
                adapter.getRemoteDevice("00:11:22:33:44:55"), false, none, false);
        device.connect();
        // The private gatt field holds the connection that connect() opened; it is read by
        // reflection so that services can be added to its shadow.
        BluetoothGatt gatt = ReflectionHelpers.getField(device, "gatt");
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[] {87});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        // getBatteryLevel returns false while discovery has not found the service built above, and
        // true once discoverServices has found it.
        assertFalse(device.getBatteryLevel());
        gatt.discoverServices();
        assertTrue(device.getBatteryLevel());
    }

    @Test
    public void disabledAdapterReportsPoweredOffAndDoesNotScan() {
        host(false);
        iGate gate = newGate();
        // initialize reports failure and PoweredOff, and the later startScanning adds no event, so
        // neither Searching nor any device appears.
        assertFalse(gate.initialize(false));
        gate.startScanning(false);
        assertEquals(Arrays.<Object>asList(iGateHostStatePoweredOff), events);
    }
}
