package com.weltevex.adpush;

import android.os.Handler;

/**
 * 被JavaScript调用的API对象
 */
public class Js {

    private Handler handler;
    MActivity activity;

    /**
     * 构造Javascript调用方法的回调对象
     * 
     * @param act 当前的Activity
     * @param handler 需要在UI线程中处理的调用通过该handler投递
     */
    public Js(MActivity act, Handler handler) {
        activity = act;
        this.handler = handler;
    }

    /**
     * 关闭当前的视图
     */
    public void closeWindow() {
        activity.finish();
    }

    /**
     * 推送收到信息
     * 
     * @param title 标题
     * @param content 信息内容
     * @param url 地址
     * @param icon 图标
     * @param action 动作
     * @param ticker 显示方式
     */
    public void deliverNotification(String title, String content, String url,
            String icon, int action, int ticker) {
        UiHelper.showNotification(activity, title, content, url, icon, action,
                ticker);
    }

    /**
     * 简单显示信息
     * 
     * @param title 需要显示的信息
     */
    public void showTip(String title) {
        UiHelper.showToast(activity, title);
    }

    /**
     * 用浏览器打开指定页面
     * 
     * @param url 需要打开的网页
     */
    public void openURL(String url) {
        UiHelper.openUrl(activity, url);
    }

    /**
     * 指定号码拨打电话
     * 
     * @param phoneNum 需要拨打的电话号码
     */
    public void callNumber(String phoneNum) {
        UiHelper.dialPhone(activity, phoneNum);
    }

    /**
     * 直接显示发信息界面
     * 
     * @param num 电话号码
     * @param content 内容
     */
    public void sendSms(String num, String content) {
        UiHelper.sendSms(activity, num, content);
    }

    /**
     * 收藏指定的地址
     * 
     * @param title 页面标题
     * @param url 页面地址
     */
    public void addBookmark(String title, String url) {
        UiHelper.removeBookmark(activity, title, url);
        UiHelper.addBookmark(activity, title, url);
    }

    /**
     * 在桌面上添加快捷方式
     * 
     * @param title 显示的文本
     * @param url 地址
     * @param icon 图标地址
     */
    public void addShortcut(String title, String url, String icon) {
        UiHelper.createShortcut(activity, title, url, icon);
    }

    /**
     * 启动指定包名的应用
     * 
     * @param pkg 包名
     */
    public void runInstall(String pkg) {
        UiHelper.launchApp(activity, pkg);
    }

    /**
     * 检查某应用是否已经安装
     * 
     * @param pkg 包名
     */
    public void hasInstall(String pkg) {
        handler.post(new HasInstallCallback(this, pkg));
    }

    /**
     * 检查是否拥有指定的权限
     */
    public void hasPermission(String type) {
        handler.post(new HasPermissionCallback(this, type));
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
