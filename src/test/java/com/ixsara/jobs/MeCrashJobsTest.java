package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrevan.base.define.Constant;
import com.ixsara.cloudstub.SmtpStub;
import com.ixsara.host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A crash is written to the log folder and mailed, with the code's mail settings, at the next start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeCrashJobsTest {
	@Rule
	public final AppHost host = new AppHost();
	private SmtpStub smtp;

	@Before
	public void start() throws Exception {
		smtp = new SmtpStub();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.port()));
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		smtp.stop();
	}

	@Test
	public void aCrashIsLoggedAndMailedAtTheNextStart() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom in a worker");
		}, "worker");
		worker.start();
		worker.join();
		File[] logs = new File(Constant.LOG_PATH).listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom in a worker"));
		host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		assertTrue(host.await(() -> smtp.mails().size() == 1, 5000));
		String mail = smtp.mails().get(0);
		assertTrue(mail, mail.contains("To: crashreporter@receiver.example") && mail.contains("From: crashreporter@sender.example")
				&& mail.contains("Subject: Smart Home crash report") && mail.contains("boom in a worker"));
		assertFalse(logs[0].exists());
	}
}
