/*
 * Defines the events iGate reports to its user and the state values those events carry. It also
 * provides Null, whose methods all do nothing, so a caller can extend it and override only the
 * events it needs. Every device event except iGateDeviceReceivedCtr identifies the device by its
 * address string.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;

public interface iGateCallBacks {
    /**
     * In iGate, Init is the starting value. initialize sets PoweredOff, Unknown,
     * BluetoothUnsupported or BleUnsupported on failure, and Idle or Searching on success.
     */
    public enum iGateHostState {
        iGateHostStateInit,
        iGateHostStatePoweredOff,
        iGateHostStateIdle,
        iGateHostStateSearching,
        iGateHostStateSearchStopped,
        iGateHostStateConnecting,
        iGateHostStateDisconnected,
        iGateHostStateUnknown,
        iGateHostStateBluetoothUnsupported,
        iGateHostStateBleUnsupported,
    }

    /**
     * iGate returns Idle for an address seen in the current scan but not connected, and Unknown
     * for an address it does not track.
     */
    public enum iGateDeviceState {
        iGateDeviceStateUnknown,
        iGateDeviceStateIdle,
        iGateDeviceStateConnected,
        iGateDeviceStateBonded,
    }

    /**
     * Called on every host state change, including the failures reported by initialize.
     */
    void iGateHostDidUpdateState(iGateHostState newState);

    void iGateDeviceFound(String address, int rssi, byte[] scanRecord);

    void iGateDeviceConnected(String address);

    void iGateDeviceServiceBonding(String address);

    void iGateDeviceServiceBonded(String address);

    void iGateDeviceDisConnected(String address);

    void iGateDeviceReceivedData(String address, byte[] value);

    void iGateDeviceReceivedCtr(BluetoothDevice device, byte[] value);

    void iGateDeviceUpdateRssi(String address, int rssi);

    void iGateDeviceLinkLossAlertLevelReport(String address, byte alertLevel);

    void iGateDeviceTxPowerReport(String address, byte txPowerLevel);

    public static class Null implements iGateCallBacks {
        @Override
        public void iGateHostDidUpdateState(iGateHostState newState) {

        }

        @Override
        public void iGateDeviceFound(String address, int rssi, byte[] scanRecord) {

        }

        @Override
        public void iGateDeviceConnected(String address) {

        }

        @Override
        public void iGateDeviceServiceBonding(String address) {

        }

        @Override
        public void iGateDeviceServiceBonded(String address) {

        }

        @Override
        public void iGateDeviceDisConnected(String address) {

        }

        @Override
        public void iGateDeviceReceivedData(String address, byte[] value) {

        }

        @Override
        public void iGateDeviceReceivedCtr(BluetoothDevice device, byte[] value) {

        }

        @Override
        public void iGateDeviceUpdateRssi(String address, int rssi) {

        }

        @Override
        public void iGateDeviceLinkLossAlertLevelReport(String address, byte alertLevel) {

        }

        @Override
        public void iGateDeviceTxPowerReport(String address, byte txPowerLevel) {

        }
    }
}
