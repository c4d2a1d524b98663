/*
 * Holds an id with a map of string attributes.
 */
package com.evrovan.plus.model.report;

import java.util.Map;

public class EventRecord {
    public String id;
    public Map<String, String> attribs;
}
