/*
 * Carries one user's appraisal as strings: the user id, avatar URL and name, the appraisal text,
 * its rank and its date. jsonToObject builds one from a JSON object string, and jsonToObjs builds
 * a list from an array. Both print any JSONException rather than throw it.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentDetailVO {
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAppraise() {
		return appraise;
	}

	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}

	public String getAppraiserank() {
		return appraiserank;
	}

	public void setAppraiserank(String appraiserank) {
		this.appraiserank = appraiserank;
	}

	public String getAppraiseDate() {
		return appraiseDate;
	}

	public void setAppraiseDate(String appraiseDate) {
		this.appraiseDate = appraiseDate;
	}

	public CommentDetailVO() {
	}

	private String userid;
	private String avatarurl;
	private String username;
	private String appraise;
	private String appraiserank;
	private String appraiseDate;
	

	/**
	 * Fields are set in the order written. If a read throws, later fields such as appraise stay
	 * null, earlier ones keep their values, and the half-filled instance is still returned.
	 */
	public static CommentDetailVO jsonToObject(String obj_str) {
		CommentDetailVO instanc = new CommentDetailVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			instanc.setUserid(obj.getString("userid"));
			instanc.setUsername(obj.getString("username"));
			instanc.setAvatarurl(obj.getString("avatarurl"));
			
			instanc.setAppraiserank(obj.getString("appraiserank"));
			instanc.setAppraiseDate(obj.getString("appraiseDate"));
			instanc.setAppraise(obj.getString("appraise"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instanc;
	}

	/**
	 * An element whose arr.get throws is left out, which shifts later entries down one index. An
	 * empty array yields an empty list.
	 */
	public static ArrayList<CommentDetailVO> jsonToObjs(JSONArray arr) {
		ArrayList<CommentDetailVO> arrayList = new ArrayList<CommentDetailVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(CommentDetailVO.jsonToObject(arr.get(i)
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
