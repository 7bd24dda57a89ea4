package com.alvetro.niuwa.module.story.helpers;

/**
 * Static flags controlling whether published and unpublished stories are shown.
 */
public class PublishingHelper {
    /** If true, shows stories that have been published. */
    public static boolean sShowPublished = true;
    /** If true, shows stories that have not yet been published. */
    public static boolean sShowUnpublished = false;
}
