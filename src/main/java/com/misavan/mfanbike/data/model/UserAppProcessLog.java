/*
 * Plain record of three values: two times held as strings and a count of seconds.
 */
package com.misavan.mfanbike.data.model;

/**
 * 应用被异常杀死的记录（上报用）
 */
public class UserAppProcessLog {
    private String lastAliveTime;
    /**
     * A boxed Integer, unlike the other fields' primitive peers elsewhere, so it stays null until
     * set.
     */
    private Integer secondsSinceLast;
    private String onCreateTime;

    public String getLastAliveTime() {
        return lastAliveTime;
    }

    public void setLastAliveTime(String lastAliveTime) {
        this.lastAliveTime = lastAliveTime;
    }

    public Integer getSecondsSinceLast() {
        return secondsSinceLast;
    }

    public void setSecondsSinceLast(Integer secondsSinceLast) {
        this.secondsSinceLast = secondsSinceLast;
    }

    public String getOnCreateTime() {
        return onCreateTime;
    }

    public void setOnCreateTime(String onCreateTime) {
        this.onCreateTime = onCreateTime;
    }
}
