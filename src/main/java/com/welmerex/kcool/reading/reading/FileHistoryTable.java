/*
 * Stores a FileHistoryInfo as a database row through xUtils annotations: metaID is the primary
 * key, and the @Transient fields live only in memory and are not persisted.
 */
package com.welmerex.kcool.reading.reading;

import com.galvovex.apabikit.def.FileHistoryInfo;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

public class FileHistoryTable extends FileHistoryInfo{
		
		@Id
		private String metaID;
		
		@Transient
		public int rowCount;
		@Transient
		public boolean isContentBox;
		@Transient
		public float basePosY;
		
		public FileHistoryTable(){
			super();
		}
		
		public String getMetaID() {
			return metaID;
		}
		public void setMetaID(String metaID) {
			this.metaID = metaID;
		}
		
		/**
		 * Copies the reading position, scale, crop, offset and orientation fields from another
		 * record; metaID is not touched, so it must be set separately before saving.
		 */
		public void setValue(FileHistoryInfo info){
		    this.fieldID=info.fieldID;
			this.lastReadingMode=info.lastReadingMode;
			this.lastParaIndex=info.lastParaIndex;
			this.lastElemIndex=info.lastElemIndex;
			this.lastPageNumber=info.lastPageNumber;
			this.lastChapterNumber=info.lastChapterNumber;
			this.lastReflowScale=info.lastReflowScale;
			this.lastFixedScale=info.lastFixedScale;
			this.lastReadingTime=info.lastReadingTime;
			this.lastReadingProcess=info.lastReadingProcess;
			this.lastFixedPageCropType=info.lastFixedPageCropType;
			this.lastFixedPageOffsetX=info.lastFixedPageOffsetX;
			this.lastFixedPageOffsetY=info.lastFixedPageOffsetY;
			this.lastFixedScreenOrientation=info.lastFixedScreenOrientation;
		}
		
	}
