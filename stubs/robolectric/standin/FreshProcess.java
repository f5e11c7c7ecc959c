package standin;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import unnamed.SettingsStore;
import unnamed.VpnSettings;

/**
 * Stands in for a fresh app process: Robolectric keeps the app's static fields from one test to the next, where a
 * phone starts each run in a new process. Before each test's Application is created (registered in
 * META-INF/services), the settings singleton, which holds the previous test's preference files, is dropped, and the
 * process-wide status hub forgets its listeners (screens of earlier tests), its log and its state.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        VpnSettings.instance = null;
        try {
            for (String name : new String[] {"stateListeners", "statsListeners", "logListeners", "entries"}) {
                Field field = SettingsStore.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Collection<?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SettingsStore.resetState();
    }
}
