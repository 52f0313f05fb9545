package com.galvovex.apabikit.def;

/**
 * 页面信息
 */
public class ApabiKitPageInfo {
}
