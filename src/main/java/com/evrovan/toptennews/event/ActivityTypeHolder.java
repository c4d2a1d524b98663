/*
 * Immutable wrapper around one PageType, set in the constructor; JsBridge posts one to the default
 * EventBus after an approval change.
 */
package com.evrovan.toptennews.event;

import com.evrovan.toptennews.base.ui.activity.PageType;

public class ActivityTypeHolder {

    private PageType activityType;

    public ActivityTypeHolder(PageType activityType){
        this.activityType = activityType;
    }

    public PageType getActivityType(){
        return activityType;
    }
}
