/*
 * Runs one lock operation from Bluetooth setup to a final result. init resets the retry budget and
 * toggles the adapter; start waits 2 s, then scans up to 30 s for the configured address on a new
 * thread. A found device is connected, service discovery triggers ProtocolManager's first auth
 * packet, notified bytes go to ProtocolManager, and its sendData requests are written to the GATT
 * writer characteristic. Each final failure or result releases Bluetooth resources before reaching
 * ResultCallback.
 */
package ir.belremex.locklibrary.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.belremex.locklibrary.Util;
import ir.belremex.locklibrary.bluetooth.BaseBluetooth;
import ir.belremex.locklibrary.protocol.ProtocolManager;

public class LockManager {

    public boolean inited;
    public boolean isStarted;
    /**
     * Lets a scan timeout tell a device never found from one found but not finished.
     */
    private boolean deviceHasFound;
    private ProtocolManager protocolManager;
    private BaseBluetooth bluetooth;
    private String bleMacAddress;
    private final ResultCallback resultCallback;
    /**
     * Connection losses still tolerated: at 2, the first and second losses drop it to 1 and 0, and
     * the third one fails the process.
     */
    private short maxBLERetries;
    /**
     * Static, so each constructor call replaces the context used by every instance for connecting.
     */
    public static Context context;

    private BaseBluetooth.Callbacks bluetoothCallbacks = new BaseBluetooth.Callbacks() {
        @Override
        public void onDeviceFound() {
            resetRetries();
            deviceHasFound = true;
            bluetooth.connectToDevice(context);
        }

        @Override
        public void onServicesDiscovered() {
            startSendPackets();
        }

        @Override
        public void onLockACK(byte[] data) {
            protocolManager.handleReceivedData(data);
        }

        @Override
        public void onScanTimeout() {
            if (!deviceHasFound) {
                releaseResources();
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.RESULT_DEVICE_NOT_FOUND);
            } else {
                releaseResources();
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.STRANGE_ERROR);
            }
        }

        @Override
        public void onConnectionLost() {
            // A loss while retries remain is only counted; the GATT handle is left open.
            if (maxBLERetries > 0) {
                maxBLERetries--;
            } else {
                releaseResources();
                // The failure is chosen by how far the session got: never connected, connected
                // without services, or lost after setup.
                if (!bluetooth.isDeviceConnected()) {
                    resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.RESULT_BLUETOOTH_CONNECTION_FAIL);
                } else if (!bluetooth.isServicesDiscovered()) {
                    resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.RESULT_BLUETOOTH_SERVICE_DISCOVERY_FAIL);
                } else {
                    resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.RESULT_BLUETOOTH_CONNECTION_LOST);
                }
            }
        }

        @Override
        public void onNullObject() {
            reportNullObject();
        }

        @Override
        public void onStrangeError(ProtocolManager.ProcessFailEnum error) {
            if (resultCallback != null) {
                // BaseBluetooth only ever passes this value, so it is forwarded as a constant.
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.STRANGE_ERROR_DEVICE_FOUND_LATELY);
            }
        }
    };

    private void reportNullObject() {
        if (resultCallback != null) {
            resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.NULL_ERROR);
        }
    }

    private ProtocolManager.Callbacks protocolCallbacks = new ProtocolManager.Callbacks() {
        @Override
        public void sendData(byte[] data) {
            // Writes need the GATT handle and writer characteristic, which appear only after
            // connection and service discovery; setValue stages the bytes and writeCharacteristic
            // sends them.
            if (bluetooth.getBluetoothGatt() != null && bluetooth.getGattCharacteristicWriter() != null) {
                boolean ret = bluetooth.getGattCharacteristicWriter().setValue(data);
                bluetooth.getBluetoothGatt().writeCharacteristic(bluetooth.getGattCharacteristicWriter());
                Util.log("TAG", "sent " + data.length + " bites to bluetooth, ret=" + ret);
            } else {
                reportNullObject();
            }
        }

        @Override
        public void onProcessFail(ProtocolManager.ProcessFailEnum failEnum) {
            // Resources are released before the caller hears the outcome, so Bluetooth is closed
            // by the time it reacts.
            releaseResources();
            resultCallback.onProcessFail(failEnum);
        }

        @Override
        public void onProcessResult(ProtocolManager.ProcessResultEnum result) {
            releaseResources();
            resultCallback.onProcessResult(result);
        }
    };

    private void releaseResources() {
        bluetooth.releaseResources();
    }

    public LockManager(Context context, BaseBluetooth bluetooth,
                       ProtocolManager protocolManager, String bleMacAddress, ResultCallback resultCallback) {
        LockManager.context = context;
        this.bluetooth = bluetooth;
        this.protocolManager = protocolManager;
        this.bleMacAddress = bleMacAddress;
        this.resultCallback = resultCallback;
        this.inited = false;
        this.isStarted = false;

        this.bluetooth.setBluetoothCallbackSetListener(bluetoothCallbacks);
        this.bluetooth.setMacAddress(bleMacAddress);
        this.protocolManager.setProtocolCallbackListener(protocolCallbacks);
    }

    public boolean changeBluetoothState() {
        // On means turn off, reporting BLUETOOTH_STOP_ERROR and returning false if refused; off
        // means turn on, which returns true and reports any failure through the callback.
        if (bluetooth.isEnabled()) {
            boolean ret = BaseBluetooth.turnOffBluetooth();
            if (!ret) {
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.BLUETOOTH_STOP_ERROR);
            }
            return ret;
        } else {
            startBluetooth();
            return true;
        }
    }

    private void startBluetooth() {
        if (!bluetooth.turnOnBluetooth()) {
            if (!BaseBluetooth.isDeviceSupport()) {
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.DEVICE_NOT_SUPPORT_BLUETOOTH);
            } else {
                resultCallback.onProcessFail(ProtocolManager.ProcessFailEnum.BLUETOOTH_START_ERROR);
            }
        }
    }

    synchronized public void start() {
        // synchronized with this flag makes repeated calls start at most one scan until init
        // clears it.
        if (isStarted) return;
        isStarted = true;
        deviceHasFound = false;
        Handler handler
                = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan timeout still runs on the main looper, as its handler is bound
                        // there.
                        bluetooth.startNewScan(30000);
                    }
                });
                thread.start();
            }
        }, 2000L);
    }

    private void startSendPackets() {
        protocolManager.sendAuth1Packet();
    }

    public interface ResultCallback {
        void onProcessFail(ProtocolManager.ProcessFailEnum error);

        void onProcessResult(ProtocolManager.ProcessResultEnum result);
    }

    /**
     * Clears isStarted so start can run again and, when Bluetooth is off, turns it on, the only
     * path that stores the adapter the scan uses.
     */
    public void init() {
        inited = true;
        isStarted = false;
        resetRetries();
        changeBluetoothState();
    }

    private void resetRetries() {
        this.maxBLERetries = 2;
    }
}
