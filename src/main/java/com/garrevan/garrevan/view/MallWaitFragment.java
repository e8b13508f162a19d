/*
 * Fills the mall tab while the app decides which shop screen to host. It shows a spinner at start
 * and waits for a GET_MALL_INFO_COMPLETE message, then reads the status from the application
 * object. Status 1 shows a retry panel, and 2 and 3 both swap in MallFragment. Tapping the retry
 * panel requests the home info again, which swaps in YouzanFragment, swaps in MallFragment or
 * shows the panel again. Each swap replaces the content of mall_fragment_root, and this cover view
 * is hidden 2000 ms later.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.baseapp.R;
import com.garrevan.bean.YouZanMallHomeInfo;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.CustomRequestManager;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.ICallback;

public class MallWaitFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = MallWaitFragment.class.getSimpleName();
	private TextView titleTxt;
	private ImageView backImg;
	private View titleLayout;
	private int titleTxtColor;
    /**
     * Each is created on first use and reused, so repeated swaps put the same instance back.
     */
    private BaseFragment youzanMallFragment;
    private BaseFragment garrevanMallFragment;
    
    private View loadingLayout;
    private View loadFailLayout;
    private View waitMallRootLayout;

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.GET_MALL_INFO_COMPLETE:{
			// The status comes from the application, not from the message. Any value other than 1,
			// 2 or 3 leaves the spinner running.
			int getMallInfoStatus = ((CloudWindowApp) getActivity().getApplication()).getMallInfoStatus;
    		Log.e(TAG, "handleMsg GET_MALL_INFO_COMPLETE getMallInfoStatus:" + getMallInfoStatus);
    		if (getMallInfoStatus == 1) {
    			showLoadFail();
			}else if(getMallInfoStatus == 2){
				initGarrevanFragment();
			}else if(getMallInfoStatus == 3){
          initGarrevanFragment();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_wait_mall, null);
	}

	@Override
	protected void findViewById(View v) {
		waitMallRootLayout = v.findViewById(R.id.wait_fragment_root);
		titleTxt = (TextView) v.findViewById(R.id.title);
        backImg = (ImageView) v.findViewById(R.id.back_img);
        titleLayout = v.findViewById(R.id.top);
        titleTxtColor = getResources().getColor(R.color.c5);
        loadFailLayout = v.findViewById(R.id.loading_fail);
        loadingLayout = v.findViewById(R.id.loading_progress);
	}

	@Override
	protected void setListener() {
		loadFailLayout.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	protected void processLogic() {
		if (Global.sSupportImmersion) {
            ImmersionBar.setTitleBar(mActivity, titleLayout);
        }
		titleTxt.setText(R.string.tab_mall);
        backImg.setVisibility(View.GONE);
        titleLayout.setBackgroundResource(R.color.white);
        titleTxt.setTextColor(titleTxtColor);
        waitMallRootLayout.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
        AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.loading_fail) {
            getMallHomeInfo();
		}
	}
	
	/**
     * Yunho商城
     */
    private void initGarrevanFragment() {
        // Returns without doing anything when no activity is attached, because its fragment
        // manager is needed.
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (garrevanMallFragment == null) {
            garrevanMallFragment = new MallFragment();
        }
        // replace removes whatever fragment is in mall_fragment_root. The commit runs later rather
        // than at once, and the cover stays visible for 2000 ms after it.
        transaction.replace(R.id.mall_fragment_root, garrevanMallFragment);
        transaction.commit();
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				waitMallRootLayout.setVisibility(View.GONE);
			}
		}, 2000);
    }
    
    /**有赞商城*/
    private void initYouZanFragment() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (youzanMallFragment == null) {
            youzanMallFragment = new YouzanFragment();
        }
        transaction.replace(R.id.mall_fragment_root, youzanMallFragment);
        transaction.commit();
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				waitMallRootLayout.setVisibility(View.GONE);
			}
		}, 2000);
    }
    
    /**有赞商城首页地址*/
    private void getMallHomeInfo() {
        ICallback callback = new HttpCallback<YouZanMallHomeInfo>() {
            @Override
            public void onSuccess(YouZanMallHomeInfo result) {
            	Log.e(TAG, "getMallHomeUrl onSuccess");
            	// A null result, a null url or clientId, or any exception while reading them shows
            	// the retry panel. Only when both values are present does the Youzan shop load.
            	if (result!=null) {
            		try {
						if (null == result.getUrl() || null == result.getClientId()) {
							showLoadFail();
						}else{
							initYouZanFragment();
						}
					} catch (Exception e) {
						showLoadFail();
					}
				}else{
					showLoadFail();
				}
            }
            
            @Override
            public void onFailed(String result) {
            	// Only the two exact failure bodies with codes -3003 and -3004 show the retry
            	// panel. Any other failure text falls back to MallFragment.
            	if ("{\"code\":\"-3003\",\"msg\":\"http请求超时\"}".equals(result) 
            			|| "{\"code\":\"-3004\",\"msg\":\"http连接异常\"}".equals(result)) {
            		showLoadFail();
				}else{
					initGarrevanFragment();
				}
            	Log.e(TAG, "getMallHomeUrl onFailed:" + result);
            }
        };
        CustomRequestManager.getYouZanMallHomeUrl(callback);
    }
    
    /**加载失败*/
    public void showLoadFail(){
    	// Stops the spinner and shows the retry panel on the cover, making the cover visible again
    	// if a swap had hidden it.
    	AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
    	waitMallRootLayout.setVisibility(View.VISIBLE);
    	loadingLayout.setVisibility(View.GONE);
    	loadFailLayout.setVisibility(View.VISIBLE);
    }

}
