/*
 * A homepage zone response that also carries a module id supplied by the caller. Parsing and the
 * zone list come unchanged from RspGetKnoHomepageEvent. The module id is only stored and returned,
 * and is never read during parsing.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneKnoInfo;

import java.util.ArrayList;

/**
 * <pre>
 *   Homepage zone response that also carries a module id parameter.
 * </pre>
 */
public class RspGetKnoHomePageExpaMIdEvent extends RspGetKnoHomepageEvent
{
    private String mModuleIdPara;

    public RspGetKnoHomePageExpaMIdEvent(){

    }

    /**
     * Chaining to the no-arg constructor runs the parent setup that fixes the event type.
     */
    public RspGetKnoHomePageExpaMIdEvent(String mModuleId){
        this();
        this.mModuleIdPara = mModuleId;
    }

    public String getmModuleIdPara() {
        return mModuleIdPara;
    }

    public void setmModuleIdPara(String mModuleIdPara) {
        this.mModuleIdPara = mModuleIdPara;
    }

    @Override
    public ArrayList<ZoneKnoInfo> getmZoneKnoinfoList() {
        // Only delegates, so it returns whatever the parent's parse produced, null if no zones
        // were found.
        return super.getmZoneKnoinfoList();
    }
}
