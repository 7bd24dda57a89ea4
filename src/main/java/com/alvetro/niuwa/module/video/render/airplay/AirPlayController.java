package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.module.video.render.listener.IRenderAction;

/**
 * Casting through AirPlay.
 */
public interface AirPlayController extends IRenderAction {
}
