/*
 * Plain holder for login credentials, a token, and a third-party platform identity with its open
 * id, user id and nickname.
 */
package net.minerex.newapp.data.pojo;

public class ThirdBind extends Basedata{
	private static final long serialVersionUID = -2267678029972012816L;
	public String username;    // 用户名
	public String passwords;   // 密码
	public String token;
	public String platform;    // 第三方平台
	public String open_id;     // 第三方开放id
	public long user_id;
	public String screen_name; // 用户昵称
}
