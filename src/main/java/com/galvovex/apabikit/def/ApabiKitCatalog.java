package com.galvovex.apabikit.def;

/**
 * 书籍目录
 */
public class ApabiKitCatalog {
}
