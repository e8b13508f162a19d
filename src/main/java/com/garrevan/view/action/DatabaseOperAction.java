package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseOperAction extends BaseAction implements IDataSource {

	/** 用于日志显示 */
	private static final String TAG = DatabaseOperAction.class.getSimpleName();

	/** 表名 */
	private String table;

	/** 字段名，逗号分隔 */
	private String params;

	/** 主键 */
	private String tid;

	/** 字段值，逗号分隔 */
	private String values;

	/** 操作方法，有query、add、update、delete */
	private String method = "query"; // query、add、update、delete

	/** 该action执行完毕需要执行的回调函数 */
	private Condition callbackCondition;

	/** 接口返回的解析后的数据对象 */
	private JSONObject data;

	/**
	 * Returns true at once. The outcome arrives later on a background thread, through value, data
	 * and the callback.
	 */
	@Override
	public boolean perform(XmlContainer container, Context ctx, Object... args) {

		requestData(container, table, args);

		return true;
	}

	public void setCallbackCondition(Condition con) {
		callbackCondition = con;
	}

	/**
	 * 在后台线程中执行数据库操作
	 * 
	 * @param container
	 *            视图容器
	 * @param table
	 *            表名
	 * @param args
	 *            参数
	 */
	private void requestData(final XmlContainer container, String table, final Object... args) {

		new Thread() {
			public void run() {
				String result;
				try {
					// Any method other than add, delete or update runs a query, using the resolved
					// values as the record id.
					if ("add".equals(method)) { // 添加数据
						String jsonParam = makeJsonParam(container, args);
						result = jsonParam == null ? null : DBUtil.instance().addCommonData(new JSONObject(jsonParam));
					} else if ("delete".equals(method)) { // 删除数据
						String dataID = getRealValue(container, tid, "0", "down", args);
						Log.i(TAG, "delete data ID=" + dataID);
						result = DBUtil.instance().delCommonData(dataID);
					} else if ("update".equals(method)) { // 更新数据
						String jsonParam = makeJsonParam(container, args);
						result = jsonParam == null ? null : DBUtil.instance().updateCommonData(new JSONObject(jsonParam));
					} else {
						String dataID = getRealValue(container, values, "0", "down", args);
						result = DBUtil.instance().queryFirstCommonData(dataID, null, null);
					}

					if (result != null) {
						data = new JSONObject(result);
						// A result code of 0 sets value to "1", and any other code sets "0". value
						// is set before the callback runs, so the callback sees the new value.
						if (data.getInt("code") == 0) {
							value = "1";
							Log.i(TAG, method + " data ok");
						} else {
							value = "0";
							Log.i(TAG, method + " data fail");
						}
						
						// 执行回调动作
						ActionUtil.performAction(container, callbackCondition, name);
						
					} else {
						// A null result runs no callback and leaves value and data unchanged.
						Log.e(TAG, method + " data error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * 组装传参
	 * @param container 上下文
	 * @param args 参数
	 * @return JSON格式的参数字符串，未设置字段名或字段值时为null
	 */
	private String makeJsonParam(XmlContainer container,  Object... args) {
		if (params == null || values == null) {
			return null;
		}
		String tmpValues = getRealValue(container, values, "0", "down", args);
		tmpValues = ParserUtil.explainVariable(container, tmpValues);		
		
		String[] paramArray = params.split(",");
		// The last field keeps any further commas of the values as its own.
		String[] valueArray = tmpValues.split(",", paramArray.length);

		// Builds text such as {name:"Tom",age:"3"} with unquoted keys. For example, params
		// "name,age,tel" with values "Tom,3" gives {name:"Tom",age:"3",tel:''}, and params
		// "name,note" with values "Tom,a,b" gives {name:"Tom",note:"a,b"}. Only the first field
		// without a value gets the empty value.
		StringBuffer sendParams = new StringBuffer("{");
		if (paramArray.length >= valueArray.length) {
			for (int i=0; i<valueArray.length; i++) {
				sendParams.append(paramArray[i]).append(":").append(JSONObject.quote(valueArray[i])).append(",");
			}
			
			if (paramArray.length > valueArray.length) {
				sendParams.append(paramArray[valueArray.length]).append(":").append("'").append("").append("',"); // 最后的字段默认赋空值
			}
		}

		// Drops the comma left after the last pair.
		sendParams.deleteCharAt(sendParams.length() - 1); // 多出来的一个逗号去掉
		sendParams.append("}");

		return sendParams.toString();
	}

	@Override
	public String getValue() {
		// Reads "0" until an operation has completed.
		return value == null ? "0" : value;
	}

	@Override
	public JSONObject getData() {
		return data;
	}

	@Override
	public void removeData() {

	}

}
