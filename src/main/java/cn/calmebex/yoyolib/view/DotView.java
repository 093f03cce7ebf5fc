/*
 * Lets the user drag the four corners of a quadrilateral over the view and keeps them stored. When
 * the view gets its size, setPreview reads eight comma-separated numbers from SharedRecordUtil,
 * divides them by Constant.scaleImage and clamps them into the view. onDraw then paints the corner
 * dots, the outline and a filled overlay. onTouchEvent picks the corner under the finger on
 * ACTION_DOWN and, on each ACTION_MOVE, moves it, redraws and passes all eight coordinates to
 * savePoint. The dot fields and pts must stay in step, since onDraw uses pts for the dots but the
 * fields for the outline.
 */
package cn.calmebex.yoyolib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.calmebex.yoyolib.R;
import cn.calmebex.yoyolib.utils.CommonUtilsKt;

import com.vallaria.yoyodata.constants.Constant;
import com.vallaria.yoyodata.sp.SharedRecordUtil;

public class DotView extends View {
    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Flat x,y list of the four dots for drawPoints; it stays null until setPreview succeeds, and
     * onDraw draws nothing while it is null.
     */
    private float[] pts;
    private float dot1_x;
    private float dot1_y;
    private float dot2_x;
    private float dot2_y;
    private float dot3_x;
    private float dot3_y;
    private float dot4_x;
    private float dot4_y;
    private float event_x;
    private float event_y;
    /**
     * Corner being dragged: 0 to 3 for dot1 to dot4, or -1 when ACTION_DOWN hit none, in which
     * case ACTION_MOVE changes nothing.
     */
    private int select_index=0;
    private float v_width;
    private float v_height;
    /**
     * Clamps v into 0..max_v, applying the upper bound first and then raising negatives to 0; with
     * max_v 100, 150 gives 100 and -5 gives 0.
     */
    private float getValue(float v,float max_v){
        float mtemp_v = Math.min(max_v, v);
        if(mtemp_v<0){
            return 0.0f;
        }
        return mtemp_v;
    }
    private void setPreview(){
        try {
            String spoints = SharedRecordUtil.Companion.getInstance().getCropPoint();
            // Expects at least eight values in the order x1,y1,x2,y2,x3,y3,x4,y4; fewer values, a
            // non-number or a null string lands in the catch and leaves pts as it was.
            String[] split = spoints.split(",");
            // The stored value is divided by Constant.scaleImage before clamping, so 400 with a
            // scale of 2 gives 200, cut down to the width if larger.
            dot1_x = getValue(Float.parseFloat(split[0]) / Constant.scaleImage,v_width);
            dot1_y = getValue(Float.parseFloat(split[1]) / Constant.scaleImage,v_height);
            dot2_x = getValue(Float.parseFloat(split[2]) / Constant.scaleImage,v_width);
            dot2_y = getValue(Float.parseFloat(split[3]) / Constant.scaleImage,v_height);
            dot3_x = getValue(Float.parseFloat(split[4]) / Constant.scaleImage,v_width);
            dot3_y = getValue(Float.parseFloat(split[5]) / Constant.scaleImage,v_height);

            dot4_x = getValue(Float.parseFloat(split[6]) / Constant.scaleImage,v_width);
            dot4_y = getValue(Float.parseFloat(split[7]) / Constant.scaleImage,v_height);
            pts = new float[]{dot1_x, dot1_y, dot2_x, dot2_y, dot3_x, dot3_y, dot4_x, dot4_y};
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height must be set before setPreview because it clamps against them; the
        // stored points are reread on every size change.
        v_width = getWidth();
        v_height = getHeight();
        setPreview();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(pts==null){
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sdk_yoyo_color_d81b60));
        paint.setStrokeWidth(30);
        canvas.drawPoints(pts,paint);
        paint.setStrokeWidth(3);
        // The outline runs 1→2→4→3→1, so dot4 is the corner opposite dot1 and dot3 the one
        // opposite dot2.
        canvas.drawLines(new float[]{
                dot1_x, dot1_y, dot2_x, dot2_y,
                dot2_x, dot2_y, dot4_x, dot4_y,
                dot4_x, dot4_y, dot3_x, dot3_y,
                dot3_x, dot3_y, dot1_x, dot1_y}, paint);
        Path path = new Path();
        path.moveTo(dot1_x, dot1_y);
        path.lineTo(dot2_x, dot2_y);
        path.lineTo(dot4_x, dot4_y);
        path.lineTo(dot3_x, dot3_y);
        path.lineTo(dot1_x, dot1_y);
        // The overlay is drawn after the dots and lines, so it lies on top of them in the second
        // color, using the FILL_AND_STROKE style set above.
        paint.setColor(getResources().getColor(R.color.sdk_yoyo_color_50ffffff));
        canvas.drawPath(path, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event_x = event.getX();
        event_y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dots are tested in order 0 to 3, so when two lie within reach of the touch the
                // lower index wins.
                if (isRangeOfView(dot1_x, dot1_y, event_x, event_y)) {
                    select_index = 0;
                } else if (isRangeOfView(dot2_x, dot2_y, event_x, event_y)) {
                    select_index = 1;
                } else if (isRangeOfView(dot3_x, dot3_y, event_x, event_y)) {
                    select_index = 2;
                } else if (isRangeOfView(dot4_x, dot4_y, event_x, event_y)) {
                    select_index = 3;
                } else {
                    select_index = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (select_index) {
                    case 0:
                        dot1_x = getValue(event_x,v_width);
                        dot1_y = getValue(event_y,v_height);
                        // pts is rebuilt so that the dots drawn by drawPoints match the moved
                        // field values.
                        pts = new float[]{dot1_x, dot1_y, dot2_x, dot2_y, dot3_x, dot3_y, dot4_x, dot4_y};
                        invalidate();
                        savePoint();
                        break;
                    case 1:
                        dot2_x = getValue(event_x,v_width);
                        dot2_y = getValue(event_y,v_height);
                        pts = new float[]{dot1_x, dot1_y, dot2_x, dot2_y, dot3_x, dot3_y, dot4_x, dot4_y};
                        invalidate();
                        savePoint();
                        break;
                    case 2:
                        dot3_x = getValue(event_x,v_width);
                        dot3_y = getValue(event_y,v_height);
                        pts = new float[]{dot1_x, dot1_y, dot2_x, dot2_y, dot3_x, dot3_y, dot4_x, dot4_y};
                        invalidate();
                        savePoint();
                        break;
                    case 3:
                        dot4_x = getValue(event_x,v_width);
                        dot4_y = getValue(event_y,v_height);
                        pts = new float[]{dot1_x, dot1_y, dot2_x, dot2_y, dot3_x, dot3_y, dot4_x, dot4_y};
                        invalidate();
                        savePoint();
                        break;
                }
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the following ACTION_MOVE
        // events coming to this view.
        return true;
    }
    private void savePoint(){
        CommonUtilsKt.savePoint(dot1_x, dot1_y,  dot2_x, dot2_y,  dot3_x, dot3_y,  dot4_x, dot4_y);
    }
    /**
     * True when the touch lies strictly within 40 pixels of the dot on both axes; a dot at
     * (100,100) accepts (139,60) but not (140,100).
     */
    private boolean isRangeOfView( float v_x0, float v_y0, float ev_x, float ev_y) {
        if (ev_x > v_x0 - 40 && ev_x < v_x0 + 40 && ev_y > v_y0 - 40 && ev_y < v_y0 + 40) {
            return true;
        }
        return false;
    }
}
