package com.gao.jiefly.nubiatimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the Nubia timer dial view (com.gao.jiefly.nubiatimer.Timer), a library not served
 * here: a ring with the chosen time in its middle. Dragging around the ring sets the time: the
 * angle from the top gives the minutes, each full turn clockwise adds an hour (counter-clockwise
 * takes one off). startTimer() counts the shown time down, second by second.
 */
public class Timer extends View {

    public static int DEFAULT_PASS_COLOR = Color.parseColor("#3F51B5");
    public static int DEFAULT_REMAIN_COLOR_1 = Color.parseColor("#9E9E9E");
    public static int DEFAULT_TEXT_COLOR = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int total = hour * 3600 + minute * 60 + secondes - 1;
            if (total >= 0) {
                setTime(total / 3600, total / 60 % 60, total % 60);
            }
            if (total > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private int hour;
    private int minute;
    private int secondes;
    private float lastAngle;

    public Timer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows that time (the drag sets it too). */
    public void setTime(int hour, int minute, int secondes) {
        this.hour = hour;
        this.minute = minute;
        this.secondes = secondes;
        invalidate();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecondes() {
        return secondes;
    }

    /** Counts the shown time down to zero, one second a tick. */
    public void startTimer() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float angle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int h = hour;
            if (lastAngle > 270 && angle < 90) {
                h++;
            } else if (lastAngle < 90 && angle > 270) {
                h = Math.max(0, h - 1);
            }
            setTime(h, (int) (angle / 6) % 60, 0);
        }
        lastAngle = angle;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        RectF ring = new RectF((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke / 3);
        paint.setColor(DEFAULT_REMAIN_COLOR_1);
        canvas.drawOval(ring, paint);
        paint.setStrokeWidth(stroke);
        paint.setColor(DEFAULT_PASS_COLOR);
        canvas.drawArc(ring, -90, (minute * 60 + secondes) / 10f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DEFAULT_TEXT_COLOR);
        paint.setTextSize(size / 6);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, secondes),
                getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
