package com.garrevan.view.widget;

import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;

/**
 * A message of the device's message board, opened by MessageBoardView through
 * "action_show_msg_detail": its time ("msg-time") and its picture, named by "msgInfo", from what
 * LeaveMsgDetailRequest unpacked into leaveMsgDetail.
 */
public class LeaveMsgDetailView extends BaseContainer implements View.OnClickListener {

	private android.widget.ImageView mImageView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.leavemsg_detail_page);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.leavemsg_detail_layout);
		android.widget.TextView mTimeView = (android.widget.TextView) contentLayout.findViewById(R.id.leavemsg_detail_time);
		mImageView = (android.widget.ImageView) contentLayout.findViewById(R.id.leavemsg_detail_img);
		ImageButton backButton = (ImageButton) contentLayout.findViewById(R.id.btn_leavemsg_detail_back);
		android.widget.TextView mTextView = (android.widget.TextView) contentLayout.findViewById(R.id.text_leavemsg_detail_back);
		backButton.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		mTimeView.setText(Util.formatTime(Long.parseLong(getIntent().getStringExtra("msg-time")), "yyyy-MM-dd HH:mm"));
		showPicture();
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
			// the message detail is unpacked
			case ID.MSG_LEAVE_DETAIL_SUCCESS:
				showPicture();
				break;
			default:
				break;
		}
	}

	/**
	 * The unpacked picture has lost its extension, as ZipUtil names pictures. It stays empty until
	 * the detail has been unpacked.
	 */
	private void showPicture() {
		mImageView.setImageDrawable(FileUtil.loadImg("leaveMsgDetail", getIntent().getStringExtra("msgInfo")));
	}

	/**
	 * The back icon and its label both close the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
