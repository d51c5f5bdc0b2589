/*
 * Runs a per-job countdown shown in a draggable overlay window, and pauses or resumes it from
 * continuous location fixes based on distance to the job point. A START intent sets the job id,
 * point and radius, then starts the countdown. The countdown uses the remaining time saved in
 * SharedPreferences when one exists, otherwise the intent's value. Each tick redraws the overlay
 * and saves the remaining time under "timeRemaining-" plus the job id, and resuming reads it back.
 * END for the current job, or the countdown reaching zero, stops the service, whose onDestroy
 * removes the overlay and stops location.
 */
package com.misavan.mfanbike.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.misavan.mfanbike.R;
import com.misavan.mfanbike.utils.DistanceCalculator;
import com.misavan.mfanbike.utils.LocationContinueUtils;

public class TimerService extends Service {

    public static final String TIMER_COMMAND_KEY = "timerCommand";
    public static final String TIMER_COMMAND_START = "timerStart";
    public static final String TIMER_COMMAND_PAUSE = "timerPause";
    public static final String TIMER_COMMAND_END = "timerEnd";

    public static final String TIMER_COMMAND_REMAINING = "timerCommandRemaining";

    private CountDownTimer countDownTimer;
    /**
     * Sentinel for "nothing saved": any stored value of 0 or more counts as saved, so a saved 0 is
     * kept apart from an absent entry.
     */
    private long timeRemainingDefault = -1; // 未保存剩余时间时的默认值
    /**
     * True only while a CountDownTimer is ticking; leaving the range clears it but keeps
     * isTimerStart, so a later in-range fix can resume.
     */
    private boolean isTimerRunning = false; // 计时器是否正在运行
    /**
     * Gates the location callback: set by startCountDown, cleared by onFinish and by the PAUSE
     * command, so fixes outside that window change nothing.
     */
    private boolean isTimerStart = false; // 计时器是否已经开始



    private String jobId;

    private double jpLat;
    private double jpLon;


    /**
     * Radius compared with the DistanceCalculator result between the job point and the current
     * fix, in whatever unit that method returns.
     */
    private double scope;


    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams params;

    private LocationContinueUtils localUtil;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createFloatingView();


        localUtil = new LocationContinueUtils(getApplicationContext());

        // Location runs from creation, before any START arrives; fixes that come before then are
        // ignored by the isTimerStart check.
        localUtil.startLocation();

        localUtil.setOnItemClickListener(new LocationContinueUtils.OnItemClickListener() {
            @Override
            public void onItemClick(double longitude, double latitude, AMapLocation aMapLocation, String count, String address) {
                if (isTimerStart) {
                    // Outside the radius: stop the ticking but keep the job active, so only the
                    // in-range branch below can restart it.
                    if (DistanceCalculator.calculateDistance(jpLat, jpLon, latitude, longitude) > scope) {
                        if (isTimerRunning) {
                            pauseTimer();
                        }

                        TextView textView = floatingView.findViewById(R.id.timerTips);
                        // Comparing first skips a redundant setText on every fix while the state
                        // stays the same.
                        if (!"超出范围".equals(textView.getText().toString())) {

                            textView.setText("超出范围");
                        }

                    } else {

                        // Back inside the radius: restart only if the countdown was paused, so a
                        // running timer is not reset on each fix.
                        if (!isTimerRunning) {
                            goOnTimer();
                        }

                        TextView textView = floatingView.findViewById(R.id.timerTips);
                        if (!"停留任务".equals(textView.getText().toString())) {

                            textView.setText("停留任务");
                        }


                    }
                }
            }
        });


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleTimerCommand(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleTimerCommand(Intent intent) {
        // A null intent, as a service restart can deliver, carries no command and is ignored.
        if (intent == null) return;

        String command = intent.getStringExtra(TIMER_COMMAND_KEY);

        if (TIMER_COMMAND_PAUSE.equals(command)) {
            String jobId = intent.getStringExtra("jobId");
            if (jobId != null && jobId.equals(this.jobId)) {
                pauseTimer();
                // Fixes inside the range resume only a countdown that leaving the range paused; a
                // paused job waits for the next START.
                isTimerStart = false;
            }
        } else if (TIMER_COMMAND_START.equals(command)) {
            jobId = intent.getStringExtra("jobId");

            // Falls back to 0 when the extra is absent, which gives a countdown that finishes at
            // once unless a saved value replaces it.
            long timeRemaining = intent.getLongExtra("timeRemaining", 0);


            // The jobLat, jobLon and scope extras must be numeric strings; Double.valueOf throws
            // on a missing or malformed one.
            jpLat = Double.valueOf(intent.getStringExtra("jobLat"));

            jpLon = Double.valueOf(intent.getStringExtra("jobLon"));

            scope = Double.valueOf(intent.getStringExtra("scope"));


            long saveTime = getApplicationContext().getSharedPreferences("timerService", MODE_PRIVATE).getLong("timeRemaining-" + jobId, timeRemainingDefault);
            // A saved value wins over the intent's; a job that already finished has 0 saved by
            // onFinish, so starting it again finishes immediately.
            if (saveTime >= 0) {
                timeRemaining = saveTime;
            }

            updateTimerText(timeRemaining); // 立即更新UI

            startCountDown(timeRemaining);
        }else if (TIMER_COMMAND_END.equals(command)) {
            String jobId = intent.getStringExtra("jobId");


            // END for any other job id leaves the running timer and its saved time alone.
            if (jobId != null && jobId.equals(this.jobId)) {

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("timerService", MODE_PRIVATE).edit();
                editor.remove("timeRemaining-" + jobId); // 删除SharedPreferences中保存的剩余时间
                editor.apply(); // 提交修改


                doFinish();
            }
        }
    }


    private void doFinish(){
        // stopSelf leads to onDestroy, which cancels the countdown and removes the overlay.
        stopSelf();
        if (localUtil != null) {
            localUtil.stopLocation();
        }
    }


    @SuppressLint("InflateParams")
    private void createFloatingView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        floatingView = inflater.inflate(R.layout.layout_floating_view, null);


        // Overlay window type needs the draw-over-apps permission before addView;
        // FLAG_NOT_FOCUSABLE lets key input go to the app below.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.START; // 初始位置
        params.x = 0;
        params.y = 100;

        windowManager.addView(floatingView, params);

        setupTouchListener(); // 设置拖拽监听
    }

    private void setupTouchListener() {
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            long lastClickTime = 0;
            static final int DOUBLE_CLICK_TIME_DELTA = 300; // 双击时间阈值

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where the window and the finger started, so MOVE can place the
                        // window by the finger's total offset.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        long clickTime = System.currentTimeMillis();
                        // Two ACTION_UP events under 300 ms apart count as a double tap, e.g. ups
                        // at 1000 and 1250 ms toggle the view; a drag's release also counts as an
                        // up.
                        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                            toggleTimerView(); // 切换视图
                        }
                        lastClickTime = clickTime;

                        autoAttachToEdge(); // 贴边处理
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // E.g. window at (0,100), finger pressed at (50,300) and now at (80,420)
                        // gives a position of (30,220).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });
    }

    // 贴边逻辑
    private void autoAttachToEdge() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int middle = screenWidth / 2;

        // Compares the window's left edge with half the screen width: on a 1080-pixel screen x=600
        // snaps to 1080 minus the view width, and x=500 snaps to 0.
        if (params.x > middle) {
            params.x = screenWidth - floatingView.getWidth(); // 贴右侧
        } else {
            params.x = 0; // 贴左侧
        }

        windowManager.updateViewLayout(floatingView, params);
    }


    private void toggleTimerView() {
        // 在完整计时器视图和缩略视图之间切换
        View timerLayout = floatingView.findViewById(R.id.timerLayout);
        View compactLayout = floatingView.findViewById(R.id.compactView);

        // GONE rather than INVISIBLE, so the hidden layout takes no space and the WRAP_CONTENT
        // window shrinks to the visible one.
        if (timerLayout.getVisibility() == View.VISIBLE) {
            timerLayout.setVisibility(View.GONE);
            compactLayout.setVisibility(View.VISIBLE);
        } else {
            timerLayout.setVisibility(View.VISIBLE);
            compactLayout.setVisibility(View.GONE);
        }
    }

    private void startCountDown(long timeInMs) {
        // Cancelling first keeps two timers from ticking and writing the saved time at once when
        // START or a resume repeats.
        if (countDownTimer != null) countDownTimer.cancel();

        countDownTimer = new CountDownTimer(timeInMs, 1000) {
            public void onTick(long millisUntilFinished) {
                updateTimerText(millisUntilFinished);
            }

            public void onFinish() {
                // 计时结束处理
                isTimerRunning = false;
                isTimerStart = false;

                // 更新SharedPreferences中剩余的时间为0
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("timerService", MODE_PRIVATE).edit();
                // Saving 0 marks the job as done, so a later START with the same id reads 0
                // instead of the intent's time.
                editor.putLong("timeRemaining-" + jobId, 0); // 更新SharedPreferences中剩余的时间为0
                editor.apply(); // 提交修改

                doFinish();
            }
        }.start();

        // Both flags are set here, so every path that starts a countdown also re-enables the
        // location callback.
        isTimerRunning = true;
        isTimerStart = true;
    }

    private void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // isTimerStart is left as it is; callers decide whether location fixes may resume.
        isTimerRunning = false;
    }

    private void goOnTimer() {
        // 从SharedPreferences中获取最新的剩余时间
        long timeRemaining = getApplicationContext().getSharedPreferences("timerService", MODE_PRIVATE).getLong("timeRemaining-" + jobId, timeRemainingDefault);

        // 使用获取到的剩余时间启动倒计时
        startCountDown(timeRemaining);

        // 更新计时器运行状态
        isTimerRunning = true;
    }

    private void updateTimerText(long millisUntilFinished) {

        // E.g. 125500 ms gives 125 s, shown as 02:05; whole minutes are not capped, so 6000000 ms
        // shows 100:00.
        int totalSeconds = (int) (millisUntilFinished / 1000);

        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        TextView timerText = floatingView.findViewById(R.id.timerText);
        timerText.setText(String.format("%02d:%02d", minutes, seconds));

        // 同时缩略视图也更新
        TextView compactTime = floatingView.findViewById(R.id.compactTime);



        // 保存剩余时间到SharedPreferences
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("timerService", MODE_PRIVATE).edit();
        // Saved on every tick, and also by the immediate update from START, so the stored value
        // trails the countdown by at most one tick.
        editor.putLong("timeRemaining-" + jobId, millisUntilFinished); // 保存剩余时间为毫秒
        editor.apply(); // 提交修改


        if (compactTime != null) {
            compactTime.setText(String.format("%02d:%02d", minutes, seconds));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        // Removes the overlay that onCreate added, so the window does not outlive the service.
        if (floatingView != null) windowManager.removeView(floatingView);
        if (localUtil != null) {
            localUtil.stopLocation();
        }
    }
}
