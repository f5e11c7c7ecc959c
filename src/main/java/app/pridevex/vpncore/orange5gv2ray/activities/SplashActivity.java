/*
 * Splash screen: colors the status and navigation bars, animates a circular progress bar to 100
 * over 5000 ms, and after the same 5000 ms opens LoginActivity and finishes.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;

import unnamed.ColorIds;
import unnamed.LayoutIds;
import unnamed.ViewIds;

@SuppressLint({"NewApi", "CustomSplashScreen"})
public class SplashActivity extends OpenVPNClientBase {
    // Класс круглого прогресс бара
    public CircleProgressBar progressBar;

    // Запуск анимации и прогресса
    public final void startProgressAnimation() {
        // The initial color is replaced by the theme color right after the animation starts.
        progressBar.setColor(ContextCompat.getColor(this, ColorIds.d));
        // Its 5000 ms duration matches the navigation delay below, so the bar reaches 100 as the
        // screen changes.
        progressBar.animateTo(100, 5000);

        progressBar.setColor(getConfig().getThemeColor());

        // Переход через 5 секунд после старта
        new Handler(Looper.getMainLooper())
                .postDelayed(this::openLoginActivity, 5000);
    }

    // Открытие нового активити
    public void openLoginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        // NO_ANIMATION suppresses the transition; finish() drops the splash so Back does not
        // return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorIds.d));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.d));
        setContentView(LayoutIds.o);

        progressBar = findViewById(ViewIds.l0);

        // onCreate already runs on the main thread, so this runs immediately rather than being
        // queued.
        runOnUiThread(this::startProgressAnimation);
    }
}
