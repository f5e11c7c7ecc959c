package unnamed;

import com.tencent.mmkv.MMKV;

/**
 * Creates the {@link MMKV} instance read by {@link ProfileImporter}.
 */
public final class MmkvFactory extends Lambda implements Function0 {
    public static final MmkvFactory INSTANCE = new MmkvFactory();

    public MmkvFactory() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
    }
}
