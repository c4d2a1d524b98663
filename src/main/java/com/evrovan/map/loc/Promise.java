/*
 * Settles at most once. The first resolve or reject wins, and later calls do nothing. Every method
 * holds the promise's lock, and listeners run on the settling thread while that lock is held. then
 * returns the same promise rather than a new one, so it cannot chain transformed values.
 */
package com.evrovan.map.loc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 线程安全的一个Future模式中的Promise部分实现
 */
class Promise {

	private PromiseState state = PromiseState.pending;
	private List resolveCallbacks = new LinkedList();
	private List rejectCallbacks = new LinkedList();
	private Object value = null;
	private Object reason = null;

	public final synchronized boolean isResolved() {
		return state == PromiseState.resolved;
	}

	public final synchronized boolean isRejected() {
		return state == PromiseState.rejected;
	}

	public final synchronized boolean isSettled() {
		return state == PromiseState.rejected || state == PromiseState.resolved;
	}

	public final synchronized Object getRejectReason() {
		return reason;
	}

	/**
	 * On a rejected promise the listener is dropped without being called.
	 */
	public final synchronized Promise whenResolved(ResultCallback2 listener) {
		if (isResolved()) {
			listener.onResult(this.value);
		} else if (!isRejected()) {
			resolveCallbacks.add(listener);
		}
		return this;
	}

	/**
	 * On a resolved promise the listener is dropped without being called.
	 */
	public final synchronized Promise whenRejected(ResultCallback2 listener) {
		if (isRejected()) {
			listener.onResult(this.reason);
		} else if (!isResolved()) {
			rejectCallbacks.add(listener); 
		}
		return this;
	}

	public final synchronized Promise then(ResultCallback2 success,
			ResultCallback2 fail) {
		return this.whenResolved(success).whenRejected(fail);
	}

	/**
	 * Stored listeners run in registration order and are then cleared, so none runs twice.
	 */
	public final synchronized Promise resolve(Object value) {
		if (!isSettled()) {
			this.value = value;
			this.state = PromiseState.resolved;
			Iterator itor = resolveCallbacks.iterator();
			while (itor.hasNext()) {
				ResultCallback2 callback = (ResultCallback2) itor.next();
				callback.onResult(value);
			}
			resolveCallbacks.clear();
		}
		return this;
	}

	public final synchronized Promise reject(Object reason) {
		if (!this.isSettled()) {
			this.reason = reason;
			this.state = PromiseState.rejected;
			Iterator itor = rejectCallbacks.iterator();
			while (itor.hasNext()) {
				ResultCallback2 obj = (ResultCallback2) itor.next();
				obj.onResult(reason);
			}
			rejectCallbacks.clear();
		}
		return this;
	}

}
