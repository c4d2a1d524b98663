/*
 * Holds one shared instance of each dispatcher, created once in the static initializer and
 * returned by the two getters.
 */
package com.evrovan.toptennews.common.b.e.c;

public class Dispatchers {
	
	private static Dispatcher direct;
	private static Dispatcher builder;
	
	static{
		direct = new DirectDispatcher();
		builder= new BuilderDispatcher();
	}
	public static Dispatcher getDirect(){
		return direct;
	}
	public static Dispatcher getBuilder(){
		return builder;
	}
}
