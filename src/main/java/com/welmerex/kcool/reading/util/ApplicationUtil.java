/*
 * Holds process-wide references to the current ApabiKitScene, the reading and settings activities,
 * and lists and maps of activities keyed by launch source, all in one lazily created instance.
 * Callers reach it through getInstance and use plain setters and getters, so every component that
 * calls getInstance shares the same references. The list getters create empty lists on first use,
 * while the map and single-activity getters can return null until something is set. The clear
 * methods finish the stored activity before dropping it, whereas onDestory only drops the reading
 * reference.
 */
package com.welmerex.kcool.reading.util;

import android.app.Activity;
import android.app.Application;

import com.galvovex.apabikit.ApabiKitScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationUtil extends Application{
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static ApplicationUtil instance = null;
    
    private ApabiKitScene scene;
    
    private Activity readingActivity = null;
    private Activity settingsActivty = null;
    
    /**
     * Exposed through getViewPachSource and setViewPachSource; stays null until set.
     */
    private Map<String , Activity> activityLaunchSource = null;
    private List<Activity> activitys = null;
    
    private List<Map<String , Activity>> activitysLuanchSource = null;
    
    private ApplicationUtil() {
    }
    
    /**
     * Lazy creation: the first call builds the instance and later calls return that same object.
     */
    public static ApplicationUtil getInstance() {
        if (instance == null) {
            instance = new ApplicationUtil();
        }
        return instance;
    }
    
    public void setReadingActivity(Activity readingActivity){
    	this.readingActivity = readingActivity;
    }
    
    public Activity getReadingActivity(){
    	return readingActivity;
    }
    
    public void setScene(ApabiKitScene scene){
    	this.scene = scene;
    }
    
    public ApabiKitScene getScene(){
    	return scene;
    }
    
    public void cleanScene(){
    	scene=null;
    }
    
    public void setViewPachSource(Map<String, Activity> viewPachSource) {
        this.activityLaunchSource = viewPachSource;
    }

    public Map<String, Activity> getViewPachSource() {
        return activityLaunchSource;
    }
    
    public void setViews(List<Activity> views){
        this.activitys = views;
    }
    
    /**
     * Never returns null; a fresh empty list is stored and returned if none was set, so later
     * callers add to that same list.
     */
    public List<Activity> getViews(){
        if (activitys == null) {
            activitys = new ArrayList<Activity>();
        }
        return activitys;
    }
    
    public void setActivitysPachSource(List<Map<String , Activity>> activitysPachSource) {
        this.activitysLuanchSource = activitysPachSource;
    }

    /**
     * Same lazy creation as getViews, so callers can add entries without a null check.
     */
    public List<Map<String , Activity>> getActivitysPachSource() {
        if (activitysLuanchSource == null) {
            activitysLuanchSource = new ArrayList<Map<String,Activity>>();
        }
        return activitysLuanchSource ;
    }
    
    /**
     * Finishes the activity before clearing the field, so it is both closed and no longer held;
     * calling it again does nothing.
     */
    public void clearReadingActivity(){
    	if(readingActivity != null){
			readingActivity.finish();
			readingActivity = null;
		}
    }
    
    public void clearSettingsAtv(){
    	if(settingsActivty != null){
    		settingsActivty.finish();
    		settingsActivty = null;
    	}
    }
    
    public void setSettingsActivty(Activity settingsActivty){
    	this.settingsActivty = settingsActivty;
    }
    
    public Activity getSettingsActivty(){
    	return settingsActivty;
    }
    
    /**
     * Only drops the reference; unlike clearReadingActivity it does not finish the activity.
     */
    public void onDestory(){
    	if(this.readingActivity != null){
    		this.readingActivity = null;
    	}
    }
}
