/*
 * Models a detailed post: its request, content, last-answer info, the quata value, attached media
 * strings, the requesting user and its list of answers. jsonToObject reads one JSON object string
 * field by field. It builds the requester through UserVO.jsonToObject and the answers through
 * AnswerVO.jsonToObjs, and jsonToObjs repeats this for each array element. Compared with
 * CommonwealVO, it carries media and answers instead of timestamps. Errors are printed, not
 * thrown.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonwealDetailVO {
	private String _id;
	private String request;
	private String requestname;
	private String content;
	private String vertical;
	private String lastansweruserId;
	private String lastanswerusername;
	private String lastanswertime;
	private String quata;
	private String picture;
	private String voice;
	private String file;
	private String video;
	public String getPicture() {
		return picture;
	}

	public String getFile() {
		return file;
	}

	public String getVideo() {
		return video;
	}

	public String getVoice() {
		return voice;
	}

	public List<AnswerVO> getAnswerVOs() {
		return answerVOs;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setAnswerVOs(List<AnswerVO> answerVOs) {
		this.answerVOs = answerVOs;
	}

	/**
	 * This stays null until jsonToObject reaches the "answer" array, so a parse that fails earlier
	 * leaves it null rather than empty.
	 */
	private List<AnswerVO> answerVOs;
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
	 * Each setter runs only if every read before it succeeded, so one missing or bad key leaves
	 * all later fields null. The instance is returned either way.
	 */
	public static CommonwealDetailVO jsonToObject(String obj_str) {
		CommonwealDetailVO vo = new CommonwealDetailVO();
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
			// The requester is parsed from the string value stored under "requestDetail".
			vo.setRequestUser(UserVO.jsonToObject(obj
					.getString("requestDetail")));
			vo.setVertical(obj.getString("vertical"));
			vo.setPicture(obj.getString("picture"));
			vo.setVideo(obj.getString("video"));
			vo.setVoice(obj.getString("voice"));
			vo.setFile(obj.getString("file"));
			// This is parsed last. An empty "answer" array yields an empty list, while a failed
			// read skips the setter and leaves answerVOs null.
			List<AnswerVO> answerVOs = AnswerVO.jsonToObjs(obj.getJSONArray("answer"));
			vo.setAnswerVOs(answerVOs);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Elements are reparsed from their text, and any element whose arr.get throws is skipped.
	 */
	public static ArrayList<CommonwealDetailVO> jsonToObjs(JSONArray arr) {
		ArrayList<CommonwealDetailVO> arrayList = new ArrayList<CommonwealDetailVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(CommonwealDetailVO.jsonToObject(arr.get(i)
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
