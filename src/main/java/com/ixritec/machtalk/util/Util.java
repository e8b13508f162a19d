/*
 * Static helpers covering string checks, MD5 and SHA-1 digests, AES calls that take a 32-character
 * key, binary frame builders, big-endian readers, hex dumps, RSA signing and a few Android
 * lookups. makeData is the longest path. It puts a two-byte sender id in front of the payload,
 * encrypts the result through encrypt, then adds a 7-byte header whose checksum is computed over
 * the unencrypted bytes. The only shared state is the log tag, so each method works on its
 * arguments alone. Many methods report failure by returning null rather than throwing.
 */
package com.ixritec.machtalk.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.socket.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Util {
	/**
	 * Log tag.
	 */
	private static final String TAG = Util.class.getSimpleName();

	/**
	 * 判断字符串是否为整数。
	 *
	 * @param str 输入字符串。
	 * @return 是否为整数。
	 */
	public static boolean isNumeric(String str){
		// Null gives false. The pattern also allows zero digits, so an empty string counts as
		// numeric.
		if(str == null) {
			return false;
		}

		Pattern pattern=Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 判断字符串是否为数字。
	 *
	 * @param str 输入字符串。
	 * @return 是否为数字。
	 */
	public static boolean isDigit(String str){
		if(str == null) {
			return false;
		}
		// Accepts an optional leading minus, at least one digit, then optional dots and digits:
		// "-3.5" and "12." match, while ".5" and "+1" do not.
		Pattern pattern=Pattern.compile("-?[0-9]+\\.*[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Reads the file through MD5 in 1024-byte chunks and returns the digest as 32 lowercase hex
	 * characters. It returns null when the file is null, missing or not a regular file, and also
	 * when the file cannot be opened or a read fails.
	 */
	public static String md5(File file) {
		int bufSize = 1024;
		String result = null;

		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}

		byte[] buffer = new byte[bufSize];
		MessageDigest md5 = null;
		FileInputStream inputStream = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(file);
		} catch (Exception e) {
			return null;
		}

		try {
			int len;

			while(true) {
				len = inputStream.read(buffer, 0, bufSize);
				if (len == -1) {
					break;
				}

				md5.update(buffer, 0, len);
			}

			// On success the stream is closed here; on failure the catch below closes it and
			// returns null.
			inputStream.close();
		} catch (Exception e) {
			try {
				inputStream.close();
			} catch (Exception ignored) {
			}
			return null;
		}

		// BigInteger drops leading zero nibbles, so a digest starting with 0x0F yields 31
		// characters and one '0' is put back in front to restore 32.
		result = (new BigInteger(1, md5.digest())).toString(16);
		int fillLen = 32 - result.length();
		for (int i = fillLen; i > 0; i--) {
			result = "0" + result;
		}

		return result;
	}

	/**
	 * 计算MD5。
	 */
	public static String md5(String plainText, int bit) {
		// Digests plainText in the platform default encoding. bit 32 returns all 32 hex characters
		// and bit 16 returns the middle 16 (indices 8 to 23). Any other bit, or a digest failure,
		// returns null.
		if (plainText == null) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer();
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so adding 256 maps -1 to 255 before formatting. Values
				// below 16 get a leading 0 so that each byte takes exactly two characters.
				i = b[offset];
				if (i < 0){
					i += 256;
				}
				if (i < 16){
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			if (bit == 16) {
				result = buf.toString().substring(8, 24);
			}
			else if (bit == 32) {
				result = buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 计算SHA1，返回hex字符串。
	 */
	public static String sha1(String str) {
		// Null input gives null. Unlike the MD5 helpers, a missing algorithm is rethrown as
		// RuntimeException. The input bytes come from the default charset.
		if (str == null) {
			return null;
		}

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.update(str.getBytes());
			return Hex.encodeHexStr(messageDigest.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs key[i] with value[i] in one JSON object. It returns null when the arrays differ in
	 * length or put throws. Pairs with a null value are skipped, so {"a","b"} with {1,null} gives
	 * {"a":1}, and a repeated key keeps the later value.
	 */
	public static String getJsonString(String[] key, Object[] value) {
		if (key.length != value.length)
			return null;

		String result = null;
		JSONObject jobj = new JSONObject();
		try {
			for (int i = 0; i < key.length; i++) {
				if (value[i] == null) {
					continue;
				}
				jobj.put(key[i], value[i]);
			}

			result = jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 加密。
	 * @param key 长度为32的字符串。
	 */
	public static byte[] encrypt(byte[] in, String key) {
		byte[] results = null;
		// Only a 32-character key is accepted. Its first 16 and last 16 characters go to AESCoder
		// as two separate byte arrays, and any exception leaves results null.
		if (in != null && key != null && key.length()== 32 ) {
			try {
				results = AESCoder.encrypt(in, key.substring(0, 16).getBytes(),
						key.substring(16).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "加密输入信息有误.");
		}

		return results;
	}

	/**
	 * 解密。
	 * @param key 长度为32的字符串。
	 */
	public static byte[] decrypt(byte[] in, String key) {
		byte[] results = null;
		// Same key rules as encrypt: null on bad input or on any exception, so callers must check
		// the result for null.
		if (in != null && key != null && key.length()== 32 ) {
			try {
				results = AESCoder.decrypt(in, key.substring(0, 16).getBytes(),
						key.substring(16).getBytes());			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "解密输入信息有误.");
		}

		return results;
	}

	/**
	 * The frame is the 7-byte header, then routeInfo, then the encrypted bytes of fromId (two
	 * bytes) followed by in. The header holds AA BB, type, the routeInfo length, the checksum, and
	 * the encrypted length as high and low bytes. Returns null when encryption fails, for example
	 * when key is not 32 characters.
	 */
	public static byte[] makeData(byte type, int fromId, byte[] in, byte[] routeInfo, String key) {
		int optLen = routeInfo == null ? 0 : routeInfo.length;
		int length = in == null ? 0 : in.length;

		byte[] header = new byte[7];
		header[0] = (byte)0xaa;
		header[1] = (byte)0xbb;
		header[2] = type; // 包类型版本
		// Only the low 8 bits of the route length are stored, so the field matches the copied
		// bytes only while routeInfo is shorter than 256 bytes.
		header[3] = (byte)optLen;// 可选数据长度

		byte[] tmp = new byte[2 + length];
		// fromId is written big-endian in two bytes, so 0x0102 becomes 01 02 and bits above 16 are
		// dropped.
		tmp[0] = (byte) ((fromId >> 8) & 0xFF); // Id高8bit
		tmp[1] = (byte) (fromId & 0xFF);        // Id低8bit
		if (in != null) {
			System.arraycopy(in, 0, tmp, 2, length);
		}
		byte[] data = encrypt(tmp, key);
		if (data == null) {
			return null;
		}

		int dataLen = data.length;
		header[5] = (byte) ((dataLen >> 8) & 0xFF); // 数据长度高8bit
		header[6] = (byte) (dataLen & 0xFF);        // 数据长度低8bit
		// The checksum is the low byte of a sum over the encrypted-length bytes, every routeInfo
		// byte, and the plaintext id plus payload (the encrypted bytes are not included). For
		// example, length 16 (00 10), no route and tmp 01 02 give 0x10 + 1 + 2 = 0x13.
		int sum = (header[5] & 0xFF) + (header[6] & 0xFF);

		if (routeInfo != null) {
			for (byte b: routeInfo) {
				sum += b & 0xFF;
			}
		}

		for (int i = 0; i < tmp.length; i++) {
			sum += tmp[i] & 0xFF;
		}
		header[4] = (byte) (sum & 0xFF);            // 数据校验和

		byte[] ret = new byte[header.length + optLen + data.length];
		System.arraycopy(header, 0, ret, 0, header.length);
		if (routeInfo != null) {
			System.arraycopy(routeInfo, 0, ret, header.length, optLen);
		}
		System.arraycopy(data, 0, ret, header.length + optLen, data.length);
		return ret;
	}

	/**
	 * 构造数据，不加密。
	 */
	public static byte[] makeDataForLocal(byte type, byte[] in) {
		// No encryption here: in goes where makeData puts routeInfo, the data-length field stays
		// zero, and the checksum is the low byte of the sum of in's bytes. The frame is the 7-byte
		// header followed by in.
		int optLen = in == null ? 0 : in.length;

		byte[] header = new byte[7];
		header[0] = (byte)0xaa;
		header[1] = (byte)0xbb;
		header[2] = type; // 包类型版本
		header[3] = (byte)optLen;// 可选数据长度

		header[5] = (byte) ((0 >> 8) & 0xFF); // 数据长度高8bit
		header[6] = (byte) (0 & 0xFF);        // 数据长度低8bit
		int sum = (header[5] & 0xFF) + (header[6] & 0xFF);
		if (in != null) {
			for (int i = 0; i < in.length; i++) {
				sum += in[i] & 0xFF;
			}
		}

		header[4] = (byte) (sum & 0xFF);            // 数据校验和

		byte[] ret = new byte[header.length + optLen];
		System.arraycopy(header, 0, ret, 0, header.length);
		if (in != null) {
			System.arraycopy(in, 0, ret, header.length, optLen);
		}
		return ret;
	}

	/**
	 * 获取short值。
	 * @param offset data里的偏移地址。
	 */
	public static int getShort(byte[] data,int offset){
		// Reads an unsigned big-endian 16-bit value: bytes 01 02 at offset give 258. offset + 1
		// must lie inside data.
		return ((data[offset + 0] & 0xFF) << 8) + (data[offset+1] & 0xFF);
	}

	/**
	 * 获取int值.
	 * @param offset data里的偏移地址。
	 */
	public static int getInt(byte[] data,int offset){
		// Reads a big-endian 32-bit value. A first byte of 0x80 or more makes the result negative,
		// so FF FF FF FF gives -1.
		return ((data[offset+0]&0xFF)<<24) + ((data[offset+1]&0xFF)<<16) + ((data[offset+2]&0xFF)<<8) + (data[offset+3]&0xFF);
	}

	/**
	 * 打印byte数组内容。
	 */
	public static void printHex(byte b[], StringBuilder sb) {
		// Appends to whatever sb already holds and logs the whole builder, so reusing one builder
		// repeats the earlier output.
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				sb.append(hex.toUpperCase() + " ");
			}
			Log.e(TAG, sb.toString());
		}
	}

	public static void printHex(byte b[], int off, int len) {
		if (b != null) {
			// Prints b[off] through b[off + len - 1] to standard output rather than the log, then
			// ends the line.
			for (int i = off; i < off + len; i++) {
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				System.out.print(hex.toUpperCase() + " ");
			}
			System.out.println("");
		}
	}

	/**
	 * 构造协议A类型的数据包。
	 */
	public static byte[] getOrderA(byte bigOrder, byte smallOrder, byte[] orderBody){
		// The frame is AA BB, length (body + 2), bigOrder, smallOrder, body, checksum, which is 6
		// + body bytes in all. orderBody must be non-null.
		byte[] orderA = new byte[6 + orderBody.length];
		orderA[0] = (byte) 0xAA;
		orderA[1] = (byte) 0xBB;
		orderA[2] = (byte) (orderBody.length + 2);
		orderA[3] = bigOrder;
		orderA[4] = smallOrder;
		System.arraycopy(orderBody, 0, orderA, 5, orderBody.length);

		// The checksum is the byte-wrapped sum of every earlier byte. With an empty body and
		// orders 01 02, 170 + 187 + 2 + 1 + 2 = 362 is stored as 362 - 256 = 0x6A.
		byte sum = (byte) (orderA[0] + orderA[1] + orderA[2] + orderA[3] + orderA[4]);
		for(int i = 0; i < orderBody.length; i++){
			sum += orderBody[i];
		}
		orderA[orderBody.length + 5] = sum;

		return orderA;
	}

	/**
	 * 构造协议B类型的数据包。
	 */
	public static byte[] getOrderB(byte bigOrder, byte[] model, byte optionByte, byte smallOrder, byte[] orderBody){
		// model must be exactly four bytes; any other length is logged and null is returned.
		if(model.length != 4) {
			Log.i(TAG, "model length is not right: " + model.length);
			return null;
		}
		// The layout is AA BB, length (body + 7), bigOrder, model[4], optionByte, smallOrder,
		// body, checksum. That is 11 + body bytes, with the checksum in the last slot at index
		// body + 10.
		byte[] orderB = new byte[11 + orderBody.length];
		orderB[0] = (byte) 0xAA;
		orderB[1] = (byte) 0xBB;
		orderB[2] = (byte) (orderBody.length + 7);
		orderB[3] = bigOrder;
		System.arraycopy(model, 0, orderB, 4, model.length);
		orderB[4 + model.length] = optionByte;
		orderB[5 + model.length] = smallOrder;
		System.arraycopy(orderBody, 0, orderB, 6 + model.length, orderBody.length);

		// As in getOrderA, the checksum wraps modulo 256 over every byte before it.
		byte sum = (byte) (orderB[0] + orderB[1] + orderB[2] + orderB[3]);
		for(int i = 0; i < model.length; i++){
			sum += model[i];
		}
		sum += orderB[4 + model.length];
		sum += orderB[5 + model.length];
		for(int i = 0; i < orderBody.length; i++){
			sum += orderBody[i];
		}

		orderB[orderBody.length + 10] = sum;
		return orderB;
	}

	/**
	 * Each byte becomes a space followed by two uppercase hex digits, so {0x0A, 0xFF} gives " 0A
	 * FF" with a leading space.
	 */
	public static String byteToHex(byte[] buffer){
		StringBuilder sb = new StringBuilder();
		for(byte b: buffer) {
			String temp = Integer.toHexString(b & 0xff);
			if(temp.length() == 1) {
				sb.append(" 0" + temp);
			} else {
				sb.append(" " + temp);
			}
		}
		return sb.toString().toUpperCase();
	}

	public static String convertJsonStrToMoudleType(String sentStr) {
		if (sentStr != null) {
			// Turns every double quote into a single quote, so {"a":1} becomes {'a':1}; null is
			// returned unchanged.
			sentStr = sentStr.replaceAll("\"", "'");
		}
		return sentStr;
	}

	/**
	 * 用私钥对信息生成数字签名.
	 *
	 * @param privateKey 私钥(base64编码).
	 * @return 签名(base64编码).
	 */
	public static String sign(String data, String privateKey) {
		String sign = null;
		try {
			// The key factory comes from the "BC" provider. The key is Base64-encoded PKCS#8, the
			// signature is SHA1withRSA over the UTF-8 bytes of data, and the result is Base64 with
			// no line wrapping. Any exception, including a missing provider or a bad key, yields
			// null.
			KeyFactory keyFac = KeyFactory.getInstance("RSA", "BC");
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			RSAPrivateKey priKey = (RSAPrivateKey) keyFac.generatePrivate(priPKCS8);

			Signature signet = Signature.getInstance("SHA1withRSA");
			signet.initSign(priKey);
			signet.update(data.getBytes("UTF-8"));
			byte[] signed = signet.sign();
			sign = new String(Base64.encode(signed, Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	public static String getPhoneIMEI(Context context){
		if(context!=null){
			// Returns null when context or the telephony service is absent; otherwise returns
			// TelephonyManager.getDeviceId.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm!=null){
				return tm.getDeviceId();
			}
		}
		return null;
	}

	public static void sendResult(Result result) {
		// Wraps the Result under the bundle key "message" with what = 10001 and passes the Message
		// to MsgHandler.sendMsg.
		Message msg = Message.obtain();
		msg.what = 10001;
		Bundle bundle = new Bundle();
		bundle.putParcelable("message", result);
		msg.setData(bundle);

		MsgHandler.sendMsg(msg);
	}

	public static String getProcessName(Context cxt, int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null when the process list is unavailable or no entry has the given pid;
		// otherwise the first matching entry's name is returned.
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if (l == null) {
			return processName;
		}

		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (i.next());
			if(info.pid == pid) {
				processName = info.processName;
				return processName;
			}
		}

		return processName;
	}

}
