/*
 * Stores lists of ints as consecutive 4-byte big-endian values in a file and reads them back,
 * either the whole list or only the last value. The two readers share one static RandomAccessFile.
 * Each reader first closes any handle still open, then opens the path in read-write mode.
 * closeFile releases the handle. The writer uses its own stream and leaves the shared handle
 * alone.
 */
package com.galvovex.apabikit.domain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * read and write int lists stored in files
 * 
 */
public class IntFileStore {

    private static RandomAccessFile file = null;

    /**
     * Return int index list with file path as param
     * 
     * @param path
     * @return
     */
    public static List readIntList(String path) {
        List intArrays = null;
        try {
            closeFile();
            // Mode "rw" creates a missing file, so a path that does not exist yields an empty list
            // rather than an error.
            file = new RandomAccessFile(path, "rw");
            intArrays = new ArrayList();
            if (file != null) {
                // Steps through 4-byte records while a whole int remains. A 10-byte file gives
                // offsets 0 and 4, so two values, and its trailing 2 bytes are ignored.
                for (int i = 0; i <= file.length() - 4; i = i + 4) {
                    file.seek(i);
                    intArrays.add(Integer.valueOf(file.readInt()));
                }
            }
        } catch (Exception e) {
            closeFile();
            e.printStackTrace();
        }
        // The result is null only when opening fails before the list is created; a read error
        // after that returns the values read so far.
        return intArrays;
    }

    /**
     * close file stream
     */
    public static void closeFile() {
        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Write to file with int index list
     * 
     * @param ls
     *            int list
     * @param path
     *            write to where
     */
    public static void writeIntList(List ls, String path) {
        File saveFile = new File(path);
        DataOutputStream out;
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // FileOutputStream truncates the file, so the new list replaces the old contents
            // entirely.
            out = new DataOutputStream(new FileOutputStream(saveFile));
            for (int i = 0; i < ls.size(); i++) {
                out.writeInt(((Integer) ls.get(i)).intValue());
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read the last item in index list
     * 
     * @param path
     * @return
     */
    public static int readLastInt(String path) {
        // 1 is returned when reading fails, for example on a file shorter than 4 bytes, where
        // seeking to a negative offset throws.
        int data = 1;
        try {
            closeFile();
            file = new RandomAccessFile(path, "rw");
            if (file != null) {
                file.seek(file.length() - 4);
                data = file.readInt();
            }
        } catch (Exception e) {
            closeFile();
            e.printStackTrace();
        }
        return data;
    }
}
