package com.alrorex.android.navigation.tasks_navigation.take_signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A pad the user signs on with a finger.
 */
public class CustomSignatureView extends View {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    /**
     * Set false by a move or a lift after a touch, and set back to true only by clear().
     */
    private boolean mIsEmpty = true;

    public CustomSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new stroke without joining it to the last one, and returning
                // true claims the gesture so that the MOVE and UP events follow.
                mPath.moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                mIsEmpty = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        mPath.reset();
        mIsEmpty = true;
        invalidate();
    }

    /**
     * @return the drawing of the given view as a Base64 PNG, or "-" when nothing was drawn
     */
    public String getBase64EncodedImage(View view) {
        // createBitmap rejects zero sizes, so a view that has not been laid out also gives "-".
        if (mIsEmpty || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "-";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, and the white fill gives the PNG a solid
        // background.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // NO_WRAP keeps the encoded string free of line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
