package net.minerex.newapp.support.request;

/**
 * An error answer of the server, or an answer that could not be read.
 */
public class XiciException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int CODE_EXCEPTION_JSON = -1;
	public static final int CODE_EXCEPTION_UNKNOW = -2;

	private final int code;
	private final String msg;

	public XiciException(int code) {
		this(code, code == CODE_EXCEPTION_JSON ? "数据解析错误" : "未知错误");
	}

	public XiciException(int code, String msg) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
