/*
 * Lists stored messages of one type, taken from the intent's "msgType", through MsgListAdapter,
 * which pages data into the dataList and selectid lists it is given. A tap opens the detail
 * screen; a long press enters a multi-select delete mode in which dataList and selectid are edited
 * together while updateSelectCount and quitDelete keep the menus, count and select-all label in
 * step. Messages arriving in handleMsg either reload from page zero or mark the entry at mPosition
 * as read after a family validation. onResume replaces the entry whose id was last recorded with a
 * fresh copy from storage.
 */
package com.garrevan.garrevan.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.page.InfiniteScrollListView;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.view.adapter.MsgListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表页
 * 
 */

public class MsgListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MsgListActivity.class.getSimpleName();

    /**
     * Index into dataList read when family validation succeeds; it must be in range then, or get
     * throws.
     */
    public static int mPosition;

    /**
     * Passed to MsgListAdapter, so clearing it or removing entries here changes the list the
     * adapter was built on.
     */
    private List<Msg> dataList = new ArrayList<Msg>();

    private MsgListAdapter adapter;

    private TextView selectOrDeBtn;

    private TextView countTxt;

    private TextView noMsgTxt;

    private View topMenuContainer;

    private View bottomMenuContainer;

    private View btnQuit;

    private View titleContainer;

    protected TextView titleTxt;

    private String deviceId;

    /**
     * Id carried by the latest notify or new-device message; onResume uses it to refresh that
     * entry.
     */
    private String msgId;

    private InfiniteScrollListView listView;

    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;

    private InfiniteScrollListView.StopPosition stopPosition = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;

    /**
     * Ids checked in multi-select mode, shared with the adapter; deletion and the count text both
     * read it.
     */
    private List<String> selectid = new ArrayList<String>();
    
    protected String type = null;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // Mirrors what the detail screen does for an opened message: mark read locally and in
            // storage, announce device messages, cancel the notification, then let the adapter
            // finish the confirmation.
            case ID.MSG_FAMILY_VALIDATE_SUCCESS: {
                Msg readMsg = dataList.get(mPosition);
                readMsg.setIsRead("1");
                if (deviceId != null) {
                    readMsg.setDeviceId(deviceId);
                }
                DataUtil.updateMsg(readMsg.getId(), new String[] {
                    "ISREAD"
                }, new String[] {
                    "1"
                });
                if ("typeDevice".equals(readMsg.getType())
                        && readMsg.getDeviceId() != null) {
                    BaseHandler.sendMsg(ID.MSG_NEW_DEVICE, readMsg.getId());
                }
                NotificationManager notifyManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Integer.valueOf throws NumberFormatException if the id is not numeric.
                notifyManager.cancel(Integer.valueOf(readMsg.getId()));
                if (adapter != null) {
                    adapter.familyConfirm();
                }
            }
                break;
            case ID.MSG_FAMILY_VALIDATE_FAILED: {
                Util.showToast((String) msg.obj);
            }
                break;
            case ID.MSG_NOTIFY: {
                onNotify(msg);
            }
                break;
            case ID.MSG_NEW_DEVICE: {
                onMsgNewDevice(msg);
            }
                break;
        }
    }

    /**
     * Resets the adapter to page 0, empties the shared list and requests the first page again, so
     * the list is reloaded from the start; the id is kept only when obj is a String.
     */
    protected void onNotify(Message msg) {
        adapter.setCurPage(0);
        dataList.clear();
        adapter.onScrollNext();
        if (msg.obj instanceof String) {
            msgId = (String) msg.obj;
        }
    }

    protected void onMsgNewDevice(Message msg) {
        onNotify(msg);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_msg_list);
    }

    @Override
    protected void findViewById() {
        selectOrDeBtn = (TextView) findViewById(R.id.btn_select_deselect);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        countTxt = (TextView) this.findViewById(R.id.btn_msg_delete);
        noMsgTxt = (TextView) this.findViewById(R.id.no_msg_txt);
        topMenuContainer = this.findViewById(R.id.top_menu_container);
        bottomMenuContainer = this.findViewById(R.id.bottom_menu_container);
        titleContainer = this.findViewById(R.id.title_container);
        listView = (InfiniteScrollListView) this.findViewById(R.id.msg_list);
        listView.setStopPosition(stopPosition);
        listView.setLoadingMode(loadingMode);
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setLoadingView(layoutInflater.inflate(R.layout.loading_data_progress, null));
        btnQuit = this.findViewById(R.id.btn_quit);
    }

    @Override
    protected void setListener() {
        btnQuit.setOnClickListener(this);
        selectOrDeBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {

        Intent it = getIntent();
        type = it.getStringExtra("msgType");
        deviceId = it.getStringExtra("deviceId");
        // Without a type no adapter is created and the list stays empty.
        if (type == null) {
            Log.i(TAG, "传输类型为空！");
        } else {
            if ("typeOfficial".equals(type)) {
                titleTxt.setText(getResources().getString(R.string.mine_msg));
            } else if ("typeDevice".equals(type)) {
                titleTxt.setText(getResources().getString(R.string.title_device_msg));
            }

            adapter = new MsgListAdapter(listView, context, dataList, selectid, noMsgTxt, type,
                    deviceId); // 多选

            // The first page is requested before the adapter is attached to the list.
            adapter.onScrollNext();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new MsgItemClickListener());
            listView.setOnItemLongClickListener(new MsgItemLongClickListener());
        }
    }

    /**
     * Reloads from page 0 without reading the new intent's extras, so type and deviceId keep their
     * first values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "OnNewIntent");
        adapter.setCurPage(0);
        dataList.clear();
        adapter.onScrollNext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws so the read flag set before launching the detail screen shows in the row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each non-empty selected id is deleted from storage first; the list is then pruned with the
     * same ids, which is why selectid is cleared only afterwards.
     */
    public void processClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btn_msg_delete) {// 删除
            if (selectid.isEmpty()) {
                Util.showToast(getString(R.string.tip_select));
            } else {
                for (String id : selectid) {
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }

                    DataUtil.deleteMsg(id);
                }
                removeDelMsgFromList(dataList, selectid);
                selectid.clear();
                adapter.notifyDataSetChanged();
                updateSelectCount();
                quitDelete();

                if ("typeDevice".equals(type)) {
                    ActionUtil.deviceMsgChange(deviceId);
                }
            }
        }
    }

    /**
     * For each id the first message with that id is collected, then all collected messages are
     * removed at once, so the outer loops never modify the list they iterate. Example: ids
     * ["3","5"] over messages 1 to 5 collects two messages and leaves 1, 2 and 4.
     */
    private void removeDelMsgFromList(List<Msg> dataList, List<String> selected) {
        List<Msg> temp = new ArrayList<Msg>();
        for (String id : selected) {
            for (Msg msg : dataList) {
                if (id.equals(msg.getId())) {
                    temp.add(msg);
                    break;
                }
            }
        }
        dataList.removeAll(temp);
    }

    /**
     * The delete button is disabled at zero selections. The toggle reads "deselect all" only when
     * every listed message is selected and at least one is; for example, 3 of 3 gives deselect,
     * while 0 of 0 gives select all.
     */
    private void updateSelectCount() {
        String countStr = getString(R.string.txt_btn_delete, selectid.size());
        countTxt.setText(countStr);
        if (selectid.size() == 0) {
            countTxt.setEnabled(false);
        } else {
            countTxt.setEnabled(true);
        }

        if (selectid.size() == dataList.size() && (selectid.size() > 0)) {
            selectOrDeBtn.setText(getString(R.string.txt_deselect_all));
        } else
            selectOrDeBtn.setText(getString(R.string.txt_select_all));
    }

    /**
     * Leaves multi-select and restores scroll loading; if deletion emptied the list, it reloads
     * from page 0 instead of only redrawing.
     */
    private void quitDelete() {
        adapter.setMulChoice(false);
        topMenuContainer.setVisibility(View.GONE);
        bottomMenuContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        if (dataList.size() > 0)
            adapter.notifyDataSetChanged();
        else {
            adapter.setCurPage(0);
            adapter.onScrollNext();
        }
        adapter.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_select_deselect) {
            // The button's current label decides the action: "select all" adds every missing id,
            // and anything else clears the selection.
            if (selectOrDeBtn.getText().equals(this.getString(R.string.txt_select_all))) {
                for (Msg msg : dataList) {
                    if (!selectid.contains(msg.getId())) {
                        selectid.add(msg.getId());
                    }
                }
            } else {
                selectid.clear();
            }
            updateSelectCount();
            adapter.notifyDataSetChanged();
        } else if (viewId == R.id.btn_quit) {
            quitDelete();
        }

    }

    class MsgItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the first long press switches modes: it clears the selection, shows the edit
            // menus, stops page loading and then checks the pressed row, so the count ends at one.
            if (!adapter.isMulChoice()) {
                adapter.setMulChoice(true);
                selectid.clear();
                topMenuContainer.setVisibility(View.VISIBLE);
                bottomMenuContainer.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.GONE);
                updateSelectCount();
                adapter.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_NONE);
                listView.endOfList();
                adapter.notifyDataSetChanged();

                MsgListAdapter.ViewHolder holder = (MsgListAdapter.ViewHolder) view.getTag();
                holder.selectFlag.setChecked(true);
                selectid.add(dataList.get(position).getId());
                updateSelectCount();
            }

            return true;
        }

    }

    class MsgItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.isMulChoice()) {
                MsgListAdapter.ViewHolder holder = (MsgListAdapter.ViewHolder) view.getTag();
                if (holder.selectFlag.isChecked()) {
                    holder.selectFlag.setChecked(false);
                    // Removes the first matching id string from the selection.
                    selectid.remove(dataList.get(position).getId());
                } else {
                    holder.selectFlag.setChecked(true);
                    selectid.add(dataList.get(position).getId());
                }
                updateSelectCount();
            } else {
                // A position equal to the adapter's count is the next-page row, not a message, so
                // it is ignored.
                if (position != adapter.getCount()) {// 最后一项，即下一页不做任何事件
                    // Official messages need a network, since the detail screen may request their
                    // content.
                    if ("typeOfficial".equals(type)
                            && !NetworkUtil.isNetworkAvailable(MsgListActivity.this)) {
                        Util.showToast(MsgListActivity.this, R.string.tip_network_unavailable);
                        return;
                    }

                    Msg msg = dataList.get(position);
                    // The read flag is set on the list copy before launch; the detail screen
                    // writes it to storage.
                    msg.setIsRead("1");
                    if (deviceId != null) {
                        msg.setDeviceId(deviceId);
                    }
                    Intent i = Actions.getIntent("app_msg_detail");
                    i.putExtra("msgInfo", msg);
                    startActivityForResult(i, 0);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // msgId is never cleared, so every resume replaces that entry again with the stored copy.
        if (msgId != null) {
            Msg msgRecv = DataUtil.getMsgWithId(msgId);

            for (int i = 0; i < dataList.size(); i++) {
                Msg msg = (Msg) dataList.get(i);
                if (msg.getId().equals(msgId)) {
                    dataList.remove(i);
                    dataList.add(i, msgRecv);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
