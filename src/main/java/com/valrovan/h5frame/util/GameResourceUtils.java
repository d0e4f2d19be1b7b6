/*
 * Deletes, reads, lists and writes files in a game_resources folder under the app's internal files
 * directory, and reports each outcome through a callback called on the calling thread before the
 * method returns. getDir creates the folder on every call, so no operation needs a setup step
 * first. File names are joined to that folder exactly as given.
 */
package com.valrovan.h5frame.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

/**
 * 游戏资源文件读写，文件都放在应用私有目录的game_resources下。
 * 回调code：0成功，-1失败(data为失败原因)
 */
public class GameResourceUtils {

    private static final String DIR_NAME = "game_resources";

    public interface DeleteResourcesCallback {
        void result(int code, String key);
    }

    public interface ReadResourceFileCallback {
        void result(int code, String data);
    }

    public interface ReadFileListCallback {
        void result(int code, String data);
    }

    public interface WriteResourceFileCallback {
        void result(int code, String data);
    }

    /**
     * The mkdirs result is ignored: it is false when the folder already exists, which is the usual
     * case.
     */
    private static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    public static void deleteFile(Activity activity, String name, DeleteResourcesCallback callback) {
        // File.delete returns false both for a missing file and for one that cannot be removed,
        // and both take the -1 branch.
        if (new File(getDir(activity), name).delete()) {
            callback.result(0, name);
        } else {
            callback.result(-1, "not found");
        }
    }

    /**
     * data为UTF-8读出的文件内容
     */
    public static void readFile(Activity activity, String name, boolean isText, boolean isCache, ReadResourceFileCallback callback) {
        String data;
        // try-with-resources closes the stream, which readFile2String leaves to its caller.
        try (InputStream is = new FileInputStream(new File(getDir(activity), name))) {
            data = FileUtils.readFile2String(is, "UTF-8");
        } catch (IOException e) {
            // Any IO failure, including a missing file (FileNotFoundException), reports -1 with
            // the exception message.
            callback.result(-1, e.getMessage());
            return;
        }
        callback.result(0, data);
    }

    /**
     * data为文件名的JSON数组
     */
    public static void readFileList(Activity activity, ReadFileListCallback callback) {
        JSONArray names = new JSONArray();
        for (String name : getDir(activity).list()) {
            names.put(name);
        }
        callback.result(0, names.toString());
    }

    /**
     * 成功时data为文件名
     */
    public static void writeFile(Activity activity, String name, byte[] bytes, boolean isCache, WriteResourceFileCallback callback) {
        // FileOutputStream creates the file or truncates an existing one, so the write replaces
        // the whole content.
        try (OutputStream os = new FileOutputStream(new File(getDir(activity), name))) {
            os.write(bytes);
        } catch (IOException e) {
            callback.result(-1, e.getMessage());
            return;
        }
        callback.result(0, name);
    }
}
