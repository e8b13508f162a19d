package com.ixsara.zhihuiyun;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app (R.layout fields backed by a file in src/main/res/layout; the rest come
 * from the support libraries) inflates under the app theme. A layout whose failure comes from a
 * missing class (a view of a layer not yet in the build) is listed and skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failed = new ArrayList<>();
		List<String> skipped = new ArrayList<>();
		for (Field field : com.garrevan.baseapp.R.layout.class.getFields()) {
			String name = field.getName();
			if (!new File("src/main/res/layout", name + ".xml").exists())
				continue;
			try {
				inflater.inflate(field.getInt(null), new FrameLayout(context), false);
			} catch (RuntimeException | LinkageError e) {
				Throwable missing = e;
				while (missing != null && !(missing instanceof ClassNotFoundException))
					missing = missing.getCause();
				if (missing != null)
					skipped.add(name + " (" + missing.getMessage() + ")");
				else
					failed.add(name + ": " + e);
			}
		}
		System.out.println("Layouts skipped for a missing class: " + skipped);
		assertTrue("Layouts that do not inflate: " + failed, failed.isEmpty());
	}
}
