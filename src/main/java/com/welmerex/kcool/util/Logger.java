/*
 * Wraps android.util.Log behind one tag and a global switch, and appends timestamped lines to a
 * log file on external storage. The printLog flag, changed through setPrintLog, gates v, d, i, w,
 * e and debugMessage. debugMessage prints through d before writing the file, and takes its stamp
 * from getCurrentDateAndTime. The LogShowTotal pair splits long text into LOG_MAXLENGTH chunks for
 * Log.e and is gated by its own isPrintLog flag instead.
 */
package com.welmerex.kcool.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 调试打印接口
 *
 */
public class Logger {
    /** logtag */
    public static final String LOGTAG = "KCOOL";
    /** 日志打印开关 */
    public static boolean printLog = true;
    /**本地日志文件名*/
    public static final String LOGFILE = "kcool.txt";

    /**
     * 设置是否可以打印Log
     *
     */
    public static void setPrintLog(boolean printer) {
        // Only printLog changes here; the LogShowTotal methods read isPrintLog and ignore this
        // switch.
        printLog = printer;
    }

    /**
     * 打印Log.v.
     *
     */
    public static void v(String logMe) {
        if (printLog) {
            Log.v(LOGTAG, logMe);
        }
    }

    /**
     * 打印Log.e.
     *
     */
    public static void e(String logMe) {
        if (printLog) {
            Log.e(LOGTAG, logMe);
        }
    }

    /**
     * 打印Log.e，附带异常信息.
     *
     */
    public static void e(String logMe, Exception ex) {
        if (printLog) {
            Log.e(LOGTAG, logMe, ex);
        }
    }

    /**
     * 打印Log.i.
     *
     */
    public static void i(String logMe) {
        if (printLog) {
            Log.i(LOGTAG, logMe);
        }
    }

    /**
     * 打印Log.w.
     *
     */
    public static void w(String logMe) {
        if (printLog) {
            Log.w(LOGTAG, logMe);
        }
    }

    /**
     * 打印Log.d.
     *
     */
    public static void d(String logMe) {
        if (printLog) {
            Log.d(LOGTAG, logMe);
        }
    }

    /**
     * 打印日志，并写到日志文件.
     *
     */
    public static synchronized void debugMessage(String logMessage) {
        if (!printLog) {
            return;
        }
        // Logcat gets the message first, so it is still printed when the file write below fails or
        // is skipped.
        d(logMessage);

        // The file is written only when the external storage root path is non-empty and readable;
        // otherwise the method returns after the logcat output.
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();// 返回外部存储器SD卡的根目录
        if (sdpath == null || sdpath.trim().length() == 0 // 判断sd是否存在
                || !new File(sdpath).canRead()) { 
            return;
        } else {
            File fi = ActivityUtil.createFile(Global.External_Storage_Directory_LogPath
                    + LOGFILE);
            if (fi != null) {
                try {
                    // Caps the file near 2 MB: once its length passes 2100000 bytes it is deleted
                    // and recreated empty below, so all older lines are dropped at once rather
                    // than trimmed.
                    if (fi.length() > 2100000L) {
                    fi.delete();
                }
                    if (!fi.exists()) {
                        // Parent folders must exist before createNewFile, or the exception would
                        // end in the catch and the line would not be written.
                        File parent = fi.getParentFile();
                        if (!parent.exists()) {
                             parent.mkdirs();
                        }
                        fi.createNewFile();
                    }
                    // Append mode, so each call adds one line after the existing content.
                    FileOutputStream os = new FileOutputStream(fi, true);
                    StringBuffer _sb = new StringBuffer(); 
                    String strTime = getCurrentDateAndTime(0);
                    // Each line is three spaces, the timestamp, three spaces, the message, four
                    // spaces, then CRLF.
                    _sb.append("   " +strTime);
                    _sb.append("   "+logMessage).append("    ");
                    _sb.append("\r\n");

                    try {
                        os.write(_sb.toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the platform default charset if UTF-8 is rejected.
                        os.write(_sb.toString().getBytes()); 
                    }
                    os.close();
                } catch (Exception e) {
                   
                }
            }
        }
    }

   
    private static String getCurrentDateAndTime(long curTime) { 
        String current = "";

        try {
            // Zero means the current time; debugMessage always passes 0, so the stamp is the
            // moment of writing, in the default time zone.
            if (curTime == 0) {
                curTime = System.currentTimeMillis();
            }

            SimpleDateFormat sf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(curTime);
            Date date = mCalendar.getTime();
            current = sf.format(date);
           
        } catch (Exception e) {
            
        }

        // Empty string if building or formatting the date threw.
        return current;
    }

    private static boolean isPrintLog = true;
    /**
     * Chunk length in characters for the LogShowTotal methods.
     */
    private static int LOG_MAXLENGTH = 2000;

    public static void LogShowTotal(String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            // Tags are numbered by chunk: a 4500-character message prints 0–2000 as shitou___0,
            // 2000–4000 as shitou___1 and 4000–4500 as shitou___2, then breaks. The loop ends
            // after 100 chunks, so at most 200000 characters are printed; a null msg throws.
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度
                if (strLength > end) {
                    Log.e("shitou___" + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e("shitou___" + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void LogShowTotal(String type, String msg) {
        if (isPrintLog) {
            int strLength = msg.length();
            int start = 0;
            int end = LOG_MAXLENGTH;
            // Same chunking as the one-argument form, but each tag is the caller's type with the
            // chunk index appended, such as type0 and type1.
            for (int i = 0; i < 100; i++) {
                // 剩下的文本还是大于规定长度
                if (strLength > end) {
                    Log.e(type + i, msg.substring(start, end));
                    start = end;
                    end = end + LOG_MAXLENGTH;
                } else {
                    Log.e(type + i, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }
}
