package com.galvovex.apabikit.domain.doc;

import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

/**
 * 功能：搜索接口
 */

public interface DocSearcher {


    /**
     * 功能：在第pageIndex页中搜索
     * @param pageIndex       页序号
     */
    public ArrayList search(int pageIndex, CommonSearchOption commonSearchOption);

    /**
     * 功能：关闭搜索
     */
    public void close();

    /**
     * 功能：获取总共匹配个数
     * @return 返回搜索结果值
     */
    public int getResultCount();


}
