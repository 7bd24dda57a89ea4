package com.alvetro.niuwa.module.video.render.listener;

import com.alvetro.niuwa.module.video.render.model.RenderInfo;

/**
 * Told when a renderer appears on the network or leaves it.
 */
public interface IGetRenderListener {

    void onGetRender(RenderInfo renderInfo);

    void onRemoveRender(String renderName);
}
