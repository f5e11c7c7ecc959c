/*
 * Opens the installed APK as a zip archive and keeps only the entries that ZipEntryNameFilter
 * accepts. Each accepted entry is read fully and decoded by
 * OpenVPNClientBase.Companion.decodeConfig with the app signature, and the result is stored
 * through VpnSettings.setTertiaryOverride. Every match writes the same setting, so when several
 * entries match, only the last one's result remains. loadEmbeddedConfigsAsync runs the same work
 * inside a coroutine on the IO dispatcher.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Embedded config dosyalarını yöneten utility sınıfı
 */
public final class EmbeddedConfigLoader {
    public static final EmbeddedConfigLoader INSTANCE = new EmbeddedConfigLoader();

    /**
     * APK içindeki embedded config dosyalarını yükler
     */
    public static final void loadEmbeddedConfigs(Context context, VpnSettings vpnSettings) {
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the app's base APK file, which is readable as an ordinary
            // zip archive.
            String appPath = context.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(appPath);

            // The entry enumeration is wrapped as a lazy sequence, so the name filter runs entry
            // by entry as the loop advances.
            for (Iterator iterator = SequencesKt.filter(SequencesKt.asSequence(CollectionsKt.iterator(zipFile.entries())), ZipEntryNameFilter.INSTANCE).iterator(); iterator.hasNext();) {
                ZipEntry zipEntry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                byte[] bytes;
                try {
                    bytes = ByteStreamsKt.readBytes(inputStream);
                } catch (Throwable th) {
                    // closeFinally closes the entry stream and attaches any close error to th as
                    // suppressed, so the read failure stays the one that propagates.
                    CloseableKt.closeFinally(inputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(inputStream, null);
                // The app signature is looked up again for every matching entry and passed as the
                // decoding input.
                vpnSettings.setTertiaryOverride(OpenVPNClientBase.Companion.decodeConfig(context, bytes, NetworkUtils.getAppSignature(context)));
            }
            zipFile.close();
        } catch (Throwable th) {
            CloseableKt.closeFinally(zipFile, th);
            // The zip is closed with the original error attached, then that same throwable is
            // rethrown unchanged without being declared as a checked exception.
            throw sneakyThrow(th);
        }
    }

    /**
     * Embedded config dosyalarını asenkron olarak yükler
     */
    public static final void loadEmbeddedConfigsAsync(final Context context, final VpnSettings vpnSettings) {
        // A hand-built coroutine body. label starts at 0 and the body never suspends, so
        // invokeSuspend runs the whole load in one call.
        final class LoadConfigsBlock extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public LoadConfigsBlock(Continuation continuation) {
                super(2, continuation);
            }

            @Override
            public final Continuation create(Object obj, Continuation continuation) {
                return new LoadConfigsBlock(continuation);
            }

            @Override
            public final Object invokeSuspend(Object obj) {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                // Rethrows if the coroutine was resumed with a failure result before the body ran.
                ResultKt.throwOnFailure(obj);
                EmbeddedConfigLoader.loadEmbeddedConfigs(context, vpnSettings);
                return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                return start((CoroutineScope) obj, (Continuation) obj2);
            }

            public final Object start(CoroutineScope scope, Continuation continuation) {
                return ((LoadConfigsBlock) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
        // Each call creates a fresh scope on the IO dispatcher that is tied to no lifecycle. The
        // returned Job is not kept, so callers cannot wait for or cancel the load.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadConfigsBlock(null));
    }

    // Kontrol edilen istisnayı bildirmeden yeniden fırlatır
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
