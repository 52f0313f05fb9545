/*
 * Produces a UTF-16LE copy of a text file. convertFile detects the source encoding and has
 * TXTBadDataProcess write a cleaned copy to an intermediate path. writeUtf16File then reads that
 * copy through TxtDocument block by block and appends each block as UTF-16LE bytes. The
 * intermediate file is deleted afterwards. If the converted file already exists, its path is
 * returned without converting again.
 */
package com.galvovex.apabikit.domain.doc.d.c;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.d.b.CharsetDetector;
import com.galvovex.apabikit.domain.doc.d.b.FileCharsetDetector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.txtkit.TXTBadDataProcess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TxtFileConverter {
    private Context context = null;

    /**
     * Codes passed to skipBadData. encodingCode never returns 4 or 5.
     */
    public final int ENCODING_GBK = 0;
    public final int ENCODING_UTF16LE = 1;
    public final int ENCODING_UTF16BE = 2;
    public final int ENCODING_UTF8 = 3;
    public final int ENCODING_EXTRA_1 = 4;
    public final int ENCODING_EXTRA_2 = 5;

    public TxtFileConverter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Any unrecognised name, including the empty string, maps to the GBK code.
     */
    private int encodingCode(String encoding) {
        int code = ENCODING_GBK;
        if (encoding.equals("GBK")) {
            code = ENCODING_GBK;
        } else if (encoding.equals("UTF-16LE")) {
            code = ENCODING_UTF16LE;
        } else if (encoding.equals("UTF-16BE")) {
            code = ENCODING_UTF16BE;
        } else if (encoding.equals("UTF-8")) {
            code = ENCODING_UTF8;
        }
        return code;
    }

    public String convertFile(String filePath) {
        CharsetDetector detector = new FileCharsetDetector();
        String newPath = FileUtil.txtConvertFilePath(this.context, filePath);
        File newFile = new File(newPath);
        // An existing output file is reused as is, so a changed source is not converted again
        // under the same output path.
        boolean isFileExist = newFile.isFile() && newFile.exists();
        if (!isFileExist) {
            File file = new File(filePath);
            if (!file.isFile()) {
                // A source that is not a regular file yields the empty string.
                newPath = "";
            } else {

                String encoding = "";
                try {
                    // If detection fails, encoding stays "" for both skipBadData and the reader.
                    encoding = detector.detect(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String oldPath = FileUtil.txtProccessBadDataPath(this.context, filePath);
                TXTBadDataProcess badDataProcess = new TXTBadDataProcess();
                long time = System.currentTimeMillis();
                badDataProcess.skipBadData(filePath, oldPath, encodingCode(encoding));
                Log.e("TXTFileConvert", "skipBadData cost:" + (System.currentTimeMillis() - time));

                time = System.currentTimeMillis();
                // The returned path is derived from the intermediate path, not from filePath. It
                // is null if the reader cannot open that file.
                newPath = writeUtf16File(oldPath, encoding);
                Log.e("TXTFileConvert", "openFile cost:" + (System.currentTimeMillis() - time));

                // The intermediate file is removed whether or not writing succeeded.
                File oldFile = new File(oldPath);
                if (oldFile.isFile() && oldFile.exists()) {
                    oldFile.delete();
                }
            }
        }
        return newPath;
    }

    private TxtDocument mFileReader;

    /**
     * Returns null when TxtDocument cannot open the file. It still returns the output path after
     * an IOException while writing.
     */
    public String writeUtf16File(String filePath, String encoding) {
        String newFilePath = null;

        long time = System.currentTimeMillis();
        // A fresh reader is opened on each call for the given file.
        mFileReader = null;
        if (mFileReader == null) {
            mFileReader = new TxtDocument();

            if (!mFileReader.open(filePath, encoding)) {
                Log.e("TXTFileConvert", "mFileReader.openFile failed!");
                return newFilePath;
            }

        }
        Log.e("TXTFileConvert", "openFile init cost:" + (System.currentTimeMillis() - time));

        newFilePath = FileUtil.txtConvertFilePath(this.context, filePath);
        Log.e("TXTFileConvert", "newFile:" + newFilePath);
        try {
            // Opened in append mode, so any bytes already at this path stay ahead of the new data.
            FileOutputStream fout = new FileOutputStream(newFilePath, true);

            time = System.currentTimeMillis();
            while (!mFileReader.isEof()) {
                time = System.currentTimeMillis();
                long time1 = System.currentTimeMillis();
                String readData = mFileReader.readNextBlock();
                Log.e("TXTFileConvert", "openFile readNextBlockData cost:" + (System.currentTimeMillis() - time1));

                // An empty block before end of file is skipped and reading goes on. An empty block
                // at end of file ends the loop.
                if (readData == null || readData.length() == 0) {
                    if (mFileReader.isEof()) {
                        break;
                    } else {
                        Log.e("TXTFileConvert", "readNextBlockData is NULL, isFileEndReached false");
                        continue;
                    }
                }

                byte[] data = FileUtil.convertByteArray4UTF16LE(readData);
                if (data != null && data.length != 0) {
                    fout.write(data);
                }

            }
            fout.close();

            Log.e("TXTFileConvert", "openFile while cost:" + (System.currentTimeMillis() - time));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("writeFile", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("writeFile", "IOException");
        }

        return newFilePath;
    }

}
