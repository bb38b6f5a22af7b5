/*
 * An Android screen that previews an image passed in through the "load_img" extra and lets the
 * user keep the original, apply one of two server-side filters, or turn it in 90-degree steps. A
 * filter click shows a touch-blocking overlay and, after a short delay, starts a worker thread.
 * That thread posts the original file and the filter name as multipart data, saves the reply as a
 * private "filter.png", points imagePath at it, reloads the preview and hides the overlay. Done
 * decodes whatever imagePath holds, rotates it by the current angle, hands it to Create's static
 * fields and edit layout, and finishes.
 */
package v4.app.lanrovel.b2b.menu_create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import ui.text.gradient.ButtonGradientStyler;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_create.tool.zoom.ZoomView;

public class Create_Filter extends Activity {

    /**
     * HTTP status of the last filter request. It is set by both uploadFilter and its callers, and
     * keeps its previous value (0 at first) when a request fails before the status is read.
     */
    int responseCode = 0;

    RelativeLayout backgroundLayout;
    Button backButton;
    TextView doneButton;
    StringBuffer imagePathBuffer;
    ImageView filterImage;

    ImageView originalButton, edgeButton, blackEdgeButton, rotateButton;

    /**
     * Unrotated image that Done and rotate work from: the original file, or the saved filter
     * result after a successful upload.
     */
    String imagePath;
    /**
     * Never changes after onCreate, and both filters always upload this file, so filters replace
     * each other rather than stacking.
     */
    String originalImagePath;

    /**
     * Set on the main thread before the worker starts, then read by uploadFilter as the filterName
     * form field.
     */
    String filterType;

    public static int screenWidth;

    /**
     * Bound to the main looper so the delayed filter start runs on the UI thread, which then
     * spawns the worker.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static so the worker-side code can reach it; it is shown while a filter request runs and
     * hidden when it ends.
     */
    public static RelativeLayout progressLayout;

    /**
     * Absolute angle in degrees for preview and Done, never applied cumulatively.
     */
    int rotation = 0;

    /**
     * Called from onDoneClick just before finish, so the rotated bitmap lands in Create's edit
     * layout once this screen closes.
     */
    private void loadCreateEdit(Bitmap bitmap){
        Create.imageEditLayout.setVisibility(View.VISIBLE);

        showBitmap(bitmap);
    }

    private void showBitmap(Bitmap bitmap){
        // Static flag set before the view is created.
        ZoomView.showGuides = true;

        ZoomView zoomView = new ZoomView(Create.imageEditLayout.getContext());
        zoomView.setBitmap(bitmap);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        Create.imageEditLayout.addView(zoomView, layoutParams);
    }

    /**
     * Rotates the decoded bitmap by angle with filtering, ignoring outWidth and outHeight.
     * createBitmap sizes the result to the rotated bounds, so at 90 degrees a 400x300 image
     * becomes 300x400.
     */
    public class RotateTransformation extends BitmapTransformation {
        private float angle = 0f;

        public RotateTransformation(float angle) {
            this.angle = angle;
        }

        @Override protected Bitmap transform(BitmapPool pool,
                                      Bitmap toTransform, int outWidth, int outHeight) {
            Matrix m = new Matrix();
            m.postRotate(angle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), m, true);
        }

        /**
         * The angle is part of the cache key, so results for different angles are not mixed up in
         * Glide's caches.
         */
        @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(("rotate" + angle).getBytes());
        }
    }

    /**
     * Closes without sending anything to Create.
     */
    @Override
    public void onBackPressed() { finish();return; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_filter);

        backgroundLayout = (RelativeLayout) findViewById(R.id.spen_filter_background);
        progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // Consuming every touch keeps the buttons underneath unusable while the overlay is
        // visible.
        progressLayout.setOnTouchListener((v, event) -> {
            return true;
        });

        backButton = (Button) findViewById(R.id.create_filter_back_btn);
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });

        doneButton = (TextView) findViewById(R.id.create_filter_done_btn);
        ButtonGradientStyler.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        doneButton.setOnClickListener(v -> {
            onDoneClick(v);
        });

        Intent imageIntent = getIntent();
        // The launching intent must carry a "load_img" path; both path fields start equal to it.
        imagePathBuffer = new StringBuffer(imageIntent.getExtras().getString("load_img"));
        imagePath = imagePathBuffer.toString();
        originalImagePath = imagePathBuffer.toString();

        filterImage = (ImageView) findViewById(R.id.filter_img);
        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        request.into(filterImage);

        originalButton = (ImageView) findViewById(R.id.filter_original_btn);
        // The original option starts selected, matching the unfiltered first preview.
        originalButton.setBackgroundResource(R.mipmap.filter_original_btn_press);
        originalButton.setOnClickListener(v -> {
            onOriginalClick(v);
        });

        edgeButton = (ImageView) findViewById(R.id.filter_edge_btn);
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn);
        edgeButton.setOnClickListener(v -> {
            onEdgeClick(v);
        });

        blackEdgeButton = (ImageView) findViewById(R.id.filter_black_edge_btn);
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn);
        blackEdgeButton.setOnClickListener(v -> {
            onBlackEdgeClick(v);
        });

        rotateButton = (ImageView) findViewById(R.id.filter_rotate_btn);
        rotateButton.setOnClickListener(v -> {
            onRotateClick(v);
        });
    }

    /**
     * Runs on the worker thread started by onEdgeClick; the filter itself is chosen by filterType.
     */
    private void applyEdgeFilter() {
        responseCode = uploadFilter(originalImagePath);
    }

    /**
     * Same request as applyEdgeFilter; only filterType, set in onBlackEdgeClick, differs.
     */
    private void applyBlackEdgeFilter() {
        responseCode = uploadFilter(originalImagePath);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onDoneClick(View v) {
        // Uses the current imagePath, so a finished filter result is used; otherwise the original
        // file is used.
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        bitmap = BitmapFactory.decodeFile(imagePath);

        // With rotation 0 or 360 the orientation is kept; with 90 or 270 the width and height
        // swap.
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Stored on Create before loadCreateEdit shows the same bitmap there.
        Create.selectedImage = bitmap;

        loadCreateEdit(bitmap);

        finish();
    }

    private void onOriginalClick(View v) {
        originalButton.setBackgroundResource(R.mipmap.filter_original_btn_press);
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn);
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn);

        // Disk caching is allowed here because the original path's content does not change between
        // loads.
        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(originalImagePath)
                .transform(new RotateTransformation(rotation))
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        request.into(filterImage);

        // Resetting the path makes Done use the original again, while the chosen angle is kept.
        imagePath = originalImagePath;
    }

    private void onEdgeClick(View v) {
        progressLayout.setVisibility(View.VISIBLE);

        // Must be set before the delayed thread starts, because uploadFilter reads it from the
        // worker.
        filterType = "edge";

        originalButton.setBackgroundResource(R.mipmap.filter_original_btn);
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn_press);
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn);

        // The upload starts later, off the main thread, after the progress overlay has been made
        // visible.
        handler.postDelayed(() -> {
            new Thread(this::applyEdgeFilter).start();
        }, 500);

    }

    private void onBlackEdgeClick(View v) {
        progressLayout.setVisibility(View.VISIBLE);

        // Same flow as onEdgeClick, with a different filter name sent to the server.
        filterType = "black-edge";

        originalButton.setBackgroundResource(R.mipmap.filter_original_btn);
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn);
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn_press);

        handler.postDelayed(() -> {
            new Thread(this::applyBlackEdgeFilter).start();
        }, 500);
    }

    private void onRotateClick(View v) {
        // Cycles 0 → 90 → 180 → 270 → 360 → 90; 360 gives the same orientation as 0.
        if (rotation == 360) rotation = 90;
        else rotation = rotation + 90;

        // The angle is absolute and applied to the unrotated file at imagePath each time, not
        // added to the previous preview. A filter result always has the same path, so it is loaded
        // past Glide's disk cache.
        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(imagePath)
                .transform(new RotateTransformation(rotation))
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        request.into(filterImage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Screen width is read on every focus change and stored statically; the background is then
        // sized to that full width.
        super.onWindowFocusChanged(hasFocus);

        // get screen resolution
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;

        FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(cParams);
    }

    /**
     * Runs on a worker thread and blocks until the reply is saved. It returns the HTTP status, or
     * the previous responseCode if the request failed before the status was read.
     */
    public int uploadFilter(String srcFilePath) {
        String lineEnd = "\r\n"; // 줄의 끝을 나타냄
        String twoHyphens = "--"; // --
        String boundary = "*****"; // 구분선을 나타냄

        int bytesRead, bytesAvailable, bufferSize; // 읽어들이는 버퍼 크기
        byte[] buffer; // byte단위로 읽기를 위한 변수
        // Chunk cap of 4 MB. A 10 MB file is read as 4, 4 and 2 MB. The loop stops when
        // available() reports 0, because a zero-length read returns 0.
        int maxBufferSize = 1048576 * 4; // 4MB

        File srcFile = new File(srcFilePath);
        FileInputStream fileInputStream = null;
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        BufferedInputStream bis = null;

        try {
            fileInputStream = new FileInputStream(srcFile);

            URL url = new URL(StartApp.apiUrl + "/app/designs/filter");
            connection = (HttpURLConnection) url.openConnection(); // 연결객체와 url을 이용해서 HttpURLConnection객체 생성

            //connection 환경 설정
            connection.setDoInput(true); // 입력 가능 상태
            connection.setDoOutput(true); // 출력 가능 상태
            connection.setUseCaches(false); // 캐시 사용 안함
            connection.setRequestMethod("POST"); // POST방식 세팅
            connection.setRequestProperty("Connection", "Keep-Alive"); // 연결 관련 설정
            // The bearer token comes from MainMenu's static access token at call time.
            connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(connection.getOutputStream());

            //스트림으로 데이터를 쏴 줌

            //전송될 매개변수
            dos.writeBytes(twoHyphens + boundary + lineEnd); //boundary 시작 선언
            // The full local path is sent as the filename.
            dos.writeBytes("Content-Disposition: form-data; name=\"imageFile\";filename=\""
                    + srcFilePath + "\"" + lineEnd); // 파라미터 명, 파일이름 설정
            dos.writeBytes(lineEnd);

            // 파일 byte 읽기 시작
            bytesAvailable = fileInputStream.available(); // 읽을 수 있는 byte단위 파일 사이즈 설정
            bufferSize = Math.min(bytesAvailable, maxBufferSize); // 최대버퍼 사이즈
            buffer = new byte[bufferSize];

// 최대 버퍼 사이즈 별로 읽음
            bytesRead = fileInputStream.read(buffer, 0, bufferSize); // byte를 읽어서 buffer에 저장함 // 파일에서 읽음
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead); // 파일을 씀
                bytesAvailable = fileInputStream.available(); // 읽을수 있는 최대 사이즈 설정(읽을 파라미터가 버퍼 사이즈보다 큰 경우를 대비)
                bufferSize = Math.min(bytesAvailable, maxBufferSize); //버퍼 사이즈보다 큰걸 대비해 버퍼 설정
                bytesRead = fileInputStream.read(buffer, 0, bufferSize); // byte 읽음. 파일에서 읽음
            }

            dos.writeBytes(lineEnd);
            // 파일 byte 읽기 쓰기 끝
            dos.writeBytes("------" + lineEnd);

            // Second part: the filter name taken from filterType.
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"filterName\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(filterType + lineEnd);

            // The closing boundary adds a trailing "--" to end the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd); // boundary 끝 선언

            // Reading the reply completes the request. For an error status HttpURLConnection
            // throws here, so the outer catch runs and imagePath stays unchanged.
            bis = new BufferedInputStream(connection.getInputStream());
            try {
                // The reply body overwrites "filter.png" in the app's private files on each
                // successful call.
                OutputStream fout = openFileOutput("filter.png",
                        MODE_PRIVATE);
                byte[] buf = new byte[2048];
                int c;
                while ((c = bis.read(buf, 0, buf.length)) >= 0) {
                    fout.write(buf, 0, c);
                }
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so the outer catch logs it and the preview is not switched.
                throw e;
            }
            responseCode = connection.getResponseCode();

            fileInputStream.close();
            // 버퍼 정리
            dos.flush(); // finish upload...

            // 버퍼 종료 메모리 반환
            dos.close();
            // Switched only after the whole body is saved. This write happens on the worker thread
            // and is read later by the UI thread.
            imagePath = getFilesDir() + "/filter.png";

            // The filtered result is shown with the current angle so the chosen orientation is
            // kept. Every result has the same path, so it is loaded past Glide's disk cache.
            runOnUiThread(() -> {
                RequestBuilder<Drawable> request = Glide
                        .with(this)
                        .load(imagePath)
                        .transform(new RotateTransformation(rotation))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                request.into(filterImage);
            });

        } catch (Exception e) {
            Log.e("TEST", "Create -> Filter : " + e);
        } finally {
            // Each stream is closed again here so a failure part-way still releases it;
            // closeQuietly ignores nulls and close errors.
            closeQuietly(fileInputStream);
            closeQuietly(dos);
            closeQuietly(bis);
            if (connection != null) connection.disconnect();
        }

        // Reached on success and on failure, so the overlay is always lifted after a request.
        runOnUiThread(() -> progressLayout.setVisibility(View.GONE));

        return responseCode;
    }

    /**
     * Skips null and swallows IOException so one failed close does not stop the rest of the
     * cleanup.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
