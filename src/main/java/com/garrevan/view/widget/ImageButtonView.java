/*
 * Shows an ImageButton whose clickable state and image come from the stored attributes.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.widget.ImageButton;

public class ImageButtonView extends BaseView {
	private String clickable = "true";

	public ImageButtonView(Context context) {
		super(context);
		ImageButton button = new ImageButton(context);
		this.view = button;
		this.view.setId(viewIdCounter);
	}

	@Override
	public void show() {
		super.show();
		ImageButton button = (ImageButton) this.view;
		// Only the exact string "true" makes the button clickable; any other value disables
		// clicks.
		if (this.clickable.equals("true"))
			button.setClickable(true);
		else
			button.setClickable(false);
		if (this.img != null)
			button.setImageDrawable(loadImg(this.img));
	}
}
