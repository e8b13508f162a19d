package com.garrevan.base.domain;

/**
 * The app's latest version and the MD5s of the error-code file and the catalog zip (Gson bean of
 * /v1/app/base and /v1/app/version).
 */
public class AppVersion {
	private String version;
	private int versionCode;
	private String note;
	private String url;
	private String md5;
	private int force;
	private String errorMd5;
	private String catalogMd5;
	// Set once the installed version is compared with this one.
	private boolean findNewVersion;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getErrorMd5() {
		return errorMd5;
	}

	public String getCatalogMd5() {
		return catalogMd5;
	}

	public boolean findNewVersion() {
		return findNewVersion;
	}

	public void setFindNewVersion(boolean findNewVersion) {
		this.findNewVersion = findNewVersion;
	}
}
