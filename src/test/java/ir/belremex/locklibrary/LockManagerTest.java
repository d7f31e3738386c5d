/*
 * Runs LockManager with the BleV21 transport and a ProtocolManager against a FakeLock at MAC, and
 * checks the result or failure handed to its callback. Each test prepares the lock, and then start
 * builds the manager, inits it and sends two Bluetooth state broadcasts. The host receiver turns
 * these broadcasts into changeBluetoothState and start calls. The callback stores the outcome with
 * its looper time, and the test polls for it with waitUntil.
 */
package ir.belremex.locklibrary;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import ir.belremex.locklibrary.bluetooth.v21.BleV21;
import ir.belremex.locklibrary.lock.LockManager;
import ir.belremex.locklibrary.protocol.ProtocolManager;
import ir.belremex.locklibrary.protocol.ProtocolManager.ActionEnum;
import ir.belremex.locklibrary.protocol.ProtocolManager.ProcessFailEnum;
import ir.belremex.locklibrary.protocol.ProtocolManager.ProcessResultEnum;
import ir.belremex.locklibrary.stub.FakeLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockManagerTest {

    /**
     * The address the manager looks for. Each FakeLock is made with this address, and when no lock
     * is advertised the scan finds nothing.
     */
    private static final String MAC = "C8:47:8C:00:00:01";
    private Context context;
    private BluetoothAdapter adapter;
    private LockManager lockManager;
    /**
     * Volatile because the callback can run on a thread other than the test's, which polls these
     * fields.
     */
    private volatile Object result;
    private volatile long resultAt;

    /** The host's receiver, as MainActivity and RentingActivity have it. */
    private final BroadcastReceiver host = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives ERROR and matches neither branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Clearing inited means a second off broadcast does not call changeBluetoothState
            // again until the next init; start runs only while the manager is not started.
            if (state == BluetoothAdapter.STATE_OFF && lockManager.inited) {
                lockManager.inited = false;
                lockManager.changeBluetoothState();
            } else if (state == BluetoothAdapter.STATE_ON && !lockManager.isStarted) {
                lockManager.start();
            }
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        context.registerReceiver(host, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private void start(ActionEnum action, String time) {
        lockManager = new LockManager(context, new BleV21(), new ProtocolManager(42, "0123456789", time, action),
                MAC, new LockManager.ResultCallback() {
            @Override
            public void onProcessFail(ProcessFailEnum error) {
                done(error);
            }

            @Override
            public void onProcessResult(ProcessResultEnum processResult) {
                done(processResult);
            }
        });
        lockManager.init();
        // Each broadcast carries the adapter's state at send time, so these two report what init,
        // and then the receiver's reaction, left it in; the trailing comments name the states
        // expected.
        stateChanged(); // off
        stateChanged(); // on
    }

    private void done(Object r) {
        // Taken from the Robolectric clock, which waitUntil advances, so tests compare it with
        // durations of looper time.
        resultAt = SystemClock.uptimeMillis();
        result = r;
    }

    private void stateChanged() {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
        // The broadcast is delivered on the paused main looper, so it is idled to run the receiver
        // before returning.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper on a fast clock while ProtocolManager's timers run in real time. */
    private boolean waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // The deadline is in real time. With ms at 15000 there are at most about 750 passes of 20
        // ms sleep, advancing the looper clock by up to about 375 s.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // Checked once more so that a condition met on the last pass still counts.
        return condition.getAsBoolean();
    }

    private Object result() throws InterruptedException {
        // Returns null when nothing arrives within 15 s of real time, which then fails the
        // caller's assertEquals.
        waitUntil(() -> result != null, 15000);
        return result;
    }

    @Test
    public void unlockOpensTheLock() throws Exception {
        FakeLock lock = new FakeLock(MAC, false);
        lock.advertise();
        start(ActionEnum.ACTION_SCAN, "240102030405");
        assertEquals(ProcessResultEnum.IS_OPEN, result());
        assertTrue(lock.open);
    }

    @Test
    public void queryOfLockedLockGivesIsLock() throws Exception {
        FakeLock lock = new FakeLock(MAC, false);
        lock.advertise();
        start(ActionEnum.ACTION_QUERY, "000000");
        assertEquals(ProcessResultEnum.IS_LOCK, result());
        assertFalse(lock.open);
    }

    @Test
    public void lockOutOfRangeIsNotFoundAfterScanTimeout() throws Exception {
        long begin = SystemClock.uptimeMillis();
        start(ActionEnum.ACTION_SCAN, "240102030405");
        assertEquals(ProcessFailEnum.RESULT_DEVICE_NOT_FOUND, result());
        // With no lock advertised, the failure comes only once the scan timeout passes, at least
        // 32000 ms of looper time after the start.
        assertTrue(resultAt - begin >= 32000);
    }

    @Test
    public void aNewScanRestartsTheScanTimeout() throws Exception {
        long begin = SystemClock.uptimeMillis();
        start(ActionEnum.ACTION_SCAN, "240102030405");
        // Together with the next idle, 20000 ms of looper time pass, which is still before the
        // first scan's 32000 ms timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(200); // the scan thread posts its timeout
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(18000));
        // The rider tries again before the first scan's timeout.
        lockManager.init();
        stateChanged(); // off
        stateChanged(); // on
        assertEquals(ProcessFailEnum.RESULT_DEVICE_NOT_FOUND, result());
        // 20000 + 32000 = 52000: the failure follows the second scan's full timeout, so the first
        // scan's timeout did not end the process.
        assertTrue(resultAt - begin >= 52000);
    }

    @Test
    public void replyAfterNoiseAndSplitOverNotificationsIsRead() throws Exception {
        FakeLock lock = new FakeLock(MAC, false);
        lock.advertise();
        // The lock's next reply comes with noiseBeforeNextReply set to 24, and the unlock must
        // still complete.
        lock.noiseBeforeNextReply = 24;
        start(ActionEnum.ACTION_SCAN, "240102030405");
        assertEquals(ProcessResultEnum.IS_OPEN, result());
        assertTrue(lock.open);
    }

    @Test
    public void lockWithAnotherKeyFailsAuth1() throws Exception {
        // A lock built with another key fails the first authentication step and stays closed.
        FakeLock lock = new FakeLock(MAC, "OTHERKEY", false);
        lock.advertise();
        start(ActionEnum.ACTION_SCAN, "240102030405");
        assertEquals(ProcessFailEnum.RESULT_AUTHOR_AUTH_1, result());
        assertFalse(lock.open);
    }

    @Test
    public void replyWithBadCrcIsIgnored() throws Exception {
        FakeLock lock = new FakeLock(MAC, false);
        lock.advertise();
        lock.corruptNextReply = true;
        start(ActionEnum.ACTION_SCAN, "240102030405");
        // The lock has received one frame and answered it with a corrupted reply.
        assertTrue(waitUntil(() -> lock.frames == 1, 15000));
        // A valid Auth1 reply would bring Auth2 after 0.5 s.
        assertFalse(waitUntil(() -> result != null || lock.frames > 1, 2000));
        // After the lock resends its reply the unlock completes, so the corrupt copy was dropped
        // without ending the process.
        lock.resend();
        assertEquals(ProcessResultEnum.IS_OPEN, result());
        assertTrue(lock.open);
    }
}
