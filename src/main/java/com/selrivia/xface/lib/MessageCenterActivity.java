package com.selrivia.xface.lib;

/**
 * 消息中心的页面
 */
public class MessageCenterActivity {
}
