/*
 * Presents child widgets in a modal Dialog built from the common_dialog layout, with a title, a
 * cancel button and a confirm button whose texts may be I18nManager keys starting with "@". show
 * inflates the layout, moves the children into its content area, optionally starts the default
 * ringtone and shows the dialog. Only then does it wire listeners through setEventListener,
 * because the buttons and the dialog exist only after show. Cancelling the dialog runs clear
 * through the cancel listener set in show. This happens through close, the default cancel button
 * or the back key. clear stops the ringtone, detaches and closes the children and removes the
 * dialog from ViewGlobal, where show registered it as the app dialog.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;

public class CommonDialogView extends BaseView {
    private String title;
    private String cancle;
    private String confirm;
    private String type;
    /**
     * Read with Boolean.parseBoolean, so only "true" in any letter case lets a touch outside
     * cancel the dialog.
     */
    private String allowCancle = "false";
    private String enableConfirm = "true";
    /**
     * Accepts "left", "right", "bottom" and "top"; any other value centres the dialog.
     */
    private String position = "center";
    private Dialog dialog;
    private LinearLayout contentLayout; 
    /**
     * Set only when playRing is "true" and playback starts without error, and null otherwise. The
     * stop calls in the click handlers check for that.
     */
    private MediaPlayer mp;
    private String playRing;
    private Button cancleButton; 
    private Button confirmButton; 
    private TextView titleView;
    private String titleColor;
    private String showTitle;
    private String showCancle;
    public CommonDialogView(Context context) {
        super(context);
    }

    /**
     * The default cancel handler is installed first so that a "cancel" listener can replace it. A
     * view keeps only its last click handler, so with a "cancel" listener the button runs the
     * action without calling close. Of several "click" listeners, only the last one takes effect.
     */
    @Override
    public void setEventListener() {
        cancleButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                close();
                if(mp != null && playRing != null){
                    mp.stop();
                }
            }
        });
        // With no listeners the confirm button gets no handler, and only the default cancel
        // handler is active.
        if(listeners != null){
            for (final Listener listener : listeners) {
                if (listener.getType().equals("click")) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mp != null && playRing != null){
                                mp.stop();
                            }
                            // Unlike the default cancel handler, this one does not call close, so
                            // the dialog stays open unless the bound action closes it.
                            ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
                        }
                    });
                } else if (listener.getType().equals("cancel")) {
                    cancleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mp != null && playRing != null){
                                mp.stop();
                            }
                            ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
                        }
                    });
                } else if (listener.getType().equals("back")) {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Acting only on ACTION_DOWN makes the action fire once per press.
                            // Returning false lets the dialog's normal back handling go on, which
                            // cancels it and so runs clear.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
                            }
                            return false;
                        }
                    });
                }
            }
        }

    }

    @SuppressLint("InflateParams")
    public void show() {
        final View dialogView = LayoutInflater.from(ViewGlobal.currentPage).inflate(R.layout.common_dialog, null);
        contentLayout = (LinearLayout) dialogView.findViewById(R.id.content);
        // view points at the content area, so the width adjustment after dialog.show, and other
        // base-class work on view, targets the container of the children.
        view = contentLayout;
        hasFit = true;
        cancleButton = (Button) dialogView.findViewById(R.id.cancle);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        titleView = (TextView) dialogView.findViewById(R.id.title);
        if(titleColor != null){
            titleView.setTextColor(Color.parseColor(titleColor));
        }
        if (children != null) {
            for (BaseView bv : children) {
                // Each child view is detached from any previous parent first, because a View can
                // have only one parent and addView throws otherwise. This lets the same children
                // be shown again after clear.
                ViewGroup vg_child = (ViewGroup) (bv.view.getParent());
                if (vg_child != null) {
                    vg_child.removeView(bv.view);
                }
                contentLayout.addView(bv.view);
                bv.setHasFit(true);
                bv.show();

            }
        }
        // An "@" title is an I18nManager key. The resolved text overwrites the field, unlike
        // cancel/confirm, which keep their keys. colorValue is applied after titleColor, so it wins.
        if (title != null) {
            if (title.startsWith("@"))
                title = I18nManager.getString(xmlContainer.getDevice(),title);
            titleView.setText(title);
            if (colorValue != null)
                titleView.setTextColor(Color.parseColor(colorValue));
        }
        if (cancle != null) {
            // The key is resolved into a local copy, so cancle keeps its "@" key and is resolved
            // again each time show runs.
            String tmp = cancle;
            if (cancle.startsWith("@"))
                tmp = I18nManager.getString(xmlContainer.getDevice(),cancle);
            cancleButton.setText(tmp);
        }
        if (confirm != null) {
            String tmp = confirm;
            if (confirm.startsWith("@"))
                tmp = I18nManager.getString(xmlContainer.getDevice(),confirm);
            confirmButton.setText(tmp);
        }
        // Parsed like allowCancle: only "true" in any letter case enables the button, and the
        // field defaults to "true".
        if(Boolean.parseBoolean(enableConfirm)){
            confirmButton.setEnabled(true);
        }else{
            confirmButton.setEnabled(false);
        }
        // The dialog is created on ViewGlobal.currentPage, not on the widget's own context.
        dialog = new Dialog(ViewGlobal.currentPage, R.style.all_dialog);
        dialog.setCanceledOnTouchOutside(Boolean.parseBoolean(allowCancle));
        dialog.setContentView(dialogView);
        // Only the exact value "system" changes the window type.
        if("system".equals(type))
            dialog.getWindow().setType(2003);
        if("left".equals(position))
            dialog.getWindow().setGravity(Gravity.LEFT);
        else if("right".equals(position))
            dialog.getWindow().setGravity(Gravity.RIGHT);
        else if("bottom".equals(position))
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        else if("top".equals(position))
            dialog.getWindow().setGravity(Gravity.TOP);
        else
            dialog.getWindow().setGravity(Gravity.CENTER);
        // Only cancel reaches this listener, so close and the back key clean up through clear,
        // while a plain dismiss of the dialog would not.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clear();
            }
        });
        // The ringtone is prepared synchronously before the dialog appears. On any failure the
        // player is released and set to null, so later stop calls skip it.
        if (playRing != null && playRing.equals("true")) {
            mp = new MediaPlayer();
            try {
                mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                mp.prepare();
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }
        }
        
        // showTitle and showCancle accept "true", "false" and "gone", mapped to VISIBLE, INVISIBLE
        // and GONE. An empty or other value leaves the visibility from the layout.
        if(!TextUtils.isEmpty(showTitle)) {
            if ("true".equals(showTitle)) {
                titleView.setVisibility(View.VISIBLE);
            }else if ("false".equals(showTitle)) {
                titleView.setVisibility(View.INVISIBLE);
            }else if ("gone".equals(showTitle)) {
                titleView.setVisibility(View.GONE);
            }
        }
        if(!TextUtils.isEmpty(showCancle)) {
            if ("true".equals(showCancle)) {
                cancleButton.setVisibility(View.VISIBLE);
            }else if ("false".equals(showCancle)) {
                cancleButton.setVisibility(View.INVISIBLE);
            }else if ("gone".equals(showCancle)) {
                cancleButton.setVisibility(View.GONE);
            }
        }
        dialog.show();
        // contentLayout was inflated inside dialogView, so it normally has params. A w of -100000
        // gives MATCH_PARENT, and any other w is rounded by Util.getRound.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null){
            if (w != -100000) 
                params.width = Util.getRound(w);
            else
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setEventListener();
        isShowing = true;
        // Registered last, after the listeners are wired; clear resets it to null.
        ViewGlobal.instance().setAppDialog(dialog);
    }

    /**
     * Cancels rather than dismisses, so the cancel listener from show runs clear. Before show,
     * dialog is null and nothing happens.
     */
    public void close() {
        if (dialog != null)
            dialog.cancel();
    }

    /**
     * isShowing and the player are reset even when no dialog exists. The rest runs only after
     * show: the children's views are removed from contentLayout before dismissing so a later show
     * can re-add them, then each child is closed.
     */
    public void clear() {
        isShowing = false;
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (dialog != null) {
            contentLayout.removeAllViews();
            dialog.dismiss();
            if (children != null) {
                for (BaseView child : children) {
                    child.close();
                }
            }
            ViewGlobal.instance().setAppDialog(null);
        }
    }
    
    /**
     * Does nothing until show has created the button; after that it overrides what the
     * enableConfirm attribute set.
     */
    public void enableConfirm(boolean enable) {
         if (confirmButton != null) {
             confirmButton.setEnabled(enable);
         } 
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
