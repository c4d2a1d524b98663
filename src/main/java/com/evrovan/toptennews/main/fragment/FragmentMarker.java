/*
 * Marker interface that declares no methods; implementing it only tags a type.
 */
package com.evrovan.toptennews.main.fragment;

public interface FragmentMarker {
}
