package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

/**
 * Told which renderer the user picked in the renderer list.
 */
public interface IRenderChooserAction {
    void onRenderSelected(RenderInfo renderInfo);
}
