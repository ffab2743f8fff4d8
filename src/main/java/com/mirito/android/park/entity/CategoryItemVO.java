/*
 * A category entry holding a name and id, plus a flag saying whether it has child entries and an
 * optional full name. It is Serializable so it can be passed in Intents or Bundles.
 */
package com.mirito.android.park.entity;

import java.io.Serializable;

/**
 * 二级类别（可再有下级）
 */
public class CategoryItemVO implements Serializable {
	private String name;
	private String id;
	private boolean hasChild;
	private String fullName;

	/**
	 * hasChild starts false and fullName starts null until their setters are called.
	 */
	public CategoryItemVO(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
