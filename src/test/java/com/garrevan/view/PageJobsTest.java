package com.garrevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garrevan.base.define.Constant;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.view.action.TimerAction;
import com.garrevan.view.custom.CircularSeekBar;
import com.garrevan.view.custom.WaterWave;
import com.garrevan.view.core.IViewAction;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.ChartView;
import com.garrevan.view.widget.PageView;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.OKHttpProcessor;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixsara.cloudstub.CloudStub;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the page engine on the test lamp's page zip (acme_lamp_l1_1.zip: config.xml with
 * the home card, design.xml with the control page, resources/zh_CN.properties), unpacked and
 * loaded by DeviceLoadUtil, built by ViewManager and shown in the engine's own PageView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageJobsTest {
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	private final List<String> sent = new ArrayList<>();
	private Device device;
	private PageView activity;
	private XmlContainer page;

	@Before
	public void openThePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.context = app;
		Constant.SOFT_PATH = sdcard.getRoot().getPath();
		try (InputStream zip = getClass().getResourceAsStream("acme_lamp_l1_1.zip")) {
			Files.copy(zip, new File(sdcard.getRoot(), "acme_lamp_l1_1.zip").toPath());
		}
		// unpacked on a thread of its own, which then loads the texts and the config
		DeviceLoadUtil.localCheck("acme_lamp_l1_1.zip", "acme_lamp_l1", "lamp01");
		device = new Device();
		device.setId("LAMP000001");
		device.setModelId("lamp01");
		device.setFirm("acme");
		device.setProduct("lamp");
		device.setModel("l1");
		device.setResVer("1");
		await(() -> FileUtil.sdcardFileExist("acme_lamp_l1", "design.xml") && I18nManager.getString(device, "@title") != null);
		ViewGlobal.viewAction = (IViewAction) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IViewAction.class}, (proxy, method, args) -> {
					sent.add(method.getName() + Arrays.toString(args));
					return method.getReturnType() == boolean.class ? true : null;
				});
		ViewManager.loadPreview(device);
		ViewManager.loadMain(device);
		activity = open(new Intent(app, PageView.class).putExtra("pageName", "root").putExtra("deviceId", device.getId()));
		page = ViewManager.getContainer(device.getId(), true);
	}

	@Test
	public void showsThePageAndCardSendsACommandAndShowsTheStatus() throws Exception {
		XmlContainer card = ViewManager.getContainer(device.getId(), false);
		card.getRootView().show();
		assertEquals("Desk lamp", text(card, "title"));
		assertEquals("Desk lamp", text(page, "title"));
		ViewManager.initView(device, new JSONObject("{\"as\":{\"1\":\"0\"}}"));
		assertEquals("Off", text(page, "state"));
		assertEquals("Off", text(card, "state"));

		click("on");
		assertEquals("On", text(page, "state"));
		assertEquals("[sendPost[LAMP000001, 1, 1]]", sent.toString());
		ViewManager.recovery(device.getId(), new String[] {"1"});
		assertEquals("Off", text(page, "state"));

		ViewManager.updateView(device, new JSONObject("{\"as\":{\"1\":\"1\"}}"));
		assertEquals("On", text(page, "state"));
		assertEquals("On", text(card, "state"));
	}

	@Test
	public void aTimerCountsUpToItsEnd() throws Exception {
		click("start");
		await(() -> "Done".equals(text(page, "count")));
		assertEquals("2", page.getAction("tmr").getValue());
		assertFalse(((TimerAction) page.getAction("tmr")).isRunning());
		// a step past the end (0, 2, 4 with end 3) ends the timer too
		click("startOver");
		await(() -> "Done".equals(text(page, "count2")));
		assertEquals("4", page.getAction("tmr2").getValue());
		assertFalse(((TimerAction) page.getAction("tmr2")).isRunning());
	}

	@Test
	public void aWebViewBridgesItsConfiguredPageButNotASearch() throws Exception {
		com.garrevan.view.widget.WebView search = web(null), menu = web("http://127.0.0.1/menu");
		assertNull(shadowOf((android.webkit.WebView) search.getView()).getJavascriptInterface("menuJs"));
		assertTrue(shadowOf((android.webkit.WebView) menu.getView()).getJavascriptInterface("menuJs") != null);
	}

	private com.garrevan.view.widget.WebView web(String url) {
		com.garrevan.view.widget.WebView web = new com.garrevan.view.widget.WebView(activity);
		web.setXmlContainer(page);
		if (url != null) {
			web.setAttribute("url", url);
		}
		web.show();
		return web;
	}

	@Test
	public void aWaveKeepsItsWidthAndHeight() throws Exception {
		WaterWave wave = (WaterWave) page.getView("wave").getView();
		assertEquals((int) page.getValue("40"), field(wave, "mWaveWidth"));
		assertEquals((int) page.getValue("8"), field(wave, "mWaveHeight"));
	}

	@Test
	public void aDialWithoutMaxCountsTurnsAndARecordKeepsCommasInItsLastField() throws Exception {
		CircularSeekBar dial = (CircularSeekBar) page.getView("dial").getView();
		((CircularSeekBar.OnCircularSeekBarChangeListener) field(dial, "listener")).onProgressChanged(dial, 30, true, 2);
		assertEquals("130", text(page, "dialValue"));
		click("save");
		await(() -> "1".equals(text(page, "saved")));
		assertEquals("a,b", new JSONObject(DBUtil.instance().queryFirstCommonData("note", null, null)).getJSONObject("data").getString("DATA2"));
	}

	@Test
	public void aChartIsDrawnAndChangedAndAListShowsItsRows() throws Exception {
		ChartView chart = (ChartView) page.getView("usage");
		assertTrue(((ViewGroup) chart.getView()).getChildAt(0) instanceof GraphicalView);
		assertEquals(8, chart.getYAxisMax(), 0);
		click("more");
		assertEquals(13, chart.getYAxisMax(), 0);
		android.widget.ListView rooms = (android.widget.ListView) page.getView("rooms").getView();
		await(() -> rooms.getAdapter().getCount() == 2);
	}

	@Test
	public void anHttpRequestRunsTheCallbackOfItsOutcome() throws Exception {
		CloudStub cloud = new CloudStub();
		Server.httpServer_V20 = "http://127.0.0.1:" + cloud.start(0, 0, 0)[0] + "/v2.0";
		MachtalkSDKGlobal.user = new User();
		MachtalkSDKGlobal.isConnected = true;
		HttpProxy.init(new OKHttpProcessor());
		try {
			click("ask");
			await(() -> "Reachable".equals(text(page, "ip")));
			click("askWrong");
			await(() -> "Please log in first".equals(text(page, "ip")));
		} finally {
			MachtalkSDKGlobal.isConnected = false;
			cloud.stop();
		}
	}

	@Test
	public void aSubPageOpensWithItsDialogAndGoesBack() throws Exception {
		click("open");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("settings", next.getStringExtra("pageName"));
		PageView settings = open(next);
		assertEquals("Settings", text(page, "settingsTitle"));
		click("showDialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hello", text(page, "helloText"));
		long start = System.nanoTime();
		click("back");
		assertTrue(System.nanoTime() - start < 500_000_000L);
		assertTrue(settings.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theWeatherShowsWithATipAndLocksThePage() throws Exception {
		ViewGlobal.instance().setWeatherInfo(new JSONObject("{\"now\":{\"temperature\":\"21\",\"weather_code\":\"00\","
				+ "\"weather\":\"Sunny\"},\"f1\":{\"day_air_temperature\":\"25\",\"night_air_temperature\":\"12\"}}"), 0);
		click("weatherBtn");
		assertEquals("21", text(page, "temp"));
		assertEquals("12", text(page, "low"));
		assertEquals("Weather updated", ShadowToast.getTextOfLatestToast());
		assertFalse(page.getView("on").getView().isEnabled());
		assertTrue(page.getView("weatherBtn").getView().isEnabled());
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static PageView open(Intent intent) {
		return Robolectric.buildActivity(PageView.class, intent).setup().get();
	}

	private void click(String name) {
		page.getView(name).getView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(XmlContainer container, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((android.widget.TextView) container.getView(name).getView()).getText().toString();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
