package com.evrovan.toptennews.profile.BindPhone;

/**
 * Answer of the send-SMS service, read from its JSON body: status 0 means the code was sent;
 * message is the server's text for the user, shown whatever the status.
 */
public class SmsCodeResult {
    public int status;
    public String message;
}
