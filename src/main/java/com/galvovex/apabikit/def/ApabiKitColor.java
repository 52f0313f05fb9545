package com.galvovex.apabikit.def;

/**
 * 颜色
 */
public class ApabiKitColor {
}
