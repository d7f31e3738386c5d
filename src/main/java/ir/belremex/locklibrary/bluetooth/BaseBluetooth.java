/*
 * Manages one Bluetooth LE session with a lock: it scans for the device whose address matches the
 * configured MAC, connects to its GATT server, looks up service fff0 and characteristic fff6,
 * enables notifications on it and hands each notified value to the listener. Subclasses implement
 * scanLeDevice, which sets isScanning and feeds every scanned device to onScanResult. The adapter
 * is stored only by turnOnBluetooth and cleared by releaseResources, so scanning and notification
 * setup need turnOnBluetooth after any release.
 */
package ir.belremex.locklibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.belremex.locklibrary.protocol.ProtocolManager;

import java.util.UUID;

public abstract class BaseBluetooth {

    public interface Callbacks {
        void onDeviceFound();

        void onLockACK(byte[] data);

        void onScanTimeout();

        void onConnectionLost();

        void onServicesDiscovered();

        void onNullObject();

        void onStrangeError(ProtocolManager.ProcessFailEnum error);
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because a scan can be started from a worker thread while the timeout runnable reads
     * the flag on the main looper.
     */
    protected volatile boolean isScanning;
    private BluetoothGatt mBluetoothGatt;
    /**
     * deviceHasConnected is set true on each reported connection; servicesHasDiscovered is cleared
     * on every connect and disconnect and set once service fff0 is found, so together they show
     * how far a session got.
     */
    private boolean deviceHasConnected = false;
    private boolean servicesHasDiscovered = false;
    private BluetoothGattService mGattService;
    private BluetoothDevice bluetoothDevice;
    private String bleMacAddress;
    protected Callbacks callback;
    /**
     * Bound to the main looper, so the scan timeout runs there whatever thread started the scan.
     */
    private final Handler scanTimeoutHandler = new Handler(Looper.getMainLooper());

    public boolean isDeviceConnected() {
        return deviceHasConnected;
    }

    public boolean isServicesDiscovered() {
        return servicesHasDiscovered;
    }

    /**
     * Characteristic fff6, used for notifications here and for outgoing writes by the caller; null
     * until services are discovered.
     */
    private BluetoothGattCharacteristic gattCharacteristicWriter = null;

    public BluetoothGattCharacteristic getGattCharacteristicWriter() {
        return gattCharacteristicWriter;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setBluetoothCallbackSetListener(Callbacks callback) {
        this.callback = callback;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            if (callback != null) {
                callback.onNullObject();
            }
            return;
        }
        if (enabled) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            // 0x2902 is the standard Client Characteristic Configuration descriptor; writing the
            // enable value asks the remote side to send notifications, which
            // setCharacteristicNotification alone does not do.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            mBluetoothGatt.readDescriptor(descriptor);
        } else {
            mBluetoothGatt.setCharacteristicNotification(characteristic, false);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                servicesHasDiscovered = false;
                deviceHasConnected = true;
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                servicesHasDiscovered = false;
                callback.onConnectionLost();
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status argument is not consulted; success is judged only by whether service fff0
            // exists.
            mGattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (mGattService != null) {
                gattCharacteristicWriter = mGattService.getCharacteristic(UUID
                        .fromString("0000fff6-0000-1000-8000-00805f9b34fb"));
                if (gattCharacteristicWriter != null) {
                    setCharacteristicNotification(gattCharacteristicWriter, true);
                }
                // Marked discovered and reported even when fff6 is absent, in which case
                // notifications stay off and the writer stays null.
                servicesHasDiscovered = true;
                callback.onServicesDiscovered();
            } else {
                if (callback != null) {
                    callback.onNullObject();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // The raw notified bytes go straight to the listener as a lock acknowledgement.
            byte[] data = characteristic.getValue();
            callback.onLockACK(data);
        }
    };

    public void onScanResult(BluetoothDevice device) {
        // equalsIgnoreCase returns false for a null address, so nothing matches until
        // setMacAddress is called.
        if (device.getAddress().equalsIgnoreCase(bleMacAddress)) {
            // Stopping first clears isScanning, so later matches from the same scan take the other
            // branch; a match after the scan stopped is reported as
            // STRANGE_ERROR_DEVICE_FOUND_LATELY.
            if (isScanning) {
                stopScanning();
                setBluetoothDevice(device);
                if (callback != null) {
                    callback.onDeviceFound();
                }
            } else {
                if (callback != null) {
                    callback.onStrangeError(ProtocolManager.ProcessFailEnum.STRANGE_ERROR_DEVICE_FOUND_LATELY);
                }
            }
        }
    }

    public static boolean isDeviceSupport() {
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    public static boolean turnOffBluetooth() {
        if (isDeviceSupport()) {
            return BluetoothAdapter.getDefaultAdapter().disable();
        } else {
            return false;
        }
    }

    public boolean turnOnBluetooth() {
        if (isDeviceSupport()) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return mBluetoothAdapter.enable();
        } else {
            return false;
        }
    }

    /**
     * Starts the scan, then arms the timeout; with 30000 the scan stops and onScanTimeout fires
     * after 30 s unless a match stops it first.
     */
    public void startNewScan(int scanDuration) {
        scanLeDevice(true);
        initScanTimeout(scanDuration);
    }

    /**
     * Runs on the main looper and acts only if scanning is still on, so a device found in time
     * makes it a no-op. A new scan cancels the timeout of an earlier one.
     */
    private void initScanTimeout(int ms) {
        scanTimeoutHandler.removeCallbacksAndMessages(null);

        scanTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanning) {
                    stopScanning();
                    if (callback != null) {
                        callback.onScanTimeout();
                    }
                }
            }
        }, ms);
    }

    public void connectGattServer(Context context, BluetoothDevice bluetoothDevice) {
        // autoConnect is true, so the link forms when the device becomes available instead of as
        // one direct attempt; gattCallback receives every event.
        mBluetoothGatt = bluetoothDevice.connectGatt(context, true, gattCallback);
    }

    /**
     * Clears the adapter and device even without a GATT handle; afterwards turnOnBluetooth and a
     * new matching scan are needed before connecting again.
     */
    public void releaseResources() {
        mBluetoothAdapter = null;
        bluetoothDevice = null;
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void stopScanning() {
        scanLeDevice(false);
    }

    /**
     * Implementations must set isScanning before starting or stopping the platform scan and pass
     * each found device to onScanResult.
     */
    protected abstract void scanLeDevice(final boolean isNeedToScan);

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isEnabled() {
        // Reads the default adapter, not the stored one, so it works before turnOnBluetooth.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void connectToDevice(Context context) {
        // The device is set only by a matching scan result while scanning; otherwise onNullObject
        // is reported.
        if (bluetoothDevice != null) {
            connectGattServer(context, bluetoothDevice);
        } else {
            if (callback != null) {
                callback.onNullObject();
            }
        }
    }

    public void setMacAddress(String bleMacAddress) {
        this.bleMacAddress = bleMacAddress;
    }
}
