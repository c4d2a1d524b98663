/*
 * Empty generic base type for callbacks, parameterized by their subscriber type.
 */
package com.evrovan.toptennews.common.b.h;

public abstract class CallbackBase<Subscriber> {

}
