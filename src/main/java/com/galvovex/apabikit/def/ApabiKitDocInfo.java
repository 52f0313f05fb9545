/*
 * Plain mutable holder for a document's title, author, publisher and number.
 */
package com.galvovex.apabikit.def;

/**
 * 文档信息
 */
public class ApabiKitDocInfo {
    public String title;
    public String author;
    public String publisher;
    public int number;
}
