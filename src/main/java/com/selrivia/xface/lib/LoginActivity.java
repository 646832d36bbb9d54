package com.selrivia.xface.lib;

/**
 * 登陆页面
 */
public class LoginActivity {
}
