/*
 * Holds a list of Long values in one public field.
 */
package com.evrovan.plus.model.report;

import java.util.List;

public class ActiveTimes {
    public List<Long> active;
}
