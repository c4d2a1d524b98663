/*
 * Finds the k-th smallest value of an int array with randomized quickselect, working on a copy so
 * the caller's array is left unchanged. selectKth checks k, allowing negative values counted from
 * the end, then quickSelect calls partition and recurses into the side holding the target index
 * until the target rank falls on the pivot's run.
 */
package com.evrovan.m.android.t.l.util;

import java.util.Random;

public class AlgorithmUtil {

    public static int selectKth(int[] ints, int k)
            throws IllegalArgumentException {
        if (ints == null || ints.length == 0)
            throw new IllegalArgumentException();
        if (k < 0) {
            // Negative k counts from the end: with 5 elements, k = -1 becomes 4, the largest.
            k += ints.length;
        }
        if (k < 0 || k >= ints.length)
            throw new IllegalArgumentException();

        ints = ints.clone();
        return quickSelect(ints, 0, ints.length, k, 0, 0);
    }

    /**
     * Returns {final pivot index, number of elements equal to the pivot}; the range l..r is
     * half-open, so r - l must be positive for nextInt.
     */
    private static int[] partition(int[] ints, int l, int r) {
        // choose pivot, randomly
        int index = new Random().nextInt(r - l) + l;
        int temp;
        int pivot = ints[index];
        // move pivot to the end temporarily
        ints[index] = ints[r - 1];
        ints[r - 1] = pivot;

        // count tallies the pivot and its duplicates; they are not moved beside it, but ranks
        // pivotStart through pivotStart + count - 1 all hold the pivot value in sorted order.
        int count = 1;

        int i = l - 1;
        for (int j = l; j < r - 1; j++) {

            if (ints[j] < pivot) {
                i++;
                temp = ints[i];
                ints[i] = ints[j];
                ints[j] = temp;
            } else if (ints[j] == pivot) {
                count++;
            }
        }
        // insert pivot to final index and return
        ints[r - 1] = ints[i + 1];
        ints[i + 1] = pivot;

        int[] result = new int[2];
        result[0] = i + 1;
        result[1] = count;
        return result;
    }

    private static int quickSelect(int[] ints, int l, int r, int target,
            int pivotStart, int pivotEnd) {
        int[] pivotIndex = partition(ints, l, r);

        pivotStart = pivotIndex[0];
        pivotEnd = pivotIndex[0] + pivotIndex[1] - 1;

        assert pivotStart >= l && pivotStart < r;
        // valid pivotIndex
        if (pivotStart > target) {
            return quickSelect(ints, l, pivotStart, target, pivotStart,
                    pivotStart + 1);
        }

        // Reached with target >= pivotStart; e.g. [3,1,3,2] with pivot 3 gives pivotStart 2 and
        // pivotEnd 3, so target 2 returns 3 here while target 3 goes on to the right side.
        if (pivotEnd > target) {
            return ints[pivotStart];
        }

        // target in right
        if (pivotStart < target) {
            return quickSelect(ints, pivotStart + 1, r, target, pivotStart,
                    pivotEnd);
        }

        return ints[pivotStart];

    }

}
