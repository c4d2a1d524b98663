/*
 * Carries one public boolean, false until a caller sets it.
 */
package com.evrovan.toptennews.event;

public class LoginResultEvent {public boolean enabled ;};
