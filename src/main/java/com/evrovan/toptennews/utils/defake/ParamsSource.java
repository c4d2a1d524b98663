/*
 * Contract for anything that yields a collection of string name/value pairs.
 */
package com.evrovan.toptennews.utils.defake;

import android.util.Pair;

import java.util.Collection;

public interface ParamsSource {
	Collection<Pair<String, String>> getParameters();
}
