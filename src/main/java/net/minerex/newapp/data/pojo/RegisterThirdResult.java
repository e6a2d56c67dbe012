package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

/**
 * The answer of registering a user name for a third-party account (success, msg, token).
 */
public class RegisterThirdResult extends RegisterResult {

	private static final long serialVersionUID = 1L;

	public static RegisterThirdResult parse(String json) throws XiciException {
		return fill(new RegisterThirdResult(), json);
	}
}
