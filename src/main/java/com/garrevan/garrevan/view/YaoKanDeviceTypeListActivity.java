/*
 * Fetches a brand list through the MachtalkSDK request manager, shows it as a letter-indexed list
 * with a side letter bar, and opens a match screen for the tapped brand. Startup either requests
 * the brand list directly, when an IR device id is already held in IRDeviceGlobal, or first
 * requests that id. Results come back as messages to handleMsg, which routes them to
 * onIRGetDeviceId or onIRGetBrandList. Both end in stopQueryData, which switches between the
 * loading, failure and list layouts and builds the list through initData.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.view.adapter.SortListViewAdapter;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空调品牌列表
 * Class: YaoKanDeviceTypeListActivity
 */
public class YaoKanDeviceTypeListActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = YaoKanDeviceTypeListActivity.class.getSimpleName();
	
	private SortListViewSideBar sideBar;
	private TextView dialog;
	private SortListViewAdapter adapter;
	private ListView sortListView;
	private PinyinComparator pinyinComparator;
	/**
	 * Brands whose "common" field is 1, in response order; these are separate model objects,
	 * inserted at the front of wholeDateList after sorting.
	 */
	private List<SortListViewModel> commonDateList = new ArrayList<SortListViewModel>();
	/**
	 * Backing list of the adapter: common entries first, then brands deduplicated by bid and
	 * sorted by sort letter.
	 */
	private List<SortListViewModel> wholeDateList = new ArrayList<SortListViewModel>();
	private View mListLayout;
	private View mLoadFailLayout;
	private View mLoadingLayout;
	private View mExceptionLayout;
	/**
	 * Set true just before the first request; the first failure skips the error toast and clears
	 * the flag, so only later failures, such as retries, show the toast.
	 */
	private boolean mIsFirstQuery = false;
	/**
	 * Set in onCreate before super.onCreate runs; when true, processLogic closes the screen
	 * instead of loading data.
	 */
	private boolean mIsReCreate = false;

	private String mDeviceId;
	private JSONArray deviceBrandList;
	private ImageView failImg;
	
	/**
	 * Closes the screen when the report or code match success messages arrive; unknown message ids
	 * are ignored.
	 */
	@Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        case ID.MSG_IR_GET_DEVICE_ID_SUCCESS:
            onIRGetDeviceId(msg, true);
            break;
        case ID.MSG_IR_GET_DEVICE_ID_FAILED:
            onIRGetDeviceId(msg, false);
            break;
        case ID.MSG_IR_GET_BRAND_LIST_SUCCESS:
            onIRGetBrandList(msg, true);
            break;
        case ID.MSG_IR_GET_BRAND_LIST_FAILED:
            onIRGetBrandList(msg, false);
            break;
        case ID.MSG_NOTIFY:
            onNotify(msg);
            break;
        case ID.REPORT_DEVICE_BRAND_MODEL_SUCCESS:
        case ID.IR_CODE_LIB_MATCH_SUCCESS:
            finish();
            break;
        default:
            break;
        }
	}
    
    /**
     * On success the id goes into a static global, so later visits and retries skip the id lookup;
     * the brand list request is then chained with that id.
     */
    protected void onIRGetDeviceId(Message msg, boolean isSuccess) {
        if (isSuccess) {
            IRDeviceGlobal.sIRDeviceIdForSelfMatch = (String) msg.obj;
            MachtalkSDK.getRequestManager().getIRBrandList(IRDeviceGlobal.sIRDeviceIdForSelfMatch, "7");
        } else {
            if (!mIsFirstQuery) {
                String errorInfo = (String) msg.obj;
                if (errorInfo != null)
                    Util.showToast(errorInfo);
            } else {
                mIsFirstQuery = false;
            }
            stopQueryData(false, null);
        }
    }

	/**
	 * On success msg.obj is cast to JSONObject and handed to stopQueryData, which parses it and
	 * shows the list.
	 */
	protected void onIRGetBrandList(Message msg, boolean isSuccess) {
	    if (isSuccess) {
	        stopQueryData(true, (JSONObject)msg.obj);
        } else {
            if (!mIsFirstQuery) {
                String errorInfo = (String) msg.obj;
                if (errorInfo != null)
                    Util.showToast(errorInfo);
            } else {
                mIsFirstQuery = false;
            }
            stopQueryData(false, null);
        }
    }

    /**
     * Closes the screen only when the stored message belongs to this screen's device and its
     * official id is "unbind" or "reset"; other notices and non-String payloads are ignored.
     */
    protected void onNotify(Message msg) {
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg officialMsg = DataUtil.getMsgWithId(msgId);
            if (officialMsg != null && mDeviceId.equals(officialMsg.getDeviceId()) &&
                    ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId()))) {
                Log.i(TAG, "device has been deleted by host, request device list again");
                finish();
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_ir_device_type_list);
    }
    
    @Override
    protected void findViewById() {
        super.findViewById();
        
        sideBar = (SortListViewSideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.list_view);
        mListLayout = findViewById(R.id.list_layout);
        mLoadFailLayout = findViewById(R.id.loading_fail);
        mLoadingLayout = findViewById(R.id.loading_progress);
        mExceptionLayout = findViewById(R.id.exception_layout);
        failImg = (ImageView) findViewById(R.id.fail_img);
    }
    
    @Override
    protected void setListener() {
        mLoadFailLayout.setOnClickListener(this);
    }
    
    @Override
    protected void processLogic() throws Exception {
        // Recreated instances stop here, so the list is only ever built in a fresh instance.
        titleView.setText(R.string.match_aircondition_type);
        failImg.setImageResource(R.drawable.icon_face_data);

        if (mIsReCreate) {
            finish();
        } else {
            initViews();
            mIsFirstQuery = true;
            if (IRDeviceGlobal.sIRDeviceIdForSelfMatch != null) {
                queryData();
            } else {
                getRegDeviceId();
            }
        }
    }

    /**
     * The failure layout is the retry button: network and server connection are checked first,
     * each with its own toast, then the same id-or-list choice as processLogic is made.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.loading_fail)
            if (!NetworkUtil.isNetworkAvailable(this))
                Util.showToast(R.string.tip_network_unavailable);
            else if (!MachtalkSDK.getMessageManager().isServerConnected())
                Util.showToast(R.string.tip_server_unconnect);
            else { 
                if (IRDeviceGlobal.sIRDeviceIdForSelfMatch != null)
                    queryData();
                else
                    getRegDeviceId();
            }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate reInit");
            mIsReCreate = true;
        }
        super.onCreate(savedInstanceState);
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        AnimatorUtil.stopGPlusLoadingAnimator(mLoadingLayout);
    }
	
	/**
	 * Any RESULT_OK from a started screen, such as the match screen started with request code 0,
	 * also closes this list.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Reads the device id passed by the caller; it is forwarded to the match screen and compared
	 * in onNotify.
	 */
	private void initViews() {
	    mDeviceId = getIntent().getStringExtra("deviceId");
		pinyinComparator = new PinyinComparator();

		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SortListViewSideBar.OnTouchingLetterChangedListener() {
					
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
		});
		
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // The bid stored as extend data in initData is forwarded as the brand id, together
			    // with the name and device id; request code 0 lets onActivityResult close this
			    // screen on success.
			    Intent intent = Actions.getIntent("app_ir_send_match_code");
                intent.putExtra("airConditionBrandId", (Integer) adapter.getItem(position).getExtendData());
                intent.putExtra("airConditionBrandName", adapter.getItem(position).getName());
                intent.putExtra("deviceId", mDeviceId);
                startActivityForResult(intent, 0);
			}
		});
    }
	
	/**
	 * Reads the "rs" array and gives each entry the first letter of its pinyin, uppercased. For
	 * example, a name whose pinyin starts with "g" gets "G", while a first character outside A to
	 * Z gets "#". An empty pinyin makes substring throw; the catch below logs it and leaves the
	 * lists as filled so far.
	 */
	private void initData(JSONObject json) {
        if (json != null) {
            try {
                deviceBrandList = json.optJSONArray("rs");
                if (deviceBrandList != null) {
                    boolean isFirstCommonName = true;
                    for (int i = 0; i<deviceBrandList.length(); i++) {
                        JSONObject brandJsonObj = deviceBrandList.optJSONObject(i);
                        if (brandJsonObj != null) {
                            String brandName = brandJsonObj.optString("name");
                            String Fpinyin = Util.getPinYin(brandName).substring(0, 1).toUpperCase();
                            SortListViewModel brandModel = new SortListViewModel();
                            brandModel.setName(brandName);
                            brandModel.setExtendData(brandJsonObj.optInt("bid"));
                            if(Fpinyin.matches("[A-Z]")) {
                                brandModel.setSortLetters(Fpinyin);
                            } else {
                                brandModel.setSortLetters("#");
                            }
                            
                            // Linear scan by bid, so a bid repeated in the response adds only one
                            // sorted entry; the common list has no such check.
                            boolean isAdded = false;
                            for(SortListViewModel viewModel : wholeDateList) {
                                // The cast relies on extend data always being set from optInt, as
                                // above.
                                int viewBid = (Integer)viewModel.getExtendData();
                                if (viewBid == brandJsonObj.optInt("bid")) {
                                    isAdded = true;
                                    break;
                                }
                            }
                            if (!isAdded)
                                wholeDateList.add(brandModel);

                            if (brandJsonObj.optInt("common", 0) == 1) {
                                SortListViewModel commonBrandModel = new SortListViewModel();
                                commonBrandModel.setName(brandName);
                                commonBrandModel.setExtendData(brandJsonObj.optInt("bid"));
                                // Only the first common brand is tagged "common_first" and the
                                // rest "common", which gives the adapter distinct tags for them.
                                if (isFirstCommonName) {
                                    commonBrandModel.setSortLetters("common_first");
                                    isFirstCommonName = false;
                                } else {
                                    commonBrandModel.setSortLetters("common");
                                }
                                commonDateList.add(commonBrandModel);
                            }
                        }
                    }

                    // Collections.sort is stable and the comparator returns 0 for equal letters,
                    // so brands with the same letter keep their response order.
                    Collections.sort(wholeDateList, pinyinComparator);
                    // Inserted after sorting so the common tags are never compared with letters
                    // and the common block stays at the top.
                    wholeDateList.addAll(0, commonDateList);
                }
            } catch (Exception e) {
                Log.e(TAG, "initData error:" + e.getMessage());
            }
        }
	}
	
	/**
	 * Puts "@" first and "#" last, and orders other letters with String.compareTo. For example,
	 * "B" against "#" returns -1, so B comes before #; "A" against "C" is negative.
	 */
	public class PinyinComparator implements Comparator<SortListViewModel> {

		@Override
		public int compare(SortListViewModel o1, SortListViewModel o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

	/**
	 * Shows the loading spinner inside the exception layout and hides the list and failure views;
	 * the reply arrives as MSG_IR_GET_DEVICE_ID_SUCCESS or MSG_IR_GET_DEVICE_ID_FAILED.
	 */
	private void getRegDeviceId()
    {
        AnimatorUtil.startGPlusLoadingAnimator(mLoadingLayout);
        mLoadFailLayout.setVisibility(View.GONE);
        mListLayout.setVisibility(View.GONE);
        mExceptionLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        MachtalkSDK.getRequestManager().getIRDeviceId();
    }
	
	/**
	 * Same loading state as getRegDeviceId, but the brand list request is sent before the views
	 * change; its reply arrives as MSG_IR_GET_BRAND_LIST_SUCCESS or MSG_IR_GET_BRAND_LIST_FAILED.
	 */
	private void queryData() {
	    AnimatorUtil.startGPlusLoadingAnimator(mLoadingLayout);
        MachtalkSDK.getRequestManager().getIRBrandList(IRDeviceGlobal.sIRDeviceIdForSelfMatch, "7");
        mLoadFailLayout.setVisibility(View.GONE);
        mListLayout.setVisibility(View.GONE);
        mExceptionLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both outcomes stop the animator. Success builds a new adapter over the shared wholeDateList
     * after initData fills it. Failure shows the clickable failure layout inside the exception
     * layout, which leads to onClick for a retry.
     */
    private void stopQueryData(boolean querySuccess, JSONObject json)
    {
        AnimatorUtil.stopGPlusLoadingAnimator(mLoadingLayout);
        if (querySuccess) {
            mExceptionLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
            initData(json);
            adapter = new SortListViewAdapter(this, wholeDateList);
            sortListView.setAdapter(adapter);
        } else {
            mListLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mExceptionLayout.setVisibility(View.VISIBLE);
            mLoadFailLayout.setVisibility(View.VISIBLE);
        }
    }
}
