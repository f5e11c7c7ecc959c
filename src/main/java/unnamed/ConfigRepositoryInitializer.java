package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/** Creates the background coroutine scope of {@link ServerListViewModel}; it carries its own Job. */
public final class ConfigRepositoryInitializer extends Lambda implements Function0 {
    public static final ConfigRepositoryInitializer INSTANCE = new ConfigRepositoryInitializer();

    public ConfigRepositoryInitializer() {
        super(0);
    }

    @Override
    public final CoroutineScope invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }
}
