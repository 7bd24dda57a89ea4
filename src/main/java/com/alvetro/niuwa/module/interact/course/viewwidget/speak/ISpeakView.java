package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import com.alvetro.niuwa.module.interact.course.viewwidget.InterViewAction;

/**
 * The speak widget's view as its controller sees it.
 */
public interface ISpeakView extends InterViewAction {
    void changeVolumeIcon(double sound_intensity);
}
