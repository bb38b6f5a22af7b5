/*
 * Draws one bitmap through its own Matrix and lets the user drag it with one finger or pinch-zoom
 * it with two. setBitmap must run first: it stores the bitmap, derives scale limits from the
 * bitmap's longer side in fitScale, and sets the starting placement. onTouchEvent then edits the
 * matrix and invalidates. onDraw maps the bitmap corners through the same matrix to draw a dashed
 * outline. A drag starts only when isInsideImage finds the first touch within that mapped
 * rectangle.
 */
package v4.app.lanrovel.b2b.menu_create.tool.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;


import v4.app.lanrovel.b2b.menu_create.Create;

public class ZoomView extends AppCompatImageView {

    /**
     * Static, so it is shared by every ZoomView; turning it off hides the dashed outline in all of
     * them on their next draw.
     */
    public static boolean showGuides = true;
    private Bitmap bitmap;
    /**
     * Half the display width in pixels, not the view width; fitScale uses it as the upper size
     * bound and, divided by 8, as the lower one.
     */
    private int halfWidth;
    /**
     * Holds all placement of the bitmap; this class only ever resets, scales and translates it, so
     * the mapped bitmap stays an axis-aligned rectangle.
     */
    private Matrix imageMatrix;
    private DisplayMetrics displayMetrics;

    // 줌
    private float initialSpread;
    private boolean zooming;
    private boolean gestureActive;
    private float minScale;
    private float maxScale;
    private PointF focusPoint;

    // 이동
    private boolean dragging;
    private float lastX;
    private float lastY;

    // 그리기 관련
    private Paint paint;

    public ZoomView(Context context) {
        super(context);
        this.focusPoint = new PointF();
        this.zooming = false;
        this.gestureActive = false;
        this.imageMatrix = new Matrix();
        minScale = 0.3f;
        maxScale = 2.0f;
        initPaint();
    }

    private void initPaint() { // 초기화
        // Paint 초기화
        paint = new Paint();
        // Dash pattern of 3 pixels drawn, then 3 pixels skipped, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[]{3,3}, 0);
        paint.setPathEffect(effects);
        paint.setColor(Color.GRAY); 							// 점선 색상 설정
        paint.setAntiAlias(true); 							// 가장자리를 부드럽게 그리기
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);		 				// 채우기 Style 의 기본 값은 FILL
        paint.setStrokeWidth(2); 							// 2픽셀 선 두께

        // 화면 가로 길이의 절반을 구함
        displayMetrics = getResources().getDisplayMetrics();
        halfWidth = displayMetrics.widthPixels / 2;
    }

    /**
     * Takes the longer bitmap side L. minScale shrinks L to halfWidth / 8 and maxScale grows it to
     * halfWidth, and each becomes 1 when L is already past that bound. Example: a 1080-pixel
     * screen gives halfWidth 540 and, by integer division, a lower bound of 67. A 400x300 bitmap
     * then gets minScale 67/400 = 0.1675 and maxScale 540/400 = 1.35, while a 1000-wide bitmap
     * gets maxScale 1.
     */
    private void fitScale() {
        if (bitmap.getWidth() >=  bitmap.getHeight()) {
            float maxWidth = halfWidth / 8;
            if(bitmap.getWidth() < maxWidth) minScale = 1; // 디자인의 가로값이 기준값보다 작을 경우 1의 크기로(기본 값)
            else minScale = (maxWidth * 1.f) / (float)bitmap.getWidth(); // 디자인 크기에 따른 확대 축소 최소값 구함
            if(bitmap.getWidth() > halfWidth) maxScale = 1; // 디자인의 가로값이 너무 길 경우 최대 확대를 1로
            else maxScale = (halfWidth * 1.f) / (float)bitmap.getWidth();
        }else {
            float maxWidth = halfWidth / 8;
            if(bitmap.getHeight() < maxWidth) minScale = 1; // 디자인의 세로값이 기준값보다 작을 경우 1의 크기로(기본 값)
            else minScale = (maxWidth * 1.f) / (float)bitmap.getHeight();
            if(bitmap.getHeight() > halfWidth) maxScale = 1; // 디자인의 세로값이 너무 길 경우 최대 확대를 1로
            else maxScale = (halfWidth * 1.f) / (float)bitmap.getHeight();
        }
    }

    /**
     * Maps the bitmap corners through the matrix in the order top-left, top-right, bottom-right,
     * bottom-left. The order matters because isPointInQuad pairs neighbouring entries into edges.
     * Only the first pointer is tested.
     */
    private boolean isInsideImage(MotionEvent e) { // 이미지 내부 터치인가?
        float[] f = new float[9];
        imageMatrix.getValues(f);
        float[] x = new float[4];
        x[0] = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X]; // x0
        x[1] = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X]; // x1
        x[2] = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X]; // x2
        x[3] = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X]; // x3
        float[] y = new float[4];
        y[0] = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y]; // y0
        y[1] = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y]; // y1
        y[2] = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y]; // y2
        y[3] = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y]; // y3

        float p_x = e.getX(0);
        float p_y = e.getY(0);
        return isPointInQuad(x, y, p_x, p_y);
    }

    /**
     * Sets the pivot halfway between the image's mapped top-left corner and the first finger; a
     * corner at (100, 200) and a finger at (300, 400) give (200, 300).
     */
    private void setFocusPoint(MotionEvent event) { // 포인트 재설정
        float[] f = new float[9];
        imageMatrix.getValues(f);
        float x0 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
        float y0 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
        float x1 = x0 + event.getX(0);
        float y1 = y0 + event.getY(0);
        focusPoint.set(x1 / 2, y1 / 2);
    }

    /**
     * Sums the Heron areas of the four triangles the point forms with each edge. For an inside
     * point the sum equals the quad's area (edge01 times edge12, right for the rectangle the
     * matrix produces); outside it is larger. Tolerance is 0.5 square pixels. Example: for a
     * 100x100 square, an inside point gives 10000, while (150, 50) gives 2500 + 2500 + 2500 + 7500
     * = 15000.
     */
    private boolean isPointInQuad(float[] x, float[] y, float px, float py) { // 터치 구역 체크
        double distance01 = Math.hypot(x[0] - x[1], y[0] - y[1]); // X0 , Y0 와 X1 , Y1 사이의 거리
        double distance12 = Math.hypot(x[1] - x[2], y[1] - y[2]);
        double distance23 = Math.hypot(x[2] - x[3], y[2] - y[3]);
        double distance30 = Math.hypot(x[3] - x[0], y[3] - y[0]);
        double distanceP0 = Math.hypot(px - x[0], py - y[0]);
        double distanceP1 = Math.hypot(px - x[1], py - y[1]);
        double distanceP2 = Math.hypot(px - x[2], py - y[2]);
        double distanceP3 = Math.hypot(px - x[3], py - y[3]);

        double semiPerimeter1 = (distance01 + distanceP0 + distanceP1) / 2; // 삼각형의 반둘레 (헤론 공식)
        double semiPerimeter2 = (distance12 + distanceP1 + distanceP2) / 2;
        double semiPerimeter3 = (distance23 + distanceP2 + distanceP3) / 2;
        double semiPerimeter4 = (distance30 + distanceP3 + distanceP0) / 2;

        // 사각형 넓이와 네 삼각형 넓이의 합이 같으면 내부
        double areaDifference = Math.abs(distance01 * distance12 -
                ((Math.sqrt(semiPerimeter1 * (semiPerimeter1 - distance01) * (semiPerimeter1 - distanceP0) * (semiPerimeter1 - distanceP1))) +
                (Math.sqrt(semiPerimeter2 * (semiPerimeter2 - distance12) * (semiPerimeter2 - distanceP1) * (semiPerimeter2 - distanceP2))) +
                (Math.sqrt(semiPerimeter3 * (semiPerimeter3 - distance23) * (semiPerimeter3 - distanceP2) * (semiPerimeter3 - distanceP3))) +
                (Math.sqrt(semiPerimeter4 * (semiPerimeter4 - distance30) * (semiPerimeter4 - distanceP3) * (semiPerimeter4 - distanceP0)))
        ));
        return areaDifference < 0.5;
    }

    private void measureDiagonal() {
        double diagonal = Math.hypot(
                bitmap.getWidth(),
                bitmap.getHeight()
        );
    }

    /**
     * Returns 0 unless exactly two pointers are down, so one finger or a third finger reads as no
     * spread.
     */
    private float spacing(MotionEvent event) { // 두 손가락 사이 거리
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) { // 이미지와 점선 테두리 그리기
        if (bitmap != null) {
            // Here index 2 is the mapped bottom-left corner and index 3 the bottom-right, so the
            // four lines below trace the top, right, bottom and left edges.
            float[] f = new float[9];
            imageMatrix.getValues(f);
            float x0 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X]; // x0
            float y0 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y]; // y0
            float x1 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X]; // x1
            float y1 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y]; // y1
            float x2 = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X]; // x2
            float y2 = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y]; // y2
            float x3 = f[Matrix.MSCALE_X] * bitmap.getWidth() + f[Matrix.MSKEW_X] * bitmap.getHeight() + f[Matrix.MTRANS_X]; // x3
            float y3 = f[Matrix.MSKEW_Y] * bitmap.getWidth() + f[Matrix.MSCALE_Y] * bitmap.getHeight() + f[Matrix.MTRANS_Y]; // y3

            canvas.save(); // 현재 Canvas 상태를 저장한다.
            canvas.drawBitmap(bitmap, imageMatrix, null);
            if (showGuides) {
                canvas.drawLine(x0, y0, x1, y1, paint);
                canvas.drawLine(x1, y1, x3, y3, paint);
                canvas.drawLine(x2, y2, x3, y3, paint);
                canvas.drawLine(x2, y2, x0, y0, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) { // 터치 이벤트 발생

        // getParent() is null when the view is detached; the empty catch lets the touch still be
        // handled in that case.
        try { getParent().requestDisallowInterceptTouchEvent(true); // 부모 뷰가 터치 이벤트를 가로채지 못하게 한다.
        } catch (Exception ex) {
        }

        boolean retVal = true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: // 두번째 손가락 다운
                // A pinch starts only if the fingers are more than 20 pixels apart. Either way,
                // one-finger dragging stops and only restarts on a fresh ACTION_DOWN.
                if (spacing(e) > 20) {
                    initialSpread = spacing(e);
                    zooming = true;
                    setFocusPoint(e);
                } else {
                    zooming = false;
                }
                dragging = false;
                gestureActive = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the image tells Android this view does not
                // want the gesture, so its later move and up events are not delivered here.
                if (isInsideImage(e)) {
                    dragging = true;
                    lastX = e.getX(0);
                    lastY = e.getY(0);
                } else {
                    retVal = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureActive = false;
                dragging = false;
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE: // 손가락 이동
                if (zooming) {
                    // xScale = yScale 이 같음
                    float[] f = new float[9];
                    imageMatrix.getValues(f);
                    float scale = f[Matrix.MSCALE_X];

                    // 거리 비율 계산
                    float newDist = spacing(e);
                    float scalediff;
                    if (newDist != 0 && newDist >= 20) {
                        scalediff = newDist / initialSpread;
                        // Damps the change to 7% of the spread ratio: fingers going from 200 to
                        // 300 pixels apart give 1 + 0.5 * 0.07 = 1.035. Because the ratio is taken
                        // against the spread at pinch start, each further move event with the
                        // fingers still apart multiplies the scale again.
                        scalediff = ((scalediff - 1) * 0.07f) + 1;
                    } else {
                        scalediff = 1.0f;
                    }
                    // 배율 한계에서는 더 이상 확대/축소하지 않음
                    if ((scalediff < 1.0f  && scale <= minScale) ||
                            (scalediff > 1.0f && scale >= maxScale)) {
                        // This check only blocks further steps in the outgoing direction, so one
                        // step can still pass a limit; for example, 1.34 times 1.035 goes past a
                        // maxScale of 1.35.
                        scalediff = 1.0f;
                    }
                    imageMatrix.postScale(scalediff, scalediff, focusPoint.x, focusPoint.y);
                }
                if (dragging) {
                    float newX = e.getX(0);
                    float newY = e.getY(0);
                    float dx = newX - lastX;
                    float dy = newY - lastY;
                    imageMatrix.postTranslate(dx, dy);
                    lastX = newX;
                    lastY = newY;
                }

                // 드로잉을 업데이트한다.
                invalidate();
                break;
        }
        return retVal;
    }

    /**
     * Requires a non-null bitmap, since fitScale and the lines below read its size. The reset
     * discards any earlier zoom and pan.
     */
    public void setBitmap(Bitmap bitmap) { // 사진의 비트맵값을 저장
        this.imageMatrix.reset(); // imageMatrix 초기화
        this.bitmap = bitmap;
        measureDiagonal(); // 디자인 대각 길이 구함
        fitScale(); // 줌 축소 값 초기 설정
        // Starts halfway between the limits; for the 400x300 example this is (0.1675 + 1.35) / 2 =
        // 0.75875, applied about the bitmap's centre.
        float scaleFactor = (minScale + maxScale) / 2;
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        this.imageMatrix.postScale(scaleFactor, scaleFactor, width / 2, height / 2);

        // Shifts right by the value Create.canvasScroll.getScrollX() returns and 500 pixels up.
        this.imageMatrix.postTranslate(Create.canvasScroll.getScrollX(), -500); // 기본 위치
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // Decodes the resource here so the bitmap goes through setBitmap's matrix setup instead of
        // being set as the ImageView's own drawable.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
