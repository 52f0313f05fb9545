/*
 * Keeps one process-wide document wrapper around a DocumentHandler made for the type given on the
 * first successful create. Each instance method first checks whether the handler is still held. If
 * it is, the method forwards opening (with or without a password), info lookup, cover rendering or
 * closing; if not, it returns null or UNINITIALIZE. close only closes the document and keeps the
 * handler, while the static destroy releases the handler and clears the singleton, so the next
 * create builds a new one.
 */
package com.galvovex.apabikit;

import android.graphics.Bitmap;

import com.galvovex.apabikit.core.DocumentHandler;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;

/**
 * 该接口负责Apabi文档操作。通过调用该接口可打开指定类型的文件内容，
 * 并获取文档相关信息，如渲染缩略图等。<br>
 * <p>
 * <b>注意：</b>该类为单例对象，只能通过create获取，不能手动创建
 */
public class ApabiKitDoc {
    /**
     * 静态单例变量
     */
    private static ApabiKitDoc instance;

    /**
     * 内部文档处理对象
     */
    private DocumentHandler doc;

    /**
     * 构造方法
     */
    private ApabiKitDoc(DocumentHandler doc) {
        this.doc = doc;
    }

    /**
     * 创建ApabiKitDoc接口单例实例对象
     * @return ApabiKitDoc接口单例实例对象,有可能为null
     */
    public static ApabiKitDoc create(APABIKIT_DOC_TYPE type) {
        // The type matters only on the first successful call; later calls return the existing
        // instance whatever type they pass. If no handler can be made, null is returned and
        // nothing is stored, so a later call tries again.
        if (instance == null) {
            DocumentHandler handler = DocumentHandler.create(type);
            if(handler==null){
                return null;
            }
            instance = new ApabiKitDoc(handler);
        }
        return instance;
    }

    private void destroy(){
        if(doc != null){
            doc.release();
            doc = null;
        }
    }

    /**
     * 销毁传入的实例对象及单例实例对象，释放文档资源
    */
    public static void destroy(ApabiKitDoc inst){
        // A passed object that is not the singleton is released first; the singleton is then
        // released and cleared. Both inst and the singleton are dereferenced, so neither may be
        // null here. Passing the singleton itself releases it once.
        if(instance != inst){
            inst.destroy();
        }
        instance.destroy();
        instance = null;
    }


    /**
     * 关闭文档，回收文档资源
     */
    public void close(){
        if(doc != null){
            doc.close();
        }
    }


    /**
     * 获取缩略图
     * @param type 裁剪的方式
     * @param pageTag 页标识
     * @param maxValue 缩略图最大的尺寸
     */
    public Bitmap getCover(boolean type, int pageTag, int maxValue){
        if(doc == null){
            return null;
        }else {
            return doc.renderPage(type,pageTag,maxValue);
        }
    }


    /**
     * 获取文档基本信息
     * @return 文档基本信息
     */
    public ApabiKitDocInfo getDocInfo(){
        if(doc == null){
            return null;
        }else {
            return doc.getInfo();
        }
    }


    /**
     * 打开文档
     * @param type 要打开的文档类型
     * @param path 文档路径
     */
    public APABIKIT_DOC_OPEN_RETURN open(String path, APABIKIT_DOC_TYPE type){
        if(doc == null){
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        }else {
            return doc.openDocument(path,type);
        }
    }


    /**
     * 打开加密文档
     * @param path 加密文档路径
     * @param password 文档密码
     * @param type 要打开的文档类型
     */
    public APABIKIT_DOC_OPEN_RETURN open(String path, String password, APABIKIT_DOC_TYPE type){
        if(doc == null){
            return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
        }else {
            return doc.openDocumentWithPassword(path, password, type);
        }
    }

}
