package com.alvetro.niuwa.module.story.data.internal;

/**
 * One page of the reader: the cover, a story page or the page after the story.
 */
public abstract class Page {
}
