/*
 * Copies changes from the app's default SharedPreferences into an MMKV store. The MMKV instance is
 * created lazily by MmkvFactory the first time getMmkv is called. A caller must call
 * registerPreferenceListener before any change is mirrored, and onCleared unregisters the listener
 * when the ViewModel is cleared. Each change callback chooses, from the key alone, whether to copy
 * the new value as a boolean, a string or a string set and which default to use when the key is
 * absent. Keys it does not recognise are not copied.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 偏好设置视图模型类
 * 
 * 继承自AndroidViewModel，实现SharedPreferences.OnSharedPreferenceChangeListener接口
 * 监听SharedPreferences变化并同步到MMKV存储
 */
public final class PreferenceViewModel extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    // MMKV实例的懒加载属性
    public final Lazy mmkvLazy;

    /**
     * 构造函数
     * 
     * @param application Android应用实例
     */
    public PreferenceViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNull(application, StringDecoder.decode("", ""));
        // 初始化MMKV懒加载实例
        this.mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);
    }

    /**
     * 清理资源
     * 
     * 取消注册SharedPreferences变化监听器
     * 避免内存泄漏
     */
    @Override
    public void onCleared() {
        // Unregisters from the same getDefaultPrefs object that registerPreferenceListener used,
        // so that no callback reaches this ViewModel after it is cleared.
        PrideVexApplication.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(this);
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        super.onCleared();
    }

    /**
     * 获取MMKV实例
     * 
     * 通过懒加载方式获取MMKV存储实例
     * 
     * @return MMKV实例
     */
    public final MMKV getMmkv() {
        // The first call runs MmkvFactory; later calls return the same cached instance.
        // LazyKt.lazy with only an initializer is synchronized, so concurrent first calls still
        // create one instance.
        return (MMKV) mmkvLazy.getValue();
    }

    /**
     * 注册偏好设置监听器
     * 
     * 注册当前类为SharedPreferences变化监听器
     * 开始监听偏好设置的变化
     */
    public final void registerPreferenceListener() {
        // The constructor does not register the listener, so onSharedPreferenceChanged only starts
        // firing after this call.
        PrideVexApplication.getDefaultPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * SharedPreferences变化回调方法
     * 
     * 当偏好设置发生变化时自动调用
     * 根据变化的键更新MMKV存储中的对应值
     * 
     * @param sharedPreferences 变化的SharedPreferences实例
     * @param key 变化的键名
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fails fast on a null preferences object before any key is examined.
        Intrinsics.checkNotNull(sharedPreferences, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");

        // A null key copies nothing. Android passes a null key after clear() on newer platform
        // levels.
        if (key != null) {
            // 跳出到 stringValue 之后的键按字符串同步，switch 之后的键按布尔值同步
            stringValue:
            {
                // The switch picks a case by hashCode, and each case then confirms the key with
                // equals because different strings can share a hash. If a hash matches but equals
                // fails, the method returns without copying anything. A confirmed case ends in one
                // of three ways: break stringValue goes to the shared string copy at the end, a
                // plain break goes to the shared boolean copy, and a braced case copies its own
                // value and returns.
                switch (key.hashCode()) {
                    case -1910065640:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -1909446324:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -1718014385:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -1717226734: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // Unlike the shared boolean path below, this key falls back to true when
                        // the preference is absent.
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    case -1299698113:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -802623608: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // The string fallback here comes from a StringDecoder constant rather than
                        // the literal "" used by the shared string path.
                        getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    }
                    case -783427457:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case -740927166:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -725812793:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -691948295:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -534189624: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // Handled inline like the case above, with its own StringDecoder fallback
                        // instead of "".
                        getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    }
                    case -473904161:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case -255866035:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 361622204:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case 535711524:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case 694952602:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 774988273:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 884186182:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case 1060325085:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1105294893:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1162431150: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // This is the second boolean key that falls back to true. Every other
                        // boolean key falls back to false.
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    case 1202848693: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            // The only key copied as a string set. If the key is absent, an empty
                            // set is stored, so the MMKV value is never left stale.
                            mmkv.encode(key, sharedPreferences.getStringSet(key, SetsKt.emptySet()));
                        }
                        return;
                    }
                    case 1214153284:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case 1254054971:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1307046162:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1341101704:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break;
                    case 1757397293:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    case 1791749558: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // This is a boolean copied inline with a false fallback, which matches the
                        // shared boolean path.
                        getMmkv().encode(key, sharedPreferences.getBoolean(key, false));
                        return;
                    }
                    case 1974004137: {
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        // This is a string copied inline with a "" fallback, which matches the
                        // shared string path.
                        getMmkv().encode(key, sharedPreferences.getString(key, ""));
                        return;
                    }
                    case 2133055988:
                        if (!key.equals(StringDecoder.decode("", ""))) {
                            return;
                        }
                        break stringValue;
                    default:
                        // A hash outside the known set returns at once, so unrelated preference
                        // writes cost one hashCode and nothing more.
                        return;
                }
                // 布尔值设置，默认 false
                MMKV mmkv = getMmkv();
                // Reached by the plain break in cases such as -783427457 and 694952602. The value
                // is read as a boolean that falls back to false.
                if (mmkv != null) {
                    mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                }
                return;
            }
            // 字符串设置，默认空字符串
            MMKV mmkv = getMmkv();
            // Reached by any break stringValue, for example case -1910065640. The value is read as
            // a string that falls back to "".
            if (mmkv != null) {
                mmkv.encode(key, sharedPreferences.getString(key, ""));
            }
        }
    }
}
