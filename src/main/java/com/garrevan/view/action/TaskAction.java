/*
 * Repeats an action on a count of doAction calls. perform registers this instance with the
 * CirculationTask singleton unless a task with the same name exists, and always refreshes the
 * stored container. Each doAction advances count and runs condition every interval calls. clear
 * unregisters the task and runs endCondition.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;

/**
 * 定时去执行动作
 * 
 **/
public class TaskAction extends BaseAction {
    private String interval = "100";
    private int count = 0;
    private int doCount = 0;
    private Condition condition = null;
    private Condition endCondition = null;
    private XmlContainer container = null;

    @Override
    public boolean perform(XmlContainer container, Context context, Object... params) {
        this.container = container;
        if(!CirculationTask.instance().isTaskExists(name)){
            // Starting count at interval makes the first doAction fire at once. With interval 100,
            // count reaches 101, condition runs, count resets to 0, and the next run comes after
            // 100 more calls.
            count = Integer.parseInt(interval);

            CirculationTask.instance().addTask(this);
        }

        return true;
    }
    public void setCondition(Condition condition) {
        this.condition = condition;
    }
    public void setEndCondition(Condition endCondition) {
        this.endCondition = endCondition;
    }
    public String getInterval(){
        return this.interval;
    }
    @Override
    public void clear() {
        count = -1;
        doCount = 0;
        CirculationTask.instance().removeTask(this);
        ActionUtil.performAction(container, this.endCondition);
    }
    @Override
    public String getValue(){
        return String.valueOf(doCount);
    }
    public void resetCount(){
        this.count = 0;
    }
    public XmlContainer getXmlContainer(){
        return this.container;
    }
    public void doAction(){
        count ++;
        if (count >= Integer.parseInt(interval)) {
            count = 0;
            doCount ++;

            ActionUtil.performAction(container, condition);
        }
    }
}
