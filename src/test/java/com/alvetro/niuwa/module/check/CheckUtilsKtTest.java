/*
 * Passes fixed state strings to the two mapping functions and compares each result with the
 * expected icon resource or label.
 */
package com.alvetro.niuwa.module.check;

import static org.junit.Assert.assertEquals;

import com.alvetro.niuwa.R;

import org.junit.Test;

/** The roadmap's check-in badge shows each check-in state with its own icon and report label. */
public class CheckUtilsKtTest {

    @Test
    public void eachStateHasItsIconAndLabelAndUnknownCountsAsNotJoined() {
        assertEquals(R.drawable.icon_daka_4, CheckUtilsKt.getStateRes("success"));
        assertEquals(R.drawable.icon_daka_3, CheckUtilsKt.getStateRes("checked"));
        assertEquals(R.drawable.icon_daka_2, CheckUtilsKt.getStateRes("unchecked"));
        assertEquals(R.drawable.icon_daka_1, CheckUtilsKt.getStateRes("unjoin"));
        // A null state gets the same icon as "unjoin".
        assertEquals(R.drawable.icon_daka_1, CheckUtilsKt.getStateRes(null));
        assertEquals("GetGift", CheckUtilsKt.getAmplitudeState("success"));
        assertEquals("HasCheckIn", CheckUtilsKt.getAmplitudeState("checked"));
        assertEquals("NotCheckIn", CheckUtilsKt.getAmplitudeState("unchecked"));
        // A string outside the three known states maps to NonTask; the label for "unjoin" is not
        // checked here.
        assertEquals("NonTask", CheckUtilsKt.getAmplitudeState("other"));
    }
}
