package com.garrevan.garrevan.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Global;

/**
 * The fragment twin of RootActivity/BaseActivity. onCreateView runs loadViewLayout, findViewById,
 * setListener and processLogic; app messages (BaseHandler.sendMsg) reach handleMsg while the
 * fragment exists. In the main ViewPager, onVisible/onInvisible follow the tab shown.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected ImmersionBar mImmersionBar;
	protected boolean mIsVisible = true;

	protected BaseHandler mHandler = new BaseHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			handleMsg(msg);
			return true;
		}
	});

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler.addSelf(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = loadViewLayout(inflater);
		findViewById(v);
		setListener();
		processLogic();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		// a tab created behind the shown one gets its status bar when it comes to the front
		if (Global.sSupportImmersion && mIsVisible) {
			initImmersionBar();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsVisible = isVisibleToUser;
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	/**
	 * The tab came to the front: its own status bar settings apply again.
	 */
	protected void onVisible() {
		if (Global.sSupportImmersion && isAdded()) {
			initImmersionBar();
		}
	}

	protected void onInvisible() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeSelf(mHandler);
		if (mImmersionBar != null) {
			mImmersionBar.destroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	protected abstract View loadViewLayout(LayoutInflater inflater);

	protected abstract void findViewById(View v);

	protected abstract void setListener();

	protected abstract void processLogic();

	protected void initData() {
	}

	protected void handleMsg(Message msg) {
	}

	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.init();
	}

	/**
	 * Back pressed while this tab is shown; true when the fragment handled it.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
