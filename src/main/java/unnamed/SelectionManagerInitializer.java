package unnamed;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Creates the list-change signal of {@link ServerListViewModel}: a position, -1 for the whole list. */
public final class SelectionManagerInitializer extends Lambda implements Function0 {
    public static final SelectionManagerInitializer INSTANCE = new SelectionManagerInitializer();

    public SelectionManagerInitializer() {
        super(0);
    }

    @Override
    public final MutableLiveData<Integer> invoke() {
        return new MutableLiveData<>();
    }
}
