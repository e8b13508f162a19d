package com.garrevan.base;

/**
 * A fault a device reports: its fault id, the device, whether it is pushed to the user (push 1),
 * and its title and text from the device's faults.json.
 */
public class FaultInfo {
	private String id;
	private String did;
	private int push;
	private String description;
	private String info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
