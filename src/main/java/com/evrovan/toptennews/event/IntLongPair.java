/*
 * Public mutable pair of primitives, both filled by the two-argument constructor.
 */
package com.evrovan.toptennews.event;

//Integer - code ; Long - time.
public class IntLongPair {
    public int code ;
    public long time ;
    public IntLongPair(int code,long time ){ this.code = code ; this.time = time ; }
};
