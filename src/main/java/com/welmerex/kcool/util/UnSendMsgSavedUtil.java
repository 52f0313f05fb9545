/*
 * Keeps, for each conversation key, a list of messages that failed to send, stored as one JSON
 * array string in preferences under WM_MSG_UNSEND_ plus that key. Every change is read, modify,
 * write: getWMUnSendMsg parses the stored string into maps, the list is edited, and
 * updateWMUnSendMsg serialises it through packToJson and saves it back. Entries are matched by
 * their creation time, which acts as the message identifier. Removing the last entry clears the
 * preference key entirely.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.kcool.model.MsgInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnSendMsgSavedUtil {
	/**
	 * Joined with the caller's key, so each key has its own stored list.
	 */
	private static final String KEY_WM_MSG_UNSEND = "WM_MSG_UNSEND_";
	
	public static final String KEY_WM_MSG_CONTENT = "WM_MSG_CONTENT";
	public static final String KEY_WM_MSG_IMAGE = "WM_MSG_IMAGE";
	public static final String KEY_WM_MSG_STATE = "WM_MSG_STATE";
	public static final String KEY_WM_MSG_CREATE_TIME = "WM_MSG_CREATE_TIME";
	
	/**防止外部实例化*/
	private UnSendMsgSavedUtil(){};
	
	//=============================未发送成功的消息的操作==============================
	public static void addWMUnSendMsg(Context context,String key,long createTime,String content,String image,MsgInfo.MsgState msgState){
		// Nothing is stored without a context, or when both text and image are empty; msgState
		// must be non-null because toString is called on it.
		if(context==null||(TextUtils.isEmpty(content)&&TextUtils.isEmpty(image))){
			return;
		}
		List<Map<String,Object>> list = getWMUnSendMsg(context,key);
		
		Map<String, Object> msgMap = new HashMap<String, Object>();
		msgMap.put(KEY_WM_MSG_CREATE_TIME, createTime);
		msgMap.put(KEY_WM_MSG_CONTENT, content);
		msgMap.put(KEY_WM_MSG_IMAGE, image);
		msgMap.put(KEY_WM_MSG_STATE, msgState.toString());
		// Appended without looking for an entry with the same createTime, so duplicates can exist
		// and a later removal drops all of them.
		list.add(msgMap);
		
		updateWMUnSendMsg(context,key,list);
	}
	
	public static void removeWMUnSendMsg(Context context,String key,long createTime){
		List<Map<String,Object>> list = getWMUnSendMsg(context,key);
		for(Iterator<Map<String, Object>> it=list.iterator();it.hasNext();){
			Map<String, Object> msgMap = it.next();
			// getWMUnSendMsg always stores the time as a Long, so this cast holds for entries read
			// back from preferences.
			long createT = (Long)msgMap.get(KEY_WM_MSG_CREATE_TIME);
			if(createT==createTime){
				it.remove();
			}
		}
		updateWMUnSendMsg(context,key,list);
		// An emptied list would be saved as an empty array, so the key is then removed outright.
		if(list.size()==0){
			cleanWMUnSendMsg(context,key);
		}
	}
	
	public static void updateWMUnSendMsgState(Context context,String key,long createTime,MsgInfo.MsgState msgState){
		List<Map<String,Object>> list = getWMUnSendMsg(context,key);
		for(Iterator<Map<String, Object>> it=list.iterator();it.hasNext();){
			Map<String, Object> msgMap = it.next();
			long createT = (Long)msgMap.get(KEY_WM_MSG_CREATE_TIME);
			if(createT==createTime){
				msgMap.put(KEY_WM_MSG_STATE, msgState.toString());
				// Only the first entry with a matching time changes, unlike removal, which drops
				// every match.
				break;
			}
		}
		updateWMUnSendMsg(context,key,list);
	}
	
	public static void updateWMUnSendMsg(Context context,String key,List<Map<String,Object>> msgMapList){
		if(context!=null&&msgMapList!=null){
			String jsonStr = packToJson(msgMapList);
			ActivityUtil.setPreference(context, KEY_WM_MSG_UNSEND+key, jsonStr);
		}
	}
	
	public static List<Map<String,Object>> getWMUnSendMsg(Context context,String key){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// A missing or empty stored value yields a new empty list that callers can add to.
		String mapStr = ActivityUtil.getPreference(context, KEY_WM_MSG_UNSEND+key, null);
		if(!TextUtils.isEmpty(mapStr)){
			try {
				JSONArray mapList = new JSONArray(mapStr);
				for(int i=0,size=mapList.length();i<size;i++){
					Map<String, Object> msgMap = new HashMap<String, Object>();
					
					JSONObject jo = mapList.getJSONObject(i);
					// packToJson writes every value as a JSON string, hence getString followed by
					// Long.parseLong for the time.
					msgMap.put(KEY_WM_MSG_CREATE_TIME, Long.parseLong(jo.getString(KEY_WM_MSG_CREATE_TIME)));
					msgMap.put(KEY_WM_MSG_CONTENT, jo.getString(KEY_WM_MSG_CONTENT));
					msgMap.put(KEY_WM_MSG_IMAGE, jo.getString(KEY_WM_MSG_IMAGE));
					msgMap.put(KEY_WM_MSG_STATE,jo.getString(KEY_WM_MSG_STATE));
					
					list.add(msgMap);
				}
			} catch (JSONException e) {
				// On malformed JSON the entries parsed before the failure are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public static void cleanWMUnSendMsg(Context context,String key){
		ActivityUtil.setPreference(context, KEY_WM_MSG_UNSEND+key, null);//先设置为null
		ActivityUtil.removePreferenceKey(context, KEY_WM_MSG_UNSEND+key);//清除该全局变量
	}
	
	/**
	 * Every non-null value goes through String.valueOf before quoting (null is written as an empty
	 * string), so numbers come out as JSON strings.
	 * Key order follows HashMap iteration and is not fixed.
	 */
	private static String packToJson(List<Map<String,Object>> packList){
		Iterator<Map<String,Object>> it = packList.iterator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		while(it.hasNext()){
			Map<String,Object> map = it.next();
			Iterator<String> itSub = map.keySet().iterator();
			buffer.append("{");
			while(itSub.hasNext()){
				String key = itSub.next();
				// 值需转义，否则内容中的引号或换行会破坏JSON
				buffer.append("\"")
					.append(key)
					.append("\":")
					.append(JSONObject.quote(map.get(key)==null?"":String.valueOf(map.get(key))));
				if(itSub.hasNext()){
					buffer.append(",");
				}
			}
			buffer.append("}");
			if(it.hasNext()){
				buffer.append(",");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
}
