/*
 * Shows two lists of smart scenes in one pull-to-refresh page: a recommended list loaded in one
 * request and a custom list loaded page by page. A refresh, or a tap on the page-wide failure
 * view, checks the network and server connection, resets paging and fires both requests. Results
 * come back as messages on mHandler, which switches each section between rows, an empty view and a
 * failure view. Long-pressing a custom scene offers rename or delete; the chosen row is stored in
 * operatePosition before the request so the handler can patch the list when the answer arrives.
 * bothLoad and failCount turn two failures in one combined refresh into a single page-wide failure
 * view.
 */
package com.garrevan.garrevan.view.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.core.CloudDialog.DialogCallback;
import com.garrevan.base.core.CloudDialog.NormalDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.widget.pullablescrollview.PullToRefreshLayout;
import com.garrevan.garrevan.widget.pullablescrollview.PullToRefreshLayout.OnRefreshListener;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.scene.bean.SmartScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment：智能场景列表
 */
public class SmartSceneListFragment extends Fragment implements OnClickListener, OnRefreshListener {

	private static String TAG = SmartSceneListFragment.class.getSimpleName();

	protected View view;

	private Activity mActivity;

	/**
	 * Backs recommendAdapter; cleared and refilled whole on each successful load, since the
	 * recommended list is never paged.
	 */
	private List<SmartScene> recommendList;

	/**
	 * Backs customAdapter and grows by one page per successful load; cleared only when page 1
	 * succeeds.
	 */
	private List<SmartScene> customList;

	private SmartSceneListAdapter recommendAdapter;

	private SmartSceneListAdapter customAdapter;

	private PullToRefreshLayout pullToRefreshLayout;

	private ListView recommendListView;

	private ListView customListView;

	private TextView recommendSceneTv;

	private TextView customSceneTv;

	private View failLayout;
	private View recommendFailLayout;
	private View customFailLayout;
	private ImageView failImg;
	private ImageView recommendFailImg;
	private ImageView customFailImg;

	private View recommendNullLayout;
	private ImageView recommendNullImg;
	private TextView recommendNullTitleTv;
	private TextView recommendNullContentTv;

	private View customNullLayout;
	private ImageView customNullImg;
	private TextView customNullTitleTv;
	private TextView customNullContentTv;

	private ImageView resultIv;
	private TextView resultTv;
	private View resultLayout;

	/**
	 * Server-reported count of custom scenes from the last page result, decremented on delete;
	 * onLoadMore compares it with customList.size() to stop paging.
	 */
	private int total;
	/**
	 * Next custom page to request, starting at 1 and advanced only after a non-empty page arrives.
	 * Example: after two pages of 10 rows, pageNo is 3 and customList holds 20 scenes.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	private CloudDialog processDialog;
	/**
	 * Index in customList of the scene being renamed or deleted, or -1 when a scene was opened by
	 * tap, so EDIT_SCENE_SUCCESS then reloads instead of patching one row.
	 */
	private int operatePosition;
	private String operateName;

	/**
	 * Receives the results of the HttpRequestAdapter calls, keyed by msg.what; it is registered
	 * with addSelf in onCreate and removed with removeSelf in onDestroy.
	 */
	private BaseHandler mHandler = new BaseHandler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@SuppressLint("StringFormatMatches")
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive while the fragment is not attached are dropped, because the
			// handler touches views and calls getString.
			if (isAdded()) {
				int flag = msg.what;
				switch (flag) {
				// recommended scene list loaded
				case ID.GET_RECOMMEND_SCENE_LIST_SUCCESS: {
					failLayout.setVisibility(View.GONE);
					recommendFailLayout.setVisibility(View.GONE);
					recommendSceneTv.setVisibility(View.VISIBLE);
					// Cleared before the payload is checked, so a null or empty result leaves the
					// section with no stale rows.
					recommendList.clear();
					List<SmartScene> rList = (List<SmartScene>) msg.obj;
					if (rList != null && rList.size() != 0) {
						pullToRefreshLayout.refreshFinish(0);
						recommendNullLayout.setVisibility(View.GONE);
						recommendListView.setVisibility(View.VISIBLE);
						recommendList.addAll(rList);
					} else {
						pullToRefreshLayout.refreshFinish(1);
						recommendNullLayout.setVisibility(View.VISIBLE);
						recommendListView.setVisibility(View.GONE);
					}
					recommendAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(recommendListView);
				}
					break;
				// recommended scene list failed to load
				case ID.GET_RECOMMEND_SCENE_LIST_FAIL: {
					// In a combined refresh each failing section adds one to failCount. Example:
					// recommended fails first (failCount 1, its section failure view shows);
					// custom then fails (failCount 2) and onRefreshFail replaces both with the
					// page-wide view.
					if (bothLoad) {
						failCount++;
					}
					if (bothLoad && failCount == 2) {
						onRefreshFail();
						// Reset so later failures from single-section retries are not counted
						// toward the combined case.
						bothLoad = false;
					} else {
						failLayout.setVisibility(View.GONE);
						pullToRefreshLayout.refreshFinish(1);
						recommendSceneTv.setVisibility(View.VISIBLE);
						recommendFailLayout.setVisibility(View.VISIBLE);
						recommendNullLayout.setVisibility(View.GONE);
						recommendListView.setVisibility(View.GONE);
						recommendList.clear();
						recommendAdapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(recommendListView);
					}
				}
					break;
				// custom scene page loaded
				case ID.GET_CUSTOM_SCENE_LIST_SUCCESS: {
					Map<String, Object> customListMap = (Map<String, Object>) msg.obj;
					// The payload map must carry an Integer under "total" and the page list under
					// "result".
					total = (Integer) customListMap.get("total");
					failLayout.setVisibility(View.GONE);
					customFailLayout.setVisibility(View.GONE);
					customSceneTv.setVisibility(View.VISIBLE);
					customNullLayout.setVisibility(View.GONE);
					// Page 1 replaces the list; later pages append to it.
					if (pageNo == 1) {
						customList.clear();
					}
					List<SmartScene> cList = (List<SmartScene>) customListMap.get("result");
					// A non-empty page enables pull-up and advances pageNo. loadMoreFinish(0) is
					// sent only for later pages, because page 1 comes from a refresh. An empty
					// page 1 shows the empty view and disables pull-up; an empty later page
					// reports loadMoreFinish(2), the same code onLoadMore uses when everything is
					// loaded.
					if (cList != null && cList.size() != 0) {
						pullToRefreshLayout.setCanPullUp(true);
						customListView.setVisibility(View.VISIBLE);
						if (pageNo != 1) {
							pullToRefreshLayout.loadMoreFinish(0);
						}
						pageNo++;
						customList.addAll(cList);
					} else if (pageNo == 1) {
						customNullLayout.setVisibility(View.VISIBLE);
						customListView.setVisibility(View.GONE);
						pullToRefreshLayout.setCanPullUp(false);
					} else {
						pullToRefreshLayout.setCanPullUp(true);
						pullToRefreshLayout.loadMoreFinish(2);
					}
					customAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(customListView);
				}
					break;
				// custom scene page failed to load
				case ID.GET_CUSTOM_SCENE_LIST_FAIL: {
					// Only a page-1 failure takes part in the combined failure count; a failed
					// later page keeps the rows already shown and reports loadMoreFinish(1).
					if (pageNo == 1) {
						if (bothLoad) {
							failCount++;
						}
						if (bothLoad && failCount == 2) {
							onRefreshFail();
							bothLoad = false;
						} else {
							failLayout.setVisibility(View.GONE);
							customNullLayout.setVisibility(View.GONE);
							customSceneTv.setVisibility(View.VISIBLE);
							customFailLayout.setVisibility(View.VISIBLE);
							customListView.setVisibility(View.GONE);
							customList.clear();
							customAdapter.notifyDataSetChanged();
							Utils.setListViewHeightBasedOnChildren(customListView);
							pullToRefreshLayout.setCanPullUp(false);
						}
					} else {
						failLayout.setVisibility(View.GONE);
						customNullLayout.setVisibility(View.GONE);
						customSceneTv.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setCanPullUp(true);
						pullToRefreshLayout.loadMoreFinish(1);
					}
				}
					break;
				// scene switch toggled; type 0 = recommended, 1 = custom
				case ID.SWITCH_SCENE_SUCCESS: {
					// The payload carries "type" (0 recommended, 1 custom) and "position". A
					// status of 0 becomes 1, and any other status becomes 0.
					if (msg.obj instanceof Map) {
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						int type = (Integer) map.get("type");
						int position = (Integer) map.get("position");
						if (type == 0) {
							recommendList.get(position).setEnable(1);
							if (recommendList.get(position).getStatus() == 0) {
								recommendList.get(position).setStatus(1);
							} else {
								recommendList.get(position).setStatus(0);
							}
							recommendAdapter.notifyDataSetChanged();
						} else if (type == 1) {
							customList.get(position).setEnable(1);
							if (customList.get(position).getStatus() == 0) {
								customList.get(position).setStatus(1);
							} else {
								customList.get(position).setStatus(0);
							}
							customAdapter.notifyDataSetChanged();
						}
					}
				}
					break;
				case ID.SWITCH_SCENE_FAIL: {
					if (null != msg.obj) {
						Util.showToast((String) msg.obj);
					}
				}
					break;
				// scene executed
				case ID.APPLY_SCENE_SUCCESS: {
					// The hide timer is removed and posted again, so each new result stays visible
					// a full second instead of being hidden by an earlier result's timer.
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, 1000);
					resultIv.setImageResource(R.drawable.scene_execute_success);
					resultTv.setText(getString(R.string.scene_execute_success, (String) msg.obj));
					resultTv.setTextColor(mActivity.getResources().getColor(R.color.scene_execute_success));
					resultLayout.setVisibility(View.VISIBLE);
				}
					break;
				// scene execution failed
				case ID.APPLY_SCENE_FAIL: {
					// The failure payload is a map with the scene "name" for the banner and an
					// "error" text for the toast.
					if (null != msg.obj && msg.obj instanceof Map<?, ?>) {
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map != null) {
							mHandler.removeCallbacks(runnable);
							mHandler.postDelayed(runnable, 1000);
							resultIv.setImageResource(R.drawable.scene_execute_fail);
							resultTv.setText(getString(R.string.scene_execute_fail, (String) map.get("name")));
							resultTv.setTextColor(mActivity.getResources().getColor(R.color.scene_execute_fail));
							resultLayout.setVisibility(View.VISIBLE);
							Util.showToast((String) map.get("error"));
						}
					}
				}
					break;
				// custom scenes changed, reload from the first page
				case ID.CREATE_SCENE_SUCCESS: {
					// Resetting to page 1 makes the success branch clear and replace the custom
					// list.
					pageNo = 1;
					loadCustomSceneData();
				}
					break;
				// scene edited
				case ID.EDIT_SCENE_SUCCESS: {
					// -1 means the edit was made from a scene screen opened by tap, so the list is
					// reloaded. Otherwise only the name captured in operateName is written into
					// the row.
					if (operatePosition == -1) {
						pageNo = 1;
						loadCustomSceneData();
					} else {
						closeProcessDialog();
						customList.get(operatePosition).setName(operateName);
						customAdapter.notifyDataSetChanged();
						Utils.setListViewHeightBasedOnChildren(customListView);
					}
				}
					break;
				// scene edit failed
				case ID.EDIT_SCENE_FAIL: {
					// With operatePosition at -1 no progress dialog was opened here, so the
					// failure is left alone.
					if (operatePosition != -1) {
						closeProcessDialog();
						if (null != msg.obj) {
							Util.showToast((String) msg.obj);
						}
					}
				}
					break;
				// scene deleted
				case ID.DELETE_SCENE_SUCCESS: {
					closeProcessDialog();
					// operatePosition must still index the deleted scene, since the row is removed
					// by position rather than by id.
					customList.remove(operatePosition);
					customAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(customListView);
					if (customList.size() == 0) {
						customNullLayout.setVisibility(View.VISIBLE);
						customListView.setVisibility(View.GONE);
					}
					// Keeps total in step with customList so onLoadMore's total == size check
					// holds. Example: with total 11 and 11 rows, a delete leaves 10 and 10.
					total--;
				}
					break;
				// operation failed
				case ID.DELETE_SCENE_FAIL:
					closeProcessDialog();
					if (null != msg.obj) {
						Util.showToast((String) msg.obj);
					}
					break;

				default:
					break;
				}
			}
			return true;
		}
	});

	/**
	 * Hides the result banner; posted 1000 ms after each apply result.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			resultLayout.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is captured once and used for dialogs, intents and resources.
		mActivity = getActivity();
		mHandler.addSelf(mHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across onCreateView calls. It must be detached from its old
		// parent first, because Android throws if a view that already has a parent is added again.
		// onViewCreated still runs each time, rebinding views and restarting loading.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = loadViewLayout(inflater);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViewById(view);
		setListener();
		processLogic();
	}

	private View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_smart_scene_list, null);
	}

	/**
	 * The failure and empty containers share the child ids fail_img and tv_loading_fail_*, so each
	 * lookup is scoped to its own container to reach the right child.
	 */
	private void findViewById(View v) {
		pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.pull_refresh_layout);
		recommendListView = (ListView) v.findViewById(R.id.recommend_scene_lv);
		customListView = (ListView) v.findViewById(R.id.custom_scene_lv);
		recommendSceneTv = (TextView) v.findViewById(R.id.recommend_scene_tv);
		customSceneTv = (TextView) v.findViewById(R.id.custom_scene_tv);
		failLayout = v.findViewById(R.id.fail_layout);
		recommendFailLayout = v.findViewById(R.id.recommend_fail_layout);
		customFailLayout = v.findViewById(R.id.custom_fail_layout);
		failImg = (ImageView) failLayout.findViewById(R.id.fail_img);
		recommendFailImg = (ImageView) recommendFailLayout.findViewById(R.id.fail_img);
		customFailImg = (ImageView) customFailLayout.findViewById(R.id.fail_img);
		recommendNullLayout = v.findViewById(R.id.recommend_null_layout);
		recommendNullImg = (ImageView) recommendNullLayout.findViewById(R.id.fail_img);
		recommendNullTitleTv = (TextView) recommendNullLayout.findViewById(R.id.tv_loading_fail_title);
		recommendNullContentTv = (TextView) recommendNullLayout.findViewById(R.id.tv_loading_fail_content);
		customNullLayout = v.findViewById(R.id.custom_null_layout);
		customNullImg = (ImageView) customNullLayout.findViewById(R.id.fail_img);
		customNullTitleTv = (TextView) customNullLayout.findViewById(R.id.tv_loading_fail_title);
		customNullContentTv = (TextView) customNullLayout.findViewById(R.id.tv_loading_fail_content);
		resultIv = (ImageView) v.findViewById(R.id.result_iv);
		resultTv = (TextView) v.findViewById(R.id.result_tv);
		resultLayout = v.findViewById(R.id.result_layout);
	}

	private void setListener() {
		failLayout.setOnClickListener(this);
		recommendFailLayout.setOnClickListener(this);
		customFailLayout.setOnClickListener(this);
		customNullLayout.setOnClickListener(this);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Only custom scenes can be renamed or deleted. Returning true consumes the long press so
		// the item click does not also open the scene.
		customListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showListDialog(position);
				return true;
			}
		});
		recommendListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// -1 marks a navigation rather than an in-place edit. The scene object reaches
				// SmartSceneAddActivity through its static mSmartScene field, not through the
				// intent.
				operatePosition = -1;
				Intent intent = new Intent(mActivity, SmartSceneAddActivity.class);
				intent.putExtra("isAddOrLookOrEdit", 4);
				intent.putExtra("isRecommendOrCustom", true);
				intent.putExtra("position", position);
				SmartSceneAddActivity.mSmartScene = recommendList.get(position);
				startActivity(intent);
			}
		});
		customListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				operatePosition = -1;
				Intent intent = new Intent(mActivity, SmartSceneAddActivity.class);
				intent.putExtra("isAddOrLookOrEdit", 4);
				intent.putExtra("isRecommendOrCustom", false);
				intent.putExtra("position", position);
				SmartSceneAddActivity.mSmartScene = customList.get(position);
				startActivity(intent);
			}
		});
	}

	private void showListDialog(final int position) {
		// Menu entry 0 leads to rename and entry 1 to delete; the chosen entry's text is reused as
		// the next dialog's title.
		final String strings[] = getResources().getStringArray(R.array.smart_scene_edit_dialog_menu);
		final CloudDialog dialog = DialogUtil.createDialog(mActivity, 3);
		dialog.setTitle(customList.get(position).getName());
		dialog.setListviewAdapter(strings);
		dialog.show();
		dialog.getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				switch (pos) {
				case 0:
					showEditDialog(position, strings[pos]);
					break;
				case 1:
					showDeleteDialog(position, strings[pos]);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
	}

	private void showDeleteDialog(final int position, String title) {
		final CloudDialog dialog = DialogUtil.createDialog(mActivity, 1);
		dialog.setTitle(title);
		// The confirmation text is built from the tip_del string with the scene name filled in.
		dialog.setContent(getString(R.string.tip_del, customList.get(position).getName()));
		dialog.show();
		dialog.setPositiveButton(null, new DialogCallback() {

			@Override
			public void perform() {
				// The network is checked when the delete is confirmed; if it is unavailable, no
				// spinner is shown and no request is sent.
				if (!NetworkUtil.isNetworkAvailable(mActivity)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					showProcessDialog(mActivity.getString(R.string.operating));
					// Set before the request so DELETE_SCENE_SUCCESS knows which row to remove.
					operatePosition = position;
					HttpRequestAdapter.deleteCustomSmartScene(customList.get(position).getRid());
				}
			}
		});
	}

	private void showEditDialog(final int position, String title) {
		// The dialog made with type 6 is cast to NormalDialog for its edit field. It is pre-filled
		// with the current name and limited to 40 characters.
		final NormalDialog dialog = (NormalDialog) DialogUtil.createDialog(mActivity, 6);
		dialog.setTitle(title);
		dialog.setContent(customList.get(position).getName());
		dialog.setEditMaxLength(40);
		Util.checkEditText(dialog.getEdit(), 0);
		dialog.show();
		dialog.setPositiveButton(null, new DialogCallback() {

			@Override
			public void perform() {
				if (!NetworkUtil.isNetworkAvailable(mActivity)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					showProcessDialog(mActivity.getString(R.string.operating));
					editSmartScene(position, dialog.getEdit().getText().toString());
				}
			}
		});
	}

	/**
	 * Position and new name are stored before the request so the handler can rename the row
	 * locally on success.
	 */
	private void editSmartScene(int position, String name) {
		operatePosition = position;
		operateName = name;
		HttpRequestAdapter.editCustomSmartSceneName(customList.get(position).getRid(), name);
	}

	private void showProcessDialog(String title) {
		// Each call replaces the field with a new dialog; closeProcessDialog sets it to null, so a
		// second close does nothing.
		processDialog = DialogUtil.getProcessDialog(mActivity);
		processDialog.setTitle(title);
		processDialog.show();
	}

	private void closeProcessDialog() {
		if (null != processDialog) {
			processDialog.dismiss();
			processDialog = null;
		}
	}

	/**
	 * Creates fresh lists and adapters and hides every section header, failure view and empty view
	 * until the first results arrive. Pull-up stays off until a custom page with rows arrives, and
	 * autoRefresh starts the first load.
	 */
	private void processLogic() {
		recommendList = new ArrayList<SmartScene>();
		recommendAdapter = new SmartSceneListAdapter(mActivity, recommendList, true);
		recommendListView.setAdapter(recommendAdapter);
		customList = new ArrayList<SmartScene>();
		customAdapter = new SmartSceneListAdapter(mActivity, customList, false);
		customListView.setAdapter(customAdapter);
		recommendSceneTv.setVisibility(View.GONE);
		customSceneTv.setVisibility(View.GONE);
		failLayout.setVisibility(View.GONE);
		recommendFailLayout.setVisibility(View.GONE);
		customFailLayout.setVisibility(View.GONE);
		recommendNullLayout.setVisibility(View.GONE);
		customNullLayout.setVisibility(View.GONE);
		failImg.setImageResource(R.drawable.icon_face_data);
		recommendFailImg.setImageResource(R.drawable.icon_face_data);
		customFailImg.setImageResource(R.drawable.icon_face_data);
		recommendNullImg.setImageResource(R.drawable.icon_face_scene);
		recommendNullTitleTv.setText(R.string.no_recommend_scene);
		recommendNullContentTv.setVisibility(View.GONE);
		customNullImg.setImageResource(R.drawable.icon_face_scene);
		customNullTitleTv.setText(R.string.smart_scene_add_hint);
		customNullContentTv.setVisibility(View.GONE);
		pullToRefreshLayout.setCanPullUp(false);
		pullToRefreshLayout.autoRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeSelf(mHandler);
	}

	private void loadRecommendSceneData() {
		// The recommended list is requested with a fixed 10 and no page number.
		HttpRequestAdapter.getRecommendSmartSceneList(10);
	}

	private void loadCustomSceneData() {
		// Requests whatever page pageNo currently points to, so callers reset it to 1 for a fresh
		// load.
		HttpRequestAdapter.getCustomSmartSceneList(pageNo, pageSize);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The page-wide retry does the same as onRefresh. The per-section retries below clear
		// bothLoad so that a failure shows only in that section.
		if (id == R.id.fail_layout) {
			if (!NetworkUtil.isNetworkAvailable(mActivity)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				bothLoad = true;
				failCount = 0;
				pageNo = 1;
				loadRecommendSceneData();
				loadCustomSceneData();
			}
		} else if (id == R.id.recommend_fail_layout) {
			if (!NetworkUtil.isNetworkAvailable(mActivity)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				bothLoad = false;
				loadRecommendSceneData();
			}
		} else if (id == R.id.custom_fail_layout) {
			if (!NetworkUtil.isNetworkAvailable(mActivity)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				bothLoad = false;
				loadCustomSceneData();
			}
		} else if (id == R.id.custom_null_layout) {
			// Tapping the empty custom section opens the add screen through a named action.
			Intent intent = Actions.getIntent("app_smart_scene_add_new");
			intent.putExtra("isAddOrLookOrEdit", 3);
			startActivity(intent);
		}
	}

	/**
	 * bothLoad is true only while a combined load of both lists is pending; failCount counts its
	 * failed sections.
	 */
	private boolean bothLoad = false;
	private int failCount = 0;

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			onRefreshFail();
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
			onRefreshFail();
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			bothLoad = true;
			failCount = 0;
			pageNo = 1;
			loadRecommendSceneData();
			loadCustomSceneData();
		}
	}

	/**
	 * Hides every section, shows only the page-wide failure view, and ends the refresh with code
	 * 1.
	 */
	private void onRefreshFail() {
		failLayout.setVisibility(View.VISIBLE);
		recommendSceneTv.setVisibility(View.GONE);
		customSceneTv.setVisibility(View.GONE);
		recommendFailLayout.setVisibility(View.GONE);
		recommendNullLayout.setVisibility(View.GONE);
		customFailLayout.setVisibility(View.GONE);
		customNullLayout.setVisibility(View.GONE);
		recommendListView.setVisibility(View.GONE);
		customListView.setVisibility(View.GONE);
		pullToRefreshLayout.refreshFinish(1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			onLoadMoreFail();
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
			onLoadMoreFail();
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			if (total == customList.size()) {
				pullToRefreshLayout.loadMoreFinish(2);
			} else {
				bothLoad = false;
				loadCustomSceneData();
			}
		}
	}

	/**
	 * Replaces the custom rows with the section failure view and ends the pull with code 1.
	 */
	private void onLoadMoreFail() {
		customSceneTv.setVisibility(View.VISIBLE);
		customFailLayout.setVisibility(View.VISIBLE);
		customNullLayout.setVisibility(View.GONE);
		customListView.setVisibility(View.GONE);
		pullToRefreshLayout.refreshFinish(1);
	}

}
