/*
 * Holds one answer as strings plus the answering user's details, and builds instances from server
 * JSON. jsonToObject fills a single answer from a JSON object string, and jsonToObjs does the same
 * for each element of an array. Parsing never throws: a failure is printed, and whatever was
 * filled so far is returned.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AnswerVO {
	private String answeruserid;
	private String content;
	private UserVO answerUserDetail;
	private String picture;
	private String video;
	private String file;
	private String voice;
	
	public String getAnsweruserid() {
		return answeruserid;
	}
	public String getContent() {
		return content;
	}
	public UserVO getAnswerUserDetail() {
		return answerUserDetail;
	}
	public String getPicture() {
		return picture;
	}
	public String getVideo() {
		return video;
	}
	public String getFile() {
		return file;
	}
	public String getVoice() {
		return voice;
	}
	public void setAnsweruserid(String answeruserid) {
		this.answeruserid = answeruserid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAnswerUserDetail(UserVO answerUserDetail) {
		this.answerUserDetail = answerUserDetail;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	
	
	
	
	/**
	 * Fields are read in order, so a JSONException on any read skips every later setter and leaves
	 * those fields null. The result is never null. The user details are parsed from the
	 * "requestDetail" key.
	 */
	public static AnswerVO jsonToObject(String obj_str) {
		AnswerVO vo = new AnswerVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			vo.setAnsweruserid(obj.getString("answeruserid"));
			vo.setContent(obj.getString("content"));
			vo.setFile(obj.getString("file"));
			vo.setPicture(obj.getString("picture"));
			vo.setVideo(obj.getString("video"));
			vo.setVoice(obj.getString("voice"));
			vo.setAnswerUserDetail(UserVO.jsonToObject(obj
					.getString("requestDetail")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Each element is turned back into text and reparsed. An element whose arr.get throws is
	 * skipped, so the list can be shorter than the array, and an empty array gives an empty list.
	 */
	public static ArrayList<AnswerVO> jsonToObjs(JSONArray arr) {
		ArrayList<AnswerVO> arrayList = new ArrayList<AnswerVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(AnswerVO.jsonToObject(arr.get(i).toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
}
