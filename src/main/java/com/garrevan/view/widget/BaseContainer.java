/*
 * Base activity that passes each root message to the overridable handleMsg hook; offline() calls
 * exit() when the bound device is neither online nor LAN-online.
 */
package com.garrevan.view.widget;

import android.os.Message;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.domain.Device;

public class BaseContainer extends RootActivity
{
	protected Device device = null;

	@Override
	protected void handleRootMsg(Message msg) {
		handleMsg(msg);
	}

	protected void handleMsg(Message msg) {
	}

	protected void offline() {
		if ((device != null) && (!device.isOnline())
				&& (!device.isLanOnline()))
			exit();
	}
}
