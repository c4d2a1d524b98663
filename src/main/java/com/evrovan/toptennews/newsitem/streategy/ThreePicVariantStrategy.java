/*
 * Behaves exactly like ThreePicStrategy; only the class differs.
 */
package com.evrovan.toptennews.newsitem.streategy;

public class ThreePicVariantStrategy extends ThreePicStrategy {
}
