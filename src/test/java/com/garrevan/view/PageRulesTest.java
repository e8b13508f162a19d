package com.garrevan.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.NumberPicker;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ParserUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules pages rest on: expressions, conditions and their branches, number ranges, and what a
 * page naming an unknown view, attribute or dvid gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageRulesTest {
	private final Device device = new Device();

	@Before
	public void setUp() {
		Global.context = Robolectric.setupActivity(Activity.class);
		device.setId("LAMP000002");
		device.setModelId("lamp02");
	}

	private XmlContainer page(String xml) throws Exception {
		return new XmlContainer(device, DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), true);
	}

	private boolean meets(XmlContainer page, String expression) {
		Condition condition = new Condition();
		condition.setCondition(expression);
		return ParserUtil.meetCondition(page, condition);
	}

	private static String text(XmlContainer page, String name) {
		return ((android.widget.TextView) page.getView(name).getView()).getText().toString();
	}

	@Test
	public void expressionsRunLeftToRightWithBracketsDecimalsAndRounding() {
		XmlContainer page = new XmlContainer(device);
		assertEquals("20", ParserUtil.calcExpress(page, "(2 + 3) * 4", 0, null));
		assertEquals("20", ParserUtil.calcExpress(page, "((2 + 3) * 4)", 0, null));
		assertEquals("2147483733", ParserUtil.calcExpress(page, "2147483647 + 86", 0, null));
		assertEquals("9", ParserUtil.calcExpress(page, "1 + 2 * 3", 0, null));
		assertEquals("3.5", ParserUtil.calcExpress(page, "7 / 2", 1, "round"));
		assertEquals("8", ParserUtil.calcExpress(page, "7.5 + 0", 0, "round"));
		assertEquals("7", ParserUtil.calcExpress(page, "7.5 + 0", 0, "down"));
		assertEquals("32", ParserUtil.calcExpress(page, "0x1F + 1", 0, null));
		assertEquals("3", ParserUtil.calcExpress(page, "7 ] 1", 0, null));
		assertNull(ParserUtil.calcExpress(page, "7 / 0", 0, null));
	}

	@Test
	public void conditionsCompareAndJoinLeftToRight() {
		XmlContainer page = new XmlContainer(device);
		assertTrue(meets(page, null));
		assertTrue(meets(page, "1.0 eq 1"));
		assertTrue(meets(page, "1.0 ne 1"));
		assertTrue(meets(page, "abc ct b"));
		assertFalse(meets(page, "abc lt 3"));
		assertTrue(meets(page, "2 + 3 ge 5"));
		assertFalse(meets(page, "2 gt 1 and 1 gt 2"));
		assertTrue(meets(page, "1 gt 2 or 2 gt 1 and 1 eq 1"));
	}

	@Test
	public void onlyTheFirstMetBranchRuns() throws Exception {
		XmlContainer page = page("<root><relation><dvid id=\"1\">"
				+ "<if condition=\"{1} gt 10\"><change target=\"t\" text=\"hot\"/></if>"
				+ "<elseIf condition=\"{1} gt 5\"><change target=\"t\" text=\"warm\"/></elseIf>"
				+ "<elseIf condition=\"{1} gt 3\"><change target=\"t\" text=\"mild\"/></elseIf>"
				+ "<else><change target=\"t\" text=\"cold\"/></else></dvid></relation><text name=\"t\"/></root>");
		String[] seen = new String[4];
		String[] values = {"12", "7", "2", "4"};
		for (int i = 0; i < values.length; i++) {
			page.getDvid("1").updateValue(values[i]);
			seen[i] = text(page, "t");
		}
		assertArrayEquals(new String[] {"hot", "warm", "cold", "mild"}, seen);
	}

	@Test
	public void aNumberListRunsFromMinToMaxAndABackwardRangeIsRefused() throws Exception {
		XmlContainer page = page("<root><number name=\"ok\" min=\"0\" max=\"10\" step=\"3\" value=\"6\"/>"
				+ "<number name=\"bad\" min=\"10\" max=\"5\"/></root>");
		page.getRootView().show();
		NumberPicker ok = (NumberPicker) page.getView("ok").getView();
		assertArrayEquals(new String[] {"00", "03", "06", "09", "10"}, ok.getDisplayedValues());
		assertEquals(2, ok.getValue());
		assertNull(((NumberPicker) page.getView("bad").getView()).getDisplayedValues());
	}

	@Test
	public void unknownViewsAttributesAndDvidsAreSkipped() throws Exception {
		XmlContainer page = page("<root><nosuch name=\"x\"/><text name=\"t\" bogus=\"1\" text=\"shown\"/></root>");
		page.getRootView().show();
		assertNull(page.getView("x"));
		assertEquals("shown", text(page, "t"));
		assertNull(page.getDvid("98"));
		assertEquals("1", ParserUtil.calcExpress(page, "{98} + 1", 0, null));
		assertFalse(meets(page, "{98} eq 1"));
	}
}
