/*
 * Collects feedback text and a contact and submits it either as feedback on the app or as feedback
 * on one of the user's devices. When logged in, initData reads the "deviceModel" and "deviceId"
 * extras, and readDevicesName fills three parallel lists of model, name and id from DeviceManager.
 * The picker dialog lists "APP" followed by those names; a pick sets isAppOpinion, deviceModel and
 * feedbackDeviceId, which checkFeedBack uses to choose the request. The submit button is enabled
 * only while both text fields are non-empty. handleMsg reacts to the send result, and a notify
 * about unbinding or resetting the device in deviceId closes the screen.
 */
package com.garrevan.garrevan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class Feedback extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText contactEdit;
    private EditText feedbackEdit;
    private EditText modelEdit;
    private Button finishBtn;

    /**
     * True sends app feedback; set false when the extra names something other than "APP" or when a
     * device row is picked.
     */
    private boolean isAppOpinion = true;
    private String deviceModel;
    /**
     * deviceModel and feedbackDeviceId are filled by a name match in readDevicesName or by the
     * picker; they stay null when no device name matches the extra.
     */
    private String feedbackDeviceId;

    /**
     * Read from the intent and used only by onNotify to detect removal of that device.
     */
    private String deviceId;
    private View arrowMore;

    /**
     * modelList, nameList and idList are parallel: index i in each describes the same device, and
     * picker position p maps to index p - 1.
     */
    private List<String> modelList;
    private List<String> nameList;
    private List<String> idList;
    private FeedbackDialog listDialog;
    private List<Device> mList;
    private String itDeviceName;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
        // feedback
        case ID.FEEDBACK_SUCCESS:
            onFeedback(msg, true);
            break;
        case ID.FEEDBACK_FAIL:
            onFeedback(msg, false);
            break;
        // notify
        case ID.MSG_NOTIFY:
            onNotify(msg);
            break;

        case ID.DEVICE_TYPES_FAIL: {
            // show fail info
            String errorMsg = (String) msg.obj;
            if (!TextUtils.isEmpty(errorMsg)) {
                Util.showToast(errorMsg);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * On failure the screen stays open so the user can resubmit; the toast appears only when an
     * error text was supplied.
     */
    protected void onFeedback(Message msg, boolean isSuccess) {
        if (isSuccess) {
            Log.i(TAG, "Feedback send success!");
            closeDialog();
            Util.showToast(R.string.toast_feedback_sended);
            finish();
        } else {
            Log.i(TAG, "Feedback send fail!");
            closeDialog();
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }

    /**
     * msg.obj is a message id looked up through DataUtil; the screen closes only when that
     * message's device id equals deviceId and its official id is "unbind" or "reset".
     */
    protected void onNotify(Message msg) {
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg officialMsg = DataUtil.getMsgWithId(msgId);
            if (deviceId != null && officialMsg != null && deviceId.equals(officialMsg.getDeviceId())
                    && ("unbind".equals(officialMsg.getOfficialId()) || "reset"
                            .equals(officialMsg.getOfficialId()))) {
                Log.i(TAG, "device has been deleted,finish");
                finish();
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.feedback);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        finishBtn = (Button) findViewById(R.id.btn_fun_text);
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        modelEdit = (EditText) findViewById(R.id.model_edit);
        arrowMore = findViewById(R.id.arrow_more);
    }

    @Override
    protected void setListener() {
        finishBtn.setOnClickListener(this);
        arrowMore.setOnClickListener(this);
        feedbackEdit.addTextChangedListener(this);
        contactEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fun_text) {
            checkFeedBack();
        } else if (id == R.id.model_edit) {
            showDialog();
        } else if (id == R.id.arrow_more) {
            showDialog();
        }
    }

    @Override
    protected void processLogic() throws Exception {
        finishBtn.setText(R.string.submit);
        finishBtn.setVisibility(View.VISIBLE);
        titleView.setText(R.string.service_feedback);
        // Starts disabled and grey until onTextChanged sees both fields filled.
        finishBtn.setTextColor(getResources().getColor(R.color.cc));
        finishBtn.setEnabled(false);
        initData();
    }

    private void checkFeedBack() {
        // When no login is saved, the login screen is opened through the "app_login" action and
        // nothing is sent.
        if (!UserManager.isSaveLogin()) {
            Intent li = Actions.getIntent("app_login");
            startActivity(li);
        } else {
            if (NetworkUtil.isNetworkAvailable(Feedback.this)) {
                String contact = contactEdit.getText().toString();
                String feedback = feedbackEdit.getText().toString();
                // Only the feedback text is checked here; an empty contact is sent as it is.
                if (!TextUtils.isEmpty(feedback)) {
                    showDialog(getString(R.string.operating), 50, false);
                    if (isAppOpinion) {
                        HttpRequestAdapter.appFeedback(AppConfig.APP_ID, feedback, contact);
                    } else {
                        HttpRequestAdapter.deviceFeedback(AppConfig.APP_ID, deviceModel, feedbackDeviceId, feedback, contact);
                    }
                } else {
                    Util.showToast(R.string.toast_feedback_null);
                }
            } else {
                Util.showToast(R.string.tip_network_unavailable);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The same watcher is registered on both fields, so an edit in either re-evaluates the
        // button.
        if (!TextUtils.isEmpty(Util.getText(contactEdit)) && !TextUtils.isEmpty(Util.getText(feedbackEdit))) {
            finishBtn.setEnabled(true);
            finishBtn.setTextColor(getResources().getColor(R.color.txt_title));
        } else {
            finishBtn.setEnabled(false);
            finishBtn.setTextColor(getResources().getColor(R.color.cc));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void initData() {
        if (UserManager.isSaveLogin()) {
            // Extras are read only when logged in; an empty value or "APP" leaves isAppOpinion
            // true.
            itDeviceName = getIntent().getStringExtra("deviceModel");
            deviceId = getIntent().getStringExtra("deviceId");
            if (!TextUtils.isEmpty(itDeviceName)) {
                modelEdit.setText(itDeviceName);
                if (!itDeviceName.equals("APP"))
                    isAppOpinion = false;
            }
            getDevices();
        }
    }

    /**
     * Fresh lists are created on every call, so repeated loads do not append duplicates.
     */
    private void getDevices() {
        modelList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        idList = new ArrayList<String>();
        readDevicesName();
    }

    private void readDevicesName() {
        mList = DeviceManager.instance().getDeviceList();
        if (null != mList) {
            for (int i = 0; i < mList.size(); i++) {
                Device device = mList.get(i);
                String deviceName = device.getName();
                String deviceType = device.getModelId();
                String deviceId = device.getId();

                // A device missing any of type, name or id is skipped in all three lists, keeping
                // them the same length.
                if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceId)) {
                    continue;
                }
                modelList.add(deviceType);
                nameList.add(deviceName);
                idList.add(deviceId);
                // Matches by display name; if several devices share the name, the last one in the
                // list sets the fields.
                if (!isAppOpinion && deviceName.equals(itDeviceName)) {
                    deviceModel = deviceType;
                    feedbackDeviceId = deviceId;
                }
            }
        }
    }

    private void showDialog() {
        int currentPosition = 0;
        String curText = modelEdit.getText().toString();

        // The picker opens only when at least one device was collected; otherwise the click does
        // nothing.
        if ((null != modelList) && (null != nameList) && (modelList.size() == nameList.size()) && (modelList.size() != 0)) {
            // One slot longer than the names: "APP" sits at index 0 and device i at i + 1, so
            // names [Lamp, Fan] give ["APP", "Lamp", "Fan"].
            final String nameArray[] = new String[nameList.size() + 1];

            for (int i = 0; i < nameList.size(); i++)
                nameArray[i + 1] = nameList.get(i);

            nameArray[0] = "APP";

            listDialog = new FeedbackDialog(Feedback.this);
            Util.setDialogSize(Feedback.this, listDialog.getDialog());
            // The local setDialogSize centres the window and sets its height to 60% of the display
            // height.
            setDialogSize(listDialog.getDialog());

            listDialog.setTitle(Feedback.this.getResources().getString(R.string.dialog_feedback_title));
            listDialog.show();

            listDialog.setListviewAdapter(nameArray);

            // The check mark starts on "APP" unless device feedback is active and the field text
            // equals a name, in which case the first matching row is marked.
            if (!isAppOpinion) {
                for (int i = 1; i < nameArray.length; i++) {
                    if (nameArray[i].equals(curText)) {
                        currentPosition = i;
                        break;
                    }
                }
            }
            listDialog.getMyListviewAdapter().setCurPosition(currentPosition);

            listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String model;
                    modelEdit.setText(nameArray[position]);
                    // Choosing "APP" leaves the earlier deviceModel and feedbackDeviceId in place;
                    // checkFeedBack reads them only when isAppOpinion is false.
                    if (position == 0) {
                        isAppOpinion = true;
                    } else {
                        isAppOpinion = false;
                        model = modelList.get(position - 1);
                        deviceModel = model;
                        feedbackDeviceId = idList.get(position - 1);
                    }
                    listDialog.getMyListviewAdapter().setCurPosition(position);
                    listDialog.getMyListviewAdapter().notifyDataSetChanged();

                    listDialog.dismiss();
                }
            });
        }
    }

    /**
     * Single-choice list dialog without a timer that closes on an outside touch; its adapter
     * starts empty and gets data through setListviewAdapter.
     */
    class FeedbackDialog extends CloudDialog {

        private FeedbackDialog.MyListviewAdapter myListviewAdapter;

        public FeedbackDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.feedback_dialog);
            title = (TextView) dialog.findViewById(R.id.title);
            listview = (ListView) dialog.findViewById(R.id.dialog_listview);
            dialog.setCanceledOnTouchOutside(true);
            myListviewAdapter = new MyListviewAdapter(context, null);

        }

        @Override
        public void setListviewAdapter(String[] array) {
            // Attaches the adapter and then swaps in the data, so the list redraws with the new
            // array.
            listview.setAdapter(myListviewAdapter);
            myListviewAdapter.setDataList(array);
        }

        public MyListviewAdapter getMyListviewAdapter() {
            return myListviewAdapter;
        }

        /**
         * Only the row at curPosition shows the check icon; other rows hide it with INVISIBLE,
         * which keeps their layout space.
         */
        public class MyListviewAdapter extends BaseAdapter {

            private Context mContext;
            private String[] dataList;
            private int curPosition;

            public MyListviewAdapter(Context context, String[] dataList) {
                mContext = context;
                if (dataList != null) {
                    this.dataList = dataList;
                } else {
                    // A single empty string stands in for missing data so that getCount and
                    // getItem do not run into a null array.
                    this.dataList = new String[] { "" };
                }
            }

            public void setCurPosition(int curPosition) {
                this.curPosition = curPosition;
            }

            @Override
            public int getCount() {
                return dataList.length;
            }

            @Override
            public String getItem(int position) {
                return dataList[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Recycled rows reuse their ViewHolder, so views are looked up only when a row is
                // first inflated.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.feedback_item, null);
                    holder = new ViewHolder();
                    holder.deviceName = (TextView) convertView.findViewById(R.id.listview_item_name);
                    holder.selectedImg = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (getItem(position) != null) {
                    holder.deviceName.setText(getItem(position));
                }
                if (position == curPosition) {
                    holder.selectedImg.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedImg.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            public void setDataList(String[] list) {
                dataList = list;
                // Invalidates rather than merely notifying a change, so the list rebuilds its rows
                // from the new array.
                notifyDataSetInvalidated();
            }

            class ViewHolder {
                public TextView deviceName;
                public ImageView selectedImg;
            }
        }
    }

    private void setDialogSize(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // For a display 1920 pixels tall this gives a height of 1152.
        lp.height = (int) (d.getHeight() * 0.6);
        dialogWindow.setAttributes(lp);
    }
}
