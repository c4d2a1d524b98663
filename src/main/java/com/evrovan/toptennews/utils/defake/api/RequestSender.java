/*
 * Contract for a check that returns a boolean flag for a time-zone offset and a path, and may fail
 * with IOException.
 */
package com.evrovan.toptennews.utils.defake.api;

import java.io.IOException;

public interface RequestSender {
	boolean checkFlag(int timezoneOffset, String path) throws IOException;
}
