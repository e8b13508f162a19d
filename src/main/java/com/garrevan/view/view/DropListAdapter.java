package com.garrevan.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ItemView;

import java.util.List;

/**
 * Every list element must be an ItemView, because getView casts each one.
 */
public class DropListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BaseView> list = null;
	private XmlContainer container;
	private Context context;

	public DropListAdapter(Context context, List<BaseView> list,
			XmlContainer container) {
		super();
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.container = container;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drop_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ItemView item = (ItemView) list.get(position);
		String name = item.getText();
		int size = item.getSize();
		String color = item.getColor();
		if (name != null) {
			holder.name.setText(name);
		}
		if (color != null) {
			holder.name.setTextColor(Color.parseColor(color));

		}
		// -100000 leaves the inflated layout's text size in place; width and height below follow
		// the same rule.
		if (size != -100000) {
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		// Margin, width, height and gravity from the item apply only to the "define" type.
		if ("define".equals(item.getType())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.name
					.getLayoutParams();

			String margin = item.getMargin();
			if (margin != null) {
				int left;
				int top;
				int right;
				int bottom;
				// The comma form needs at least four integers in left,top,right,bottom order, e.g.
				// "4,0,4,0". A single value sets all four sides, and non-numbers throw
				// NumberFormatException.
				if (margin.contains(",")) {
					String[] marArr = margin.split(",");
					left = Integer.parseInt(marArr[0]);
					top = Integer.parseInt(marArr[1]);
					right = Integer.parseInt(marArr[2]);
					bottom = Integer.parseInt(marArr[3]);
					lp.setMargins(left, top, right, bottom);
				} else {
					left = Integer.parseInt(margin);
					lp.setMargins(left, left, left, left);
				}

			}

			if (item.getW() != -100000) {
				lp.width = item.getW();
			}

			if (item.getH() != -100000) {
				lp.height = item.getH();
			}

			String gravity = item.getGravity();
			if (gravity != null) {
				// Keywords are matched as substrings and OR-ed together, so "top|left" gives TOP |
				// LEFT.
				int newGravity = Gravity.NO_GRAVITY;
				if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
					newGravity |= Gravity.CENTER;
				}
				if (gravity.contains("hcenter")) {
					newGravity |= Gravity.CENTER_HORIZONTAL;
				}
				if (gravity.contains("vcenter")) {
					newGravity |= Gravity.CENTER_VERTICAL;
				}
				if (gravity.contains("bottom")) {
					newGravity |= Gravity.BOTTOM;
				}
				if (gravity.contains("top")) {
					newGravity |= Gravity.TOP;
				}
				if (gravity.contains("left")) {
					newGravity |= Gravity.LEFT;
				}
				if (gravity.contains("right")) {
					newGravity |= Gravity.RIGHT;
				}
				holder.name.setGravity(newGravity);
			}
		}

		String imgName = list.get(position).getImg();
		if (imgName != null) {
			Drawable iconImg = FileUtil.loadImgFromCache(
					container.getDevice(), imgName);
		
			// setCompoundDrawables needs bounds set beforehand, so the icon's intrinsic size is
			// passed through container.getValue and rounded.
			if (iconImg != null ) {
				int width = Util.getRound(container.getValue(String
						.valueOf(iconImg.getIntrinsicWidth())));
				int height = Util.getRound(container.getValue(String
						.valueOf(iconImg.getIntrinsicHeight())));
				iconImg.setBounds(0, 0, width, height);
			}
			
			// Flag icons go in the right slot and are considered only when the row has an image.
			String type = ((ItemView) list.get(position)).getType();

		    Drawable flagIcon = null;
			if ("about".equals(type)) {
				Device device = container.getDevice();
				if (device != null) {
					DeviceVersion dv = VersionManager.instance().getVersion(
							device.getId());
					flagIcon = context.getResources().getDrawable(
							R.drawable.icon_new_version);
					if (null != flagIcon && dv != null
							&& !TextUtils.isEmpty(dv.getNewVersion())) {
						int width = flagIcon.getIntrinsicWidth();
						int height = flagIcon.getIntrinsicHeight();
						flagIcon.setBounds(0, 0, width, height);
					}
				}

			}
			if ("deviceMessage".equals(type)) {
				// This type requires container.getDevice() to be non-null.
				String did = container.getDevice().getId();

				if (did != null && Global.user != null
						&& Global.user.getUid() != null) {
					int count = DBUtil.instance()
							.getUnReadMsgCount(did, "typeDevice",
									Global.user.getUid());
					// The flag shows only while the current user has unread device messages.
					if (count > 0) {

						flagIcon = context.getResources().getDrawable(
								R.drawable.icon_new_version);
						if (null != flagIcon) {
							int width = flagIcon.getIntrinsicWidth();
							int height = flagIcon.getIntrinsicHeight();
							flagIcon.setBounds(0, 0, width, height);
						}

					}
				}

			}
			holder.name.setCompoundDrawables(iconImg, null, flagIcon, null);
		}

		return convertView;
	}

	/**
	 * Keeps the caller's list reference and redraws the rows.
	 */
	public void setData(List<BaseView> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView name;
	}
}
