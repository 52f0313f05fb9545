package com.welmerex.kcool.reading.view.bookmark;

import android.util.Xml;

import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.SystemConfiguration;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BookmarkMgrImpl extends BookmarkMgr {

	public static final String BOOKMARKTITLE = "BookmarkTitle";
	public static final String CACHEDIR = "CacheDir";
	public static final String PATH = "Path";
	public static final String TIME = "CreateTime";

	private String mFilePath = null; // absolute path to file which requires bookmark
	private String mCachedDirectory = null;
	
	private BookMarkUtil bookMarkUtil = null;
	
	public BookmarkMgrImpl(String filePath, String cacheDirectory, int fileType){
		
		// If either argument is null, the fields stay null and no BookMarkUtil is created.
		if(filePath == null || cacheDirectory == null)
			return;
		
		mFilePath = filePath;
		mCachedDirectory = cacheDirectory;
		createBookMarkUtile(fileType);		
	}
	
	@Override
	public boolean loadBookmarksRecord() {
		return false;
	}

	@Override
	public boolean saveBookMarkRecord() {
		return false;
	}
	
	private void createBookMarkUtile(int fileType) {
	}

	public String getFilePath() {
		return this.mFilePath;
	}

	private String getCacheDir() {
		return mCachedDirectory;
	}
	
	/**
	 * Creates <cacheDir>/<bookmark folder name> if it's missing, and returns true only if it
	 * exists afterwards.
	 */
	private boolean prepareStorage(){
		String bookmarksFolderPath = getCacheDir() + File.separator + 
			SystemConfiguration.getInstance().getBookmarkFolderName();
		
		File sddir = new File(bookmarksFolderPath);
		if (!sddir.exists()) {
			sddir.mkdirs();
		}

		return sddir.exists();
	}

	private String getBookmarksFolder(){
		if(prepareStorage())
			return getCacheDir() + File.separator + 
				SystemConfiguration.getInstance().getBookmarkFolderName();
		else {
			return null;
		}
	}

	/**
	 * Builds <bookmark folder>/<unique name of the book path>.xml, or null if the folder can't be
	 * made or the unique name is empty.
	 */
	private String getStorageFilePath() {
		String ret = null;
		
		String bookmarksFolderPath = getBookmarksFolder();
		if (bookmarksFolderPath != null) {			
			String uniqueStr = FileUtil.getUniqueFileName(mFilePath);
			if (uniqueStr.length() != 0)
			ret = bookmarksFolderPath + File.separator + uniqueStr + ".xml";
		}

		return ret;
	}
	
	/**
	 * Produces BookMarkRecords (Version="1") with a Path element followed by one MarkNode per
	 * record, in list order.
	 */
	private String getBookMarkContent() {
		//create a serializer
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			//write the xml into a string
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", 
					"BookMarkRecords");
			serializer.attribute("",
					"Version", "1");
			
			serializer.startTag("", 
					PATH);
			serializer.text(mFilePath);
			serializer.endTag("", 
					PATH);
			for (int i = 0; i < mBookMarkList.size(); i++) {
				// 创建一级子节点MarkNode
				serializer.startTag("", "MarkNode");
				// Each record's own fields are written by the BookMarkUtil.
				bookMarkUtil.doSave(serializer, mBookMarkList.get(i));
				serializer.endTag("", "MarkNode");
			}			
			// 结束节点
			serializer.endTag("", 
					"BookMarkRecords");
			serializer.endDocument();
		} catch (Exception e) {
		}

		// If serialization throws, whatever was written up to that point is returned.
		return writer.toString();
	}
	
	/**
	 * Interface for saving and restoring bookmark related information 
	 * to/from a bookmark file.
	 */
	public interface BookMarkUtil {

		/**
		 * name of the attribute in bookmark file which keeps path info.
		 */
		static final String PATH = "Path";

		/**
		 * name of the attribute in bookmark file which keeps cache dir ino.
		 */
		static final String CACHEDIR = "CacheDir";

		/**
		 * name of the attribute in bookmark file which keeps bookmark title info.
		 */
		static final String BOOKMARKTITLE = "BookmarkTitle";
        
        /**
         * name of the attribute in bookmark file which keeps bookmark creation time info.
         */
        static final String TIME = "CreateTime";
        
		/**
		 * 
		 * @param serializer
		 * @param record
		 * @throws IllegalArgumentException
		 * @throws IllegalStateException
		 * @throws IOException
		 */
		public void doSave( XmlSerializer serializer,
				 BookmarkRecord record) throws IllegalArgumentException, 
					IllegalStateException, IOException;

		/**
		 * 
		 * @param child
		 * @param record
		 */
		public void doLoad( Element child, 
					BookmarkRecord record); 
	}
}
