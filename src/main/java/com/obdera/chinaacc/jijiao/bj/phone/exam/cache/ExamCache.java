/*
 * Saves one exam's answering progress as a Java-serialized ExamProgress file and reads it back or
 * deletes it. The fields namespace and key pick the file. save, load and delete each rebuild the
 * same path from them, so a save, load and delete made with the same namespace and key all refer
 * to one file. The path appends "_chinaacc_temp" straight onto the external cache directory's path
 * with no separator. For namespace "u1" and key "e9" the file is
 * "<cacheDir>_chinaacc_temp/_u1/_e9".
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.cache;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.exam.model.ExamProgress;
import com.obdera.frame.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 考试进度缓存<br>
 * 说明：把答题进度序列化保存到外部缓存目录下，按 namespace 和 key 区分
 */
public class ExamCache {

    /**
     * namespace and key become the directory and file names. Callers here pass a user id and an
     * exam id.
     */
    public ExamCache(String namespace, String key, Context mContext) {
        this.namespace = namespace;
        this.key = key;
        this.context = mContext;
    }

    public void save(ExamProgress progress) {
        try {
            // The path must match the one built in load and delete, or a saved file would not be
            // found again.
            String path = context.getExternalCacheDir()
                    .getAbsolutePath()
                    + "_chinaacc_temp";
            File file = new File(path + "/_" + namespace + "/_" + key);
            // Removes an earlier save first, so the file holds only the latest progress instead of
            // a stale object.
            if (file.exists()) {
                file.delete();// 删除记录
            }
            // Creates the per-namespace directory, because createNewFile does not create missing
            // parent directories.
            FileUtil.createDir(file.getParent());
            file.createNewFile();
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
            try {
                output.writeObject(progress);
            } finally {
                output.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, when the path is a directory, or when any exception
     * occurs while reading or casting. Callers must handle a null result.
     */
    public ExamProgress load() {
        ExamProgress pg = null;
        try {
            String path = context.getExternalCacheDir()
                    .getAbsolutePath()
                    + "_chinaacc_temp";
            File file = new File(path + "/_" + namespace + "/_" + key);
            if (file.exists()) {
                if (file.isFile()) {
                    ObjectInputStream mInputStream = new ObjectInputStream(new FileInputStream(file));
                    try {
                        pg = (ExamProgress) mInputStream.readObject();
                    } finally {
                        mInputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pg;
    }

    /**
     * Unlike save and load, this method has no try block, so exceptions from building the path
     * reach the caller.
     */
    public void delete() {
        String path = context.getExternalCacheDir()
                .getAbsolutePath()
                + "_chinaacc_temp";
        File file = new File(path + "/_" + namespace + "/_" + key);
        if (file.exists()) {
            file.delete();// 删除记录
        }
    }

    /**
     * Public and mutable. Changing it after construction makes later calls use a different file.
     */
    public String namespace;

    public String key;

    public Context context;
}
