package com.garrevan.view.domain;

/**
 * An event binding read from a listener tag: the event type (click, longClick, down, up, move,
 * change, timeEnd...), an optional bind name passed to the actions, and the logic to run.
 */
public class Listener {

    private String type;

    private String bind;

    private Condition condition;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
