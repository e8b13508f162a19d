package com.garrevan.view.widget;

import android.content.Context;

/**
 * One entry of a drop menu (an item tag). It is drawn by DropListAdapter; its type says what a
 * tap does ("define" runs its listeners, the others are the device menu jobs).
 */
public class ItemView extends BaseView {
	private String type = null;
	private String margin = null;
	private String helpUrl = null;
	private String questionUrl = null;
	private String showReset = null;
	private String showUpgrade = null;
	private String warn = null;

	public ItemView(Context context) {
		super(context);
	}

	public String getType() {
		return type;
	}

	public String getMargin() {
		return margin;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public String getQuestionUrl() {
		return questionUrl;
	}

	public String getShowReset() {
		return showReset;
	}

	public String getShowUpgrade() {
		return showUpgrade;
	}

	public String getWarn() {
		return warn;
	}
}
