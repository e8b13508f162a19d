package com.garrevan.base.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One step of a menu: its texts, picture, time and the device commands it sends.
 */
public class MenuStep {
	private int index;
	private boolean needDevice;
	private boolean pause;
	private String notice;
	private String intro;
	private String pic;
	private int time;
	private final Map<String, String> cmds = new LinkedHashMap<String, String>();

	public void setIndex(int index) {
		this.index = index;
	}

	public void setNeedDevice(boolean needDevice) {
		this.needDevice = needDevice;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void addCmd(String key, String value) {
		cmds.put(key, value);
	}
}
