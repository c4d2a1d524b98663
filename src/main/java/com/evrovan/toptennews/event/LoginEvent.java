package com.evrovan.toptennews.event;

import com.evrovan.toptennews.login.UserDataManager;

/**
 * Posted when the login state changes; loggedIn is read from the stored user data at the moment
 * the event is made, so a post after saving the user says true and one after clearing says false.
 */
public class LoginEvent {
    public boolean loggedIn;

    public LoginEvent() {
        loggedIn = !UserDataManager.isEmpty();
    }
}
