/*
 * Screen for creating, viewing and editing a smart scene made of trigger conditions and actions,
 * in either a custom or a recommended variant chosen by the isRecommendOrCustom extra, with the
 * add, look or edit mode chosen by the isAddOrLookOrEdit extra. Setup reads the scene from the
 * static mSmartScene, copies its conditions and actions into the static mSceneFroms and mSceneTos,
 * and binds them to two swipe-menu lists through ConditionAdapter and ActionAdapter; in the action
 * list, delays appear as their own rows between actions. Row clicks open a separate selection
 * screen through an intent action, and a refresh message handled in handleMsg then redraws the
 * lists and the finish button. Saving folds the rows back into actions with cumulative delays and
 * order numbers and sends a create or edit request; the on/off switch and the device pickers send
 * their own requests, and every reply also arrives through handleMsg.
 */
package com.garrevan.garrevan.view.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.MonitorKeyBorad;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.view.BaseActivity;
import com.garrevan.garrevan.widget.swipemenulistview.SwipeMenu;
import com.garrevan.garrevan.widget.swipemenulistview.SwipeMenuCreator;
import com.garrevan.garrevan.widget.swipemenulistview.SwipeMenuItem;
import com.garrevan.garrevan.widget.swipemenulistview.SwipeMenuListView;
import com.ixritec.scene.bean.ExtraDevice;
import com.ixritec.scene.bean.SceneRecommendDevice;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 场景-添加
 */
public class SmartSceneAddActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static String TAG = SmartSceneAddActivity.class.getSimpleName();
	private ScrollView scrollView;
	private SwipeMenuListView conditionListView;
	private SwipeMenuListView actionListView;
	private ImageView conditionAddIv;
	private ImageView actionAddIv;
	private ImageView delayAddIv;
	private ConditionAdapter conditionAdapter;
	private ActionAdapter actionAdapter;
	private TextView finishTv;
	private EditText nameEdit;
	private TextView conditionTypeTv;
	private View nameEditLayout;
	private View conditionAddLayout;
	private View actionAddLayout;
	/**
	 * True for a recommended scene, false for a custom one; read from the isRecommendOrCustom
	 * extra in loadViewLayout and then used by initImmersionBar, processLogic, initData, both
	 * adapters and the switch logic.
	 */
	private boolean mIsRecommendOrCustom = false;
	/**
	 * Static, so a second instance of this screen, started from look mode for editing without any
	 * scene extra, reads the same scene in processLogic. It must be set before this screen starts
	 * in look or edit mode, since those paths dereference it without a null check.
	 */
	public static SmartScene mSmartScene;
	/**
	 * Index picked in showSelectConditionDialog or read from the scene: 0 shows the one-condition
	 * text and any other value the all-conditions text. It is written into the scene on create, on
	 * edit and on edit success.
	 */
	private int conditionType = 0;
	/**
	 * Display rows of the condition list, shared with the adapters. processLogic assigns new lists
	 * on each start, which replaces whatever lists another live instance had placed here.
	 */
	public static ArrayList<SmartSceneCondition> mSceneFroms;
	/**
	 * Display rows of the action list: real actions interleaved with separate delay rows (type 0
	 * in custom mode, type 1 in recommended mode) that hold the gap in minutes before the next
	 * action. getSmartSceneAction folds these rows back into stored actions.
	 */
	public static ArrayList<SmartSceneAction> mSceneTos;

	public static final int DEVICE_CLOSE = 0;
	public static final int DEVICE_OPEN = 1;
	/**
	 * Values 1 and 2 equal the literals that handleMsg checks in the refresh payload to tell the
	 * condition list from the action list.
	 */
	public static final int MSG_CONDITION = 1;
	public static final int MSG_ACTION = 2;
	public static final int IS_ADD = 3;
	public static final int IS_LOOK = 4;
	public static final int IS_EDIT = 5;
	// 3:添加 4:查看 5:编辑
	private int mIsAddOrLookOrEdit = IS_ADD;
	/**
	 * Taken from the position extra and passed unchanged to every switchSmartScene request; it
	 * stays -1 when the extra is absent.
	 */
	private int mPosition = -1;

	private View topLayout;
	private View topRecommendLayout;
	private TextView titleView;
	private TextView switchTv;
	private TextView nameTv;

	private Handler scrollHandler = new Handler();
	/**
	 * Gives touch interception back to the ScrollView; setScrollTouchEvent posts it with a delay,
	 * so a horizontal swipe on a list row is not taken over by vertical scrolling while it runs.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollView.requestDisallowInterceptTouchEvent(false);
		}
	};

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.CREATE_SCENE_FAIL: // 添加场景失败
			closeProcessDialog();
			if (msg.obj != null) {
				Util.showToast((String)msg.obj);
			}
			break;
		case ID.CREATE_SCENE_SUCCESS: // 添加场景成功
			// A successful create just closes the screen; nothing is handed back from here.
			closeProcessDialog();
			finish();
			break;
		case ID.LOCATION_SCENE_DATA_REFRESH: // 条件添加完成
			// The payload names the changed list: 1 for the condition list, 2 for the action list.
			// Look mode ignores it because its lists cannot be changed there.
			if (msg.obj instanceof Integer) {
				int type = (Integer)msg.obj;
				if (type == msg.what || mIsAddOrLookOrEdit == IS_LOOK) {
					return;
				}
				if (type == 1) {
					conditionAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(conditionListView);
					setButtonStatus();
				} else if(type == 2) {
					actionAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(actionListView);
					// The add-delay button is offered only while at least one action row exists.
					// This matches the size check in onClick before showDelayDialog, which reads
					// the last row.
					if (mSceneTos.size() > 0) {
						if (delayAddIv.getVisibility() == View.GONE) {
							delayAddIv.setVisibility(View.VISIBLE);
						}
					} else {
						if (delayAddIv.getVisibility() == View.VISIBLE) {
							delayAddIv.setVisibility(View.GONE);
						}
					}
					setButtonStatus();
				}
			}
			break;
		case ID.EDIT_SCENE_SUCCESS: // 编辑场景成功
			// The edited values are written into the shared scene before the screen closes.
			// getSmartSceneAction(true) rewrites orderNo and delay on the display rows themselves
			// rather than on clones, and those rows are not shown again because finish follows.
			// The updated scene is then sent on as LOOK_SCENE_SUCCESS so a look-mode screen can
			// redraw from it.
			if (mIsAddOrLookOrEdit != IS_LOOK) {
				closeProcessDialog();
				mSmartScene.setConditionType(conditionType);
				mSmartScene.setName(nameEdit.getText().toString());
				mSmartScene.setSceneFroms(mSceneFroms);
				mSmartScene.setSceneTos(getSmartSceneAction(true));
				BaseHandler.sendMsg(ID.LOOK_SCENE_SUCCESS, mSmartScene);
				finish();
			}
			break;
		case ID.EDIT_SCENE_FAIL: // 编辑场景失败
			// Only an instance in edit mode reacts to this result; the other modes ignore it.
			if (mIsAddOrLookOrEdit == IS_EDIT) {
				closeProcessDialog();
				if (msg.obj != null) {
					Util.showToast((String) msg.obj);
				}
			}
			break;
		case ID.SWITCH_SCENE_SUCCESS: { // 操作开关成功
			closeProcessDialog();
			// The reply carries a map whose status key holds the new state. Status 0 labels the
			// button with the open text, and any other value labels it with the close text.
			if (msg.obj instanceof Map) {
				int status = (Integer)((HashMap) msg.obj).get("status");
				mSmartScene.setStatus(status);
				if (mSmartScene.getStatus() == 0) {
					switchTv.setText(R.string.smart_scene_status_open);
				} else {
					switchTv.setText(R.string.smart_scene_status_close);
				}
			}
			break;
		}
		case ID.SWITCH_SCENE_FAIL: // 操作开关失败
			closeProcessDialog();
			break;
		case ID.GET_SCENE_RECOMMEND_PRODUCT_DEVICE_SUCCESS: // 获取门锁设备列表成功
			closeProcessDialog();
			// A null or empty device list shows the no-recommended-device toast instead of the
			// dialog.
			ArrayList<SceneRecommendDevice> sceneDevices = (ArrayList<SceneRecommendDevice>)msg.obj;
			if (sceneDevices != null && sceneDevices.size() != 0) {
				showRecommendDeviceDialog(sceneDevices);
			} else {
				Util.showToast(R.string.recommend_scene_no_recommend_device);
			}
			break;
		case ID.GET_SCENE_RECOMMEND_PRODUCT_DEVICE_FAIL: // 获取门锁设备列表失败
			closeProcessDialog();
			if (msg.obj != null) {
				Util.showToast((String) msg.obj);
			}
			break;
		case ID.LOOK_SCENE_SUCCESS: // 智能场景信息已更新，刷新查看页面
			// Rebuilds a look-mode screen from the updated scene. Both shared lists are replaced
			// with new ones before initData refills them and creates fresh adapters. Enable 1
			// paints the switch active directly; any other value leaves the decision to
			// setSwitchButtonStatus.
			if (mIsAddOrLookOrEdit == IS_LOOK && msg.obj instanceof SmartScene) {
				mSmartScene = (SmartScene) msg.obj;
				titleView.setText(mSmartScene.getName());
				nameEditLayout.setVisibility(View.GONE);
				conditionAddLayout.setVisibility(View.GONE);
				actionAddLayout.setVisibility(View.GONE);
				conditionTypeTv.setCompoundDrawables(null, null, null, null);
				conditionTypeTv.setTextColor(getResources().getColor(R.color.c9));
				mSceneFroms = new ArrayList<SmartSceneCondition>();
				mSceneTos = new ArrayList<SmartSceneAction>();
				initData();
				if (mSmartScene.getEnable() == 1) {
					switchTv.setBackgroundResource(R.drawable.btn_bg_login_blue);
				} else {
					setSwitchButtonStatus();
				}
				if (mSmartScene.getStatus() == 0) {
					switchTv.setText(R.string.smart_scene_status_open);
				} else {
					switchTv.setText(R.string.smart_scene_status_close);
				}
			}
			break;
		case ID.LOOK_SCENE_FAIL:
			if (msg.obj != null) {
				Util.showToast((String) msg.obj);
			}
			break;
		default:
			break;
		}
		super.handleMsg(msg);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_scene_add_look_edit);
		mIsRecommendOrCustom = getIntent().getBooleanExtra("isRecommendOrCustom", mIsRecommendOrCustom);
		if (mIsRecommendOrCustom) {
			topLayout = findViewById(R.id.top);
			topLayout.setFitsSystemWindows(true);
			topRecommendLayout = findViewById(R.id.top_recommend_layout);
			topRecommendLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
			lp.height = Util.dp2px(this, 198);
			topLayout.setLayoutParams(lp);
			if (mSmartScene != null) {
				UIHelper.imageLoader(topLayout, mSmartScene.getFileId(), R.color.weak_white);
			}
			MonitorKeyBorad.assistActivity(this);
		}
	}

	@Override
	protected void initImmersionBar() {
		if (mIsRecommendOrCustom) {
			mImmersionBar = ImmersionBar.with(this);
			mImmersionBar.init();
		} else {
			super.initImmersionBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsAddOrLookOrEdit == IS_LOOK) {
			if (mIsRecommendOrCustom) {
				if (mSmartScene != null) {
					UIHelper.imageLoader(topLayout, mSmartScene.getFileId(), R.color.weak_white);
				}
			} else {
				if (mImmersionBar != null) {
					mImmersionBar.statusBarDarkFont(false).init();
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		titleView = (TextView)findViewById(R.id.title);
		finishTv = (TextView) findViewById(R.id.btn_fun_text);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		conditionTypeTv = (TextView) findViewById(R.id.condition_type_tv);
		conditionListView = (SwipeMenuListView) findViewById(R.id.condition_list_view);
		actionListView = (SwipeMenuListView) findViewById(R.id.action_list_view);
		conditionAddIv = (ImageView) findViewById(R.id.condition_add_iv);
		actionAddIv = (ImageView) findViewById(R.id.action_add_iv);
		delayAddIv = (ImageView) findViewById(R.id.delay_add_iv);
		nameEditLayout = findViewById(R.id.name_edit_layout);
		conditionAddLayout = findViewById(R.id.condition_add_layout);
		actionAddLayout = findViewById(R.id.action_add_layout);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		switchTv = (TextView) findViewById(R.id.switch_tv);
		nameTv = (TextView) findViewById(R.id.name_tv);

	}

	@Override
	protected void setListener() {
		finishTv.setOnClickListener(this);
		conditionAddIv.setOnClickListener(this);
		actionAddIv.setOnClickListener(this);
		delayAddIv.setOnClickListener(this);
		switchTv.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		finishTv.setVisibility(View.VISIBLE);
		mIsAddOrLookOrEdit = getIntent().getIntExtra("isAddOrLookOrEdit", IS_ADD);
		mPosition = getIntent().getIntExtra("position", mPosition);
		mSceneFroms = new ArrayList<SmartSceneCondition>();
		mSceneTos = new ArrayList<SmartSceneAction>();
		if (mIsAddOrLookOrEdit == IS_LOOK) {
			finishTv.setText(R.string.edit);
			// Recommended scenes cannot be edited here, so the finish button is hidden. Their
			// conditions and actions are copied from the VOS lists into the fields that initData
			// reads.
			if (mIsRecommendOrCustom) {
				finishTv.setVisibility(View.GONE);
				nameTv.setText(mSmartScene.getName());
				titleView.setText(R.string.recommend_scene_name);
				mSmartScene.setSceneFroms(mSmartScene.getSceneFromVOS());
				mSmartScene.setSceneTos(mSmartScene.getSceneToVOS());
			} else {
				titleView.setText(mSmartScene.getName());
			}
			nameEditLayout.setVisibility(View.GONE);
			conditionAddLayout.setVisibility(View.GONE);
			actionAddLayout.setVisibility(View.GONE);
			conditionTypeTv.setCompoundDrawables(null, null, null, null);
			conditionTypeTv.setTextColor(getResources().getColor(R.color.c9));
			initData();
			switchTv.setVisibility(View.VISIBLE);
			// Enable 1 marks the switch active with no further check. Other values go through
			// setSwitchButtonStatus, which in recommended mode also requires a chosen device for
			// each device row.
			if (mSmartScene.getEnable() == 1) {
				switchTv.setBackgroundResource(R.drawable.btn_bg_login_blue);
			} else {
				setSwitchButtonStatus();
			}
			if (mSmartScene.getStatus() == 0) {
				switchTv.setText(R.string.smart_scene_status_open);
			} else {
				switchTv.setText(R.string.smart_scene_status_close);
			}
		} else if (mIsAddOrLookOrEdit == IS_EDIT) {
			finishTv.setText(R.string.save);
			titleView.setText(mSmartScene.getName());
			nameEdit.setText(mSmartScene.getName());
			initData();
			delayAddIv.setVisibility(View.VISIBLE);
		} else {
			// Add mode repeats the empty-list setup and, unlike the other modes, registers the
			// text watcher, so typing a name re-runs setButtonStatus.
			mSceneFroms = new ArrayList<SmartSceneCondition>();
			mSceneTos = new ArrayList<SmartSceneAction>();
			finishTv.setText(R.string.finish);
			titleView.setText(R.string.smart_scene_add_title);
			finishTv.setEnabled(false);
			finishTv.setTextColor(getResources().getColor(R.color.white_dim));
			nameEdit.addTextChangedListener(this);
			conditionAdapter = new ConditionAdapter(SmartSceneAddActivity.this, mSceneFroms, mIsAddOrLookOrEdit != IS_LOOK, mIsRecommendOrCustom);
			conditionListView.setAdapter(conditionAdapter);
			actionAdapter = new ActionAdapter(SmartSceneAddActivity.this, mSceneTos, mIsAddOrLookOrEdit != IS_LOOK, mIsRecommendOrCustom);
			actionListView.setAdapter(actionAdapter);
		}
		if (mIsAddOrLookOrEdit != IS_LOOK) {
			conditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					jumpSelectCondition(position);
				}
			});
			actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A type 0 row is a delay in custom mode and is edited in place with the time
					// picker; any other row reopens the selection screen at that index.
					if (mSceneTos.get(position).getType() == 0) {
						showDelayDialog(position);
					} else {
						jumpSelectAction(position);
					}
				}
			});
		}
		if (mIsAddOrLookOrEdit == IS_EDIT) {
			// One grey delete item is shared by both lists. Its menu index is 0, the only index
			// the click handlers act on.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(context);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
					deleteItem.setWidth(90);
					deleteItem.setTitle(getResources().getString(R.string.delete));
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			};
			conditionListView.setMenuCreator(creator);
			conditionListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						// The last remaining condition cannot be removed: a hint dialog is shown
						// and the list is left as it is.
						if (mSceneFroms.size() == 1) {
							showEditHintDialog();
						} else {
							mSceneFroms.remove(position);
							conditionAdapter.notifyDataSetChanged();
							Utils.setListViewHeightBasedOnChildren(conditionListView);
						}
						break;
					}
					return false;
				}
			});
			// Swipe start and swipe end both call setScrollTouchEvent, so the ScrollView stays
			// blocked until 100 ms after the latest swipe event.
			conditionListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {
					setScrollTouchEvent();
				}

				@Override
				public void onSwipeEnd(int position) {
					setScrollTouchEvent();
				}
			});
			// Only edit mode makes the condition type text clickable, letting the user switch
			// between the one-condition and all-conditions types.
			conditionTypeTv.setOnClickListener(this);
			actionListView.setMenuCreator(creator);
			actionListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
					case 0:
						if (mSceneTos.size() == 1) {
							showEditHintDialog();
							return false;
						}
						// deleteActionItem may also remove a delay row that belongs to the action,
						// so the list can shrink by two rows at once.
						deleteActionItem(position);
						actionAdapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(actionListView);
						break;
					}
					return false;
				}
			});
			actionListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {
					setScrollTouchEvent();
				}

				@Override
				public void onSwipeEnd(int position) {
					setScrollTouchEvent();
				}
			});
		}
	}

	/**
	 * Copies the scene into the display lists and rebuilds both adapters. Custom mode turns the
	 * cumulative delays of the stored actions into delay rows that hold the gaps: delays 0, 0, 5,
	 * 5, 15 give the rows A, B, Delay 5, C, D, Delay 10, E. Recommended mode instead puts a type 1
	 * row holding the action's own delay before every action whose delay is not 0.
	 */
	private void initData() {
		conditionTypeTv.setVisibility(View.VISIBLE);
		conditionType = mSmartScene.getConditionType();
		conditionTypeTv.setText(conditionType == 0 ? R.string.smart_scene_add_condition_content_one : R.string.smart_scene_add_condition_content_all);
		mSceneFroms.clear();
		mSceneFroms.addAll(mSmartScene.getSceneFroms());
		mSceneTos.clear();
		if (mIsRecommendOrCustom) {
			for (int i = 0; i < mSmartScene.getSceneTos().size(); i++) {
				if (mSmartScene.getSceneTos().get(i).getDelay() != 0) {
					SmartSceneAction sceneAction = new SmartSceneAction();
					sceneAction.setType(1);
					sceneAction.setDelay(mSmartScene.getSceneTos().get(i).getDelay());
					mSceneTos.add(sceneAction);
					// A delay on the very first action is logged as unexpected, but its delay row
					// is still shown.
					if (i == 0) {
						Log.e(TAG, "1=====initData 延时数据位置有问题");
					}
				}
				mSceneTos.add(mSmartScene.getSceneTos().get(i));
			}
		} else {
			int beforeDelay = 0;
			for (int i = 0; i < mSmartScene.getSceneTos().size(); i++) {
				// beforeDelay is the cumulative delay reached so far. Actions with an equal delay
				// join the current group without a new delay row.
				if (mSmartScene.getSceneTos().get(i).getDelay() == beforeDelay) {
					mSceneTos.add(mSmartScene.getSceneTos().get(i));
				} else if (mSmartScene.getSceneTos().get(i).getDelay() > beforeDelay) {
					SmartSceneAction sceneAction = new SmartSceneAction();
					sceneAction.setType(0);
					sceneAction.setDelay(mSmartScene.getSceneTos().get(i).getDelay() - beforeDelay);
					mSceneTos.add(sceneAction);
					beforeDelay = mSmartScene.getSceneTos().get(i).getDelay();
					mSceneTos.add(mSmartScene.getSceneTos().get(i));
				} else {
					// A delay smaller than the previous one is only logged, and that action is
					// left out of the rows.
					Log.e(TAG, "=====initData 延时数据有问题，下标i:" + i);
				}
			}
		}
		// New adapters are created on every call so that they point at the current static lists.
		// The arrow is shown outside look mode.
		conditionAdapter = new ConditionAdapter(SmartSceneAddActivity.this, mSceneFroms, mIsAddOrLookOrEdit != IS_LOOK, mIsRecommendOrCustom);
		conditionListView.setAdapter(conditionAdapter);
		actionAdapter = new ActionAdapter(SmartSceneAddActivity.this, mSceneTos, mIsAddOrLookOrEdit != IS_LOOK, mIsRecommendOrCustom);
		actionListView.setAdapter(actionAdapter);
		// Both list heights are recomputed after the adapters are set, as is done after every row
		// change in this class.
		Utils.setListViewHeightBasedOnChildren(conditionListView);
		Utils.setListViewHeightBasedOnChildren(actionListView);
	}

	/**
	 * Removes an action row together with the delay row tied to it, so delay rows do not pile up
	 * or end up at the front. With rows A, Delay 5, B, deleting B at index 2 removes B and then
	 * Delay 5. Deleting A at index 0 when the next row is a delay removes A and then that delay,
	 * which has shifted to index 0. Deleting a delay row removes only that row; unexpected
	 * neighbouring delays are only logged.
	 */
	private void deleteActionItem(int position) {
		if (mSceneTos.get(position).getType() != 0) { // 当前删除的项目不是延时才会走进来
			if (position - 1 > -1) { // 不是第一条数据
				if (mSceneTos.get(position - 1).getType() != 0) { // 上一条数据不是延时
					mSceneTos.remove(position);
				} else { // 上一条数据是延时
					mSceneTos.remove(position);
					mSceneTos.remove(position - 1);
				}
			} else if (position + 1 < mSceneTos.size()) { // 第一条数据，且有下一条数据
				if (mSceneTos.get(position + 1).getType() != 0) { // 下一条数据不是延时
					mSceneTos.remove(position);
				} else { // 下一条数据是延时
					mSceneTos.remove(position);
					mSceneTos.remove(position);
					if (position < mSceneTos.size()) {
					}
				}
			} else { // 只剩这一条数据
				Log.e(TAG, "error=====删除了最后一个数据");
				mSceneTos.remove(position);
			}
		} else { // 删除的是延时的时候
			if (position - 1 > -1) { //不是第一条数据
				if (mSceneTos.get(position - 1).getType() == 0) { // 上一条数据是延时
					Log.e(TAG, "error=====删除延时的时候，上一条也是延时");
				}
				if (position + 1 < mSceneTos.size()) { // 下一条数据
					if (mSceneTos.get(position + 1).getType() != 0) { // 下一条 数据不是延时
						mSceneTos.remove(position);
					} else {
						Log.e(TAG, "error=====删除延时的时候，下一条也是延时");
						mSceneTos.remove(position);
					}
				} else { // 没有下一条数据
					mSceneTos.remove(position);
				}
			} else { // 第一条数据是延时
				Log.e(TAG, "error=====删除的时候，第一条就是延时");
				mSceneTos.remove(position);
			}
		}
	}

	/**
	 * Finish is enabled only when three things hold: the name is not empty (a name of spaces still
	 * counts), there is at least one condition, and there is at least one action row. A list
	 * holding only a delay row also counts as an action row.
	 */
	private void setButtonStatus() {
		if (!TextUtils.isEmpty(nameEdit.getText().toString()) && mSceneFroms.size() > 0 && mSceneTos.size() > 0) {
			finishTv.setEnabled(true);
			finishTv.setTextColor(getResources().getColor(R.color.white));
		} else {
			finishTv.setEnabled(false);
			finishTv.setTextColor(getResources().getColor(R.color.white_dim));
		}
	}

	/**
	 * Runs on each swipe start and end. It stops the ScrollView from intercepting touches and
	 * reschedules the release for 100 ms later; the pending runnable is removed first, so only the
	 * latest call's release runs.
	 */
	private void setScrollTouchEvent() {
		scrollView.requestDisallowInterceptTouchEvent(true);
		scrollHandler.removeCallbacks(scrollRunnable);
		scrollHandler.postDelayed(scrollRunnable, 100);
	}

	@Override
	public void onBackPressed() {
		if (mIsAddOrLookOrEdit == IS_EDIT) {
			showEditBackDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void back(View v) {
		if (mIsAddOrLookOrEdit == IS_EDIT) {
			showEditBackDialog();
		} else {
			super.back(v);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_fun_text) { //完成
			if (mIsAddOrLookOrEdit == IS_LOOK) { //查看的时候是编辑
				if (mSmartScene.getStatus() == 1) { //场景开启，不能编辑
					Util.showToast(R.string.please_close_scene_before_edit);
				} else {
					Intent intent = new Intent(SmartSceneAddActivity.this, SmartSceneAddActivity.class);
					intent.putExtra("isAddOrLookOrEdit", IS_EDIT);
					startActivity(intent);
				}
			} else { // 直接完成的时候是新增或编辑
				createOrEditSmartScene();
			}
		} else if (id == R.id.condition_add_iv) { // 添加条件
			// With exactly one condition and the type text still hidden, the user first picks one
			// or all conditions. In add mode the dialog then opens the condition picker itself.
			if (mSceneFroms.size() == 1 && conditionTypeTv.getVisibility() == View.GONE) { // 当前是1个条件
				showSelectConditionDialog(); // 选择多个条件还是一个条件
			} else { // 当前是多个条件或者不是第一个条件添加
				jumpSelectCondition(-1);
			}
		} else if (id == R.id.action_add_iv) { // 添加动作
			jumpSelectAction(-1);
		} else if (id == R.id.delay_add_iv) { // 添加延时
			// A delay can only follow an existing row, because showDelayDialog reads the last row
			// when adding.
			if (mSceneTos.size() > 0) {
				showDelayDialog(-1);
			}
		} else if (id == R.id.condition_type_tv) { //多个条件与一个条件
			showSelectConditionDialog();
		} else if (id == R.id.switch_tv) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else {
				switchSmartScene();
			}
		}
	}

	/**
	 * Sends the on/off request. For recommended scenes, enable -1 refuses. When the scene is off
	 * (status 0), each device condition (type 4) and device action (type 0) must resolve to one
	 * device: the only entry in extra, or the first entry marked actual 1. These are sent as
	 * parallel order-number and device-id lists; when the scene is on, a plain close is sent
	 * instead. Custom scenes send type 1 with the inverted status and the scene's rid.
	 */
	private void switchSmartScene() {
		if (mIsRecommendOrCustom) { // 推荐场景的开关
			if (mSmartScene.getEnable() == -1) { // 不允许开启
				Util.showToast(R.string.smart_scene_switch_scene_hint);
			} else {
				if (mSmartScene.getStatus() == 0) { // 本地处于关闭状态，直接打开场景
					// Index i of each order-number list pairs with index i of the matching
					// device-id list, so each pair of lists always grows together.
					ArrayList<Integer> ifOrderNo = new ArrayList<>();
					ArrayList<String> ifDid = new ArrayList<>();
					ArrayList<Integer> thenOrderNo = new ArrayList<>();
					ArrayList<String> thenDid = new ArrayList<>();
					boolean isEnable = true;
					for (SmartSceneCondition sceneFrom : mSceneFroms) { // 判断已选设备
						if (sceneFrom.getType() != 4) { // 只有锁才能选设备
							continue;
						}
						if (sceneFrom.getExtra() != null && sceneFrom.getExtra().size() != 0) {
							if (sceneFrom.getExtra().size() > 1) { // 有多个设备，要选择设备
								int selectedIndex = -1;
								for (int i = 0, size = sceneFrom.getExtra().size(); i < size; i++) {
									if (sceneFrom.getExtra().get(i).getActual() == 1) { // 查找已选设备
										selectedIndex = i;
										break;
									}
								}
								if (selectedIndex == -1) { // 没有找到已选设备，无法创建
									isEnable = false;
									Log.e(TAG, "switchSmartScene======判断有误2");
									break;
								}
								ifOrderNo.add(sceneFrom.getOrderNo());
								ifDid.add(sceneFrom.getExtra().get(selectedIndex).getDeviceId());
							} else {
								ifOrderNo.add(sceneFrom.getOrderNo());
								ifDid.add(sceneFrom.getExtra().get(0).getDeviceId());
							}
						} else { // 没有设备，无法创建
							isEnable = false;
							Log.e(TAG, "switchSmartScene======判断有误1");
							break;
						}
					}
					if (isEnable) {
						for (SmartSceneAction sceneTo : mSceneTos) { // 判断已选设备
							if (sceneTo.getType() == 0) { // 只有锁才能选设备
								if (sceneTo.getExtra() != null && sceneTo.getExtra().size() != 0) {
									if (sceneTo.getExtra().size() > 1) { // 有多个设备，要选择设备
										int selectedIndex = -1;
										for (int i = 0, size = sceneTo.getExtra().size(); i < size; i++) {
											if (sceneTo.getExtra().get(i).getActual() == 1) { // 查找已选设备
												selectedIndex = i;
												break;
											}
										}
										if (selectedIndex == -1) { // 没有找到已选设备，无法创建
											isEnable = false;
											break;
										}
										thenOrderNo.add(sceneTo.getOrderNo());
										thenDid.add(sceneTo.getExtra().get(selectedIndex).getDeviceId());
									} else {
										thenOrderNo.add(sceneTo.getOrderNo());
										thenDid.add(sceneTo.getExtra().get(0).getDeviceId());
									}
								} else { // 没有设备，无法创建
									isEnable = false;
									break;
								}
							}
						}
					}
					// A single device row with no devices, or with several and none marked, blocks
					// opening the whole scene.
					if (!isEnable) { // 有没有选择设备无法创建的情况
						Util.showToast(R.string.smart_scene_switch_scene_hint);
						return;
					}
					showProcessDialog(getResources().getString(R.string.operating));
					// In this method the first argument is 0 for recommended scenes and 1 for
					// custom ones, and the second argument 1 asks to open. The numeric scene id is
					// sent as a string.
					HttpRequestAdapter.switchSmartScene(0, 1, ""+ mSmartScene.getId(), ifOrderNo, ifDid, thenOrderNo, thenDid, mPosition);
					return;
				} else if (mSmartScene.getEnable() != 1) { // 当前为开状态，关闭场景
					Log.e(TAG, "switchSmartScene======判断有误3");
				}
				showProcessDialog(getResources().getString(R.string.operating));
				HttpRequestAdapter.switchSmartScene(0, 0, ""+ mSmartScene.getId(), null, null, null, null, mPosition);
			}
		} else { // 我的场景的开关
			showProcessDialog(getResources().getString(R.string.operating));
			HttpRequestAdapter.switchSmartScene(1, mSmartScene.getStatus() == 0 ? 1 : 0, mSmartScene.getRid(), null, null, null, null, mPosition);
		}
	}

	// 选择多个条件（与的关系），一个条件（或的关系）
	private void showSelectConditionDialog() {
		// The tapped index becomes conditionType directly, so the order of the string array has to
		// match the values initData reads: 0 for one condition, others for all.
		final String[] strings = getResources().getStringArray(R.array.smart_scene_add_condition_menu);
		final CloudDialog listDialog = DialogUtil.createDialog(SmartSceneAddActivity.this, 3);
		listDialog.setTitle(R.string.smart_scene_add_condition_title);
		listDialog.show();
		listDialog.setListviewAdapter(strings);
		listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				conditionType = position;
				listDialog.dismiss();
				conditionTypeTv.setVisibility(View.VISIBLE);
				conditionTypeTv.setText(strings[position]);
				if (mIsAddOrLookOrEdit == IS_ADD) {
					jumpSelectCondition(-1);
				}
			}
		});
	}

	/**
	 * Builds a fresh scene to send. Its actions come from getSmartSceneAction(false), which works
	 * on clones, so the display rows keep their own delay values. Add mode creates a scene; the
	 * other modes edit the scene with the current rid. The reply arrives as a CREATE or EDIT scene
	 * message in handleMsg, which closes the progress dialog.
	 */
	private void createOrEditSmartScene() {
		showProcessDialog(getResources().getString(R.string.operating));
		SmartScene sceneLink = new SmartScene();
		sceneLink.setName(nameEdit.getText().toString());
		sceneLink.setConditionType(conditionType);
		sceneLink.setSceneFroms(mSceneFroms);
		sceneLink.setSceneTos(getSmartSceneAction(false));
		if (mIsAddOrLookOrEdit == IS_ADD) {
			HttpRequestAdapter.createCustomSmartScene(sceneLink);
		} else {
			HttpRequestAdapter.editCustomSmartScene(mSmartScene.getRid(), sceneLink);
		}
	}

	/**
	 * Copies each field into a new action one setter at a time, so getSmartSceneAction can
	 * overwrite orderNo and delay on the copy. A field added to SmartSceneAction must be added
	 * here too, or it is dropped from create and edit requests.
	 */
	private SmartSceneAction clone(SmartSceneAction sceneTo) {
		SmartSceneAction sceneAction = new SmartSceneAction();
		sceneAction.setType(sceneTo.getType());
		sceneAction.setDelay(sceneTo.getDelay());
		sceneAction.setOrderNo(sceneTo.getOrderNo());
		sceneAction.setValue(sceneTo.getValue());
		sceneAction.setDeviceValueName(sceneTo.getDeviceValueName());
		sceneAction.setDeviceTypeId(sceneTo.getDeviceTypeId());
		sceneAction.setEnumValue(sceneTo.getEnumValue());
		sceneAction.setDeviceId(sceneTo.getDeviceId());
		sceneAction.setDeviceName(sceneTo.getDeviceName());
		sceneAction.setGid(sceneTo.getGid());
		sceneAction.setModelName(sceneTo.getModelName());
		sceneAction.setBuyAddress(sceneTo.getBuyAddress());
		sceneAction.setFileId(sceneTo.getFileId());
		sceneAction.setDvid(sceneTo.getDvid());
		sceneAction.setRid(sceneTo.getRid());
		sceneAction.setSceneName(sceneTo.getSceneName());
		sceneAction.setSceneStatus(sceneTo.getSceneStatus());
		sceneAction.setProductId(sceneTo.getProductId());
		sceneAction.setProductName(sceneTo.getProductName());
		sceneAction.setProductFileId(sceneTo.getProductFileId());
		sceneAction.setProductAttrId(sceneTo.getProductAttrId());
		sceneAction.setExtra(sceneTo.getExtra());
		return sceneAction;
	}

	/**
	 * Folds the display rows back into the stored form. Delay rows (type 0) are dropped and their
	 * minutes are added to a running total; every other row gets the next order number, counting
	 * from 0, and the running total as its delay. A, Delay 5, B, Delay 10, C becomes A (0, 0), B
	 * (1, 5), C (2, 15), the reverse of initData's custom branch. With isLocal true the display
	 * rows themselves are changed.
	 */
	private ArrayList<SmartSceneAction> getSmartSceneAction(boolean isLocal) {
		ArrayList<SmartSceneAction> sceneTos = new ArrayList<SmartSceneAction>();
		int orderNo = -1;
		int delay = 0;
		for (int i = 0; i < mSceneTos.size(); i++) {
			SmartSceneAction sceneTo;
			if (isLocal) { // 不需要克隆直接用原数据，在网络请求发送之前有clone
				sceneTo = mSceneTos.get(i);
			} else {
				sceneTo = clone(mSceneTos.get(i));
			}
			if (sceneTo.getType() != 0) { // 不是延时
				orderNo ++;
				sceneTo.setOrderNo(orderNo);
				sceneTo.setDelay(delay);
				sceneTos.add(sceneTo);
			} else { // 延时
				delay += sceneTo.getDelay(); // 默认是下一条
			}
		}
		return sceneTos;
	}

	// 添加延时
	private void showDelayDialog(final int position) {
		final Dialog dialog = new Dialog(SmartSceneAddActivity.this, R.style.all_dialog);
		dialog.setContentView(R.layout.dialog_scene_delay);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel);
		TextView confirmTv = (TextView) dialog.findViewById(R.id.confirm);
		final NumberPicker hourNp = (NumberPicker) dialog.findViewById(R.id.hour_np);
		final NumberPicker minuteNp = (NumberPicker) dialog.findViewById(R.id.minute_np);
		hourNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minuteNp.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourNp.setMinValue(0);
		hourNp.setMaxValue(23);
		minuteNp.setMinValue(0);
		minuteNp.setMaxValue(59);
		if (position == -1) { // 添加（添加默认为0）
			hourNp.setValue(0);
			minuteNp.setValue(0);
		} else { // 编辑
			int delay = mSceneTos.get(position).getDelay();
			// The stored minutes are split back into the two pickers: 125 minutes shows 2 h and 5
			// min.
			int hour = delay / 60;
			int minute = delay % 60;
			hourNp.setValue(hour);
			minuteNp.setValue(minute);
		}
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing 0 h 0 min closes the dialog without changing any row.
				if (hourNp.getValue() != 0 || minuteNp.getValue() != 0) {
					int sumDelay = 0;
					for (SmartSceneAction sceneTo : mSceneTos) {
						if (sceneTo.getType() == 0) {
							sumDelay += sceneTo.getDelay();
						}
					}
					// The new value replaces either the edited row or, when adding after a
					// trailing delay row, that trailing row, so the old value is taken out of the
					// sum. With delays 30 and 60, where 60 is last, adding 90 gives 30 + 60 + 90 −
					// 60 = 120.
					int newDelay = hourNp.getValue() * 60 + minuteNp.getValue();
					sumDelay += newDelay;
					if (position != -1) {
						sumDelay -= mSceneTos.get(position).getDelay();
					} else if (mSceneTos.get(mSceneTos.size() - 1).getType() == 0) {
						sumDelay -= mSceneTos.get(mSceneTos.size() - 1).getDelay();
					}
					if (sumDelay >  24 * 60) {
						Util.showToast(R.string.delay_time_no_more_than_one_day);
						return;
					}
					if (position == -1) {
						// Adding right after a delay row overwrites that row instead of placing
						// two delay rows side by side.
						if (mSceneTos.get(mSceneTos.size() - 1).getType() == 0) { // 最后一条是延时
							mSceneTos.get(mSceneTos.size() - 1).setDelay(newDelay);
						} else {
							SmartSceneAction sceneAction = new SmartSceneAction();
							sceneAction.setType(0);
							sceneAction.setDelay(newDelay);
							mSceneTos.add(sceneAction);
						}
					} else {
						// Both branches store the new value on the row itself; neighbouring delays
						// are not merged.
						if (position + 1 < mSceneTos.size() - 1) { // 下一个不是最后一条
							mSceneTos.get(position).setDelay(newDelay);
						} else { // 最后一条
							mSceneTos.get(position).setDelay(newDelay); // 最后一条改变延时，不能合并
						}
					}
					actionAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(actionListView);
				}
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		// The sheet spans the full width at the bottom of the screen, since -1 is MATCH_PARENT.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = -1;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Opens the shared selection screen through an intent action. Position is -1 for a new item or
	 * the row index to change, and isConditionOrAction is true for conditions.
	 */
	private void jumpSelectCondition(int position) {
		Intent intent = Actions.getIntent("app_smart_scene_condition_or_action");
		intent.putExtra("position", position);
		intent.putExtra("isConditionOrAction", true);
		startActivity(intent);
	}

	/**
	 * Same screen for actions. isHaveSendNotify is true when any row already has type 3, which the
	 * existing comment marks as the push action that may not be added twice.
	 */
	private void jumpSelectAction(int position) {
		Intent intent = Actions.getIntent("app_smart_scene_condition_or_action");
		intent.putExtra("position", position);
		intent.putExtra("isConditionOrAction", false);
		boolean isSendNotify = false;
		for (int i = 0; i < mSceneTos.size(); i++) {
			if (mSceneTos.get(i).getType() == 3) { // 已添加了推送，不能再添加
				isSendNotify = true;
				break;
			}
		}
		intent.putExtra("isHaveSendNotify", isSendNotify);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setButtonStatus();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Renders condition rows. Each row's content depends on whether the scene is recommended and
	 * on the row type (0 manual, 1 timer, 2 PM2.5, 3 weather, 4 device). The click listener on
	 * leftTv2 is replaced on every bind, so a recycled view acts on its current item.
	 */
	private class ConditionAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SmartSceneCondition> list;
		/**
		 * True outside look mode; controls only the arrow icon on each row.
		 */
		private boolean showArrow;
		private boolean isRecommend;

		public ConditionAdapter(Context context, ArrayList<SmartSceneCondition> list, boolean showArrow, boolean isRecommend) {
			this.context = context;
			this.list = list;
			this.showArrow = showArrow;
			this.isRecommend = isRecommend;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// These return placeholders; the code here works with positions and the backing list
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_add_condition, parent, false);
				holder = new ViewHolder();
				holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
				holder.arrowIv = (ImageView) convertView.findViewById(R.id.item_arrow_iv);
				holder.leftTv1 = (TextView) convertView.findViewById(R.id.item_left_tv1);
				holder.leftTv2 = (TextView) convertView.findViewById(R.id.item_left_tv2);
				holder.rightTv1 = (TextView) convertView.findViewById(R.id.item_right_tv1);
				holder.rightTv2 = (TextView) convertView.findViewById(R.id.item_right_tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SmartSceneCondition item = list.get(position);
			if (isRecommend) { //推荐场景
				if (item.getType() == 0) { // 手动执行
					holder.imageIv.setImageResource(R.drawable.scene_manual);
					holder.leftTv1.setText(R.string.smart_scene_condition_execute);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(R.string.smart_scene_condition_execute_condition);
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 1) { // 定时
					holder.imageIv.setImageResource(R.drawable.scene_timing);
					holder.leftTv1.setText(R.string.smart_scene_condition_timing);
					holder.leftTv2.setVisibility(View.GONE);
					// Recommended timer values are minute counts stored as text. A non-numeric
					// value leaves the time blank and is logged.
					try { // 不是数字时解析出错
						holder.rightTv1.setText(getTimeString(Integer.valueOf(item.getValue())));
					} catch (Exception e) {
						holder.rightTv1.setText("");
						Log.e(TAG, "ConditionAdapter====类型出错21");
					}
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 2) { // PM2.5
					holder.imageIv.setImageResource(R.drawable.scene_pm);
					holder.leftTv1.setText(context.getResources().getString(R.string.smart_scene_condition_pm));
					holder.leftTv2.setVisibility(View.GONE);
					// Operator 1 appends the ug/m³ unit and operator 2 does not. Other operators
					// blank the text in recommended mode, but custom mode shows the raw value.
					if (item.getOptTypeId() == 1) {
						holder.rightTv1.setText(context.getResources().getString(R.string.smart_scene_opt_1) + item.getValue() + "ug/m³");
					} else if (item.getOptTypeId() == 2) {
						holder.rightTv1.setText(context.getResources().getString(R.string.smart_scene_opt_2) + item.getValue());
					} else {
						holder.rightTv1.setText("");
						Log.e(TAG, "ConditionAdapter====类型出错22");
					}
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 3) { // 天气
					holder.imageIv.setImageResource(R.drawable.scene_weather);
					holder.leftTv1.setText(context.getResources().getString(R.string.smart_scene_condition_weather));
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(item.getValue());
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 4) { // 设备
					if (item.getProductFileId() == null) {
						holder.imageIv.setImageResource(R.drawable.scene_device_bg);
					} else {
						imageLoader(holder.imageIv, item.getProductFileId(), null, null);
					}
					holder.leftTv1.setText(item.getProductName());
					if (item.getDeviceTypeId() == 1) { // 数值类型
						String optStr = "";
						if (item.getOptTypeId() == 3) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_3);
						} else if (item.getOptTypeId() == 4) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_4);
						} else if (item.getOptTypeId() == 5) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_5);
						} else {
							Log.e(TAG, "ConditionAdapter====类型出错23");
						}
						holder.rightTv1.setText(item.getDeviceValueName() + " " + optStr + " " + item.getValue());
					} else if (item.getDeviceTypeId() == 2) { // 开关类型
						if (String.valueOf(1).equals(item.getValue())) {
							holder.rightTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_on));
						} else if (String.valueOf(0).equals(item.getValue())) {
							holder.rightTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_off));
						} else {
							Log.e(TAG, "ConditionAdapter====类型出错24");
							holder.rightTv1.setText("");
						}
					} else if (item.getDeviceTypeId() == 5) { // 枚举类型
						holder.rightTv1.setText(item.getDeviceValueName() + " " +  item.getEnumValue());
					} else { // 类型出错了
						Log.e(TAG, "ConditionAdapter====类型出错25");
						holder.rightTv1.setText("");
					}
					holder.rightTv2.setVisibility(View.GONE);
					// extra lists the candidate devices. None shows the lack-device label; one is
					// used silently with the label hidden; several show the chosen one (actual 1),
					// or a select prompt when none is marked.
					if (item.getExtra() == null || item.getExtra().size() == 0) { // 设备已被删除或没有设备
						holder.leftTv2.setText(R.string.smart_scene_lack_device);
						holder.leftTv2.setVisibility(View.VISIBLE);
					} else if (item.getExtra().size() == 1) { // 只有一个设备
						holder.leftTv2.setText(item.getExtra().get(0).getDeviceName());
						holder.leftTv2.setVisibility(View.GONE);
					} else { // 多设备
						int index = -1;
						for (int i = 0, size = item.getExtra().size(); i < size; i++) {
							if (item.getExtra().get(i).getActual() == 1) { // 查找已选设备的下标
								index = i;
								break;
							}
						}
						if (index == -1) { // 没有已选设备（数据有问题）
							holder.leftTv2.setText(R.string.select_devices);
						} else {
							holder.leftTv2.setText(item.getExtra().get(index).getDeviceName());
						}
						holder.leftTv2.setVisibility(View.VISIBLE);
					}
				} else { // 类型出错了
					holder.imageIv.setImageResource(R.drawable.scene_device_bg);
					holder.leftTv1.setText("");
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText("");
					holder.rightTv2.setVisibility(View.GONE);
					Log.e(TAG, "ConditionAdapter====类型出错26");
				}
				holder.leftTv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the label of a device row that has no devices fetches products
						// to buy through loadLockDeviceData. With devices, it opens the picker
						// with the current selection index, or -1 when none is marked.
						if (item.getType() == 4) {
							// 设备，选择设备
							if (item.getExtra() == null || item.getExtra().size() == 0) {
								loadLockDeviceData(item.getProductId(), true);
								return;
							} else {
								int index = -1;
								for (int i = 0, size = item.getExtra().size(); i < size; i++) {
									if (item.getExtra().get(i).getActual() == 1) { // 查找已选设备的下标
										index = i;
										break;
									}
								}
								showSelectDeviceDialog(true, (ArrayList<ExtraDevice>)item.getExtra(), index);
							}
						}
					}
				});
			} else { // 自定义场景
				if (item.getType() == 0) { // 手动执行
					holder.imageIv.setImageResource(R.drawable.scene_manual);
					holder.leftTv1.setText(R.string.smart_scene_condition_execute);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(R.string.smart_scene_condition_execute_condition);
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 1) { // 定时
					holder.imageIv.setImageResource(R.drawable.scene_timing);
					holder.leftTv1.setText(R.string.smart_scene_condition_timing);
					holder.leftTv2.setVisibility(View.GONE);
					// getTime is divided by 60 before formatting, so 32700 becomes 545 minutes and
					// shows 09:05.
					holder.rightTv1.setText(getTimeString(item.getTime() / 60));
					// timerType 2 and 1 pick two different repeat texts; any other value leaves
					// the text blank and is logged.
					if (item.getTimerType() == 2) {
						holder.rightTv2.setText(R.string.smart_scene_condition_timing_condition1);
					} else if (item.getTimerType() == 1) {
						holder.rightTv2.setText(R.string.smart_scene_condition_timing_condition2);
					} else { // 类型出错
						holder.rightTv2.setText("");
						Log.e(TAG, "ConditionAdapter====类型出错1");
					}
					holder.rightTv2.setVisibility(View.VISIBLE);
				} else if (item.getType() == 2) { // PM2.5
					holder.imageIv.setImageResource(R.drawable.scene_pm);
					holder.leftTv1.setText(context.getResources().getString(R.string.smart_scene_condition_pm));
					holder.leftTv2.setVisibility(View.GONE);
					if (item.getOptTypeId() == 1) {
						holder.rightTv1.setText(context.getResources().getString(R.string.smart_scene_opt_1) + item.getValue() + "ug/m³");
					} else if (item.getOptTypeId() == 2) {
						holder.rightTv1.setText(context.getResources().getString(R.string.smart_scene_opt_2) + item.getValue());
					} else {
						holder.rightTv1.setText(item.getValue());
						Log.e(TAG, "ConditionAdapter====类型出错2");
					}
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 3) { // 天气
					holder.imageIv.setImageResource(R.drawable.scene_weather);
					holder.leftTv1.setText(context.getResources().getString(R.string.smart_scene_condition_weather));
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(item.getValue());
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 4) {
					imageLoader(holder.imageIv, item.getFileId(), item.getGid(), item.getDeviceId()); // 设备
					// A null device id means no device is bound. The model name is shown with the
					// lack-device label, and tapping that label opens the buy page.
					if (item.getDeviceId() != null) {
						holder.leftTv1.setText(item.getDeviceName());
						holder.leftTv2.setVisibility(View.GONE);
					} else {
						holder.leftTv1.setText(item.getModelName());
						holder.leftTv2.setText(R.string.smart_scene_lack_device);
						holder.leftTv2.setVisibility(View.VISIBLE);
					}
					if (item.getDeviceTypeId() == 1) { // 数值类型
						String optStr = "";
						if (item.getOptTypeId() == 3) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_3);
						} else if (item.getOptTypeId() == 4) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_4);
						} else if (item.getOptTypeId() == 5) {
							optStr = context.getResources().getString(R.string.smart_scene_opt_5);
						} else {
							Log.e(TAG, "ConditionAdapter====类型出错3");
						}
						holder.rightTv1.setText(item.getDeviceValueName() + " " + optStr + " " + item.getValue());
					} else if (item.getDeviceTypeId() == 2) { // 开关类型
						if (String.valueOf(1).equals(item.getValue())) {
							holder.rightTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_on));
						} else if (String.valueOf(0).equals(item.getValue())) {
							holder.rightTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_off));
						} else {
							Log.e(TAG, "ConditionAdapter====类型出错4");
							holder.rightTv1.setText("");
						}
					} else if (item.getDeviceTypeId() == 5) { // 枚举类型
						holder.rightTv1.setText(item.getDeviceValueName() + " " +  item.getEnumValue());
					} else { // 类型出错了
						Log.e(TAG, "ConditionAdapter====类型出错5");
						holder.rightTv1.setText("");
					}
					holder.rightTv2.setVisibility(View.GONE);
				} else { // 类型出错了
					holder.imageIv.setImageResource(R.drawable.scene_device_bg);
					holder.leftTv1.setText("");
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText("");
					holder.rightTv2.setVisibility(View.GONE);
					Log.e(TAG, "ConditionAdapter====类型出错6");
				}
				holder.leftTv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getType() == 4) { // 设备条件
							Intent intent = Actions.getIntent("app_web");
							intent.putExtra("title", item.getModelName());
							intent.putExtra("url", item.getBuyAddress());
							startActivity(intent);
						}
					}
				});
			}
			if (showArrow) {
				holder.arrowIv.setVisibility(View.VISIBLE);
			} else {
				holder.arrowIv.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Converts minutes to HH:MM, e.g. 545 gives 09:05. Hours are not wrapped at 24.
		 */
		private String getTimeString(int minute) {
			int hour = minute / 60;
			int min = minute % 60;
			return getFormatString(hour) + ":" + getFormatString(min);
		}

		/**
		 * Pads single digits with a leading zero: 5 gives 05, and 12 stays 12.
		 */
		private String getFormatString(int time) {
			return time > 9 ? String.valueOf(time) : "0" + String.valueOf(time);
		}

		private class ViewHolder {
			private ImageView imageIv;
			private ImageView arrowIv;
			private TextView leftTv1;
			private TextView leftTv2;
			private TextView rightTv1;
			private TextView rightTv2;
		}

		/**
		 * When there is no image id, it tries a cached model bitmap by the model id pid. Only when
		 * pid is null does it try the model of the local device found for did. If that yields no
		 * bitmap, or an image id is present, UIHelper loads id with the generic device
		 * placeholder.
		 */
		private void imageLoader(final ImageView imageView, String id, String pid, final String did) {
			if (id == null) { // 没有图片id，去设备列表
				if (pid != null) { // 有模板id
					Bitmap bitmap = DeviceUtil.getModelBitmap(pid, true);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						return;
					}
				} else if (did != null) { // 有设备id
					Device device = DeviceManager.instance().getDevice(did);
					if (device != null) {
						Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							return;
						}
					}
				}
			}
			UIHelper.imageLoader(imageView, id, R.drawable.scene_device_bg);
		}

	}

	/**
	 * Renders action rows. Recommended mode knows type 0 (device) and type 1 (delay). Custom mode
	 * knows 1 (scene on/off), 2 (run scene), 3 (push), 4 (device) and 0 (delay), so the same
	 * numbers mean different rows in the two modes.
	 */
	private class ActionAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SmartSceneAction> list;
		private boolean showArrow;
		private boolean isRecommend;

        public ActionAdapter(Context context, ArrayList<SmartSceneAction> list, boolean showArrow, boolean isRecommend) {
            this.context = context;
            this.list = list;
            this.showArrow = showArrow;
			this.isRecommend = isRecommend;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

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
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_add_action, parent, false);
                holder = new ViewHolder();
                holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
                holder.arrowIv = (ImageView) convertView.findViewById(R.id.item_arrow_iv);
                holder.leftTv1 = (TextView) convertView.findViewById(R.id.item_left_tv1);
                holder.leftTv2 = (TextView) convertView.findViewById(R.id.item_left_tv2);
                holder.rightTv1 = (TextView) convertView.findViewById(R.id.item_right_tv1);
                holder.rightTv2 = (TextView) convertView.findViewById(R.id.item_right_tv2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SmartSceneAction item = list.get(position);
			if (isRecommend) {
				if (item.getType() == 0) {
					// 设备
					if (item.getProductFileId() == null) {
						holder.imageIv.setImageResource(R.drawable.scene_device_bg);
					} else {
						imageLoader(holder.imageIv, item.getProductFileId(), null, null);
					}
					if (item.getDeviceTypeId() == 1) { // 属性类型
						holder.leftTv1.setText(item.getDeviceValueName() + " " + item.getValue());
					} else if (item.getDeviceTypeId() == 2) { // 开关类型
						if (String.valueOf(1).equals(item.getValue())) {
							holder.leftTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_on));
						} else if (String.valueOf(0).equals(item.getValue())) {
							holder.leftTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_off));
						} else { // 类型出错了
							Log.e(TAG, "ActionAdapter====类型出错21");
							holder.leftTv1.setText("");
						}
					} else if (item.getDeviceTypeId() == 5) { // 枚举类型
						holder.leftTv1.setText(item.getDeviceValueName() + " " + item.getEnumValue());
					} else { // 类型出错了
						Log.e(TAG, "ActionAdapter====类型出错22");
						holder.leftTv1.setText("");
					}
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(item.getProductName());
					// Same device rules as the condition list, but shown in rightTv2: no
					// candidates gives the lack-device label, one gives a hidden name, several
					// give the chosen name or a select prompt.
					if (item.getExtra() == null || item.getExtra().size() == 0) {
						holder.rightTv2.setText(R.string.smart_scene_lack_device);
						holder.rightTv2.setVisibility(View.VISIBLE);
					} else if (item.getExtra().size() == 1) {
						holder.rightTv2.setText(item.getExtra().get(0).getDeviceName());
						holder.rightTv2.setVisibility(View.GONE);
					} else {
						int index = -1;
						for (int i = 0, size = item.getExtra().size(); i < size; i++) {
							if (item.getExtra().get(i).getActual() == 1) { // 查找已选设备的下标
								index = i;
								break;
							}
						}
						if (index == -1) { // 没有已选设备（数据有问题）
							holder.rightTv2.setText(R.string.select_devices);
						} else {
							holder.rightTv2.setText(item.getExtra().get(index).getDeviceName());
						}
						holder.rightTv2.setVisibility(View.VISIBLE);
					}
				} else if (item.getType() == 1) { // 延时
					holder.imageIv.setImageResource(R.drawable.scene_delay);
					holder.leftTv1.setText(R.string.smart_scene_action_delay);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(getTimeString(item.getDelay()));
					holder.rightTv2.setVisibility(View.GONE);
				} else { // 其他错误类型
					Log.e(TAG, "ActionAdapter====类型出错23");
				}
				// In recommended mode, tapping rightTv2 of a device row either fetches products to
				// buy when there are no candidates, or opens the device picker at the current
				// selection.
				holder.rightTv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getType() == 0) { // 设备触发
							if (item.getExtra() == null || item.getExtra().size() == 0) {
								loadLockDeviceData(item.getProductId(), false);
								return;
							} else {
								int index = -1;
								for (int i = 0, size = item.getExtra().size(); i < size; i++) {
									if (item.getExtra().get(i).getActual() == 1) { // 查找已选设备的下标
										index = i;
										break;
									}
								}
								showSelectDeviceDialog(false, (ArrayList<ExtraDevice>)item.getExtra(), index);
							}
						}
					}
				});
			} else {
				if (item.getType() == 1) {
					// 关联场景
					holder.imageIv.setImageResource(R.drawable.scene_switch_linkage);
					if (item.getSceneStatus() == 0) {
						holder.leftTv1.setText(R.string.smart_scene_action_status_close);
					} else if (item.getSceneStatus() == 1) {
						holder.leftTv1.setText(R.string.smart_scene_action_status_open);
					} else { // 类型出错了
						holder.leftTv1.setText("");
						Log.e(TAG, "ActionAdapter====类型出错1");
					}
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(item.getSceneName());
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 2) {
					// 执行场景
					holder.imageIv.setImageResource(R.drawable.scene_execute_linkage);
					holder.leftTv1.setText(R.string.smart_scene_action_status_execute);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(item.getSceneName());
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 3) {
					// 发送推送
					holder.imageIv.setImageResource(R.drawable.scene_phone);
					holder.leftTv1.setText(R.string.smart_scene_action_send2);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(R.string.smart_scene_action_send1);
					holder.rightTv2.setVisibility(View.GONE);
				} else if (item.getType() == 4) {
					// 设备
					imageLoader(holder.imageIv, item.getFileId(), item.getGid(), item.getDeviceId());
					if (item.getDeviceTypeId() == 1) { // 属性类型
						holder.leftTv1.setText(item.getDeviceValueName() + " " + item.getValue());
					} else if (item.getDeviceTypeId() == 2) { // 开关类型
						if (String.valueOf(1).equals(item.getValue())) {
							holder.leftTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_on));
						} else if (String.valueOf(0).equals(item.getValue())) {
							holder.leftTv1.setText(item.getDeviceValueName() + " " + context.getResources().getString(R.string.switch_off));
						} else { // 类型出错了
							Log.e(TAG, "ActionAdapter====类型出错2");
							holder.leftTv1.setText("");
						}
					} else if (item.getDeviceTypeId() == 5) { // 枚举类型
						holder.leftTv1.setText(item.getDeviceValueName() + " " +  item.getEnumValue());
					} else { // 类型出错了
						Log.e(TAG, "ActionAdapter====类型出错3");
						holder.leftTv1.setText("");
					}
					holder.leftTv2.setVisibility(View.GONE);
					// A null device id shows the model name plus the lack-device label, which
					// opens the buy page when tapped.
					if (item.getDeviceId() != null) {
						holder.rightTv1.setText(item.getDeviceName());
						holder.rightTv2.setVisibility(View.GONE);
					} else {
						holder.rightTv2.setText(R.string.smart_scene_lack_device);
						holder.rightTv1.setText(item.getModelName());
						holder.rightTv2.setVisibility(View.VISIBLE);
					}
				} else if (item.getType() == 0) {
					// 延时
					holder.imageIv.setImageResource(R.drawable.scene_delay);
					holder.leftTv1.setText(R.string.smart_scene_action_delay);
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText(getTimeString(item.getDelay()));
					holder.rightTv2.setVisibility(View.GONE);
				} else { // 类型出错了
					holder.imageIv.setImageResource(R.drawable.scene_device_bg);
					holder.leftTv1.setText("");
					holder.leftTv2.setVisibility(View.GONE);
					holder.rightTv1.setText("");
					holder.rightTv2.setVisibility(View.GONE);
					Log.e(TAG, "====类型出错4");
				}
				holder.rightTv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getType() == 4) {
							Intent intent = Actions.getIntent("app_web");
							intent.putExtra("title", item.getModelName());
							intent.putExtra("url", item.getBuyAddress());
							startActivity(intent);
						}
					}
				});
			}
            if (showArrow) {
                holder.arrowIv.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIv.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Converts minutes to text with localized units: 45 gives 45 followed by the minutes text,
         * and 125 gives 2, the hours text, 5 and the minutes text.
         */
        private String getTimeString(int minute) {
            int hour = minute / 60;
            int min = minute % 60;
            return hour == 0 ? min + context.getResources().getString(R.string.minutes) : hour + context.getResources().getString(R.string.hours) + min + context.getResources().getString(R.string.minutes);
        }

		private class ViewHolder {
			private ImageView imageIv;
			private ImageView arrowIv;
			private TextView leftTv1;
			private TextView leftTv2;
			private TextView rightTv1;
			private TextView rightTv2;
		}

		/**
		 * Same fallback order as the condition adapter: a model bitmap by pid, then by the
		 * device's model only when pid is null, then UIHelper with the placeholder.
		 */
		private void imageLoader(final ImageView imageView, String id, String pid, final String did) {
			if (id == null) { // 没有图片id，去设备列表
				if (pid != null) { // 有模板id
					Bitmap bitmap = DeviceUtil.getModelBitmap(pid, true);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						return;
					}
				} else if (did != null) { // 有设备id
					Device device = DeviceManager.instance().getDevice(did);
					if (device != null) {
						Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							return;
						}
					}
				}
			}
			UIHelper.imageLoader(imageView, id, R.drawable.scene_device_bg);
		}

	}

	/**
	 * Confirming finishes the screen without sending the edits.
	 */
	private void showEditBackDialog() {
		CloudDialog.NormalDialog dialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(SmartSceneAddActivity.this, 1);
		dialog.hintTitleLayout();
		dialog.setContent(getResources().getString(R.string.smart_scene_hint_edit));
		dialog.setPositiveButton(R.string.confirm_back, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Non-cancelable notice with a single button, shown when a delete would leave no condition or
	 * no action; the button's callback is empty.
	 */
	private void showEditHintDialog() {
		CloudDialog.NormalDialog dialog = (CloudDialog.NormalDialog) DialogUtil.createDialog(SmartSceneAddActivity.this, 1);
		dialog.hideNegativeButton();
		dialog.setCancelable(false);
		dialog.setGravityCenter();
		dialog.setTitle(getResources().getString(R.string.hint));
		dialog.setContent(getResources().getString(R.string.smart_scene_hint_add));
		dialog.setPositiveButton(R.string.know, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
			}
		});
		dialog.show();
	}

	/**
	 * Picker for which of several candidate devices a recommended device row uses. It edits the
	 * ExtraDevice objects in the row's own extra list: tapping an unselected device clears actual
	 * on every entry and sets it to 1 on the tapped one. On dismiss, if the selection differs from
	 * index, the matching adapter redraws and setSwitchButtonStatus re-evaluates the switch.
	 */
	private void showSelectDeviceDialog(final boolean isCondition, final ArrayList<ExtraDevice> list, final int index) {
		final Dialog dialog = new Dialog(SmartSceneAddActivity.this, R.style.all_dialog);
		dialog.setContentView(R.layout.dialog_scene_device);
		TextView titleTv = (TextView) dialog.findViewById(R.id.title);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel);
		titleTv.setText(R.string.smart_scene_recommend_select_device_title);
		final SelectDeviceAdapter adapter = new SelectDeviceAdapter(SmartSceneAddActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.get(position).getActual() == 0) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setActual(0);
					}
					list.get(position).setActual(1);
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the first entry with actual 1 is compared. An unchanged choice, or no
				// choice at all, triggers no refresh.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getActual() == 1) {
						if (index != i) {
							if (isCondition) {
								conditionAdapter.notifyDataSetChanged();
							} else {
								actionAdapter.notifyDataSetChanged();
							}
							setSwitchButtonStatus(); // 设备选择可能会影响开启按钮的状态
						}
						break;
					}
				}
			}
		});
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = -1;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Lists candidate devices with a checkbox that mirrors actual (0 unchecked, otherwise
	 * checked).
	 */
	private class SelectDeviceAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ExtraDevice> list;

		public SelectDeviceAdapter(Context context, ArrayList<ExtraDevice> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_scene_device, parent, false);
				holder = new ViewHolder();
				holder.iconIv = (ImageView) convertView.findViewById(R.id.device_icon_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.device_name_tv);
				holder.statusIv = (ImageView) convertView.findViewById(R.id.select_status_iv);
				holder.buyTv = (TextView) convertView.findViewById(R.id.buy_device_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader(holder.iconIv, list.get(position).getDeviceId());
			holder.nameTv.setText(list.get(position).getDeviceName());
			if (list.get(position).getActual() == 0) { // 0未选中，1选中
				holder.statusIv.setImageResource(R.drawable.checkbox_normal);
			} else {
				holder.statusIv.setImageResource(R.drawable.checkbox_pressed);
			}
			holder.buyTv.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Uses the cached model bitmap of the local device with that id, or the generic
		 * placeholder when there is none; no network image is loaded here.
		 */
		private void imageLoader(ImageView imageView, String did) {
			boolean isExistImage = false;
			Device device = DeviceManager.instance().getDevice(did);
			if (device != null) {
				Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					isExistImage = true;
				}
			}
			if (!isExistImage) {
				imageView.setImageResource(R.drawable.scene_device_bg);
			}
		}

		private class ViewHolder {
			private ImageView iconIv;
			private TextView nameTv;
			private ImageView statusIv;
			private TextView buyTv; // 选择设备时隐藏
		}

	}

	// 根据场景状态和有多个设备的锁的选择状态来设置开关按钮的状态（场景不可用，灰色）
	// 1、true: 这个设备下必须要有一个设备已选，开启场景，代码正常执行  2、false：这个设备下没有一个设备已选，开启场景，按钮置灰
	private void setSwitchButtonStatus() {
		if (mIsRecommendOrCustom) { // 推荐场景
			boolean isEnable = true;
			if (mSmartScene.getEnable() == -1) { // 场景不可用
				isEnable = false;
			} else {
				for (int i = 0; i < mSceneFroms.size(); i++) { // 判断已选设备
					if (mSceneFroms.get(i).getType() == 4) {
						final ArrayList<ExtraDevice> extra = (ArrayList<ExtraDevice>) mSceneFroms.get(i).getExtra();
						if (extra == null || extra.size() == 0) {
							isEnable = false;
							Log.e(TAG, "setSwitchButtonStatus======判断有误1");
							break;
						} else {
							if (extra.size() > 1) { // 有多个设备，要判断是否选择了已选设备
								int selectedIndex = -1;
								for (int j = 0; j < extra.size(); j++) {
									if (extra.get(j).getActual() == 1) {
										selectedIndex = i;
										break;
									}
								}
								if (selectedIndex == -1) {
									isEnable = false;
									break;
								}
							}
						}
					}
				}
				if (isEnable) {
					for (int i = 0; i < mSceneTos.size(); i++) { // 判断已选设备
						if (mSceneTos.get(i).getType() == 0) {
							final ArrayList<ExtraDevice> extra = (ArrayList<ExtraDevice>) mSceneTos.get(i).getExtra();
							if (extra == null || extra.size() == 0) {
								isEnable = false;
								Log.e(TAG, "setSwitchButtonStatus======判断有误2");
								break;
							} else {
								if (extra.size() > 1) { // 有多个设备，要判断是否选择了已选设备
									int selectedIndex = -1;
									for (int j = 0; j < extra.size(); j++) {
										if (extra.get(j).getActual() == 1) {
											selectedIndex = i;
											break;
										}
									}
									if (selectedIndex == -1) {
										isEnable = false;
										break;
									}
								}

							}
						}
					}}}
			if (isEnable) {
				switchTv.setBackgroundResource(R.drawable.btn_bg_login_blue);
			} else {
				switchTv.setBackgroundResource(R.drawable.btn_bg_login_disable);
			}
		} else { // 我的场景
			boolean isEnable = true;
			if (mSmartScene.getEnable() == 0) { // 场景不可用
				isEnable = false;
			}
			if (isEnable) {
				switchTv.setBackgroundResource(R.drawable.btn_bg_login_blue);
			} else {
				switchTv.setBackgroundResource(R.drawable.btn_bg_login_disable);
			}
		}
	}

	/**
	 * Requests the devices of a product for a recommended device row that has none. The second
	 * argument is 1 for a condition and 2 for an action, and the reply arrives as a
	 * GET_SCENE_RECOMMEND_PRODUCT_DEVICE message in handleMsg.
	 */
	private void loadLockDeviceData(String productId, boolean isCondition) {
		showProcessDialog(getResources().getString(R.string.operating));
		HttpRequestAdapter.getRecommendSceneLockDevices(5, isCondition ? 1 : 2, productId);
	}

	// 弹出进度框
	private CloudDialog processDialog;
	/**
	 * Each call creates a new dialog and keeps only the latest one in processDialog, which
	 * closeProcessDialog later dismisses.
	 */
	private void showProcessDialog(String tip) {
		processDialog = DialogUtil.getProcessDialog(SmartSceneAddActivity.this);
		processDialog.setTitle(tip);
		processDialog.show();
	}

	// 取消进度框
	private void closeProcessDialog() {
		// The null check lets every result handler call this even when no progress dialog is open.
		if(processDialog!=null){
			processDialog.dismiss();
			processDialog=null;
		}
	}

	/**
	 * Bottom sheet listing products the user can buy for a row without a device. The adapter
	 * receives the dialog after show, so its buy button can dismiss it.
	 */
	private void showRecommendDeviceDialog(ArrayList<SceneRecommendDevice> list) {
		final Dialog dialog = new Dialog(SmartSceneAddActivity.this, R.style.all_dialog);
		dialog.setContentView(R.layout.dialog_scene_device);
		TextView titleTv = (TextView) dialog.findViewById(R.id.title);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel);
		titleTv.setText(R.string.smart_scene_recommend_lock_device_title);
		final RecommendDeviceAdapter adapter = new RecommendDeviceAdapter(SmartSceneAddActivity.this, list);
		listView.setAdapter(adapter);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		adapter.setDialog(dialog);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = -1;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Each row shows the model image and name with a buy button that opens the buy address in the
	 * web screen; the selection checkbox is hidden.
	 */
	private class RecommendDeviceAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SceneRecommendDevice> list;
		private Dialog dialog;

		public RecommendDeviceAdapter(Context context, ArrayList<SceneRecommendDevice> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_scene_device, parent, false);
				holder = new ViewHolder();
				holder.iconIv = (ImageView) convertView.findViewById(R.id.device_icon_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.device_name_tv);
				holder.statusIv = (ImageView) convertView.findViewById(R.id.select_status_iv);
				holder.buyTv = (TextView) convertView.findViewById(R.id.buy_device_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader(holder.iconIv, list.get(position).getModelFileId());
			holder.nameTv.setText(list.get(position).getModelName());
			holder.statusIv.setVisibility(View .GONE);
			holder.buyTv.setVisibility(View.VISIBLE);
			holder.buyTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = Actions.getIntent("app_web");
					intent.putExtra("title", list.get(position).getModelName());
					intent.putExtra("url", list.get(position).getBuyAddress());
					startActivity(intent);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView iconIv;
			private TextView nameTv;
			private ImageView statusIv;
			private TextView buyTv;
		}

		private void imageLoader(ImageView imageView, String id) {
			UIHelper.imageLoader(imageView, id, R.drawable.scene_device_bg);
		}

		/**
		 * Until this is set, the buy button opens the page without closing the dialog.
		 */
		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
	}

}
