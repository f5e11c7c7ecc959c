package unnamed;

import java.util.zip.ZipEntry;

public final class ZipEntryNameFilter extends LambdaBase implements OneArgFunction {
    public static final ZipEntryNameFilter INSTANCE = new ZipEntryNameFilter();

    public ZipEntryNameFilter() {
        super(1);
    }

    public final Boolean matches(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        return StringReplacer.matches(name, StringDecoder.decode("", ""), false, 2, null);
    }

    @Override
    public Object invoke(Object obj) {
        return matches((ZipEntry) obj);
    }
}
