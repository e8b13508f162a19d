/*
 * Builds and shows an Android Dialog whose content is an inflated LinearLayout holding the child
 * widgets. show() inflates the border layout, applies the background, exposes it as this widget's
 * view, then reparents and shows each child, applies the cancel and position settings, and
 * registers the dialog globally. close() cancels the dialog, and the cancel listener routes into
 * clear(), which empties the layout, dismisses the dialog, closes the children and unregisters the
 * global dialog.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;

public class DialogView extends BaseView {

	private LinearLayout dialogLayout;
	private Dialog dialog;
	private String allowCancle;
	private String type;

	private String position = "center";
	
	public DialogView(Context context) {
		super(context);
	}

    @Override
    @SuppressLint("InflateParams")
	public void show() {
		// This only logs; the inflate and the Dialog construction below still use the current page
		// as their context.
		if(ViewGlobal.currentPage == null ){
			Log.i(TAG ,"currentPage of ServiceGlobal is null");
		}
		
    	hasFit = true;	// 最外层的是不需要考虑场景适配的。
    	dialogLayout = (LinearLayout) LayoutInflater.from(ViewGlobal.currentPage).inflate(R.layout.dialog_border, null);
		if (bkImg != null) {
			// A value starting with "#" is parsed as a colour such as "#FFFFFF"; any other value
			// is loaded as an image drawable.
			if (bkImg.startsWith("#")) {
				dialogLayout.setBackgroundColor(Color.parseColor(bkImg));
			} else {
				Util.setBackgroundCompatible(dialogLayout, loadImg(bkImg));
			}
		}
		// Exposes the inflated layout through the shared view field before super.show() is called.
		this.view = dialogLayout;
		
		dialog = new Dialog(ViewGlobal.currentPage, R.style.all_dialog);
		dialog.setContentView(dialogLayout);
		
    	super.show();
	
    	if (children != null) {
			for (BaseView view : children) {
				//设置父窗体为空
				ViewGroup viewGroup = (ViewGroup) view.view.getParent();
				if (viewGroup != null) {
					viewGroup.removeView(view.view);
				}
				
				dialogLayout.addView(view.view);
				// Children are flagged as already fitted, like the dialog itself, before their own
				// show() runs.
				view.setHasFit(true);
				view.show();
			}
		}
		
		// Only the literal strings "yes" or "true" enable outside-touch cancelling; any other
		// value, including null, leaves the Dialog default.
		if (allowCancle != null && (allowCancle.equals("yes") || allowCancle.equals("true"))) {
			dialog.setCanceledOnTouchOutside(true);
		}
		
		if("system".equals(type)){
			dialog.getWindow().setType(2003);
		}
		// position defaults to "center", and any unrecognised value also falls through to CENTER.
		if ("left".equals(position)) {
			dialog.getWindow().setGravity(Gravity.LEFT);
		} else if ("right".equals(position)) {
			dialog.getWindow().setGravity(Gravity.RIGHT);
		} else if ("bottom".equals(position)) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			if(bkImg == null){		// 居底才需要加入默认背景色
				dialogLayout.setBackgroundColor(Color.WHITE);
			}
		} else if ("top".equals(position)) {
			dialog.getWindow().setGravity(Gravity.TOP);
		} else {
			dialog.getWindow().setGravity(Gravity.CENTER);
		}
		
		// close() and outside-touch cancels both funnel into clear(), so teardown happens in one
		// place.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				clear();
			}
		});
		
		dialog.show();
		isShowing = true;
		// clear() sets this global reference back to null.
		ViewGlobal.instance().setAppDialog(dialog);
	}

	@Override
	public void close() {
		// cancel() rather than dismiss() is used so the OnCancelListener fires and clear() runs.
		if (dialog != null) {
			dialog.cancel();
		}
	}

	@Override
	public void clear() {
		// The flag is reset even when no dialog was ever created.
		isShowing = false;
		if (dialog != null) {
			// Detaches every child view so that a later show() can add them again.
			dialogLayout.removeAllViews();
			// A failed dismiss is logged and swallowed, so the children are still closed and the
			// global dialog is still cleared.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "clear dialog dismiss error：" + e.getMessage());
			}
			
			if (children != null) {
				for (BaseView view : children) {
					view.close();
				}
			}
			ViewGlobal.instance().setAppDialog(null);
		}
	}

	@Override
	public void setEventListener() {
		if (listeners != null){
			for (final Listener listener : listeners) {
				// Only listeners of type "back" are wired. Each one replaces the dialog's key
				// listener, so with several "back" listeners the last one wins.
				if (listener.getType().equals("back")) {
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
			                // The action runs on key down only, so one press runs it once.
			                // Returning false leaves the event unconsumed, so the Dialog's default
			                // back handling can still proceed.
			                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){ 
			                	ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
			                }
							return false;
						}
					});
				}
			}
		}
	}

	public static final String TAG = DialogView.class.getSimpleName();
}
