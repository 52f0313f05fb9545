/*
 * Static string helpers: a literal replacement of a single character, null-skipping concatenation,
 * backslash doubling for meta IDs, and splitting a URL at its last file separator.
 */
package com.welmerex.kcool.reading.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
    
    /**
     * 将字符串中的第一个用户自定义字符 photocharttxt 替换成用户自定义字符串/内容 photocharttext
     * 如果不存在 photocharttxt 返回null
     * @param motherStr 待处理字符串
     * @param photocharttxt 被替换的字符
     * @param photocharttext 替换后的内容
     * @return 处理好的字符串
     */
    public static String replace(String motherStr,char photocharttxt,String photocharttext)
    {
        String str = null;

        // The result is null both when motherStr is null and when the character is absent, not the
        // unchanged string.
        if(motherStr!=null && motherStr.indexOf(photocharttxt)!=-1)
        {
            char[] itemtitle = {photocharttxt};
            String title = new String(itemtitle);
            // Quoting makes the character and the replacement literal, so replace("a.b.c", '.',
            // "$") gives "a$b.c" instead of treating them as regex syntax.
            str = motherStr.replaceFirst(Pattern.quote(title), Matcher.quoteReplacement(photocharttext));
        }
        return str;
    }

    /**
     * 使用StringBuffer连接字符串
     * @param str 待使用StringBuffer连接的字符串
     * @return String 使用StringBuffer连接后的字符串
     */
    public static String appendBuffer(String... str)
    {
        StringBuffer sb = new StringBuffer();
        // Null arguments are skipped, and no arguments give the empty string.
        for (String s : str)
        {
            if (s!=null)
            {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * 使用StringBuilder连接字符串
     * @param str 待使用StringBuilder连接的字符串
     * @return String 使用StringBuilder连接后的字符串
     */
    public static String appendBuild(String... str)
    {
        StringBuilder sb = new StringBuilder();
        for (String s : str)
        {
            if (s!=null)
            {
                sb.append(s);
            }
        }
        return sb.toString();
    }
    
    public static String correctMetaId(final String metaId){
        if(metaId == null){
            return null;
        }
        // Each backslash is doubled, so a\b becomes a\\b; a null metaId gives null.
        return metaId.replace("\\", "\\\\");
    }
    public static String[] separatorOrgUrl(final String orgUrl){
    	if((orgUrl==null)||(orgUrl.length()==0)){
    		return null;
    	}
    	int lastFileSeparator=orgUrl.lastIndexOf(File.separator);
    	// No separator means no split, so the result is null.
    	if((lastFileSeparator<0)||(lastFileSeparator>=orgUrl.length())){
    		return null;
    	}
    	// A separator at index 0 leaves an empty base and returns null, as does a trailing
    	// separator, which leaves an empty name below.
    	String baseUrl=orgUrl.substring(0, lastFileSeparator);
    	if((baseUrl==null)||(baseUrl.length()==0)){
			return null;
		}
    	String orgnazition=orgUrl.substring(lastFileSeparator+1);
    	if((orgnazition==null)||(orgnazition.length()==0)){
			return null;
		}
    	return new String[]{baseUrl,orgnazition};
	}
}
