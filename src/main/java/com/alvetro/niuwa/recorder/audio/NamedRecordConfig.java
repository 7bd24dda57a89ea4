/*
 * A RecordConfig named by a prefix alone, with default directory, bitrate and mono mode.
 */
package com.alvetro.niuwa.recorder.audio;

public class NamedRecordConfig extends RecordConfig {

    public NamedRecordConfig(String fileNamePrefix) {
        super(fileNamePrefix, DEFAULT_STORAGE_DIR, DEFAULT_BITRATE, MODE_MONO);
    }
}
