/*
 * Routes package log messages through the LogPrinter held in NetworkHolder. The static initializer
 * installs that printer, so it is in place before the first log call made through this class; it
 * also looks up Log's two-string methods by priority, the seven-slot array reaching ERROR at index
 * 6.
 */
package com.evrovan.map.loc;

import android.util.Log;

import java.lang.reflect.Method;

final class LocLog {
	
	public static void info(String msg) {
		log(android.util.Log.DEBUG, "locate", msg);
	}
	
	private static Method[] logMethods = new Method[7];
	static {
	    try {
	        logMethods[Log.VERBOSE] = Log.class.getMethod("v", 
	                String.class, String.class); // String tag, String msg
	        logMethods[Log.DEBUG] = Log.class.getMethod("d", 
	                String.class, String.class); // String tag, String msg
	        logMethods[Log.INFO] = Log.class.getMethod("i", 
	                    String.class, String.class); // String tag, String msg
	        logMethods[Log.WARN] = Log.class.getMethod("w", 
	                   String.class, String.class); // String tag, String msg
	        logMethods[Log.ERROR] = Log.class.getMethod("e", 
	                    String.class, String.class); // String tag, String msg
	    } catch (NoSuchMethodException exp) {
	    }
	    
	    NetworkHolder.logPrinter = new LogPrinter();
	}
	
	/**
	 * Messages are dropped silently while no printer is installed.
	 */
	public static void log(int level, String tag, String msg) {
        if (NetworkHolder.logPrinter != null) {
            NetworkHolder.logPrinter.log(level, tag, msg);
        }
    }
}
