/*
 * Factory that builds CloudDialog variants from an integer flag and tracks the most recent
 * progress dialog. Before building anything, createDialog dismisses whatever dialog
 * getProcessDialog last stored. Opening a dialog of any kind therefore closes an open progress
 * dialog.
 */
package com.garrevan.base.util;

import android.content.Context;

import com.garrevan.base.core.CloudDialog;

public class DialogUtil {

    public static final int PROCESSDIALOG = 0;//进度条对话框
    public static final int NORMAL = 1;//普通单按钮不可删除对话框
    public static final int TIPDIALOG = 2;//提示框，自定义按钮文字
    public static final int LISTVIEWDIALOG = 3;//列表显示项
    public static final int INPUTDIALOG = 4;//带输入框的模态对话框
    public static final int PIC_DIALOG = 5;//显示图片的对话框
    public static final int NORMAL_EDIT = 6;//普通自动删除DIALOG
    public static final int GRID_VIEW = 7;//九宫格显示
    public static final int CHANGE_ENV = 8;//切换环境对话框

    /**
     * Only getProcessDialog stores a dialog here; createDialog returns its dialog without keeping
     * it.
     */
    private static CloudDialog dialog;

    public static CloudDialog getProcessDialog(Context ctx) {
        // createDialog first dismisses the previous tracked dialog; the new one is stored only
        // after it returns.
        dialog = createDialog(ctx, PROCESSDIALOG);
        return dialog;
    }

    /**
     * 创建对话框
     */
    public static synchronized CloudDialog createDialog(Context context, int flg) {
        // This is done for every flag, so a tip or list dialog also dismisses and forgets the
        // tracked progress dialog.
        if (DialogUtil.dialog != null) {
            DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
        }
        // This local shadows the static field, which is why dialogs returned here are not tracked.
        CloudDialog dialog;
        switch (flg) {
            case PROCESSDIALOG:
                dialog = new CloudDialog.ProcessDialog(context);
                break;
            case NORMAL:
                dialog = new CloudDialog.NormalDialog(context);
                break;
            case TIPDIALOG:
                dialog = new CloudDialog.TipDialog(context);
                break;
            case LISTVIEWDIALOG:
                dialog = new CloudDialog.ListviewDialog(context);
                break;
            case INPUTDIALOG:
                dialog = new CloudDialog.InputDialog(context);
                break;
            case PIC_DIALOG:
                dialog = new CloudDialog.PicDialog(context);
                break;
            case NORMAL_EDIT:
                // Same class as NORMAL, with the extra true argument.
                dialog = new CloudDialog.NormalDialog(context, true);
                break;
            case GRID_VIEW:
                dialog = new CloudDialog.GridViewDialog(context);
                break;
            case CHANGE_ENV:
                dialog = new CloudDialog.ChangeEnvDialog(context);
                break;
            // Unknown flags fall back to a NormalDialog, the same as NORMAL.
            default:
                dialog = new CloudDialog.NormalDialog(context);
                break;
        }
        return dialog;
    }
}
