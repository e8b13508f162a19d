/*
 * Wraps an Android Dialog with a shared set of view references (title, content, buttons, list,
 * grid, edit fields, image), and each nested subclass fills these in by inflating its own layout
 * in its constructor. Callers build a subclass, set text, buttons and callbacks, and then call
 * show; a button click runs the stored DialogCallback and then dismisses. For timed dialogs a
 * java.util.Timer posts a tick each second to handler, which counts ticks in current and, once
 * showTime is reached, runs the timeout callback and dismisses. dismiss also hides the soft
 * keyboard and drops the Dialog once it has been showing, so show has nothing left to display
 * afterwards.
 */
package com.garrevan.base.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.TextWatcherHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class CloudDialog {
	protected Context context;
	protected Dialog dialog;
	protected TextView positive;
	protected TextView negative;
	protected TextView title;
	protected TextView content;
	/**
	 * When true, show starts the per-second Timer; among the classes here only ProcessDialog sets
	 * it to true.
	 */
	protected boolean isTimer;	
	protected Timer timer;
	protected LinearLayout layoutBottom;
	protected ListView listview;	
	protected ImageView contentImg;
	protected GridView gridView;
	/**
	 * Timeout counted in Timer ticks, which means seconds; handler compares current against it.
	 */
	protected int showTime = 30;
	protected DialogCallback negativeCallback;
	protected DialogCallback positiveCallback;
	protected DialogCallback callback;
	protected EditText contentEdit;
	protected EditText contentEdit2;
	/**
	 * Number of ticks handled so far; show does not reset it.
	 */
	protected int current;
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the dialog, so ticks
	 * posted from the Timer's background thread are handled on that thread, where views may be
	 * touched. The timer != null check lets only the first tick that reaches showTime run the
	 * timeout, because ticks still queued after it find timer already null.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			current++;
			if (current >= showTime && timer != null) {
				timer.cancel();
				timer = null;
				if (callback != null){
					// The timeout callback runs before dismiss, while the dialog is still on
					// screen.
					callback.perform();
				}
				if(dialog!=null){
					dismiss();
				}
			}
			return true;
		}
	});

	protected boolean isDismiss = true;

	public CloudDialog(){
		
	}
	/**
	 * Uses the all_dialog style and turns off closing by a touch outside; some subclasses turn it
	 * back on.
	 */
	public CloudDialog(Context context){
		if(dialog!=null){
			dialog.dismiss();
		}
		this.context = context;
		dialog = new Dialog(this.context, R.style.all_dialog);
		dialog.setCanceledOnTouchOutside(false);				
	}	
	/**
	 * Same as above, except that flag is the style resource handed to Dialog.
	 */
	public CloudDialog(Context context, int flag){
		if(dialog!=null){
			dialog.dismiss();
		}
		this.context = context;
		dialog = new Dialog(this.context, flag);
		dialog.setCanceledOnTouchOutside(false);
	}	
	
	/**
	 * Takes effect only for timed dialogs (isTimer). sec is a tick count, so 10 runs the callback
	 * about 10 seconds after show.
	 */
	public void setTimeoutCallback(int sec, DialogCallback callback) {
		showTime = sec;
		this.callback = callback;
	}

	/**
	 * A null or empty text keeps the label from the layout, but the callback is replaced either
	 * way, even by null.
	 */
	public void setNegativeButton(String text,DialogCallback callback){
		if (!TextUtils.isEmpty(text))
			negative.setText(text);
		negativeCallback = callback;
	}
	
	public void setPositiveButton(String text,DialogCallback callback){
		if(!TextUtils.isEmpty(text))
			positive.setText(text);
		positiveCallback = callback;
	}
	
	/**
	 * textId is a string resource id, resolved through context.
	 */
	public void setNegativeButton(int textId,DialogCallback callback){
		setNegativeButton(context.getResources().getString(textId), callback);
	}
	
	public void setPositiveButton(int textId,DialogCallback callback){
		setPositiveButton(context.getResources().getString(textId), callback);
	}
	/**
	 * When false, the confirm button in NormalDialog, InputDialog and ChangeEnvDialog runs its
	 * callback but leaves the dialog open.
	 */
	public void setClickPositiveButtonDismiss(boolean flag){
		this.isDismiss = flag;
	}
	/**
	 * These null checks let the method be called on subclasses that never bound the view.
	 */
	public void hideNegativeButton(){
		if(negative!=null)negative.setVisibility(View.GONE);
	}
	public void hideTitle(){
		if(title!=null)title.setVisibility(View.GONE);
	}
	
	public void hideBottom(){
		if(layoutBottom!=null)layoutBottom.setVisibility(View.GONE);
	}
	public void setCancelable(boolean flag){
		dialog.setCancelable(flag);
	}	
	public void setCanceledOnTouchOutside(boolean flag){
		dialog.setCanceledOnTouchOutside(flag);
	}
	public boolean isShowing(){
		return  dialog!=null?dialog.isShowing():false;
	}
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * With isTimer, a tick is posted every 1000 ms starting at once, and current is incremented as each tick is handled.
	 * With showTime 30 the timeout fires about 30 seconds after show.
	 */
	public void show(){
		// The Timer is created here on demand unless a subclass has already made one, as
		// ProcessDialog does.
		if(isTimer && timer==null){
			timer = new Timer();
		}
		if (isTimer) {
			// The TimerTask runs on the Timer's own thread and only posts a message; counting and
			// dismissing happen in handler.
			timer.schedule(new TimerTask() {	
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
		
		if (dialog != null){
			dialog.show();
		}
	}
	
	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public void setDuration(long duration) {
	}
	
	/**
	 * Cancels the Timer first so no more ticks reach handler, then hides the keyboard while the
	 * dialog still holds focus. An IllegalArgumentException from Dialog.dismiss is logged instead
	 * of thrown, and setting dialog to null afterwards makes later dismiss calls do nothing and
	 * isShowing return false.
	 */
	public void dismiss(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(dialog != null && dialog.isShowing()) {
			hideKeyboard();
			try {
				dialog.dismiss();
			}catch (IllegalArgumentException e){
				Log.e("CloudDialog", "dialog dismiss error:" + e.getMessage());
			}
			dialog = null;
		}
	}
	
	/**
	 * Needs dialog to be non-null; dismiss calls it only after checking that.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()&&dialog.getCurrentFocus()!=null&&dialog.getCurrentFocus().getWindowToken()!=null){
           imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	/**
	 * A null or empty string hides the content view instead of showing blank text.
	 */
	public void setContent(String content){
		if(TextUtils.isEmpty(content)){
			this.content.setVisibility(View.GONE);
		}else{
			this.content.setVisibility(View.VISIBLE);
			this.content.setText(content);
		}
	}
	public void setContent(Spanned content){
		if(TextUtils.isEmpty(content)){
			this.content.setVisibility(View.GONE);
		}else{
			this.content.setVisibility(View.VISIBLE);
			this.content.setText(content);
		}
	}
	public void setTitle(String title){
		if(TextUtils.isEmpty(title)){
			this.title.setVisibility(View.GONE);
		}else{
			this.title.setVisibility(View.VISIBLE);
			this.title.setText(title);
		}
	}
	public void setTitle(int titleId){
		setTitle(context.getResources().getString(titleId));
	}
	public void setListviewAdapter(BaseAdapter adapter){
		this.listview.setAdapter(adapter);
	}
	/**
	 * Builds one row for each non-empty string, bound to listview_item_name in the listview_item
	 * layout; for example {"A", "", null, "B"} gives two rows, A and B. The array itself must not
	 * be null, or the loop throws.
	 */
	public void setListviewAdapter(String []strs){
		List<Map<String, String>> listItems = new ArrayList<>();
		for(String name : strs){
			Map<String, String> m = new HashMap<>();
			if(!TextUtils.isEmpty(name)){
				m.put("listview_item_name", name);
				listItems.add(m);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				context,
				listItems,
				R.layout.listview_item,
				new String[] {"listview_item_name"},
				new int[] {R.id.listview_item_name});
		listview.setAdapter(simpleAdapter);
	}
	/**
	 * Both of these do nothing once dismiss has dropped the Dialog.
	 */
	public void setGravity(int gravity) {
		if (dialog != null)
			dialog.getWindow().setGravity(gravity);
	}
	
	public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (dialog != null)
			dialog.setOnDismissListener(onDismissListener);
	}

	public ListView getListView() {
		return listview;
	}
	public GridView getGridView() {
		return gridView;
	}
	public EditText getContentEdit() {
		return contentEdit;
	}
	public EditText getContentEdit2() {
		return contentEdit2;
	}
	public TextView getContent() {
		return content;
	}
	public ImageView getContentImg() {
		return contentImg;
	}
	/**
	 * Confirm/cancel dialog. With isEdit it swaps the content text for an EditText and keeps
	 * confirm disabled until the input is non-empty and differs from the text given to setContent.
	 */
	public static class NormalDialog extends CloudDialog implements View.OnClickListener{
		private EditText edit;
		private boolean isEdit;
		/**
		 * Text last passed to setContent in edit mode; input equal to it keeps confirm disabled.
		 */
		private String preEdit;
		public NormalDialog(Context context){
			this(context,false);
		}
		public NormalDialog(Context context, boolean isEdit) {
			super(context);
			this.isEdit = isEdit;
			this.isTimer = false;
			dialog.setContentView(R.layout.dialog);
			layoutBottom = dialog.findViewById(R.id.layout_bottom);
			title = dialog.findViewById(R.id.title);
			content = dialog.findViewById(R.id.content);
			edit = dialog.findViewById(R.id.edit);
			negative = dialog.findViewById(R.id.cancle);
			positive = dialog.findViewById(R.id.confirm);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
			if(isEdit){
				content.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				positive.setEnabled(false);
				edit.addTextChangedListener(new TextWatcherHelp() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Example: after setContent("home"), typing "home" or clearing the field
						// leaves confirm disabled, while "home2" enables it.
						if(s.toString().equals(preEdit)||TextUtils.isEmpty(s.toString()) ){
							positive.setEnabled(false);									
						}else{									
							positive.setEnabled(true);									
						}
					}
				});
			}else{
				positive.setEnabled(true);				
			}
		}
		
		public EditText getEdit() {
			return edit;
		}

		/**
		 * With true, adds a second watcher that enables confirm on each change. afterTextChanged
		 * runs after every watcher's onTextChanged, so this true overrides the empty and unchanged
		 * checks, and even an emptied field can be confirmed. Before the first change, confirm
		 * stays as the constructor left it.
		 */
		public void setInputCanNull(boolean needCheck){
		    if(needCheck){
		        edit.addTextChangedListener(new TextWatcherHelp() {
		            @Override
		            public void onTextChanged(CharSequence s, int start,
		                    int before, int count) {
		                positive.setEnabled(true);
		            }

		            @Override
		            public void afterTextChanged(Editable s) {
		                super.afterTextChanged(s);
		                positive.setEnabled(true);
		            }
		        });
		    }
		}

		/**
		 * Replaces any filters already on the field with a single length limit.
		 */
		public void setEditMaxLength(int maxLength){
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}

		public void setGravityCenter(){
			LinearLayout titleParent = (LinearLayout)dialog.findViewById(R.id.title_layout);
			titleParent.setGravity(Gravity.CENTER);
		}

		public void hintTitleLayout(){
			LinearLayout parent = (LinearLayout)dialog.findViewById(R.id.title_layout);
			parent.setVisibility(View.GONE);
		}
		/**
		 * Unlike the base version, null is ignored and an empty string hides nothing. In edit mode
		 * the cursor is placed after the text.
		 */
		public void setContent(String content) {
			if(content!=null){
				if(isEdit){
					preEdit = content;
					edit.setText(content);
					edit.setSelection(content.length());
				}else{					
					this.content.setText(content);
				}
			}
		}

		/**
		 * Callbacks run before dismiss so they can still read the views. Cancel always dismisses,
		 * while confirm dismisses only when isDismiss is true.
		 */
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.confirm){
				if(positiveCallback!=null)positiveCallback.perform();
				if(dialog!=null&&isDismiss)dismiss();
			}else{
				if(negativeCallback!=null)negativeCallback.perform();
				if(dialog!=null)dismiss();
			}
		}
	}
	/**
	 * Title, content text and one EditText (contentEdit, reached through getContentEdit), with the
	 * same confirm/cancel handling as NormalDialog.
	 */
	public static class InputDialog extends CloudDialog implements View.OnClickListener{

		public InputDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.input_dialog);
			title = dialog.findViewById(R.id.title);
			content = dialog.findViewById(R.id.content);
			contentEdit = dialog.findViewById(R.id.content_edit);
			negative = dialog.findViewById(R.id.cancle);
			positive = dialog.findViewById(R.id.confirm);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.confirm){
				if(positiveCallback!=null)positiveCallback.perform();
				if(dialog!=null&&isDismiss)dismiss();
			}else{
				if(negativeCallback!=null)negativeCallback.perform();
				if(dialog!=null)dismiss();
			}
		}
	}
	/**
	 * Title, text and an image with no buttons; a touch outside closes it.
	 */
	public static class PicDialog extends CloudDialog{

		public PicDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.pic_dialog);
			dialog.setCanceledOnTouchOutside(true);
			title = dialog.findViewById(R.id.title);
			content = dialog.findViewById(R.id.content);
			contentImg = dialog.findViewById(R.id.content_img);
		}
	}
	/**
	 * A single confirm button that always dismisses, ignoring isDismiss.
	 */
	public static class TipDialog extends CloudDialog implements View.OnClickListener{

		public TipDialog(Context context) {
			super(context);
			this.isTimer = false;		
			dialog.setContentView(R.layout.tip_dialog);
			title = dialog.findViewById(R.id.title);
			content = dialog.findViewById(R.id.content);
			positive = dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.confirm){
				if(positiveCallback!=null)positiveCallback.perform();
				if(dialog!=null)dismiss();
			}
		}
	}
	
	/**
	 * The only timed subclass here. It creates the Timer up front, so show starts ticking at once,
	 * and with the default showTime of 30 it runs the timeout callback and closes after about 30
	 * seconds.
	 */
	public static class ProcessDialog extends CloudDialog{
		public ProcessDialog(Context context) {
			super(context,R.style.Dialog_Half_Transparent);
			this.isTimer = true;		
			timer = new Timer();
			dialog.setContentView(R.layout.dialogprocess);
			title = dialog.findViewById(R.id.title);
			content = dialog.findViewById(R.id.content);
		}
		
		/**
		 * Only swaps the content view; title and content still point to the views found in the
		 * constructor.
		 */
		public void setlayout(int layoutId){
			dialog.setContentView(layoutId);
		}
		@Override
		public void show() {
			super.show();
		}	
		@Override
		public void dismiss() {
			super.dismiss();
		}
	}
	/**
	 * Title plus listview, filled through setListviewAdapter; it has no buttons and a touch
	 * outside closes it.
	 */
	public static class ListviewDialog extends CloudDialog{

		public ListviewDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.listview_dialog);
			title = dialog.findViewById(R.id.title);
			listview = dialog.findViewById(R.id.dialog_listview);
			dialog.setCanceledOnTouchOutside(true);		
		}

	}
	/**
	 * Same shape as ListviewDialog but with a GridView, reached through getGridView.
	 */
	public static class GridViewDialog extends CloudDialog {
		
		public GridViewDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.grid_view_dialog);
			title = dialog.findViewById(R.id.title);
			gridView = dialog.findViewById(R.id.dialog_grid_view);
			dialog.setCanceledOnTouchOutside(true);		
		}
	}
	
	/**
	 * Two EditTexts, contentEdit and contentEdit2, with confirm/cancel handling as in
	 * NormalDialog.
	 */
	public static class ChangeEnvDialog extends CloudDialog implements View.OnClickListener{

		public ChangeEnvDialog(Context context) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.change_env_dialog);
			title = dialog.findViewById(R.id.title);
			contentEdit = dialog.findViewById(R.id.content_edit);
			contentEdit2 = dialog.findViewById(R.id.content_edit2);
			negative = dialog.findViewById(R.id.cancle);
			positive = dialog.findViewById(R.id.confirm);
			negative.setOnClickListener(this);
			positive.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.confirm){
				if(positiveCallback!=null)positiveCallback.perform();
				if(dialog!=null&&isDismiss)dismiss();
			}else{
				if(negativeCallback!=null)negativeCallback.perform();
				if(dialog!=null)dismiss();
			}
		}
	}
	/**
	 * Action run on a button click or on timeout. It takes no arguments, so it reads any input
	 * from the dialog's views.
	 */
	public interface DialogCallback {
		void perform();
	}
}
