/*
 * Scans with the legacy LeScanCallback API on the adapter stored by turnOnBluetooth, setting
 * isScanning before each start or stop.
 */
package ir.belremex.locklibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class Ble extends BaseBluetooth {

    /**
     * Signal strength and advertisement bytes are ignored; only the device reaches the address
     * check.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            onScanResult(bluetoothDevice);
        }
    };

    protected void scanLeDevice(final boolean isNeedToScan) {
        if (isNeedToScan) {
            isScanning = true;
            getBluetoothAdapter().startLeScan(scanCallback);
        } else {
            isScanning = false;
            getBluetoothAdapter().stopLeScan(scanCallback);
        }
    }
}
