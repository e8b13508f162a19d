package com.ixsara.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteCompatibilityWalFlags;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.base.data.DBHelper;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.service.CloudService;
import com.ixritec.machtalk.service.ICloudService;
import com.ixsara.cloudstub.CloudStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: Robolectric stands in for Android. It starts the cloud stand-in on
 * 127.0.0.1, writes the SERVER row of cloudwindow.db that CloudWindowApp.onCreate reads, creates the
 * manifest's Application (the test class must carry @LazyApplication(ON) so that nothing creates it
 * earlier), binds CloudService as Android would start it, launches activities and starts in turn the
 * ones they start, and reports the screen reached with its visible texts and a PNG. As a rule
 * ({@code @Rule public final AppHost host = new AppHost();}) it starts before each test and stops after.
 */
public final class AppHost implements TestRule {
	public static final String PACKAGE = "com.ixsara.zhihuiyun";
	public final CloudStub cloud = new CloudStub();
	public Application app;
	public Activity current;
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private ServiceController<? extends Service> service;

	/** Starts the stand-in, points the app at it and creates the Application. */
	public AppHost start() throws Exception {
		int[] ports = cloud.start(0, 0, 0);
		System.setProperty("lan.broadcast.address", "127.0.0.1");
		final File db = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").toFile(),
				"databases/cloudwindow.db");
		db.getParentFile().mkdirs();
		DBHelper helper = new DBHelper(new ContextWrapper(null) {
			@Override
			public File getDatabasePath(String name) {
				return db;
			}
		});
		// Opening a database would otherwise ask for the Application (WAL settings) and create it early.
		SQLiteCompatibilityWalFlags.init(null);
		SQLiteDatabase d = helper.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("API_ADDR", "http://127.0.0.1:" + ports[0]);
		row.put("LOGIN_ADDR", "127.0.0.1:" + ports[1]);
		d.insert("SERVER", null, row);
		helper.close();
		SQLiteCompatibilityWalFlags.reset();
		// Android would start CloudService in its own process and hand its binder to the app's
		// bindService; here the binder is handed over when the app's connection asks for it. The
		// service ends its process in destroyService: here only the service stops.
		final Binder binder = new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				final ICloudService real = ICloudService.Stub.asInterface(service.get().onBind(new Intent(app, CloudService.class)));
				return (IInterface) Proxy.newProxyInstance(ICloudService.class.getClassLoader(),
						new Class<?>[] {ICloudService.class}, (proxy, method, args) -> {
							if (method.getName().equals("destroyService")) {
								real.stopService();
								return null;
							}
							try {
								return method.invoke(real, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						});
			}
		};
		Method bind = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindService",
				ComponentName.class, IBinder.class);
		bind.setAccessible(true);
		bind.invoke(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				new ComponentName(PACKAGE, CloudService.class.getName()), binder);
		app = RuntimeEnvironment.getApplication();
		// The media stand-in: MediaPlayer.create(context, R.raw.x) plays the raw resource as a 1 s sound.
		// Robolectric's own end of a looping sound restarts it and then schedules the next end a second
		// time, so the ends double each loop until the looper never idles: a loop here only rewinds.
		ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
		sound.events.clear();
		sound.scheduleEventAtOffset(1000, (mp, s) -> {
			if (mp.isLooping()) {
				ReflectionHelpers.setField(s, "startTime", SystemClock.uptimeMillis());
				s.setCurrentPosition(0);
			} else {
				s.doStop();
				s.invokeCompletionListener();
			}
		});
		for (java.lang.reflect.Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + f.getInt(null)), sound);
		}
		if (!db.equals(app.getDatabasePath("cloudwindow.db"))) {
			throw new IllegalStateException("the app's database is not " + db);
		}
		// The :CloudService process: the SDK's classes once more, so the service has statics of its own
		// (MachtalkSDKGlobal.user...), set up as CloudWindowApp.onCreate sets them in that process. Its
		// binder is not the app's ICloudService, so the app's calls go through transact as parcels, as
		// between processes (`in` arguments are copies), and so do the service's callbacks.
		ClassLoader process = new ServiceProcess(AppHost.class.getClassLoader());
		ActivityManager.RunningAppProcessInfo info = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses().get(0);
		info.processName = PACKAGE + ":CloudService";
		Class<?> sdk = process.loadClass(MachtalkSDK.class.getName());
		sdk.getMethod("resetServer", String.class, String.class, int.class).invoke(null, Server.httpServer, Server.loginAddr, Server.loginPort);
		sdk.getMethod("init", Context.class, String.class, String.class, process.loadClass(MachtalkSDK.IInitCallback.class.getName()))
				.invoke(null, app, String.valueOf(AppConfig.PLATFORM_ID), AppConfig.APP_ID, null);
		info.processName = PACKAGE;
		service = Robolectric.buildService(process.loadClass(CloudService.class.getName()).asSubclass(Service.class));
		service.create();
		idle(200);
		return this;
	}

	/** Launches the activity of the intent and then follows the activities it starts until the screen rests. */
	public Activity launch(Intent intent) throws Exception {
		current = create(intent);
		follow(3000);
		return current;
	}

	/** Logs in on the login screen as a user would, and returns that screen (finishing once logged in). */
	public Activity login(String phone, String password) throws Exception {
		Activity login = launch(new Intent().setClassName(PACKAGE, "com.garrevan.garrevan.view.LoginActivity"));
		((EditText) login.findViewById(R.id.login_name_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		follow(3000);
		return login;
	}

	/** Runs the main looper and background work for up to ms, starting each activity that gets started. */
	public void follow(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle(100);
			for (ActivityController<? extends Activity> c : started) {
				// a finished activity goes as on Android: paused, stopped and destroyed
				if (c.get().isFinishing() && !c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null && current != null) {
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next != null && next.getComponent() == null) {
				android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(next, 0);
				next = r == null ? null : next.setClassName(app, r.activityInfo.name);
			}
			if (next != null) {
				current = create(next);
				end = System.currentTimeMillis() + ms;
			}
		}
	}

	/** Waits (running the main looper) until the condition holds, at most ms. */
	public boolean await(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(100);
		}
		return true;
	}

	/** Advances the main looper's clock by ms, with a little real time for the network threads. */
	public void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private Activity create(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		intent.setComponent(new ComponentName(app, cls));
		// The window of the resumed activity gets the focus, as Android gives it. A test that pauses the
		// Choreographer (frames come with the clock, for endless animations) lets the first frame lay it out.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (ShadowChoreographer.isPaused()) {
			ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		c.windowFocusChanged(true);
		started.add(c);
		return c.get();
	}

	/** Loads the SDK's classes itself, from the app's class files; all other classes come from the app's loader. */
	private static final class ServiceProcess extends ClassLoader {
		ServiceProcess(ClassLoader app) {
			super(app);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith("com.ixritec.machtalk.")) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					byte[] b;
					try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
						if (in == null) {
							throw new ClassNotFoundException(name);
						}
						b = in.readAllBytes();
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
					c = defineClass(name, b, 0, b.length);
				}
				return c;
			}
		}
	}

	/** The texts of the visible TextViews of the activity's window, top to bottom. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews under root (a dialog's window, say), top to bottom. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first view of the type in the tree under v, depth first, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the activity's window into target/screenshots/NAME.png and returns the file. */
	public static File screenshot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Override
	public Statement apply(Statement base, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				start();
				try {
					base.evaluate();
				} finally {
					stop();
				}
			}
		};
	}

	public void stop() {
		for (ActivityController<? extends Activity> c : started) {
			try {
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			} catch (RuntimeException ignored) {
				// an activity that finished itself is already gone
			}
		}
		if (service != null) {
			service.destroy();
		}
		cloud.stop();
	}
}
