/*
 * Reads video content from a CEBX page while holding PageView.LOCK. collectPosters walks the video
 * graphic references of a page and appends each decoded poster image, paired with its boundary as
 * a BitmapRect, to the posters list. extractVideo hit-tests a page point, obtains the video unit's
 * file under the app cache directory and keeps its path for getVideoPath. Nothing in this class
 * clears posters, so collecting the same page twice appends its posters again.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.BitmapRect;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper.XEK_UNIT_TYPE;
import com.galvovex.cebxkit.CEBXGraphicUnitWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXVideoWrapper;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class VideoPosterLoader {

    private Context context;
    private ArrayList posters;
    private String videoPath = null;

    public VideoPosterLoader(Context context) {
        this.context = context;
        posters = new ArrayList();
    }

    public Bitmap decodeBitmap(byte[] data) {
        // An empty array yields null without calling BitmapFactory, which itself returns null for
        // data it cannot decode, so a poster may carry a null bitmap.
        return data.length != 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * 获取海报
     * 
     * @return
     */
    public ArrayList getPosters() {
        return posters;
    }

    public void collectPosters(CEBXDocWrapper d, int page) {
        // All document access here runs under the shared page lock, so it waits for any other
        // holder of PageView.LOCK.
        synchronized (PageView.LOCK) {
            CEBXPageWrapper pageWrapper = d.GetPage(page);
            if (pageWrapper == null) {
                return;
            }
            CEBXGraphicRefEnumeratorWrapper refItor = pageWrapper
                    .getPageGraphicRefEnumerator(XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO);
            while (refItor.MoveNext()) {
                CEBXGraphicRefWrapper videoRef = refItor.current();
                CommonRect boundary = new CommonRect();
                // GetBoundary fills the rectangle in place; it becomes the poster's placement.
                videoRef.GetBoundary(boundary);
                CEBXGraphicUnitWrapper graphicUnit = videoRef.getGraphicUnit();
                if (graphicUnit == null) {
                    // A reference without a graphic unit is skipped and the scan goes on.
                    continue;
                }
                CEBXVideoWrapper videoUnit = graphicUnit.queryInterfaceVideo();
                if (videoUnit != null) {
                    CommonFileInfo fileInfo = videoUnit.getPosterImageData();
                    if (fileInfo == null) {
                        // A video without poster data ends the whole scan, keeping the posters
                        // collected so far and skipping later references on the page.
                        return;
                    }
                    long len = fileInfo.filedatalength;
                    byte[] buffer = fileInfo.filedataBuf;
                    // The length field decides whether to decode, while decodeBitmap uses the full
                    // length of the buffer.
                    if (len > 0) {
                        Bitmap bmp = decodeBitmap(buffer);
                        BitmapRect poster = new BitmapRect(bmp, boundary);
                        posters.add(poster);
                    }
                }
            }
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * 视频处理
     * 
     * @param fp
     * @return
     */
    public boolean extractVideo(FloatPoint fp, CEBXDocWrapper doc, int nPageIndex) {
        boolean result = false;
        CommonPoint point;

        synchronized (PageView.LOCK) {
            CEBXPageWrapper page = doc.GetPage(nPageIndex);
            if (page == null) {
                return result;
            }
            point = new CommonPoint(fp.x, fp.y);
            // Only the single reference returned by hitTestTop is examined; a point with no
            // reference returns false.
            CEBXGraphicRefWrapper videoRef = page.hitTestTop(point, false);
            if (videoRef != null) {
                CEBXGraphicUnitWrapper graphicUnit = videoRef.getGraphicUnit();
                if (graphicUnit == null) {
                    return result;
                }
                CEBXVideoWrapper vew = graphicUnit.queryInterfaceVideo();
                if (vew != null) {
                    // GetFile is given the cache directory path; a null or empty result is treated
                    // as failure, shown as a toast and returned as false.
                    String path = graphicUnit.GetFile(context.getCacheDir().toString());
                    if (path == null || path.length() == 0) {
                        // 调用CEBXGraphicUnitWrapper.GetFile失败
                        ToastHelper.getInstance().showResource(context, R.string.get_video_fail, false);
                        return result;
                    }
                    // The path is stored only on success, so a failed call leaves any earlier path
                    // in place.
                    setVideoPath(path);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * 获取视频路径
     * 
     * @return
     */
    public String getVideoPath() {
        return videoPath;
    }
}
