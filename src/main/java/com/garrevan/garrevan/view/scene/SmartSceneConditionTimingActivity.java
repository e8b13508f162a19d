/*
 * Lets the user pick an hour, a minute and a repeat pattern, builds a timed SmartSceneCondition
 * from them, and writes it into the shared static list SmartSceneAddActivity.mSceneFroms before
 * closing. The field weekResult holds a seven-bit day mask that the three preset buttons, the
 * custom-day dialog and the confirm button all read or write, and setLayout repaints the four
 * choice buttons and the summary text from it. On confirm the condition is appended to the list,
 * or replaces the entry at the "position" extra, or goes into a list that was first cleared
 * because its last item had type 0. It then posts LOCATION_SCENE_DATA_REFRESH and finishes.
 */
package com.garrevan.garrevan.view.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garrevan.base.define.ID;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.garrevan.view.BaseActivity;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 智能情景--条件--定时触发
 */
public class SmartSceneConditionTimingActivity extends BaseActivity implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {
    
    private TextView titleView;
    private TextView confirmTv;
    /**
     * 图标
     */
    private ImageView timeIv;
    /**
     * 时间
     */
    private TextView timeTv;
    /**
     * 默认时间
     */
    private TextView timeTv1;
    /**
     * The four repeat choices: timeTv1 sets ONLYONE, timeTv2 sets EVERYDAY, timeTv3 sets WORKDAY,
     * and timeTv4 opens the custom day dialog.
     */
    private TextView timeTv2;
    private TextView timeTv3;
    private TextView timeTv4;
    /**
     * 时间布局
     */
    private View timeLayout1;
    /**
     * Tapping timeLayout1 shows or hides this section and flips the arrow in timeIv to match.
     */
    private View timeLayout2;
    
    /**
     * Their values are read only when the user confirms, giving the trigger time of day.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    
    /**
     * An empty mask with no day bits set, which the confirm step saves as timerType 2 rather than
     * 1.
     */
    private final  int ONLYONE = 0;
    /**
     * 127 is binary 1111111, so all seven day positions are set.
     */
    private final  int EVERYDAY = 127;
    private final  int WORKDAY = 62;
    /**
     * Current day mask; a custom choice can equal 0, 127 or 62, and setLayout then highlights the
     * matching preset instead of the custom button.
     */
    private int weekResult;
    
    /**
     * 记录选择的位置
     */
    private int mPosition = -1;

    @Override
    protected void handleMsg(Message msg) {
        int what = msg.what;
        super.handleMsg(msg);
    }
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_condition_timing);
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) this.findViewById(R.id.title);
        confirmTv = (TextView) this.findViewById(R.id.btn_fun_text);
        
        timeIv = (ImageView) this.findViewById(R.id.time_iv);
        timeTv = (TextView) this.findViewById(R.id.time_tv);
        timeTv1 = (TextView) this.findViewById(R.id.time_tv1);
        timeTv2 = (TextView) this.findViewById(R.id.time_tv2);
        timeTv3 = (TextView) this.findViewById(R.id.time_tv3);
        timeTv4 = (TextView) this.findViewById(R.id.time_tv4);
        
        timeLayout1 = findViewById(R.id.time_layout1);
        timeLayout2 = findViewById(R.id.time_layout2);
        
        hourPicker = (NumberPicker) this.findViewById(R.id.hour_np);
        minutePicker = (NumberPicker) this.findViewById(R.id.minute_np);
    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        timeLayout1.setOnClickListener(this);
        timeTv1.setOnClickListener(this);
        timeTv2.setOnClickListener(this);
        timeTv3.setOnClickListener(this);
        timeTv4.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.smart_scene_condition_timing);
        confirmTv.setVisibility(View.VISIBLE);
        confirmTv.setText(R.string.confirm);
        
        // Without the extra, the default passed here keeps -1, which the confirm step treats as
        // "append a new condition".
        mPosition = getIntent().getIntExtra("position", mPosition);
        
        initPicker(hourPicker);
        initPicker(minutePicker);
        
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        
        // The pickers start at the device's current local hour and minute.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        
        weekResult = ONLYONE;
    }

    /**
     * Drops the divider, zero-pads the shown numbers through MyFormat, and blocks focus on child
     * views so only the picker as a whole takes focus.
     */
    private void initPicker(NumberPicker numberPicker) {
        numberPicker.setDividerDrawable(null);
        numberPicker.setFormatter(new MyFormat());
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
    
    /**
     * Nothing happens on change; the confirm step reads both picker values directly.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_fun_text){
            boolean isClear = false;
            // If the last item in the shared list has type 0, the whole list is emptied first;
            // isClear then wins over mPosition, so the new condition goes in at index 0 with
            // orderNo 0 even when editing.
            if(SmartSceneAddActivity.mSceneFroms.size() != 0){
                if(SmartSceneAddActivity.mSceneFroms.get(SmartSceneAddActivity.mSceneFroms.size() - 1).getType() == 0){
                    SmartSceneAddActivity.mSceneFroms.clear();
                    isClear = true;
                }
            }
            
            SmartSceneCondition condition = new SmartSceneCondition();
            condition.setType(1);
            
            //设置定时触发类型
            if(weekResult == ONLYONE){
                condition.setTimerType(2);
            }else{
                condition.setTimerType(1);
            }
            
            //设置定时周期
            condition.setTime((hourPicker.getValue() * 60 + minutePicker.getValue()) * 60);
            condition.setPeriod(weekResult);
            
            //设置排列顺序
            if(isClear){
                condition.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
                SmartSceneAddActivity.mSceneFroms.add(condition);
            }else if(mPosition == -1){
                condition.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
                SmartSceneAddActivity.mSceneFroms.add(condition);
            }else{
                // Removing and then inserting at the same index replaces the edited entry and
                // leaves the others in order; mPosition must be a valid index in the list.
                SmartSceneAddActivity.mSceneFroms.remove(mPosition);
                condition.setOrderNo(mPosition);
                SmartSceneAddActivity.mSceneFroms.add(mPosition,condition);
            }
            
            BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, 1);
            finish();
        }else if(id == R.id.time_layout1){
            // Toggles the section: visible becomes GONE with a down arrow, anything else becomes
            // VISIBLE with an up arrow.
            if(timeLayout2.getVisibility() == View.VISIBLE){
                timeLayout2.setVisibility(View.GONE);
                timeIv.setImageResource(R.drawable.arrow_gray_bottom_small);
            }else{
                timeLayout2.setVisibility(View.VISIBLE);
                timeIv.setImageResource(R.drawable.arrow_gray_top_small);
            }
        }else if(id == R.id.time_tv1){
            // Preset taps repaint only when the mask actually changes.
            if(weekResult != ONLYONE){
                weekResult = ONLYONE;
                setLayout();
            }
        }else if(id == R.id.time_tv2){
            if(weekResult != EVERYDAY){
                weekResult = EVERYDAY;
                setLayout();
            }
        }else if(id == R.id.time_tv3){
            if(weekResult != WORKDAY){
                weekResult = WORKDAY;
                setLayout();
            }
        }else if(id == R.id.time_tv4){
            // The custom button is highlighted at once, but the dialog's dismiss handler calls
            // setLayout, so cancelling puts the highlight back on the preset that matches
            // weekResult, for example tv2 when it is still 127.
            timeTv4.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            timeTv4.setTextColor(getResources().getColor(R.color.white));
            timeTv1.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv1.setTextColor(getResources().getColor(R.color.c6));
            timeTv2.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv2.setTextColor(getResources().getColor(R.color.c6));
            timeTv3.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv3.setTextColor(getResources().getColor(R.color.c6));
            showCustomTimeDialog();
        }
    }
    
    /**
     * Three values map to their own buttons and summary strings; every other mask, which covers
     * any custom day set, lands in the last branch and highlights timeTv4.
     */
    private void setLayout() {
        if(weekResult == ONLYONE){
            timeTv1.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            timeTv1.setTextColor(getResources().getColor(R.color.white));
            timeTv2.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv2.setTextColor(getResources().getColor(R.color.c6));
            timeTv3.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv3.setTextColor(getResources().getColor(R.color.c6));
            timeTv4.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv4.setTextColor(getResources().getColor(R.color.c6));
            timeTv.setText(R.string.smart_scene_condition_timing_time1);
        }else if(weekResult == EVERYDAY){
            timeTv2.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            timeTv2.setTextColor(getResources().getColor(R.color.white));
            timeTv1.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv1.setTextColor(getResources().getColor(R.color.c6));
            timeTv3.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv3.setTextColor(getResources().getColor(R.color.c6));
            timeTv4.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv4.setTextColor(getResources().getColor(R.color.c6));
            timeTv.setText(R.string.smart_scene_condition_timing_time2);
        }else if(weekResult == WORKDAY){
            timeTv3.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            timeTv3.setTextColor(getResources().getColor(R.color.white));
            timeTv1.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv1.setTextColor(getResources().getColor(R.color.c6));
            timeTv2.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv2.setTextColor(getResources().getColor(R.color.c6));
            timeTv4.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv4.setTextColor(getResources().getColor(R.color.c6));
            timeTv.setText(R.string.smart_scene_condition_timing_time3);
        }else {
            timeTv4.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            timeTv4.setTextColor(getResources().getColor(R.color.white));
            timeTv1.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv1.setTextColor(getResources().getColor(R.color.c6));
            timeTv2.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv2.setTextColor(getResources().getColor(R.color.c6));
            timeTv3.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
            timeTv3.setTextColor(getResources().getColor(R.color.c6));
            timeTv.setText(R.string.smart_scene_condition_timing_time4);
        }
    }
    
    /**
     * Shows the mask as seven checkable rows, changes a private copy while the dialog is open, and
     * writes weekResult back only on the confirm button.
     */
    private void showCustomTimeDialog() {
        final Dialog dialog = new Dialog(SmartSceneConditionTimingActivity.this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_scene_week);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.confirm);
        
        final ArrayList<Week> list = new ArrayList<Week>();
        String[] strings = getResources().getStringArray(R.array.smart_scene_condition_timing_menu);
        // The mask is turned into exactly seven binary digits, where character i stands for bit 6
        // - i; for example 62 gives "111110", which is padded to "0111110", and a longer string
        // keeps only its last seven digits.
        String numString = Integer.toBinaryString(weekResult);
        if(numString.length() > 7){
            numString = numString.substring(numString.length() - 7);
        }else if(numString.length() < 7){
            StringBuilder sBuilder = new StringBuilder();
            for(int i = 0;i < 7 - numString.length();i++){
                sBuilder.append(0);
            }
            numString = sBuilder.toString() + numString;
        }
        for(int i = 0;i < 7;i++){
            Week week = new Week();
            // Row i is labelled with strings[i], so the string array needs at least seven entries.
            week.name = strings[i];
            if(numString.substring(i,i + 1).equals("1")){
                week.select = true;
            }else{
                week.select = false;
            }
            list.add(week);
        }
        
        final WeekAdapter adapter = new WeekAdapter(SmartSceneConditionTimingActivity.this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Flips the tapped row's check and redraws the list, which shares this same list
                // instance.
                list.get(position).select = !list.get(position).select;
                adapter.notifyDataSetChanged();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Rebuilds the seven-digit string in row order and parses it as base 2, which
                // reverses the decoding above; leaving every row unchecked gives "0000000", which
                // is 0, the same as ONLYONE.
                StringBuilder stringBuilder = new StringBuilder();
                for(int i = 0;i < list.size();i++){
                    if(list.get(i).select){
                        stringBuilder.append(1);
                    }else{
                        stringBuilder.append(0);
                    }
                }
                
                weekResult = Integer.parseInt(stringBuilder.toString(), 2);
                
                dialog.dismiss();
            }
        });
        // Both buttons end in dismiss, and a back-press also dismisses, so the buttons are
        // repainted however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                setLayout();
            }
        });
        dialog.show();
    }
    
    /**
     * Pads single digits with a leading zero: 5 shows as "05", and 12 stays "12".
     */
    private class MyFormat implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            String tmpStr = String.valueOf(value);
            if (value < 10) {
                tmpStr = "0" + tmpStr;
            }
            return tmpStr;
        }
    }
    
    /**
     * One row of the day dialog: its label and whether it is checked.
     */
    private class Week{
        public String name;
        public boolean select;
    }
    
    /**
     * Holds a reference to the dialog's list rather than a copy, so toggles made by the click
     * handler show after notifyDataSetChanged; the click handler works by position, not through
     * getItem or getItemId.
     */
    private class WeekAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<Week> list;
        
        public WeekAdapter(Context context,ArrayList<Week> list){
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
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
            ViewHolder holder;
            // Each row view is inflated once, and its child views are cached in a ViewHolder tag
            // so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_dialog_scene_week, parent, false);
                holder = new ViewHolder();

                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.textView.setText(list.get(position).name);
            // The check image follows the row's select flag on every bind, so a recycled view
            // never keeps a stale state.
            if(list.get(position).select){
                holder.imageView.setImageResource(R.drawable.checkbox_pressed);
            }else{
                holder.imageView.setImageResource(R.drawable.checkbox_normal);
            }
            
            return convertView;
        }
        
        private class ViewHolder{
            private TextView textView;
            private ImageView imageView;
        }
    }
}
