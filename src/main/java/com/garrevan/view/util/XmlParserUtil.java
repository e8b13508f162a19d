/*
 * Turns a DOM tree of view XML into listeners, dvid entries and nested Condition trees of actions.
 * readListeners, readListener and readRelation read attributes and pass each node's body to
 * readConditions. readConditions treats if, elseIf and else children as branches, skips callback,
 * and hands every other element to readAction. readAction creates the action by reflection and
 * recurses back into readConditions or readCallback for actions with bodies, so nesting may go to
 * any depth. Timer, task, httpRequest, databaseOper, weather, var and appoint actions are also
 * appended to the caller's actions list at every depth.
 */
package com.garrevan.view.util;

import com.garrevan.base.util.Log;
import com.garrevan.view.action.AppointAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.DatabaseOperAction;
import com.garrevan.view.action.HttpRequestAction;
import com.garrevan.view.action.SendAction;
import com.garrevan.view.action.SendIRAction;
import com.garrevan.view.action.TaskAction;
import com.garrevan.view.action.TimerAction;
import com.garrevan.view.action.WeatherAction;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.XmlContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParserUtil {
	public final static String TAG = XmlParserUtil.class.getSimpleName();
	
	/**
	 * 
	 * @param packagePath 包名
	 * @param classOtherName 类名（首字母大小写均可）
	 * @param categoryName 类名后缀（如Action）
	 * @return
	 */
	public static Class<?> loadClassByName(String packagePath, String classOtherName, String categoryName) {
		// Only the first character is upper-cased, using the default locale; the rest is kept. For
		// example, ("com.garrevan.view.action", "sendIR", "Action") loads
		// com.garrevan.view.action.SendIRAction. An empty name throws at charAt(0).
		StringBuilder classFullName = new StringBuilder(classOtherName);
		classFullName.replace(0, 1, String.valueOf(classFullName.charAt(0)).toUpperCase(Locale.getDefault()))
				.append(categoryName);
		Class<?> loadedClass = null;
		try {
			loadedClass = Class.forName(packagePath + "." + classFullName.toString());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, classFullName.toString() + "在" + packagePath + "下未找到");
		}
		return loadedClass;
	}

	/**
	 * Each branch element becomes its own Condition from a recursive read, typed by its tag and
	 * given its condition attribute. Adjacent action elements share one untyped Condition. The
	 * result is null for an empty body, and a lone action group is returned directly. Anything
	 * else is wrapped in a Condition whose list keeps the entries in document order, so a lone if
	 * is wrapped too.
	 */
	public static Condition readConditions(Node node, List<BaseAction> actions) {
		Condition cdtbpt = null;
		NodeList condtions = node.getChildNodes();
		ArrayList<Condition> cdtionList = null;
		Condition tmpCondition = null;
		Node condition;
		Node attNode;
		boolean addedCondition = true;
		for (int i = 0; i < condtions.getLength(); i++) {
			condition = condtions.item(i);
			if (condition.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = condition.getNodeName();
				if (nodeName.equals("if") || nodeName.equals("elseIf") || nodeName.equals("else")) {
					// The reset puts actions after a branch into a new group: <a/><if/><b/> yields
					// [group(a), if, group(b)].
					tmpCondition = null;
					NamedNodeMap attributes = condition.getAttributes();
					// An empty branch such as <else/> reads as null; that null is still added to
					// the list, with no type or condition set.
					cdtbpt = readConditions(condition, actions);
					if (cdtbpt != null) {
						cdtbpt.setType(condition.getNodeName());
					}
					if (attributes != null) {
						addedCondition = true;
						if ((attNode = attributes.getNamedItem("condition")) != null) {
							if (cdtbpt != null) {
								cdtbpt.setCondition(attNode.getNodeValue());
							}
						}
					}
					if (cdtionList == null) {
						cdtionList = new ArrayList<Condition>();
					}
					cdtionList.add(cdtbpt);
				} else if (nodeName.equals("callback")) {
					// callback节点由readCallback单独读取
				} else {
					addedCondition = false;
					if (tmpCondition == null) { // 如果当前条件分支为null，则新建一个
						tmpCondition = new Condition();
						if (cdtionList == null) {
							cdtionList = new ArrayList<Condition>();
						}
						cdtionList.add(tmpCondition);
					}
					BaseAction tmpAction = readAction(condition, actions);
					if (tmpAction != null) {
						tmpCondition.addAction(tmpAction);
					}
				}
			}
		}
		// addedCondition holds the kind of the last element seen. With one entry, it separates a
		// lone action group (returned as is) from a lone branch (wrapped). For example, <a/><b/>
		// returns the group itself.
		if ((cdtionList == null || cdtionList.size() == 0)) {
			cdtbpt = null;
		} else if (cdtionList.size() == 1 && !addedCondition) { // 如果只添加了一个条件，则使用该条件
			cdtbpt = cdtionList.get(0);
		} else if (cdtionList.size() > 0) { // 多条件或者有单条件又额外的动作，则使用列表
			cdtbpt = new Condition();
			cdtbpt.setConditions(cdtionList);
		}

		return cdtbpt;
	}

	/***
	 * 按节点名创建动作实例，并将节点属性读取到动作中
	 * 
	 * @param actionNode
	 * @param actions
	 * @return
	 */
	private static BaseAction readAction(final Node actionNode, List<BaseAction> actions) {
		// The tag name selects a class in com.garrevan.view.action: <timer> gives TimerAction. An
		// unknown tag or a failed instantiation returns null, and readConditions then skips it.
		BaseAction outputAction = null;
		String type = actionNode.getNodeName();
		NamedNodeMap attributes = actionNode.getAttributes();
		Node attNode;
		Class<?> Class = loadClassByName("com.garrevan.view.action", type, "Action");
		if (Class != null) {
			try {
				outputAction = (BaseAction) Class.newInstance();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		if (outputAction == null) {
			outputAction = null;
		} else {
			// send and sendIR take their body as a condition but are not added to actions. Timer
			// and task also read a callback as their end condition. The callback child is skipped
			// when the body is read, so it appears only in the callback condition.
			if (actionNode.getNodeName().equals("send")) {
				((SendAction) outputAction).setCondition(readConditions(actionNode, actions));
			} else if (actionNode.getNodeName().equals("sendIR")) {
				((SendIRAction) outputAction).setCondition(readConditions(actionNode, actions));
			} else if (actionNode.getNodeName().equals("timer")) {
				((TimerAction) outputAction).setCondition(readConditions(actionNode, actions));
				((TimerAction) outputAction).setEndCondition(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if (actionNode.getNodeName().equals("task")) {
				((TaskAction) outputAction).setCondition(readConditions(actionNode, actions));
				((TaskAction) outputAction).setEndCondition(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if (actionNode.getNodeName().equals("httpRequest")) {
				((HttpRequestAction) outputAction).setCallbackCondition(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if(actionNode.getNodeName().equals("databaseOper")){
				((DatabaseOperAction)outputAction).setCallbackCondition(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if(actionNode.getNodeName().equals("weather")){
				((WeatherAction)outputAction).setCallback(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if(actionNode.getNodeName().equals("var")){
				if (actions!=null) {
					actions.add(outputAction);
				}
			}else if(actionNode.getNodeName().equals("appoint")){
				((AppointAction)outputAction).setCondition(readCallback(actionNode, actions));
				if (actions!=null) {
					actions.add(outputAction);
				}
			}
			// Every attribute is passed to the action unfiltered, and this happens after the body
			// is read. Actions already added to the list are the same objects, so they get the
			// attributes too.
			for (int i = 0; i < attributes.getLength(); i++) {
				attNode = attributes.item(i);
				outputAction.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
			}
		}
		return outputAction;
	}

	/***
	 * 读取子节点中的callBack数据
	 * 
	 * @param pnode
	 * @param actions
	 * @return
	 */
	private static Condition readCallback(Node pnode, List<BaseAction> actions) {
		// Only the first callback child element is read; later ones are ignored, and none gives
		// null.
		Condition cdtbpt = null;
		NodeList nodes = pnode.getChildNodes();
		Node tmpNode;
		for (int i = 0; i < nodes.getLength(); i++) {
			tmpNode = nodes.item(i);
			if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
				if (tmpNode.getNodeName().equals("callback")) {
					cdtbpt = readConditions(tmpNode, actions);
					break;
				}
			}
		}
		return cdtbpt;
	}

	/***
	 * 
	 * @param node
	 *            包含dvid子节点的节点
	 * @param container
	 *            设置到每个dvid信息中的容器
	 * @param actions
	 *            读取到的timer等动作放入该列表
	 * @return 以dvid为键的dvid信息表
	 */
	public static Map<String, DvidInfo> readRelation(Node node, XmlContainer container,
			List<BaseAction> actions) {
		// Each dvid child becomes a DvidInfo holding its attributes, its body condition and the
		// container. Entries are keyed by getDvid(), so a repeated dvid replaces the earlier one.
		// Returns null rather than an empty map when there are no dvid children.
		NodeList dvids = node.getChildNodes();
		Map<String, DvidInfo> dvidInfos = null;
		Node dvid;
		Node attNode;
		for (int i = 0; i < dvids.getLength(); i++) {
			dvid = dvids.item(i);
			if (dvid.getNodeType() == Node.ELEMENT_NODE && dvid.getNodeName().equals("dvid")) {
				NamedNodeMap attributes = dvid.getAttributes();
				if (attributes != null) {
					DvidInfo dvidInfo = new DvidInfo();
					for (int j = 0; j < attributes.getLength(); j++) {
						attNode = attributes.item(j);
						dvidInfo.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
					}
					dvidInfo.setCondition(readConditions(dvid, actions));
					dvidInfo.setXmlContainer(container);
					if (dvidInfos == null) {
						dvidInfos = new HashMap<String, DvidInfo>();
					}
					dvidInfos.put(dvidInfo.getDvid(), dvidInfo);
				}
			}
		}
		return dvidInfos;
	}

	/**
	 * A listener with any attributes must carry type, since getNamedItem returns null otherwise. A
	 * listener with no attributes defaults to "click". Returns null rather than an empty list when
	 * no listener children are found.
	 */
	public static ArrayList<Listener> readListeners(Node node, List<BaseAction> actions) {
		NodeList listeners = node.getChildNodes();
		ArrayList<Listener> lds = new ArrayList<Listener>();
		Node listener;
		for (int i = 0; i < listeners.getLength(); i++) {
			listener = listeners.item(i);
			if (listener.getNodeType() == Node.ELEMENT_NODE && listener.getNodeName().equals("listener")) {
				NamedNodeMap attributes = listener.getAttributes();
				Listener dimap = new Listener();
				Node attNode;
				if (attributes != null && attributes.getLength() != 0) {
					dimap.setType(attributes.getNamedItem("type").getNodeValue());
					if ((attNode = attributes.getNamedItem("bind")) != null) {
						dimap.setBind(attNode.getNodeValue());
					}
				} else {
					dimap.setType("click");
				}
				dimap.setCondition(readConditions(listener, actions));
				lds.add(dimap);
			}
		}
		if (lds.size() == 0) {
			lds = null;
		}
		return lds;
	}

	public static Listener readListener(Node listener, List<BaseAction> actions) {
		Listener dimap;
		// Reads a single node the same way readListeners reads each child, and returns null for
		// any node that is not a listener element.
		if (listener.getNodeType() == Node.ELEMENT_NODE && listener.getNodeName().equals("listener")) {
			NamedNodeMap attributes = listener.getAttributes();
			dimap = new Listener();
			Node attNode;
			if (attributes != null && attributes.getLength() != 0) {
				dimap.setType(attributes.getNamedItem("type").getNodeValue());
				if ((attNode = attributes.getNamedItem("bind")) != null) {
					dimap.setBind(attNode.getNodeValue());
				}
			} else {
				dimap.setType("click");
			}
			dimap.setCondition(readConditions(listener, actions));
		} else {
			dimap = null;
		}
		return dimap;
	}
}
