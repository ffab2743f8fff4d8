/*
 * Serializable summary of a post: request, content, last-answer info, the quata value, the
 * requesting user, and create, update and push times, all strings apart from the user.
 * jsonToObject fills one from a JSON object string and hands the "requestDetail" value to
 * UserVO.jsonToObject. jsonToObjs maps an array to a list. Parsing prints JSONExceptions and
 * returns whatever was filled.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Java serialization also writes requestUser, so writing an instance with a non-null requestUser
 * needs UserVO to be serializable as well.
 */
public class CommonwealVO implements Serializable{
	private String _id;
	private String request;
	private String requestname;
	private String content;
	private String vertical;
	private String lastansweruserId;
	private String lastanswerusername;
	private String lastanswertime;
	private String quata;
	private String createTime;
	private String updateTime;
	private String pushTime;
	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}


	/**
	 * Set from the nested "requestDetail" string, not from fields at this level.
	 */
	private UserVO requestUser;
	
	
	public String get_id() {
		return _id;
	}

	public String getRequest() {
		return request;
	}

	public String getRequestname() {
		return requestname;
	}

	public String getContent() {
		return content;
	}

	public String getVertical() {
		return vertical;
	}

	public String getLastansweruserId() {
		return lastansweruserId;
	}

	public String getLastanswerusername() {
		return lastanswerusername;
	}

	public String getLastanswertime() {
		return lastanswertime;
	}

	public String getQuata() {
		return quata;
	}

	public UserVO getRequestUser() {
		return requestUser;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public void setRequestname(String requestname) {
		this.requestname = requestname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVertical(String vertical) {
		this.vertical = vertical;
	}

	public void setLastansweruserId(String lastansweruserId) {
		this.lastansweruserId = lastansweruserId;
	}

	public void setLastanswerusername(String lastanswerusername) {
		this.lastanswerusername = lastanswerusername;
	}

	public void setLastanswertime(String lastanswertime) {
		this.lastanswertime = lastanswertime;
	}

	public void setQuata(String quata) {
		this.quata = quata;
	}

	public void setRequestUser(UserVO requestUser) {
		this.requestUser = requestUser;
	}

	/**
	 * Reads run top to bottom, and the three timestamps come last. A failure on any earlier key
	 * therefore leaves createTime, updateTime and pushTime null, and the instance is still
	 * returned.
	 */
	public static CommonwealVO jsonToObject(String obj_str) {
		CommonwealVO vo = new CommonwealVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			vo.set_id(obj.getString("_id"));
			vo.setContent(obj.getString("content"));
			vo.setLastanswertime(obj.getString("lastanswertime"));
			vo.setLastansweruserId(obj.getString("lastansweruserId"));
			vo.setLastanswerusername(obj.getString("lastanswerusername"));
			vo.setQuata(obj.getString("quata"));
			vo.setRequest(obj.getString("request"));
			vo.setRequestname(obj.getString("requestname"));
			vo.setRequestUser(UserVO.jsonToObject(obj
					.getString("requestDetail")));
			vo.setVertical(obj.getString("vertical"));
			vo.setCreateTime(obj.getString("createTime"));
			vo.setUpdateTime(obj.getString("updateTime"));
			vo.setPushTime(obj.getString("pushTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Builds one CommonwealVO per element by reparsing its text. Elements whose arr.get throws are
	 * dropped, and an empty array gives an empty list.
	 */
	public static ArrayList<CommonwealVO> jsonToObjs(JSONArray arr) {
		ArrayList<CommonwealVO> arrayList = new ArrayList<CommonwealVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(CommonwealVO.jsonToObject(arr.get(i)
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
}
