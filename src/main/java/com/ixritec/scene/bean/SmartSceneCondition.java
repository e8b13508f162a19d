package com.ixritec.scene.bean;

/**
 * The "if" part of a scene. type: 0 manual, 1 timing, 2 PM2.5, 3 weather, 4 device.
 * Timing keeps the time of day in seconds, timerType 2 once or 1 repeated on the period's weekdays.
 */
public class SmartSceneCondition extends SmartSceneItem {
    private int time;
    private int timerType;
    private int period;
    private int provinceId;
    private int cityId;
    /** compare operator: 1, 2 for PM2.5; 3, 4, 5 for number attributes */
    private int optTypeId;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTimerType() {
        return timerType;
    }

    public void setTimerType(int timerType) {
        this.timerType = timerType;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getOptTypeId() {
        return optTypeId;
    }

    public void setOptTypeId(int optTypeId) {
        this.optTypeId = optTypeId;
    }
}
