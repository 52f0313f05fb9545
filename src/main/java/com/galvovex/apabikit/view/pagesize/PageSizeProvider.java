package com.galvovex.apabikit.view.pagesize;

/**
 * 页内视图大小提供者.
 * 
 * 
 */
public interface PageSizeProvider {
    /**
     * 获取当前提供区域的大小.
     * 
     * @return 区域大小
     */
    int[] getSize();

    /**
     * 根据布局标记获取区域的大小.
     * 
     * @param flags 布局标记
     * @return 区域的大小.
     */
    int[] getSizeFor(LayoutFlags flags);

    /**
     * 获取当前区域的像素（放大镜使用）.
     */
    int[] getPixels();
}
