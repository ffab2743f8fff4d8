/*
 * A top-level category with a name, an id and its list of second-level CategoryItemVO entries. It
 * is Serializable so it can travel in Intents or Bundles.
 */
package com.mirito.android.park.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一级类别及其二级类别
 */
public class CategoryVO implements Serializable {
	private String name;
	private String id;
	/**
	 * Starts as an empty list, so callers can add child entries without a null check unless the
	 * setter replaces it.
	 */
	private ArrayList<CategoryItemVO> secendCategorys = new ArrayList<CategoryItemVO>();

	public CategoryVO(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CategoryItemVO> getSecendCategorys() {
		return secendCategorys;
	}

	public void setSecendCategorys(ArrayList<CategoryItemVO> secendCategorys) {
		this.secendCategorys = secendCategorys;
	}
}
