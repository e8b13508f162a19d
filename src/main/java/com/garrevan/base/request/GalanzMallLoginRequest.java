/*
 * Logs the saved user into the mall service and keeps the session id it returns. getParams builds
 * the POST form: the login name, RSA-encrypted with a fixed public key and Base64-encoded, goes
 * into a JSON content field. Fixed protocol fields, a timestamp in seconds and a sign sit beside
 * it. handle reads response.success; when that is 1 and session_id is present, it stores the id in
 * Global.galanzSession and posts ID.GET_SESSID.
 */
package com.garrevan.base.request;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.AdvanceRSAUtils;
import com.garrevan.base.util.Base64Utils;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalanzMallLoginRequest extends BaseRequest {
	public static final String TAG = GalanzMallLoginRequest.class.getSimpleName();
	
	public GalanzMallLoginRequest() {
		this.method = "POST";
		this.url = "http://mall.example/index.php/openapi/rpc/service";
		this.needLogin = false;
	}
	
	@Override
	public String getUrl() {
		// Absolute address, used without the server prefix.
		return url;
	}
	
	public Map<String, String> getParams() {
		Map<String, String> params = null;
		// Without a saved login the method returns null instead of a parameter map.
		if(!Global.isSaveLogin()) {
			Log.e(TAG, "尚未登陆成功，不能访问商城.");
		} else {
			String loginName = Global.user.getLoginName();
			byte[] pubKeyByte = loginName.getBytes();
			JSONObject json = new JSONObject();
			try {
				byte[] result = AdvanceRSAUtils.encryptByPublicKey(
						pubKeyByte,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQ4wcXkmYztAEYMvGWGyEt/gesvD1neA8miHQD+nZG/E/meCW5uJUZ4S2O2gmbYVSrfxkTRaWe+YvvB7jUXR2wup+UZ5llnwbGg8iyLVYo0orA2JN8JeDNF7iEif+zMXws1v96WBmiv4BHLNBtKuBRlsxaK20Q9uv4qy4s4JziCQIDAQAB");
				String encryptString= Base64Utils.encode(result);
				json.put("secretKey", encryptString);
			} catch (Exception e1) {
				Log.e(TAG, "第三方系统登录,生成secretKey时出错："+e1.getMessage());
				e1.printStackTrace();
			}
			params = new HashMap<String, String>();
			String flag = "G+";
			String charset = "utf-8";
			String method = "member.autologin";
			String type = "json";
			String ver = "1";
			params.put("flag", flag);
			params.put("content",json.toString());
			params.put("charset",charset);
			params.put("method",method);
			// Seconds, not milliseconds; the same value goes into both the map and the signed
			// text.
			long time = System.currentTimeMillis() / 1000;
			params.put("timestamp", time + "");
			params.put("type", type);
			params.put("ver", ver);			
			
			// The signed text is each key followed by its value with no separators, keys in
			// alphabetical order, e.g. "charsetutf-8content{...}flagG+method...". A field changed
			// in the map must be changed here too, or the sign will not match.
			StringBuilder builder = new StringBuilder();
			builder.append("charset").append(charset);
			builder.append("content").append(json.toString());
			builder.append("flag").append(flag);
			builder.append("method").append(method);
			builder.append("timestamp").append(time);
			builder.append("type").append(type);
			builder.append("ver").append(ver);
			
			// sign is added after the text is built, so it is not part of what is signed.
			String sign = getSign("YOUR_MALL_SIGN_TOKEN",builder.toString());
			params.put("sign", sign);
		}
		return params;
	}
	
	@Override
	public boolean handle(String result) throws JSONException {
		// Only success == 1 with a session_id returns true; any other reply returns false without
		// calling onFail.
		boolean ret = false;
		if(!TextUtils.isEmpty(result)) {
			JSONObject json = new JSONObject(result);
			if(json.has("response")) {
				JSONObject jsonResponse = json.getJSONObject("response");
				if(jsonResponse.has("success") && jsonResponse.getInt("success") == 1) {/* 调用成功获取sessionId */
					if(jsonResponse.has("session_id")) {
						Global.galanzSession = jsonResponse.getString("session_id");
						BaseHandler.sendMsg(ID.GET_SESSID);
						ret = true;
					}
				}
			}	
		}
		return ret;
	}
	
	private String getSign(String key,String str) {
		//1.对字符串进行MD5加密并转为大写
		//2.在加密的字符串后面加上key
		//3.对新的字符串进行MD5加密并转为大写
		String md5 = Util.md5(str, 32).toUpperCase(Locale.getDefault());
		md5 += key;
		// The result is 32 uppercase hex characters, the form the sign field carries.
		return Util.md5(md5, 32).toUpperCase(Locale.getDefault());
	}
}
