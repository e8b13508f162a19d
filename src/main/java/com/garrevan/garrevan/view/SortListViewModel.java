package com.garrevan.garrevan.view;

/**
 * A row of the letter-indexed list: the shown name, its index letter ("A" to "Z", "#"; the
 * common rows on top carry "common_first"/"common") and the caller's own value (a brand id).
 */
public class SortListViewModel {
	private String name;
	private String sortLetters;
	private Object extendData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public Object getExtendData() {
		return extendData;
	}

	public void setExtendData(Object extendData) {
		this.extendData = extendData;
	}
}
