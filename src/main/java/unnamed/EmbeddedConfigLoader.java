package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Embedded config dosyalarını yöneten utility sınıfı
 */
public final class EmbeddedConfigLoader {
    public static final EmbeddedConfigLoader INSTANCE = new EmbeddedConfigLoader();

    /**
     * APK içindeki embedded config dosyalarını yükler
     */
    public static final void loadEmbeddedConfigs(Context context, VpnSettings vpnSettings) {
        try {
            String appPath = context.getApplicationInfo().sourceDir;
            ZipFile zipFile = new ZipFile(appPath);

            for (Iterator iterator = SequenceFilters.filter(IteratorSequences.asSequence(EnumerationUtils.toIterator(zipFile.entries())), ZipEntryNameFilter.INSTANCE).iterator(); iterator.hasNext();) {
                ZipEntry zipEntry = (ZipEntry) iterator.next();
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                byte[] bytes;
                try {
                    bytes = StreamUtils.readBytes(inputStream);
                } catch (Throwable th) {
                    Closeables.closeFinally(inputStream, th);
                    throw th;
                }
                Closeables.closeFinally(inputStream, null);
                vpnSettings.setTertiaryOverride(OpenVPNClientBase.Companion.decodeConfig(context, bytes, NetworkUtils.getAppSignature(context)));
            }
            zipFile.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Embedded config dosyalarını asenkron olarak yükler
     */
    public static final void loadEmbeddedConfigsAsync(final Context context, final VpnSettings vpnSettings) {
        final class LoadConfigsBlock extends SuspendBlock implements TwoArgFunction {
            public int label;

            public LoadConfigsBlock(Y5 continuation) {
                super(2, continuation);
            }

            @Override
            public final Y5 create(Object obj, Y5 continuation) {
                return new LoadConfigsBlock(continuation);
            }

            @Override
            public final Object execute(Object obj) {
                CoroutineSuspend.getSuspendedMarker();
                if (label != 0) {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                ResultChecks.throwOnFailure(obj);
                EmbeddedConfigLoader.loadEmbeddedConfigs(context, vpnSettings);
                return ho.a;
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                return start((ApiScope) obj, (Y5) obj2);
            }

            public final Object start(ApiScope scope, Y5 continuation) {
                return ((LoadConfigsBlock) create(scope, continuation)).execute(ho.a);
            }
        }
        CoroutineLauncher.launch(CoroutineScopes.create(DispatcherProvider.getDispatcher()), null, null, new LoadConfigsBlock(null), 3, null);
    }

    // Kontrol edilen istisnayı bildirmeden yeniden fırlatır
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
