package com.alvetro.niuwa.module.webview.base.callback;

/**
 * What a web page asks of its screen through the JS bridge (JsScope): results, sharing, the top
 * right button, recording, section and game completion, lesson links and going back.
 */
public interface BridgeCallback {
    void dealWriteResult(String result);

    void doShare(String courseName);

    void showRightTopBtn(String text);

    void showRightTopBtn(boolean show);

    void startRecording(String fileName);

    void startRecordingPron(String sentence);

    void stopRecording();

    void onSectionCompleted(String sectionid);

    void onGameCompleted(String gameid);

    void goToLesson(String url);

    void brideGoBack();
}
