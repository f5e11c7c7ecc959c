package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvInitializer extends LambdaBase implements NoArgFunction {
    public static final MmkvInitializer INSTANCE = new MmkvInitializer();

    public MmkvInitializer() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.t(StringDecoder.decode("", ""), 2);
    }
}
