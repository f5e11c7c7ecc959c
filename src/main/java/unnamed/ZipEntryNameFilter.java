/*
 * A predicate on zip entries: true when the entry name ends with a fixed suffix, compared
 * case-sensitively. EmbeddedConfigLoader uses it to choose which APK entries to read and decode.
 */
package unnamed;

import java.util.zip.ZipEntry;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ZipEntryNameFilter extends Lambda implements Function1 {
    public static final ZipEntryNameFilter INSTANCE = new ZipEntryNameFilter();

    public ZipEntryNameFilter() {
        super(1);
    }

    public final Boolean matches(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        return StringsKt.endsWith(name, StringDecoder.decode("", ""), false);
    }

    @Override
    public Object invoke(Object obj) {
        return matches((ZipEntry) obj);
    }
}
