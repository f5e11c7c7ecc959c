/*
 * Builds a settings screen in code from the OPTIONS table. onCreate places an OptionsFragment in
 * the activity's content view, and the fragment turns each row of OPTIONS into a text preference
 * whose key, default and title come from the row's three columns. Values are stored in the default
 * shared preferences under the PREF_ keys, so code that reads them must use these same constants.
 */
package net.openvpn.openvpn;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import unnamed.StringRes;

/**
 * The OpenVPN settings screen: the connection options that go with every OpenVPN connect request,
 * kept in the default prefs (OpenVPNClientBase.init_default_preferences writes their defaults).
 */
public class OpenVPNPrefs extends AppCompatActivity {
    /**
     * The keys under which each option is stored. A row in OPTIONS must use one of them as its
     * first column for the screen to edit that value.
     */
    public static final String PREF_TCP_KEEPALIVE = "PREF_TCP_KEEPALIVE";
    public static final String PREF_TCP_REUSE_ADDRESS = "PREF_TCP_REUSE_ADDRESS";
    public static final String PREF_FRAGMENT = "PREF_FRAGMENT";
    public static final String PREF_PORT = "PREF_PORT";

    // key, default value, title
    public static final Object[][] OPTIONS = {
            {PREF_TCP_KEEPALIVE, "true", StringRes.openvpnPrefKeepAlive},
            {PREF_TCP_REUSE_ADDRESS, "false", StringRes.openvpnPrefReuseAddress},
            {PREF_FRAGMENT, "0", StringRes.openvpnPrefFragment},
            {PREF_PORT, "", StringRes.openvpnPrefPort},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After a configuration change the fragment manager restores the
        // existing fragment itself, and replacing it again would throw that one away and build a
        // new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new OptionsFragment()).commit();
        }
    }

    public static class OptionsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            // Columns are read by position and cast: column 0 must be a String key and column 2 an
            // Integer string resource id, or a ClassCastException is thrown here. Every option,
            // even the true/false ones, is edited as text.
            for (Object[] option : OPTIONS) {
                EditTextPreference pref = new EditTextPreference(requireContext());
                pref.setKey((String) option[0]);
                // The default is written only when the key has no stored value yet, so "true" for
                // PREF_TCP_KEEPALIVE applies on first use and never overwrites an edit.
                pref.setDefaultValue(option[1]);
                pref.setTitle((Integer) option[2]);
                // The summary shows the stored text. An empty value such as PREF_PORT's default
                // shows the library's not-set text instead.
                pref.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
                screen.addPreference(pref);
            }
            setPreferenceScreen(screen);
        }
    }
}
