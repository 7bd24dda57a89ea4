package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.module.video.render.listener.IRenderAction;

/**
 * The AirPlay casting module.
 */
public interface AirPlayController extends IRenderAction {
}
