package ir.belremex.locklibrary.stub;

// Stand-in for the Bluetooth LE bike lock: speaks the lock protocol (CRC-16 frames, DES handshake)
// through Robolectric's Bluetooth shadows.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public class FakeLock {

    private final String mac;
    private final byte[] key;
    /**
     * Only a test sets this back to false. No frame here shuts the lock, whereas a real lock is
     * shut by hand at the end of a ride.
     */
    public volatile boolean open;
    /** The next reply goes out with a bad CRC. */
    public volatile boolean corruptNextReply;
    /** The next reply comes after this many noise bytes, in notifications of at most 20 bytes. */
    public volatile int noiseBeforeNextReply;
    /** Frames from the app that passed the CRC check. */
    public volatile int frames;
    private final BluetoothGattService service = new BluetoothGattService(
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
            UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final byte[] in = new byte[18];
    private int count;
    private byte[] expectedAuth2;
    private boolean authed;
    private byte[] lastReply;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public FakeLock(String mac, boolean open) {
        this(mac, "DESKEY00", open);
    }

    public FakeLock(String mac, String key, boolean open) {
        this.mac = mac;
        this.key = key.getBytes();
        this.open = open;
        characteristic.addDescriptor(cccd);
        service.addCharacteristic(characteristic);
    }

    /** Puts the lock in range of the next BLE scan; the adapter must be on. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    private void onConnect(BluetoothGatt connection) {
        final ShadowBluetoothGatt sg = shadowOf(connection);
        gatt = connection;
        app = sg.getGattCallback();
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(characteristic);
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                receive(sg.getLatestWrittenBytes());
            }
        });
        // The link comes up once connectGatt has returned, as on a phone.
        new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(mac));
    }

    private synchronized void receive(byte[] chunk) {
        for (byte b : chunk) {
            if (count == 0 && b != (byte) 0xAA) continue;
            in[count++] = b;
            if (count == in.length) {
                count = 0;
                if (in[1] == 0x10 && in[17] == (byte) 0xCC && crc(in) == ((in[15] & 0xFF) << 8 | in[16] & 0xFF)) {
                    frames++;
                    handle(in[2], Arrays.copyOfRange(in, 3, 15));
                }
            }
        }
    }

    private void handle(byte type, byte[] p) {
        if (type == 0) {
            byte[] challenge = new byte[8];
            new SecureRandom().nextBytes(challenge);
            System.arraycopy(des(p), 0, challenge, 0, 4);
            expectedAuth2 = Arrays.copyOf(des(challenge), 4);
            authed = false;
            reply(0, challenge);
        } else if (type == 1) {
            authed = expectedAuth2 != null && Arrays.equals(Arrays.copyOf(p, 4), expectedAuth2);
            reply(1, new byte[]{(byte) (authed ? 0 : 4)});
        } else if (type == 2) {
            if (authed && p[5] == (byte) 0xB0) open = true;
            reply(2, authed ? new byte[]{0, (byte) (open ? 0 : 1)} : new byte[]{4});
        }
    }

    private byte[] des(byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(src, 0, 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(int type, byte[] payload) {
        byte[] f = new byte[18];
        f[0] = (byte) 0xAA;
        f[1] = 0x10;
        f[2] = (byte) type;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int crc = crc(f);
        f[15] = (byte) (crc >> 8);
        f[16] = (byte) crc;
        f[17] = (byte) 0xCC;
        lastReply = f;
        if (corruptNextReply) {
            corruptNextReply = false;
            f = f.clone();
            f[16] ^= 0x5A;
        }
        if (noiseBeforeNextReply > 0) {
            byte[] noisy = new byte[noiseBeforeNextReply + f.length];
            System.arraycopy(f, 0, noisy, noiseBeforeNextReply, f.length);
            noiseBeforeNextReply = 0;
            for (int i = 0; i < noisy.length; i += 20)
                notifyApp(Arrays.copyOfRange(noisy, i, Math.min(i + 20, noisy.length)));
            return;
        }
        notifyApp(f);
    }

    /** Sends the last reply again, with its good CRC. */
    public synchronized void resend() {
        notifyApp(lastReply);
    }

    private void notifyApp(byte[] f) {
        if (Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            characteristic.setValue(f);
            app.onCharacteristicChanged(gatt, characteristic, f);
        }
    }

    /** CRC-16 over bytes 1..14: init 0xFFFF, reflected polynomial 0xA001. */
    private static int crc(byte[] f) {
        int crc = 0xFFFF;
        for (int i = 1; i < 15; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
