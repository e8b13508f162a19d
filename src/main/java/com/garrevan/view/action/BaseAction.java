/*
 * Base for configured actions. setAttribute writes attribute strings into fields, getRealValue
 * turns an attribute into its computed string, and subclasses implement perform and keep results
 * in value.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ParserUtil;

import java.lang.reflect.Field;

public abstract class BaseAction {
	private static final String TAG = BaseAction.class.getSimpleName();
	
	protected String name;
	protected String value;

	/**
	 * An "@" key becomes its translation for the device. A text with [ and ], given a data source
	 * name in objects[0], is filled from that source's data instead. Either way, the result goes
	 * through calcExpress with decimal parsed as an int.
	 */
	protected String getRealValue(XmlContainer container, String value, String decimal, String round, Object... objects) {
		String result = value;
		if (value != null && value.startsWith("@")) {
			result = I18nManager.getString(container.getDevice(), value);
		}
		
		if (value.contains("[") && value.contains("]") && objects != null && objects.length > 0) {
			IDataSource dataSource = container.getDataSource((String) objects[0]);
			if (dataSource != null) {
				result = ParserUtil.replaceJsonField(dataSource.getData(), value);
			}
		}
		
		return ParserUtil.calcExpress(container, result, Integer.parseInt(decimal), round);
	}
	
	/**
	 * 设置属性
	 * @param   name      属性名
	 * @param   value     属性值
	 */
	public void setAttribute(String name, String value) {
		try {
			// getSuperclass reaches BaseAction's fields, such as name and value, only for direct
			// subclasses; any other name falls back to the class's own fields. The value is always
			// a String, so a field of another type fails and is only logged.
			Field filed = getClass().getSuperclass().getDeclaredField(name);
			filed.setAccessible(true);
			filed.set(this, value);
		} catch (NoSuchFieldException e) {
			try {
				Field filed = getClass().getDeclaredField(name);
				filed.setAccessible(true);
				filed.set(this, value);
			} catch (Exception e1) {
				Log.e(TAG, "Tag name=" + name + " value=" + value);
			}
		} catch (Exception e) {
			Log.e(TAG, "Tag name=" + name + " value=" + value);
		}
	}
	
	/**
	 * 获取名称
	 */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	public void clear() {
		
	}
	
	/**
	 * 执行行为动作
	 * @param   container      容器
	 * @param   context        上下文
	 */
	public abstract boolean perform(XmlContainer container, Context context, Object... objects);
	
}
