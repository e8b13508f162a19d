package com.garrevan.base.domain;

/**
 * A device logged in as the user (device-user mode): its id and pin, and its model.
 */
public class DeviceUser {
	private String id;
	private String pin;
	private String modelId;
	private String modelPin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * The key requests of the device user are signed with: its pin.
	 */
	public String getKey() {
		return pin;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public void setModelPin(String modelPin) {
		this.modelPin = modelPin;
	}
}
