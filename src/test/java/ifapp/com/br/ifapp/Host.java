package ifapp.com.br.ifapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import schoolserver.SchoolServer;

/**
 * The host's part that Robolectric leaves to a run: the school server stand-in (one per JVM, since
 * Globals reads its address once), the manifest's Picasso provider, and the main looper run until
 * the server's replies are in. Every test starts with start(), before anything loads Globals.
 */
public final class Host {
    /**
     * Built on the first touch of Host, so start() also starts the server before Globals reads
     * ifapp.baseUrl.
     */
    public static final SchoolServer SERVER = startServer();

    private Host() {
    }

    private static SchoolServer startServer() {
        // As on a device, so that Retrofit delivers its callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // -Difapp.data points at another data file; the sample file is relative to the working
            // directory.
            SchoolServer server = new SchoolServer(Paths.get(System.getProperty("ifapp.data", "stubs/server/sample-data.json")));
            server.start();
            System.setProperty("ifapp.baseUrl", server.address());
            System.setProperty("ifapp.mediaUrl", server.address());
            return server;
        } catch (IOException exc) {
            // A server that cannot start fails Host's initialisation, and with it every test.
            throw new IllegalStateException(exc);
        }
    }

    /** Call before any screen starts: Globals must read the server's address. */
    public static void start() {
        // Acquiring the client makes the host create the Picasso provider; the client is closed
        // right away.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("ifapp.com.br.ifapp.com.squareup.picasso").close();
    }

    /** Runs the main looper until no request to the server is left, then once more. */
    public static void settle() {
        // This cast holds only while Globals.RETROFIT is built on an OkHttpClient.
        Dispatcher dispatcher = ((OkHttpClient) Globals.RETROFIT.callFactory()).dispatcher();
        idleUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        // A reply's callback may be posted just as the count reaches zero; this idle runs it.
        shadowOf(getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        // Ten seconds at most, polled about every 20 ms; then the test fails.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            // Idling before the check lets an already met condition return without sleeping.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exc) {
                // With the flag set again, each later sleep throws at once, so the loop spins
                // until done or the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("timed out waiting for the app");
    }
}
