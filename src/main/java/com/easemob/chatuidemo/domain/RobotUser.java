package com.easemob.chatuidemo.domain;

/**
 * 机器人用户（DemoHelper的机器人列表以聊天id为键）
 */
public class RobotUser {
}
