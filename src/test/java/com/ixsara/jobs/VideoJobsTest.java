package com.ixsara.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaFormat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.garrevan.view.ImageBrowserActivity;
import com.garrevan.garrevan.view.VideoActivity;
import com.garrevan.garrevan.widget.CameraGLSurfaceView;
import com.ixsara.host.AppHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

/** The camera's live video: the stream comes from the relay of connectNotify, a screenshot is kept and browsed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoJobsTest {
	static final String CAM = "IXSCAM000000000001";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void liveVideoReachesTheDecoderInOrderAndAScreenshotIsBrowsed() throws Exception {
		List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
		}));
		IRSmartMatchJobsTest.openDevice(host, "13900000031", CAM);
		IRSmartMatchJobsTest.press(host, CAM, "live");
		Activity video = host.current;
		assertEquals(VideoActivity.class, video.getClass());
		CameraGLSurfaceView view = video.findViewById(R.id.show_camera);
		view.onSurfaceCreated(null, null); // what the GL thread does once the window has its surface
		view.onSurfaceChanged(null, 64, 48);
		assertTrue(host.await(() -> decoded.size() >= 4, 5000));
		assertEquals(View.GONE, video.findViewById(R.id.video_type).getVisibility());
		// the relay's key frames alternate their idr_pic_id: 0, 1, 0, 1, ...
		assertArrayEquals(decoded.get(0), decoded.get(2));
		assertFalse(Arrays.equals(decoded.get(0), decoded.get(1)));

		video.findViewById(R.id.btn_capture).performClick();
		view.onDrawFrame(null);
		host.idle(500);
		assertEquals(video.getString(R.string.do_save), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Constant.BASE_PATH, video.getString(R.string.title_camera)).list().length);
		video.findViewById(R.id.btn_gallery).performClick();
		host.follow(1000);
		assertEquals(ImageBrowserActivity.class, host.current.getClass());
		ViewPager pager = (ViewPager) ((ViewGroup) host.current.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
	}
}
