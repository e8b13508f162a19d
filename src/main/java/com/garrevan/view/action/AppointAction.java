/*
 * Keeps a day's appointments as 48 half-hour slots and handles the request named by type. Each
 * perform first reloads the slot array from a static per-device cache, then resolves data and
 * branches. refresh merges one byte of slot bits and rewrites the cache. add, del and edit change
 * a copy and send it packed by updateValue. The two queries set value. Every result is passed on
 * through ActionUtil.performAction with condition and name.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointAction extends BaseAction {
	/** 操作类型 增 删 改 查 */
	private String type;
	/** 数据字段，如起止分钟 60_120 */
	private String data;
	private Condition condition;
	/**
	 * 1-based number of the 8-slot block that refresh overwrites, so 1 to 6 cover all 48 slots.
	 */
	private String index;
	/**
	 * data after getRealValue; every branch parses this resolved text, not the raw attribute.
	 */
	private String tempData;

	/**
	 * Static, so slot state outlives one instance: it maps a device id to its 48 slot flags joined
	 * by commas, and only refreshBytes writes it.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	/** 48个半小时时段的预约标记，1 表示已预约 */
	private int[] appointInts = new int[48];


	@Override
	public boolean perform(XmlContainer container, Context context, Object... objects) {
		// Both type and data must be present, otherwise nothing runs and the action reports
		// failure.
		if (TextUtils.isEmpty(type) || data == null)
			return false;

		// A cached entry replaces appointInts only if it splits into exactly 48 values; otherwise
		// the array keeps its current content.
		if (null != map.get(container.getDevice().getId())) {
			String[] tempStr = map.get(container.getDevice().getId()).split(",");
			if (tempStr.length == appointInts.length) {
				for (int i = 0; i < tempStr.length; i++) {
					appointInts[i] = Integer.parseInt(tempStr[i]);
				}
			}
		}

		// Resolved with no decimals and rounding down, so minute values parse as whole numbers.
		tempData = this.getRealValue(container, data, "0", "down", objects);
		Log.i("ccj ", "perform tempData2: " + tempData);

		if ("refresh".equals(type)) {
			refreshBytes(container);
		} else if ("del".equals(type)) {
			// Minutes map to slots by dividing by 30, with the end slot left out: "60_120" clears
			// slots 2 and 3.
			String[] strs = tempData.split("_");
			int[] tmpInts = new int[48];
			if (strs.length == 2) {
				// Works on a copy, so appointInts and the cache stay unchanged; only the packed
				// value is sent.
				System.arraycopy(appointInts, 0, tmpInts, 0, 48);
				int start = Integer.valueOf(strs[0]) / 30;
				int end = Integer.valueOf(strs[1]) / 30;

				for (int i = start; i < end; i++) {
					tmpInts[i] = 0;
				}
				updateValue(container, tmpInts);
			}
		} else if ("add".equals(type)) {
			String[] strs = tempData.split("_");
			int[] tmpInts = new int[48];
			if (strs.length == 2) {
				System.arraycopy(appointInts, 0, tmpInts, 0, 48);

				int start = Integer.valueOf(strs[0]) / 30;
				int end = Integer.valueOf(strs[1]) / 30;

				// If the range touches any booked slot, value becomes "error", only that is sent,
				// and nothing is packed.
				for (int i = start; i < end; i++) {
					if (tmpInts[i] == 0) {
						tmpInts[i] = 1;
					} else {
						this.value = "error";
						ActionUtil.performAction(container, condition, name);
						return false;
					}
				}
				updateValue(container, tmpInts);
			}
		} else if ("edit".equals(type)) {
			// Expects "oldStart_oldEndTnewStart_newEnd". For "60_120T90_150", slots 2 and 3 are
			// freed first, so the new slots 3 to 4 can reuse slot 3 without an error.
			String[] strs = tempData.split("T");
			int[] tmpInts = new int[48];
			if (strs.length == 2) {
				String[] strs1 = strs[0].split("_");
				String[] strs2 = strs[1].split("_");
				if (strs1.length == 2 && strs2.length == 2) {
					System.arraycopy(appointInts, 0, tmpInts, 0, 48);

					int start1 = Integer.valueOf(strs1[0]) / 30;
					int end1 = Integer.valueOf(strs1[1]) / 30;
					int start2 = Integer.valueOf(strs2[0]) / 30;
					int end2 = Integer.valueOf(strs2[1]) / 30;

					for (int i = start1; i < end1; i++) {
						tmpInts[i] = 0;
					}

					for (int i = start2; i < end2; i++) {
						if (tmpInts[i] == 0) {
							tmpInts[i] = 1;
						} else {
							this.value = "error";
							ActionUtil.performAction(container, condition, name);
							return false;
						}
					}

					updateValue(container, tmpInts);
				}
			}
		} else if ("isAppointTime".equals(type)) {
			int time = Integer.parseInt(tempData);
			int hour = time / 60;
			int minute = time % 60;
			// Slot of a minute of the day: 75 gives hour 1, minute 15, slot 2.
			int count = hour * 2 + minute / 30;
			if (appointInts[count] == 1) {
				this.value = "true";
			} else {
				this.value = "false";
			}
			ActionUtil.performAction(container, condition, name);
		} else if ("nextAppointTime".equals(type)) {
			int time = Integer.parseInt(tempData);
			int hour = time / 60;
			int minute = time % 60;
			int count = hour * 2 + minute / 30;
			int start = 0;
			int end = 0;

			/** 当前时段是否已预约 */
			if (appointInts[count] == 1) {
				/** 查询开始值 */
				for (int i = count; i >= 0; i--) {
					// Reaching slot 0 ends the backward search: start is 0 if slot 0 is booked,
					// else 1.
					if (i == 0) {
						if (appointInts[0] == 0) {
							start = i + 1;
						} else {
							start = 0;
						}
						break;
					}

					if (appointInts[i] == 0) {
						start = i + 1;
						break;
					}
				}

				/** 查询结束值 */
				for (int i = count; i < appointInts.length; i++) {
					// At the last slot, end is 48 if that slot is booked and 47 if it is free.
					if (i == (appointInts.length - 1)) {
						if (appointInts[appointInts.length - 1] == 0) {
							end = appointInts.length - 1;
						} else {
							end = appointInts.length;
						}
						break;
					}

					if (appointInts[i] == 0) {
						end = i;
						break;
					}
				}

				// With slots 2 to 5 booked and time 100 (slot 3), start is 2 and end is 6, giving
				// "60_180".
				this.value = start * 30 + "_" + end * 30;
				Log.i("ccj", "value change1: " + value);
			} else {
				// When the current slot is free, this finds the first booked run at or after it;
				// if there is none, start and end stay 0 and value is "0_0".
				boolean isStarted = false;
				for (int i = count; i < appointInts.length; i++) {
					if (appointInts[i] == 1) {
						if (!isStarted) {
							// If the first booked slot found is the last one, the range is fixed
							// at 47 to 48, "1410_1440".
							if (i == (appointInts.length - 1)) {
								start = appointInts.length - 1;
								end = appointInts.length;
								break;
							} else {
								start = i;
								isStarted = true;
							}
						}
					} else if (appointInts[i] == 0) {
						if (isStarted) {
							end = i;
							break;
						}
					}
				}
				// A run still open at the last slot ends at 48.
				if (isStarted && end == 0) {
					end = appointInts.length;
				}
				this.value = start * 30 + "_" + end * 30;
				Log.i("ccj", "value change2: " + value);
			}

			ActionUtil.performAction(container, condition, name);
		}
		return true;
	}

	/**
	 * Writes the bits of tempData over the 8 slots of block index, builds value as a JSON array of
	 * booked runs in minutes, then rewrites the cache.
	 */
	private void refreshBytes(XmlContainer container) {
		Log.i("ccj", "tempData: " + tempData + " index: " + index);
		if (!TextUtils.isEmpty(index)) {
			int tmpIndex = Integer.parseInt(index);
			// Only the low 8 bits of the parsed int count after the byte cast; 192 books the first
			// two slots of the block.
			int[] bits0 = byteToBits((byte) Integer.parseInt(tempData));

			for (int i = 0; i < bits0.length; i++) {
				appointInts[(tmpIndex - 1) * 8 + i] = bits0[i];
			}

			JSONArray jArray = new JSONArray();
			int start = 0;
			boolean isStarted = false;
			try {
				// Booked slots 2 and 3 give [{"s":60,"e":120}]; each run is emitted when a free
				// slot ends it.
				for (int i = 0; i < appointInts.length; i++) {
					if (appointInts[i] == 1) {
						if (!isStarted) {
							if (i != (appointInts.length -1)) {
								start = i;
								isStarted = true;
								Log.i("ccj", "start i : " + i);
							} else {
								JSONObject jObject = new JSONObject();
								jObject.put("s", (appointInts.length-1)*30);
								jObject.put("e", (appointInts.length)*30);
								jArray.put(jObject);
							}
						}
					} else if (appointInts[i] == 0) {
						if (isStarted) {
							int end = i;
							isStarted = false;
							JSONObject jObject = new JSONObject();
							jObject.put("s", start * 30);
							jObject.put("e", end * 30);
							jArray.put(jObject);
							Log.i("ccj", "end i : " + i);
						}
					}
				}

				// A run that reaches the last slot is emitted only here, ending at 1440.
				if (isStarted) {
					JSONObject jObject = new JSONObject();
					jObject.put("s", start * 30);
					jObject.put("e", appointInts.length * 30);
					jArray.put(jObject);
				}

				Log.i("ccj", "jArray.toString(): " + jArray.toString());
				this.value = jArray.toString();
				Log.i("ccj", "value change3: " + value);

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < appointInts.length; i++) {
					sb.append(appointInts[i]);
					sb.append(",");
				}
				// Drops the trailing comma so the cached string splits back into exactly 48 values
				// in perform.
				sb.deleteCharAt(sb.length() - 1);
				map.put(container.getDevice().getId(), sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed after the try, so it also runs when building the JSON throws.
			ActionUtil.performAction(container, condition, name);
		}
	}

	/**
	 * Packs the 48 slots into two numbers. Each number puts three slot bytes in its top 24 bits
	 * and a constant low byte: 85 for slots 0–23 and 170 for slots 24–47.
	 */
	private void updateValue(XmlContainer container, int[] tmpInts) {
		if (tmpInts.length == 48) {
			int[] bits0 = new int[8];
			int[] bits1 = new int[8];
			int[] bits2 = new int[8];
			int[] bits3 = new int[8];
			int[] bits4 = new int[8];
			int[] bits5 = new int[8];

			System.arraycopy(tmpInts, 0, bits0, 0, 8);
			System.arraycopy(tmpInts, 8, bits1, 0, 8);
			System.arraycopy(tmpInts, 16, bits2, 0, 8);
			System.arraycopy(tmpInts, 24, bits3, 0, 8);
			System.arraycopy(tmpInts, 32, bits4, 0, 8);
			System.arraycopy(tmpInts, 40, bits5, 0, 8);

			long temp1 = 85; // 01010101
			Log.i("ccj ", "decodeBinaryString(bits0) " + decodeBinaryString(bits0));
			for (int i = 0; i < bits0.length; i++) {
				Log.i("ccj ", "decodeBinaryString i： " + bits0[i]);
			}

			Log.i("ccj ", "decodeBinaryString(bits1) " + decodeBinaryString(bits1));
			Log.i("ccj ", "decodeBinaryString(bits2) " + decodeBinaryString(bits2));
			// With slots 0 to 7 booked and the rest free: 255·16777216 + 85 = 4278190165.
			long temp = (decodeBinaryString(bits0) * 256 * 256 * 256 + decodeBinaryString(bits1) * 256 * 256 + decodeBinaryString(bits2) * 256 + temp1);
			this.value = "" + temp;
			Log.i("ccj", "value change before 12: " + value);
			// Each half is sent as soon as value holds it, so performAction runs twice: first
			// half, then second.
			ActionUtil.performAction(container, condition, name);

			long temp2 = 170; // 10101010
			this.value = "" + (decodeBinaryString(bits3) * 256 * 256 * 256 + decodeBinaryString(bits4) * 256 * 256 + decodeBinaryString(bits5) * 256 + temp2);
			Log.i("ccj", "value change after 12: " + value);
			ActionUtil.performAction(container, condition, name);
		}
	}

	/**
	 * Combines four bytes with the first as the highest, each masked to 0..255.
	 */
	private long bytesToLong(byte[] res) {
		long i = 0;

		i += (res[0] & 0xFF) << 24;
		i += (res[1] & 0xFF) << 16;
		i += (res[2] & 0xFF) << 8;
		i += (res[3] & 0xFF);

		return i;
	}

	/**
	 * Most significant bit first: 0xC0 gives [1,1,0,0,0,0,0,0], the slot order refreshBytes uses.
	 */
	private int[] byteToBits(byte srcByte) {
		int[] array = new int[8];

		for (int i = 7; i >= 0; i--) {
			array[array.length - i - 1] = (srcByte >> i) & 1;
		}
		return array;
	}

	/**
	 * The inverse of byteToBits: the first element is the highest bit, so [0,0,0,0,0,0,1,1] gives
	 * 3.
	 */
	private long decodeBinaryString(int[] bits) {
		long result = 0;
		for (int i = 0; i < bits.length; i++) {
			result =(long) (result + bits[bits.length - 1 - i] * Math.pow(2, i));
			Log.i("ccj", "result: " + result);
		}
		Log.i("ccj", "result All: " + result);
		return result;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	@Override
	public String getValue() {
		Log.i("ccj", "getValue: " + value);
		return super.getValue();
	}
}
