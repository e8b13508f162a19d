package com.garrevan.view.domain;

/**
 * One x position of a trend chart: the date it stands for (the key of the trend map), the kind of
 * date, the label drawn under the axis and whether that label is drawn.
 */
public class ChartXCoordinate {

    private String date;

    private int dateType;

    private String labelDate;

    private boolean showFlag;

    public String getDate() {
        return date;
    }

    public int getDateType() {
        return dateType;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public boolean isShowFlag() {
        return showFlag;
    }
}
