/*
 * Holds one text or image paragraph, with its type passed to the constructor as DOC_TYPE_TEXT or
 * DOC_TYPE_IMG.
 */
package net.minerex.newapp.data.pojo;

/**
 * 段落
 *
 */
public class MeiPian extends Basedata {
	private static final long serialVersionUID = 1890030791264694941L;
	
	public static final int DOC_TYPE_TEXT = 1;// 文字段落
	public static final int DOC_TYPE_IMG = 2;// 图片段落
	
	public int type;// 段落类型
	
	public String text;// 文本段落
	public int is_center;// 是否居中 0不居中， 1居中
	public int is_bold;// 是否加粗 0不加粗，1加粗
	public int color;// 段落中的文字颜色

	public String img;
	public String img_url;
	public String img_compressed;

	public int imgStatus = 0;
	
	/**
	 * text and img_url start as empty strings, while the other strings stay null.
	 */
	public MeiPian(int type) {
		this.type = type;
		text = "";
		img_url = "";
	}
}
