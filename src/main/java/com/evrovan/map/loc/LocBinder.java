/*
 * Binder that holds a reference to SGLocService, giving bound callers access to that service
 * instance.
 */
package com.evrovan.map.loc;

import android.os.Binder;

final class LocBinder extends Binder {
    final SGLocService service;
    LocBinder(SGLocService service) {
        this.service = service;
    }
}
