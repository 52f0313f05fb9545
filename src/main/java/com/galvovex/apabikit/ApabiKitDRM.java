package com.galvovex.apabikit;

/**
 * DRM授权类
 */
public class ApabiKitDRM {

}
