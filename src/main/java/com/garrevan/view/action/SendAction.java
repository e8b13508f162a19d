/*
 * Sends a configured command for the container's device and returns whether it was dispatched.
 * When key is set, it only forwards a guess through ViewGlobal.viewAction. Otherwise cmd picks one
 * of four paths: commands containing acts, query, localMsg (local handler messages), or a default
 * post of comma-separated dvid/value pairs. Values are evaluated by ParserUtil with decimal and
 * round. A progress dialog titled by wait may be shown first. Virtual devices have their status
 * updated locally instead of being sent anything.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.R;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送命令辅助类 
 * 用于发送命令和获取data
 * 格式
 * <p>send cmd:指令类型<br />
 * value:命令的值 <br />
 * dvid:deviceid   <br />
 * decimal:指定的小数位数
 * wait:发送命令过程中弹出进度条，并附带提示信息
 * </p>
 **/
public class SendAction extends BaseAction {
	private static final String TAG = SendAction.class.getSimpleName();
	private String wait = null;
	protected String cmd = null;
	protected String dvid = null;
	/**
	 * Number of decimal places handed to ParserUtil.calcExpress and getRealValue. It must be
	 * integer text, because Integer.parseInt is applied to it on the acts-step and default paths.
	 */
	protected String decimal = "0";
	/**
	 * Rounding mode passed alongside decimal; "down" unless configured.
	 */
	protected String round = "down";
	private Condition condition = null;
	/**
	 * When set, perform takes the guess path and skips every cmd check, including the empty-cmd
	 * check.
	 */
	private String key = null;
	private String product = null;
	
	/**
	 * Result 返回结果
	 */
    @Override
	public boolean perform(XmlContainer xmlContainer, Context context, Object... params) {
        Device device = xmlContainer.getDevice();
        if(device == null){
            return false;
        }
        // Both key and product are resolved as variables against the container before sending, and
        // the raw value field goes with them. The method returns true even when no viewAction is
        // registered.
        if (key != null) {
            String resolvedKey = ParserUtil.explainVariable(xmlContainer, key);
            String resolvedProduct = ParserUtil.explainVariable(xmlContainer, product);
            if (ViewGlobal.viewAction != null)
                ViewGlobal.viewAction.sendGuess(device.getId(), resolvedProduct, resolvedKey, value);
        } else {
            // 猜的时候需要初始化
            if (this.dvid == null)
                device.setGuess(null, null, null);

            if (TextUtils.isEmpty(cmd)) {
                Log.e(TAG, "命令为空，无法执行send操作，请检查配置文件！");
                return false;
            }
            
            // Only the default post path needs both dvid and value; acts, query and localMsg may
            // run without them. Because contains is used, a cmd such as "setacts" also counts as
            // an acts command.
            if (!cmd.contains("acts") && !"query".equals(cmd) && !"localMsg".equals(cmd) 
            		&& (TextUtils.isEmpty(dvid) || TextUtils.isEmpty(value))) {
            	Log.e(TAG, "Dvid or value is empty, msg will not be send");
            	return false;
            }
            
			CloudDialog pd = null;
            if (wait != null) {
            	// The resolved text replaces the wait field itself, so later calls reuse it
            	// instead of looking the @ key up again.
            	if (wait.startsWith("@")) {
					wait = I18nManager.getString(xmlContainer.getDevice(), wait);
				}
            	pd = DialogUtil.getProcessDialog(context);
				pd.setTitle(wait);
				pd.show();
				// The dialog is registered globally and is dismissed here only on the two failure
				// returns below; every successful path leaves it showing.
				ViewGlobal.instance().setDialog(pd);
            }
            
            if (cmd.contains("acts")) {
                if (ViewGlobal.viewAction != null) {
                    // A cmd of exactly "acts" sends one computed value together with dvid, and an
                    // empty value sends nothing. Any other acts variant sends a stepped value
                    // without dvid.
                    if (cmd.equals("acts")) {
                        if (!TextUtils.isEmpty(value)) {
                        	String tmp = getRealValue(xmlContainer, value, decimal, round, params);
                            ViewGlobal.viewAction.sendActs(device.getId(), tmp, dvid);
                        }
                    } else {
                        // This local value shadows the field, so the field keeps the unevaluated
                        // expression for later calls.
                        String value = ParserUtil.calcExpress(xmlContainer, this.value, Integer.parseInt(decimal), round);
                        ViewGlobal.viewAction.sendActsStep(device.getId(), value);
                    }
                }

			} else if (cmd.equals("query")) {
				if (ViewGlobal.viewAction != null) {
					ViewGlobal.viewAction.query(device.getId());
                }
			} else if (cmd.equals("localMsg")) {
				if (device.isVirtual()) {
					ViewUtil.showToast(R.string.virtual_device_no_opera);
					if (pd != null)
						pd.dismiss();
					return false;
				}
				
				// Values other than the two listed are ignored, and the method still returns true.
				if(!TextUtils.isEmpty(value)) {
					if ("matchDeviceType".equals(value)) {
						BaseHandler.sendMsg(ID.MATCH_DEVICE_TYPE, device.getId());
					} else if ("editDeviceName".equals(value)) {
						BaseHandler.sendMsg(ID.EDIT_DEVICE_NAME_ACTION, device.getId());
					}
				}
            } else {
                // The counts are compared before any evaluation. For dvid "a,b" and value "1" they
                // are 2 and 1, so nothing is sent. String.split drops trailing empty parts, so
                // "1,2," counts as 2.
                int dvidCount = dvid.split(",").length;
                int valueCount = value.split(",").length;
                if (dvidCount != valueCount) {
                    Log.e("PostMessage", "配置错误：要发送的dvid个数与value个数不一致");
                    if (pd != null)
                        pd.dismiss();
                    return false;
                }

                String[] values = value.split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                	// Each comma-separated part is evaluated on its own and rejoined with commas;
                	// the extra trailing comma left by the loop is removed next.
                	String tmp = ParserUtil.calcExpress(xmlContainer, values[i], Integer.parseInt(decimal), round);
                    sb.append(tmp).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);

                if (!device.isVirtual()) {
                    if (ViewGlobal.viewAction != null)
                        ViewGlobal.viewAction.sendPost(device.getId(), dvid, sb.toString());
                } else {
                    // Virtual devices get a status object in the shape
                    // {"as":{dvid:values},"from":id}. It uses the whole dvid string as one key,
                    // and it updates the stored status and then the view from it.
                    String msg = "{\"as\":{\"" + dvid + "\":\"" + sb.toString() + "\"},\"from\":\"" + device.getId() + "\"}";
                    device.updateStatus(dvid, sb.toString());
                    try {
                        JSONObject jo = new JSONObject(msg);
                        ViewManager.updateView(device, jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    	return true;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
    
}
