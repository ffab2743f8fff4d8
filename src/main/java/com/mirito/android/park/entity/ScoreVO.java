/*
 * Holds one score entry made of five string fields and parses it from JSON. jsonToObject fills a
 * ScoreVO from a JSON string through BaseJsonObj, and jsonToObjs does the same for each element of
 * a JSONArray.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ScoreVO {
	private String name;
	private String vantages;
	private String type;
	private String currentvalue;
	private String createTime;
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getVantages() {
		return vantages;
	}
	public void setVantages(String vantages) {
		this.vantages = vantages;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCurrentvalue() {
		return currentvalue;
	}
	public void setCurrentvalue(String currentvalue) {
		this.currentvalue = currentvalue;
	}
	
	public static ScoreVO jsonToObject(String obj_str)
	{
		// Returned even if parsing fails. A JSONException from any read skips the reads after it
		// and leaves those fields null.
		ScoreVO instanc = new ScoreVO();
		try
		{
			BaseJsonObj obj = new BaseJsonObj(obj_str);			 
 			instanc.setCurrentvalue(obj.getString("currentvalue"));
 			instanc.setName(obj.getString("name"));
 			instanc.setType(obj.getString("type"));
 			instanc.setVantages(obj.getString("vantages"));
 			instanc.setCreateTime(obj.getString("createTime"));
 
 		
		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		return instanc;
	}

	public static ArrayList<ScoreVO> jsonToObjs(JSONArray arr)
	{
		ArrayList<ScoreVO> arrayList = new ArrayList<ScoreVO>();
		// Each element is turned back into a string and reparsed by jsonToObject. An element whose
		// get throws is skipped, and the rest keep their order.
		for (int i = 0; i < arr.length(); i++)
		{
			try
			{
				arrayList.add(jsonToObject(arr.get(i).toString()));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return arrayList;
	}
	
}
