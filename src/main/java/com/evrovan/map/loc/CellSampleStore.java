/*
 * Collects cell records, each an int array whose first element is a type from 1 to 5, into lists
 * grouped under a string key, skipping records whose identifiers were already seen. addCell checks
 * the length and values each type needs and builds both the dedupe key and the group key,
 * addToBucket creates each list on first use, and getBuckets exposes the grouped lists.
 */
package com.evrovan.map.loc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按键分组保存小区信息，同一小区只记录一次
 */
final class CellSampleStore {

    private final Map samplesByKey = new HashMap();//按键分组的小区信息
	private final Set seenKeys = new HashSet();//已记录的小区标识，用于去重，成员为String

	public final boolean isEmpty() {
		return this.samplesByKey.size() == 0;
	}
	
	public final Collection getBuckets() {
		return this.samplesByKey.values();
	}
	
	private void addToBucket(final String key, int[] a) {
		List x = (List) this.samplesByKey.get(key);
		if (x == null) {
			this.samplesByKey.put(key, x = new ArrayList());
		}
		x.add(a);
	}

	/**
	 * 添加一条小区信息，a[0]为小区类型；已记录过的小区被忽略
	 * @param a
	 */
	public final void addCell(int[] a) {
		
		if (a.length == 0)
			return;
		// Types 1 and 4 need seven elements and identify a cell by the pair a[5], a[6]; both
		// orders are recorded, so (7, 9) later blocks (9, 7). Records group by a[3] and a[4].
		if (a[0] == 1) {
			if (a.length == 7) {
				if ((a[5] != Integer.MAX_VALUE)&&(a[6] != Integer.MAX_VALUE)) {
					int k1 = a[5];
					int k2 = a[6];
					if (this.seenKeys.contains(k1+"_"+k2)) {
						;
					} else {
						this.seenKeys.add(k1+"_"+k2);
						this.seenKeys.add(k2+"_"+k1);
						this.addToBucket("1_" + a[3] + "_" + a[4], a);
					}
				}
			}
		} else if (a[0] == 2) {
			// Types 2 and 5 identify a cell by a[5] alone under one psc_ prefix, so a value seen
			// as type 2 also blocks it as type 5; 0 and Integer.MAX_VALUE are skipped.
			if (a.length == 6) {
				if ((a[5] != Integer.MAX_VALUE)&&(a[5] != 0)) {
					String key = "psc_"+a[5];
					if (this.seenKeys.contains(key)) {
						;
					} else {
						this.seenKeys.add(key);
						this.addToBucket("2_" + a[3] + "_" + a[4], a);
					}
				}
			}
		} else if (a[0] == 3) {
			if (a.length == 6) {
				// Type 3 dedupes on a[3], a[4] and a[5] together and puts each new record in the
				// single bucket "3_".
				String key = a[3]+"_"+a[4]+"_"+a[5];
				if (this.seenKeys.contains(key)) {
					;
				} else {
					this.seenKeys.add(key);
					this.addToBucket("3_", a);
				}
			}
		} else if (a[0] == 4) {
			// Uses the same pair keys as type 1, so a pair already seen there is skipped here too.
			if (a.length == 7) {
				if ((a[5] != Integer.MAX_VALUE)&&(a[6] != Integer.MAX_VALUE)) {
					int k1 = a[5];
					int k2 = a[6];
					if (this.seenKeys.contains(k1+"_"+k2)) {
						;
					} else {
						this.seenKeys.add(k1+"_"+k2);
						this.seenKeys.add(k2+"_"+k1);
						this.addToBucket("4_" + a[3] + "_" + a[4], a);
					}
				}
			}
		} else if (a[0] == 5) {
			if (a.length == 6) {
				if ((a[5] != Integer.MAX_VALUE)&&(a[5] != 0)) {
					String key = "psc_"+a[5];
					if (this.seenKeys.contains(key)) {
						;
					} else {
						this.seenKeys.add(key);
						this.addToBucket("5_" + a[3] + "_" + a[4], a);
					}
				}
			}
		}
		
	}

}
