package com.garrevan.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Global;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An error code from the cloud becomes the text the error-code file gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Global.context = app;
        Constant.SOFT_PATH = dir.getRoot().getPath();
    }

    @Test
    public void codeBecomesItsTextUnknownTheGenericOne() throws Exception {
        write(Errors.ERROR_FILE_NAME, "-2001=密码错误\n");
        Errors.instance().readErrors();
        assertEquals("密码错误", Errors.instance().getError("-2001"));
        assertEquals("密码错误", Errors.instance().getError(-2001));
        assertEquals(app.getString(R.string.tip_server_unconnect), Errors.instance().getError("-9999"));
        assertNull(Errors.instance().getError(""));
    }

    @Test
    public void chineseFileServesWhenTheLocaleHasNone() throws Exception {
        write("Errorcodes_zh_CN.properties", "-2002=账号不存在\n");
        Errors.instance().readErrors();
        assertEquals("账号不存在", Errors.instance().getError("-2002"));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(dir.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
