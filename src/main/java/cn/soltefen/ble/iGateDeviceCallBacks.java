/*
 * Listener for iGateDevice events: connection changes, received data and control bytes, RSSI, link
 * loss and tx power reads, and both stages of notification setup, each tagged with its
 * BluetoothDevice.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;

public interface iGateDeviceCallBacks {
	public void deviceConnected(BluetoothDevice d);
	public void deviceDisconnected(BluetoothDevice d);
	public void deviceReceivedData(BluetoothDevice d, byte[] buf);
	public void deviceReceivedCtr(BluetoothDevice d, byte[] buf);
	public void deviceRssiReport(BluetoothDevice d, int rssi);
    public void deviceLinkLossAlertLevelReport(BluetoothDevice d, byte alert);
    public void deviceTxPowerReport(BluetoothDevice d, byte alert);
    public void deviceServiceBonding(BluetoothDevice d);
	public void deviceServiceBond(BluetoothDevice d);
}
