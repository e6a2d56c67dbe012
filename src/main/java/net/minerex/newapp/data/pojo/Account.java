package net.minerex.newapp.data.pojo;

import java.io.Serializable;

/**
 * 登录帐号: the signed-in user's name, password and token, kept by XiciApp and saved between runs.
 * An empty Account is also posted on EventBus to announce a login.
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	public String username;
	public String password;
	public String accesstoken;
	public long userid;
	/** 1 = 实名认证用户 */
	public int userlevel;
	/** How ApiClient.login took the name: 1 = user name, 0 = all digits. */
	public int logintype = 1;

	public Account() {
	}

	public Account(String username, String password, String accesstoken, User user) {
		this(username, password, accesstoken, 1, user);
	}

	/**
	 * userid and userlevel are taken from user when it is not null.
	 */
	public Account(String username, String password, String accesstoken, int logintype, User user) {
		this.username = username;
		this.password = password;
		this.accesstoken = accesstoken;
		this.logintype = logintype;
		if (user != null) {
			this.userid = user.userid;
			this.userlevel = user.userlevel;
		}
	}

	public long getUserid() {
		return userid;
	}

	public boolean isRealUser() {
		return userlevel == 1;
	}
}
