/*
 * Plain serializable holder for an industry entry: a name, an int it, a level string and an
 * isSelected flag toggled through setSelected. It has no JSON parsing.
 */
package com.mirito.android.park.entity;

import java.io.Serializable;

public class IndustryVO  implements Serializable{
	private String name;
	private int it;
	private String level;
	private boolean isSelected;
	
	public IndustryVO(){	
	}
	
	/**
	 * Only the name is set; it stays 0, level stays null and isSelected stays false.
	 */
	public IndustryVO(String tName) {
		super();
		this.name = tName;
	}
	public String getName() {
		return name;
	}
	public int getIt() {
		return it;
	}
	public String getLevel() {
		return level;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIt(int it) {
		this.it = it;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
