/*
 * Shows the signed-in user's family as a grid: one fixed slot per label from the family_labels
 * array, with slot 0 holding the user, followed by extra members as full-width rows. processLogic
 * builds the labels, the adapter and the grid, then asks for the family list. Results come back
 * through handleMsg, which merges them into the adapter's list and applies delete, confirm and
 * edit outcomes. The shared position field records which row a confirm, long press or relation
 * edit started from, so the later success message knows which row to change. The edit/delete menu,
 * text entry and progress dialogs are all built through DialogUtil.
 */
package com.garrevan.garrevan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.bean.Family;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.adapter.BaseRecyclerAdapter;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家庭界面
 */
public class FamilyActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Item indexes in the family_oper_menu list dialog, matched against the clicked row in
     * showLongDialog.
     */
    private final static int MENU_EDIT = 0;
    private final static int MENU_DEL = 1;
    /**
     * Maps each label text to its index in familyLabels, which is also the index of its fixed slot
     * in the adapter list; a duplicate label keeps its last index.
     */
    private HashMap<String, Integer> labelMap;
    private String[] familyLabels;
    private ImageButton btnAdd;

    private RecyclerView familyView;
    private FamilyAdapter familyAdapter;

    private CloudDialog processDialog;
    private CloudDialog listDialog;
    private CloudDialog normalDialog;

    /**
     * Adapter position of the row an action began on; -1 means none is pending, and the delete and
     * confirm success handlers do nothing while it is -1.
     */
    private int position = -1;
    /**
     * Text entered in the relation edit dialog, read when the positive button is pressed.
     */
    private String newRelation;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_family);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        btnAdd = findViewById(R.id.btn_fun1);

        familyView = findViewById(R.id.family_container);
    }

    @Override
    protected void setListener() {
        btnAdd.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        btnAdd.setImageResource(R.drawable.ic_add);
        btnAdd.setVisibility(View.VISIBLE);

        titleView.setText(R.string.my_family);

        // The labels must be read before the adapter is built, because FamilyAdapter.init creates
        // one slot per label.
        familyLabels = getResources().getStringArray(R.array.family_labels);
        labelMap = new HashMap<>();
        for (int i = 0; i < familyLabels.length; i++) {
            labelMap.put(familyLabels[i], i);
        }

        familyAdapter = new FamilyAdapter(this);
        familyView.setAdapter(familyAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The first six positions take one of two columns each, so they sit in pairs, and every
        // later position fills a whole row; with eight items the rows are 0-1, 2-3, 4-5, then 6
        // and 7 alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < 6 ? 1 : 2;
            }
        });
        familyView.setLayoutManager(layoutManager);
        familyView.addItemDecoration(new SpacesItemDecoration(16));

        // The answer arrives later as MSG_FAMILY_LIST_SUCCESS in handleMsg.
        HttpRequestAdapter.listFamily();
    }

    @Override
    protected void handleMsg(Message msg) {
        // Messages that arrive before processLogic has loaded the labels are dropped, since
        // labelMap and the adapter are only built there.
        if (familyLabels != null) {
            switch (msg.what) {
                case ID.MSG_FAMILY_LIST_SUCCESS:
                    List<Family> receiveFamilyList = (List<Family>) msg.obj;
                    if (receiveFamilyList != null) {
                        // The list is rebuilt from scratch: clearing it and calling init restores
                        // the empty fixed slots and the user's own slot before the server entries
                        // are merged.
                        List<Family> datas = familyAdapter.getDatas();
                        datas.clear();
                        familyAdapter.init();

                        Family f;
                        for (int i = 0; i < receiveFamilyList.size(); i++) {
                            f = receiveFamilyList.get(i);
                            Integer index = labelMap.get(f.getRelationName());
                            // Only confirmed members (status "2") whose relation matches a label
                            // past slot 0 may take a fixed slot, so slot 0, the user, is never
                            // overwritten.
                            if (index != null && index > 0 && "2".equals(f.getStatus())) {
                                Family f2 = datas.get(index);
                                // When the slot is already taken, for example by an earlier member
                                // with the same relation, the newcomer is appended as an extra row
                                // instead.
                                if (f2.getUid() != null) {
                                    if (TextUtils.isEmpty(f.getRelationName())) {
                                        f.setRelationName(getString(R.string.remark_relation));
                                    }
                                    datas.add(f);
                                } else {
                                    // The member's fields are copied into the placeholder, so the
                                    // slot keeps its label text as its relation name.
                                    f2.setUid(f.getUid());
                                    f2.setAvatar(f.getAvatar());
                                    f2.setNickname(f.getNickname());
                                    f2.setStatus(f.getStatus());
                                }
                            } else {
                                // Unmatched or unconfirmed members are appended after the fixed
                                // slots, and an empty relation is shown as the remark_relation
                                // text.
                                if (TextUtils.isEmpty(f.getRelationName())) {
                                    f.setRelationName(getString(R.string.remark_relation));
                                }
                                datas.add(f);
                            }
                        }
                        familyAdapter.notifyDataSetChanged();
                    }
                    break;
                case ID.MSG_FAMILY_DELETE_SUCCESS:
                    if (position != -1) {
                        // Positions below the label count are fixed slots: clearing the uid turns
                        // the slot back into an empty placeholder instead of removing it, which
                        // keeps every later slot at its label index.
                        if (position < familyLabels.length) {
                            familyAdapter.getDatas().get(position).setUid(null);
                            familyAdapter.notifyItemChanged(position);
                        } else {
                            // Extra rows are removed outright, shifting any rows after them up by
                            // one.
                            familyAdapter.getDatas().remove(position);
                            familyAdapter.notifyItemRemoved(position);
                        }
                        position = -1;
                    }
                    break;
                case ID.MSG_FAMILY_VALIDATE_SUCCESS:
                    if (position != -1) {
                        Family family = familyAdapter.getDatas().get(position);
                        Integer index = labelMap.get(family.getRelationName());
                        // If the member's relation names an empty fixed slot, the member moves into
                        // that slot and its appended row is removed. Otherwise the member stays in
                        // place and only its status changes.
                        if (index != null && index > 0
                                && familyAdapter.getDatas().get(index).getUid() == null) {
                            Family family2 = familyAdapter.getDatas().get(index);
                            family2.setUid(family.getUid());
                            family2.setNickname(family.getNickname());
                            family2.setAvatar(family.getAvatar());
                            family2.setStatus("2");

                            familyAdapter.notifyItemChanged(index);
                            familyAdapter.getDatas().remove(position);
                            familyAdapter.notifyItemRemoved(position);
                        } else {
                            family.setStatus("2");
                            familyAdapter.notifyItemChanged(position);
                        }
                        // Each stored message returned for this member's uid is updated with the
                        // column DEVICE set to "2".
                        List<Msg> list = DataUtil.getFamilyMsgList(family.getUid());
                        for (int i = 0, len = list.size(); i < len; i++) {
                            DataUtil.updateMsg(list.get(i).getId(),
                                    new String[]{"DEVICE"},
                                    new String[]{"2"});
                        }
                        position = -1;
                        // The progress dialog opened by the confirm button closes after a 500 ms
                        // delay rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProcessDialog();
                            }
                        }, 500);
                    }
                    break;
                // On failure the dialog closes immediately and msg.obj, cast to String, is shown
                // as a toast; position is left unchanged.
                case ID.MSG_FAMILY_VALIDATE_FAILED:
                    closeProcessDialog();
                    Util.showToast((String) msg.obj);
                    break;
                case ID.MSG_FAMILY_EDIT_SUCCESS:
                    // A relation rename reloads the whole list, because the new name may move the
                    // member into or out of a fixed slot.
                    HttpRequestAdapter.listFamily();
                    break;
            }
        }
    }

    /**
     * Builds one Family from a JSON object. uid, status and relationName are read with getString
     * and throw JSONException when absent, avatar and nickname use optString, and an empty
     * relation becomes remark_relation.
     */
    private void addDataFromJson(JSONObject json, List<Family> datas) throws JSONException {
        Family f = new Family();
        f.setUid(json.getString("uid"));
        f.setAvatar(json.optString("avatar"));
        f.setNickname(json.optString("nickname"));
        f.setStatus(json.getString("status"));
        String relation = json.getString("relationName");
        if (TextUtils.isEmpty(relation)) {
            relation = getString(R.string.remark_relation);
        }
        f.setRelationName(relation);

        datas.add(f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_fun1) {
            startActivity(Actions.getIntent("app_me_add_family"));
        }
    }

    /**
     * Opens the edit/delete menu for a confirmed member. The chosen entry's text becomes the title
     * of the follow-up dialog, and the menu closes after any click.
     */
    private void showLongDialog(final Family family) {
        String[] nameArray = getResources().getStringArray(R.array.family_oper_menu);
        listDialog = DialogUtil.createDialog(this, 3);
        listDialog.setTitle(R.string.family_relation);
        listDialog.show();
        listDialog.setListviewAdapter(nameArray);

        listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Here position is the clicked menu row, which shadows the activity's position
                // field.
                switch (position) {
                    case MENU_EDIT:
                        edit(family, nameArray[MENU_EDIT]);
                        break;
                    case MENU_DEL:
                        delete(family, nameArray[MENU_DEL]);
                        break;
                    default:
                        break;
                }
                listDialog.dismiss();
            }
        });
    }

    /**
     * Shows a single-line text dialog of at most six characters for the relation name. When the
     * current relation equals the title, as for a member still showing the remark_relation text,
     * the field starts empty instead of holding that default.
     */
    public void edit(final Family family, String title) {
        normalDialog = DialogUtil.createDialog(this, 6);
        normalDialog.setTitle(title);
        normalDialog.setContent(family.getRelationName().equals(title) ? "" : family.getRelationName());
        ((CloudDialog.NormalDialog) normalDialog).setEditMaxLength(6);
        ((CloudDialog.NormalDialog) normalDialog).getEdit().setSingleLine(true);
        Util.checkEditText(((CloudDialog.NormalDialog) normalDialog).getEdit(), 0);
        normalDialog.show();
        normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                newRelation = ((CloudDialog.NormalDialog) normalDialog)
                        .getEdit().getText().toString();
                // Nothing is sent when the text is unchanged; a change is sent with the member's
                // uid and comes back as MSG_FAMILY_EDIT_SUCCESS.
                if (!newRelation.equals(family.getRelationName())) {
                    HttpRequestAdapter.editFamily(family.getUid(), newRelation);
                }
            }
        });
    }

    /**
     * Asks for confirmation, naming the member by nickname, and on the positive button requests
     * the deletion; the row itself is updated in handleMsg, using the position set by the long
     * press.
     */
    public void delete(final Family family, String title) {
        normalDialog = DialogUtil.createDialog(this, 1);
        normalDialog.setTitle(title);
        normalDialog.setContent(getString(R.string.del_family,family.getNickname()));
        normalDialog.show();
        normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                HttpRequestAdapter.deleteFamily(family.getUid());
            }
        });
    }

    /**
     * Each call replaces the field with a new dialog; closeProcessDialog dismisses whichever one
     * the field holds and clears it, so a second close does nothing.
     */
    private void showProcessDialog(String title) {
        processDialog = DialogUtil.getProcessDialog(this);
        processDialog.setTitle(title);
        processDialog.show();
    }

    private void closeProcessDialog() {
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    /**
     * Holds the rows as Family objects: the first familyLabels.length entries are fixed slots in
     * label order, and any extra members follow them. A slot with a null uid is drawn as empty.
     */
    private class FamilyAdapter extends BaseRecyclerAdapter<Family> {
        private Context context;

        public FamilyAdapter(Context context) {
            this.context = context;
            init();
        }

        /**
         * Appends one placeholder per label, and only slot 0 gets data, taken from
         * UserManager.user, with the login name shown when the nickname is empty. The list must be
         * cleared first, as handleMsg does, or the slots are added twice.
         */
        public void init() {
            for (int i = 0; i < familyLabels.length; i++) {
                Family f = new Family();
                f.setRelationName(familyLabels[i]);
                if (i == 0) {
                    User u = UserManager.user;
                    f.setNickname(TextUtils.isEmpty(u.getNickname()) ? u.getLoginName() : u.getNickname());
                    f.setAvatar(u.getAvatar());
                    f.setUid(u.getOpenId());
                }
                mDatas.add(f);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
            return new FamilyViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_family_item, null, false));
        }

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, final int realPosition, final Family data) {
            final FamilyViewHolder holder = (FamilyViewHolder) viewHolder;
            // A null uid marks an empty slot: only its label is shown, on a dashed background, and
            // a click opens the add-family screen with that label passed as nickName.
            if (data.getUid() == null) {
                holder.headPhoto.setVisibility(View.GONE);
                holder.labelName.setVisibility(View.GONE);
                holder.nickName.setVisibility(View.GONE);
                holder.requestFlag.setVisibility(View.GONE);
                holder.emptyLabel.setVisibility(View.VISIBLE);

                holder.emptyLabel.setText(data.getRelationName());
                holder.parent.setBackground(getResources().getDrawable(R.drawable.dash_gap_bg));
                // Listeners are reset on every bind because holders are recycled between empty and
                // filled rows.
                holder.parent.setOnLongClickListener(null);
                holder.btnConfirm.setVisibility(View.GONE);

                holder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = Actions.getIntent("app_me_add_family");
                        it.putExtra("nickName", data.getRelationName());
                        startActivity(it);
                    }
                });
            } else {
                holder.headPhoto.setVisibility(View.VISIBLE);
                holder.labelName.setVisibility(View.VISIBLE);
                holder.nickName.setVisibility(View.VISIBLE);
                holder.emptyLabel.setVisibility(View.GONE);

                // Grid cells and full-width rows use different backgrounds, split at the same
                // position 6 as the span lookup.
                if (realPosition < 6) {
                    holder.parent.setBackground(getResources().getDrawable(R.drawable.scence_item_bg));
                } else {
                    holder.parent.setBackground(getResources().getDrawable(R.drawable.scence_item_bg2));
                }

                holder.labelName.setText(data.getRelationName());
                holder.nickName.setText(data.getNickname());

                // Status "0" shows the request flag, "1" shows a confirm button, and any other
                // status shows neither.
                if ("0".equals(data.getStatus())) {
                    holder.requestFlag.setVisibility(View.VISIBLE);
                    holder.btnConfirm.setVisibility(View.GONE);
                } else if ("1".equals(data.getStatus())) {
                    holder.requestFlag.setVisibility(View.GONE);

                    holder.btnConfirm.setVisibility(View.VISIBLE);
                    holder.btnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The confirm request is sent only when the network is available and
                            // the message server is connected; otherwise a toast says which one is
                            // missing and nothing changes.
                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                Util.showToast(R.string.tip_network_unavailable);
                            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                                Util.showToast(R.string.tip_server_unconnect);
                            } else {
                                // The row is stored before the request so that
                                // MSG_FAMILY_VALIDATE_SUCCESS can find it.
                                FamilyActivity.this.position = realPosition;
                                showProcessDialog(getResources().getString(R.string.operating));
                                HttpRequestAdapter.validateFamily(data.getUid(), "2");
                            }
                        }
                    });
                } else {
                    holder.btnConfirm.setVisibility(View.GONE);
                    holder.requestFlag.setVisibility(View.GONE);
                }

                String imageUrl = data.getAvatar();
                if (TextUtils.isEmpty(imageUrl)) {
                    holder.headPhoto.setImageResource(R.drawable.me_ic_login);
                } else {
                    UIHelper.setImgFromUrl(imageUrl, holder.headPhoto);
                }

                // Only confirmed members outside slot 0 get the menu, the detail screen and
                // relation editing; the user's own slot and unconfirmed members get no click
                // handlers.
                if (realPosition > 0 && "2".equals(data.getStatus())) {
                    holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            position = realPosition;
                            showLongDialog(data);
                            return true;
                        }

                    });
                    holder.parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = Actions.getIntent("app_me_family_detail");
                            it.putExtra("fuid", data.getUid());
                            it.putExtra("nickName", data.getNickname());
                            it.putExtra("avatar", data.getAvatar());
                            startActivity(it);
                        }
                    });

                    // Tapping the label edits the relation only while it still shows the
                    // remark_relation default.
                    if (getString(R.string.remark_relation).equals(data.getRelationName())) {
                        holder.labelName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                position = realPosition;
                                edit(data, getString(R.string.remark_relation));
                            }
                        });
                    } else {
                        holder.labelName.setOnClickListener(null);
                    }
                } else {
                    holder.parent.setOnLongClickListener(null);
                    holder.parent.setOnClickListener(null);
                    holder.labelName.setOnClickListener(null);
                }
            }
        }

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, Family data, List<Object> playLoads) {
            // A non-empty payload redraws only the relation label, and an empty one does a full
            // bind.
            if (playLoads.isEmpty()) {
                onBind(viewHolder,realPosition,data);
            } else {
                FamilyViewHolder holder = (FamilyViewHolder) viewHolder;
                holder.labelName.setText(data.getRelationName());
            }
        }

        /**
         * Returns the live backing list, so a caller that changes it must also notify the adapter,
         * as handleMsg does.
         */
        public List<Family> getDatas() {
            return mDatas;
        }

        private class FamilyViewHolder extends Holder {
            View parent;
            ImageView headPhoto;
            TextView labelName;
            TextView nickName;
            TextView requestFlag;
            TextView emptyLabel;
            View btnConfirm;

            public FamilyViewHolder(View itemView) {
                super(itemView);
                parent = itemView;
                headPhoto = (ImageView) itemView.findViewById(R.id.head_photo);
                labelName = (TextView) itemView.findViewById(R.id.label_name);
                nickName = (TextView) itemView.findViewById(R.id.nick_name);
                requestFlag = (TextView) itemView.findViewById(R.id.request_flag);
                emptyLabel = itemView.findViewById(R.id.label_empty);
                btnConfirm = itemView.findViewById(R.id.btn_confirm);
            }
        }
    }

    /**
     * Adds space around each grid item and draws horizontal lines under the full-width rows.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private Drawable divider;

        public SpacesItemDecoration(int space) {
            this.space = space;
            divider = getResources().getDrawable(R.drawable.divider_horizontal);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Position 6, the first full-width row, gets double top space to set it apart from the
            // grid cells above it.
            if(pos == 6) {
                outRect.top = space * 2;
            } else {
                outRect.top = space;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent,RecyclerView.State state) {
            // Dividers only appear once the adapter holds more than six items.
            if(state.getItemCount() > 6) {
                drawHorizontalLine(c, parent, state);
            }
        }

        public void drawHorizontalLine(Canvas c, RecyclerView parent,RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i++)
            {
                // Adapter positions 0..4 get no line.
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if(pos <5) continue;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: child bottom 400, no margin, space 16 puts the line top at 416, or 432
                // for position 5. The line is as tall as the drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin + space;
                // Position 5's line is pushed down by one more space, into the double gap that
                // getItemOffsets leaves above position 6.
                if(pos == 5) {
                    top += space;
                }
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
