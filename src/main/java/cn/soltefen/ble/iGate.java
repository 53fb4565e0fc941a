/*
 * Coordinates BLE discovery and the lifecycle of iGateDevice connections, and reports every change
 * to one iGateCallBacks. initialize must succeed first: it resolves the adapter, checks LE support
 * and power, and sets adapterReady, without which startScanning does nothing. Matches from the
 * VersionedScanner land in scannedDevices. When a device's connection callback arrives, its
 * wrapper is moved into connectedDevices, and most per-address methods look only there and forward
 * to that iGateDevice. Device events come back through deviceCallBacks, which turn them into
 * address-keyed callback calls and update hostState.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import cn.soltefen.ble.iGateCallBacks.iGateDeviceState;
import cn.soltefen.ble.iGateCallBacks.iGateHostState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class iGate {

    private Context context = null;
    private iGateCallBacks callback = null;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set only by a successful initialize and cleared by the scan timeout; startScanning returns
     * early while it is false.
     */
    private boolean adapterReady = false;
    private VersionedScanner scanner = null;
    private boolean autoConnectAfterInit = false;
    /**
     * Mode of the latest scan: it is passed to each new iGateDevice and, when true, makes the
     * first new match stop scanning and connect.
     */
    private boolean autoConnect = false;
    private boolean autoResetAdapterOnError = false;
    private iGateCallBacks.iGateHostState hostState = iGateCallBacks.iGateHostState.iGateHostStateInit;
    /**
     * Devices matched during the current scan, keyed by address; every startScanning clears it.
     */
    private Map<String, iGateDevice> scannedDevices = new HashMap<String, iGateDevice>();
    /**
     * Devices whose connection callback has arrived or that initialize adopted, keyed by address;
     * deviceDisconnected removes them.
     */
    private Map<String, iGateDevice> connectedDevices = new HashMap<String, iGateDevice>();
    private ScanResultHandler scanResultHandler = new ScanResultHandler();
    private boolean enablePair = true;

    /**
     * Pairing defaults to enabled; the four-argument constructor lets the caller choose it for
     * every iGateDevice created later.
     */
    public iGate(Context context, UUID uuid, iGateCallBacks callbacks) {
        super();
        this.context = context;
        this.callback = callbacks;
        this.uuid = uuid;
        this.enablePair = true;
    }

    public iGate(Context context, UUID uuid, iGateCallBacks callbacks, boolean enablePair) {
        super();
        this.context = context;
        this.callback = callbacks;
        this.uuid = uuid;
        this.enablePair = enablePair;
    }

    public iGateHostState getIGateState() {
        return hostState;
    }

    /**
     * Needs bluetoothAdapter, which only initialize sets.
     */
    public void enableBluetoothAdapter() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure reports its host state and returns false:
     * no manager, no adapter, no LE feature, adapter off. Manager and adapter are cached, so the
     * call can simply be repeated after Bluetooth is turned on.
     */
    public boolean initialize(boolean autoConnectAfterInit) {
        this.autoConnectAfterInit = autoConnectAfterInit;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                setHostState(iGateCallBacks.iGateHostState.iGateHostStateBluetoothUnsupported);
                return false;
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStateUnknown);
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStateBleUnsupported);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStatePoweredOff);
            return false;
        }
        adapterReady = true;
        boolean devicesConnected = false;
        // Tracked devices that the system still reports as GATT-connected are announced as bonded.
        // While any is connected, no scan starts and the host state is left as it was.
        for (Map.Entry<String, iGateDevice> entry : connectedDevices.entrySet()) {
            iGateDevice device = entry.getValue();
            if (BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device.getBluetoothDevice(), BluetoothProfile.GATT)) {
                Log.i("iGate", entry.getKey() + " already connected");
                callback.iGateDeviceServiceBonded(device.getBluetoothDevice().getAddress());
                devicesConnected = true;
            }
        }
        if (!devicesConnected) {
            if (autoConnectAfterInit) {
                startScanning(autoConnectAfterInit);
            } else {
                setHostState(iGateCallBacks.iGateHostState.iGateHostStateIdle);
            }
        }
        return true;
    }

    /**
     * Works like the one-argument form, but first adopts devices the system already has
     * GATT-connected whose addresses appear in preConnectedDevices, for example a set saved from
     * getConnectedDevices.
     */
    public boolean initialize(boolean autoConnectAfterInit, Set<String> preConnectedDevices) {
        this.autoConnectAfterInit = autoConnectAfterInit;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                setHostState(iGateCallBacks.iGateHostState.iGateHostStateBluetoothUnsupported);
                return false;
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStateUnknown);
            return false;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStateBleUnsupported);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            setHostState(iGateCallBacks.iGateHostState.iGateHostStatePoweredOff);
            return false;
        }
        adapterReady = true;
        if (preConnectedDevices != null) {
            List<BluetoothDevice> bluetoothDevices = null;
            bluetoothDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice d : bluetoothDevices) {
                if (preConnectedDevices.contains(d.getAddress())) {
                    // Addresses already tracked are skipped, so a repeated initialize does not
                    // report iGateDeviceConnected twice for them.
                    if (!connectedDevices.containsKey(d.getAddress())) {
                        Log.i("iGate", d.getAddress() + " connect back");
                        // Adopted devices get wrappers directly, without passing through
                        // scannedDevices; autoConnect is whatever the last scan set, or false if
                        // no scan has run.
                        iGateDevice newDevice = new iGateDevice(context, uuid, d, autoConnect, deviceCallBacks, enablePair);
                        connectedDevices.put(d.getAddress(), newDevice);
                        callback.iGateDeviceConnected(d.getAddress());
                    }
                }
            }
        }

        boolean devicesConnected = false;
        for (Map.Entry<String, iGateDevice> entry : connectedDevices.entrySet()) {
            iGateDevice device = entry.getValue();
            if (BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device.getBluetoothDevice(), BluetoothProfile.GATT)) {
                Log.i("iGate", entry.getKey() + " already connected");
                callback.iGateDeviceServiceBonded(device.getBluetoothDevice().getAddress());
                devicesConnected = true;
            }
        }
        if (!devicesConnected) {
            if (autoConnectAfterInit) {
                startScanning(autoConnectAfterInit);
            } else {
                setHostState(iGateCallBacks.iGateHostState.iGateHostStateIdle);
            }
        }
        return true;
    }

    /**
     * Only an address matched by the current scan can be connected. A true result means connect()
     * was called, not that the link is up.
     */
    public boolean iGateDeviceConnect(String address) {
        if (scannedDevices.containsKey(address)) {
            iGateDevice device = scannedDevices.get(address);
            device.connect();
            // A fresh attempt clears any earlier disconnect request, so a later drop of the last
            // device reports Idle rather than Disconnected.
            disconnectRequested = false;
            return true;
        }
        return false;
    }

    public boolean iGateDeviceBondService(String address) {
        if (connectedDevices.containsKey(address)) {
            Log.i("iGate", "bond service ");
            iGateDevice device = connectedDevices.get(address);
            device.bondService();
            return true;
        }
        return false;
    }

    public boolean iGateDeviceBondServiceContinue(String address) {
        if (connectedDevices.containsKey(address)) {
            Log.i("iGate", "continue bonding service ");
            iGateDevice device = connectedDevices.get(address);
            device.continueBonding();
            return true;
        }
        return false;
    }

    /**
     * Chooses the host state that deviceDisconnected sets once the last device is gone:
     * Disconnected after an explicit request, Idle otherwise.
     */
    boolean disconnectRequested = false;

    public void iGateDeviceDisconnect(String address) {
        // Set even when the address is not connected.
        disconnectRequested = true;
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            device.disconnect();
        }
    }

    public boolean iGateDeviceSendData(String address, byte[] data) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            device.sendData(data);
            return true;
        }
        return false;
    }

    public boolean iGateDeviceSendCtr(String address, byte[] data) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            device.sendRawCtr(data);
            return true;
        }
        return false;

    }

    public void iGateDeviceSetPairState(String address, boolean pairState) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            device.setPairState(pairState);
        } else {
            Log.i("iGate", "set pair for disconnect device?");
        }
    }

    /**
     * Three tiers: a connected device reports its own state, an address seen only in the scan is
     * Idle, and any other address is Unknown.
     */
    public iGateDeviceState iGateDeviceGetState(String address) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.getState();
        } else if (scannedDevices.containsKey(address)) {
            return iGateDeviceState.iGateDeviceStateIdle;
        } else {
            return iGateDeviceState.iGateDeviceStateUnknown;
        }
    }

    /**
     * This and the other boolean query and set methods below return the device call's own result,
     * and false when the address is not connected.
     */
    public boolean iGateDeviceGetRemoteRssi(String address) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.getRemoteRssi();
        }
        return false;
    }

    public String iGateDeviceGetName(String address) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.getName();
        }
        return null;
    }

    public boolean iGateDeviceGetLinklossAlertLevel(String address) {
        Log.i("iGate", "getLinklossAlertLevel");
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.getLinklossAlertLevel();
        }
        return false;
    }

    public boolean iGateDeviceSetLinklossAlertLevel(String address, byte alertLevel) {
        Log.i("iGate", "setLinklossAlertLevel");
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.setLinklossAlertLevel(alertLevel);
        }
        return false;
    }

    public boolean iGateDeviceGetTxPower(String address) {
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.getTxPower();
        }
        return false;
    }

    public boolean iGateDeviceSetImmediateAlertLevel(String address, byte alertLevel) {
        Log.i("iGate", "setImmediateAlertLevel");
        if (connectedDevices.containsKey(address)) {
            iGateDevice device = connectedDevices.get(address);
            return device.setImmediateAlertLevel(alertLevel);
        }
        return false;
    }

    /**
     * Clears scannedDevices first, so every match of this scan is reported through
     * iGateDeviceFound again, even if it was seen before. The scanner is built once with this
     * instance's uuid and reused for later scans.
     */
    public void startScanning(boolean autoConnectDevice) {
        if (adapterReady == false) {
            return;
        }
        scannedDevices.clear();
        autoConnect = autoConnectDevice;
        if (scanner == null) {
            scanner = VersionedScanner.newInstance(bluetoothAdapter, uuid, scanResultHandler);
        }
        scanner.startScan();
        setHostState(iGateCallBacks.iGateHostState.iGateHostStateSearching);
    }

    /**
     * With autoReset, a 5000 ms timer starts once scanning begins; if no match arrives first,
     * ScanTimeoutTask stops the scan and turns the adapter off. Any earlier timer is cancelled
     * first, so only one timeout is pending.
     */
    public void startScanning(boolean autoConnectDevice, boolean autoReset) {
        if (adapterReady == false) {
            return;
        }
        autoResetAdapterOnError = autoReset;

        if (autoResetAdapterOnError) {
            startScanning(autoConnectDevice);
            if (scanTimer != null) {
                scanTimer.cancel();
            }
            scanTimer = new Timer();
            scanTimeoutTask = new ScanTimeoutTask();
            scanTimer.schedule(scanTimeoutTask, 5000);
        } else {
            startScanning(autoConnectDevice);
        }
    }

    /**
     * Calls the scanner directly, so it must follow a startScanning that ran past the adapterReady
     * check; it also cancels a pending reset timeout.
     */
    public void stopScanning() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        scanner.stopScan();
        setHostState(iGateCallBacks.iGateHostState.iGateHostStateSearchStopped);
    }

    /**
     * Every host state change goes through here, so the callback sees each one.
     */
    private void setHostState(iGateCallBacks.iGateHostState newState) {
        hostState = newState;
        callback.iGateHostDidUpdateState(hostState);
    }

    /**
     * Any match cancels the reset timeout, and each address is reported once per scan.
     */
    private class ScanResultHandler implements VersionedScanner.OnScanResultListener {

        @Override
        public void iGateDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanTimer != null) {
                scanTimer.cancel();
                scanTimer = null;
            }
            if (!scannedDevices.containsKey(device.getAddress())) {
                iGateDevice newDevice = new iGateDevice(context, uuid, device, autoConnect, deviceCallBacks, enablePair);
                scannedDevices.put(device.getAddress(), newDevice);
                callback.iGateDeviceFound(device.getAddress(), rssi, scanRecord);
                // In auto-connect mode the first new match ends the scan, so one device is
                // connected per scan; the callback sees SearchStopped from stopScanning, then
                // Connecting.
                if (autoConnect) {
                    stopScanning();
                    newDevice.connect();
                    setHostState(iGateCallBacks.iGateHostState.iGateHostStateConnecting);
                }
            }
        }
    }

    /**
     * Turns the events of each iGateDevice into address-keyed calls on the user callback and keeps
     * connectedDevices current.
     */
    private iGateDeviceCallBacks deviceCallBacks = new iGateDeviceCallBacks() {

        @Override
        public void deviceConnected(BluetoothDevice d) {
            Log.i("iGate", String.format("connected device's name is %s", d.getName()));
            // The wrapper created during the scan is reused; a device adopted by initialize keeps
            // its existing entry.
            if (!connectedDevices.containsKey(d.getAddress())) {
                connectedDevices.put(d.getAddress(), scannedDevices.get(d.getAddress()));
            }
            callback.iGateDeviceConnected(d.getAddress());
        }

        @Override
        public void deviceServiceBonding(BluetoothDevice d) {
            callback.iGateDeviceServiceBonding(d.getAddress());
        }

        @Override
        public void deviceServiceBond(BluetoothDevice d) {
            callback.iGateDeviceServiceBonded(d.getAddress());
        }

        @Override
        public void deviceDisconnected(BluetoothDevice d) {
            connectedDevices.remove(d.getAddress());
            callback.iGateDeviceDisConnected(d.getAddress());
            // The host state changes only when the last tracked device drops.
            if (connectedDevices.isEmpty()) {
                if (disconnectRequested) {
                    setHostState(iGateCallBacks.iGateHostState.iGateHostStateDisconnected);
                } else {
                    setHostState(iGateHostState.iGateHostStateIdle);
                }
            }
        }

        @Override
        public void deviceReceivedData(BluetoothDevice d, byte[] value) {
            callback.iGateDeviceReceivedData(d.getAddress(), value);
        }

        @Override
        public void deviceRssiReport(BluetoothDevice d, int rssi) {
            callback.iGateDeviceUpdateRssi(d.getAddress(), rssi);
        }

        @Override
        public void deviceLinkLossAlertLevelReport(BluetoothDevice d, byte alertLevel) {
            callback.iGateDeviceLinkLossAlertLevelReport(d.getAddress(), alertLevel);
        }

        @Override
        public void deviceTxPowerReport(BluetoothDevice d, byte txPowerLevel) {
            callback.iGateDeviceTxPowerReport(d.getAddress(), txPowerLevel);
        }

        @Override
        public void deviceReceivedCtr(BluetoothDevice device, byte[] value) {
            // Unlike the other events, this one passes the BluetoothDevice itself rather than its
            // address.
            callback.iGateDeviceReceivedCtr(device, value);
        }
    };

    private UUID uuid;
    Timer scanTimer;
    ScanTimeoutTask scanTimeoutTask;

    private static Handler handler = new Handler();

    /**
     * Runs on the Timer's background thread. Disabling the adapter clears adapterReady, so
     * scanning stays off until initialize succeeds again with the adapter back on.
     */
    class ScanTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.i("iGate", "scan timer 5s");
            // The scan is stopped only if it is still searching; the adapter is turned off in
            // either case.
            if (hostState == iGateHostState.iGateHostStateSearching) {
                scanner.stopScan();
            }
            bluetoothAdapter.disable();
            adapterReady = false;
        }
    }

    /**
     * Returns the HashMap's live key view, which changes as devices connect and disconnect; copy
     * it to keep a snapshot for the two-argument initialize.
     */
    public Set<String> getConnectedDevices() {
        return connectedDevices.keySet();
    }
}
