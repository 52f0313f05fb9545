package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * 功能：支持渲染器接口
 */

public interface DocRenderer {

    /**
     * 功能：设置页序号
     * @param pageIndex 0-based当前页码
     */
    public void setPageIndex(int pageIndex);

    /**
     * 功能：获得页句柄
     * @param synchronize    是否同步调用
     * @return               页指针，失败返回0
     */
    public long getPageHandle(boolean synchronize);

    /**
     * 功能：区域测试
     * @param nPageSN         页号，0-based
     * @param position        屏幕坐标
     * @param rectPageArea 页面当前方式下的位置
     * @return                该坐标是否属于指定的页面
     */
    public boolean hitTest(long nPageSN, int position, CommonRect rectPageArea);

    /**
     * 功能：渲染页图像
     * @param destBitmapInfo    接受渲染的位图基本信息
     * @param byDestBitmapBuf   要渲染到的图像内存缓冲区
     * @param eFlags            渲染参数
     * @param nScreenDPI        设备DPI
     * @param rectPageArea      页面矩形
     * @param nScaleX           页面横向缩放比例
     * @param nScaleY           页面纵向缩放比例
     * @param nRotate           页面旋转
     * @param pdoc          页面文档
     * @return                  渲染是否成功
     */
    public boolean renderBitmap(CommonBitmapInfoDev destBitmapInfo, Bitmap byDestBitmapBuf, int eFlags, int nScreenDPI, CommonRect rectPageArea, float nScaleX, float nScaleY,float nRotate, long pdoc);

    /**
     * 功能：取页矩形，pt单位
     * @param retRect 页面矩形，pt单位
     * @param index   页号，0-base
     * @return        操作成功
     */
    public boolean fetchPageRect(CommonRect retRect, int index);

    /**
     * 功能：取某一页的文字矩形
     * @param outRect    返回的文本坐标矩形
     * @param pageIndex 页码,0-based
     * @return            操作是否成功
     */
    public boolean fetchTextRect(CommonRect outRect, int pageIndex);

    /**
     * 功能：得到当前渲染器比例
     * @return 渲染的比例
     */
    public float getScale();

    /**
     * 功能：渲染器是否有效
     * @return 是否有效
     */
    boolean isValid();
}
