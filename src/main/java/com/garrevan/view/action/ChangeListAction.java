/*
 * Changes the data of a list widget found by target: del removes its data, refresh refreshes it,
 * and mod, the default, overwrites one existing key of its JSON data with the resolved value and
 * redraws.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeListAction extends BaseAction {
	
	/** 删除还是修改要标识 */
	private String key = null;
	
	/** 删除还是修改 */
	private String type = "mod";
	
	/** 目标列表控件 */
	private String target = null;
	

	

	@Override
	public boolean perform(XmlContainer container, Context ctx, Object... args) {
		if(target==null){
			return false;
		}
		ListView listView = (ListView) container.getView(target);
		if (listView != null) {
			// Only mod can return true; del and refresh still return false, and any other type
			// does nothing.
			if(type != null && !type.equals("mod")){
				if(type.equals("del")){
					listView.removeData();
				}else if(type.equals("refresh")){
					listView.refresh();
				}
			}else{
				JSONObject data = listView.getData();
				
				if(data != null && value != null){
					String tmpText = getRealValue(container, value, "0", "down", args);
					
					// A key missing from the data is not added, so the list stays unchanged and
					// false is returned.
					if (data.has(key)) {
						data.remove(key);		
						try {
							data.put(key, tmpText);
							listView.refreshShow();
							return true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
}
