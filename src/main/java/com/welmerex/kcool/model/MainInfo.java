/*
 * Holds the results of one load: three lists of KnoInfo, a list of CommentInfo, a list of image
 * strings, and a zone name and id. Every list is null until assigned.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainInfo implements Serializable{
	
	
	private static final long serialVersionUID = -6548431889500880910L;

	//返回最新知识库信息
	public ArrayList<KnoInfo> FRIKNOLIST;

	//评论列表
	public ArrayList<CommentInfo> COMMENTLIST;

	//游览历史
	public ArrayList<KnoInfo> SCANKNOLIST;
	
	//推荐知识
	public ArrayList<KnoInfo> RECOMMENDLIST;
	public ArrayList<String> IMGLIST;
	public String ZONENAME;
	public String ZONEID;


}
