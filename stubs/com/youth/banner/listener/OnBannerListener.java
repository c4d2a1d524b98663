// Stand-in for Youth Banner 1.4's OnBannerListener (that version is not served on Maven Central).
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the 0-based index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
