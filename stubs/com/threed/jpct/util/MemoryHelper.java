/* Stand-in for the jPCT engine's MemoryHelper, which no registry serves. */
package com.threed.jpct.util;

public class MemoryHelper {

    public static void compact() {
        System.gc();
    }
}
