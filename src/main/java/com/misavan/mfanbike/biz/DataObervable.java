/*
 * An Observable with one static slot: each constructor call makes the new instance current, and
 * sendNotice notifies only that one.
 */
package com.misavan.mfanbike.biz;

import java.util.Observable;

/**
 * 定位数据的被观察者，最近创建的那个接收 Utils.sendReportNotice() 的通知
 */
public class DataObervable extends Observable {
    private static DataObervable current;

    public DataObervable() {
        current = this;
    }

    public static void sendNotice() {
        DataObervable observable = current;
        if (observable != null) {
            // notifyObservers does nothing unless setChanged was called first.
            observable.setChanged();
            observable.notifyObservers();
        }
    }
}
