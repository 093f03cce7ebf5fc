package cn.calmebex.scalesingle.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native stand-ins build and load in the one Robolectric sandbox all tests share, and the
 * camera serves the test JPEGs through CameraUtils' natives.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeStandInTest {

    @Test
    public void cameraServesTheFolderRoundAndRound() throws Exception {
        File dir = new File(getClass().getResource("/camera/frame1_tomato.jpg").toURI()).getParentFile();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        System.setProperty("yoyo.camera.dir", dir.getPath());

        assertEquals(1, CameraUtils.GetUvcNumber());
        CameraUtils.StopUvc();
        assertNull(CameraUtils.ShotUvc());
        assertEquals(0, CameraUtils.RunUvc());
        assertTrue(CameraUtils.GetStreamInfo().startsWith("64x48 "));
        byte[] first = CameraUtils.ShotUvc();
        int start = Arrays.asList(files).indexOf(Arrays.stream(files).filter(f -> {
            try {
                return Arrays.equals(Files.readAllBytes(f.toPath()), first);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().get());
        for (int i = 1; i <= files.length; i++) {
            assertArrayEquals(Files.readAllBytes(files[(start + i) % files.length].toPath()), CameraUtils.ShotUvc());
        }

        System.setProperty("yoyo.camera.dir", new File(dir, "none").getPath());
        assertEquals(0, CameraUtils.GetUvcNumber());
        assertEquals(-4, CameraUtils.RunUvc());
        System.setProperty("yoyo.camera.dir", dir.getPath());
    }

    @Test
    public void deviceLibraryAndEngineLibrariesLoad() {
        String code = ActivateUtils.machinecode();
        assertTrue(code.matches("[0-9A-F]{32}"));
        assertEquals(code, ActivateUtils.machinecode());
        assertTrue(ActivateUtils.getquery().contains(code));
        assertFalse(ActivateUtils.activateversion().isEmpty());
        for (String lib : new String[]{"MNN", "android_mnn", "liteenginecommon", "maprule", "liteenginemaprule"}) {
            System.loadLibrary(lib);
        }
    }
}
