/*
 * Holds one account balance change record: its type code, amount, creation time and kbnName. It is
 * built from JSON by jsonToObject, and jsonToObjs turns a JSONArray into a list of these records.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 账户收支记录：changeType "1" 收入、"2" 支出，accountBalance 为本笔金额
 */
public class AccountBalanceVO {
	private String changeType;
	private double accountBalance;
	private String createdAt;
	private String kbnName;

	public String getChangeType() {
		return changeType;
	}
	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}
	public double getAccountBalance() {
		return accountBalance;
	}
	public void setAccountBalance(double accountBalance) {
		this.accountBalance = accountBalance;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getKbnName() {
		return kbnName;
	}
	public void setKbnName(String kbnName) {
		this.kbnName = kbnName;
	}

	/**
	 * Fields are filled in order. If a getter throws JSONException, the fields after it keep their
	 * defaults (null, or 0.0 for the amount). A record is always returned, never null.
	 */
	public static AccountBalanceVO jsonToObject(String obj_str) {
		AccountBalanceVO vo = new AccountBalanceVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			vo.setChangeType(obj.getString("changeType"));
			vo.setAccountBalance(obj.getDouble("accountBalance"));
			vo.setCreatedAt(obj.getString("createdAt"));
			vo.setKbnName(obj.getString("kbnName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Each array element is turned into its JSON text and parsed on its own. An element whose get
	 * fails is skipped and logged, so the list can be shorter than the array.
	 */
	public static ArrayList<AccountBalanceVO> jsonToObjs(JSONArray arr) {
		ArrayList<AccountBalanceVO> list = new ArrayList<AccountBalanceVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				list.add(jsonToObject(arr.get(i).toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
