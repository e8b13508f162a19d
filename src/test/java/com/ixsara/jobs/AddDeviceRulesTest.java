package com.ixsara.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.garrevan.garrevan.util.AddDeviceHelper;
import com.garrevan.util.AddDeviceUtil;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The pairing rules the add-device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceRulesTest {
	@Test
	public void scannedCodesAreClassified() {
		assertTrue(AddDeviceHelper.canAddDirect("100IXSHTR001-IXSHTR000000000001-4f1e8a2b6c9d3e7f0a5b1c8d2e6f9a3b"));
		assertFalse(AddDeviceHelper.canAddDirect("100IXSHTR001-IXSHTR00000000001-4f1e8a2b6c9d3e7f0a5b1c8d2e6f9a3b"));
		assertTrue(AddDeviceHelper.isImeiCode("860000000000003"));
		assertFalse(AddDeviceHelper.isImeiCode("870000000000003"));
		assertTrue(AddDeviceHelper.isShareCode("0123456789abcdef0123456789ABCDEF"));
		assertFalse(AddDeviceHelper.isShareCode("0123456789abcdef-123456789ABCDEF"));
		assertTrue(AddDeviceHelper.isDongleCode("002123") && AddDeviceHelper.isDongleCode("HTR000000001"));
		assertFalse(AddDeviceHelper.isDongleCode("123456"));
		assertEquals("CODE", AddDeviceHelper.parseCode("http://x/a?b?CODE"));
		assertEquals(10013, AddDeviceHelper.isSupportUpdate("200ABC"));
		assertEquals(10011, AddDeviceHelper.isSupportUpdate("500ABC"));
		assertEquals(10010, AddDeviceHelper.isSupportUpdate("100IXSHTR001"));
		assertEquals("noScan-code", AddDeviceHelper.getRealCode("noScan", "noScan-code"));
		assertEquals("100IXSHTR002", AddDeviceHelper.getRealCode("100IXSHTR002", "100IXSHTR001"));
		assertNull(AddDeviceHelper.getRealCode("300IXSHTR001", "300IXSHTR002"));
	}

	@Test
	public void smartConfigTravelsInPacketLengths() throws Exception {
		AddDeviceUtil util = new AddDeviceUtil(context());
		int[] data = (int[]) call(util, "makeData", new Class<?>[] {int.class, int.class, String.class, String.class},
				0x0100007F, 30000, "c", "ab");
		assertArrayEquals(new int[] {127, 0, 0, 1, 0x75, 0x30, 'a', 'b', 0, 'c', 0, 32, 127 ^ 1 ^ 0x75 ^ 0x30 ^ 'a' ^ 'b' ^ 'c' ^ 32}, data);
		assertLengths(util, 65, 2, 2, 193, 195);
		assertLengths(util, 200, 3, 67, 200, ((67 ^ 200) & 0x7F) | 0x80);
	}

	@Test
	public void apConfigurationFrame() throws Exception {
		AddDeviceUtil util = new AddDeviceUtil(context());
		Class<?>[] types = {String.class, String.class, int.class, String.class};
		byte[] frame = (byte[]) call(util, "makeAPConfigData", types, "ab", null, 3, "x");
		int sum = 2 + 'a' + 'b' + 0 + 3 + 1 + 'x';
		assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB, 23, 7, (byte) sum, 0, 0, 2, 'a', 'b', 0, 3, 1, 'x'}, frame);
		assertNull(call(util, "makeAPConfigData", types, "", "pw", 3, "x"));
	}

	private void assertLengths(AddDeviceUtil util, int value, int n, int... lengths) throws Exception {
		Object[] packets = (Object[]) call(util, "getPackage", new Class<?>[] {int.class, int.class}, value, n);
		for (int i = 0; i < 3; i++) {
			assertEquals(lengths[i], ((java.net.DatagramPacket) packets[i]).getLength());
		}
	}

	private static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o, args);
	}

	private static Context context() {
		return new ContextWrapper(null) {
			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
	}
}
