/*
 * Returns a random int from 0 up to bound - 1, or 0 when bound is zero or negative, which nextInt
 * would reject.
 */
package com.alvetro.niuwa.common.util.misc;

import java.util.Random;

public class RandomUtils {
    public static int randomInt(int bound) {
        if(bound <= 0) {
            return 0;
        }
        Random random = new Random();
        return random.nextInt(bound);
    }

}
