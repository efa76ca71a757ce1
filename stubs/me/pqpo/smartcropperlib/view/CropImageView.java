/*
 * Stand-in for SmartCropper's CropImageView, which no registry serves (see README.md). Its edge
 * detection needs native OpenCV, which can't load here: setImageToCrop shows the picture with the
 * crop corners on the whole picture, and crop() cuts the picture to the corners' bounds.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /** Top left, top right, bottom right, bottom left, in the picture's pixels. */
    private Point[] corners;
    private final Paint linePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.CYAN);
        linePaint.setStrokeWidth(4);
    }

    /**
     * No touch handling is here, so the corners stay on the whole picture, where the library lets
     * the user drag them. For an 800x600 picture, crop() gives all 800x600 pixels, and
     * canRightCrop() is true.
     */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        corners = bitmap == null ? null : new Point[]{new Point(0, 0), new Point(bitmap.getWidth(), 0),
                new Point(bitmap.getWidth(), bitmap.getHeight()), new Point(0, bitmap.getHeight())};
        setImageBitmap(bitmap);
    }

    /** A picture is set and the four corners make a convex quadrilateral. */
    public boolean canRightCrop() {
        if (bitmap == null) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = corners[i], b = corners[(i + 1) % 4], c = corners[(i + 2) % 4];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /** The picture cut to the bounds of the corners, or null without a picture. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (Point p : corners) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (corners == null) {
            return;
        }
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[2 * i] = corners[i].x;
            points[2 * i + 1] = corners[i].y;
        }
        getImageMatrix().mapPoints(points);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(points[2 * i], points[2 * i + 1], points[2 * j], points[2 * j + 1], linePaint);
        }
        canvas.restore();
    }
}
