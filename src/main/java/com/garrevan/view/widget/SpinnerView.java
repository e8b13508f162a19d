package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garrevan.base.util.Util;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.view.DropListAdapter;

/**
 * A choice list that drops below another view. Its item children are the choices; picking one
 * makes the position of the choice its value and fires its "change" listener.
 */
public class SpinnerView extends BaseView implements AdapterView.OnItemClickListener {
	private PopupWindow popupWindow = null;

	public SpinnerView(Context context) {
		super(context);
		view = new ListView(context);
		view.setId(viewIdCounter);
	}

	public void showDrop(XmlContainer xmlContainer, String viewId) {
		layout();
		if (popupWindow == null) {
			ListView list = (ListView) view;
			list.setAdapter(new DropListAdapter(context, children, xmlContainer));
			list.setOnItemClickListener(this);
			popupWindow = new PopupWindow(view, w != -100000 ? Util.getRound(w) : ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(bkImg != null && bkImg.startsWith("#")
					? Color.parseColor(bkImg) : Color.WHITE));
		}
		popupWindow.showAsDropDown(xmlContainer.getView(viewId).getView());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popupWindow.dismiss();
		operaValue = String.valueOf(position);
		trigger("change");
	}
}
