/*
 * Shows a paged, pull-to-refresh list of smart scenes and turns the tapped scene into a scene
 * action for SmartSceneAddActivity.mSceneTos. loadActionSceneData sends the request through
 * HttpRequestAdapter, and each page comes back as a message to handleMsg, which fills the list
 * shared with SceneAdapter. The pageNo, total and list fields are shared by refresh, load-more and
 * the handler. processLogic must run first: it reads the intent extras, creates the list and
 * adapter, and then starts an automatic refresh. A tap either opens the on/off dialog (type 1
 * action) or records a type 2 action directly; both paths post LOCATION_SCENE_DATA_REFRESH and
 * finish.
 */
package com.garrevan.garrevan.view.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.view.BaseActivity;
import com.garrevan.garrevan.widget.pullablescrollview.PullToRefreshLayout;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartSceneActionSceneActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Tag for the error logs written by the adapter when a condition or action type has no
	 * matching icon.
	 */
	private static String TAG = SmartSceneActionSceneActivity.class.getSimpleName();
	
    private TextView titleView;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    private View failLayout;
    
    /**
     * Next page to request, counted from 1. While it is 1, the next successful response replaces
     * the list instead of appending to it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Item count reported by the last successful response; onLoadMore compares it with list.size()
     * to decide whether another page exists.
     */
    private int total;
    /**
     * Index into mSceneTos of the action to overwrite, or -1 to append a new action; it stays -1
     * when the intent has no "position" extra.
     */
    private int mPosition = -1;
    /**
     * When true, a tap opens the on/off dialog and builds a type 1 action; when false, it builds a
     * type 2 action at once. The flag is also sent with each list request.
     */
    private boolean mIsSwitchOrExecute = true;
    
    /**
     * The same instance is handed to SceneAdapter, so clear/addAll here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<SmartScene> list;
    private SceneAdapter adapter;
    
    private TextView failTitleTv;
    private TextView failContentTv;
    private ImageView failImg;

    /**
     * Handles list responses on the handler. super.handleMsg still runs afterwards for every
     * message, including the ones handled here.
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
		case ID.GET_COMMON_SCENE_LIST_SUCCESS: {
	            Map resultMap = (Map) msg.obj;
	            total = (Integer) resultMap.get("total");
	            // A first-page response replaces whatever a previous refresh loaded.
	            if (pageNo == 1) {
	                list.clear();
	            }
	            List<SmartScene> cList = (List<SmartScene>) resultMap.get("result");
	            // A non-empty page finishes whichever gesture asked for it (refresh for page 1,
	            // load-more otherwise) and allows further pull-up.
	            if ((cList != null) && (cList.size() != 0)) {
	                pullToRefreshLayout.setCanPullUp(true);
	                if (pageNo == 1) {
	                    pullToRefreshLayout.refreshFinish(0);
	                } else {
	                    pullToRefreshLayout.loadMoreFinish(0);
	                }
	                if (pageNo == 1) {
	                    failLayout.setVisibility(View.GONE);
	                    listView.setVisibility(View.VISIBLE);
	                }
	                // pageNo only advances on a non-empty page; for example, after page 1 returns
	                // ten scenes, the next load-more asks for page 2.
	                pageNo++;
	                list.addAll(cList);	                
	            } else {
	                // An empty first page shows the add-scene hint with the content text hidden,
	                // which also makes onClick ignore taps on it. An empty later page ends
	                // load-more with code 2, the same code onLoadMore uses once everything is
	                // loaded.
	                if (pageNo == 1) {
	                	pullToRefreshLayout.refreshFinish(1);
	                    failLayout.setVisibility(View.VISIBLE);
	                    listView.setVisibility(View.GONE);
	                    failImg.setImageResource(R.drawable.icon_face_scene);
	                    failTitleTv.setText(R.string.smart_scene_add_hint);
	                    failContentTv.setVisibility(View.GONE);
	                    pullToRefreshLayout.setCanPullUp(false);
	                } else {
	                    pullToRefreshLayout.setCanPullUp(true);
	                    pullToRefreshLayout.loadMoreFinish(2);
	                }
	            }
	            // Refreshes the rows and then resizes the ListView to fit its children after every
	            // response.
	            adapter.notifyDataSetChanged();
	            Utils.setListViewHeightBasedOnChildren(listView);
	            break;
		}
		// Load-more is finished with code 1 whatever the page. Only a first-page failure clears
		// the list and shows the failure layout with its content text, which makes the layout
		// tappable for a retry in onClick. msg.obj, if present, is an error text shown as a toast.
		case ID.GET_COMMON_SCENE_LIST_FAIL:
            pullToRefreshLayout.loadMoreFinish(1);
            if (pageNo == 1) {
                failLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                list.clear();
                adapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(listView);
                failImg.setImageResource(R.drawable.icon_face_data);
                failTitleTv.setText(R.string.load_data_fail);
                failContentTv.setVisibility(View.VISIBLE);
                pullToRefreshLayout.setCanPullUp(false);
            } else {
                pullToRefreshLayout.setCanPullUp(true);
            }
            if (msg.obj != null) {
                Util.showToast((String) msg.obj);
            }
            break;
		case ID.LOCATION_SCENE_DATA_REFRESH:
			int position = -1;
	        if (msg.obj instanceof Integer) {
	            position = (Integer) msg.obj;
	        }
			break;

		default:
			break;
		}
        super.handleMsg(msg);
    }

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_scene_action_scene);
	}

	@Override
	protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        listView = (ListView) findViewById(R.id.scene_list_view);
        failLayout = findViewById(R.id.fail_layout);

        failImg = (ImageView) failLayout.findViewById(R.id.fail_img);
        failTitleTv = (TextView) failLayout.findViewById(R.id.tv_loading_fail_title);
        failContentTv = (TextView) failLayout.findViewById(R.id.tv_loading_fail_content);
	}

	@Override
	protected void setListener() {
		failLayout.setOnClickListener(this);
        pullToRefreshLayout.setOnRefreshListener(this);
        // Row taps index the activity's list by position; it is the same list the adapter draws
        // from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (mIsSwitchOrExecute) {
					showSwitchDialog(position);
				} else {
					// With no target index, a new action is appended to the shared mSceneTos list
					// instead of editing an existing entry.
					if (mPosition == -1) {
						SmartSceneAction action = new SmartSceneAction();
						action.setType(2);
						action.setRid(list.get(position).getRid());
						action.setSceneName(list.get(position).getName());
						// If the last action already in mSceneTos is type 0, its delay is copied
						// onto the new action. For example, a trailing type 0 entry with delay 5
						// gives the new scene action delay 5. The size check keeps an empty list
						// from being indexed at -1.
						if (SmartSceneAddActivity.mSceneTos.size() - 1 > -1  && SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getType() == 0) {
							action.setDelay(SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getDelay());
						}
						SmartSceneAddActivity.mSceneTos.add(action);
					} else {
						// Editing rewrites type, rid and name of the existing entry in place and
						// keeps its delay.
						SmartSceneAction action = SmartSceneAddActivity.mSceneTos.get(mPosition);
						action.setType(2);
						action.setRid(list.get(position).getRid());
						action.setSceneName(list.get(position).getName());
					}
					// The caller is told to refresh, with 2 as the payload, before this screen
					// closes.
					BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, Integer.valueOf(2));
					finish();
				}
			}
        });
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.smart_scene_action_scene_title);		
		// Both extras fall back to the field defaults (-1 and true) when they are absent.
		mPosition = getIntent().getIntExtra("position", mPosition);
		mIsSwitchOrExecute =getIntent().getBooleanExtra("isSwitchOrExecute", mIsSwitchOrExecute);
		
		failLayout.setVisibility(View.GONE);
        failImg.setImageResource(R.drawable.icon_face_data);
        // The list and adapter must exist before autoRefresh, since the handler and the row
        // listeners use them.
        list = new ArrayList<SmartScene>();
        adapter = new SceneAdapter(this, list);
        listView.setAdapter(adapter);
        // Pull-up stays off until a non-empty first page arrives.
        pullToRefreshLayout.setCanPullUp(false);
        pullToRefreshLayout.autoRefresh();		
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fail_layout) {
                // Only the failure state shows failContentTv, so a tap on the empty-scene hint
                // does nothing; a retry reloads from the first page.
                if (failContentTv.getVisibility() == View.VISIBLE) {
                    // A retry needs both a network connection and a server connection; each
                    // failing check only shows its toast.
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                    	Util.showToast(R.string.tip_network_unavailable);
                    } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                    	Util.showToast(R.string.tip_server_unconnect);
                    } else {
                        pageNo = 1;
                        loadActionSceneData();
                    }
                }
        }
	}
	
	/**
	 * Builds dialog type 3 listing the switch_menu entries and turns the chosen entry into a type
	 * 1 action for the scene at position.
	 */
	private void showSwitchDialog(final int position) {
		final CloudDialog dialog = DialogUtil.createDialog(SmartSceneActionSceneActivity.this, 3);
		dialog.setTitle(R.string.switch_title);
		dialog.setListviewAdapter(getResources().getStringArray(R.array.switch_menu));
		dialog.show();
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The dialog is dismissed before the activity finishes.
				dialog.dismiss();
				if (mPosition == -1) {
					SmartSceneAction action = new SmartSceneAction();
					action.setType(1);
					action.setRid(list.get(position).getRid());
					// Scene status is 1 - pos, so the first menu entry gives status 1 and the
					// second gives status 0.
					action.setSceneStatus(1-pos);
					action.setSceneName(list.get(position).getName());
					// Same delay inheritance as for execute actions: a trailing type 0 action
					// passes its delay on to the new one.
					if (SmartSceneAddActivity.mSceneTos.size() - 1 > -1 && SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getType() == 0) {
						action.setDelay(SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getDelay());
					}
					SmartSceneAddActivity.mSceneTos.add(action);
				} else {
					SmartSceneAction action = SmartSceneAddActivity.mSceneTos.get(mPosition);
					action.setType(1);
					action.setRid(list.get(position).getRid());
					action.setSceneStatus(1-pos);
					action.setSceneName(list.get(position).getName());
				}
				BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, Integer.valueOf(2));
				finish();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            onRefreshFail();
            Util.showToast(R.string.tip_network_unavailable);
        } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
            onRefreshFail();
            Util.showToast(R.string.tip_server_unconnect);
        } else {
            pageNo = 1;
            loadActionSceneData();
        }
	}
	
    /**
     * Hides the list, shows the retryable failure layout, and ends the refresh with code 1; the
     * list contents are kept, only hidden.
     */
    private void onRefreshFail() {
        listView.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        failImg.setImageResource(R.drawable.icon_face_data);
        failTitleTv.setText(R.string.load_data_fail);
        failContentTv.setVisibility(View.VISIBLE);
        pullToRefreshLayout.refreshFinish(1);
    }	
	
    /**
     * 请求规则场景列表
     */
    private void loadActionSceneData() {
    	// The response is not returned here; it arrives later in handleMsg as a success or fail
    	// message.
    	HttpRequestAdapter.getActionSmartSceneList(mIsSwitchOrExecute, pageNo, pageSize);
    }
    
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            onLoadMoreFail();
            Util.showToast(R.string.tip_network_unavailable);
        } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
            onLoadMoreFail();
            Util.showToast(R.string.tip_server_unconnect);
        } else {
            // With total 23 and pages of 10, 10 and 3 already loaded, list.size() is 23, so
            // load-more ends with code 2 and no request is sent.
            if (total == list.size()) {
                pullToRefreshLayout.loadMoreFinish(2);
            } else {
            	loadActionSceneData();
            }
        }
    }	
    
    /**
     * Sets the failure texts and image without changing which of the list or failure layout is
     * visible, and ends the gesture through refreshFinish(1).
     */
    private void onLoadMoreFail() {
        failImg.setImageResource(R.drawable.icon_face_data);
        failTitleTv.setText(R.string.load_data_fail);
        failContentTv.setVisibility(View.VISIBLE);
        pullToRefreshLayout.refreshFinish(1);
    }
    
	/**
	 * 场景联动适配器
	 */
	private class SceneAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<SmartScene> list;
		/**
		 * Padding in pixels, applied only to device (type 4) icons; every other icon is reset to
		 * zero padding.
		 */
		private int padding = 12;

		public SceneAdapter(Context context, ArrayList<SmartScene> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * getItem and getItemId return placeholders because row taps read the shared list by
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action_scene, parent, false);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_scene_list_title_tv);
				holder.conditionIv = (ImageView) convertView.findViewById(R.id.item_scene_list_condition_iv);
				holder.resultIv1 = (ImageView) convertView.findViewById(R.id.item_scene_list_result1_iv);
				holder.resultIv2 = (ImageView) convertView.findViewById(R.id.item_scene_list_result2_iv);
				holder.resultIv3 = (ImageView) convertView.findViewById(R.id.item_scene_list_result3_iv);
				holder.moreIv = (ImageView) convertView.findViewById(R.id.item_scene_list_more_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SmartScene scene = list.get(position);
			holder.titleTv.setText(scene.getName());
			setConditionImage(holder.conditionIv, scene.getSceneFroms());
			setActionImage(holder.resultIv1, holder.resultIv2, holder.resultIv3, holder.moreIv, scene.getSceneTos());
			return convertView;
		}
		
		/**
		 * Only the first condition picks the icon. Types 0–3 map to fixed drawables, while type 4
		 * tries the device's model bitmap, then the gid bitmap, then loads fileId. An empty list
		 * or an unknown type shows scene_device_bg and logs an error. Padding is reset first
		 * because a recycled view may still carry type 4 padding.
		 */
		private void setConditionImage(ImageView imageView, List<SmartSceneCondition> list) {
			imageView.setPadding(0, 0, 0, 0);
			if (list != null && list.size() != 0) {	
				if (list.get(0).getType() == 0) {
					imageView.setImageResource(R.drawable.scene_manual);
					return;
				} else if (list.get(0).getType() == 1) {
					imageView.setImageResource(R.drawable.scene_timing);
					return;
				} else if (list.get(0).getType() == 2) {
					imageView.setImageResource(R.drawable.scene_pm);
					return;
				} else if (list.get(0).getType() == 3) {				
					imageView.setImageResource(R.drawable.scene_weather);
					return;
				}else if(list.get(0).getType() == 4){
					imageView.setPadding(padding, padding, padding, padding);
					// The gid is consulted only when deviceId is null. A device id with no cached
					// device or no bitmap falls straight to loading fileId.
					if(list.get(0).getDeviceId() != null){
						Device device = DeviceManager.instance().getDevice(list.get(0).getDeviceId());
						if(device != null){
							Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(),true);
							if(bitmap != null){
								imageView.setImageBitmap(bitmap);
								return;
							}
						}
					}else if(list.get(0).getGid()!=null){
						Bitmap bitmap = DeviceUtil.getModelBitmap(list.get(0).getGid(), true);
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
							return;	
						}
					}
					imageLoader(imageView, list.get(0).getFileId());
					return;
				}else{
					imageView.setImageResource(R.drawable.scene_device_bg);
					Log.e(TAG, "======判断得到的如果条件要展示的图片有误2");
					return;
				}
			} else {
				imageView.setImageResource(R.drawable.scene_device_bg);
				Log.e(TAG, "======判断得到的如果条件要展示的图片有误1");
				return;
			}
		}
		
		/**
		 * Fills up to three action icons from the first three actions, using the same type 4
		 * device/gid/fileId fallback as conditions. Types 1–3 use fixed drawables and any other
		 * type uses scene_device_bg.
		 */
		private void setActionImage(ImageView imageView1, ImageView imageView2, ImageView imageView3, ImageView moreImg, List<SmartSceneAction> list) {
			ImageView[] imageViews = { imageView1, imageView2, imageView3 };
			// Every slot is reset to no padding and hidden first, so a recycled row never keeps
			// icons or padding from a previous scene.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setPadding(0, 0, 0, 0);
			}
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setVisibility(View.GONE);
			}
			moreImg.setVisibility(View.GONE);
			if (list == null || list.size() == 0) {
			} else {
				int size = list.size();
				// With five actions, for example, only the first three get icons and the more
				// indicator is shown.
				if (size > 3) {
					size = 3;
					moreImg.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < size; i++) {
					imageViews[i].setVisibility(View.VISIBLE);
					if (list.get(i).getType() == 1) {
						imageViews[i].setImageResource(R.drawable.scene_switch_linkage);
						continue;
					} else if (list.get(i).getType() == 2) {
						imageViews[i].setImageResource(R.drawable.scene_execute_linkage);
						continue;
					} else if (list.get(i).getType() == 3) {
						imageViews[i].setImageResource(R.drawable.scene_phone);
						continue;
					}else if(list.get(i).getType() == 4){
						imageViews[i].setPadding(padding, padding, padding, padding);
						if(list.get(i).getDeviceId() != null){
							Device device = DeviceManager.instance().getDevice(list.get(i).getDeviceId());
							if(device != null){
								Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(),true);
								if(bitmap != null){
									imageViews[i].setImageBitmap(bitmap);
									continue;
								}
							}
						}else if(list.get(i).getGid()!=null){
							Bitmap bitmap = DeviceUtil.getModelBitmap(list.get(i).getGid(), true);
							if(bitmap != null){
								imageViews[i].setImageBitmap(bitmap);
								continue;	
							}
						}
						imageLoader(imageViews[i], list.get(i).getFileId());
						continue;
					}else{
						imageViews[i].setImageResource(R.drawable.scene_device_bg);
						Log.e(TAG, "======判断得到的那么结果要展示的图片有误");
					}
				}
			}
		}
		
		/**
		 * Loads the image for url, with scene_device_bg as the fallback resource passed to
		 * UIHelper.
		 */
		private void imageLoader(ImageView imageView, String url) {
			UIHelper.imageLoader(imageView, url, R.drawable.scene_device_bg);	
		}

		/**
		 * Caches a row's title, condition icon, three action icons and more indicator.
		 */
		private class ViewHolder {
			private TextView titleTv;
			private ImageView conditionIv, resultIv1, resultIv2, resultIv3, moreIv;
		}
	}
}
