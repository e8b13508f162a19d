/*
 * Shows the user's smart scenes from the static dataArray, which outlives each instance, so a
 * reopened screen shows the last loaded list without a new request. onStart loads the list once
 * when the user is logged in, no list is cached and the server is connected. Responses come back
 * to handleMsg as message IDs; these replace or trim dataArray, update the adapter and call
 * resetUI, which picks the list, loading, failure or empty layout. A tap, or the edit item in the
 * long-press menu, opens the add screen with the scene's JSON, but only when both of its devices
 * exist. Delete asks for confirmation, then sends the row position to the server request.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置联动界面
 */
public class SmartSceneListActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * The add screen reads these keys as "scene_item" and "scene_item_pos".
	 */
	public static final String EXTRA_KEY_SCENE_ITEM = "scene_item";
	public static final String EXTRA_KEY_SCENE_ITEM_POS = "scene_item_pos";
	/**
	 * These indexes match the order of menuArray in the long-press dialog.
	 */
	private static final int MENU_EDIT = 0;
	private static final int MENU_DEL = 1;
	/**
	 * A null value means no list has loaded, and resetUI shows loading or failure; an empty array
	 * means the user has no scenes.
	 */
	public static JSONArray dataArray = null;

	/**
	 * Decides whether a null list shows the spinner or the retry layout.
	 */
	private boolean isLoading = false;
	/**
	 * Set only by a long press; it is sent with the delete request and returns in
	 * DEL_SMART_SCENE_SUCCESS as the row to remove.
	 */
	private int curPos;
	private SwipeRefreshLayout pullRefresh;
	private View add1;
	private ImageButton add;
	private TextView title;
	private View exceptionLayout;
	private View loadFailLayout;
	private View loadingLayout;
	private View noDataLayout;
	private ListView listView;
	private SceneListAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_scene_list);
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.smart_scene_list);
		pullRefresh = (SwipeRefreshLayout) findViewById(R.id.pull_refresh);
		noDataLayout = findViewById(R.id.no_smart_scene);
		loadFailLayout = findViewById(R.id.loading_fail);
		loadingLayout = findViewById(R.id.loading_progress);
		exceptionLayout = findViewById(R.id.exception_layout);
		add = (ImageButton) findViewById(R.id.btn_fun1);
		add1 = findViewById(R.id.btn_smart_add);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void setListener() {
		add.setOnClickListener(this);
		add1.setOnClickListener(this);
		loadFailLayout.setOnClickListener(this);
		pullRefresh.setOnRefreshListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int pos, long id) {
				try {
					curPos = pos;
					String[] menuArray = new String[] {
							getString(R.string.edit_scene),
							getString(R.string.del_smart_scene), };
					// The row position indexes dataArray directly, so the adapter must show the
					// array in its own order.
					final JSONObject item = dataArray.getJSONObject(pos);
					dialog = DialogUtil.createDialog(SmartSceneListActivity.this, 3);
					dialog.setTitle(item.getString("name"));
					dialog.setListviewAdapter(menuArray);
					dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch(position){
							case MENU_EDIT:
								edit(pos, item);
								break;
							case MENU_DEL:
								try {
									delete(item.getString("name"),
											item.getString("id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							}
							// The menu closes after either choice.
							dialog.dismiss();
						}
						
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press, so the plain item click below does not
				// also fire.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					JSONObject item = dataArray.getJSONObject(position);
					edit(position, item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Refuses to edit when either device is gone, because the add screen fills its cards from
	 * those devices.
	 */
	private void edit(int pos, JSONObject item) {
		if (!isSceneDeviceExist(item)) {
			Util.showToast(this, R.string.tip_smart_scene_cannot_edit);
			return;
		}
		Intent intent = Actions.getIntent("app_smart_scene_add");
		intent.putExtra(EXTRA_KEY_SCENE_ITEM, item.toString());
		intent.putExtra(EXTRA_KEY_SCENE_ITEM_POS, pos);
		startActivity(intent);
	}

	/**
	 * Only the first entry of fromData and of toData is checked; a missing key throws
	 * JSONException and gives false.
	 */
	private boolean isSceneDeviceExist(JSONObject item) {
		try {
			String did = item.getJSONArray("fromData").getJSONObject(0)
					.getString("did");
			Device dev = DeviceManager.instance().getDevice(did);
			if (dev != null) {
				did = item.getJSONArray("toData").getJSONObject(0)
						.getString("did");
				dev = DeviceManager.instance().getDevice(did);
				if (dev != null) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void delete(String name, final String id) {
		CloudDialog normalDialog = DialogUtil
				.createDialog(this, 1);
		normalDialog.setTitle(R.string.del_smart_scene);
		String content = getString(R.string.del_smart_scene_confirm);
		normalDialog.setContent(String.format(content, name));
		normalDialog.show();
		// The server request is sent only when the user confirms.
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				MachtalkSDK.getRequestManager().delSmartScene(id, curPos);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list loads only when nothing is cached; later updates come through the refresh
		// messages.
		if (UserManager.isSaveLogin() && dataArray == null && MachtalkSDK.getMessageManager().isServerConnected()) {
			loadSmartSceneData();
		}
	}

	@Override
	protected void processLogic() throws Exception {
		title.setText(R.string.service_smart_mode);
		add.setVisibility(View.VISIBLE);
		add.setImageResource(R.drawable.ic_add);
		pullRefresh.setColorSchemeResources(R.color.relation_icon);

		// A cached list from an earlier visit is shown at once, before any request.
		if (dataArray != null) {
			adapter = new SceneListAdapter(this, dataArray);
			listView.setAdapter(adapter);
		}
		// An optional "title" extra replaces the default title.
		String titles = getIntent().getStringExtra("title");
		if(titles == null){
			title.setText(getString(R.string.smart_mode));
		}else{
			title.setText(titles);
		}
		resetUI(dataArray);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_smart_add || id == R.id.btn_fun1) {
			startActivity(Actions.getIntent("app_smart_scene_add"));
		} else if (id == R.id.loading_fail) {
			// Retry posts the same message as pull-to-refresh; with a null list, resetUI now shows
			// the spinner because isLoading is true.
			isLoading = true;
			BaseHandler.sendMsg(ID.REFRESH_SMART_SCENE_LIST);
			resetUI(dataArray);
		}
	}


	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// A new scene triggers a full reload rather than a local insert.
		case ID.ADD_SMART_SCENE_SUCCESS:
		case ID.REFRESH_SMART_SCENE_LIST:
			loadSmartSceneData();
			break;

		case ID.VIEW_SMART_SCENE_SUCCESS:
			isLoading = false;
			pullRefresh.setRefreshing(false);
			JSONObject response = (JSONObject) msg.obj;
			try {
				// A response without "data" becomes an empty array, so the screen shows "no data"
				// instead of the failure layout.
				dataArray = response.getJSONArray("data");
			} catch (JSONException e) {
				Log.e(TAG, "服务器联动规则列表数据异常" + e.getMessage());
				dataArray = new JSONArray();
			}
			if (dataArray != null) {
				if (adapter == null) {
					adapter = new SceneListAdapter(this, dataArray);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(dataArray);
				}
			}
			resetUI(dataArray);
			break;
		case ID.VIEW_SMART_SCENE_FAIL:
		case ID.DEL_SMART_SCENE_FAIL:
		case ID.EDIT_SMART_SCENE_FAIL:
			isLoading = false;
			pullRefresh.setRefreshing(false);
			String error = (String) msg.obj;
			if (error != null) {
				Util.showToast(error);
			}
			resetUI(dataArray);
			break;
		case ID.EDIT_SMART_SCENE_SUCCESS:
			// A non-null result starts a reload; meanwhile the adapter is reset with the current
			// array.
			JSONObject editResult = (JSONObject) msg.obj;
			if (editResult != null) {
				loadSmartSceneData();
			}
			if(adapter != null){
				adapter.setData(dataArray);
			}
			resetUI(dataArray);
			break;
		case ID.DEL_SMART_SCENE_SUCCESS:
			// msg.obj carries the curPos value sent with the delete request; dataArray is replaced
			// by the array that removeJsonArrayItem returns.
			int pos = (Integer) msg.obj;
			try {
				dataArray = Util.removeJsonArrayItem(dataArray, pos);
			} catch (JSONException e) {
				Log.e(TAG, "删除智能场景后，刷新界面出错");
				e.printStackTrace();
			}
			if (dataArray != null) {
				if (adapter == null) {
					adapter = new SceneListAdapter(this, dataArray);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(dataArray);
				}
			}
			resetUI(dataArray);
			break;
		}
	}

	/**
	 * Stops any running spinner first, then picks one of three states: null shows the spinner or
	 * retry layout, a non-empty array shows the list, and an empty array shows the no-data layout
	 * and hides the add button.
	 */
	private void resetUI(JSONArray data) {
		AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
		if (data == null) {
			exceptionLayout.setVisibility(View.VISIBLE);
			pullRefresh.setVisibility(View.GONE);
			if (isLoading) {
				AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			}
			add.setVisibility(View.VISIBLE);
		} else if (data.length() > 0) {
			pullRefresh.setVisibility(View.VISIBLE);
			exceptionLayout.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		} else {
			exceptionLayout.setVisibility(View.VISIBLE);
			pullRefresh.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		BaseHandler.sendMsg(ID.REFRESH_SMART_SCENE_LIST);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
	}

	/**
	 * The reply arrives in handleMsg as VIEW_SMART_SCENE_SUCCESS or VIEW_SMART_SCENE_FAIL, and
	 * both handlers clear isLoading.
	 */
	private void loadSmartSceneData() {
		isLoading = true;
		MachtalkSDK.getRequestManager().getSmartSceneList();
	}

}
