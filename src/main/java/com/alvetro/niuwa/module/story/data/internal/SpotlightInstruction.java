/*
 * Parses one colon-separated instruction whose three parts are duration, offset and span in that
 * order, and chains it onto the previous instruction so that its start follows on from the
 * previous end and offsets add up.
 */
package com.alvetro.niuwa.module.story.data.internal;

import com.alvetro.niuwa.common.util.StringUtils;

import org.jetbrains.annotations.Nullable;

public class SpotlightInstruction {
    public long start = 0;
    public long end = 0;
    public int offset = 0;
    public int span = 0;
    public long duration = 0;
    public SpotlightInstruction(String instruction, @Nullable SpotlightInstruction prev) {
        String [] components = instruction.split(":");
        // With any other part count, all three values stay 0, and a part for which
        // extractFirstNumber yields an empty string also becomes 0.
        if (components.length == 3) {
            duration = StringUtils.extractFirstNumber(components[0]).equals("") ?
                    0 : Long.parseLong(StringUtils.extractFirstNumber(components[0]));
            offset = StringUtils.extractFirstNumber(components[1]).equals("") ?
                    0 : Integer.parseInt(StringUtils.extractFirstNumber(components[1]));
            span = StringUtils.extractFirstNumber(components[2]).equals("") ?
                    0 : Integer.parseInt(StringUtils.extractFirstNumber(components[2]));
        }
        // Example: prev end 500 and duration 300 give start 500 and end 800, and an offset of 2
        // after a prev offset of 4 becomes 6; with no prev, start and end both stay 0.
        if (prev != null) {
            this.start = prev.end;
            this.end = prev.end + duration;
            this.offset += prev.offset;
        }
    }
}
