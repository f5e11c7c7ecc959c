package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 广播发送器对象
 * 
 * 向应用内其他组件发送带有消息代码和数据的广播
 */
public final class BroadcastSender {
    
    // 单例实例
    public static final BroadcastSender INSTANCE = new BroadcastSender();

    /**
     * 发送广播消息
     * 
     * 内部通用方法，用于发送应用内广播，发送失败时忽略异常
     * 
     * @param context 上下文对象
     * @param action 广播动作
     * @param code 消息代码
     * @param content 序列化数据对象
     */
    public final void sendBroadcast(Context context, String action, int code, Serializable content) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setPackage(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), code);
            intent.putExtra(StringDecoder.decode("", ""), content);
            context.sendBroadcast(intent);
        } catch (Exception ignored) {
            // 忽略异常，避免广播发送失败影响程序运行
        }
    }

    /**
     * 以第一个广播动作发送消息
     * 
     * @param context 上下文对象
     * @param code 消息代码
     * @param content 序列化数据
     */
    public final void broadcastFirstAction(Context context, int code, Serializable content) {
        Intrinsics.checkNotNull(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNull(content, StringDecoder.decode("", ""));
        sendBroadcast(context, StringDecoder.decode("", ""), code, content);
    }

    /**
     * 以第二个广播动作发送消息
     * 
     * @param context 上下文对象
     * @param code 消息代码
     * @param content 序列化数据
     */
    public final void broadcastSecondAction(Context context, int code, Serializable content) {
        Intrinsics.checkNotNull(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNull(content, StringDecoder.decode("", ""));
        sendBroadcast(context, StringDecoder.decode("", ""), code, content);
    }
}
