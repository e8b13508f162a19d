package com.garrevan.base.domain;

import java.util.HashSet;

/**
 * A device group of the user: its id, name and the ids of its devices.
 */
public class Group {
	private int groupId;
	private String name;
	private HashSet<String> dids = new HashSet<String>();

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashSet<String> getDids() {
		return dids;
	}

	public void setDids(HashSet<String> dids) {
		this.dids = dids;
	}
}
