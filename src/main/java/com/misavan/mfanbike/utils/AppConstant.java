/*
 * Holds process-wide static settings and patrol state shared across the app: the login token, the
 * location mode and interval, and a synchronized first-in-first-out queue of location points
 * waiting to be reported.
 */
package com.misavan.mfanbike.utils;

import com.amap.api.location.AMapLocationClientOption;
import com.misavan.mfanbike.data.model.LocationModel;

import java.util.LinkedList;

/**
 * 全局常量与运行时状态
 */
public class AppConstant {

    /**
     * 后台接口地址（patrol/frequency 所在的服务）
     */
    public static final String BASE_URL = "https://api.example/app/v1/";

    public static String ADMIN_TOKEN;
    public static String USER_NAME;
    public static String PHOTO_SAVE_STRATEGY;
    public static String VIDEO_SAVE_STRATEHY;
    /**
     * 巡逻开始时间
     */
    public static String START_TIME;
    /**
     * 是否在巡逻（上报轨迹）
     */
    public static boolean IS_START = false;
    /**
     * 定位间隔，单位毫秒
     */
    public static int LOCATION_INTERVAL = 10000;
    public static AMapLocationClientOption.AMapLocationMode aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
    /**
     * 待上报的定位点，先进先出，由 ReportObserver 取出
     */
    public static final LocationQueue myQueue = new LocationQueue();

    /**
     * Wraps a LinkedList whose two methods are both synchronized, so producers and the reporting
     * consumer can enqueue and dequeue from different threads without interleaving. Points leave
     * in the order they were added.
     */
    public static class LocationQueue {
        private final LinkedList<LocationModel> items = new LinkedList<>();

        public synchronized void enQueue(LocationModel model) {
            items.addLast(model);
        }

        /**
         * 取出最早的一个，队列为空时返回 null
         */
        public synchronized LocationModel deQueue() {
            return items.pollFirst();
        }
    }
}
