/*
 * Abstract base for widgets built from XML attributes and drawn into an Android View. Attributes
 * arrive as strings through setAttribute, which stores them by reflection or hands them to
 * same-named methods that convert them through the shared XmlContainer. show() then runs layout()
 * once to turn centre-based design coordinates into scaled screen positions, and applies size,
 * visibility, background and value to the view. It wires the listeners last. The setX(String,
 * boolean)-style setters change state after display; their bind flag decides whether the stored
 * attribute is overwritten or only the view is updated.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.action.BackAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseView {
	private static final String TAG = BaseView.class.getSimpleName();
    protected String name = null;
    /**
     * Every geometry field uses -100000 as the "unset" marker; layout() and show() compare against
     * that exact value before shifting, scaling or sizing.
     */
    protected float x = -100000;
    protected float y = -100000;
    protected float w = -100000;
    protected float h = -100000;
    protected float size = -100000;
    protected float stroke = -100000;
    /**
     * enable and visiable stay strings so show() can resolve variables in them before comparing
     * them with "true", "false" or "gone".
     */
    protected String enable = "true";
    protected String visiable = "true";
    protected String gravity = null;
    protected String weight = "0";
    protected String bkImg = null;
    /**
     * isGradient and gOrientation only take effect in setBkImg when the background value holds a
     * comma-separated list.
     */
    protected String isGradient = "false";
    protected String gOrientation = "bottom_top";
    protected String text = null;
    protected String min = null;
    protected String max = null;
    protected String step = "1";
    protected String colorValue = null;
    protected String styleValue = null;
    protected String img = null;
    /**
     * value keeps the declared expression, and show() resolves it into operaValue, which
     * getValue() returns.
     */
    protected String value = null;
    protected String operaValue = null;
    protected boolean hasLayout = false;
    protected boolean isShowing = false;
    protected String flag = null;
    protected String group = null;
    protected String groupBkImg = null;
    protected String groupColor = null;
    protected String downImg = null;
    protected String upImg = null;
    /**
     * Static and shared by every view: each constructor increments it, and subclasses use the new
     * count as their view id right after super() returns.
     */
    protected static int viewIdCounter = 0;
	protected View view = null;
    protected List<BaseView> children;
    protected List<Listener> listeners=null;
    protected XmlContainer xmlContainer=null;
    protected int status;
    protected Context context;
    /**
     * Set by the long-click handler so that the click delivered after the same press is swallowed
     * once.
     */
    protected boolean longClick = false;
    /**
     * hasFit records that x has already been shifted and scaled, so it is not done twice. needFit
     * is cleared when x or w come from an "@" reference, because those are already screen widths.
     */
    protected boolean hasFit = false;
    protected boolean needFit = true;

	public BaseView(Context context){
		this.context=context;
		viewIdCounter++;
	}

	
	/**
	 * Binds each listener by its type string. "click" and "longClick" go to the standard Android
	 * listeners, and any other type goes to the overridable single-listener hook. Both standard
	 * handlers capture their own listener, so if a type repeats, the last one set on the view
	 * wins.
	 */
	public void setEventListener(){
		if(listeners!=null)
		{
			for(final Listener listener:listeners)
			{
				if(listener.getType().equals("click"))
				{
					view.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	// onLongClick returns false, so Android still delivers a click when
				        	// the press ends; the flag makes that one click a no-op and resets
				        	// itself.
				        	if (longClick)
				        		longClick = false;
				        	else
				        		ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
				        }
				    });
				}
				else if(listener.getType().equals("longClick"))
				{
					view.setOnLongClickListener(new View.OnLongClickListener() {
				        @Override
				        public boolean onLongClick(View v) {
				        	longClick = true;
				        	ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
				            return false;
				        }
				    });
				}
				else{
					// Subclasses override the hook below to support their own event types; in this
					// class it does nothing.
					setEventListener(listener);
				}
			}
		}
	}
	
	protected void setEventListener(final Listener listener){

	}
	public void close(){
		
	}
	public void clear(){
		close();
	}
    /**
     * Adopts an externally supplied view and runs the full show() pass on it, so layout,
     * attributes and listeners are applied to the new view.
     */
    public View updateView(View view)
    {
    	this.view=view;
    	show();
    	return this.view;
    }

    /**
     * Resets the shared id counter for all views, and clears hasLayout so the next show() runs
     * layout() again.
     */
    public void destory()
    {
    	viewIdCounter = 0;
    	hasLayout = false;
    	close();
    	if(children!=null)
    		children.clear();
    }
	public boolean hasLayout()
	{
		return hasLayout;
	}
	
	public void setHasFit(boolean hasFit)
	{
		this.hasFit = hasFit;
	}
	
	/**
	 * Runs once per view, guarded by hasLayout, and converts x and y from the element's centre to
	 * its top-left corner.
	 */
	public void layout()
	{
		if (!hasLayout)
		{
			hasLayout = true;
			
			// In preview or "expend too much" mode positions are only re-centred, with no scaling
			// or extend offset.
			if (xmlContainer.isPreview() || xmlContainer.isExpendTooMuch())
			{
				if (x != -100000 && w != -100000)
					x = x - w/2;
				if (h != -100000)
					y = y - h/2;
			}
			else
			{
				if (x != -100000 && y != -100000)
				{
					if (w != -100000)
					{
						x = x - w/2;
						
						// x 按比例后移
						if (!hasFit && needFit)
						{
							// Example: x=200, w=100, extend=10, expendScacle=0.5, leftMove=20
							// gives 200-50=150, then 160, then 160*1.5=240, then 240-20=220.
							x += xmlContainer.getExtend();
	        				x = x * (xmlContainer.getExpendScacle() + 1) - xmlContainer.getLeftMove();
							hasFit = true;
						}
					}
					if (h != -100000)
					{
						y = y - h/2;
					}
				}
					
				// y, h and w are scaled even when x or y is unset. With scale 0.5, y=280 becomes
				// 420 and h=40 becomes 60; w is scaled only while needFit is true.
				if (y != -100000)
					y = y * (xmlContainer.getExpendScacle() + 1);
				
				if (h != -100000)
					h = h * (xmlContainer.getExpendScacle() + 1);
				
				if (w != -100000 && needFit)
					w = w * (xmlContainer.getExpendScacle() + 1);
			}
			
			// The automatic back listener is added here, before show() wires listeners, so it is
			// included in the same pass.
			attachEvent();
		}
	}
	
	/**
	 * Order matters: layout() must finish before position and size are read, and the view is
	 * created only if no subclass or updateView supplied one.
	 */
	public void show(){
		layout();
		if(view==null){
			view=new View(context);
		}
		// Negative x values are clamped to 0, except the unset marker.
		if(x<0&&x!=-100000) x=0;
		if(x!=-100000&&y!=-100000)
		{
			view.setX(x); 
			view.setY(y);
		}
		// Sizes in (0,1] become 2 pixels, so a scaled width of 0.6 still renders visibly.
		if(w>0&&w<=1) w=2;
		if(h>0&&h<=1) h=2;
		if(enable!=null)
		{
			if(enable.equals("true")) view.setEnabled(true);
			else view.setEnabled(false);
		}
		if(visiable!=null)
		{
			// The resolved text must be exactly "true", "false" or "gone"; any other result leaves
			// the current visibility untouched.
			String tmp=ParserUtil.explainVariable(xmlContainer,visiable);
			
			if(tmp.equals("true")) view.setVisibility(View.VISIBLE);
			else if(tmp.equals("false")) view.setVisibility(View.INVISIBLE);
			else if(tmp.equals("gone")) view.setVisibility(View.GONE);
		}
		if(bkImg!=null)
		{
			String tmp=ParserUtil.explainVariable(xmlContainer,bkImg);
			setBkImg(tmp,true);
		}
		
		// A pressed and normal pair from upImg and downImg is used only when no bkImg is declared.
		if(upImg!=null && downImg!=null && bkImg == null)
		{
			Drawable d = buildDrawable(upImg,downImg);
			Util.setBackgroundCompatible(view, d);
		}
		
		// The layout params are null until the view has been added to a parent, and in that case
		// width, height and weight are not applied.
		ViewGroup.LayoutParams params=view.getLayoutParams();
		if(params!=null)
		{
			// An unset width or height becomes MATCH_PARENT; set values are rounded to whole
			// pixels.
			if(w!=-100000){
				params.width=Util.getRound(w);
			}
			else params.width=ViewGroup.LayoutParams.MATCH_PARENT;
			if(h!=-100000){
				params.height=Util.getRound(h);
			}
			else params.height=ViewGroup.LayoutParams.MATCH_PARENT;
			// Weight is applied only when the params are exactly LinearLayout.LayoutParams, not a
			// subclass, and weight must parse as an integer.
			if(params.getClass() == LinearLayout.LayoutParams.class)
			{
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)params;
				lParams.weight = Integer.parseInt(weight);
			}
		}
		if(value!=null)
		{
			operaValue=ParserUtil.explainVariable(xmlContainer,value);
		}
		// Listeners are wired last so that every handler is attached to the final view instance.
		setEventListener();
	}
	
	/**
	 * Each argument is either a "#" colour string, parsed with Color.parseColor, or an image name
	 * loaded from the device cache.
	 */
	protected Drawable buildDrawable(String normal, String focus)
	{
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable normalDrawable;
		if (normal.startsWith("#"))
			normalDrawable = new ColorDrawable(Color.parseColor(normal));
		else
			normalDrawable = loadImg(normal);
		
		Drawable focusDrawable;
		if (focus.startsWith("#"))
			focusDrawable = new ColorDrawable(Color.parseColor(focus));
		else
			focusDrawable = loadImg(focus);
		
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry, and the empty state set matches everything.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, focusDrawable);
		stateListDrawable.addState(new int[] { }, normalDrawable);
		return stateListDrawable;
	}
	
	/**
     * 自动添加单击监听
     */
    private void attachEvent()
    {
    	// Only a view whose flag is "back" gets the automatic BackAction condition.
    	if (flag != null && flag.equals("back"))
    	{
    		// 自动添加监听
    		Condition condition = new Condition();
            List<BaseAction> actions = new ArrayList<BaseAction>();
            actions.add(new BackAction());
            condition.setActions(actions);
            
	    	if (listeners != null)
	    	{
	    		boolean hasClickEvent = false;
	    		for (Listener listener : listeners)
	    		{
	    			if (listener.getType().equals("click"))
	    			{
	    				// The back condition is nested into the first click listener only, which
	    				// keeps any existing click actions; otherwise a new click listener is
	    				// created.
	    				if (listener.getCondition().getConditions() != null)
	    					listener.getCondition().getConditions().add(condition);
	    				else
	    				{
	    					ArrayList<Condition> conditions = new ArrayList<Condition>();
	    					conditions.add(condition);
	    					listener.getCondition().setConditions(conditions);
	    				}
	    				hasClickEvent = true;
	    				break;
	    			}
	    		}
	    		
	    		if (!hasClickEvent)
	    		{
	    			Listener listener = new Listener();
	        		listener.setType("click");
	        		listener.setCondition(condition);
	        		listeners.add(listener);
	    		}
	    	}
	    	else
	    	{
	    		listeners = new ArrayList<Listener>();
	    		Listener listener = new Listener();
	    		listener.setType("click");
	    		listener.setCondition(condition);
	    		listeners.add(listener);
	    	}
    	}
    }
	
	public List<BaseView> getChildren() {
		return children;
	}
	public void addChild(BaseView view){
		if(children==null)
		{
			children=new ArrayList<BaseView>();
		}
		children.add(view);
	}
	public void setListeners(List<Listener> listeners) {
		this.listeners = listeners;
	}
	/**
	 * Null arguments are ignored, and the list is created lazily.
	 */
	public void addListener(Listener listeners){
		if(listeners!=null){
			if(this.listeners==null)
			{
				this.listeners=new ArrayList<Listener>();
			}
			this.listeners.add(listeners);
		}
	}
	/**
	 * Runs only the first listener whose type matches, using the call form without the bind
	 * argument.
	 */
	public void trigger(String type)
	{
		if(this.listeners!=null)
		{
			for(Listener temp : this.listeners)
			{
				if(temp.getType().equals(type))
				{
					ActionUtil.performAction(xmlContainer, temp.getCondition());
					break;
				}
			}
		}
	}
	/**
	 * designWidth and designHeight are skipped. Other names are resolved by reflection: method or
	 * field lookups go first to the immediate superclass, then fall back to the runtime class.
	 * Each failure is logged, not thrown.
	 */
	public void setAttribute(String name,String value){
		if("designWidth".equals(name) || "designHeight".equals(name))
    	{
    		return;
    	}
        try
        {
            // Single-letter names such as x, y, w and h, plus size, stroke, group and text, go to
            // same-named methods so the value is converted; every other name is written directly
            // into a String field.
            if(name.length()==1||name.equals("size")||name.equals("stroke")||name.equals("group"))
            {
                Method method=getClass().getSuperclass().getDeclaredMethod(name,String.class);
                method.invoke(this,value);
            }
            else if(name.equals("text"))
            {
                Method method=getClass().getSuperclass().getDeclaredMethod(name,String.class);
                method.invoke(this,value);
            }
            else{
                Field filed=getClass().getSuperclass().getDeclaredField(name);
                filed.setAccessible(true);
                filed.set(this,value);
            }
        } catch (NoSuchFieldException ex) {
            try {
                Field filed=getClass().getDeclaredField(name);
                filed.setAccessible(true);
                filed.set(this,value);
            }catch (Exception e){
                Log.e(TAG, this.name +"   "+name+"没有找到对应的字段信息。");
            }
        } catch (NoSuchMethodException es) {
            try {
                Method method=getClass().getDeclaredMethod(name,String.class);
                method.invoke(this,value);
            }catch (Exception e){
                Log.e(TAG, this.name+"   "+name+"没有找到对应的方法。");
            }
        } catch (Exception ex){
            Log.e(TAG, this.name+"   "+name+"反射的字段无法访问。"+ex.getMessage());
        }
    }
    /**
     * A value starting with "@" takes the width of the named reference from the container and
     * disables fitting, so layout() neither shifts nor rescales x.
     */
    public void x(String x){
    	if (x.startsWith("@"))
    	{
    		needFit = false;
    		this.x = xmlContainer.getWidth(x.substring(1));
    	}
    	else
    		this.x=xmlContainer.getValue(x);
    }
    /**
     * Unlike x(String), this converts the value and moves the view immediately, bypassing
     * layout(); the view must already exist.
     */
    public void setX(String x){
    	this.x=xmlContainer.getValue(x);
    	this.view.setX(this.x);
    }
    public void setY(String y){
    	this.y=xmlContainer.getValue(y);
    	this.view.setY(this.y);
    }
    /**
     * An "@" reference for y or h reads the container height but, unlike x and w, leaves needFit
     * set.
     */
    public void y(String y){
    	if (y.startsWith("@"))
        	this.y = xmlContainer.getHeight(y.substring(1));
        else
        	this.y=xmlContainer.getValue(y);
    }
    public void w(String w){
    	if (w.startsWith("@"))
    	{
    		needFit = false;
    		this.w=xmlContainer.getWidth(w.substring(1));
    	}
    	else
    		this.w=xmlContainer.getValue(w);
    }
    public void h(String h){
    	if (h.startsWith("@"))
    		this.h=xmlContainer.getHeight(h.substring(1));
    	else
    		this.h=xmlContainer.getValue(h);
    }
    public int getY(){
    	return Util.getRound(this.y);
    }
    public int getW(){
    	return Util.getRound(this.w);
    }
    public int getH(){
    	return Util.getRound(this.h);
    }
    public void setName(String name)
    {
    	this.name=name;
    }
    /**
     * When bind is true the declared attribute is kept and the new value is ignored; this pattern
     * repeats in the later setters.
     */
    public void setMin(String min,boolean bind)
    {
    	if(!bind)
    		this.min=min;
    }
    public void setMax(String max,boolean bind)
    {
    	if(!bind)
    		this.max=max;
    }
    public void setStep(String step,boolean bind){
    	if(!bind)
    		this.step=step;
    }
    public void size(String value){
    	this.size=xmlContainer.getValue(value);
    }
    public int getSize(){
    	return Util.getRound(this.size);
    }
    /**
     * Also registers this view in the container's group list, which setGroupColor and
     * setGroupBkImg iterate.
     */
    public void group(String group){
    	this.group=group;
    	xmlContainer.addGroup(group,this);
    }
    public String getColor(){
    	return this.colorValue;
    }
    
    public String getStyle(){
    	return this.styleValue;
    }
    
    
    public void stroke(String value){
    	this.stroke=xmlContainer.getValue(value);
    }
    public void setSize(String value,boolean bind){
    	if(!bind)
    		this.size=xmlContainer.getValue(value);
    }
    public void setColor(String value,boolean bind){
    	if(!bind)
    		this.colorValue=value;
    }
    public void setStyle(String value,boolean bind){
    	if(!bind)
    		this.styleValue=value;
    }
    /**
     * Text is first run through Util.getParserString. A result starting with "@" is looked up in
     * the device's i18n table and stays as the key if no translation exists.
     */
    public void text(String text){
    	String parserString = Util.getParserString(text);
    	if (parserString.startsWith("@"))
    	{
    		String tmp = I18nManager.getString(xmlContainer.getDevice(), parserString);
    		if (tmp == null)
    			this.text = parserString;
    		else
    			this.text = tmp;
    	}
    	else
    	{
    		this.text = parserString;
    		// The literal placeholder {_DNAME_} registers this view with the container as the
    		// device-name display.
    		if ("{_DNAME_}".equals(parserString))
    			xmlContainer.setDeviceNameView(this);
    	}
    }
    public String getName()
    {
    	return this.name;
    }
    public String getText() {
    	return text;
    }
    
    public String getFlag() {
    	return flag;
    }
    
    public boolean isShowing() {
    	return isShowing;
    }
    public String getVisiable()
    {
    	return this.visiable;
    }
    /**
     * The view is always updated, even when bind keeps the stored value; unknown strings leave
     * visibility unchanged.
     */
    public void setVisiable(String visiable,boolean bind)
    {
    	if(!bind)
    		this.visiable=visiable;
    	if(visiable.equals("true")) view.setVisibility(View.VISIBLE);
    	else if(visiable.equals("false")) view.setVisibility(View.INVISIBLE);
    	else if(visiable.equals("gone")) view.setVisibility(View.GONE);
    }
    public void setEnable(String enable,boolean bind)
    {
    	if(!bind)
    		this.enable=enable;
    	if(enable.equals("true")) view.setEnabled(true);
    	else view.setEnabled(false);
    }
    /**
     * Only the exact string "true" counts as enabled.
     */
    public boolean getEnable(){
    	return this.enable.equals("true")?true:false;
    }
    public void img(String img){
    	this.img=img;
    }
    public void setImg(String img, boolean bind)
    {
		if(!bind)
    		this.img=img;
	}
    public boolean inGroup(){
    	return this.group != null;
    }
    public String getGroupColor(){
    	return this.groupColor;
    }
    public String getGroupBkImg(){
    	return this.groupBkImg;
    }
    /**
     * Applies the colour to this view, then gives every other member of the same group its own
     * groupColor, not this colour.
     */
    public void setGroupColor(String color, boolean bind){
    	
    	if(color!=null)
    	{
    		setColor(color, bind);
    		if (group != null)
    		{
	    		List<BaseView> baseViews = xmlContainer.getGroup(group);
	    		if (baseViews != null && baseViews.size() != 0)
	    		{
	    			for (BaseView view : baseViews)
	    			{
	    				if (view != this)
	    					view.setColor(view.getGroupColor(), bind);
	    			}
	    		}
    		}
    	}
    }
    public void setGroupBkImg(boolean bind)
    {
    	setBkImg(groupBkImg, bind);
    }
    /**
     * Same group pattern as setGroupColor: the other members show their own groupBkImg.
     */
    public void setGroupBkImg(String bkImg,boolean bind){
    	
    	if(bkImg!=null)
    	{
    		setBkImg(bkImg, bind);
    		if (group != null)
    		{
	    		List<BaseView> baseViews = xmlContainer.getGroup(group);
	    		if (baseViews != null && baseViews.size() != 0)
	    		{
	    			for (BaseView view : baseViews)
	    			{
	    				if (view != this)
	    					view.setGroupBkImg(bind);
	    			}
	    		}
    		}
    	}
    }
    
    /**
     * A null or empty name yields null, which clears the background when passed on.
     */
    protected Drawable loadImg(String imgName){
    	Drawable d = null;
    	if (!TextUtils.isEmpty(imgName)){
    		d = FileUtil.loadImgFromCache(xmlContainer.getDevice(), imgName);
    	}
    	return d;
    }
    
    /**
     * A comma after the first character selects a list value: either gradient colours or an
     * up,down image pair. A leading "#" is a single colour, the literal "null" clears the
     * background, and anything else is an image name.
     */
    public void setBkImg(String bkImg,boolean bind)
    {
    	if(!bind)
    		this.bkImg=bkImg;
    	
		if(bkImg.indexOf(",") > 0)
		{
			String[] imgs = bkImg.split(",");
			// Gradient mode requires every entry to be a "#" colour; at the first other entry it
			// logs and stops filling, leaving the remaining slots at 0.
			if (Boolean.parseBoolean(this.isGradient))
			{
				int[] colors = new int[imgs.length];
				for (int i = 0; i < imgs.length; i++)
				{
					if (imgs[i].startsWith("#"))
						colors[i] = Color.parseColor(imgs[i]);
					else
					{
						Log.e(TAG,imgs[i] + " can not parse, should set color string when isGradient is true for bkImg");
						break;
					}
				}
				// An unrecognised gOrientation falls back to BOTTOM_TOP.
				GradientDrawable.Orientation ori = GradientDrawable.Orientation.BOTTOM_TOP;
				if ("top_bottom".equals(gOrientation))
					ori = GradientDrawable.Orientation.TOP_BOTTOM;
				else if ("right_left".equals(gOrientation))
					ori = GradientDrawable.Orientation.RIGHT_LEFT;
				else if ("left_right".equals(gOrientation))
					ori = GradientDrawable.Orientation.LEFT_RIGHT;
				else if ("bottom_top".equals(gOrientation))
					ori = GradientDrawable.Orientation.BOTTOM_TOP;
				else if ("tr_bl".equals(gOrientation))
					ori = GradientDrawable.Orientation.TR_BL;
				else if ("br_tl".equals(gOrientation))
					ori = GradientDrawable.Orientation.BR_TL;
				else if ("bl_tr".equals(gOrientation))
					ori = GradientDrawable.Orientation.BL_TR;
				else if ("tl_br".equals(gOrientation))
					ori = GradientDrawable.Orientation.TL_BR;
				
				GradientDrawable gd = new GradientDrawable(ori, colors);
				Util.setBackgroundCompatible(view, gd);
			}
			else
			{
				// Only the first two list entries are used; they are kept as upImg and downImg so
				// show() can rebuild the pressed state.
				this.upImg = imgs[0];
				this.downImg = imgs[1];
				Drawable d = buildDrawable(imgs[0], imgs[1]);
				Util.setBackgroundCompatible(view, d);
			}
		}
		else if(bkImg.startsWith("#")){
			try {
				this.view.setBackgroundColor(Color.parseColor(bkImg));	
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "无效的颜色值"+bkImg);
			}
		}
    	else if(bkImg.equals("null")){
    		Util.setBackgroundCompatible(view, null);
    	}else{
    		Util.setBackgroundCompatible(view, loadImg(bkImg));
    	}
	}
    public void setBkRGBColor(int r,int g,int b){
    	this.view.setBackgroundColor(Color.rgb(r, g, b));
    }
	public String getImg() {
		return img;
	}
	public String getBkImg()
	{
		return bkImg;
	}
	public View getView()
	{
		return view;
	}

    
    public String getValue()
    {
    	return this.operaValue;
    }

    
    /**
     * operaValue is always replaced, but the next show() recomputes it from the stored value.
     */
    public void setValue(String value,boolean bind)
    {
    	if(!bind)
    		this.value = value;
    	operaValue=value;
    }

    
    public void setText(String text,boolean bind)
    {
    	if(!bind)
    		this.text = text;
    }

    
    public int getStatus()
    {
    	return status;
    }

    
    public void setStatus(int status)
    {
        this.status = status;
    }

    
    public void setXmlContainer(XmlContainer xmlContainer)
    {
    	this.xmlContainer=xmlContainer;
    }
    
    public XmlContainer getXmlContainer()
    {
    	return xmlContainer;
    }

	
	public String getGravity() {
		return gravity;
	}

	
	public void setGravity(String gravity) {
		this.gravity = gravity;
	}

}
