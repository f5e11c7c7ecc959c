package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvetec.ang.dto.ProfileItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Hysteria2LauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hysteria2LinkConfigIsWrittenAndTheCoreRunsOnItUntilStopped() throws Exception {
        ProfileItem p = ConfigConverter.INSTANCE.convert(
                "hysteria2://secret@hy.example.org:8443/?sni=hy.example.org&insecure=1&obfs=salamander&obfs-password=ob#HY");
        assertEquals(List.of("HY", "hy.example.org", "8443", "secret", "ob"),
                List.of(p.getRemarks(), p.getServer(), p.getServerPort(), p.getPassword(), p.getObfsPassword()));

        Context context = RuntimeEnvironment.getApplication();
        // The core's file name is a hidden text (empty), so the launcher runs the native library path itself
        File core = tmp.newFile("core");
        Files.copy(new File("stubs/hysteria2-core.sh").toPath(), core.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The copied file must be executable, or starting the process fails.
        assertTrue(core.setExecutable(true));
        context.getApplicationInfo().nativeLibraryDir = core.getAbsolutePath();
        File config = tmp.newFile("hy2.json");
        Files.write(config.toPath(), JsonSerializer.INSTANCE.toJson(ConfigConverter.INSTANCE.toHysteria2Bean(p, 10808))
                .getBytes(StandardCharsets.UTF_8));

        ProcessRunner runner = new ProcessRunner();
        runner.startCore(context, Hysteria2Launcher.instance.buildArgs(context, config));
        Process process = runner.process;
        try {
            // Only the first output line is read, so every expected fragment must appear in that
            // one line.
            String printed = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            for (String part : List.of("\"server\":\"hy.example.org:8443\"", "\"auth\":\"secret\"", "\"insecure\":true",
                    "\"password\":\"ob\"", "\"listen\":\"127.0.0.1:10808\"")) {
                assertTrue(printed, printed.contains(part));
            }
            assertTrue(process.isAlive());
        } finally {
            // Destroying in finally ends the process even when an assertion fails; waitFor then
            // limits the wait for exit to five seconds.
            process.destroy();
        }
        assertTrue(process.waitFor(5, TimeUnit.SECONDS));
        assertFalse(process.isAlive());
    }
}
