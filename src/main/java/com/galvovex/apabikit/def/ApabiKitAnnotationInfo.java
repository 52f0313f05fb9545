package com.galvovex.apabikit.def;

/**
 * 批注信息
 */
public class ApabiKitAnnotationInfo{
}
