package com.evrovan.map.loc;

/**
 * 定位回调
 */
interface LocationCallback {

    /**
     * 附加位置信息回调
     */
    void onLocation(LocationFix location);

}
