package com.vallaria.yoyodata.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.vallaria.yoyodata.YoyoDataUtils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedRecordUtilTest {
    /** "isStudy" is written by the main process and read by the CameraService process: a write to the file is seen. */
    @Test
    public void readsWhatAnotherProcessWrote() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        YoyoDataUtils.init(app);
        SharedRecordUtil sp = SharedRecordUtil.Companion.getInstance();
        sp.saveDbInfo("isStudy", true);
        sp.saveDbInfo("cameraMode", 2);
        assertTrue(sp.getDbBoolean("isStudy", false));

        File file = new File(app.getDataDir(), "shared_prefs/yoyo_sdk_record.xml");
        assertTrue(file.exists());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "<boolean name=\"isStudy\" value=\"false\" />\n<int name=\"cameraMode\" value=\"1\" />\n</map>\n").getBytes("UTF-8"));
        }
        file.setLastModified(System.currentTimeMillis() + 5000);

        assertFalse(sp.getDbBoolean("isStudy", true));
        assertEquals(1, sp.getDbInt("cameraMode", 0));
    }
}
