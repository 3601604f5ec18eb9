package radio.fm.web.cbien.web._progressbar2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress from 0 to 100 drawn as a ring: a grey circle, and over it an arc that starts at the
 * top and turns clockwise, 360 degrees at 100.
 */
public class CircleProgressBar extends View {

    private int progress = 0;
    private final Paint paintFond = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float epaisseur = 6 * getResources().getDisplayMetrics().density;
        paintFond.setStyle(Paint.Style.STROKE);
        paintFond.setStrokeWidth(epaisseur);
        paintFond.setColor(Color.parseColor("#5a5a5a"));
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeWidth(epaisseur);
        paintProgress.setStrokeCap(Paint.Cap.ROUND);
        paintProgress.setColor(Color.parseColor("#be252c"));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so half of it is kept inside the view.
        float marge = paintFond.getStrokeWidth() / 2;
        oval.set(marge, marge, getWidth() - marge, getHeight() - marge);
        canvas.drawOval(oval, paintFond);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paintProgress);
    }
}
