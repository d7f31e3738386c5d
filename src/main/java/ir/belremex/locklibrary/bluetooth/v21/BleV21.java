/*
 * Scans with the BluetoothLeScanner API from API level 21, sending each single or batched result's
 * device through the base class address check.
 */
package ir.belremex.locklibrary.bluetooth.v21;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import ir.belremex.locklibrary.bluetooth.BaseBluetooth;

import java.util.List;

@TargetApi(21)
public class BleV21 extends BaseBluetooth {

    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleV21.super.onScanResult(result.getDevice());
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is reported as a lost connection.
            callback.onConnectionLost();
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result :
                    results) {
                // After the first match stops the scan, later matches in the same batch arrive
                // while isScanning is false and are reported as found lately.
                BleV21.super.onScanResult(result.getDevice());
            }
            super.onBatchScanResults(results);
        }
    };

    protected void scanLeDevice(final boolean isNeedToScan) {
        if (isNeedToScan) {
            // isScanning changes before the scanner is fetched, so it flips even when no scanner
            // is available and onNullObject is reported; the scanner is null while Bluetooth is
            // off.
            isScanning = true;
            BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            } else {
                if (callback != null) {
                    callback.onNullObject();
                }
            }
        } else {
            isScanning = false;
            BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (scanner != null)
                scanner.stopScan(scanCallback);
            else {
                if (callback != null) {
                    callback.onNullObject();
                }
            }
        }
    }
}
