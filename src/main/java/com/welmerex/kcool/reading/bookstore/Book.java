/*
 * Plain data holder for one book's catalogue fields, its cover URL and an in-memory cover bitmap.
 * BookOpenActivity in this document reads these fields, and its background tasks fill in the
 * cover, ISBN and publish date on the same object.
 */
package com.welmerex.kcool.reading.bookstore;

import android.graphics.Bitmap;

import com.lidroid.xutils.db.annotation.Transient;

public class Book {
	private String id ;
	@Transient
	private String isbn;
	private String name;
	private String auther;
	private String  puhlisher;
	private String coverUrl;
	private String 	abstractInfo;
	private String publishDate;
	/**
	 * Decoded cover kept on the object; once it is set, later screens showing this Book reuse it
	 * instead of downloading it again.
	 */
	private Bitmap cover;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getAuther() {
		return auther;
	}

	public void setAuther(String auther) {
		this.auther = auther;
	}

	public String getPuhlisher() {
		return puhlisher;
	}

	public void setPuhlisher(String puhlisher) {
		this.puhlisher = puhlisher;
	}
	
	

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String cover) {
		this.coverUrl = cover;
	}

	public String getAbstractInfo() {
		return abstractInfo;
	}

	public void setAbstractInfo(String value) {
		this.abstractInfo = value;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String value) {
		this.publishDate = value;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public Bitmap getCover() {
		return cover;
	}


	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

}
