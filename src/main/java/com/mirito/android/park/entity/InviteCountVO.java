/*
 * Holds three invite counts (total, last week and last day) and fills them from a JSON object
 * string through jsonToObject.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;

import org.json.JSONException;

public class InviteCountVO implements Serializable {
	private int totalCount;
	private int lastWeekCount;
	private int lastDayCount;
	
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getLastWeekCount() {
		return lastWeekCount;
	}
	public void setLastWeekCount(int lastWeekCount) {
		this.lastWeekCount = lastWeekCount;
	}
	public int getLastDayCount() {
		return lastDayCount;
	}
	public void setLastDayCount(int lastDayCount) {
		this.lastDayCount = lastDayCount;
	}
	
	/**
	 * The ints default to 0, and reads go total, then last day, then week. A JSONException on any
	 * read leaves that count and every later one at 0. The week figure comes from the "weekCount"
	 * key.
	 */
	public static InviteCountVO jsonToObject(String obj_str) {
		InviteCountVO vo = new InviteCountVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			vo.setTotalCount(obj.getInt("totalCount"));
			vo.setLastDayCount(obj.getInt("lastDayCount"));
			vo.setLastWeekCount(obj.getInt("weekCount"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}
	
}
