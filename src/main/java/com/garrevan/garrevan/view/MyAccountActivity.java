/*
 * Shows and edits the signed-in user's account: nickname, gender, phone, avatar and logout.
 * processLogic, onResume and server replies all lead to updateView, which takes the User from a
 * reply or from UserManager and fills the labels and the avatar. Edits are sent through
 * HttpRequestAdapter and come back as messages in handleMsg. The flags hasModSex, hasModHeadPic
 * and changePhone record which edit is pending, so onUpdateUserInfo knows whether to refetch. A
 * new avatar goes from capture through a crop step in onActivityResult, is JPEG-compressed, kept
 * in byteServer and uploaded as Base64, and updateView later writes those bytes to local storage
 * instead of downloading them.
 */
package com.garrevan.garrevan.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.ImageCapture;
import com.garrevan.garrevan.util.LogoutUtil;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.export.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyAccountActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Name sent with every avatar upload; the local file name comes from the server's avatar path
     * instead, in updateView.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.png";

    /**
     * Gender codes: User.getSex holds one as a decimal string, e.g. "1" for FEMALE, parsed with
     * Integer.parseInt; SexDialog and sexSelect use the same values.
     */
    public static final int MALE = 0;

    public static final int FEMALE = 1;

    public static final int SECRET = 2;

    private RelativeLayout iconLayout;

    private RelativeLayout nickLayout;

    private RelativeLayout genderLayout;

    private RelativeLayout phoneLayout;

    private RelativeLayout pwdLayout;

    private TextView nickTxt;

    private TextView genderTxt;

    private TextView phoneTxt;

    private Button logoutBtn;

    private User user;

    private CloudDialog dialog;

    private Resources res;

    /**
     * Set when a gender change is sent and cleared on either reply, so a successful reply only
     * closes the dialog and does not refetch.
     */
    private boolean hasModSex = false;

    /**
     * Set after an avatar upload is sent; the next successful update reply clears it and refetches
     * user info.
     */
    private boolean hasModHeadPic = false;

    /**
     * Set when the phone screen is launched; a later successful update reply clears it and
     * refetches.
     */
    private boolean changePhone = false;

    /**
     * Compressed JPEG bytes of the last accepted upload, at most 102400 bytes; updateView writes
     * them to disk once and then nulls them.
     */
    private byte[] byteServer = null;

    /**
     * Gender last read by updateView; the failure branch of onUpdateUserInfo restores the label
     * and the user to it, undoing the change made by selectSex.
     */
    private int sexSelect = SECRET;
    
    /**
     * View whose background shows the avatar, set either from a local file or from the default
     * drawable.
     */
    private View headPhoto;
    /**
     * Created in processLogic; shows the picker, opens the camera, crops and supplies the cropped
     * file.
     */
    private ImageCapture capture;

    @Override
    protected void handleMsg(Message msg) {
        // Bind-phone and change-phone success share onChangePhone, and logout and kick-out both
        // redraw from UserManager; any other code goes to handlerOther.
        switch (msg.what) {
            case ID.GET_USER_INFO_OK:
                onGetUserInfo(msg, true);
                break;
            case ID.GET_USER_INFO_FAIL:
                onGetUserInfo(msg, false);
                break;
            case ID.UPDATE_USER_INFO_OK:
                onUpdateUserInfo(msg, true);
                break;
            case ID.UPDATE_USER_INFO_FAIL:
                onUpdateUserInfo(msg, false);
                break;
            case ID.USER_LOGOUT:
            case ID.USER_KICK_OUT:
                onLogout(msg);
                break;
            case ID.UPDATE_CHANGE_AVATAR_SUCCESS:
                onChangeAvatar(msg, true);
                break;
            case ID.UPDATE_CHANGE_AVATAR_FAIL:
                onChangeAvatar(msg, false);
                break;
            case ID.GET_USER_AVTAR_OK:
                onGetUserAvatar(msg);
                break;
            case ID.BIND_PHONE_SUCCESS:
            case ID.UPDATE_CHANGE_PHONE_SUCCESS:
                onChangePhone(msg, true);
                break;

            default:
                handlerOther(msg);
                break;
        }

    }
    
    /**
     * Hook for subclasses to receive codes that handleMsg does not route; empty here.
     */
    protected void handlerOther(Message msg) {
    }

    /**
     * Desc：update user info
     */
    protected void onUpdateUserInfo(Message msg, boolean isSuccess) {
        if (isSuccess) {
            closeDialog();
            // Only the first set flag, tested in the order gender, avatar, phone, is cleared: with
            // hasModSex and changePhone both set, one reply clears only hasModSex and nothing is
            // refetched.
            if (hasModSex) {
                hasModSex = false;
            } else if (hasModHeadPic) {
                hasModHeadPic = false;
                getUserData();
            } else if (changePhone) {
                changePhone = false;
                getUserData();
            }
        } else {
            // changePhone stays set on failure, so a later successful reply still refetches.
            closeDialog();
            hasModSex = false;
            hasModHeadPic = false;
            
            if (msg.obj != null) {
                String errorInfo = (String) msg.obj;
                if (errorInfo != null) {
                    Util.showToast(errorInfo);
                }
            } else {
                Util.showToast(R.string.tip_server_unconnect);
            }
            
            // Rollback: if sexSelect is 0 and the user picked 1, user.setSex("0") runs and the
            // label shows the male string again.
            int sex = SECRET;
            if (user != null) {
                sex = sexSelect;
                user.setSex(sexSelect + "");
            }
            String sexStrs = "";
            if (sex == MALE) {
                sexStrs = res.getString(R.string.my_male);
            } else if (sex == FEMALE) {
                sexStrs = res.getString(R.string.my_female);
            } else {
                sexStrs = res.getString(R.string.secret);
            }
            if (genderTxt != null) {
                genderTxt.setText(sexStrs);
            }
        }
    }
    
    protected void onChangeAvatar(Message msg, boolean isSuccess) {
        // Both branches close the progress dialog shown during the upload; success refetches user
        // info, so updateView sees the new avatar path.
        if (isSuccess) {
            closeDialog();
            getUserData();
        } else {
            closeDialog();
            if (msg.obj != null) {
                String errorInfo = (String) msg.obj;
                if (errorInfo != null) {
                    Util.showToast(errorInfo);
                }
            } else {
                Util.showToast(R.string.tip_server_unconnect);
            }
        }
    }

    /**
     * update UI when user modify user phone number
     */
    protected void onChangePhone(Message msg, boolean isSuccess) {
        // Success refetches the user; failure shows only a server-supplied message and has no
        // fallback toast.
        if (isSuccess) {
            closeDialog();
            getUserData();
        } else {
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }

    /**
     * update the view with the fetched user info
     */
    protected void onGetUserInfo(Message msg, boolean isSuccess) {
        // msg.obj is a User on success and an error String on failure.
        if (isSuccess) {
            updateView((User) msg.obj);
        } else {
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }
    
    protected void onGetUserAvatar(Message msg) {
        // msg.obj is a file name, such as the one posted by updateView after saving uploaded
        // bytes; the image is loaded from local storage onto headPhoto.
        Util.setBackgroundCompatible(headPhoto,
                FileUtil.loadImg(null, (String) msg.obj));
    }

    protected void onLogout(Message msg) {
        // Redraws from the cached UserManager.user.
        updateView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from UserManager each time the screen returns, e.g. after the nickname screen
        // stored a new name.
        updateView(null);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_account);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        iconLayout = (RelativeLayout) findViewById(R.id.account_icon_layout);
        nickLayout = (RelativeLayout) findViewById(R.id.account_nick_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.account_gender_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.account_phone_layout);
        pwdLayout = (RelativeLayout) findViewById(R.id.account_pwd_layout);

        nickTxt = (TextView) findViewById(R.id.account_nick_txt);
        genderTxt = (TextView) findViewById(R.id.account_gender_txt);
        phoneTxt = (TextView) findViewById(R.id.account_phone_txt);

        logoutBtn = (Button) findViewById(R.id.logout_btn);

        headPhoto = findViewById(R.id.head_photo);
    }

    @Override
    protected void setListener() {
        iconLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);

        logoutBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.my_account);
        capture = new ImageCapture(this);
        // res is set here; the failure branch of onUpdateUserInfo and the gender listener both
        // read it.
        this.res = this.getResources();
        updateView(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_icon_layout) {
            // The avatar row opens the picker; its result arrives in onActivityResult.
            capture.showPicDialog(getString(R.string.head_photo));
        } else if (id == R.id.account_nick_layout) {
            startActivity(Actions.getIntent("app_nick"));
        } else if (id == R.id.account_gender_layout) {
            selectSex();
        } else if (id == R.id.account_phone_layout) {
            Intent regIntent = Actions.getIntent("app_register");
            // Bind mode is used only when there is no phone and the login type is not NORMAL; any
            // other account gets change mode.
            if (TextUtils.isEmpty(user.getTelephone())
                    && user.getType() != Constant.USER_LOGIN_TYPE.NORMAL) {
                // bind a phone number
                regIntent.putExtra("oper_type", 4);
                regIntent.putExtra("showSkipBt", false);
            } else {
                // change the phone number
                regIntent.putExtra("oper_type", 3);
            }
            startActivity(regIntent);
            // Set after launching, so the next successful update reply refetches user data.
            changePhone = true;
        } else if (id == R.id.account_pwd_layout) {
            startActivity(Actions.getIntent("app_modify_pwd"));
        } else if (id == R.id.logout_btn) {
            // The view redraws at once, before the user confirms; the logout itself runs only from
            // the dialog's positive button.
            logoutDialog();
            updateView(null);
        }
    }

    /**
     * Desc：get user data
     */
    public void getUserData() {
        // Skipped silently when the message server is not connected; otherwise the reply arrives
        // as GET_USER_INFO_OK or GET_USER_INFO_FAIL.
        if (MachtalkSDK.getMessageManager().isServerConnected()) {
            HttpRequestAdapter.getUserInfo();
        }
    }

    /**
     * Desc：Update View
     */
    private void updateView(User updateUser) {
        // A null argument means redraw from the cached UserManager.user.
        if (updateUser == null) {
            user = UserManager.user;
        } else {
            user = updateUser;
        }
        if (!TextUtils.isEmpty(user.getNickname())) {
            nickTxt.setText(user.getNickname());
        } else {
            nickTxt.setText("");
        }
        // Also records sexSelect, the rollback value; a code outside 0 to 2 leaves the label
        // unchanged.
        if (user != null && !TextUtils.isEmpty(user.getSex())) {
            int sex = Integer.parseInt(user.getSex());
            sexSelect = sex;
            if (sex == MALE) {
                genderTxt
                        .setText(getResources().getString(R.string.my_male));
            } else if (FEMALE == sex) {
                genderTxt
                        .setText(getResources().getString(R.string.my_female));
            } else if (SECRET == sex) {
                genderTxt
                        .setText(getResources().getString(R.string.my_secret));
            }
        } else {
            genderTxt.setText(getResources().getString(R.string.my_secret));
        }
        // A missing phone on a non-NORMAL login also hides the password row; INVISIBLE keeps its
        // space in the layout.
        if (user.getTelephone() != null) {
            phoneTxt.setText(user.getTelephone());
        } else if (user.getType() != Constant.USER_LOGIN_TYPE.NORMAL) {
            phoneTxt.setText(R.string.phone_not_bound);
            pwdLayout.setVisibility(View.INVISIBLE);
        } else {
            phoneTxt.setText("");
        }
        
        // No avatar path means the default drawable is shown and the file steps are skipped.
        if (TextUtils.isEmpty(user.getAvatar())) {
            headPhoto.setBackgroundResource(R.drawable.me_ic_login);
            return;
        }
        // The local name is the last path segment, e.g. ".../abc.png" gives "abc.png".
        String imgName = user.getAvatar().substring(
                user.getAvatar().lastIndexOf("/") + 1);
        // A cached file with that name is shown directly, without any network request.
        if (FileUtil.sdcardFileExist(imgName)) {
            Util.setBackgroundCompatible(headPhoto,
                    FileUtil.loadImg(null, imgName));
        } else if (byteServer != null) {
            // save the just uploaded avatar locally instead of downloading it
            String fileName = imgName.substring(0, imgName.indexOf("."));
            File file = new File(com.garrevan.base.define.Constant.SOFT_PATH + File.separator
                    + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(byteServer);
                BaseHandler.sendMsg(ID.GET_USER_AVTAR_OK, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared in finally whether or not the write succeeded, so the uploaded bytes are
                // used at most once.
                byteServer = null;
            }
        } else {
            // With no local file and no pending bytes, the avatar is downloaded by its path.
            HttpRequestAdapter.getAvatar(user.getAvatar());
        }
    }

    /**
     * select user sex
     */
    private void selectSex() {
        // Kept in the dialog field so onDestroy can dismiss it.
        dialog = new SexDialog(this);
        dialog.setTitle(getResources().getString(R.string.my_gender));
        SexDialog tmpDialog = (SexDialog) dialog;
        // Defaults to SECRET when the user has no gender.
        int sex = 2;
        if (user != null && !TextUtils.isEmpty(user.getSex())) {
            sex = Integer.parseInt(user.getSex());
        }
        // Shows the tick for the current gender before the dialog opens.
        changeSex(tmpDialog, sex);
        tmpDialog.setOnSexChangeListener(new SexDialog.OnSexChangeListener() {
            
            @Override
            public void onSexChange() {
                // Runs on each row tap; when offline, the dialog stays open and nothing changes.
                if (!NetworkUtil.isNetworkAvailable(MyAccountActivity.this)) {
                    Util.showToast(MyAccountActivity.this,
                            R.string.tip_network_unavailable);
                } else {
                    // The label and the user are updated before the request is sent; a failed
                    // reply reverts them to sexSelect.
                    int num = tmpDialog.getSex();
                    changeSex(tmpDialog, num);
                    if (user != null) {
                        user.setSex(num + "");
                    }
                    String sexStr;
                    if (num == MALE) {
                        sexStr = res.getString(R.string.my_male);
                    } else if (num == FEMALE) {
                        sexStr = res.getString(R.string.my_female);
                    } else {
                        sexStr = res.getString(R.string.secret);
                    }
                    genderTxt.setText(sexStr);
                    hasModSex = true;
                    // Sends the whole user object, with hasModSex set just before, so the reply is
                    // handled as a gender change.
                    HttpRequestAdapter.modUser(user);
                    tmpDialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void changeSex(SexDialog dialog, int num) {
        // Shows exactly one tick for codes 0 to 2; any other value leaves the ticks as they were.
        switch (num) {
            case MALE:
                dialog.getMaleImg().setVisibility(View.VISIBLE);
                dialog.getFemaleImg().setVisibility(View.GONE);
                dialog.getSecretImg().setVisibility(View.GONE);
                break;
            case FEMALE:
                dialog.getMaleImg().setVisibility(View.GONE);
                dialog.getFemaleImg().setVisibility(View.VISIBLE);
                dialog.getSecretImg().setVisibility(View.GONE);
                break;
            case SECRET:
                dialog.getMaleImg().setVisibility(View.GONE);
                dialog.getFemaleImg().setVisibility(View.GONE);
                dialog.getSecretImg().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Desc：log out dialog
     */
    private void logoutDialog() {
        // Reuses the dialog field, so onDestroy dismisses whichever dialog was opened last.
        dialog = DialogUtil.createDialog(this, 1);
        dialog.setTitle(getResources().getString(R.string.me_logout));
        dialog.setContent(getResources().getString(R.string.me_logout_content));
        // The positive button has no label text passed; confirming runs LogoutUtil.logout(null).
        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                LogoutUtil.logout(null);
            }
        });
        dialog.show();
    }

    /**
     * Three-row picker: a tap stores that row's code and notifies the listener, and the owner, not
     * this dialog, decides when to dismiss it.
     */
    public static class SexDialog extends CloudDialog implements View.OnClickListener {

        public interface OnSexChangeListener {
            void onSexChange();
        }
        
        private ImageView maleImg;
        private ImageView femaleImg;
        private ImageView secretImg;

        private RelativeLayout maleLayout;
        private RelativeLayout femaleLayout;
        private RelativeLayout secretLayout;

        /**
         * Stays -1 until a row is tapped.
         */
        private int sex = -1;
        
        private OnSexChangeListener sexChangeListener;

        public SexDialog(Context context) {
            super(context);
            isTimer = false;
            dialog.setContentView(R.layout.sex_dialog);
            // Tapping outside closes the dialog without notifying the listener.
            dialog.setCanceledOnTouchOutside(true);
            title = (TextView) dialog.findViewById(R.id.title);
            content = (TextView) dialog.findViewById(R.id.content);
            maleImg = (ImageView) dialog.findViewById(R.id.sex_male_img);
            femaleImg = (ImageView) dialog.findViewById(R.id.sex_female_img);
            secretImg = (ImageView) dialog.findViewById(R.id.sex_secret_img);

            maleLayout = (RelativeLayout) dialog
                    .findViewById(R.id.sex_male_layout);
            femaleLayout = (RelativeLayout) dialog
                    .findViewById(R.id.sex_female_layout);
            secretLayout = (RelativeLayout) dialog
                    .findViewById(R.id.sex_secret_layout);

            maleLayout.setOnClickListener(this);
            femaleLayout.setOnClickListener(this);
            secretLayout.setOnClickListener(this);
        }

        public ImageView getMaleImg() {
            return maleImg;
        }

        public ImageView getFemaleImg() {
            return femaleImg;
        }

        public ImageView getSecretImg() {
            return secretImg;
        }
        
        public void setOnSexChangeListener(OnSexChangeListener sexChangeListener) {
            this.sexChangeListener = sexChangeListener;
        }

        public int getSex() {
            return sex;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sex_male_layout) {
                sex = MALE;
            } else if (v.getId() == R.id.sex_female_layout) {
                sex = FEMALE;
            } else if (v.getId() == R.id.sex_secret_layout) {
                sex = SECRET;
            }
            
            if (sexChangeListener != null) {
                sexChangeListener.onSexChange();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked and requestCode is ignored; a grant opens the
        // camera at once.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture.openCamera();
        } else {
            Util.showToast("Camera Denied");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling but still reach super.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 0:
                // Request codes 0 and 1 both go to a 150 by 150 crop; its result comes back as
                // request code 2.
                capture.startPhotoZoom(data, 0, 150, 150);
                break;
            case 1:
                capture.startPhotoZoom(data, 1, 150, 150);
                break;
            case 2:
                // cropped image: compress and upload it as the new avatar
                try {
                    File captureFile = capture.getData();
                    InputStream in = getContentResolver().openInputStream(Uri.fromFile(captureFile));
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 60 keeps the upload small; the size check below runs on these
                    // compressed bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    
                    byteServer = baos.toByteArray();
                    // Over 102400 bytes (100 KiB), the bytes are dropped and nothing is uploaded.
                    if (byteServer.length > 102400) {
                        Util.showToast(R.string.avatar_max_size);
                        byteServer = null;
                        return;
                    }
                    String imgStr = Base64.encodeToString(byteServer, Base64.DEFAULT);
                    // When offline, only a toast appears: byteServer keeps the bytes and
                    // hasModHeadPic stays unset.
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                        Util.showToast(R.string.tip_network_unavailable);
                    } else {
                        showDialog(getString(R.string.avatar_uploading));
                        HttpRequestAdapter.modAvatar(IMAGE_FILE_NAME, imgStr);
                        // Set after the request is sent, so the success reply triggers a refetch.
                        hasModHeadPic = true;
                    }
                } catch (Exception e) {
                    // Any failure here, such as an unreadable file, is only printed, and no upload
                    // happens.
                    e.printStackTrace();
                }
              break;
            default:
              break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
