/*
 * Implements a drawing surface that keeps pen strokes and bitmaps in a shared static list, redraws
 * them in onDraw, and supports undo and redo by writing the rendered view to numbered PNG files. A
 * single-pointer touch drives everything: DOWN reserves the next snapshot number, MOVE appends
 * stroke segments (pen) or extends a live path (eraser), and UP calls saveSnapshot or runs a flood
 * fill. saveSnapshot flattens drawItems into the one decoded snapshot bitmap, so after each stroke
 * the list holds a single image. undo and redo only move snapshotIndex and reload the neighbouring
 * file through setCanvasBackground. All counters, the operation mode and drawItems are static and
 * read together with static fields of Create, so the order of these calls matters across
 * instances.
 */
package v4.app.lanrovel.b2b.menu_create.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import v4.app.lanrovel.b2b.menu_create.Create;
import v4.app.lanrovel.b2b.menu_create.tool.stroke.StrokeSegment;

//그리기용 커스텀 뷰
public class DrawingCanvas extends View {
    /**
     * Chooses the width formula in ACTION_MOVE; values other than 1 and 2 take the brush branch
     * and are stored as style 3.
     */
    public static int penStyle = 2; //(1 : 연필, 2 : 펜, 3 : 붓)
    /**
     * 1000 is a sentinel meaning no pen or eraser stroke has started; the multi-touch branch uses
     * it to roll back the snapshot number once.
     */
    public static int lastOperation = 1000; //(initial number)
    /**
     * snapshotIndex is the number of the temp file that shows the current canvas; undoCount and
     * redoCount count steps since the last new stroke and are reset whenever one starts.
     */
    public static int snapshotIndex, undoCount, redoCount; //현재 스냅샷 번호, undo, redo 횟수
    /**
     * In this class 0 draws, 1 erases, 2 fills on release, and 4 and 21 capture an overlay layout
     * before snapshots; -1, 4 and 21 make undo and redo do nothing.
     */
    public static int operation; //펜,지우개 작업 모드
    /**
     * Raw list mixing StrokeSegment and CanvasBitmap.BitmapItem; onDraw skips any other type.
     */
    public static ArrayList drawItems; //현재 작업에서 발생한 좌표 리스트
    private Paint strokePaint, objectPaint,  eraserPaint, bitmapPaint;
    private Path strokePath;
    /**
     * Previous touch point, used as the end of each pen segment and as the control point of the
     * eraser curve.
     */
    private float lastY, lastX;

    //커스텀 드로잉 뷰
    public DrawingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Besides building paints, this resets the shared static counters and recreates drawItems,
        // so constructing a second instance wipes the first one's state.
        initPaints();
    }

    //스냅샷용 이미지 임시 저장 및 draws 정리
    public void saveSnapshot(){
        // Operation 21 renders Create.imageEditLayout and 4 renders Create.textEditLayout into
        // bitmaps and appends them, so the overlay is baked into the snapshot taken next. Any
        // exception is only logged; if it happens after the clear, drawItems can end up empty.
        try {
            if (operation == 21) {
                Bitmap croppedImage = Bitmap.createBitmap(Create.imageEditLayout.getWidth(), Create.imageEditLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedImage);
                Create.imageEditLayout.draw(canvas);
                setCanvasBackground_import(croppedImage);
            }else if (operation == 4) {
                Bitmap croppedImage = Bitmap.createBitmap(Create.textEditLayout.getWidth(), Create.textEditLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(croppedImage);
                Create.textEditLayout.draw(canvas);
                setCanvasBackground_import(croppedImage);
            }

            // The name uses the current snapshotIndex; undo, redo and fill read files built the
            // same way.
            String fileName = Create.activityContext.getFilesDir() +"spen_temp_" + snapshotIndex+".png";
            Create.drawingCanvas.setDrawingCacheEnabled(true);
            Bitmap snapshotBitmap = Bitmap.createBitmap(Create.drawingCanvas.getWidth(), Create.drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshotBitmap);
            Create.drawingCanvas.draw(canvas);

            FileOutputStream fileOutput = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value is ignored by Bitmap.compress.
            snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 5, fileOutput);
            fileOutput.close();
            Create.drawingCanvas.setDrawingCacheEnabled(false);
            // Clearing before re-adding the decoded file collapses all segments into one bitmap,
            // so onDraw cost stays flat as strokes accumulate.
            drawItems.clear(); //draws 정리

            //draws에 이전 bitmap 추가
            File ImageFile = new File(Create.activityContext.getFilesDir() +"spen_temp_" + snapshotIndex+".png");
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // If decoding returns null, getWidth throws and the catch leaves drawItems empty.
            Bitmap currentBitmap = BitmapFactory.decodeFile(ImageFile.getAbsolutePath(), bitmapOptions);
            drawItems.add(new CanvasBitmap.BitmapItem(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight()));
        } catch(Exception e) {
            Log.e("TEST", "ScreenShot : " + e);
        }
    }

    /** View Setter, Getter **/
    public void setStrokeAlpha(int alpha){
        strokePaint.setAlpha(alpha);
    }
    public void setStrokeColor(String colorHex){
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. The color
        // includes alpha, so it replaces any alpha set earlier.
        strokePaint.setColor(Color.parseColor(colorHex));
    }
    public void setStrokeWidth(float width){
        strokePaint.setStrokeWidth(width);
    }

    /**
     * Changes only the live paint; onDraw repeats the same three setups for stored segments by
     * their saved style.
     */
    public void setPenStyle(int type) {
        if(type==1) {
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setMaskFilter (null);
        }else if(type==2){
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            strokePaint.setMaskFilter (null);
        }else{
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void setEraserWidth(float width){
        eraserPaint.setStrokeWidth(width);
    }

    public void clearCanvas(){
        drawItems.clear();
        invalidate();
    }


    //View Setting Function
    public int getCurrentOperation(){
        return operation;
    }

    /**
     * Create.currentColor becomes "#000000": 0xFFFFFF & 0 is 0 and %06X pads it to six hex digits.
     */
    public void initPaints(){
        snapshotIndex = 0;
        undoCount = 0;
        redoCount = 0;
        Create.pendingImport = "0";
        Create.currentColor = String.format("#%06X", (0xFFFFFF & 0));

        objectPaint = new Paint();
        objectPaint.setAntiAlias(true);
        objectPaint.setStyle(Paint.Style.STROKE);
        objectPaint.setStrokeJoin(Paint.Join.ROUND);
        objectPaint.setStrokeCap(Paint.Cap.ROUND);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        setEraserWidth(Create.eraserSize);
        // The eraser paints opaque white over the canvas rather than clearing pixels to
        // transparent.
        eraserPaint.setColor(Color.parseColor("#FFFFFF"));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        setStrokeColor("#000000");
        setStrokeWidth(Create.brushSize);
        // Alpha is applied after the color because setColor overwrites alpha.
        setStrokeAlpha(Create.brushAlpha);

        strokePath = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        drawItems = new ArrayList();
    }

    /**
     * Example: from index 3, two undos give index 1 with undoCount 2. The first redo has redoCount
     * 1 < 2 and loads file 2. The second has 2 == 2, loads file 3 and resets both counters. A
     * further redo sees 1 > 0 and only resets the counters.
     */
    public void redo(){
        if(operation == -1||operation == 4||operation == 21) { //add image operation 은 redo undo 스킵
        }else {
            redoCount++;
            if(redoCount < undoCount){
                snapshotIndex++;
                setCanvasBackground(BitmapFactory.decodeFile(Create.activityContext.getFilesDir() +"spen_temp_" + snapshotIndex+".png"));
            }else if(redoCount == undoCount){
                snapshotIndex++;
                setCanvasBackground(BitmapFactory.decodeFile(Create.activityContext.getFilesDir() +"spen_temp_" + snapshotIndex+".png"));
                redoCount = undoCount = 0; //undo, redo 카운터 초기화
            }else{
                undoCount = redoCount = 0; //비정상 undo/redo 유입 reset하기
            }
        }
        this.invalidate();
    }

    //이전 작업 파일 불러오기
    public void restoreLastImage(){
        // When spen_last_img.png exists it is appended and saveSnapshot writes it as temp file 1,
        // so one undo from there clears to a blank canvas.
        try{
            clearCanvas();
            String lastFileName = Create.activityContext.getFilesDir() +"spen_last_img.png";
            boolean fileExists = new File(lastFileName).exists();
            if(fileExists){
                snapshotIndex = 1;
                undoCount = redoCount = 0; //undo, redo 카운터 초기화
                Bitmap croppedImage = BitmapFactory.decodeFile(lastFileName);
                setCanvasBackground_import(croppedImage);
                saveSnapshot();
                Log.e("TEST","마지막 작업 파일 있음");
            }else{
                snapshotIndex = undoCount = redoCount = 0;
                Log.e("TEST","마지막 작업 파일 없음");
            }
        }catch(Exception e){
            snapshotIndex = undoCount = redoCount = 0;
            clearCanvas();
            Log.e("TEST","마지막 작업 불러오기 에러 : " +e);
        }
    }

    /**
     * Example: index 3 becomes 2 and reloads spen_temp_2. Index 1 becomes 0 and the list is
     * cleared. At 0 nothing changes except a redraw.
     */
    public void undo(){
        if(operation == -1||operation == 4||operation == 21) { //add image operation 은 redo undo 스킵
        }else{
            if(snapshotIndex >= 2){
                snapshotIndex-=1;
                undoCount++;
                setCanvasBackground(BitmapFactory.decodeFile(Create.activityContext.getFilesDir() +"spen_temp_" + snapshotIndex+".png"));
            }else if(snapshotIndex == 1){
                snapshotIndex-=1;
                undoCount++;
                clearCanvas();
            }
        }
        this.invalidate();
    }

    //터치 인식된 객체들을 캔버스에 모두 표시
    @Override
    protected void onDraw(Canvas canvas) {
        // Items are drawn in list order, so later items paint over earlier ones.
        super.onDraw(canvas);

        //ArrayList를 순회하면서 좌표 오브젝트 등장
        for (Object item : drawItems) {
            if (item instanceof StrokeSegment) {
                StrokeSegment segment = (StrokeSegment) item;
                objectPaint.setColor(segment.getColor());
                objectPaint.setAlpha((int)segment.getAlpha());

                // Pencil segments take the current Create.brushSize, not their stored width, so
                // they redraw at the latest size.
                if(segment.getPenStyle()==1f){
                    objectPaint.setStrokeWidth(Create.brushSize);
                    objectPaint.setStrokeJoin(Paint.Join.ROUND);
                    objectPaint.setStrokeCap(Paint.Cap.ROUND);
                    objectPaint.setMaskFilter(null);
                }else if(segment.getPenStyle()==2f){
                    objectPaint.setStrokeWidth(segment.getStrokeWidth());
                    objectPaint.setStrokeJoin(Paint.Join.MITER);
                    objectPaint.setStrokeCap(Paint.Cap.SQUARE);
                    objectPaint.setMaskFilter (null);
                }else{
                    objectPaint.setStrokeWidth(segment.getStrokeWidth());
                    objectPaint.setStrokeJoin(Paint.Join.ROUND);
                    objectPaint.setStrokeCap(Paint.Cap.ROUND);
                    objectPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
                }
                canvas.drawPath(segment.getPath(), objectPaint);

            } else if(item instanceof CanvasBitmap.BitmapItem) {
                CanvasBitmap.BitmapItem bitmapItem = (CanvasBitmap.BitmapItem) item;

                // Each bitmap item is scaled to its stored size on every draw and placed at the
                // top-left corner.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapItem.getBitmap(), bitmapItem.getWidth(), bitmapItem.getHeight(), true);
                canvas.drawBitmap(resizedBitmap, 0, 0, bitmapPaint);
            }
        }

        //gesture mode
        if(getCurrentOperation() == 0){ //펜일 때
            // In pen mode strokePath is replaced after each stored segment, so it holds only the
            // pieces not yet stored. In eraser mode it holds the whole stroke until release.
            canvas.drawPath(strokePath, strokePaint);
        }else if(getCurrentOperation() == 1){ //지우개일 때
            canvas.drawPath(strokePath, eraserPaint);
        }
    }

    //터치 DOWN, MOVE, UP 이벤트 발생
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to int because the fill code uses them as pixel indices.
        final int action = event.getAction();
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();
        final int historySize = event.getHistorySize();
        final int pointerCount = event.getPointerCount();
        Log.e("TEST", "그리기 or 스크롤 : " + pointerCount);

        // Only a single pointer draws; more pointers hand the gesture back to the parent so it can
        // scroll.
        if(pointerCount == 1){
            // Without this, a scrolling parent could intercept the MOVE events partway through a
            // stroke.
            getParent().requestDisallowInterceptTouchEvent(true);

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (operation ==0 ||operation ==1){
                        lastOperation = operation;
                        // Reserves the file number that the UP snapshot will write. Resetting the
                        // counters drops redo history, and later files are overwritten as
                        // numbering reaches them.
                        snapshotIndex++;
                        undoCount = redoCount = 0; //undo, redo 카운터 초기화
                        strokePath.reset();
                        strokePath.moveTo((float) touchX, (float) touchY);
                        lastX = (float) touchX;
                        lastY = (float) touchY;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(operation ==0){
                        if(penStyle == 1){
                            // Only the batched historical samples become segments; the event's own
                            // current position is not added here. Each sample adds a curve from
                            // that sample back to the previous point, stored as its own segment
                            // with its own pressure-based width.
                            for (int i = 0; i < historySize; i++) {
                                strokePath.moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                                strokePath.quadTo(event.getHistoricalX(i), event.getHistoricalY(i), lastX, lastY);

                                // Pencil width is pressure × brushSize, e.g. 0.5 × 10 = 5, though
                                // onDraw redraws pencil segments at the current brush size anyway.
                                drawItems.add(new StrokeSegment(strokePath, strokePaint.getColor(), brushSizeTimes(event.getHistoricalPressure(0, i)), strokePaint.getAlpha(), penStyle));
                                strokePath = new Path();
                                lastX = event.getHistoricalX(i);
                                lastY = event.getHistoricalY(i);
                            }
                        }else if(penStyle == 2){
                            for (int i = 0; i < historySize; i++) {
                                strokePath.moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                                strokePath.quadTo(event.getHistoricalX(i), event.getHistoricalY(i), lastX, lastY);

                                // Pen width adds a tenth of the brush size, e.g. brushSize 10 and
                                // pressure 0.5 give 5 + 1 = 6.
                                drawItems.add(new StrokeSegment(strokePath, strokePaint.getColor(), Create.brushSize*event.getHistoricalPressure(0, i)+(Create.brushSize/10), strokePaint.getAlpha(), penStyle));
                                strokePath = new Path();
                                lastX = event.getHistoricalX(i);
                                lastY = event.getHistoricalY(i);
                            }
                        }else{
                            for (int i = 0; i < historySize; i++) {
                                strokePath.moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                                strokePath.quadTo(event.getHistoricalX(i), event.getHistoricalY(i), lastX, lastY);

                                // Brush width doubles the scaled size, e.g. 10 × 0.5 × 2 = 10.
                                drawItems.add(new StrokeSegment(strokePath, strokePaint.getColor(), Create.brushSize*event.getHistoricalPressure(0, i)*2, strokePaint.getAlpha(), 3));
                                strokePath = new Path();
                                lastX = event.getHistoricalX(i);
                                lastY = event.getHistoricalY(i);
                            }
                        }
                    }else if(operation ==1){
                        // The eraser curve uses the previous point as control and the midpoint as
                        // end, e.g. last (10,10) and touch (20,30) end at (15,20).
                        strokePath.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                        lastX = (float)touchX;
                        lastY = (float)touchY;
                    }else{
                        // Other modes consume the move without redrawing.
                        return true;
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    if(operation ==0||operation ==1) {
                        // The snapshot must come before the reset so the eraser path, drawn only
                        // live, is captured in the file.
                        saveSnapshot();
                        strokePath.reset();
                    }else if(operation ==2){
                        try {
                            String fileName = Create.activityContext.getFilesDir() + "spen_temp_" + snapshotIndex + ".png";
                            File ImageFile = new File(fileName);

                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            final Bitmap renderedBitmap = BitmapFactory.decodeFile(ImageFile.getAbsolutePath(), bitmapOptions);
                            final int newColor = Color.parseColor(Create.currentColor);
                            final int oldColor = renderedBitmap.getPixel(touchX, touchY);
                            Point touchPoint = new Point();
                            touchPoint.x = touchX;
                            touchPoint.y = touchY;
                            // Decoded bitmaps are immutable, and setPixel needs a mutable copy.
                            Bitmap canvasBmp = renderedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            new FloodFill().fill(canvasBmp, touchPoint, oldColor, newColor);
                        }catch (Exception e){
                            Create.drawingCanvas.setDrawingCacheEnabled(true);
                            final Bitmap renderedBitmap = Bitmap.createBitmap(Create.drawingCanvas.getWidth(), Create.drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                            final int newColor = Color.parseColor(Create.currentColor);
                            final int oldColor = 0;
                            Point touchPoint = new Point();
                            touchPoint.x = touchX;
                            touchPoint.y = touchY;
                            Bitmap canvasBmp = renderedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            if (touchX >= 0 && touchY >= 0 && touchX < canvasBmp.getWidth() && touchY < canvasBmp.getHeight()) {
                                new FloodFill().fill(canvasBmp, touchPoint, oldColor, newColor);
                            }
                        }
                    }
                    break;
            }
        }else{ //멀티터터치 발생시
            // Undoes the increment made on DOWN when a second finger turns a stroke into a scroll.
            // Resetting the sentinel keeps it from decrementing twice.
            if(lastOperation != 1000){ //드로잉 시작 후 멀티터치로 바뀌면 증가시킨 스냅샷 번호 되돌림
                snapshotIndex--;
                lastOperation = 1000;
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    private float brushSizeTimes(float pressure){
        return pressure * Create.brushSize;
    }

    /**
     * Keeps the aspect ratio: a 1000×2000 image in a 500×800 view first gets 500×1000, then is
     * clamped to height 800 and width 1000×800/2000 = 400.
     */
    public void setCanvasBackground(Bitmap croppedImage){
        //이미지 비율 유지 resize
        int imageWidth = croppedImage.getWidth();
        int imageHeight = croppedImage.getHeight();
        int fitWidth = Create.drawingCanvas.getWidth();
        int fitHeight = fitWidth*imageHeight/imageWidth;
        if(fitHeight > Create.drawingCanvas.getHeight()){
            fitHeight = Create.drawingCanvas.getHeight();
            fitWidth = imageWidth*fitHeight/imageHeight;
        }

        //ArrayList 초기화 후 드로잉
        drawItems.clear();

        drawItems.add(new CanvasBitmap.BitmapItem(croppedImage, fitWidth, fitHeight));

        invalidate();
        // Also removes every child of Create.imageEditLayout each time a background is set.
        Create.imageEditLayout.removeAllViews();
    }

    /**
     * Appends at natural size without clearing, so the image stacks over existing items; a null
     * bitmap throws inside the try and is only logged.
     */
    public void setCanvasBackground_import(Bitmap croppedImage){
        try{
            int width = croppedImage.getWidth();
            int height = croppedImage.getHeight();
            drawItems.add(new CanvasBitmap.BitmapItem(croppedImage, width, height));
            invalidate();
        }catch (Exception e){
            Log.e("TEST", "Image data error. : " +e);
        }
    }

    public void setCurrentOperation(int currentOperation){
        operation=currentOperation;
    }

    /**
     * Scanline fill: each seed walks left to the start of its run, recolors rightward, and queues
     * one seed for each new run found in the row above (tracked by spanLeft) and the row below
     * (tracked by spanRight).
     */
    public class FloodFill {
        public void fill(Bitmap bmp, Point pt, int targetColor, int replacementColor) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // Equal colors skip the fill, because recolored pixels would still match and seeds
            // would repeat forever. The snapshot steps below still run.
            if(targetColor != replacementColor)
                do {
                    int x1 = pt.x;
                    int y1 = pt.y;
                    boolean spanLeft=false;
                    boolean spanRight=false;

                    while( x1>0 && bmp.getPixel(x1 - 1, y1) == targetColor)
                        x1--;

                    while(x1 < w && bmp.getPixel(x1,y1) == targetColor) {
                        bmp.setPixel(x1, y1, replacementColor);
                        if(!spanLeft && y1>0 && bmp.getPixel(x1, y1 - 1) == targetColor) {
                            queue.add(new Point(x1, y1 - 1));
                            spanLeft = true;
                        } else if(spanLeft && y1 > 0 && bmp.getPixel(x1, y1 - 1) != targetColor) {
                            spanLeft = false;
                        }
                        if(!spanRight && y1 < h-1 && bmp.getPixel(x1, y1 + 1) == targetColor) {
                            queue.add(new Point(x1, y1 + 1));
                            spanRight = true;
                        } else if(spanRight && y1 < h-1 && bmp.getPixel(x1, y1 + 1) != targetColor){
                            spanRight = false;
                        }
                        x1++;
                    }
                    // poll returns null once the queue is empty, which ends the loop; each fill
                    // uses a new FloodFill, so the queue starts empty.
                    pt = queue.poll();
                } while(pt != null) ;

            // Records the filled bitmap as a new snapshot, appending it over the current items
            // before saveSnapshot flattens and writes it.
            snapshotIndex++;
            undoCount = redoCount = 0;
            setCanvasBackground_import(bmp);
            saveSnapshot();
        }

        Queue<Point> queue = new LinkedList<Point>();
    }
}
