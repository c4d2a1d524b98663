/*
 * Callback run when the scanner's access-point future resolves; it ignores the value and clears
 * pendingApResult on the owning scanner.
 */
package com.evrovan.map.loc;

/**
 * 在AP关闭完成后提供的修饰任务（异步回调）
 */
final class ApClearCallback implements ResultCallback2 {
    private WifiScanner owner;

    ApClearCallback(WifiScanner scanner) {
        owner = scanner;
    }

    @Override
    public final void onResult(Object obj) {
        owner.pendingApResult = null;
    }
}
