/*
 * A native game screen that uses download popup style 1001.
 */
package com.alvetro.niuwa.module.game;

public class McPhNativeGameActivity extends NativeGameActivity {

    /**
     * 返回下载页面的显示样式
     */
    @Override
    public int getDownloadPopDialogStyle() {
        return 1001;
    }

}
