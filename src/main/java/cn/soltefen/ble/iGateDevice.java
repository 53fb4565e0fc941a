/*
 * Manages one BLE peripheral over GATT: it connects, discovers services, sorts the discovered
 * characteristics into fields, and reports events through an iGateDeviceCallBacks object. After a
 * connection, service discovery starts at once if auto-bond is on, or later through bondService.
 * When pairing is enabled, discovery schedules a 500 ms timer that raises deviceServiceBonding.
 * Outside code then calls continueBonding or setPairState, which start a chain that turns on
 * notifications. Each successful descriptor write in onDescriptorWrite moves the chain one step,
 * and after the last step deviceServiceBond is reported. The GATT handle, characteristic fields,
 * bondStep and timer are shared between the public methods and the GATT callback.
 */
package cn.soltefen.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Each instance is tied to one BluetoothDevice and one callback, both fixed in the constructor.
 * Every result of a read, notification or RSSI request arrives later through the callback, not as
 * a return value.
 */
public class iGateDevice {
	private Context context = null;
	private iGateDeviceCallBacks callback = null;
	private BluetoothDevice device = null;
	private BluetoothGatt gatt = null;
	private boolean connected = false;
	/**
	 * When true, onConnectionStateChange starts service discovery as soon as the link is up.
	 */
	private boolean autoBondService = false;
    /**
     * Set to true by setPairState, or by discovery on pre-21 platforms when the device is already
     * bonded.
     */
    private boolean paired = false;
	/**
	 * Idle after disconnect, Connected on link up, and Bonded after the first successful
	 * descriptor write.
	 */
	private iGateCallBacks.iGateDeviceState state = iGateCallBacks.iGateDeviceState.iGateDeviceStateIdle;
	private List<BluetoothGattService> services = null;
	/**
	 * Characteristics of the main service: rx and ctrRx are the readable ones whose notifications
	 * are enabled, and tx and ctrTx are the write-without-response ones used for sending.
	 */
	private BluetoothGattCharacteristic rxCharacteristic = null;
	private BluetoothGattCharacteristic txCharacteristic = null;
    private BluetoothGattCharacteristic ctrRxCharacteristic = null;
    private BluetoothGattCharacteristic ctrTxCharacteristic = null;
	/**
	 * These optional characteristics from standard services stay null when the device lacks them,
	 * and the methods that use them then return false.
	 */
	private BluetoothGattCharacteristic immediateAlertCharacteristic = null;
    private BluetoothGattCharacteristic linkLossCharacteristic = null;
    private BluetoothGattCharacteristic txPowerCharacteristic = null;
    private BluetoothGattCharacteristic batteryCharacteristic = null;

	private UUID serviceUuid = null;
	/**
	 * Position in the notification chain: 0 means rx notification is next, 1 means ctrRx is next,
	 * and 2 or more means the chain is done.
	 */
	private int bondStep = 0;
	/**
	 * Counts continueBonding calls since the last connection state change, and caps retries on
	 * unbonded pre-21 devices.
	 */
	private int bondRetries = 0;
    /**
     * When false, discovery reports deviceServiceBonding at once with no timer, and
     * continueBonding goes straight to bondNextStep.
     */
    private boolean pairEnabled = true;

	/**
	 * Only stores its arguments; no connection is made until connect or bondService is called.
	 */
	public iGateDevice(Context c, UUID uuid, BluetoothDevice d, boolean autobond, iGateDeviceCallBacks cb,
			boolean enablePairing) {
		context = c;
		device = d;
		callback = cb;
		serviceUuid = uuid;
		autoBondService = autobond;
		bondStep = 0;
        pairEnabled = enablePairing;
		rxCharacteristic = null;
		ctrRxCharacteristic = null;
	}

	public BluetoothDevice getBluetoothDevice() {
		return device;
	}

	/*
	 * connect and disconnect
	 */
	public boolean connect() {
		// An existing handle is reused and the result of gatt.connect is returned. A new handle
		// always returns true, because the connection result arrives later in
		// onConnectionStateChange.
		if (gatt != null) {
			return gatt.connect();
		} else {
			// autoConnect is false, so this is a direct connection attempt rather than a
			// background wait for the device.
			gatt = device.connectGatt(context, false, gattCallback);
		}
		return true;
	}

	public void disconnect() {
		// Asynchronous; closing the handle and clearing it to null happen in
		// onConnectionStateChange when the disconnected state arrives.
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void bondService() {
		// If a link exists, this starts discovery, which leads to onServicesDiscovered.
		if (gatt != null) {
			Log.i("iGateDevice", "start discover service");
            gatt.discoverServices();
		} else {
			// With no handle, this only connects; discovery then follows automatically only if
			// autoBondService is true.
			gatt = device.connectGatt(context, false, gattCallback);
        }
	}

	/*
	 * send data down
	 */
	public void sendData(byte[] data) {
		// The data is dropped silently until discovery has found tx. Discovery set its write type
		// to no-response.
		if (txCharacteristic != null && gatt != null) {
			txCharacteristic.setValue(data);
			gatt.writeCharacteristic(txCharacteristic);
		}
	}

	public void sendRawCtr(byte[] data) {
		// Same as sendData but goes through the control tx characteristic.
		if (ctrTxCharacteristic != null && gatt != null) {
			ctrTxCharacteristic.setValue(data);
			gatt.writeCharacteristic(ctrTxCharacteristic);
		}
	}

    public void setPairState(boolean state) {
        paired = state;
        // Starts the chain only when it has not begun (bondStep 0) and rx exists, so repeated true
        // calls after the first step do nothing.
        if (paired) {
            if (rxCharacteristic != null && bondStep == 0) {
                bondNextStep();
            }
        }
    }

    /**
     * One timer shared by discovery and continueBonding; each path cancels the old timer before
     * scheduling, so at most one pending deviceServiceBonding notice exists.
     */
    private Timer timer;
    private BondTimerTask bondTask;
    /**
     * Increments bondRetries on every call, then decides whether to start the notification chain
     * now or to raise deviceServiceBonding again after 500 ms.
     */
    public void continueBonding() {
        bondRetries++;
        if (pairEnabled) {
            // 12 is BluetoothDevice.BOND_BONDED.
            if (device.getBondState() == 12) {  //paired
                bondNextStep();
            } else {
                // On API 21 and above the chain starts without waiting for a bond.
                if (Build.VERSION.SDK_INT >= 21) {
                    //on lollipop
                    bondNextStep();
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Before API 21, an unbonded device gets a new 500 ms notice per call; on the
                    // eleventh call bondRetries is 11, which is above 10, so the chain starts
                    // anyway.
                    if (bondRetries > 10) {
                        bondNextStep();
                    } else {
                        timer = new Timer();
                        bondTask = new BondTimerTask();
                        timer.schedule(bondTask, 500);
                    }
                }
            }
        } else {
            bondNextStep();
        }
    }

	private void clearCharacteristics()
	{
		// Runs on every connection state change, so references from an earlier session are never
		// used after a reconnect.
		rxCharacteristic = null;
		txCharacteristic = null;
		ctrRxCharacteristic = null;
		ctrTxCharacteristic = null;
        immediateAlertCharacteristic = null;
        linkLossCharacteristic = null;
        txPowerCharacteristic = null;
        batteryCharacteristic = null;
		// Resetting the step and retry count here means each new connection starts the chain and
		// the retry cap from zero.
		bondStep = 0;
		bondRetries = 0;
	}

    /*
     * enable the notification
     */
    private void bondNextStep() {
        // Only starts one descriptor write; the next step runs from onDescriptorWrite after the
        // write succeeds.
        switch(bondStep) {
        case 0:
            // If rx is missing, step 0 does nothing and the chain stops there.
            if (rxCharacteristic != null) {
                setNotifyEnabled(rxCharacteristic, true);
            }
            break;
        case 1:
            // The break is inside the if, so a missing ctrRx falls through to default and reports
            // the device as bonded after rx alone.
            if (ctrRxCharacteristic != null) {
                setNotifyEnabled(ctrRxCharacteristic, true);
                break;
            }
        default:
            // Reached when bondStep is 2 or more, or when step 1 falls through.
            callback.deviceServiceBond(device);
            break;
        }
    }

	/*
	 * Get the state of the device
	 */
	public iGateCallBacks.iGateDeviceState getState() {
		return state;
	}

	/*
	 * Get the remote Rssi
	 */
	public boolean getRemoteRssi() {
		// The RSSI value comes later through deviceRssiReport; true only means the request was
		// issued.
		if (gatt != null) {
			return gatt.readRemoteRssi();
		} else {
			return false;
		}
	}

	/*
	 * Get the name of the device
	 */
	public String getName() {
		return device.getName();
	}

	/*
	 * Set name
	 */
	public boolean setName(String name) {
		return ctrTxCharacteristic != null && gatt != null;
	}

	/*
	 * Get the aio level
	 */
	public boolean getAioLevel(int aio) {

		return true;
	}

	/*
	 * Set IBeacon UUID
	 */
	public boolean setIBeaconUUID128(String uuid) {

		return true;
	}

	/*
	 * Get major and minor/power/interval
	 */
	public boolean getIBeaconMajorNumber() {

		return true;
	}

	public boolean setIBeaconMajorNumber(short major) {
		return true;
	}

	public boolean getIBeaconMinorNumber() {
		return true;
	}

	public boolean setIBeaconMinorNumber(short minor) {
		return true;
	}

	public boolean getIBeaconPowerlevelAtOneMeter() {
		return true;
	}

	public boolean setIBeaconPowerlevelAtOneMeter(short aom) {
		return true;
	}

	public boolean getIBeaconAdvertiseInterval() {
		return true;
	}

	public boolean setIBeaconAdvertiseInterval(short ai) {
		return true;
	}

    public boolean getBatteryLevel() {
        // The battery value read is not forwarded by onCharacteristicRead, which handles only the
        // alert-level and tx-power UUIDs.
        if (batteryCharacteristic != null && gatt != null) {
            return gatt.readCharacteristic(batteryCharacteristic);
        } else {
            return false;
        }
    }

    public boolean getLinklossAlertLevel() {
        boolean ret = false;
        Log.i("iGateDevice", "getLinklossAlertLevel");

        // The level is delivered later through deviceLinkLossAlertLevelReport.
        if (linkLossCharacteristic != null && gatt != null) {
            ret = gatt.readCharacteristic(linkLossCharacteristic);
        }

        return ret;
    }

    public boolean setLinklossAlertLevel(byte alert) {
        boolean ret = false;

        if (linkLossCharacteristic != null && gatt != null) {
            // The alert level is sent as a single-byte value.
            byte[] buf = new byte[1];
            buf[0] = alert;
            linkLossCharacteristic.setValue(buf);
            ret = gatt.writeCharacteristic(linkLossCharacteristic);
        }

        return ret;
    }

    public boolean getTxPower() {
        if (txPowerCharacteristic != null && gatt != null) {
            return gatt.readCharacteristic(txPowerCharacteristic);
        } else {
            return false;
        }
    }

    public boolean setImmediateAlertLevel(byte alert) {
        boolean ret = false;

        // Uses the characteristic's own write type, since discovery did not change it.
        if (immediateAlertCharacteristic != null && gatt != null) {
            byte[] buf = new byte[1];
            buf[0] = alert;
            immediateAlertCharacteristic.setValue(buf);
            ret = gatt.writeCharacteristic(immediateAlertCharacteristic);
        }

        return ret;
    }
	/*
	 * Callback from bluetooth adapter
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
            // Clears fields on both connect and disconnect, so discovery must run again on each
            // new link before any send or read works.
            clearCharacteristics();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				state = iGateCallBacks.iGateDeviceState.iGateDeviceStateConnected;
				callback.deviceConnected(device);
                if (autoBondService) {
                    // Uses the outer handle, which connect or bondService set before this callback
                    // could fire.
                    iGateDevice.this.gatt.discoverServices();
                }
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                resetBondStep();
                // The handle is closed and set to null, so the next connect creates a new one
                // through connectGatt.
                iGateDevice.this.gatt.close();
                iGateDevice.this.gatt = null;
				connected = false;
				state = iGateCallBacks.iGateDeviceState.iGateDeviceStateIdle;
				callback.deviceDisconnected(device);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i("iGateDevice", "service discovered done");
			if (status == BluetoothGatt.GATT_SUCCESS) {
                // Discovery results are rebuilt from the handle's service list each time.
                if (services != null && services.size() > 0) {
                    services.clear();
                }
                if (iGateDevice.this.gatt != null) {
                    services = iGateDevice.this.gatt.getServices();
                }
                // A service matching serviceUuid and the standard service UUIDs each get their own
                // scan, and a characteristic is taken only if it has the expected property bit.
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(serviceUuid)) {
                        List<BluetoothGattCharacteristic> chars = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chars) {
                            // Any of three UUIDs marks the data channel.
                            if (ch.getUuid()
                                    .equals(UUID
                                            .fromString("00002a4d-0000-1000-8000-00805f9b34fb"))
                                    || ch.getUuid()
                                            .equals(UUID
                                                    .fromString("81eb77bd-89b8-4494-8a09-7f83d986ddc7"))
                                    || ch.getUuid()
                                            .equals(UUID
                                                    .fromString("803C3B1F-D300-1120-0530-33A62B7838C9"))) {
                                // READ is tested first, so a characteristic with both READ and
                                // write-without-response becomes rx, not tx.
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                    rxCharacteristic = ch;
                                    Log.i("iGateDevice", "Rx char found");
                                } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                    txCharacteristic = ch;
                                    ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    Log.i("iGateDevice", "Tx char found");
                                }
                            } else if (ch.getUuid()
                                    .equals(UUID
                                            .fromString("00002a4f-0000-1000-8000-00805f9b34fb"))
                                    || ch.getUuid()
                                            .equals(UUID
                                                    .fromString("6c1cef07-3377-410e-b231-47f76c5a39e1"))
                                    || ch.getUuid()
                                            .equals(UUID
                                                    .fromString("702C3B1F-5700-1120-0530-33A62B7838C9"))) {
                                // Any of three UUIDs marks the control channel, and it is sorted
                                // the same way as the data channel.
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                    ctrRxCharacteristic = ch;
                                    Log.i("iGateDevice", "CtrRx char found");
                                } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                    ctrTxCharacteristic = ch;
                                    ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    Log.i("iGateDevice", "CtrTx char found");
                                }
                            }
                        }
                    } else if (service.getUuid().equals(UUID
                            .fromString("00001802-0000-1000-8000-00805F9B34FB"))) {
                        List<BluetoothGattCharacteristic> chars = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chars) {
                            if (ch.getUuid()
                                            .equals(UUID
                                                    .fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
                                // Kept only if it allows write-without-response.
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                    immediateAlertCharacteristic = ch;
                                    Log.i("iGateDevice", "Imm alert char found");
                                }
                            }
                        }
                    } else if (service.getUuid().equals(UUID
                            .fromString("00001803-0000-1000-8000-00805F9B34FB"))) {
                        List<BluetoothGattCharacteristic> chars = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chars) {
                            if (ch.getUuid()
                                            .equals(UUID
                                                    .fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
                                // The same characteristic UUID as the immediate alert one, but
                                // this one is kept only if it supports normal writes.
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                    linkLossCharacteristic = ch;
                                    Log.i("iGateDevice", "link loss alert char found");
                                }
                            }
                        }
                    } else if (service.getUuid().equals(UUID
                            .fromString("00001804-0000-1000-8000-00805F9B34FB"))) {
                        List<BluetoothGattCharacteristic> chars = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chars) {
                            if (ch.getUuid()
                                            .equals(UUID
                                                    .fromString("00002a07-0000-1000-8000-00805f9b34fb"))) {
                                // Kept only if readable, because getTxPower reads it.
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                    txPowerCharacteristic = ch;
                                    Log.i("iGateDevice", "tx power char found");
                                }
                            }
                        }
                    } else if (service.getUuid().equals(UUID
                            .fromString("0000180F-0000-1000-8000-00805F9B34FB"))) {
                        List<BluetoothGattCharacteristic> chars = service
                                .getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chars) {
                            if (ch.getUuid()
                                            .equals(UUID
                                                    .fromString("00002a19-0000-1000-8000-00805f9b34fb"))) {
                                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                    batteryCharacteristic = ch;
                                    Log.i("iGateDevice", "battery level char found");
                                }
                            }
                        }
                    }
                }
                // Every path in this block schedules a notice or disconnects, except when bondStep
                // is not 0; in that case nothing is rescheduled.
                if (pairEnabled) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Log.i("iGateDevice", "set notify for lolli");
                        // A discovery that runs again after the chain has started does not restart
                        // it.
                        if (bondStep == 0) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            if (rxCharacteristic != null) {
                                timer = new Timer();
                                bondTask = new BondTimerTask();
                                timer.schedule(bondTask, 500);
                            } else {
                                // Without rx there is nothing to bond, so the link is dropped.
                                disconnect();
                            }
                        }
                    } else {
                        // A device that is already bonded (12, BOND_BONDED) is marked paired
                        // before the notice.
                        if (device.getBondState()== 12) {  //bonded
                            paired = true;
                            if (bondStep == 0) {
                                if (timer != null)  {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                bondTask = new BondTimerTask();
                                timer.schedule(bondTask, 500);
                            }
                        } else {
                            // An unbonded pre-21 device still gets the notice, and continueBonding
                            // then handles the retries.
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            bondTask = new BondTimerTask();
                            timer.schedule(bondTask, 500);
                        }
                    }
                } else {
                    // Reported at once, with no timer, so outside code can call continueBonding.
                    callback.deviceServiceBonding(device);
                }
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] buf = characteristic.getValue();
				// Only the first byte is reported. Both alert services share this UUID, so any
				// read of it is reported as a link-loss level; only getLinklossAlertLevel issues
				// such a read.
				if (characteristic.getUuid().equals(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"))) {
                    byte linkLossAlertLevel = buf[0];
                    callback.deviceLinkLossAlertLevelReport(device, linkLossAlertLevel);
                } else if (characteristic.getUuid().equals(UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb"))) {
                    byte txPower = buf[0];
                    callback.deviceTxPowerReport(device, txPower);
                }
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
            byte[] buf = characteristic.getValue();

            // Compared by reference to the stored objects, so notifications from any other
            // characteristic are ignored.
            if (characteristic == rxCharacteristic) {
                callback.deviceReceivedData(device, buf);
            } else if (characteristic == ctrRxCharacteristic) {
                callback.deviceReceivedCtr(device, buf);
            }
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            callback.deviceRssiReport(device, rssi);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Each successful descriptor write moves the chain forward: 0 to 1 enables ctrRx, and
			// 1 to 2 reports bonded.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				state = iGateCallBacks.iGateDeviceState.iGateDeviceStateBonded;
				advanceBondStep();
				bondNextStep();
			} else {
				// On failure bondStep stays the same and the chain stops; nothing is retried.
				Log.i("iGateDevice", "set notification not success");
			}
		}
	};
	
	class BondTimerTask extends TimerTask {
		@Override
		public void run() {
            // Runs on the Timer thread, not the Bluetooth callback thread.
            callback.deviceServiceBonding(device);
		}
	}
    /*
     * Set characteristic notification
     */
    private void setNotifyEnabled(BluetoothGattCharacteristic ch, boolean enabled) {
        Log.i("iGateDevice", "set notify");
        // This only switches local delivery on; the device starts sending only after the
        // descriptor write below.
        if (!gatt.setCharacteristicNotification(ch, enabled)) {
            Log.i("iGateDevice", "Seting proper notification status for characteristic failed!");
        }
        // Writing the client configuration descriptor is what makes the device send notifications.
        BluetoothGattDescriptor dec = ch.getDescriptor(UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb"));
        // With no such descriptor, no write happens, so onDescriptorWrite never fires and the
        // chain stops at this step.
        if (dec != null) {
            dec.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(dec);
        }
    }

    private void resetBondStep()
    {
        bondStep = 0;
    }
    private void advanceBondStep() {
        bondStep++;
    }
}
