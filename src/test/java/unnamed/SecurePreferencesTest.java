package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    @Test
    public void keepsItsSaltUntilReset() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("secure", Context.MODE_PRIVATE);
        byte[] salt = new SecurePreferences(prefs).salt;
        assertEquals(16, salt.length);
        SecurePreferences again = new SecurePreferences(prefs);
        assertArrayEquals(salt, again.salt);
        again.initialize(true);
        assertFalse(Arrays.equals(salt, again.salt));
        assertArrayEquals(again.salt, new SecurePreferences(prefs).salt);
    }
}
