package com.alvetro.niuwa.recorder.audio;

/**
 * Sample formats a recording can use.
 */
public enum PCMFormat {
    PCM_8BIT, PCM_16BIT
}
