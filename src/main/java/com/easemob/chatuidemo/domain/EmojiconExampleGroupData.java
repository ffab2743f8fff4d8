/*
 * Wraps the fixed emoji strings, in array order, into one emoji group for the input bar. Each
 * getData call builds new list and entity objects.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入栏的一组表情
 */
public class EmojiconExampleGroupData {

	private static final String[] EMOJIS = { "😀", "😂", "😊", "😍", "😢", "😡", "👍", "🙏", "👏", "🌹", "❤", "🎉" };

	public static EaseEmojiconGroupEntity getData() {
		List<EaseEmojicon> list = new ArrayList<EaseEmojicon>();
		for (String e : EMOJIS) {
			list.add(new EaseEmojicon(e));
		}
		return new EaseEmojiconGroupEntity(list);
	}
}
