package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SimCarrierChecker {

    @FunctionalInterface
    public interface ResultCallback {
        void onResult(boolean isSupported);
    }

    public static void checkAsync(final Context context, final ResultCallback callback) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.submit(() -> {
            boolean result;
            try {
                result = isTargetCarrier(context);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            if (callback != null) {
                callback.onResult(result);
            }

            executor.shutdown();
        });
    }

    public static boolean isTargetCarrier(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(StringDecoder.decode("", ""));

        if (telephonyManager == null) {
            return false;
        }

        final String operator = telephonyManager.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            return false;
        }

        final String mcc = operator.substring(0, 3);

        return mcc.equals(StringDecoder.decode("", ""))
                || mcc.equals(StringDecoder.decode("", ""))
                || mcc.equals(StringDecoder.decode("", ""))
                || mcc.equals(StringDecoder.decode("", ""))
                || mcc.equals(StringDecoder.decode("", ""))
                || mcc.equals(StringDecoder.decode("", ""));
    }
}
