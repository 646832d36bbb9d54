/*
 * Integer error code constants grouped by operation. Many values repeat across groups; for
 * example, 210 is AVATAR_FAIL, LOGIN_FAIL, REG_IDENTIFY_INVALID, SETPASSWORD_FAIL and
 * UPDATE_USERINFO_FAIL. A code alone therefore does not identify an error and has to be read
 * together with the request that returned it.
 */
package com.selrivia.smartya.content;

/**
 * Smartya 错误代码
 *
 */
public class ErrorCode {
	/**
	 * Codes 201 to 206 are distinct and are not reused by any of the per-operation groups below.
	 */
	public static final int NO_PARAMETERUSER          = 201; // 未提供认证参数
	public static final int NO_USER                   = 202; // 用户不存在
	public static final int PARAMETER_ERROR           = 203; // 参数不正确
	public static final int ILL_PHONE                 = 204; // 非法手机号码
	public static final int SYS_ERROR                 = 205; // 系统错误
	public static final int CON_OVERTIME              = 206; // 连接超时
	public static final int AVATAR_EXCEPT             = 214; // 头像异常
	public static final int AVATAR_FAIL               = 210; // 读取头像失败
	public static final int AVATAR_TYPE_ERROR         = 211; // 非图片类型
	public static final int AVATAR_UPLOAD_FAIL        = 212; // 上传失败
	public static final int AVATAR_USER_INVALID       = 213; // 用户失效
	/**
	 * From here on the values 210 to 214 restart for each operation, so the same number means a
	 * different thing in login, registration, password and user-update responses.
	 */
	public static final int LOGIN_FAIL                = 210; // 查询登录用户失败
	public static final int LOGIN_USER_INVALID        = 211; // 用户失效
	public static final int LOGIN_USER_FREEZE         = 212; // 账户被冻结
	public static final int LOGIN_PASSWORD_ERROR      = 213; // 密码错误已达2次
	public static final int LOGIN_TIME_ERROR          = 214; // 登录时间校验错误
	public static final int USER_INVALID              = 211; // 用户失效
	public static final int USER_FREEZE               = 212; // 账户被冻结
	public static final int REG_FAIL                  = 212; // 查询注册用户失败
	public static final int REG_IDENTIFY_INVALID      = 210; // 用户失效
	public static final int REG_IDENTIFY_ERROR        = 211; // 验证码输入不正确
	public static final int SETPASSWORD_FAIL          = 210; // 设置密码失败
	public static final int SETPASSWORD_EQUAL         = 211; // 密码与原密码一致
	public static final int SETPASSWORD_ERROR         = 212; // 密码修改次数达3次
	public static final int SETPASSWORD_TIME_ERROR    = 213; // 密码修改时间校验错误
	public static final int UPDATE_USERINFO_FAIL      = 210; // 查询被更新用户失败
}
