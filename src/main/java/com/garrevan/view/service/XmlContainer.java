/*
 * Builds a tree of widget views from an XML layout node, registers each named view with the
 * actions and relation data read alongside it, and works out the factors that map design
 * coordinates onto the screen. The node-taking constructor reads the screen size, and
 * loadViewFromXml fixes percent and the design size before readNodes walks the XML recursively.
 * Each view gets this container before its attributes are applied. For a main container,
 * reCalcView("root") then derives the extra vertical stretch and horizontal shift. clear tears
 * down actions, groups, views and relation data together.
 */
package com.garrevan.view.service;

import android.content.Context;
import android.webkit.WebView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.TimerAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.XmlParserUtil;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.BlockView;
import com.garrevan.view.widget.ChartView;
import com.garrevan.view.widget.LinearView;
import com.garrevan.view.widget.ListView;
import com.garrevan.view.widget.ViewView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlContainer {
	public static final String TAG = XmlContainer.class.getSimpleName();
	public static final int CONTAINER_PREVIEW = 1;
	public static final int CONTAINER_MAINVIEW = 2;
	public static final int CONTAINER_VIRTUAL = 3;
	
	// Map<ID, View>
	private Map<String, BaseView> views = new HashMap<String, BaseView>();
	
	/**
	 * Stays null until a relation node is parsed, and addDvid does nothing while it is null.
	 */
	private Map<String, DvidInfo> dvids = null;
	
	/**
	 * Created lazily by addGroup. getGroup needs at least one addGroup call first.
	 */
	private Map<String, List<BaseView>> groups = null;
	
	/**
	 * Created only by the node-taking constructor, so with the Device-only constructor every
	 * method that reads it takes its null branch.
	 */
	private List<BaseAction> actions = null;
	
	/**
	 * Defaults used when the root node has no designWidth or designHeight attribute.
	 */
	private float designWidth = 720;
	
	private float designHeight = 1234;
	
	private float screenWidth = 0;
	
	private float screenHeight = 0;
	
	/**
	 * Equals screenHeight unless the layout is too tall for the screen, in which case it becomes
	 * the design height scaled to screen width, and the content scrolls.
	 */
	private float realHeight = 0;
	
	private boolean allowZoom = false;
	
    public boolean isAllowZoom() {
		return allowZoom;
	}

	private boolean expendTooMuch = false;
	
	//适配计算所使用的标尺
	private float percent = 0;
	
	/**
	 * Set by reCalcView to half the smaller of the stretch the aspect ratio needs and the stretch
	 * the free height allows.
	 */
	private float expendScacle = 0;
	
	private float leftMove = 0;
	
	private Context context;
	
	private Device device = null;
	
	private boolean isMain = false;
	
	private List<BaseView> deviceNameViewList = new ArrayList<BaseView>();
	
	/**
	 * A container built this way has no context, no actions and no parsed views.
	 */
	public XmlContainer(Device device) {
		this.device = device;
	}
	
	public XmlContainer(Device device, Node root, boolean isMain){
		context = Global.context;
        screenWidth = ViewManager.getScreenWidth();
        // The status bar height is removed so that ratios use only the usable area.
        screenHeight = ViewManager.getScreenHeight()-ViewManager.getStatusHeight();
		
		realHeight = screenHeight;
		
		actions = new ArrayList<BaseAction>();
		
		this.device = device;
		this.isMain = isMain;
		loadViewFromXml(root);
	}
	
	private void addView(BaseView view) {
		if(views == null)
			views = new HashMap<String, BaseView>();
		
		if(view == null) {
			Log.e(TAG, "Add viewAction is null");
		
		} else {
			String name = view.getName();
			if(name != null && !views.containsKey(name)) {
				views.put(name, view);
			}
		}
	}
	
	public void clearAction() {
		if(this.actions != null){
			for(BaseAction act : this.actions){
				act.clear();
			}
		}
	}
	
	/**
	 * Variables are cleared first, while the action list still holds the expressions that
	 * reference them.
	 */
	public void clear() {
		if (device != null) {
			// 清除所有表达式中涉及到的变量
			ViewGlobal.instance().clearVars(this.getActions(), device.getId(), isMain);
		}
		
		if(actions != null) {
			for(BaseAction act : actions){
				// A preview that still has a running timer marks the device for re-query before
				// the timer is cleared.
				if (isPreview() && act instanceof TimerAction
						&& ((TimerAction)act).isRunning() && device != null) {
					device.setNeedReQuery(true);
				}
				act.clear();
			}
			actions.clear();
		}
		
		if(groups != null) {
			groups.clear();
		}
		
		if (views != null) {
			if (views.get("root") != null) {
				views.get("root").destory();
			}
			
			views.clear();
		}
		
		if(dvids != null) {
			dvids.clear();
		}
	}
	
	public BaseView getRootView() {
		return views.get("root");
	}
	
	/**
	 * True as soon as any TimerAction reports it is running.
	 */
	public boolean needReQuery() {
		boolean ret = false;
		if(actions != null) {
			for(BaseAction action : actions){
				if (action instanceof TimerAction) {
					if (((TimerAction)action).isRunning()) {
						ret = true;
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Var actions are skipped, so a var can never be returned here even if its name matches.
	 */
	public BaseAction getAction(String aid){
		if(actions != null && aid != null) {
			for(BaseAction act : actions) {
				if(act instanceof VarAction) {
					// 排除var
					continue;
				}
				
				if(aid.equals(act.getName())) {
					return act;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Views are searched before actions, so a view wins on a shared id. The cast throws
	 * ClassCastException if the match does not implement IDataSource.
	 */
	public IDataSource getDataSource(String id) {
		IDataSource datasource = null;
		if (getView(id) != null) {
			datasource = (IDataSource)getView(id);
		} else if (getAction(id) != null) {
			datasource = (IDataSource)getAction(id);
		}
		
		return datasource;
	}
	
	public BaseView getView(String id) {
		return id == null ? null : views.get(id);
	}
	
	/**
	 * Returns the Android WebView inside the first web widget met in hash-map order.
	 */
	public WebView getWebView() {
		Iterator<String> iter = views.keySet().iterator();
		WebView webView = null;
		while (iter.hasNext()) {
			String id = iter.next();
			BaseView view = getView(id);
			if (view instanceof com.garrevan.view.widget.WebView) {
				webView = (WebView) view.getView();
				break;
			}
		}
		
		return webView;
	}
	
	public DvidInfo getDvid(String id) {
		return id == null || dvids == null ? null : dvids.get(id);
	}
	
	public void addDvid(String id, DvidInfo dvidInfo) {
		if (dvids != null) {
			dvids.put(id, dvidInfo);
		}
	}
	
	public void addGroup(String id, BaseView view) {
		if(groups == null) {
			groups = new HashMap<String, List<BaseView>>();
		}
		
		if(groups.containsKey(id)) {
			groups.get(id).add(view);
			
		} else {
			List<BaseView> list = new ArrayList<BaseView>();
			list.add(view);
			groups.put(id, list);
		}
	}
	
	public void updateDeviceName(String name) {
		for(BaseView view : deviceNameViewList) {
			view.setText(name, false);
		}
	}
	
	public void setDeviceNameView(BaseView view) {
		deviceNameViewList.add(view);
	}
	
	public List<BaseView> getGroup(String id) {
		return groups.get(id);
	}
	
	/**
	 * Scales by percent. For example, with percent 1.5, "10" gives 15. A non-numeric string throws
	 * NumberFormatException.
	 */
	public float getValue(String value) {
		float v = Float.parseFloat(value);
		return percent * v;
	}
	
	/**
	 * Uses only the width ratio, not percent. For example, screen 1080 and design 720 turn "100"
	 * into 150.
	 */
	public float getWidth(String w) {
		float width = Float.parseFloat(w);
		return screenWidth * width / designWidth;
	}
	
	public float getHeight(String h) {
		float height = Float.parseFloat(h);
		return screenHeight * height / designHeight;
	}
	
	public float getLeftMove() {
		return leftMove;
	}
	
	public Device getDevice() {
		return device;
	}
	
	/**
	 * The side margin left when the design is centred. For example, (1080 - 720 * 1.25) / 2 = 90.
	 */
	public int getExtend() {
		return (int)((screenWidth - designWidth * percent) / 2);
	}
	
	public float getExpendScacle() {
		return expendScacle;
	}
	
	public boolean isPreview() {
		return !isMain;
	}

	public boolean isExpendTooMuch() {
		return expendTooMuch;
	}

	public float getRealHeight() {
		return realHeight;
	}
	
	/**
	 * Example with design 720x1234 on a 1080x1800 screen: the design is narrower (0.583 < 0.6), so
	 * main uses 1800/1234 ≈ 1.459 and a preview uses 1.5. The height-ratio gap is 1.714 - 1.667 ≈
	 * 0.047, so no scrolling.
	 */
	private void loadViewFromXml(Node root) {
		NamedNodeMap layMap = root.getAttributes();
		for(int j = 0; j < layMap.getLength(); j++) {
			Node attNode = layMap.item(j);
			if(attNode.getNodeName().equals("designWidth")) {
				designWidth = Float.parseFloat(attNode.getNodeValue());
				
			} else if (attNode.getNodeName().equals("designHeight")) {
				designHeight = Float.parseFloat(attNode.getNodeValue());
				
			} else if (attNode.getNodeName().equals("allowZoom")) {
				allowZoom = Boolean.parseBoolean(attNode.getNodeValue());
			}
		}
		
		//非主界面若按照横向100%填充，进行渲染
		if(designWidth / designHeight < screenWidth / screenHeight){
			if(isMain){
				percent = screenHeight / designHeight;
			}else{
				percent = screenWidth / designWidth;
			}
			// 超出0.18,暂时定义为异常，需要开启滚动屏幕显示
			if(designHeight / designWidth - screenHeight / screenWidth > 0.18F && !allowZoom){
				Log.i(TAG, "由于比例失衡过于严重采用滚动方式显示");
				expendTooMuch = true;
				realHeight = screenWidth / designWidth * designHeight;
				percent = screenWidth / designWidth;
			}
		}else{
			percent = screenWidth / designWidth;
		}
		
		readNodes(root);
		if(isMain){
			reCalcView("root");
		}
	}
	
	/**
	 * Names listed here are parsed recursively and attached as children of the current view.
	 */
	private boolean isLayoutNode(String name) {
		if (name.equals("linear") || name.equals("list") || name.equals("chart")
				|| name.equals("frame") || name.equals("block") || name.equals("scroll")
				|| name.equals("tabs") || name.equals("tab")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * root, page and tab become LinearViews. Any other name is resolved to a widget class with a
	 * "View" suffix. If no view can be created it returns null, and the whole subtree is skipped.
	 */
	private BaseView readNodes(Node parentNode) {
		BaseView curView = null;
		
		if(parentNode.getNodeName().equals("root")) {
			curView = new LinearView(context);
			curView.setName("root");
			
		} else if(parentNode.getNodeName().equals("page")) {
			curView = new LinearView(context);
			
		} else if(parentNode.getNodeName().equals("tab")) {
			curView = new LinearView(context);
			
		} else {
			Class<?> viewClazz = XmlParserUtil.loadClassByName("com.garrevan.view.widget", parentNode.getNodeName(), "View");
			if(viewClazz != null){
				try {
					Constructor<?> cons = viewClazz.getConstructor(new Class[]{Context.class});
					curView = (BaseView)cons.newInstance(new Object[]{context});
				} catch(Exception e) {
					Log.e(TAG, e.getMessage() + parentNode.getNodeName());
				}
			}
		}
		
		NamedNodeMap layMap = parentNode.getAttributes();
		if(curView != null) {
			curView.setXmlContainer(this);
			for(int j = 0; j < layMap.getLength(); j++) {
				Node attNode = layMap.item(j);
				curView.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
			}
			
			addView(curView);
			
		} else {
			Log.e(TAG, "未能解析View.");
			return null;
		}
		
		NodeList nodes = parentNode.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {	
				String nodeName = node.getNodeName();
				if(nodeName.equals("relation")) {
					// Each relation node replaces the previous map, and any actions it reads are
					// added to the shared list.
					dvids = XmlParserUtil.readRelation(node, this, actions);
					
				} else if(nodeName.equals("dialog")) {
					// These nodes are parsed and their views registered by name, but they are not
					// added as children of the current view.
					readNodes(node);
					
				} else if(nodeName.equals("commonDialog")) {
					readNodes(node);
					
				} else if(nodeName.equals("drop")) {
					readNodes(node);
					
				} else if(nodeName.equals("spinner")) {
					readNodes(node);
					
				} else if(nodeName.equals("floatMenu")) {
					readNodes(node);
					
				} else if(nodeName.equals("page")) {
					readNodes(node);
					
				} else if(isLayoutNode(nodeName)) {
					BaseView tmpView = readNodes(node);
					if (tmpView != null) {
						curView.addChild(tmpView);
					}
					
				} else {
					// listener, logic, callback, or a widget created by its node name
					NamedNodeMap viewAttrs = node.getAttributes();
					BaseView tmpView = null;
					// A logic child casts its parent to ListView and a callback child casts it to
					// ChartView, so they may only appear under those views. Otherwise a
					// ClassCastException follows.
					if (node.getNodeName().equals("listener")) {
						curView.addListener(XmlParserUtil.readListener(node, actions));
						
					} else if (node.getNodeName().equals("logic")) {
						((ListView)curView).setLogic(XmlParserUtil.readConditions(node, actions));
						
					} else if (node.getNodeName().equals("callback")) {
						((ChartView)curView).setCallback(XmlParserUtil.readConditions(node, actions));  
						
					} else {
						Class<?> tmpClazz = XmlParserUtil.loadClassByName("com.garrevan.view.widget", node.getNodeName(), "View");
						if(tmpClazz != null){
							try {
								Constructor<?> cons = tmpClazz.getConstructor(new Class[]{Context.class});
								tmpView = (BaseView)cons.newInstance(new Object[]{context});
							} catch(Exception e) {
								Log.e(TAG, e.getMessage() + node.getNodeName());
							}
						}
					}
					
					// A leaf widget gets its attributes first, is then attached and registered,
					// and has its listeners read from its own node last.
					if (tmpView != null) {
						tmpView.setXmlContainer(this);
						for(int j = 0; j < viewAttrs.getLength(); j++) {
							Node attNode = viewAttrs.item(j);
							tmpView.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
						}
						
						curView.addChild(tmpView);
						addView(tmpView);
						
						tmpView.setListeners(XmlParserUtil.readListeners(node, actions));
					}
				}
			}
		}
		
		return curView;
	}
	
	/**
	 * The id must be registered, because a missing view throws on getChildren.
	 */
	public void reCalcView(String id) {
		BaseView rootView = views.get(id);

		List<BaseView> children = rootView.getChildren();
		int total = 0;
		
		if(children != null){
			for (BaseView view : children) {
				// Exact class checks, so subclasses of BlockView or ViewView are not counted.
				if (view.getClass() != BlockView.class
						&& view.getClass() != ViewView.class) {
					continue;
				}

				if (view.getVisiable().equals("gone")) {
					continue;
				}

				total += view.getH();
			}

			float standard = (designHeight / designWidth);
			float current = (screenHeight / screenWidth);
			float needExpend = (standard - current);
			
			// If total is 0 this float division gives infinity, and the min then picks needExpend.
			float calcExpend = (realHeight - total) / total;
			// Example: with a need of 1.714 - 1.667 ≈ 0.047, realHeight 1800 and total 1500 (calc
			// 0.2), the smaller value 0.047 is kept. Halving gives about 0.0236, and leftMove =
			// 1080 * 0.0236 / 2 ≈ 12.7.
			expendScacle = needExpend > calcExpend ? calcExpend : needExpend;
			
			Log.i(TAG, "NeedExpend=" + needExpend + "  calcExpend=" + calcExpend + "  expendScacle=" + expendScacle);
			expendScacle /= 2;
			
			// 横向挤出区域
			leftMove = ((screenWidth * expendScacle) / 2);
		}
	}

	public List<BaseAction> getActions() {
		return actions;
	}

	/**
	 * A null id or "root" targets the root view, and ids with no registered view are ignored.
	 */
	public void trigger(String event, String viewId) {
		BaseView curView = null;
		if (viewId == null || "root".equals(viewId)) {
			curView = getRootView();
		} else {
			curView = getView(viewId);
		}
		if (curView != null) {
			curView.trigger(event);
		}
	}
}
