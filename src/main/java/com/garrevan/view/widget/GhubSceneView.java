/*
 * Shows the detail of one scene as an expandable list of named groups with key/value rows, along
 * with loading, failure and no-device states. show() hands the scene id to the inner
 * SceneLinearLayout and calls queryDataSource, which turns on the loading view and sends a
 * SceneDetailRequest on a background thread. The handler's success case passes the JSON text to
 * initializeData, which fills the group list, expands every group and redraws; its fail case shows
 * the failure panel. The adapter builds child rows on demand from a group's "ad" object into one
 * shared child list, so child lookups are valid only for the group loaded most recently.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.request.SceneDetailRequest;
import com.garrevan.view.util.ViewGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhubSceneView extends BaseView {

    /**
     * Scene id for the detail request. show() skips the request while it is null or empty, and the
     * success handler discards responses while it is empty.
     */
    private String sceneId;

    protected BaseHandler handler;

    public GhubSceneView(Context context) {
        super(context);
        handler = new BaseHandler() {

            @Override
            public void dispatchMessage(Message msg) {

                switch (msg.what) {
                    // 场景详情获取成功
                    case ID.MSG_GET_SCENE_SUCCESS:
                        // A null or empty payload, or no scene id, only hides the loading view and
                        // leaves the current list as it is.
                        if (msg.obj == null || msg.obj.toString().isEmpty() || sceneId == null || sceneId.isEmpty()) {
                            sceneLinearLayout.showLoading(false);
                            break;
                        }
                        sceneLinearLayout.initializeData(msg.obj.toString());
                        break;
                    // 场景详情获取失败
                    case ID.MSG_GET_SCENE_FAIL:
                        // showNoDeviceView(false) must run before showFail(true). Both methods use
                        // the same divider line, and the first one hides it, so the reverse order
                        // would leave the failure panel without its divider. That call also hides
                        // the loading view.
                        sceneLinearLayout.showNoDeviceView(false);
                        sceneLinearLayout.showFail(true);
                        break;
                    default:
                        break;
                }
            }
        };
        // view and sceneLinearLayout hold the same layout object, which inflates its child views
        // in its constructor.
        view = new SceneLinearLayout(context);
        sceneLinearLayout = (SceneLinearLayout) view;
        view.setId(viewIdCounter);
        // Registered last, after sceneLinearLayout is assigned, because dispatchMessage
        // dereferences that field.
        handler.addSelf(handler);
    }

    SceneLinearLayout sceneLinearLayout;

    @Override
    public void show() {
        sceneLinearLayout = (SceneLinearLayout) view;
        // The id is set before queryDataSource because the request thread reads sid when it builds
        // the SceneDetailRequest.
        sceneLinearLayout.setSid(sceneId);
        if (!TextUtils.isEmpty(sceneId)) {
            sceneLinearLayout.queryDataSource();
        }
        super.show();
    }

    public class SceneLinearLayout extends LinearLayout {
        private String sid = null;

        public SceneLinearLayout(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.scene_detail, this, true);
            sceneListView = (ExpandableListView) view.findViewById(R.id.mlist);
            detailTitle = (android.widget.TextView) view.findViewById(R.id.detail_title);
            detailContent = (android.widget.TextView) view.findViewById(R.id.detail_content);
            failLayout = (LinearLayout) view.findViewById(R.id.fail_layout);
            loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
            reLoad = (android.widget.TextView) view.findViewById(R.id.re_load);
            no_device = (android.widget.TextView) view.findViewById(R.id.no_device);
            line = view.findViewById(R.id.line);

            // Retry button: with no network, or no server connection, it shows a toast and returns
            // without sending a request. The network check comes first, so at most one toast
            // appears.
            reLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Util.showToast(R.string.tip_network_unavailable);
                        return;
                    }
                    if (!ViewGlobal.viewAction.isServerConnected()) {
                        Util.showToast(R.string.tip_server_unconnect);
                        return;
                    }
                    queryDataSource();
                }
            });

            // group holds one JSONObject per element of the response's "data" array, and child is
            // rebuilt for one group at a time.
            group = new ArrayList<JSONObject>();
            child = new ArrayList<Map<String, String>>();
            sceneAdapter = new ListViewAdapter(context);
            sceneListView.setAdapter(sceneAdapter);

            // Returning true consumes group clicks, so the groups that initializeData expands
            // cannot be collapsed.
            sceneListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }

        public SceneLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        /**
         * Turns on the loading view and hides the failure panel before the request starts off the
         * UI thread. Nothing here clears the loading view; the handler paths do that through
         * showLoading(false) or showNoDeviceView.
         */
        public void queryDataSource() {
            showLoading(true);
            showFail(false);
            new Thread() {

                @Override
                public void run() {
                    request();
                }

                private void request() {
                    HttpHelper.send(new SceneDetailRequest(sid));
                }
            }.start();
        }

        /**
         * sid is parsed as a 1-based index into the scene_name and scene_tip arrays, so "1"
         * selects the first entry of each. Text that is not a number makes parseInt throw
         * NumberFormatException.
         */
        private void initHeader() {
            Resources res = getResources();
            String[] nameArray = res.getStringArray(R.array.scene_name);
            String[] tipArray = res.getStringArray(R.array.scene_tip);
            if (sid != null && !sid.isEmpty()) {
                int id = Integer.parseInt(sid);
                detailTitle.setText(nameArray[id - 1]);
                detailContent.setText(tipArray[id - 1]);
            }
        }

        /**
         * group is cleared before parsing. A missing "data" key or malformed JSON is logged, the
         * fail view shows and the list is redrawn empty. An empty array shows the no-device view
         * and returns after the adapter is notified.
         */
        private void initializeData(String data) {
            group.clear();
            try {
                JSONObject json = new JSONObject(data);
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray == null || jsonArray.length() == 0) {
                    // 若获取的场景数据为空，显示没有设备界面
                    showNoDeviceView(true);
                    if (sceneAdapter != null)
                        sceneAdapter.notifyDataSetChanged();
                    return;
                }
                showNoDeviceView(false);
                // Example: {"data":[{"name":"A","ad":{"t":"20"}}]} adds one group titled A, whose
                // single child row is t with 20. If a later element is not an object,
                // getJSONObject throws, and the elements already added stay in group and are drawn
                // while the failure panel shows.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    group.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showNoDeviceView(false);
                showFail(true);
            }
            // Each group is expanded before the adapter is notified, so every child row is visible
            // after a load.
            if (sceneAdapter != null)
                for (int i = 0; i < group.size(); i++) {
                    sceneListView.expandGroup(i);
                }
            if (sceneAdapter != null)
                sceneAdapter.notifyDataSetChanged();
        }

        /**
         * true reveals the divider and the failure panel. It also shows a toast naming the likely
         * cause, checking the network first and then the server; when both are up, no toast
         * appears. false hides the divider and the panel.
         */
        public void showFail(boolean type) {
            if (type) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!ViewGlobal.viewAction.isServerConnected()) {
                    Util.showToast(R.string.tip_server_unconnect);
                }
                line.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Both branches also hide the loading view, so any call ends a pending load.
         */
        public void showNoDeviceView(boolean type) {
            showLoading(false);
            if (type) {
                line.setVisibility(View.VISIBLE);
                no_device.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                no_device.setVisibility(View.GONE);
            }
        }

        public void showLoading(boolean type) {
            if (type) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        private ExpandableListView sceneListView;

        private android.widget.TextView detailTitle;

        private android.widget.TextView detailContent;

        private LinearLayout failLayout;

        private LinearLayout loadingLayout;

        private android.widget.TextView reLoad;

        private android.widget.TextView no_device;

        private View line;

        List<JSONObject> group;

        List<Map<String, String>> child;

        /**
         * Replaces child with one map per key of the group's "ad" object, holding "key" and
         * "value" entries, with the value read as text by optString. A group without an "ad"
         * object leaves child empty, so the adapter reports no children for it.
         */
        public void child(int groupPosition) {
            child.clear();
            JSONObject json = group.get(groupPosition).optJSONObject("ad");
            if (json == null) {
                return;
            }
            Iterator<String> keys = json.keys();
            if (keys == null) {
                return;
            }
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Map<String, String> childMap = new HashMap<String, String>();
                childMap.put("key", key);
                childMap.put("value", json.optString(key));
                child.add(childMap);
            }
        }

        private ListViewAdapter sceneAdapter;

        class ListViewAdapter extends BaseExpandableListAdapter {

            /**
             * Group whose rows are currently in child. -1 matches no position until
             * getChildrenCount or getChildView loads a group.
             */
            int mGroupPosition = -1;

            public ListViewAdapter(Context context) {
                mContext = context;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // Ignores groupPosition and reads the shared list, so it returns a row of
                // whichever group was loaded last.
                return child.get(childPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            /**
             * Loads the group's rows into the shared list as a side effect and records the group,
             * so a following getChildView for the same group reuses the list.
             */
            @Override
            public int getChildrenCount(int groupPosition) {
                child(groupPosition);
                mGroupPosition = groupPosition;
                return child.size();
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
                ChildHoldView cHoldView;
                if (convertView == null) {
                    cHoldView = new ChildHoldView();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_detail_child_item, null);
                    cHoldView.clistItemTitle = (android.widget.TextView) convertView.findViewById(R.id.clist_item_title);
                    cHoldView.clistItemValue = (android.widget.TextView) convertView.findViewById(R.id.clist_item_value);
                    convertView.setTag(cHoldView);
                } else {
                    cHoldView = (ChildHoldView) convertView.getTag();
                }
                // Rebuilds the list when the list view asks for a different group than the one
                // loaded last. Example: if group 0 has 2 rows and group 1 has 3, drawing row 1 of
                // group 0 after counting group 1 reloads group 0 first.
                if (mGroupPosition != groupPosition) {
                    child(groupPosition);
                }
                String cKey = child.get(childPosition).get("key");
                String cValue = child.get(childPosition).get("value");

                cHoldView.clistItemTitle.setText(cKey);
                cHoldView.clistItemValue.setText(cValue);
                mGroupPosition = groupPosition;
                return convertView;
            }

            @Override
            public Object getGroup(int groupPosition) {
                // Returns the group's "name" text, which is an empty string when the key is
                // absent.
                return group.get(groupPosition).optString("name");
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public int getGroupCount() {
                return group.size();
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                GroupHoldView gHoldView;
                if (convertView == null) {
                    gHoldView = new GroupHoldView();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_detail_group_item, null);
                    gHoldView.plistItemTv = (android.widget.TextView) convertView.findViewById(R.id.plist_item_tv);
                    convertView.setTag(gHoldView);
                } else {
                    gHoldView = (GroupHoldView) convertView.getTag();
                }
                String key = group.get(groupPosition).optString("name");
                gHoldView.plistItemTv.setText(key);
                return convertView;
            }

            @Override
            public boolean hasStableIds() {
                // Ids are plain positions, and they change when group is refilled.
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            private Context mContext;

            class GroupHoldView {
                public android.widget.TextView plistItemTv;
            }

            class ChildHoldView {
                public android.widget.TextView clistItemTitle;
                public android.widget.TextView clistItemValue;
            }
        }

    }

}
