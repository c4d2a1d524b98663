/*
 * Maps string keys to integer counts, alongside a boxed start value.
 */
package com.evrovan.plus.model.report;

import java.util.Map;

public class StartCounts {
    public Map<String, Integer> counts;
    public Long start;
}
