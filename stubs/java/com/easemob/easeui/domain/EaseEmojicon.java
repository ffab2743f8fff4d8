// Stand-in for the chat UI library's EaseEmojicon: one emoji of the input bar, typed as its text.
package com.easemob.easeui.domain;

public class EaseEmojicon {

	private final String emojiText;

	public EaseEmojicon(String emojiText) {
		this.emojiText = emojiText;
	}

	public String getEmojiText() {
		return emojiText;
	}
}
