/*
 * Wraps a custom EditText whose string attributes are applied in show(). These cover the text with
 * variables expanded, a hint resolved through I18nManager when it starts with "@", hint colour,
 * length and character filters, side images, size, colour, bold, single line and gravity.
 * getValue() reads the live trimmed text, while show() and setText() keep value and operaValue in
 * step with the displayed text. A "change" listener runs its action on every edit.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.garrevan.base.domain.Device;
import com.garrevan.view.custom.MyEditText;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

public class EditView extends BaseView{
	
	private String style = null;
	private String leftImg = null;
	private String rightImg = null;
	private String focusable = null;
	private String hint = null;
	private String hintColor = null;
	private String filter = null;
	private String singleLine = null;
	
	
	@Override
	public String getValue(){
		// The current text is read on each call and trimmed, so edits typed by the user are picked
		// up without any listener.
		operaValue = ((EditText) view).getText().toString().trim();
		return operaValue==null?"":operaValue;
	}

	public EditView(Context context) {
		super(context);
		view = new MyEditText(context, null);
		view.setId(viewIdCounter);
	}

	@Override
	public void setEventListener(final Listener listener) {
		EditText textView = (EditText) view;
		// A new watcher is added on each call; a listener of any type other than "change" is
		// attached but never acts.
		textView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs on every edit, including text set from code through setText, so the
				// action runs once per keystroke.
				if ("change".equals(listener.getType())) {
					ActionUtil.performAction(xmlContainer, listener.getCondition());
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		
		EditText textView = (EditText) view;
		textView.setIncludeFontPadding(false);
		
		// Only the literal "false" disables focus; any other value keeps the default.
		if ("false".equals(focusable)) {
			textView.setFocusable(false);
		}
		if (text != null) {
			// Variables in text are expanded against the container, and the expanded string
			// becomes value and operaValue as well as the displayed text.
			String newText = ParserUtil.explainVariable(xmlContainer, text);
			textView.setText(newText);
			value = newText;
			operaValue = newText;
		}
		if (hint != null) {
			textView.setHint(parseHint(hint));
		}
		if (hintColor != null) {
			textView.setHintTextColor(Color.parseColor(hintColor));
		}
		
		// max caps the length through a LengthFilter, and filter lists forbidden characters.
		// setFilters replaces any existing filters, so both are put into one array when both are
		// present.
		if(filter != null || max != null){
			 InputFilter lenFilter = null;
			 InputFilter inputFilter = null;
			 if(max != null){
				 lenFilter = new InputFilter.LengthFilter(Integer.parseInt(max));
			 }
			 if(filter != null){
				 inputFilter = new InputFilter() {  
				        // If any inserted character appears in filter, the whole insertion is
				        // rejected by returning "", not just that character; returning null keeps
				        // the input as typed. With filter "<>", pasting "a<b" inserts nothing.
				        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
				            for (int i = start; i < end; i++) {  
				                if (filter.contains(Character.toString(source.charAt(i)))) {  
				                    return "";  
				                }  
				            }  
				            return null;  
				        }  
				  };  
			 }
			 
			 if(lenFilter != null && inputFilter != null){
				 textView.setFilters(new InputFilter[] { lenFilter, inputFilter });
			 }else if(lenFilter != null) {
				 textView.setFilters(new InputFilter[] { lenFilter });
			 }else if(inputFilter != null){
				 textView.setFilters(new InputFilter[] { inputFilter });
			 }
		}		
		
		if (leftImg != null || rightImg != null) {
			Drawable leftDrawable = loadImg(leftImg);
			Drawable rightDrawable = loadImg(rightImg);
			// The images go at the left and right at their intrinsic sizes, with nothing on the
			// top or bottom.
			textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}
		if (size != -100000.0F) {
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so size is taken as raw pixels.
			textView.setTextSize(0, size);
		}
		if (colorValue != null) {
			textView.setTextColor(Color.parseColor(colorValue));
		}
		if (style != null) {
			TextPaint tp =textView.getPaint(); 
			// Only "bold" is recognised, and it fakes bold on the paint rather than changing the
			// typeface.
			if(style.equals("bold")){
				tp.setFakeBoldText(true);
			}
		}
		
		if (singleLine != null) {
			boolean bool = Boolean.parseBoolean(singleLine);
			textView.setSingleLine(bool);
		}
		
		// Tokens are matched by substring and ORed onto the current gravity without clearing it.
		// For example, "hcenter|top" adds CENTER_HORIZONTAL and TOP to whatever gravity was
		// already set.
		if (gravity != null) {
			if (gravity.contains("hcenter")) {
				textView.setGravity(textView.getGravity() | Gravity.CENTER_HORIZONTAL);
			}
			if (gravity.contains("vcenter")) {
				textView.setGravity(textView.getGravity() | Gravity.CENTER_VERTICAL);
			}
			if (gravity.contains("bottom")) {
				textView.setGravity(textView.getGravity() | Gravity.BOTTOM);
			}
			if (gravity.contains("top")) {
				textView.setGravity(textView.getGravity() | Gravity.TOP);
			}
			if (gravity.contains("left")) {
				textView.setGravity(textView.getGravity() | Gravity.LEFT);
			}
			if (gravity.contains("right")) {
				textView.setGravity(textView.getGravity() | Gravity.RIGHT);
			}
		}
		
		// CLA 厂商的设备强制单行输入
		if (xmlContainer != null) {
			Device device = xmlContainer.getDevice();
			if (device != null) {
				// This check runs after the singleLine attribute, so it overrides that attribute
				// for matching devices.
				if (device.getFirm().equals("CLA")) {
					textView.setSingleLine(true);
				}
			}
		}
		
	}

	@Override
	public void setText(String value_, boolean tmp_) {
		super.setText(value_, tmp_);
		EditText textView = (EditText) view;
		// A null value_ still clears value and operaValue but leaves the displayed text unchanged.
		if (value_ != null) {
			textView.setText(value_);
		}
		value = value_;
		operaValue = value_;
	}

	private String parseHint(String hint) {
		// Keys starting with "@" are looked up for the device; when the lookup returns null, the
		// raw key is shown as the hint.
		if (hint.startsWith("@")) {
			String ret = I18nManager.getString(xmlContainer.getDevice(), hint);
			if (ret != null) {
				hint = ret;
			}
		}
		return hint;
	}
	
}
