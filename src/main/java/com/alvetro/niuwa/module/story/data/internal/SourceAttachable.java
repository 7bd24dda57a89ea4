package com.alvetro.niuwa.module.story.data.internal;

/**
 * Data that remembers where it was loaded from (server, cache, offline store).
 */
public interface SourceAttachable {

    String getSource();

    void setSource(String source);
}
