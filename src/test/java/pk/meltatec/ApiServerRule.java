package pk.meltatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import pk.meltatec.seeker.Navigator;
import stubserver.ApiServer;

/**
 * Starts the replacement web API (stubs/server) for one test, with fresh state, and points the app
 * at it (its routes and its suggestion socket). Use:
 * {@code @Rule public ApiServerRule api = new ApiServerRule();}, then api.server.store.
 */
public class ApiServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new ApiServer();
        Navigator.appName = server.url();
        Navigator.appFlavor = server.url();
        Navigator.suggestionSocketUrl = server.suggestions.url();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, where tasks such as ApiRequestTask report, until the condition holds;
     * fails after 10 seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
