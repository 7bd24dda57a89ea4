package com.alvetro.niuwa.module.webview;

/**
 * The in-app web page in landscape (purchase and report pages opened from the landscape
 * roadmaps and lessons); the manifest fixes its orientation.
 */
public class InterwebLandscapeActivity extends InternalWebActivity {
}
