/*
 * Plain data holder for an update prompt: a version number, message text, a title and two button
 * labels, each with a getter and setter.
 */
package com.briletec.stickermaker.models;

public class UpdateMsg {
   String cancelBtnMsg,okBtnMsg;
    Long appVersion;
    String msg;
    String title;

    /**
     * Leaves every field null.
     */
    public UpdateMsg() {
    }

    /**
     * Leaves both button labels null; they are set only through their setters.
     */
    public UpdateMsg(Long appVersion, String msg, String title) {
        this.appVersion = appVersion;
        this.msg = msg;
        this.title = title;
    }

    public String getOkBtnMsg() {
        return okBtnMsg;
    }

    public void setOkBtnMsg(String okBtnMsg) {
        this.okBtnMsg = okBtnMsg;
    }

    public String getCancelBtnMsg() {
        return cancelBtnMsg;
    }

    public void setCancelBtnMsg(String cancelBtnMsg) {
        this.cancelBtnMsg = cancelBtnMsg;
    }

    public Long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Long appVersion) {
        this.appVersion = appVersion;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Omits both button labels; for example version 3, msg "Hi" and title "New" give
     * UpdateMsg{appVersion=3, msg='Hi', title='New'}.
     */
    @Override
    public String toString() {
        return "UpdateMsg{" +
                "appVersion=" + appVersion +
                ", msg='" + msg + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
