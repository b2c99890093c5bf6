/*
 * Gives the directory that holds .ad files: the app's private files dir. UiHelper.readFile
 * resolves names against it.
 */
package com.weltevex.adpush;

import android.content.Context;

import java.io.File;

/**
 * 推送数据存放的位置
 */
public final class PushConfig {

    private PushConfig() {
    }

    // .ad文件所在的目录
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
