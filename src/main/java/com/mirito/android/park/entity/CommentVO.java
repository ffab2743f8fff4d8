/*
 * Holds a single piece of comment text, with a getter and a setter.
 */
package com.mirito.android.park.entity;

/**
 * 一条评论（只有内容）
 */
public class CommentVO {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
