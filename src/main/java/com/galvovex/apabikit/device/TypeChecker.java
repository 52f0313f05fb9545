/*
 * Stateless static check; zero, negative values and values above three all return false.
 */
package com.galvovex.apabikit.device;

public class TypeChecker {
    // accepts type codes 1, 2 and 3
    public static boolean isValidType(int type) {
        return type == 1 ||
               type == 2 ||
               type == 3;
    }
}
