/*
 * On each notice, drains the shared location queue and posts all drained points to the report
 * endpoint in one request.
 */
package com.misavan.mfanbike.biz;

import android.util.Log;

import com.misavan.mfanbike.data.model.LocationModel;
import com.misavan.mfanbike.utils.AppConstant;
import com.misavan.mfanbike.utils.GsonUtils;
import com.misavan.mfanbike.utils.OkHttpCallback;
import com.misavan.mfanbike.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 收到通知后取空 AppConstant.myQueue，把定位点带 token 上报到巡逻接口
 */
public class ReportObserver implements Observer {
    private static final String TAG = "ReportObserver";
    public static final String REPORT_URL = AppConstant.BASE_URL + "patrol/report";

    /**
     * Used only to tag the log line.
     */
    private final String name;

    public ReportObserver(String name) {
        this.name = name;
    }

    @Override
    public void update(Observable o, Object arg) {
        List<LocationModel> locations = new ArrayList<>();
        LocationModel model;
        // Takes points until deQueue returns null, so each point is taken once; an empty queue
        // sends nothing.
        while ((model = AppConstant.myQueue.deQueue()) != null) {
            locations.add(model);
        }
        if (locations.isEmpty()) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("startTime", AppConstant.START_TIME);
        body.put("locations", locations);
        Log.d(TAG, name + ": report " + locations.size() + " location(s)");
        // The JSON body holds startTime and the locations list and is posted with the admin token.
        OkHttpUtils.getInstance().postV2(REPORT_URL, GsonUtils.objToStr(body), AppConstant.ADMIN_TOKEN, new OkHttpCallback());
    }
}
