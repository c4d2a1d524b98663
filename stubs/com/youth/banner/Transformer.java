// Stand-in for Youth Banner 1.4's Transformer (that version is not served on Maven Central): the
// page animations a banner can be given.
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.DefaultTransformer;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
}
