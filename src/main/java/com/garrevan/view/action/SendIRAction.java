/*
 * Specialises SendAction for infrared remotes. The special case is cmd opt with dvid and value
 * set, on a non-virtual device whose status as object has CURRENT_SELF_ID at its none value and
 * CURRENT_THIRD_ID at some other value. That case gets a control code from the device's IR
 * library, posted under SEND_THIRD_OPT_CODE. Every other case copies this class's own value into
 * the parent's field and runs SendAction.perform. getOptCodeStr maps the register, the requested
 * value and the current mode and temperature from the device status to a command key, then wraps
 * the matching rc_command entry in a small JSON object for sending.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外发送命令辅助类
 * 格式
 * <p>send cmd:指令类型<br />
 * value:命令的值 <br />
 * dvid:deviceid   <br />
 * decimal:指定的小数位数
 * wait:发送命令过程中弹出进度条，并附带提示信息
 * </p>
 **/
public class SendIRAction extends SendAction {
	private static final String TAG = SendIRAction.class.getSimpleName();
	/**
	 * Shadows the inherited value, and getValue returns this copy. perform must copy it into
	 * super.value before delegating, or the parent would read its own field.
	 */
	private String value;
	private Condition condition = null;
	@Override
	public boolean perform(XmlContainer xmlContainer, Context context, Object... params) {
        Device device = xmlContainer.getDevice();

        if(device == null){
            return false;
        }

        if (!TextUtils.isEmpty(cmd) && "opt".equals(cmd)) {
            if(!TextUtils.isEmpty(dvid) && !TextUtils.isEmpty(value)){
                if(cmd.equals("opt")) {
                    // Starts true, so missing status, a missing as object or any other id
                    // combination falls back to the parent path.
                    boolean bThird = true;
                    do {
                        //获取设备的as属性
                        JSONObject asObj = device.getStatus();
                        if(asObj != null) {
                            asObj = asObj.optJSONObject("as");
                            if(asObj != null) {
                                //判断是不是自定义红外空调遥控
                                if(asObj.optString(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid(),"").equals(Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue())
                                    && !asObj.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(),"").equals(Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue())){
                                    bThird = false;
                                }
                            }
                        }
                    } while (false);

                    //虚拟设备直接走下面原有动作
                    if(bThird || device.isVirtual()){
                        //处理之前的逻辑
                        super.value = value;
                        return super.perform(xmlContainer, context, params);
                    }

                    // Only the first register and the first comma-separated value are used. For
                    // value "24,1", only what "24" evaluates to is sent, for dvids[0].
                    String[] dvids = dvid.split(",");
                    //兼容多个寄存器同时传送，直接使用 xxx.xx,yyy.xx 的第一个
                    String firstValue = ParserUtil.calcExpress(xmlContainer, value.split(",")[0], Integer.parseInt(decimal), round);
                    //获取控码数据
                    String optJsonStr = getOptCodeStr(device,dvids[0],firstValue);
                    // When no code can be built nothing is posted, yet perform still returns true
                    // and the parent is not called.
                    if(optJsonStr != null){
                        //发送第三方控码数据
                        ViewGlobal.viewAction.sendPost(device.getId(), new String[]{Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid()},new String[]{Util.convertJsonStrToMoudleType(optJsonStr)});
                    }

                    return true;
                }
            }
        }

        //处理之前的逻辑
        super.value = value;
        // Reached when cmd is not opt, or when dvid or value is empty.
        return super.perform(xmlContainer, context, params);
    }
    @Override
    public String getValue() {
        return this.value;
    }
    @Override
    public void setCondition(Condition condition) {
        this.condition = condition;
    }
    /**
     * @Description: 获取控码字符串
     * @param device 设备
     * @param dvid 寄存器
     * @param value 控制数据
     * @return 控码字符串，无法生成时为null
     */
    private String getOptCodeStr(Device device,String dvid, String value){
        // Stays null unless every step below succeeds: non-null arguments, an IR library, a
        // non-empty current temperature and mode in the status, a key for the register and value,
        // and a matching rc_command entry.
        String sendOptCodeStr = null;
        if(device != null && dvid != null && value != null) {
            JSONObject library = IRDeviceGlobal.getIRLib(device);
            if (library != null ) {
                JSONObject commands = library.optJSONObject("rc_command");
                String code_id = null;
                String optTuyaKey = null;
                String currentTemp = null;
                String currentMode = null;
                JSONObject statusObj = device.getStatus();
                if(statusObj != null) {
                    statusObj = statusObj.optJSONObject("as");
                    if(statusObj != null) {
                        currentTemp = statusObj.optString(Constant.IR_KTB_AID.CURRENT_TEMP.getAid(), "");
                        currentMode = statusObj.optString(Constant.IR_KTB_AID.MODE.getAid(), "");
                    }
                }
                Log.i(TAG,"getOptCodeStr currentTemp,currentMode:" + currentTemp + "," + currentMode);
                // Without both a current temperature and a mode no key is built, even for
                // switching off.
                if(!TextUtils.isEmpty(currentTemp) && !TextUtils.isEmpty(currentMode)) {
                    // For the switch register, on picks a key from the current mode and adds the
                    // current temperature only for cold and hot. Off uses the OFF key, and any
                    // other switch value leaves the key null.
                    if (dvid.equals(Constant.IR_KTB_AID.SWITCH.getAid())) {
                        if (value.equals(Constant.IR_KTB_AID_VALUE.SWITCH_ON.getValue())) {
                            if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
                                optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey() + currentTemp;
                            } else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
                                optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey() + currentTemp;
                            } else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
                                optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
                            } else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
                                optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
                            } else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
                                optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
                            } else {
                                Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + dvid + "," + value);
                            }
                        } else if (value.equals(Constant.IR_KTB_AID_VALUE.SWITCH_OFF.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.OFF.getKey();
                        }
                    } else if (dvid.equals(Constant.IR_KTB_AID.MODE.getAid())) {
                        // Only the cold and hot keys carry a temperature, taken from the stored
                        // current temperature because the request itself is the mode. Value cold
                        // with current temperature 26 gives the AR key followed by 26.
                        boolean bAddTemp = false;
                        if (value.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
                            bAddTemp = true;
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
                        } else if (value.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
                            bAddTemp = true;
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
                        } else if (value.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
                        } else if (value.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
                        } else if (value.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
                        } else {
                            Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + dvid + "," + value);
                        }
                        if (optTuyaKey != null && bAddTemp) {
                            optTuyaKey += currentTemp;
                        }
                    } else if (dvid.equals(Constant.IR_KTB_AID.CURRENT_TEMP.getAid())) {//温度的话需要现在开启的是什么模式
                        // Here the requested value is the temperature, appended to the key for the
                        // current mode. Mode hot with value 24 gives the AH key followed by 24,
                        // while auto, blast and dehumidification give no key.
                        if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
                        } else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
                            optTuyaKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
                        } else {
                            Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + dvid + "," + value);
                        }
                        if (optTuyaKey != null) {
                            optTuyaKey += value;
                        }
                    }

                    // Registers other than switch, mode and current temperature arrive here with a
                    // null key and return null. The key must also exist as a name in rc_command; a
                    // missing entry yields null as well.
                    if (optTuyaKey != null && commands != null) {
                        code_id = optTuyaKey;
                        JSONObject objOpt = commands.optJSONObject(code_id);
                        if (null != objOpt) {
                            try {
                                JSONObject sendToThird = new JSONObject();
                                // zip and version come from the library's zip and v fields, each 1
                                // when absent. rc_command carries only the single entry for the
                                // key.
                                sendToThird.put("zip", library.optInt("zip", 1));
                                sendToThird.put("version", library.optInt("v", 1));
                                JSONObject objCommand = new JSONObject();
                                objCommand.put(code_id, objOpt);
                                sendToThird.put("rc_command", objCommand);
                                sendOptCodeStr = sendToThird.toString();
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException:" + e.getMessage());
                                sendOptCodeStr = null;
                            }
                        }
                    }
                }
            }
        }
        return sendOptCodeStr;
    }
}
