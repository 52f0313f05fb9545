/*
 * Maps a file path to one of the integer type constants by looking only at its extension, as given
 * by FileUtil.getFileExt.
 */
package com.welmerex.kcool.reading.common;

import com.welmerex.kcool.reading.util.FileUtil;

public class FileTypeRecognizer {

    /** For unsupported file type. */
    public static final int TYPE_UNSUPPORTED = -1;

    /** For plain text. */
    public static final int TYPE_TXT = 1;   

    /** For CEBX file. */
    public static final int TYPE_CEBX = 2;

    /** For PDF file. */
    public static final int TYPE_PDF = 3;

    /** For EPUB file. */
    public static final int TYPE_EPUB = 4;

    public static final int TYPE_REFLOW = 6;
    public static final int TYPE_FIXED = 5;
    
    /**
     * Constructor.
     */
    public FileTypeRecognizer() {
    }
    
    /**
     * Checks the extension against cebx, txt, pdf and epub, ignoring case, so "PDF" and "Pdf" both
     * give TYPE_PDF (3); any other extension stays TYPE_UNSUPPORTED (-1).
     */
    public int getFileType(String filePath) {
        int fileType = TYPE_UNSUPPORTED;
        String extension = FileUtil.getFileExt(filePath);
        // A null extension returns TYPE_UNSUPPORTED before any comparison, which avoids calling
        // equalsIgnoreCase on null.
        if (extension == null) {
            return fileType;
        }
        if (extension.equalsIgnoreCase("cebx")) {
            fileType = TYPE_CEBX;
        } else if (extension.equalsIgnoreCase("txt")) {
            fileType = TYPE_TXT;
        } else if (extension.equalsIgnoreCase("pdf")){
        	fileType = TYPE_PDF;
        } else if (extension.equalsIgnoreCase("epub")) {
        	fileType = TYPE_EPUB;
        }
        return fileType;
    }
}
