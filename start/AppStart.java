import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.ShadowOpenVPNClient;
import unnamed.ViewIds;

/**
 * The start command (README), not a test: opens the app under Robolectric the way a phone does. It starts the
 * backend stand-in (the native stand-in shadows come from robolectric.properties), creates the manifest's
 * Application, starts the launcher activity and then each activity the app starts, letting the app's own timers
 * run. On the login form it types -Dstart.user and -Dstart.password and presses the button. For each screen it
 * prints the name, the visible texts and the toasts, and saves a PNG into target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    int toasts = 0;

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty(ShadowOpenVPNClient.BOOTSTRAP, backend.url("/bootstrap"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/start").mkdirs();
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            Activity activity = controller.get();
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("screen " + name);
            boolean typed = false;
            intent = null;
            try {
                controller.setup();
                // up to 30 s of the app's time, with real time for the network to answer
                for (int ms = 0; ms < 30000 && intent == null; ms += 100) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    EditText user = activity.findViewById(ViewIds.P2);
                    if (!typed && user != null && ms >= 1000) {
                        user.setText(System.getProperty("start.user", ""));
                        ((EditText) activity.findViewById(ViewIds.N2)).setText(System.getProperty("start.password", ""));
                        System.out.println("  typed the user and password, pressed the login button");
                        activity.findViewById(ViewIds.L2).performClick();
                        typed = true;
                    }
                    printToasts();
                    intent = shadowOf(app).getNextStartedActivity();
                }
            } catch (RuntimeException e) {
                // as on a phone, an exception the app does not catch stops it
                System.out.println("  the app stopped: " + e);
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            if (root.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved target/start/" + name + ".png");
            }
            if (intent != null) {
                controller.pause().stop();
                if (activity.isFinishing()) {
                    controller.destroy();
                }
            }
        }
        backend.stop();
    }

    void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            boolean secret = text.getTransformationMethod() instanceof PasswordTransformationMethod;
            System.out.println("  text: " + (secret ? "*".repeat(text.length()) : text.getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // The app's toasts carry their own view: print its texts
    void printToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            StringBuilder line = new StringBuilder("  toast:");
            View view = shown.get(toasts).getView();
            if (view == null) {
                line.append(" \"").append(ShadowToast.getTextOfLatestToast()).append('"');
            } else {
                collect(view, line);
            }
            System.out.println(line);
        }
    }

    static void collect(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
