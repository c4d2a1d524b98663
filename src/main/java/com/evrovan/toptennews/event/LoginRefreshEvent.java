/*
 * Empty marker type with no fields; an instance carries meaning only through its type.
 */
package com.evrovan.toptennews.event;

public class LoginRefreshEvent {}
