/*
 * Passes each result through unchanged while holding the filter's lock.
 */
package com.evrovan.map.loc;

import java.util.LinkedList;

/**
 * 定位结果过滤类，目前直接返回原结果。
 */
final class ResultFilter {
	private LinkedList queue = new LinkedList();

	public final synchronized LocResult filter(LocResult result) {
		return result;
	}
}
