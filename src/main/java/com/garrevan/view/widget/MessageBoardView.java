/*
 * Shows the board of left messages as a paged, pull-to-refresh list, filled by asynchronous HTTP
 * requests whose results come back as messages to the handler field. The constructor registers
 * that handler and creates the backing list. show() binds the widgets and requests the first page.
 * The handler parses each list response, merges it into dataList, re-sorts and redraws, and it
 * resends read and detail requests that fail. The refreshWay field records which gesture started
 * the pending list request, and page tracks the last page asked for by load-more; both are read
 * and reset when the response or failure arrives.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.custom.XListView;
import com.garrevan.view.custom.XListViewHeader;
import com.garrevan.view.domain.LeaveMsgInfo;
import com.garrevan.view.request.LeaveMsgDetailRequest;
import com.garrevan.view.request.LeaveMsgListRequest;
import com.garrevan.view.request.LeaveMsgReadRequest;
import com.garrevan.view.request.LeavePicRequest;
import com.garrevan.view.util.ViewGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardView extends BaseView implements XListView.IXListViewListener {
    private static String TAG = MessageBoardView.class.getSimpleName();
    /**
     * Shown only when a list request fails or no network is found while nothing is displayed;
     * tapping it repeats the first-page query with the loading dialog.
     */
    private View failLayout;
    private XListView listview;
    private MyAdapter myAdapter;
    /**
     * Messages currently displayed, kept sorted by LeaveMsgInfo's own ordering; MyAdapter reads it
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    private List<LeaveMsgInfo> dataList;
    /**
     * Entries parsed from the latest successful list response only; rebuilt per response and also
     * read by initFreshView to decide how the refresh header closes.
     */
    private List<LeaveMsgInfo> newDataList;
    private RelativeLayout bg;
    private LayoutInflater inflater;
    private CloudDialog dialog = null;
    /**
     * Page size sent with every list request, first page or later.
     */
    private final int count = 5;
    /**
     * Index of the last page requested by load-more; incremented before the request and
     * decremented again when that page comes back empty or fails, so the same page is asked for
     * next time.
     */
    private int page = 0;
    /**
     * True until the user first retries, refreshes or loads more; it suppresses the loading dialog
     * and chooses the empty-list background over the empty-list toast.
     */
    private boolean isFirst = true;
    /**
     * Cleared when a drop-down refresh brings nothing newer than the current first row;
     * initFreshView then shows the no-new header and sets it back to true.
     */
    private boolean hasNew = true;
    /**
     * Shared by all getView calls and overwritten on each one; only valid for the row being bound
     * at that moment.
     */
    private ViewHoler viewHoler = null;
    private String refreshWay;
    /**
     * Row views keyed by list position; getView inflates each position once and then reuses that
     * view, ignoring convertView.
     */
    private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * Id of the last tapped message; the read and detail retry branches resend their requests with
     * this id.
     */
    private String selectedMsgid;
    private int selectedItem;
    /**
     * Set to zero by each row tap that sends a read request and counted up by each read failure;
     * requestDetailCount works the same way for detail requests.
     */
    private int requestCount = 0;
    private int requestDetailCount = 0;
    /**
     * Child views of one inflated row, stored as that row's tag so a reused row can be rebound
     * without further findViewById calls.
     */
    private class ViewHoler {
        private RelativeLayout rel_toot;
        private ImageView iv_shoucang;
        private TextView tv_time;
        private TextView tv_ttime;
        private TextView recv_peo;
        private TextView rel_bg;
        private ImageView read_yn;
        private ImageView card_bg;
        private ImageView iv_content;
    }

    /**
     * Receives the outcome of every request this view sends, keyed by the ID constants in
     * msg.what; it is registered in the constructor and unregistered in close().
     */
    protected BaseHandler handler = new BaseHandler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case ID.MSG_LEAVE_MSG_SUCCESS: {
                    if (msg.obj != null) {
                        // dataList is created in the constructor, so this guard only matters if it
                        // was set to null elsewhere.
                        if (dataList == null) {
                            dataList = new ArrayList<LeaveMsgInfo>();
                        }
                        JSONObject json = (JSONObject) msg.obj;
                        // A fresh list per response, so the size checked below and in
                        // initFreshView counts only this response's entries.
                        newDataList = new ArrayList<LeaveMsgInfo>();
                        try {
                            // A missing "data" or "users" array throws JSONException, which ends
                            // the loop; entries parsed before the failure stay in newDataList and
                            // are still shown.
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject entryJson = jsonArray.getJSONObject(i);
                                LeaveMsgInfo leaveMsgInfo = new LeaveMsgInfo();
                                // optString yields an empty string for an absent key, which is why
                                // the time and image checks below compare against "".
                                leaveMsgInfo.setMsgId(entryJson.optString("id"));
                                leaveMsgInfo.setTime(entryJson.optString("ts"));
                                leaveMsgInfo.setReadFlag(entryJson.optString("read"));
                                leaveMsgInfo.setImageUrl(entryJson.optString("imgFileId"));
                                leaveMsgInfo.setFlag(entryJson.optString("flag"));

                                JSONArray userArray = entryJson.getJSONArray("users");
                                String[] users = new String[userArray.length()];
                                for (int j = 0; j < userArray.length(); j++) {
                                    String user = userArray.getString(j);
                                    users[j] = user;
                                }

                                leaveMsgInfo.setUsers(users);
                                newDataList.add(leaveMsgInfo);

                                // Sorting after each addition leaves newDataList in LeaveMsgInfo
                                // order once the loop ends, so index 0 is the first entry in that
                                // order.
                                Collections.sort(newDataList);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any successful response closes the loading dialog and the fail layout,
                        // whether or not it holds entries.
                        showLoading(false);
                        showFail(false);
                        // Empty response: the placeholder background on first load, a toast on a
                        // fail-layout retry, and for drop-down the list is cleared and hidden;
                        // merging is skipped by the early return.
                        if (newDataList.size() == 0) {
                            if (isFirst) {
                                bg.setBackgroundResource(R.drawable.leavemsg_none);
                            }

                            if (refreshWay == null && !isFirst) {
                                Util.showToast(R.string.leavemsg_none);
                            }


                            if (refreshWay != null && refreshWay.equals("drop-down")) {
                                dataList.clear();
                                myAdapter.notifyDataSetChanged();
                                listview.setVisibility(View.INVISIBLE);
                                bg.setBackgroundResource(R.drawable.leavemsg_none);
                            }
                            // For an empty load-more, initPage undoes the page increment; e.g.
                            // page goes 1 to 2 in onLoadMore, back to 1 here, so the next
                            // load-more asks for page 2 again.
                            initPage(refreshWay);
                            initFreshView(refreshWay);
                            refreshWay = null;
                            return;
                        }

                        // The list may have been hidden by an earlier empty drop-down refresh, so
                        // it is made visible again whenever entries arrive.
                        listview.setVisibility(View.VISIBLE);
                        if (dataList.size() == 0) {
                            dataList.addAll(newDataList);
                        } else {
                            // Clears the empty-list placeholder once rows exist on both sides of
                            // the merge.
                            bg.setBackgroundColor(Color.parseColor("#ffffff"));
                            // Compares the first entries of the displayed and the new sorted lists
                            // to decide whether a drop-down brought anything newer.
                            LeaveMsgInfo oldInfo = dataList.get(0);
                            LeaveMsgInfo newInfo = newDataList.get(0);

                            if (refreshWay != null && refreshWay.equals("drop-down")) {
                                // Timestamps are numeric millisecond strings here. If the old
                                // first time is greater than or equal to the new first time, e.g.
                                // both equal, nothing newer arrived and hasNew is cleared.
                                if (!oldInfo.getTime().equals("") && !newInfo.getTime().equals("") && ((Long.parseLong(oldInfo.getTime()) > Long.parseLong(newInfo.getTime())) || (Long.parseLong(oldInfo.getTime()) == Long.parseLong(newInfo.getTime())))){
                                    hasNew = false;
                                }
                            } 
                            
                            // An entry equal by LeaveMsgInfo.equals is removed and added again, so
                            // the newly received copy with its current read and favourite flags
                            // replaces the stale one.
                            for (int i = 0; i < newDataList.size(); i++) {
                                if (!dataList.contains(newDataList.get(i))) {
                                    dataList.add(newDataList.get(i));
                                } else {
                                    dataList.remove(newDataList.get(i));
                                    dataList.add(newDataList.get(i));
                                }
                            }
                        }

                        // Must run before refreshWay is cleared, because it closes the header or
                        // footer of the gesture that made this request.
                        initFreshView(refreshWay);
                        refreshWay = null;

                        // New entries were appended at the end, so the whole list is re-sorted
                        // before the redraw.
                        Collections.sort(dataList);
                        myAdapter.notifyDataSetChanged();

                    }
                    break;
                }
                case ID.MSG_LEAVE_READ_FAIL: {
                    // retry marking the message as read, at most twice
                    requestCount++;
                    if (requestCount < 3) {
                        // Resends for selectedMsgid, the message of the most recent tap, with
                        // status "1".
                        HttpHelper.send(new LeaveMsgReadRequest(selectedMsgid, "1"));
                    }

                    break;
                }

                case ID.MSG_LEAVE_MSG_FAIL: {
                    showLoading(false);
                    // Rows already on screen stay visible after a failure; the fail layout appears
                    // only over an empty list.
                    if (dataList.size() == 0) {
                        showFail(true);
                    }

                    // Closes the header or footer with a failure text and, for load-more, rolls
                    // page back by one.
                    initFailFreshView(refreshWay);
                    if (refreshWay != null) {
                        refreshWay = null;
                    }
                    break;
                }
                case ID.NO_NETWORK: {
                    showLoading(false);
                    // Unlike the list failure branch, this leaves refreshWay and the header and
                    // footer state untouched.
                    if (dataList != null && dataList.size() == 0) {
                        showFail(true);
                    }
                    break;
                }

                case ID.MSG_LEAVE_DETAIL_FAIL: {
                    // retry fetching the message detail, at most twice
                    requestDetailCount++;
                    if (requestDetailCount < 3) {
                        HttpHelper.send(new LeaveMsgDetailRequest(selectedMsgid));
                    }
                    break;
                }

                case ID.MSG_LEAVE_PIC_SUCCESS: {
                    // A picture download finished; redrawing lets getView find the file on the SD
                    // card and load it into the row.
                    myAdapter.notifyDataSetChanged();
                    break;
                }

            }
        }
    };

    /**
     * The layout is inflated into the base class's view field here, but its widgets are only
     * looked up in show().
     */
    public MessageBoardView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.leavemsg_fail_layout, null);

        dataList = new ArrayList<LeaveMsgInfo>();

        // Paired with removeSelf in close().
        handler.addSelf(handler);
    }

    @Override
    public void show() {
        // show() must run before any list response arrives, because the handler uses listview, bg
        // and myAdapter, which are assigned only here.
        super.show();

        listview = (XListView) view.findViewById(R.id.xlistview);
        bg = (RelativeLayout) view.findViewById(R.id.bg);
        failLayout = view.findViewById(R.id.fail_layout);
        listview.setDivider(new ColorDrawable(Color.WHITE));
        listview.setDividerHeight(Util.dp2px(context, 4));

        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        listview.setXListViewListener(this);
        listview.getmFooterView().setState(0);

        // With isFirst still true, the first query shows no loading dialog.
        queryDataSource(false);

        // A retry counts as a user action, so the dialog appears and an empty answer is reported
        // with a toast.
        failLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshWay = null;
                isFirst = false;
                queryDataSource(false);
            }
        });
    }

    /**
     * A drop-down always asks for page 0 and leaves page unchanged; after two load-mores page is
     * 2, and the next load-more still requests page 3.
     */
    public void onRefresh() {
        refreshWay = "drop-down";
        isFirst = false;
        queryDataSource(true);
    }

    /**
     * The increment happens before the request; initPage or initFailFreshView subtracts it again
     * if the page turns out empty or fails.
     */
    public void onLoadMore() {
        isFirst = false;
        refreshWay = "pulling-up";
        page++;
        queryMoreData(page);
    }

    /**
     * The loading dialog appears only for a non-refresh query after the first one, i.e. the
     * fail-layout retry; every call requests page 0 of count entries.
     */
    public void queryDataSource(boolean refresh) {
        if (!refresh) {
            if (!isFirst) {
                showLoading(true);
                showFail(false);

            }
        }

        HttpHelper.send(new LeaveMsgListRequest(0, count));
    }

    public void queryMoreData(int page) {
        HttpHelper.send(new LeaveMsgListRequest(page, count));
    }

    public void showLoading(boolean flag) {
        if (flag) {
            showDialog(context.getResources().getString(R.string.data_loading));
        } else {
            closeDialog();
        }
    }

    /**
     * When showing, the toast names the cause: no network is checked first, then the server
     * connection; if both look fine, only the layout is shown.
     */
    public void showFail(boolean flag) {
        if (flag) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!ViewGlobal.viewAction.isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            }

            failLayout.setVisibility(View.VISIBLE);

        } else {
            failLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Each call creates a new dialog and replaces the reference, so closeDialog dismisses only the
     * latest one.
     */
    public void showDialog(String title) {
        dialog = DialogUtil.getProcessDialog(context);
        dialog.setTitle(title);
        dialog.show();
    }

    public void closeDialog() {
        // Guards the case where no dialog has been created yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reads dataList directly, so positions always follow the current sorted list.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (lmap.get(position) == null) {
                viewHoler = new ViewHoler();
                view = inflater.inflate(R.layout.xlistview_item1, null);
                viewHoler.rel_toot = (RelativeLayout) view.findViewById(R.id.rel_root);
                viewHoler.iv_shoucang = (ImageView) view.findViewById(R.id.iv_shoucang);
                viewHoler.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHoler.tv_ttime = (TextView) view.findViewById(R.id.tv_ttime);
                viewHoler.recv_peo = (TextView) view.findViewById(R.id.recv_peo);
                viewHoler.rel_bg = (TextView) view.findViewById(R.id.rel_bg);
                viewHoler.read_yn = (ImageView) view.findViewById(R.id.read_yn);
                viewHoler.card_bg = (ImageView) view.findViewById(R.id.card_bg);
                viewHoler.iv_content = (ImageView) view.findViewById(R.id.iv_content);
                lmap.put(position, view);
                view.setTag(viewHoler);
            } else {
                view = lmap.get(position);
                viewHoler = (ViewHoler) view.getTag();
            }

            // A new listener is set on each bind; it reads dataList at tap time, so it acts on
            // whatever message is at that position when tapped.
            viewHoler.rel_toot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LeaveMsgInfo leaveMsgInfo = dataList.get(position);
                    // An unread message ("0") is marked read locally at once and the unread marker
                    // is redrawn away, while the read request is sent with a fresh retry counter.
                    if (leaveMsgInfo.getReadFlag().equals("0")) {
                        leaveMsgInfo.setReadFlag("1");
                        requestCount = 0;
                        HttpHelper.send(new LeaveMsgReadRequest(leaveMsgInfo.getMsgId(), "1"));
                        myAdapter.notifyDataSetChanged();
                    }
                    
                    // A file named after the message id under Constant.SOFT_PATH counts as an
                    // already fetched detail, so the detail request is sent only when it is
                    // absent.
                    String path = Constant.SOFT_PATH + File.separator + leaveMsgInfo.getMsgId();
                    File file = new File(path);
                    if (!file.exists()) {
                        requestDetailCount = 0;
                        HttpHelper.send(new LeaveMsgDetailRequest(leaveMsgInfo.getMsgId()));
                    }

                    // Stored so the handler's retry branches know which message to resend for.
                    selectedMsgid = leaveMsgInfo.getMsgId();
                    selectedItem = position;

                    String picName = leaveMsgInfo.getImageUrl();

                    if (picName != null && !picName.equals("")) {
                        // A non-empty image URL needs a "." after its last "/"; e.g.
                        // "dir/pic42.jpg" becomes "pic42", which is passed to the detail screen.
                        picName = picName.substring(picName.lastIndexOf("/") + 1, picName.lastIndexOf("."));
                    }

                    // Started through Global.context rather than this view's context.
                    Intent intent = new Intent("action_show_msg_detail");
                    intent.putExtra("pageName", selectedMsgid);
                    intent.putExtra("msgInfo", picName);
                    intent.putExtra("msg-time", leaveMsgInfo.getTime());

                    Global.context.startActivity(intent);

                }
            });

            final LeaveMsgInfo leaveMsgInfo = dataList.get(position);
            // An empty image URL selects the no-picture card and clears any image left on a reused
            // row.
            if (leaveMsgInfo.getImageUrl().equals("")) {
                viewHoler.card_bg.setImageResource(R.drawable.liuyan_n);
                viewHoler.iv_content.setImageDrawable(null);
            } else {
                viewHoler.card_bg.setImageResource(R.drawable.liuyan_y);
                // A download is saved without its png/jpg extension (OkHttpUtil), so it is looked up
                // under that name.
                String imgName = Util.getSimpleNameOfPic(leaveMsgInfo.getImageUrl().substring(leaveMsgInfo.getImageUrl().lastIndexOf("/") + 1));
                viewHoler.iv_content.setTag(imgName);
                // Until the file exists, every bind of this row clears the image and sends another
                // download request; MSG_LEAVE_PIC_SUCCESS then triggers the redraw that loads it.
                if (!FileUtil.sdcardFileExist(imgName)) {
                    viewHoler.iv_content.setImageDrawable(null);
                    HttpHelper.send(new LeavePicRequest(leaveMsgInfo.getImageUrl()));
                } else {
                    if (viewHoler.iv_content.getTag() != null && viewHoler.iv_content.getTag().equals(imgName)) {
                        viewHoler.iv_content.setImageDrawable(FileUtil.loadImg(null, imgName));
                    }
                }
            }

            String[] users = leaveMsgInfo.getUsers();
            StringBuffer sb = new StringBuffer();
            // Recipients are joined with a space after each, e.g. {"a","b"} gives "a b ".
            for (int i = 0; i < users.length; i++) {
                sb.append(users[i] + " ");
            }

            // Only "1" hides the unread marker; any other value, including "", shows it.
            if (leaveMsgInfo.getReadFlag().equals("1")) {
                viewHoler.read_yn.setVisibility(View.GONE);
            } else {
                viewHoler.read_yn.setVisibility(View.VISIBLE);
            }
            // Only "1" selects the marked favourite icon; every other value shows the unmarked
            // one.
            if (leaveMsgInfo.getFlag().equals("1")) {
                viewHoler.iv_shoucang.setImageResource(R.drawable.shoucang);
            } else {
                viewHoler.iv_shoucang.setImageResource(R.drawable.shoucang_n);
            }
            viewHoler.recv_peo.setText(sb.toString());

            // An empty time leaves both time fields showing whatever the reused row last held.
            if (!leaveMsgInfo.getTime().equals("")) {
                String createTime = calTime(Long.parseLong(leaveMsgInfo.getTime()));
                if (createTime.contains("下午")) {
                    createTime = createTime.replace("下午", "PM");
                } else {
                    createTime = createTime.replace("上午", "AM");
                }
                // After the AM/PM replacement, a short result such as "08:15 PM" splits into two
                // parts, and the long format into four: date, weekday, clock time and marker.
                String[] times = createTime.split(" ");
                
                // A weekday marker means calTime chose the long format; the date and weekday go on
                // the first line and the clock time on the second, otherwise only the first line
                // is used.
                if (createTime.contains("周")) {
                    viewHoler.tv_ttime.setVisibility(View.VISIBLE);
                    viewHoler.tv_ttime.setText(times[2] + " " + times[3]);
                    viewHoler.tv_time.setText(times[0] + " " + times[1]);
                } else {
                    viewHoler.tv_ttime.setVisibility(View.GONE);
                    viewHoler.tv_time.setText(times[0] + " " + times[1]);

                }
            }

            return view;
        }

    }

    /**
     * Chooses the format by comparing the message time with now, in the default Calendar's year
     * and WEEK_OF_YEAR; e.g. both on Wednesday of the same week gives just "hh:mm a".
     */
    private String calTime(Long time) {
        String tempTime = null;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar current = Calendar.getInstance();
        current.setTime(new Date());

        int year1 = cal.get(Calendar.YEAR);
        int year2 = current.get(Calendar.YEAR);

        // Any other year always gets the full date, weekday and 24-hour time.
        if (year1 == year2) {
            int week1 = cal.get(Calendar.WEEK_OF_YEAR);
            int week2 = current.get(Calendar.WEEK_OF_YEAR);
            int day1 = cal.get(Calendar.DAY_OF_WEEK);
            int day2 = current.get(Calendar.DAY_OF_WEEK);
            // Same week and not a Sunday: the same weekday means today and shows only the time;
            // other days get the date and weekday with 12-hour time.
            if (week1 == week2 && (day1 != Calendar.SUNDAY)) {
                if (day1 == day2) {
                    tempTime = Util.formatTime(time, "hh:mm a");
                } else {
                    tempTime = Util.formatTime(time, "yyyy.MM.dd EEEE hh:mm a");
                    if (tempTime.contains(Util.getString(R.string.msg_week))) {
                        tempTime = tempTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
                    }
                }
            } else if (week1 == week2 && (day2 == Calendar.SUNDAY)) {
                // A Sunday message seen on a Sunday of the same week number shows only the time.
                tempTime = Util.formatTime(time, "hh:mm a");
            } else if ((week1 == week2 - 1) && (day2 == Calendar.SUNDAY) && (day1 != Calendar.SUNDAY)) {
                // Viewed on Sunday, a non-Sunday message from the previous week number still gets
                // the 12-hour long format.
                tempTime = Util.formatTime(time, "yyyy.MM.dd EEEE hh:mm a");
                if (tempTime.contains(Util.getString(R.string.msg_week))) {
                    tempTime = tempTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
                }
            } else {
                // Everything else in this year uses the long format with 24-hour HH.
                tempTime = Util.formatTime(time, "yyyy.MM.dd EEEE HH:mm a");
                if (tempTime.contains(Util.getString(R.string.msg_week))) {
                    tempTime = tempTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
                }
            }
        } else {
            // The first occurrence of the msg_week resource text is replaced by msg_week1 in each
            // long format.
            tempTime = Util.formatTime(time, "yyyy.MM.dd EEEE HH:mm a");
            if (tempTime.contains(Util.getString(R.string.msg_week))) {
                tempTime = tempTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
            }
        }

        return tempTime;
    }

    /**
     * A drop-down with entries and something newer closes at once; otherwise the header shows its
     * no-new text at 40dp with the spinner hidden and closes after one second.
     */
    public void initFreshView(String freshway) {
        if (freshway != null) {
            if (freshway.equals("drop-down")) {
                // On the empty-response path newDataList is empty, so that path always takes the
                // delayed branch.
                if (newDataList.size() != 0 && hasNew) {
                    listview.stopRefresh();
                } else {
                    listview.getXlistview_header_hint_textview().setText("没有更多新消息");
                    listview.getProgressBar().setVisibility(View.GONE);
                    XListViewHeader mHeaderView = listview.getmHeaderView();
                    int height = Util.dp2px(Global.context, 40);
                    mHeaderView.setVisiableHeight(height);

                    // A separate handler used only for the delayed close; it is not registered
                    // with addSelf.
                    BaseHandler baseHandler = new BaseHandler();
                    baseHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listview.stopRefresh();
                        }
                    }, 1000);

                    if (!hasNew) {
                        hasNew = true;
                    }
                }
            } else if (freshway.equals("pulling-up")) {
                listview.stopLoadMore();
            }
        }
    }
    
    /**
     * Undoes onLoadMore's increment when the requested page was empty; drop-down and null leave
     * page alone.
     */
    public void initPage(String freshway) {
        if (freshway != null) {
            if (freshway.equals("pulling-up")) {
                page--;
            }
        }
    }

    /**
     * On failure both gestures show a short failure text and close after 500 ms; a null
     * refreshWay, as with the fail-layout retry, changes nothing.
     */
    public void initFailFreshView(String freshway) {
        if (freshway != null) {
            if (freshway != null && freshway.equals("drop-down")) {
                listview.getXlistview_header_hint_textview().setText("刷新失败");
                BaseHandler handler = new BaseHandler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listview.stopRefresh();
                    }
                }, 500);
            } else if (freshway != null && freshway.equals("pulling-up")) {
                // The failed page is not counted, so the next load-more requests it again.
                page--;
                listview.getFooterTextContent().setText("加载失败");
                BaseHandler handler = new BaseHandler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listview.stopLoadMore();
                    }
                }, 500);
            }

        }
    }

    @Override
    public void close() {
        // Unregisters the handler added in the constructor, after the base class has closed the
        // view.
        super.close();
        handler.removeSelf(handler);
    }
}
