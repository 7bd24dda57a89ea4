package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

/**
 * Told when a casting module finds or loses a renderer.
 */
public interface IGetRenderListener {
    void onGetRender(RenderInfo renderInfo);

    void onRemoveRender(String renderKey);
}
