/*
 * An eagerly created singleton holding a map from chat id to robot user. getRobotList returns the
 * map itself, so every caller shares its changes.
 */
package com.easemob.chatuidemo;

import com.easemob.chatuidemo.domain.RobotUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天模块的帮助类
 */
public class DemoHelper {

	private static DemoHelper instance = new DemoHelper();

	/** 机器人列表: 聊天id → 机器人 */
	private Map<String, RobotUser> robotList = new HashMap<String, RobotUser>();

	public static DemoHelper getInstance() {
		return instance;
	}

	public Map<String, RobotUser> getRobotList() {
		return robotList;
	}
}
