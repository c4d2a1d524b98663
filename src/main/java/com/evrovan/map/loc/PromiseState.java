/*
 * The three states of a one-shot result; ScanFuture uses pending and resolved.
 */
package com.evrovan.map.loc;

enum PromiseState {
    pending,
    resolved,
    rejected
}
