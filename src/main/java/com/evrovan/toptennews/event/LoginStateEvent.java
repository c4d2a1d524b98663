package com.evrovan.toptennews.event;

/**
 * Single public flag; defaults to false until assigned.
 */
public class LoginStateEvent {public boolean visible ;};
