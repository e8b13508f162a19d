package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static com.ixsara.jobs.HomeJobsTest.text;
import static com.ixsara.jobs.MessageSteps.PURIFIER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.widget.LeaveMsgDetailView;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The purifier's page opens its message board, and a message left there opens with its time and picture. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceBoardTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void openTheBoardFromThePageAndAMessageOfIt() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000031", PURIFIER);
		long before = System.currentTimeMillis();
		host.cloud.leaveMessage(PURIFIER, "Ann");
		long after = System.currentTimeMillis();
		((View) card(main, "Air purifier").getParent()).findViewById(R.id.preview_layout).performClick();
		host.follow(2000);
		text(host.current, "留言板").performClick();
		host.follow(2000);
		ListView list = host.current.findViewById(R.id.xlistview);
		assertTrue(host.await(() -> MessageBoardTest.row(list, "Ann ") != null, 5000));
		MessageBoardTest.row(list, "Ann ").findViewById(R.id.rel_root).performClick();
		host.follow(2000);
		Activity detail = host.current;
		assertEquals(LeaveMsgDetailView.class, detail.getClass());
		String time = ((TextView) detail.findViewById(R.id.leavemsg_detail_time)).getText().toString();
		assertTrue(time, Arrays.asList(Util.formatTime(before, "yyyy-MM-dd HH:mm"), Util.formatTime(after, "yyyy-MM-dd HH:mm")).contains(time));
		// the picture of the message, the stand-in's 72 x 128 one
		ImageView picture = detail.findViewById(R.id.leavemsg_detail_img);
		assertTrue(host.await(() -> picture.getDrawable() != null, 5000));
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals("72x128", shown.getWidth() + "x" + shown.getHeight());
	}
}
