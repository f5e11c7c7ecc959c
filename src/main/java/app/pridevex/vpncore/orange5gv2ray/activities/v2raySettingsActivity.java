package app.pridevex.vpncore.orange5gv2ray.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import unnamed.PreferenceViewModel;

/**
 * The V2Ray settings screen: while it is open, its PreferenceViewModel copies every change of the
 * default prefs into the MMKV store that the V2Ray side reads. The settings it lists are named by
 * hidden keys, so it shows no rows of its own.
 */
public class v2raySettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ViewModelProvider(this).get(PreferenceViewModel.class).registerPreferenceListener();
    }
}
