/*
 * Plain holder for the outcome of a server call: a success flag and message, counters, account
 * strings and an untyped returnData payload. It has no parsing or logic of its own. Other code
 * fills it through the setters and reads it back through the getters.
 */
package com.mirito.android.park.entity;

public class ResultDataVO {
    private boolean success; //是否成功
    /**
     * Every String field except returnStr starts as the empty string, so its getter returns ""
     * rather than null until a setter stores something else. returnStr has no initializer and
     * starts null.
     */
    private String message = "";
    private String currentQuata = "";
    /**
     * Primitive fields default to false or 0, so reading one before any setter runs cannot tell an
     * unset value from a real false or zero.
     */
    private boolean login;
    private int totalCount;
    private int lastWeekCount;
    private int lastDayCount;
    /**
     * Typed as Object, so readers must cast to whatever type the filling code stored. A wrong cast
     * fails with ClassCastException at the reader.
     */
    private Object returnData; //返回数据
    private String returnStr;
    private String orderInfo = "";
    private String fileString = "";
    private String orderRead = "";
    private String questId = "";

    private int bonuscnt;

    public int getMsgUnRead() {
        return msgUnRead;
    }

    public int getBonuscnt() {
        return bonuscnt;
    }

    public void setBonuscnt(int bonuscnt) {
        this.bonuscnt = bonuscnt;
    }

    public void setMsgUnRead(int msgUnRead) {
        this.msgUnRead = msgUnRead;
    }

    /**
     * Declared after its accessors. Field position in a Java class does not affect them, and the
     * same holds for serverTime and total further down.
     */
    private int msgUnRead;
    private String alipayaccount = "";
    private String alipayaccountname = "";

    public String getAlipayaccount() {
        return alipayaccount;
    }

    public void setAlipayaccount(String alipayaccount) {
        this.alipayaccount = alipayaccount;
    }

    public String getAlipayaccountname() {
        return alipayaccountname;
    }

    public void setAlipayaccountname(String alipayaccountname) {
        this.alipayaccountname = alipayaccountname;
    }

    public String getOrderRead() {
        return orderRead;
    }

    public void setOrderRead(String orderRead) {
        this.orderRead = orderRead;
    }

    public String getCurrentQuata() {
        return currentQuata;
    }

    public void setCurrentQuata(String currentQuata) {
        this.currentQuata = currentQuata;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLastWeekCount() {
        return lastWeekCount;
    }

    public void setLastWeekCount(int lastWeekCount) {
        this.lastWeekCount = lastWeekCount;
    }

    public int getLastDayCount() {
        return lastDayCount;
    }

    public void setLastDayCount(int lastDayCount) {
        this.lastDayCount = lastDayCount;
    }

    public String getFileString() {
        return fileString;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setFileString(String fileString) {
        this.fileString = fileString;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Does nothing, so every field keeps its initializer or its default value.
     */
    public ResultDataVO() {

    }

    public Object getReturnData() {
        return returnData;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReturnStr() {
        return returnStr;
    }

    public void setReturnStr(String returnStr) {
        this.returnStr = returnStr;
    }

    public String getMessage() {
        return message;
    }

    private long serverTime;
    private int total;

    public int getTotal() {
        return total;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
