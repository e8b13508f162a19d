package com.garrevan.view.domain;

import com.garrevan.view.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a page's logic: its type is "if", "elseIf", "else" or null for a plain block, its
 * condition the expression to meet, its actions run when met, then its nested conditions in order.
 */
public class Condition {

    private String type;

    private String condition;

    private List<BaseAction> actions;

    private List<Condition> conditions;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<BaseAction> getActions() {
        return actions;
    }

    public void setActions(List<BaseAction> actions) {
        this.actions = actions;
    }

    public void addAction(BaseAction action) {
        if (actions == null) {
            actions = new ArrayList<BaseAction>();
        }
        actions.add(action);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(ArrayList<Condition> conditions) {
        this.conditions = conditions;
    }
}
