/*
 * Empty nested interfaces that name the ICtrCommand, CORE and Lbs groups; they declare no
 * constants.
 */
package com.evrovan.udp.push.common;

public class Constants {
    public static interface ICtrCommand {

        public static interface CORE {

        }

        public static interface Lbs {

        }

    }

}
