package com.garrevan.base.message;

/**
 * A message sent over a device connection: it checks the reply to its command and is told when
 * no reply came in time.
 */
public abstract class Message {
	/**
	 * @return true when the response answers this message.
	 */
	public abstract boolean handle(byte[] cmd, byte[] response);

	public abstract void timeout();
}
