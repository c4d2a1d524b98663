package com.evrovan.toptennews.profile.BindPhone;

/**
 * Answer of the bind-mobile service, read from its JSON body: status 0 means the phone is now
 * bound; message is the server's text for the user, shown whatever the status.
 */
public class BindPhoneResult {
    public int status;
    public String message;
}
