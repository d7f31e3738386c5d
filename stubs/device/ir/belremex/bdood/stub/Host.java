package ir.belremex.bdood.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import ir.belremex.bdood.model.network.NetworkConfig;
import ir.belremex.bdood.service.LocationCollectorService;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of a run under Robolectric: the replacement server on this machine, the app
 * pointed at it, and the main looper run while the server's answers arrive.
 */
public final class Host {
    private static BdoodServer server;
    private static int port;

    static {
        // As on a device, Retrofit hands its answers to the main looper: it looks for Dalvik once.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private Host() {
    }

    /**
     * A server with fresh state, always on the same port: the app reads BASE_URL only once, when
     * ApiProvider first loads.
     */
    public static synchronized BdoodServer freshServer() {
        try {
            if (server != null)
                server.stop();
            server = new BdoodServer();
            server.start(port);
            port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
            NetworkConfig.BASE_URL = server.baseUrl();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a device has done before the splash runs: the install-time network permissions
     * granted, and the location service created when the app binds it.
     */
    public static void prepare(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationCollectorService.class),
                Robolectric.buildService(LocationCollectorService.class).create().get().onBind(null));
    }

    /** Runs the main looper, its clock included, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /**
     * A Robolectric plugin (named in META-INF/services), run before each test resets the main
     * looper: the last test's app calls (OkHttp names its thread after the call) and lock timers
     * end first, so what they post is dropped with the old queue instead of run in this test.
     */
    public static final class Settle implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                    .anyMatch(n -> n.startsWith("OkHttp http") || n.startsWith("Timer-")))
                LockSupport.parkNanos(10_000_000);
        }
    }
}
