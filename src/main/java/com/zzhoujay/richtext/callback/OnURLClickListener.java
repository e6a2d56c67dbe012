package com.zzhoujay.richtext.callback;

/**
 * URL点击监听器
 */
public interface OnURLClickListener {

    /**
     *
     * @param url 跳转的url
     */
    void urlClick(String url);

}
