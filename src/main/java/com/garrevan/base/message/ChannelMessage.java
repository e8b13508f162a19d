/*
 * Channel message base whose handle accepts any command and response pair, whose getData yields
 * null, and whose timeout each subclass must supply.
 */
package com.garrevan.base.message;

import com.garrevan.base.domain.Connection;

public abstract class ChannelMessage extends Message {
	@Override
	public boolean handle(byte[] cmd, byte[] response) {
		return true;
	}

	public byte[] getData(Connection connection) {
		return null;
	}

	@Override
	public abstract void timeout();
}
