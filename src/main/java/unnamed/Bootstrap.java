package unnamed;

import android.app.Application;

/**
 * The first step of the app's start (PrideVexApplication.onCreate): the static helpers that fall back
 * on an application context (NetworkUtils.getAppContext, used by the toasts and the package check)
 * get the application before anything else runs.
 */
public final class Bootstrap {
    public static void init(Application application) {
        NetworkUtils.appContext = application;
    }
}
