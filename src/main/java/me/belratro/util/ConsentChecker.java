/*
 * A static flag shared by the whole process; it returns to false only through
 * setTargetingAllowed(false), as the test teardown does.
 */
package me.belratro.util;

public class ConsentChecker {

    private static boolean targetingAllowed;

    /**
     * False until the user consents to targeted ads.
     */
    public static boolean isTargetingAllowed() {
        return targetingAllowed;
    }

    public static void setTargetingAllowed(boolean targetingAllowed) {
        ConsentChecker.targetingAllowed = targetingAllowed;
    }
}
