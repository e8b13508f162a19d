package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.garrevan.base.R;
import com.ixsara.host.AppHost;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The home header's weather: a location fix, the weather for it from the stand-in, shown in the header. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = HomeWeatherTest.Places.class)
public class HomeWeatherTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theHeaderShowsTheWeatherOfTheFix() throws Exception {
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Activity main = HomeJobsTest.launch(host);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(host.await(() -> "Sunny".equals(text(main, R.id.txt_weather)), 5000));
		assertEquals("21°", text(main, R.id.txt_temp));
		assertEquals("Good", text(main, R.id.txt_air_level));
		assertEquals("Dongcheng", text(main, R.id.txt_location));
		assertTrue(host.cloud.calls().toString().contains("GET /gps-to-weather?from=5&lat=39.9&lng=116.4"));
	}

	private static String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The Geocoder of a place: Robolectric's answers nothing unless told per instance. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("Beijing");
			a.setSubLocality("Dongcheng");
			return Collections.singletonList(a);
		}
	}
}
