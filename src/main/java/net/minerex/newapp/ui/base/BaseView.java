/*
 * Declares the callbacks a view implements to show errors, exceptions, a loading state and network
 * failures.
 */
package net.minerex.newapp.ui.base;

public interface BaseView {

  /**
   * 显示错误消息
   */
  void showError(String msg);

  /**
   * 显示异常消息
   */
  void showException(String msg);

  /**
   * 显示加载
   */
  void showLoading(String msg);

  /**
   * 隐藏加载
   */
  void hideLoading();

  void showNetError();
}
