package com.garrevan.garrevan.adapter;

import android.content.Intent;

import com.garrevan.base.util.Global;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the logical screen names the app opens ("app_login", "app_main", ...) to the Intent of
 * the activity that stands for each.
 */
public class Actions {

	private static final Map<String, String> SCREENS = new HashMap<String, String>();

	static {
		SCREENS.put("app_login", "com.garrevan.garrevan.view.LoginActivity");
		SCREENS.put("app_web", "com.garrevan.garrevan.view.WebViewActivity");
		SCREENS.put("app_add_guide", "com.garrevan.garrevan.view.AddGuideActivity");
		SCREENS.put("app_share_device", "com.garrevan.garrevan.view.ShareDeviceActivity");
		SCREENS.put("app_register", "com.garrevan.garrevan.view.RegisterActivity");
		SCREENS.put("app_main", "com.garrevan.garrevan.view.MainActivity");
		SCREENS.put("app_device_type_match", "com.garrevan.garrevan.view.DeviceTypeMatchActivity");
		SCREENS.put("app_virtual", "com.ixsara.zhihuiyun.VirtualActivity");
		SCREENS.put("app_smart_scene_list_new", "com.garrevan.garrevan.view.scene.SmartSceneListActivity");
		SCREENS.put("app_scan_code", "com.garrevan.garrevan.view.ScanCodeActivity");
		SCREENS.put("app_msg_list", "com.garrevan.garrevan.view.MsgListActivity");
		SCREENS.put("app_category_list", "com.garrevan.garrevan.view.CategoryListActivity");
		SCREENS.put("app_ap_bind_device", "com.garrevan.garrevan.view.APBindDeviceActivity");
		SCREENS.put("app_yaokan_device_type_list", "com.garrevan.garrevan.view.YaoKanDeviceTypeListActivity");
		SCREENS.put("app_xml_device", "com.garrevan.garrevan.view.DeviceActivity");
		SCREENS.put("app_web_device", "com.garrevan.garrevan.view.ShowDevice");
		SCREENS.put("app_smart_scene_device_attribute", "com.garrevan.garrevan.view.scene.SmartSceneDeviceAttributeActivity");
		SCREENS.put("app_smart_scene_device_attribute_number", "com.garrevan.garrevan.view.scene.SmartSceneDeviceAttributeNumberActivity");
		SCREENS.put("app_smart_scene_condition_or_action", "com.garrevan.garrevan.view.scene.SmartSceneConditionOrActionActivity");
		SCREENS.put("app_smart_scene_add_new", "com.garrevan.garrevan.view.scene.SmartSceneAddActivity");
		SCREENS.put("app_smart_scene_add", "com.garrevan.garrevan.view.SmartSceneAddActivity");
		SCREENS.put("app_smart_scene_action_scene", "com.garrevan.garrevan.view.scene.SmartSceneActionSceneActivity");
		SCREENS.put("app_smart_con_setting", "com.garrevan.garrevan.view.SmartConSettingActivity");
		SCREENS.put("app_select_device", "com.garrevan.garrevan.view.SelectDeviceActivity");
		SCREENS.put("app_msg_detail", "com.garrevan.garrevan.view.MsgDetailActivity");
		SCREENS.put("app_module_update", "com.garrevan.garrevan.view.ModuleUpdateActivity");
		SCREENS.put("app_me_add_family2", "com.garrevan.garrevan.view.AddFamily2Activity");
		SCREENS.put("app_me_add_family", "com.garrevan.garrevan.view.AddFamilyActivity");
		SCREENS.put("app_info_detail", "com.garrevan.garrevan.view.InformationDetailActivity");
		SCREENS.put("app_host_help", "com.garrevan.garrevan.view.HostHelpActivity");
		SCREENS.put("app_feedback", "com.garrevan.garrevan.view.Feedback");
		SCREENS.put("app_device_users", "com.garrevan.garrevan.view.DeviceUsersActivity");
		SCREENS.put("app_device_type_smart_match", "com.garrevan.garrevan.view.DeviceTypeSmartMatchActivity");
		SCREENS.put("app_device_about", "com.garrevan.garrevan.view.DeviceAboutActivity");
		SCREENS.put("app_bind_step", "com.garrevan.garrevan.view.SmartBindStepTwo");
		SCREENS.put("app_smart_scene_condition_timing", "com.garrevan.garrevan.view.scene.SmartSceneConditionTimingActivity");
		SCREENS.put("app_smart_match_result", "com.garrevan.garrevan.view.DeviceTypeSmartMatchResultActivity");
		SCREENS.put("app_sailed_service", "com.garrevan.garrevan.view.SailedServiceActivity");
		SCREENS.put("app_reset_guide", "com.garrevan.garrevan.view.ResetGuide");
		SCREENS.put("app_reg_finish", "com.garrevan.garrevan.view.RegFinishActivity");
		SCREENS.put("app_reg_confirm", "com.garrevan.garrevan.view.RegConfirmActivity");
		SCREENS.put("app_nick", "com.garrevan.garrevan.view.NickActivity");
		SCREENS.put("app_my_account", "com.garrevan.garrevan.view.MyAccountActivity");
		SCREENS.put("app_module_view", "com.garrevan.garrevan.view.ModuleView");
		SCREENS.put("app_modify_pwd", "com.garrevan.garrevan.view.ModifyPwdActivity");
		SCREENS.put("app_message_setting", "com.garrevan.garrevan.view.MessageSettingActivity");
		SCREENS.put("app_me_my_family", "com.garrevan.garrevan.view.FamilyActivity");
		SCREENS.put("app_me_health", "com.garrevan.garrevan.view.MeHealthActivity");
		SCREENS.put("app_me_family_share_device", "com.garrevan.garrevan.view.FamilyShareDeviceActivity");
		SCREENS.put("app_me_family_detail", "com.garrevan.garrevan.view.FamilyDetailActivity");
		SCREENS.put("app_ir_send_match_code", "com.garrevan.garrevan.view.IRSendMatchCodeActivity");
		SCREENS.put("app_guide", "com.garrevan.garrevan.view.GuideActivity");
		SCREENS.put("app_find_pwd", "com.garrevan.garrevan.view.FindPwdActivity");
		SCREENS.put("app_edit_group_name", "com.garrevan.garrevan.view.EditGroupNameActivity");
		SCREENS.put("app_device_share_select_device", "com.garrevan.garrevan.view.DeviceSelectActivity");
		SCREENS.put("app_commit_device_type", "com.garrevan.garrevan.view.CommitDeviceTypeActivity");
		SCREENS.put("app_bind_fail_reason", "com.garrevan.garrevan.view.AddFailReasonActivity");
		SCREENS.put("app_about", "com.garrevan.garrevan.view.AboutActivity");
	}

	public static Intent getIntent(String name) {
		Intent intent = new Intent();
		intent.setClassName(Global.context.getPackageName(), SCREENS.get(name));
		return intent;
	}
}
