// Stand-in for the chat UI library's EaseEmojiconGroupEntity: a group of emojis shown together.
package com.easemob.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {

	private final List<EaseEmojicon> emojiconList;

	public EaseEmojiconGroupEntity(List<EaseEmojicon> emojiconList) {
		this.emojiconList = emojiconList;
	}

	public List<EaseEmojicon> getEmojiconList() {
		return emojiconList;
	}
}
