/*
 * Names the directories used for cached picks and builds the FileProvider authority by appending
 * .fileprovider to the package name, so com.example.app gives com.example.app.fileprovider.
 */
package com.valrovan.h5frame.filechoose;

import android.content.Context;

public class Configs {
    public static final String APP_DIR = "file_choose";
    public static final String IMAGES_DIR = "images";
    public static final String FILES_DIR = "files";

    public static String getFileProvider(Context context) {
        return context.getPackageName()+".fileprovider";
    }
}
