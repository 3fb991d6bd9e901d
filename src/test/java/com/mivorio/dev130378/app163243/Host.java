/*
 * Gives service tests one shared instance per service class, bind answers for the audio and
 * audio-cache services, and a loop that delivers started intents and runs main-looper work until a
 * condition holds. The constructor must run before any activity under test binds, because it
 * registers the binders that bindService hands back. Tests then fetch those same instances through
 * service() to inspect their state.
 */
package com.mivorio.dev130378.app163243;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app's services under Robolectric: one instance of each service,
 * binds answered with its binder, started intents delivered to it, posted work run. Media players
 * take any source, 5 s long.
 */
final class Host {
    /**
     * The Robolectric application whose shadow records started services and answers binds.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class and filled lazily by service(), so each class gets exactly one
     * created instance.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    Host() {
        // Every media source reports a duration of 5000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        bindable(AudioCacheService.class, "com.mivorio.dev130378.app163243.AudioCache.action.START");
        bindable(AudioService.class, "com.mivorio.dev130378.app163243.audio.action.START");
    }

    private void bindable(Class<? extends Service> type, String action) {
        // Creating the instance here, through service(), makes the binder given to binding clients
        // belong to the same object tests later inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
                new ComponentName(app, type), service(type).onBind(null));
    }

    <T extends Service> T service(Class<T> type) {
        // The first call builds the service and runs its onCreate; later calls return that cached
        // object.
        if (!services.containsKey(type))
            services.put(type, Robolectric.buildService(type).create().get());
        return type.cast(services.get(type));
    }

    /** Runs started services and posted work until the condition holds, for at most 10 s. */
    boolean await(BooleanSupplier done) throws Exception {
        // Each pass, about every 20 ms until 10 s have gone by, runs pending main-looper work,
        // drains the started-service queue, and only then tests the condition; false means time
        // ran out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Class.forName throws if the recorded component names no loadable class, and the
                // error propagates to the test.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // IntentService subclasses get a new instance per intent that handles it
                // synchronously; other services receive the intent on their single cached instance
                // with flags and start id 0.
                if (IntentService.class.isAssignableFrom(type))
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
                else
                    service(type).onStartCommand(intent, 0, 0);
                // Idling after each delivery lets work the service posted run before the next
                // queued intent.
                ShadowLooper.idleMainLooper();
            }
            if (done.getAsBoolean())
                return true;
        }
        return false;
    }
}
