/*
 * Runs a drawing screen: a wide, horizontally scrolling DrawingCanvas with pen, eraser, fill,
 * text, template and image-import tools, an HSV color picker with eight stored color slots, and a
 * drag control that sets the canvas width. Tool clicks share the string flags menuState, popupOpen
 * and pendingImport, and many paths reset the tools by setting menuState to "20" and clicking
 * pen1Btn. Printing saves the canvas as a PNG, posts it from a worker thread, and downloads the
 * returned file into SKON.zip with ImageDownloadTask. It then messages fileHandler on its own
 * thread, whose listener reports back on the UI thread.
 */
package v4.app.lanrovel.b2b.menu_create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import app.lanrovel.ErrorDialog;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.bluetooth.ObexSendHandler;
import v4.app.lanrovel.b2b.menu_create.tool.Color.AmbilWarnaSquare;
import v4.app.lanrovel.b2b.menu_create.tool.DrawingCanvas;
import v4.app.lanrovel.b2b.menu_create.tool.Text.RotatableAutofitEditText;
import v4.app.lanrovel.b2b.menu_create.tool.zoom.ZoomView;

public class Create extends Activity {
    /**
     * Each of the eight color slots has its own SharedPreferences file (the PREF_ name) and key
     * (the KEY_ name); readColorN and saveColorN pair them by the same number.
     */
    public static final String PREF_COLOR_XML1 = "color100";
    public static final String KEY_COLOR_XML1 = "color1_XML00";

    public static final String PREF_COLOR_XML2 = "color200";
    public static final String KEY_COLOR_XML2 = "color2_XML00";

    public static final String PREF_COLOR_XML3 = "color300";
    public static final String KEY_COLOR_XML3 = "color3_XML00";

    public static final String PREF_COLOR_XML4 = "color400";
    public static final String KEY_COLOR_XML4 = "color4_XML00";

    public static final String PREF_COLOR_XML5 = "color500";
    public static final String KEY_COLOR_XML5 = "color5_XML00";

    public static final String PREF_COLOR_XML6 = "color600";
    public static final String KEY_COLOR_XML6 = "color6_XML00";

    public static final String PREF_COLOR_XML7 = "color700";
    public static final String KEY_COLOR_XML7 = "color7_XML00";

    public static final String PREF_COLOR_XML8 = "color800";
    public static final String KEY_COLOR_XML8 = "color8_XML00";

    /**
     * Reassigned by every readColorN and saveColorN call, so each holds only the preferences
     * object opened last for its slot.
     */
    private static SharedPreferences mPref1 = null;
    private static SharedPreferences mPref2 = null;
    private static SharedPreferences mPref3 = null;
    private static SharedPreferences mPref4 = null;
    private static SharedPreferences mPref5 = null;
    private static SharedPreferences mPref6 = null;
    private static SharedPreferences mPref7 = null;
    private static SharedPreferences mPref8 = null;

    /**
     * Hex of the active stroke color as "#" plus six hex digits, with no alpha. It starts as
     * "#000000", because 0xFFFFFF & Color.BLACK (0xFF000000) is 0. It is static, so the text box
     * and the color preview read the same value.
     */
    public static String currentColor = String.format("#%06X", (0xFFFFFF & Color.BLACK));
    /**
     * Eraser and brush widths follow the seek bars while they move, but they reach the canvas only
     * when a drag stops or, for the eraser, when its panel closes.
     */
    public static int eraserSize = 50;
    public static int brushSize = 50;
    public static int brushAlpha = 255;
    /**
     * "1" while a template or an imported image waits to be committed. The next tool click then
     * hides the zoom guides, starts a new snapshot and sets this back to "0".
     */
    public static String pendingImport = "0";
    /**
     * "1" from the start of a print until the progress overlay is removed; onBackPressed refuses
     * to leave the screen while it is set.
     */
    public static String uploadState = "0";

    public static Bitmap selectedImage;

    /**
     * Set in onCreate; toasts and the PNG path built for saving and uploading use activityContext.
     */
    public static Context appContext;
    public static Context activityContext;
    public static DrawingCanvas drawingCanvas;
    public static HorizontalScrollView canvasScroll;
    public static TextView progressText;

    public static Typeface selectedFont;
    public static RotatableAutofitEditText textBox;
    public static TextView uploadCountText;

    public static RelativeLayout imageEditLayout;
    public static RelativeLayout textEditLayout;

    /**
     * Written only on API 23, by onWindowFocusChanged, from the display size.
     */
    public static int displayWidth;
    public static ImageView selectBeforeColor;

    public static RelativeLayout progressLayout;

    /**
     * Last selected tool: "1", "2" and "3" for the three pen styles, "10" for the eraser, and "0"
     * after text, template, import or a template load. A tool click while menuState already names
     * that tool opens its settings panel instead of reselecting it. "20" names no tool, so setting
     * it before pen1Btn.performClick() forces the select branch and never opens the pen panel.
     */
    String menuState = "0";

    RelativeLayout templatePickContainer;
    RelativeLayout textPickContainer;
    RelativeLayout colorPickContainer;
    RelativeLayout penPickContainer;
    RelativeLayout eraserPickContainer;

    RelativeLayout canvasSizeLayout;
    ImageView canvasSizeButton;
    /**
     * Direction of the current resize drag: "R", "L", or "0" in the dead zone and after release.
     * It keeps the button animation from restarting on every move event.
     */
    String dragDirection = "0";
    TextView canvasSizeText;
    /**
     * Last x of a resize drag, in the resize control's own coordinates.
     */
    float touchX;
    /**
     * Width in pixels given to both canvasScroll and drawingCanvas. The size label shows it as
     * canvasWidth * 0.026 * 13 / 20 millimetres, so the starting 3000 reads 50mm.
     */
    float canvasWidth = 3000.0F;

    ImageView screenBlock;
    FrameLayout backgroundLayout;

    /**
     * URL returned by the upload in its "skon" field; ImageDownloadTask fetches from it.
     */
    String skonFileName;

    //Initialization for exit button
    ImageView exitBtn;

    //Initialization for redo/undo button
    ImageView undoBtn;
    ImageView redoBtn;

    //Initialization for current color selection
    ImageView currentColorBtn;

    /**
     * "1" while a tool panel is on screen. Back does nothing then, and closing any panel or
     * loading a template sets it to "0".
     */
    String popupOpen = "0";
    //Initialization for fill tool(Bucket)
    ImageView fillBtn;

    //Initialization for eraser tool
    ImageView eraserBtn;

    //Initialization for pen tool
    ImageView pen1Btn;
    ImageView pen2Btn;
    ImageView pen3Btn;

    //Initialization for text input tool
    ImageView textBtn;
    FrameLayout inputTextEnter;
    EditText textInput;
    ListView fontList;
    /**
     * Lists font display names. Positions must line up with fontFileList in onCreate, because
     * selectFont indexes that array with the clicked position.
     */
    FontListAdapter fontAdapter = new FontListAdapter();

    //Initialization for image selection tool
    RelativeLayout stickerGroup;
    ImageView templateBtn;

    //Initialization for template buttons
    ImageView template1Btn;
    ImageView template2Btn;
    ImageView template3Btn;
    ImageView template4Btn;
    ImageView template5Btn;
    ImageView template6Btn;
    ImageView template7Btn;
    ImageView template8Btn;
    ImageView template9Btn;
    ImageView template10Btn;
    ImageView template11Btn;
    ImageView template12Btn;
    ImageView template13Btn;

    //Initialization for import button
    ImageView importBtn;

    //Initialization for save tool
    RelativeLayout saveBtn;
    RelativeLayout uploadBadgeGroup;

    //Initialization for prink tool
    ImageView prinkBtn;

    /**
     * Request code for the gallery pick. onImportClick passes the literal 100, which has to equal
     * this value for onActivityResult to handle the result.
     */
    private static final int REQ_CODE = 100;

    //Initialization for new button
    ImageView newBtn;
    //Initialization for Close button
    ImageView closeEraserBtn;
    ImageView closeTextBtn;
    ImageView closePenBtn;
    ImageView closeTemplateBtn;

    //Initialization for upload
    int uploadRetries = 0;
    /**
     * uploadRetries, just above, counts failed attempts of both the upload and the download.
     * responseCode keeps the HTTP status of the last upload that got that far; a failed attempt
     * leaves the earlier value, which uploadImage returns.
     */
    int responseCode = 0;
    /**
     * Built once per activity from StartApp.serverCode when the screen opens.
     */
    String uploadUrl = StartApp.serverCode + "/app/images/upload";
    /**
     * Latest download attempt. Each retry replaces it with a new task, since an AsyncTask instance
     * can be executed only once.
     */
    ImageDownloadTask downloadTask;

    //Initialization for Handler
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread's looper, so its work stays off the UI thread. ImageDownloadTask sends
     * it empty message 0 once SKON.zip is written, and its listener answers through runOnUiThread.
     */
    private Handler fileHandler;

    /**
     * Posts the retry timers and the delayed canvas restore onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    //Initialization for seek bars
    SeekBar eraserSeekBar;
    SeekBar brushSeekBar;

    //Initialization for color add
    View hueView;
    AmbilWarnaSquare satBriSquare;
    ImageView selectColorView;
    ImageView pickerCursor;
    ImageView pickerTarget;
    ViewGroup pickerContainer;
    /**
     * Hue in degrees, then saturation and brightness from 0 to 1, all zero at start. They are set
     * by the square and hue touch handlers, and pickedColor() converts them to a color.
     */
    float[] hsvValues = new float[3];

    ImageView colorAddButton;
    ImageView colorSlot1, colorSlot2, colorSlot3, colorSlot4, colorSlot5, colorSlot6, colorSlot7, colorSlot8;
    ImageView closeColorBtn;

    /**
     * Values waiting to be written: each saveColorN stores its own colorNHex field, so the field
     * must be set before the call.
     */
    String color1Hex;
    String color2Hex;
    String color3Hex;
    String color4Hex;
    String color5Hex;
    String color6Hex;
    String color7Hex;
    String color8Hex;

    public float getHue() {
        return hsvValues[0];
    }

    public float getSaturation() {
        return hsvValues[1];
    }

    public float getBrightness() {
        return hsvValues[2];
    }

    public void setHue(float hue) {
        hsvValues[0] = hue;
    }

    public void setSaturation(float sat) {
        hsvValues[1] = sat;
    }

    public void setBrightness(float bri) {
        hsvValues[2] = bri;
    }

    /**
     * Folder under external storage, created in onCreate if it does not exist.
     */
    String saveDirectory;

    /**
     * Remaining upload count, kept as the server's string. It stays null until CountFetchTask
     * succeeds, and onSaveClick compares it with "0" for free-plan users.
     */
    String remainingCount;

    //Image upload time measurement
    Trace prinkTrace;

    /**
     * Asks the server for the user's remaining upload count with a POST carrying the bearer token.
     * It reads the whole reply, takes its "count" field and shows it in the badge on the UI
     * thread. Network or JSON failures are only logged, and both remainingCount and the badge keep
     * their earlier values.
     */
    private class CountFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(StartApp.serverCode + "/app/check/image/count");
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setDefaultUseCaches(false);
                huc.setDoInput(true);            //내용 받기 설정
                huc.setDoOutput(true);
                huc.setRequestMethod("POST");    //POST방식 선언
                huc.setRequestProperty("content-type", "application/json");
                huc.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                // getInputStream sends the request, and an error status makes it throw, which
                // lands in the outer catch.
                BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                StringBuilder result = new StringBuilder();
                String inputStr;
                while ((inputStr = responseBuffer.readLine()) != null){
                    result.append(inputStr);
                    result.append("\n");
                }
                String serverResult = result.toString();

                Log.e("TEST", "MainMenu -> img_upload_count(잔여량) 서버 수신 : " + serverResult);

                try {
                    JSONObject jsonObject = new JSONObject(serverResult);
                    remainingCount = jsonObject.getString("count");
                    // Views may only be changed on the UI thread, so the badge update is posted
                    // there from the background thread.
                    runOnUiThread(() -> updateCountText());
                } catch (Exception e){
                    Log.e("TEST", "MainMenu -> img_upload_count : " + e);
                }

            } catch(Exception e) {
                Log.e("TEST", "MainMenu -> img_upload_count(서버 로그인 해제) : " + e);
            }

            return null;
        }

        private void updateCountText() {
            uploadCountText.setText(remainingCount);
        }

    }

    /**
     * Called once, from onCreate, so the badge shows the count as it was when the screen opened.
     */
    private void fetchUploadCount() {
        new CountFetchTask().execute(null, null, null);
    }

    /**
     * A running print keeps the screen open, and an open panel swallows back. Otherwise tools are
     * reset through pen 1, committing any pending import or text box, and MainMenu.currentScreen
     * is set to "0" before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (uploadState.equals("1")) {
            Toast.makeText(activityContext, getString(R.string.toast_img_processing), Toast.LENGTH_SHORT).show();
        } else if (!popupOpen.equals("1")) {
            menuState = "20";
            pen1Btn.performClick();
            MainMenu.currentScreen = "0";
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create);

        activityContext = this;

        backgroundLayout = (FrameLayout) findViewById(R.id.spen_background);

        // API 23 skips the immersive flags; onWindowFocusChanged sizes the background there
        // instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            backgroundLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // hide nav bar
            );
        }

        // Marks this screen as open. Each finish() in this class sets it back to "0" first.
        MainMenu.currentScreen = "create";

        // mkdirs returns false rather than throwing when it cannot create the folder.
        saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SampleStudio/.nomedia/users/images_save/";
        File skonDirectory = new File(saveDirectory);
        if (!skonDirectory.exists()) {
            skonDirectory.mkdirs();
        }

        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // The progress overlay consumes every touch, so the canvas and toolbar can't be used
        // during a print.
        progressLayout.setOnTouchListener((v, event) -> {
            return true;
        });

        progressText = (TextView) findViewById(R.id.progressbar_layout_txt);

        screenBlock = (ImageView) findViewById(R.id.screen_block);
        // The blocking image likewise consumes all touches that reach it.
        screenBlock.setOnTouchListener((v, event) -> {
            return true;
        });

        // The send handler gets its own thread so its work runs off the UI thread. onDestroy quits
        // the thread and onStop clears its queue.
        handlerThread = new HandlerThread("MainMenu");
        handlerThread.start();
        fileHandler = new ObexSendHandler(handlerThread.getLooper(), getApplicationContext(), new ObexSendHandler.Listener() {
            @Override
            public void onProgress(long percent) {
                // Listener calls arrive on the handler thread, so both are forwarded to the UI
                // thread before they touch views.
                runOnUiThread(() -> updateProgress(percent));
            }

            @Override
            public void onSendFinished(boolean sent) {
                runOnUiThread(() -> onPrinkSent(sent));
            }
        });

        // Starts the count request early, so the badge can be filled by the time the user saves.
        fetchUploadCount();

        // All tool panels start hidden; the toolbar clicks and their close buttons show and hide
        // them.
        eraserPickContainer = (RelativeLayout) findViewById(R.id.eraser_Pick_viewContainer);
        eraserPickContainer.setVisibility(View.GONE);

        colorPickContainer = (RelativeLayout) findViewById(R.id.color_Pick_viewContainer);
        colorPickContainer.setVisibility(View.GONE);

        penPickContainer = (RelativeLayout) findViewById(R.id.pen_Pick_viewContainer);
        penPickContainer.setVisibility(View.GONE);

        textPickContainer = (RelativeLayout) findViewById(R.id.text_Pick_viewContainer);
        textPickContainer.setVisibility(View.GONE);

        textInput = (EditText) findViewById(R.id.input_text);
        inputTextEnter = (FrameLayout) findViewById(R.id.input_text_enter);
        inputTextEnter.setOnClickListener((v) -> addTextToCanvas(v));

        Create.appContext = getApplicationContext();

        fontList = (ListView) findViewById(R.id.text_font);
        fontList.setAdapter(fontAdapter);

        // Display names. fontFileList below holds the matching font resource name at the same
        // index, and both arrays hold 47 entries, the count the loop uses.
        String fontNameList[] = {
                "NotoSerif-Bold",
                "NotoSerif-BoldItalic",
                "NotoSerif-ExtraLight",
                "NotoSerif-ExtraLightItalic",
                "NotoSans-Bold",
                "NotoSans-BoldItalic",
                "NotoSans-ExtraLight",
                "NotoSans-ExtraLightItalic",
                "Diplomata-Regular",
                "Ewert-Regular",
                "PirataOne-Regular",
                "RibeyeMarrow-Regular",
                "Rye-Regular",
                "Sancreek-Regular",
                "EastSeaDokdo-Regular",
                "GrandHotel-Regular",
                "LeagueScript-Regular",
                "MeieScript-Regular",
                "MonsieurLaDoulaise-Regular",
                "Pacifico-Regular",
                "PetitFormalScript-Regular",
                "Sacramento-Regular",
                "Tangerine-Regular",
                "Yellowtail-Regular",
                "BungeeShade-Regular",
                "Codystar-Regular",
                "JosefinSlab-Regular",
                "Lobster-Regular",
                "Modak-Regular",
                "Monoton-Regular",
                "PressStart2P-Regular",
                "Shrikhand-Regular",
                "VT323-Regular",
                "Bitter-Italic",
                "Bitter-Regular",
                "CormorantSC-Regular",
                "Philosopher-Regular",
                "PlayfairDisplay-Black",
                "PlayfairDisplay-BlackItalic",
                "PlayfairDisplay-Italic",
                "PlayfairDisplay-Regular",
                "SongMyung-Regular",
                "YesevaOne-Regular",
                "Anton-Regular",
                "BebasNeue-Regular",
                "BowlbyOneSC-Regular",
                "SixCaps-Regular"
        };

        // Names looked up as "font" resources by selectFont, index for index with fontNameList.
        String fontFileList[] =  {
                "notoserif_bold",
                "notoserif_bolditalic",
                "notoserif_extralight",
                "notoserif_extralightitalic",
                "notosans_bold",
                "notosans_bolditalic",
                "notosans_extralight",
                "notosans_extralightitalic",
                "diplomata_regular",
                "ewert_regular",
                "pirataone_regular",
                "ribeyemarrow_regular",
                "rye_regular",
                "sancreek_regular",
                "eastseadokdo_regular",
                "grandhotel_regular",
                "leaguescript_regular",
                "meiescript_regular",
                "monsieurladoulaise_regular",
                "pacifico_regular",
                "petitformalscript_regular",
                "sacramento_regular",
                "tangerine_regular",
                "yellowtail_regular",
                "bungeeshade_regular",
                "codystar_regular",
                "josefinslab_regular",
                "lobster_regular",
                "modak_regular",
                "monoton_regular",
                "pressstart2p_regular",
                "shrikhand_regular",
                "vt323_regular",
                "bitter_italic",
                "bitter_regular",
                "cormorantsc_regular",
                "philosopher_regular",
                "playfairdisplay_black",
                "playfairdisplay_blackitalic",
                "playfairdisplay_italic",
                "playfairdisplay_regular",
                "songmyung_regular",
                "yesevaone_regular",
                "anton_regular",
                "bebasneue_regular",
                "bowlbyonesc_regular",
                "sixcaps_regular"
        };

        // The bound 47 must stay equal to the length of both arrays: a smaller bound leaves fonts
        // out, and a larger one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 47; i++) {
            fontAdapter.addFont(fontNameList[i]);
        }
        // The clicked position indexes fontFileList, so the adapter must keep fonts in the order
        // they were added.
        fontList.setOnItemClickListener((a, v, pos, id) -> selectFont(fontFileList, a, v, pos, id));

        textBox = (RotatableAutofitEditText) findViewById(R.id.text_box);

        templatePickContainer = (RelativeLayout) findViewById(R.id.template_Pick_viewContainer);
        templatePickContainer.setVisibility(View.GONE);

        canvasSizeText = (TextView) findViewById(R.id.canvas_size_txt);
        canvasSizeLayout = (RelativeLayout) findViewById(R.id.canvas_size_img);
        canvasSizeButton = (ImageView) findViewById(R.id.canvas_size_img_btn);
        canvasSizeLayout.setOnTouchListener((v, event) -> onCanvasResizeTouch(v, event));

        // Order matters. bindColorPicker finds closeColorBtn, which onFillClick clicks, and
        // bindToolbar finds pen1Btn, drawingCanvas and canvasScroll, which the click below and
        // every tool handler use.
        bindEraserSeekBar();
        bindBrushSeekBar();
        bindColorPicker();
        bindTemplateButtons();
        bindToolbar();

        // Selects pen 1 at start. menuState is "0" here, so the select branch runs rather than the
        // pen panel opening.
        pen1Btn.performClick();

        try {
            // The restore waits 250 ms so the canvas has been laid out first. Any exception it
            // throws is caught and ignored.
            mainHandler.postDelayed(() -> {
                try {
                    drawingCanvas.restoreLastImage();
                } catch (Exception e) {

                }
            }, 250L);
        } catch (Exception e){

        }
    }

    /**
     * Quits the send thread, then saves the canvas as it looks to the PNG at getFilesDir() +
     * "spen_last_img.png". That is the same path the print upload and uploadLastImage read.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerThread.quitSafely();
        try {
            Log.e("TEST", "마지막 작업까지 저장완료");
            drawingCanvas.setDrawingCacheEnabled(true);
            // Draws the view into a new ARGB_8888 bitmap of the canvas's current size. For PNG the
            // quality value 5 has no effect, since the format is lossless.
            Bitmap screenshot = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas savedCanvas = new Canvas(screenshot);
            drawingCanvas.draw(savedCanvas);
            FileOutputStream saveFile = new FileOutputStream(
                    activityContext.getFilesDir() + "spen_last_img.png"
            );
            screenshot.compress(Bitmap.CompressFormat.PNG, 5, saveFile);
            saveFile.close();
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10 && grantResults != null) {
            int result = grantResults[0];
        }
    }

    /**
     * Drops sends still queued on the handler while the screen is stopped; a message already being
     * handled is not interrupted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        fileHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The immersive flags are set again on every focus change, not only at creation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            backgroundLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // hide nav bar
            );
        } else {
            // On API 23, the background gets the display width in pixels, stored in
            // displayWidth, and full height.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (displayWidth, FrameLayout.LayoutParams.MATCH_PARENT);

            backgroundLayout.setLayoutParams(params);
        }
    }

    /**
     * Places the typed text into textBox; an empty field only shows a toast. A new snapshot index
     * with zeroed undo and redo counts starts a fresh history step for the text. The input is then
     * cleared and its typeface removed, so the next text starts plain.
     */
    private void addTextToCanvas(View v) {
        if (textInput.getText().toString().equals("")) {
            Toast.makeText(activityContext, "Type your text", Toast.LENGTH_SHORT).show();
        } else {
            popupOpen = "0";
            applyTextToBox();
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            textPickContainer.setVisibility(View.GONE);
            textInput.setTypeface(null);
            textInput.setText("");
        }
    }

    /**
     * Returns true when it had to ask for write or read storage access (request code 1), which
     * tells saveAndPrink to stop. It returns false only when both are already granted, so the user
     * starts the print again after answering.
     */
    public boolean checkStoragePermissions() {
        List<String> permissions = new ArrayList<String>(
                Arrays.asList(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
        );
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            return true;
        }
        return false;
    }

    public boolean hasReadPermission() {
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks with request code 10. onImportClick does not continue by itself, so the user taps
     * import again after granting.
     */
    public void requestReadPermission() {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;

        requestPermissions(permissions, 10);
    }

    /**
     * Only the size on release reaches the canvas. The static eraserSize follows the thumb, so
     * closeEraserPanel can apply it as well.
     */
    public void bindEraserSeekBar(){
        eraserSeekBar = (SeekBar) findViewById(R.id.eraser_seek_bar);

        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eraserSize = seekBar.getProgress();
                drawingCanvas.setEraserWidth(eraserSize);
            }
        });
    }

    /**
     * As with the eraser, brushSize tracks the thumb, and the canvas stroke width changes only
     * when the drag ends.
     */
    public void bindBrushSeekBar(){
        brushSeekBar = (SeekBar) findViewById(R.id.brush_thickness_seek_bar);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushSize = seekBar.getProgress();
                drawingCanvas.setStrokeWidth(brushSize);
            }
        });
    }

    /**
     * Wires the hue bar and the saturation/brightness square, then loads the eight slots. An empty
     * stored value means a slot was never saved, so a default hex is painted and written back;
     * otherwise the stored hex is painted. The preview of the previous color starts from
     * currentColor.
     */
    public void bindColorPicker() {
        selectColorView = (ImageView) findViewById(R.id.select_color);
        selectBeforeColor = (ImageView) findViewById(R.id.select_before_color);
        selectBeforeColor.setBackgroundColor(Color.parseColor(currentColor));
        hueView = (View) findViewById(R.id.ambilwarna_viewHue);
        satBriSquare = (AmbilWarnaSquare) findViewById(R.id.ambilwarna_viewSatBri);
        pickerCursor = (ImageView) findViewById(R.id.ambilwarna_cursor);
        pickerTarget = (ImageView) findViewById(R.id.ambilwarna_target);
        pickerContainer = (ViewGroup) findViewById(R.id.color_Pick_viewContainer);

        satBriSquare.setOnTouchListener((v, event) -> onSquareTouch(v, event));
        hueView.setOnTouchListener((v, event) -> onHueTouch(v, event));

        // Zero saturation and brightness give black, matching currentColor at start, and place the
        // square's cursor at its bottom-left corner.
        setSaturation(0);
        setBrightness(0);

        // Re-places both cursors after every layout pass of the panel, since their positions
        // depend on measured sizes that are zero until layout.
        colorPickContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> updatePickerPosition());

        colorAddButton = (ImageView) findViewById(R.id.color_pick_add_btn);
        colorAddButton.setOnClickListener((v) -> saveAllColors(v));

        colorSlot1 = (ImageView) findViewById(R.id.color_pick_add_btn_1);
        GradientDrawable myGradDraw1 = (GradientDrawable) colorSlot1.getBackground();
        // readColor1 returns "" only when the key has never been written.
        if (readColor1().equals("")){
            myGradDraw1.setColor(Color.parseColor("#ff1a54"));
            color1Hex = "#ff1a54";
            saveColor1();
        } else {
            myGradDraw1.setColor(Color.parseColor(readColor1()));
        }
        colorSlot1.setOnClickListener((v) -> applyColor1(v));

        colorSlot2 = (ImageView) findViewById(R.id.color_pick_add_btn_2);
        GradientDrawable myGradDraw2 = (GradientDrawable) colorSlot2.getBackground();
        if (readColor2().equals("")){
            myGradDraw2.setColor(Color.parseColor("#ffb000"));
            color2Hex = "#ffb000";
            saveColor2();
        } else {
            myGradDraw2.setColor(Color.parseColor(readColor2()));
        }
        colorSlot2.setOnClickListener((v) -> applyColor2(v));

        colorSlot3 = (ImageView) findViewById(R.id.color_pick_add_btn_3);
        GradientDrawable myGradDraw3 = (GradientDrawable) colorSlot3.getBackground();
        if (readColor3().equals("")){
            myGradDraw3.setColor(Color.parseColor("#00cb8d"));
            color3Hex = "#00cb8d";
            saveColor3();
        } else {
            myGradDraw3.setColor(Color.parseColor(readColor3()));
        }
        colorSlot3.setOnClickListener((v) -> applyColor3(v));

        colorSlot4 = (ImageView) findViewById(R.id.color_pick_add_btn_4);
        GradientDrawable myGradDraw4 = (GradientDrawable) colorSlot4.getBackground();
        if (readColor4().equals("")){
            myGradDraw4.setColor(Color.parseColor("#00c2ff"));
            color4Hex = "#00c2ff";
            saveColor4();
        } else {
            myGradDraw4.setColor(Color.parseColor(readColor4()));
        }
        colorSlot4.setOnClickListener((v) -> applyColor4(v));

        colorSlot5 = (ImageView) findViewById(R.id.color_pick_add_btn_5);
        GradientDrawable myGradDraw5 = (GradientDrawable) colorSlot5.getBackground();
        if (readColor5().equals("")){
            myGradDraw5.setColor(Color.parseColor("#0066ff"));
            color5Hex = "#0066ff";
            saveColor5();
        } else {
            myGradDraw5.setColor(Color.parseColor(readColor5()));
        }
        colorSlot5.setOnClickListener((v) -> applyColor5(v));

        colorSlot6 = (ImageView) findViewById(R.id.color_pick_add_btn_6);
        GradientDrawable myGradDraw6 = (GradientDrawable) colorSlot6.getBackground();
        if (readColor6().equals("")){
            myGradDraw6.setColor(Color.parseColor("#b300ff"));
            // Slot 6's hex is held in color6Hex, which saveColor6 writes.
            color6Hex = "#b300ff";
            saveColor6();
        } else {
            myGradDraw6.setColor(Color.parseColor(readColor6()));
        }
        colorSlot6.setOnClickListener((v) -> applyColor6(v));

        colorSlot7 = (ImageView) findViewById(R.id.color_pick_add_btn_7);
        GradientDrawable myGradDraw7 = (GradientDrawable) colorSlot7.getBackground();
        if (readColor7().equals("")){
            myGradDraw7.setColor(Color.parseColor("#5856d6"));
            color7Hex = "#5856d6";
            saveColor7();
        } else {
            myGradDraw7.setColor(Color.parseColor(readColor7()));
        }
        colorSlot7.setOnClickListener((v) -> applyColor7(v));

        colorSlot8 = (ImageView) findViewById(R.id.color_pick_add_btn_8);
        GradientDrawable myGradDraw8 = (GradientDrawable) colorSlot8.getBackground();
        if (readColor8().equals("")){
            myGradDraw8.setColor(Color.parseColor("#000000"));
            color8Hex = "#000000";
            saveColor8();
        } else {
            myGradDraw8.setColor(Color.parseColor(readColor8()));
        }
        colorSlot8.setOnClickListener((v) -> applyColor8(v));

        closeColorBtn = (ImageView) findViewById(R.id.spen_popup_close_color);
        closeColorBtn.setOnClickListener((v) -> closeColorPanel(v));
    }

    /**
     * Each template button opens its own confirm dialog; the confirmTemplateN and loadTemplateN
     * methods differ only in the number they pass on and the mipmap they load.
     */
    public void bindTemplateButtons() {
        template1Btn = (ImageView) findViewById(R.id.create_template_1);
        template1Btn.setOnClickListener((v) -> confirmTemplate1(v));
        template2Btn = (ImageView) findViewById(R.id.create_template_2);
        template2Btn.setOnClickListener((v) -> confirmTemplate2(v));
        template3Btn = (ImageView) findViewById(R.id.create_template_3);
        template3Btn.setOnClickListener((v) -> confirmTemplate3(v));
        template4Btn = (ImageView) findViewById(R.id.create_template_4);
        template4Btn.setOnClickListener((v) -> confirmTemplate4(v));
        template5Btn = (ImageView) findViewById(R.id.create_template_5);
        template5Btn.setOnClickListener((v) -> confirmTemplate5(v));
        template6Btn = (ImageView) findViewById(R.id.create_template_6);
        template6Btn.setOnClickListener((v) -> confirmTemplate6(v));
        template7Btn = (ImageView) findViewById(R.id.create_template_7);
        template7Btn.setOnClickListener((v) -> confirmTemplate7(v));
        template8Btn = (ImageView) findViewById(R.id.create_template_8);
        template8Btn.setOnClickListener((v) -> confirmTemplate8(v));
        template9Btn = (ImageView) findViewById(R.id.create_template_9);
        template9Btn.setOnClickListener((v) -> confirmTemplate9(v));
        template10Btn = (ImageView) findViewById(R.id.create_template_10);
        template10Btn.setOnClickListener((v) -> confirmTemplate10(v));
        template11Btn = (ImageView) findViewById(R.id.create_template_11);
        template11Btn.setOnClickListener((v) -> confirmTemplate11(v));
        template12Btn = (ImageView) findViewById(R.id.create_template_12);
        template12Btn.setOnClickListener((v) -> confirmTemplate12(v));
        template13Btn = (ImageView) findViewById(R.id.create_template_13);
        template13Btn.setOnClickListener((v) -> confirmTemplate13(v));
    }

    /**
     * Asks before a template replaces the drawing. setCancelable(false) means back and outside
     * taps don't close the dialog; only OK or Cancel do.
     */
    private void confirmTemplate1(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate1(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate2(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate2(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate3(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate3(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate4(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate4(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate5(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate5(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate6(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate6(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate7(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate7(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate8(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate8(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate9(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate9(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate10(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate10(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate11(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate11(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate12(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate12(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    private void confirmTemplate13(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> loadTemplate13(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dialog.dismiss()).create();
        builder.show();
    }

    /**
     * Clears the canvas, sets the decoded template as its background, closes the panel and
     * reselects pen 1. pendingImport is still "1" from onTemplateClick, so that click commits the
     * template as a new snapshot and history step.
     */
    private void loadTemplate1(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_1);
        // Scaled to its own width and height, so the copy keeps the decoded size.
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.dismiss();
    }

    private void loadTemplate2(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_2);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate3(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_3);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate4(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_4);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate5(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_5);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate6(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_6);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate7(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_7);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate8(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_8);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate9(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_9);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate10(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_10);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate11(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_11);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate12(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_12);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private void loadTemplate13(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap template = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_13);
        Bitmap scaledTemplate = Bitmap.createScaledBitmap(template, template.getWidth(), template.getHeight(), true);
        drawingCanvas.setCanvasBackground(scaledTemplate);
        popupOpen = "0";
        menuState = "0";
        templatePickContainer.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    /**
     * Resolves the font resource by name at the clicked position; for example, position 0 gives
     * "notoserif_bold". The typeface is kept in the static selectedFont for applyTextToBox and
     * previewed in the input field.
     */
    private void selectFont(String[] fontFileList, AdapterView a, View view, int position, long id) {
        selectedFont = (ResourcesCompat.getFont(Create.this, getResources().getIdentifier(fontFileList[position], "font",  getPackageName())));
        textInput.setTypeface(selectedFont);
    }

    /**
     * Shows the text with a border, in the chosen font and currentColor. It is placed 100 px right
     * of the visible left edge and 100 px from the top: with a scrollX of 500 the box lands at x
     * 600.
     */
    private void applyTextToBox() {
        textBox.setBackgroundResource(R.drawable.create_textbox_border);
        textBox.setTypeface(selectedFont);
        textBox.setTextColor(currentColor);
        textBox.setText(textInput.getText().toString());
        textBox.setX(canvasScroll.getScrollX() + 100);
        textBox.setY(100);
        textBox.requestLayout();
    }

    /**
     * Opens a picker for any image type; if no app can handle it, the exception is only printed.
     */
    private void pickImage(int REQ_CODE)  {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK with data and REQ_CODE leads on. The picked image's file path is read from
     * the media store's DATA column and passed as "load_img" to Create_Filter. A missing path or a
     * cancel resets the import state and reselects pen 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }
            if (requestCode == REQ_CODE) {
                Uri uriKey = data.getData();

                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(uriKey, proj, null, null, null);
                // Null when the query gave no cursor or no first row.
                String filePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;

                if (cursor != null) cursor.close();
                if (filePath == null) {
                    pendingImport = "0";
                    menuState = "0";
                    pen1Btn.performClick();
                    return;
                }

                Intent intent = new Intent(Create.this, Create_Filter.class);
                intent.putExtra("load_img", filePath);
                startActivity(intent);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "사진 선택 취소", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Activity.RESULT_CANCELED){
            pendingImport = "0";
            menuState = "0";
            pen1Btn.performClick();
        }
    }

    /**
     * Maps a touch on the square to saturation and brightness: x across the width gives 0 to 1,
     * and y down the height gives 1 to 0. On a 200 by 200 square, a touch at (50, 150) gives
     * saturation 0.25 and brightness 0.25. The picked color then goes to the canvas stroke,
     * currentColor, the toolbar swatch and the preview.
     */
    private boolean onSquareTouch(View v, MotionEvent event) {
        // Only down, move and up change the color. Any other action, such as ACTION_CANCEL,
        // returns false and is left unconsumed.
        if ((event.getAction() != MotionEvent.ACTION_MOVE) && (event.getAction() != MotionEvent.ACTION_DOWN) && (event.getAction() != MotionEvent.ACTION_UP)) {
            return false;
        }

        float x = event.getX(); // touch event are in dp units.
        float y = event.getY();

        // Clamping keeps a drag that leaves the square on its edge, so both values stay between 0
        // and 1.
        if (x < 0.f)
            x = 0.f;
        if (x > satBriSquare.getMeasuredWidth())
            x = satBriSquare.getMeasuredWidth();

        if (y < 0.f)
            y = 0.f;
        if (y > satBriSquare.getMeasuredHeight())
            y = satBriSquare.getMeasuredHeight();

        setSaturation(1.f / (satBriSquare.getMeasuredWidth()) * x);
        setBrightness(1.f - (1.f / satBriSquare.getMeasuredHeight() * y));

        positionSquareCursor();
        // pickedColor already drops alpha, and %06X pads to six uppercase digits: pure red (hue 0,
        // saturation 1, brightness 1) becomes "#FF0000".
        drawingCanvas.setStrokeColor(String.format("#%06X", (0xFFFFFF & pickedColor())));
        currentColor = String.format("#%06X", (0xFFFFFF & pickedColor()));
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & pickedColor()))));
        selectColorView.setBackgroundColor(Color.parseColor((String.format("#%06X", (0xFFFFFF & pickedColor())))));

        return true;
    }

    /**
     * Centers the target on the picked point, in the container's margin coordinates. With square
     * left 40, px 50, target width 20 and left padding 10, the left margin is 40 + 50 - 10 - 10 =
     * 70. The target width is halved in integer math before floor.
     */
    protected void positionSquareCursor() {
        float px = getSaturation() * satBriSquare.getMeasuredWidth();
        float py = (1.f - getBrightness()) * satBriSquare.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickerTarget.getLayoutParams();
        int leftMargin = (int) (satBriSquare.getLeft() + px - Math.floor(pickerTarget.getMeasuredWidth() / 2) - pickerContainer.getPaddingLeft());
        int topMargin = (int) (satBriSquare.getTop() + py - Math.floor(pickerTarget.getMeasuredHeight() / 2) - pickerContainer.getPaddingTop());
        // Called after every layout: setting unchanged margins would ask for another layout, endlessly.
        if (layoutParams.leftMargin != leftMargin || layoutParams.topMargin != topMargin) {
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            pickerTarget.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hue runs from 360 at the bar's left edge down to 0 at the right: on a 360 px bar, a touch at
     * x 90 gives hue 270. The square's shading, the hue cursor and every color target are then
     * updated, as with the square touch.
     */
    private boolean onHueTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        float x = event.getX();
        if (x < 0.f) {
            x = 0.f;
        }
        if (x > hueView.getMeasuredWidth()) {
            x = hueView.getMeasuredWidth() - 0.001f; // to avoid looping from end to start.
        }

        float hue = 360.f - 360.f / hueView.getMeasuredWidth() * x;
        // x at 0 gives exactly 360, which is folded to 0, the same hue.
        if (hue == 360.f)
            hue = 0.f;
        setHue(hue);

        // update view
        satBriSquare.setHue(getHue());
        positionHueCursor();

        drawingCanvas.setStrokeColor(String.format("#%06X", (0xFFFFFF & pickedColor())));
        currentColor = String.format("#%06X", (0xFFFFFF & pickedColor()));
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & pickedColor()))));
        selectColorView.setBackgroundColor(Color.parseColor((String.format("#%06X", (0xFFFFFF & pickedColor())))));

        return true;
    }

    /**
     * Inverts onHueTouch's mapping, so hue 270 on a 360 px bar gives px 90. Hue 0 would give the
     * right edge and is moved to 0, which puts the cursor at the left. The +10 shifts the cursor
     * down from being centered on the bar's top.
     */
    protected void positionHueCursor() {
        float px = hueView.getMeasuredWidth() - (getHue() * hueView.getMeasuredWidth() / 360.f);
        if (px == hueView.getMeasuredWidth())
            px = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickerCursor.getLayoutParams();
        int leftMargin = (int) (hueView.getLeft() + px - Math.floor(pickerCursor.getMeasuredWidth() / 2) - pickerContainer.getPaddingLeft());
        int topMargin = (int) (hueView.getTop() - Math.floor(pickerCursor.getMeasuredHeight() / 2) + 10 - pickerContainer.getPaddingTop());
        if (layoutParams.leftMargin != leftMargin || layoutParams.topMargin != topMargin) {
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            pickerCursor.setLayoutParams(layoutParams);
        }

    }

    /**
     * Converts hsvValues with Color.HSVToColor and masks off the alpha byte, leaving 0xRRGGBB.
     */
    private int pickedColor() {
        return Color.HSVToColor(hsvValues) & 0xFFFFFF;
    }

    /**
     * Makes slot 1's stored color current for the stroke, swatch, preview and currentColor.
     * hsvValues and the picker cursors are left as they were. applyColor2 to applyColor8 do the
     * same for their own slots.
     */
    private void applyColor1(View v) {
        drawingCanvas.setStrokeColor(readColor1());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor1()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor1()));
        currentColor = readColor1();
    }
    private void applyColor2(View v) {
        drawingCanvas.setStrokeColor(readColor2());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor2()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor2()));
        currentColor = readColor2();
    }
    private void applyColor3(View v) {
        drawingCanvas.setStrokeColor(readColor3());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor3()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor3()));
        currentColor = readColor3();
    }
    private void applyColor4(View v) {
        drawingCanvas.setStrokeColor(readColor4());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor4()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor4()));
        currentColor = readColor4();
    }
    private void applyColor5(View v) {
        drawingCanvas.setStrokeColor(readColor5());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor5()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor5()));
        currentColor = readColor5();
    }
    private void applyColor6(View v) {
        drawingCanvas.setStrokeColor(readColor6());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor6()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor6()));
        currentColor = readColor6();
    }
    private void applyColor7(View v) {
        drawingCanvas.setStrokeColor(readColor7());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor7()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor7()));
        currentColor = readColor7();
    }
    private void applyColor8(View v) {
        drawingCanvas.setStrokeColor(readColor8());
        ((GradientDrawable)currentColorBtn.getBackground()).setColor(Color.parseColor(readColor8()));
        selectColorView.setBackgroundColor(Color.parseColor(readColor8()));
        currentColor = readColor8();
    }

    /**
     * Reads slot 1's hex, or "" when it has never been stored; readColor2 to readColor8 repeat
     * this with their own file and key.
     */
    private String readColor1() {
        mPref1 = this.getSharedPreferences(PREF_COLOR_XML1, Context.MODE_PRIVATE);
        String color1 = mPref1.getString(KEY_COLOR_XML1, "");

        return color1;
    }
    private String readColor2() {
        mPref2 = this.getSharedPreferences(PREF_COLOR_XML2, Context.MODE_PRIVATE);
        String color2 = mPref2.getString(KEY_COLOR_XML2, "");

        return color2;
    }
    private String readColor3() {
        mPref3 = this.getSharedPreferences(PREF_COLOR_XML3, Context.MODE_PRIVATE);
        String color3 = mPref3.getString(KEY_COLOR_XML3, "");

        return color3;
    }
    private String readColor4() {
        mPref4 = this.getSharedPreferences(PREF_COLOR_XML4, Context.MODE_PRIVATE);
        String color4 = mPref4.getString(KEY_COLOR_XML4, "");

        return color4;
    }
    private String readColor5() {
        mPref5 = this.getSharedPreferences(PREF_COLOR_XML5, Context.MODE_PRIVATE);
        String color5 = mPref5.getString(KEY_COLOR_XML5, "");

        return color5;
    }
    private String readColor6() {
        mPref6 = this.getSharedPreferences(PREF_COLOR_XML6, Context.MODE_PRIVATE);
        String color6 = mPref6.getString(KEY_COLOR_XML6, "");

        return color6;
    }
    private String readColor7() {
        mPref7 = this.getSharedPreferences(PREF_COLOR_XML7, Context.MODE_PRIVATE);
        String color7 = mPref7.getString(KEY_COLOR_XML7, "");

        return color7;
    }
    private String readColor8() {
        mPref8 = this.getSharedPreferences(PREF_COLOR_XML8, Context.MODE_PRIVATE);
        String color8 = mPref8.getString(KEY_COLOR_XML8, "");

        return color8;
    }

    /**
     * Writes color1Hex with apply(), which updates the in-memory values at once and saves to disk
     * in the background, so a readColor1 right after sees the new value.
     */
    private void saveColor1() {
        mPref1 = this.getSharedPreferences(PREF_COLOR_XML1, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref1.edit();
        editor.putString(KEY_COLOR_XML1, color1Hex);
        editor.apply();
    }
    private void saveColor2() {
        mPref2 = this.getSharedPreferences(PREF_COLOR_XML2, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref2.edit();
        editor.putString(KEY_COLOR_XML2, color2Hex);
        editor.apply();
    }
    private void saveColor3() {
        mPref3 = this.getSharedPreferences(PREF_COLOR_XML3, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref3.edit();
        editor.putString(KEY_COLOR_XML3, color3Hex);
        editor.apply();
    }
    private void saveColor4() {
        mPref4 = this.getSharedPreferences(PREF_COLOR_XML4, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref4.edit();
        editor.putString(KEY_COLOR_XML4, color4Hex);
        editor.apply();
    }
    private void saveColor5() {
        mPref5 = this.getSharedPreferences(PREF_COLOR_XML5, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref5.edit();
        editor.putString(KEY_COLOR_XML5, color5Hex);
        editor.apply();
    }
    private void saveColor6() {
        mPref6 = this.getSharedPreferences(PREF_COLOR_XML6, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref6.edit();
        editor.putString(KEY_COLOR_XML6, color6Hex);
        editor.apply();
    }
    private void saveColor7() {
        mPref7 = this.getSharedPreferences(PREF_COLOR_XML7, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref7.edit();
        editor.putString(KEY_COLOR_XML7, color7Hex);
        editor.apply();
    }
    private void saveColor8() {
        mPref8 = this.getSharedPreferences(PREF_COLOR_XML8, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref8.edit();
        editor.putString(KEY_COLOR_XML8, color8Hex);
        editor.apply();
    }

    /**
     * Retry entry point: uploads the PNG at the same path prinkImage used. It calls uploadImage on
     * the calling thread, and retryUpload starts a new thread for it.
     */
    private void uploadLastImage() {
        uploadImage(activityContext.getFilesDir() + "spen_last_img.png");
    }

    /**
     * Blocking network call, so it has to run off the UI thread. It posts the PNG and an
     * isSpen=true field as multipart form data with the bearer token, then reads the JSON reply
     * for the download URL ("skon") and a name ("skonName"). On status 200 it starts
     * ImageDownloadTask. Any exception counts as a retry: the fifth shows the failure toast and
     * removes the overlay, and earlier ones run the upload again 2 s later.
     */
    public int uploadImage(String filename) {
        File uploadFile = new File(filename);
        FileInputStream mFileInputStream = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {

            mFileInputStream = new FileInputStream(uploadFile);
            URL connectUrl = new URL(uploadUrl);

            // open connection
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

            // The same boundary string is used in the Content-Type header and in every delimiter
            // written below.
            String boundary = "*****";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // write data
            dos = new DataOutputStream(conn.getOutputStream());
            // Part header for the file: the form field is named imageFile, and the file name sent
            // is the full local path.
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"imageFile\";filename=\"" + filename + "\"\r\n");
            dos.writeBytes("\r\n");

            // Chunks are at most 4 MB, sized from what the stream reports as available. Once
            // available() reports 0, the zero-length read returns 0 and the loop ends.
            int bytesAvailable = mFileInputStream.available();
            // create buffer of maximum_size
            int maxBufferSize = 4 * 1024 * 1024 ;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int read_byte_num = mFileInputStream.read(buffer, 0, bufferSize);

            while (read_byte_num > 0) {
                dos.write(buffer, 0, read_byte_num);
                bytesAvailable = mFileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                read_byte_num = mFileInputStream.read(buffer, 0, bufferSize);
            }

            dos.writeBytes("\r\n");
            dos.writeBytes("------\r\n");
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"isSpen\"\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes(String.valueOf("true").concat("\r\n"));
            // Closing delimiter: the boundary followed by "--".
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            // Reading the reply completes the request; an error status makes getInputStream throw,
            // which goes to the retry path.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                response.append(line + "\n");
            }
            // A reply without "skon" or "skonName" makes getString throw JSONException, which is
            // handled as a failed attempt.
            JSONObject json = new JSONObject(response.toString());
            skonFileName = json.getString("skon");
            MainMenu.skonName = json.getString("skonName");
            MainMenu.sendSource = "CREATE";
            MainMenu.sendCategory = "CREATE";

            responseCode = conn.getResponseCode();

            if (responseCode == 200){
                downloadTask = new ImageDownloadTask();
                downloadTask.execute(skonFileName);
            }
            mFileInputStream.close();
            dos.flush();
            dos.close();

        } catch (Exception e) {
            // Shared with ImageDownloadTask, so failures of both steps add up toward the limit of
            // 5. Only showRetryFailed, showDownloadFailed or a finished download reset it.
            uploadRetries++;
            Log.e("TEST", uploadRetries+"번째 재시도(업로드실패) : " + e);
            if (uploadRetries == 5){
                runOnUiThread(() -> {
                    showRetryFailed();
                });
            } else {
                mainHandler.postDelayed(() -> {
                    retryUpload();
                }, 2000L);
            }
        } finally {
            // Runs on success and failure alike, so the file stream and the connection are
            // released even when a retry has been scheduled.
            try {
                if (mFileInputStream != null) mFileInputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (dos != null) dos.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }
        return responseCode;
    }

    /**
     * Downloads the file at the URL from the upload into the app's private SKON.zip, then on
     * success hands over to fileHandler. Its failures share uploadRetries with the upload: at 5
     * the attempt ends with a toast, and before that it runs again 1.5 s later.
     */
    private class ImageDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Used when the connection gives no stream. A new task is created because each AsyncTask
         * instance executes only once.
         */
        private void retryDownload(String skonFileName) {
            downloadTask = new ImageDownloadTask();
            downloadTask.execute(skonFileName);
        }

        private void showDownloadFailed() {
            Log.e("TEST", "5번 재시도 후 재시도 종료");
            uploadRetries = 0;
            uploadState = "0";
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(Create.this, getString(R.string.toast_tryagain), Toast.LENGTH_LONG).show();
        }

        /**
         * Same as retryDownload, but it reads the skonFileName field, which holds the URL from the
         * last upload.
         */
        private void retryDownloadLater() {
            downloadTask = new ImageDownloadTask();
            downloadTask.execute(skonFileName);
        }

        @Override
        protected String doInBackground(String... skonFile) {
            try {
                String file_url = skonFile[0];
                Log.e("TEST", "다운중 파일 : " + skonFile[0]);
                URL url = new URL(skonFile[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // getInputStream throws on an error status, and the outer catch turns that into a
                // retry.
                conn.connect();

                InputStream is = conn.getInputStream();
                if (is == null){
                    Log.e("TEST", "CREATE 파일을 정상적으로 받지 못해 해당파일 재호출 : " + skonFile[0]);
                    Toast.makeText(Create.this, "CREATE Download auto retry.", Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> retryDownload(file_url));
                } else {
                    Log.e("TEST", "CREATE 파일다운 완료(O) : " + skonFile[0]);
                    InputStream in = new BufferedInputStream(is);
                    try {
                        // MODE_PRIVATE replaces any earlier SKON.zip. The copy
                        // moves one byte at a time through the buffered stream.
                        OutputStream output = Create.this.openFileOutput("SKON.zip", MODE_PRIVATE);
                        int read;
                        while ((read = in.read()) != -1) {
                            output.write(read);
                        }
                        output.close();
                        in.close();
                        // A whole copy counts as success, so the shared retry counter starts
                        // again from 0.
                        uploadRetries = 0;
                        return "0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch counts it as a failed attempt.
                        throw e;
                    }
                }
                return "0";
            } catch (Exception e) {
                uploadRetries++;
                Log.e("TEST", uploadRetries+"번째 재시도 : " + e);
                if (uploadRetries == 5){
                    runOnUiThread(() -> {
                        showDownloadFailed();
                    });
                } else {
                    mainHandler.postDelayed(() -> {
                        retryDownloadLater();
                    }, 1500L);
                }
                // The retry is already scheduled, so onPostExecute ignores "1".
                return "1";
            }
        }

        /**
         * Only a finished download stops the timing trace started in saveAndPrink, switches the
         * overlay text and starts the send with empty message 0.
         */
        @Override
        protected void onPostExecute(String response) {
            if (response.equals("0")){
                Log.e("TEST", "디바이스로 이미지 전송 시작");
                prinkTrace.stop();
                progressText.setText(getString(R.string.toast_img_processing));
                fileHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Called on the UI thread with the listener's percent: 42 shows the sending text followed by "
     * 42%".
     */
    private void updateProgress(long percent) {
        progressText.setText(getString(R.string.toast_data_sending) + " " + String.valueOf(percent) + "%");
    }

    /** After a send, done or failed, the overlay goes and the screen can be used again. */
    private void onPrinkSent(boolean sent) {
        uploadState = "0";
        progressLayout.setVisibility(View.GONE);
        if (!sent) {
            new ErrorDialog(this).show(getString(R.string.print_failed_title), getString(R.string.print_failed_message1),
                    getString(R.string.print_failed_message2), "D/E");
        }
    }

    /**
     * Finds the toolbar buttons and ties each to its handler, and shows the upload badge only for
     * the "free" plan. It sizes canvasScroll and drawingCanvas to canvasWidth; both must share
     * that width, and onCanvasResizeTouch keeps them equal afterwards. It also consumes
     * single-finger touches on the scroll view, so only two fingers pan.
     */
    public void bindToolbar() {
        // Exit Menu
        exitBtn = (ImageView) findViewById(R.id.exit_Btn);

        exitBtn.setOnClickListener((v) -> exitApp(v));

        // Undo/Redo Menu
        undoBtn = (ImageView) findViewById(R.id.undo_Btn);
        undoBtn.setOnClickListener((v) -> {
            drawingCanvas.undo();
        });

        redoBtn = (ImageView) findViewById(R.id.redo_Btn);
        redoBtn.setOnClickListener((v) -> redoClick(v));

        currentColorBtn = (ImageView) findViewById(R.id.current_color_selection);
        // The swatch starts black, matching currentColor.
        GradientDrawable myGrad0 = (GradientDrawable)currentColorBtn.getBackground();
        myGrad0.setColor(Color.parseColor("#000000"));

        currentColorBtn.setOnClickListener((v) -> onCurrentColorClick(v));

        //Fill Selection Menu
        fillBtn = (ImageView) findViewById(R.id.fill_btn);
        fillBtn.setOnClickListener((v) -> onFillClick(v));

        //eraserBtn
        eraserBtn = (ImageView) findViewById(R.id.eraser_btn);
        eraserBtn.setOnClickListener((v) -> onEraserClick(v));

        pen1Btn = (ImageView) findViewById(R.id.pen_1_btn);
        pen1Btn.setOnClickListener((v) -> onPen1Click(v));
        pen2Btn = (ImageView) findViewById(R.id.pen_2_btn);
        pen2Btn.setOnClickListener((v) -> onPen2Click(v));
        pen3Btn = (ImageView) findViewById(R.id.pen_3_btn);
        pen3Btn.setOnClickListener((v) -> onPen3Click(v));

        textBtn = (ImageView) findViewById(R.id.text_Btn);
        textBtn.setOnClickListener((v) -> onTextClick(v));

        stickerGroup = (RelativeLayout) findViewById(R.id.sticker_Btn_group);
        stickerGroup.setVisibility(View.GONE);
        stickerGroup.setOnClickListener((v) -> {

        });

        templateBtn = (ImageView) findViewById(R.id.template_Btn);
        templateBtn.setOnClickListener((v) -> onTemplateClick(v));

        importBtn = (ImageView) findViewById(R.id.import_Btn);
        importBtn.setOnClickListener((v) -> onImportClick(v));

        saveBtn = (RelativeLayout) findViewById(R.id.save_Btn);
        saveBtn.setOnClickListener((v) -> {
            onSaveClick(v);
        });
        uploadBadgeGroup = (RelativeLayout) findViewById(R.id.create_upload_count_badge_group);

        uploadCountText = (TextView) findViewById(R.id.save_count_badge_txt);
        // The plan value "free" shows the badge; onSaveClick checks the same value before it
        // allows a save.
        if (MainMenu.subscriptionPlan.equals("free")){
            uploadBadgeGroup.setVisibility(View.VISIBLE);
        } else {
            uploadBadgeGroup.setVisibility(View.GONE);
        }

        prinkBtn = (ImageView) findViewById(R.id.prink_Btn);
        prinkBtn.setOnClickListener((v) -> onPrinkClick(v));

        newBtn = (ImageView) findViewById(R.id.new_Btn);
        newBtn.setOnClickListener((v) -> onNewClick(v));

        // Pop Up Panel Close Button
        closeEraserBtn = (ImageView) findViewById(R.id.spen_popup_close_eraser);
        closeEraserBtn.setOnClickListener((v1) -> closeEraserPanel(v1));

        closeTextBtn = (ImageView) findViewById(R.id.spen_popup_close_text);
        closeTextBtn.setOnClickListener((v) -> closeTextPanel(v));

        closePenBtn = (ImageView) findViewById(R.id.spen_popup_close_pen);
        closePenBtn.setOnClickListener((v) -> closePenPanel(v));

        closeTemplateBtn = (ImageView) findViewById(R.id.spen_popup_close_template);
        closeTemplateBtn.setOnClickListener((v) -> closeTemplatePanel(v));

        // Set Canvas Size
        canvasScroll = (HorizontalScrollView) findViewById(R.id.drawing_canvas_scroll);
        ViewGroup.LayoutParams canvasScroll_size = canvasScroll.getLayoutParams();
        canvasScroll_size.width = (int) canvasWidth;

        canvasScroll.setLayoutParams(canvasScroll_size);
        // single-finger touches are consumed so the canvas doesn't scroll while drawing
        canvasScroll.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getPointerCount() == 1) {
                return true;
            } else {
                return false;
            }
        });

        drawingCanvas = (DrawingCanvas) findViewById(R.id.drawing_canvas);
        ViewGroup.LayoutParams canvas_size = drawingCanvas.getLayoutParams();
        canvas_size.width = (int) canvasWidth;

        drawingCanvas.setLayoutParams(canvas_size);

        imageEditLayout = (RelativeLayout) findViewById(R.id.edit_ImageView);
        imageEditLayout.setVisibility(View.INVISIBLE);

        textEditLayout = (RelativeLayout) findViewById(R.id.edit_TextView);
        textEditLayout.setVisibility(View.GONE);
        // The label width is canvasWidth * 0.026 * 13 / 20, cut to an int: 3000 gives 78 * 13 / 20
        // = 50.7, shown as 50mm. The 22mm height is fixed text.
        canvasSizeText.setText((int)(canvasWidth * 0.026 * 13 / 20) + "mm * 22mm");
    }

    /**
     * Switches the canvas to operation 2 and closes the color panel through its close button,
     * which also refreshes the previous-color preview.
     */
    private void onFillClick(View view) {
        drawingCanvas.setCurrentOperation(2);
        closeColorBtn.performClick();
    }

    /**
     * Like the other tool clicks, it first commits a pending import or template. When leaving text
     * mode (operation 4), it also drops the text box border and saves a snapshot. A second tap
     * while the eraser is already selected ("10") opens its size panel; the first tap only selects
     * it.
     */
    private void onEraserClick(View view) {
        if (pendingImport.equals("1")) {
            // Commits a pending import: hides the guides, starts a new snapshot index, zeroes the
            // undo and redo counts and saves the snapshot.
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }

        drawingCanvas.setCurrentOperation(1);
        if (menuState.equals("10")){
            popupOpen = "1";
            eraserPickContainer.setVisibility(View.VISIBLE);
            // The panel consumes touches, so taps on it do not fall through to the canvas below.
            eraserPickContainer.setOnTouchListener((v1, event) -> true);
        } else {
            menuState = "10";
            eraserBtn.setSelected(true);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);
            textEditLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A redo that throws ends the screen with an error toast and sets MainMenu.currentScreen back
     * to "0".
     */
    private void redoClick(View v) {
        try {
            drawingCanvas.redo();
        } catch (Exception e) {
            Log.e("TEST","Create error(error code - 1) : "+e);
            Toast.makeText(activityContext, "Create error(error code - 1)", Toast.LENGTH_SHORT).show();
            MainMenu.currentScreen = "0";
            finish();
        }
    }

    /**
     * Does what back does, but without checking uploadState or open panels.
     */
    private void exitApp(View view) {
        menuState = "20";
        pen1Btn.performClick();
        MainMenu.currentScreen = "0";
        finish();
    }

    /**
     * pendingImport is cleared before the pen click, so closing the panel without loading a
     * template saves no snapshot.
     */
    private void closeTemplatePanel(View view) {
        popupOpen = "0";
        templatePickContainer.setVisibility(View.GONE);
        pendingImport = "0";
        menuState = "0";
        pen1Btn.performClick();
    }

    /**
     * Applies eraserSize to the canvas again when the panel closes.
     */
    private void closeEraserPanel(View view) {
        popupOpen = "0";
        drawingCanvas.setEraserWidth(eraserSize);
        eraserPickContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the text tools, clears the input and reselects pen 1. With the operation still 4, that
     * click removes the text box border and saves a snapshot.
     */
    private void closeTextPanel(View view) {
        popupOpen = "0";
        textEditLayout.setVisibility(View.GONE);
        textPickContainer.setVisibility(View.GONE);
        textInput.setTypeface(null);
        textInput.setText("");
        pen1Btn.performClick();
    }

    private void closePenPanel(View view) {
        popupOpen = "0";
        penPickContainer.setVisibility(View.GONE);
    }

    /**
     * The old-color preview is updated on close, so the panel shows the color chosen now the next
     * time it opens.
     */
    private void closeColorPanel(View view) {
        popupOpen = "0";
        colorPickContainer.setVisibility(View.GONE);
        selectBeforeColor.setBackgroundColor(Color.parseColor(currentColor));

    }

    /**
     * Runs on each global layout of the color panel.
     */
    private void updatePickerPosition() {
        positionHueCursor();
        positionSquareCursor();
    }

    /**
     * Commits pending work like the other tools and switches the canvas to operation 0. It then
     * opens the pen panel if pen 1 is already selected (menuState "1"); otherwise it selects pen 1
     * with style 1. The style is set both in the static DrawingCanvas.penStyle and on the
     * instance.
     */
    private void onPen1Click(View view) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        drawingCanvas.setCurrentOperation(0);
        if(menuState.equals("1")){
            popupOpen = "1";
            penPickContainer.setVisibility(View.VISIBLE);
            penPickContainer.setOnTouchListener((v1, event) -> true);
        } else {
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(true);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);
            textEditLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.INVISIBLE);
            menuState = "1";
            DrawingCanvas.penStyle = 1;
            drawingCanvas.setPenStyle(1);
        }
    }

    /**
     * Same as onPen1Click, with menuState "2" and pen style 2.
     */
    private void onPen2Click(View view) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        drawingCanvas.setCurrentOperation(0);
        if(menuState.equals("2")){
            popupOpen = "1";
            penPickContainer.setVisibility(View.VISIBLE);
            penPickContainer.setOnTouchListener((v1, event) -> true);
        } else {
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(true);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);
            textEditLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.INVISIBLE);
            menuState = "2";
            DrawingCanvas.penStyle = 2;
            drawingCanvas.setPenStyle(2);
        }
    }

    /**
     * Same as onPen1Click, with menuState "3" and pen style 3.
     */
    private void onPen3Click(View view) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        drawingCanvas.setCurrentOperation(0);
        if(menuState.equals("3")){
            popupOpen = "1";
            penPickContainer.setVisibility(View.VISIBLE);
            penPickContainer.setOnTouchListener((v1, event) -> true);
        } else {
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(true);
            textBtn.setSelected(false);
            textEditLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.INVISIBLE);
            menuState = "3";
            DrawingCanvas.penStyle = 3;
            drawingCanvas.setPenStyle(3);
        }
    }

    /**
     * Enters text mode (operation 4) and opens the text panel on every tap. It sets menuState to
     * "0", so a later pen click selects the pen rather than opening its panel.
     */
    private void onTextClick(View view) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        drawingCanvas.setCurrentOperation(4);
        menuState = "0";
        eraserBtn.setSelected(false);
        pen1Btn.setSelected(false);
        pen2Btn.setSelected(false);
        pen3Btn.setSelected(false);
        textEditLayout.setVisibility(View.VISIBLE);
        imageEditLayout.setVisibility(View.INVISIBLE);

        popupOpen = "1";
        textPickContainer.setVisibility(View.VISIBLE);
        textPickContainer.setOnTouchListener((v1, event) -> true);
    }

    /**
     * Resets to pen 1 first, committing any earlier pending work. It then sets operation 22 and
     * pendingImport "1" before opening the template panel, so a template load or a later tool
     * click commits the result.
     */
    private void onTemplateClick(View view) {
        menuState = "20";
        pen1Btn.performClick();
        drawingCanvas.setCurrentOperation(22);
        pendingImport = "1";
        menuState = "0";
        eraserBtn.setSelected(false);
        pen1Btn.setSelected(false);
        pen2Btn.setSelected(false);
        pen3Btn.setSelected(false);
        textEditLayout.setVisibility(View.GONE);
        imageEditLayout.setVisibility(View.INVISIBLE);

        popupOpen = "1";
        templatePickContainer.setVisibility(View.VISIBLE);
        templatePickContainer.setOnTouchListener((v1, event) -> true);
    }

    /**
     * Commits pending work, puts the canvas in operation 0 and opens the color panel, without
     * changing which tool button shows as selected.
     */
    private void onCurrentColorClick(View view) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        popupOpen = "1";
        drawingCanvas.setCurrentOperation(0);
        colorPickContainer.setVisibility(View.VISIBLE);
        colorPickContainer.setOnTouchListener((v1, event) -> true);

    }

    /**
     * With read access, it sets operation 21 and pendingImport "1", clears the tool selection and
     * opens the gallery with code 100. Without read access it only asks for it. The chosen image
     * goes on to Create_Filter.
     */
    private void onImportClick(View v) {
        if (pendingImport.equals("1")) {
            ZoomView.showGuides = false;
            DrawingCanvas.snapshotIndex++;
            DrawingCanvas.undoCount = 0;
            DrawingCanvas.redoCount = 0;
            drawingCanvas.saveSnapshot();
            pendingImport = "0";
        }

        if(DrawingCanvas.operation == 4){
            textBox.setBackground(null);
            drawingCanvas.saveSnapshot();
        }
        if (hasReadPermission()) {
            drawingCanvas.setCurrentOperation(21);
            pendingImport = "1";
            menuState = "0";
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);
            textEditLayout.setVisibility(View.GONE);

            pickImage(100);
        } else {
            requestReadPermission();
        }
    }

    /**
     * Pushes the palette down one slot and stores the picked color in slot 1, dropping slot 8's
     * old color: slots A to H become N, A, B, C, D, E, F, G. It works from slot 8 upward so each
     * readColorN still sees the old value; working from slot 1 down would copy the new slot 1 into
     * every slot. Slot 1 takes pickedColor(), the last square or hue pick, because applyColorN
     * leaves hsvValues alone.
     */
    private void saveAllColors(View view) {
        color8Hex = readColor7();
        saveColor8();
        ((GradientDrawable) colorSlot8.getBackground()).setColor(Color.parseColor(color8Hex));

        color7Hex = readColor6();
        saveColor7();
        ((GradientDrawable) colorSlot7.getBackground()).setColor(Color.parseColor(color7Hex));

        color6Hex = readColor5();
        saveColor6();
        ((GradientDrawable) colorSlot6.getBackground()).setColor(Color.parseColor(color6Hex));

        color5Hex = readColor4();
        saveColor5();
        ((GradientDrawable) colorSlot5.getBackground()).setColor(Color.parseColor(color5Hex));

        color4Hex = readColor3();
        saveColor4();
        ((GradientDrawable) colorSlot4.getBackground()).setColor(Color.parseColor(color4Hex));

        color3Hex = readColor2();
        saveColor3();
        ((GradientDrawable) colorSlot3.getBackground()).setColor(Color.parseColor(color3Hex));

        color2Hex = readColor1();
        saveColor2();
        ((GradientDrawable) colorSlot2.getBackground()).setColor(Color.parseColor(color2Hex));

        color1Hex = String.format("#%06X", (0xFFFFFF&pickedColor()));
        saveColor1();
        ((GradientDrawable) colorSlot1.getBackground()).setColor(Color.parseColor(color1Hex));
    }

    /**
     * Stops if storage access had to be requested. Otherwise it starts the performance trace,
     * saves the canvas to the PNG at getFilesDir() + "spen_last_img.png", calls prinkImage, which
     * sends that file, and closes the dialog.
     */
    private void saveAndPrink(DialogInterface dia, int pos) {
        if (checkStoragePermissions()) return;

        prinkTrace = FirebasePerformance.getInstance().newTrace("Create_Prink");
        prinkTrace.start();
        try {
            Log.e("TEST","마지막 작업까지 저장완료");
            drawingCanvas.setDrawingCacheEnabled(true);
            Bitmap screenshot = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas savedCanvas = new Canvas(screenshot);
            drawingCanvas.draw(savedCanvas);
            FileOutputStream saveFile = new FileOutputStream(
                    activityContext.getFilesDir() + "spen_last_img.png"
            );
            screenshot.compress(Bitmap.CompressFormat.PNG, 5, saveFile);
            saveFile.close();
        } catch (Exception e) {

        }
        prinkImage();
        dia.dismiss();
    }

    /**
     * With no printer chosen (MainMenu.printerAddress unset) it only shows the connect-printer toast,
     * from its catch. While it runs, uploadState is "1", which makes
     * back show a notice. uploadState is cleared when the file is refused or the retries give up.
     */
    private void prinkImage(){
        try{
            if (!MainMenu.printerAddress.equals("")){
                MainMenu.transferMode = "3";
                uploadState = "1";
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.toast_img_uploading));
                String filename = activityContext.getFilesDir() + "spen_last_img.png";
                File f = new File(filename);
                long fileSize = f.length();
                Log.e("TEST", "CREATE 파일크기 : " + fileSize);
                // Files of 4000 bytes or less are refused as an empty drawing. A missing file has
                // length 0, so it is refused here as well.
                if (fileSize <= 4000) { // 빈 이미지는 통과되지 않도록 수정
                    Log.e("TEST", "파일이 작어서 변환 불가");
                    uploadState = "0";
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(activityContext, getString(R.string.toast_draw_img), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("TEST", "정상 파일크기");
                    // The upload blocks on the network, so it runs on a new thread; its results
                    // come back through runOnUiThread, mainHandler and ImageDownloadTask.
                    new Thread(() -> uploadPath(filename)).start();
                }
            }
        } catch (Exception e){
            Toast.makeText(activityContext, getString(R.string.toast_connect_prinker), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadPath(String filename) {
        uploadImage(filename);
    }

    /**
     * Resets the tools through pen 1 before asking; only the positive button goes on to
     * saveAndPrink.
     */
    private void onPrinkClick(View v) {
        menuState = "20";
        pen1Btn.performClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_prink_message));
        builder.setPositiveButton("Prink", (dialog, which) -> saveAndPrink(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
            dialog.dismiss();
        }).create();
        builder.show();
    }

    /**
     * Clears the canvas after confirmation; the tools were already reset through pen 1 before the
     * dialog.
     */
    private void onNewClick(View v) {
        menuState = "20";
        pen1Btn.performClick();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
            drawingCanvas.clearCanvas();
            dialog.cancel();
        });
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
            dialog.dismiss();
        }).create();
        builder.show();
    }

    /**
     * A free-plan user with a count of "0" gets a notice whose two buttons both just close it.
     * Everyone else has the canvas saved to the PNG path, and then Create_Save opens.
     */
    private void onSaveClick(View v) {
        menuState = "20";
        pen1Btn.performClick();

        if (MainMenu.subscriptionPlan.equals("free")){
            if (remainingCount.equals("0")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.popup_create_posting_count_cn) + " 0 " + getString(R.string.popup_create_posting_count));
                builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create();
                builder.show();
            } else {
                try {
                    Log.e("TEST","마지막 작업까지 저장완료");
                    drawingCanvas.setDrawingCacheEnabled(true);
                    Bitmap screenshot = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas savedCanvas = new Canvas(screenshot);
                    drawingCanvas.draw(savedCanvas);
                    FileOutputStream saveFile = new FileOutputStream(
                            activityContext.getFilesDir() + "spen_last_img.png"
                    );
                    screenshot.compress(Bitmap.CompressFormat.PNG, 5, saveFile);
                    saveFile.close();
                } catch (Exception e) {

                }
                Intent saveIntent = new Intent(Create.this, Create_Save.class);
                startActivity(saveIntent);
            }
        } else {
            try {
                Log.e("TEST","마지막 작업까지 저장완료");
                drawingCanvas.setDrawingCacheEnabled(true);
                Bitmap screenshot = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas savedCanvas = new Canvas(screenshot);
                drawingCanvas.draw(savedCanvas);
                FileOutputStream saveFile = new FileOutputStream(
                        activityContext.getFilesDir() + "spen_last_img.png"
                );
                screenshot.compress(Bitmap.CompressFormat.PNG, 5, saveFile);
                saveFile.close();
            } catch (Exception e) {

            }
            Intent saveIntent2 = new Intent(Create.this, Create_Save.class);
            startActivity(saveIntent2);
        }
    }

    /**
     * Runs on the UI thread after the fifth failed upload: it resets the counter and uploadState,
     * hides the overlay and asks the user to try again.
     */
    private void showRetryFailed() {
        Log.e("TEST", "5번 재시도 후 재시도 종료");
        uploadRetries = 0;
        uploadState = "0";
        progressLayout.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.toast_tryagain), Toast.LENGTH_LONG).show();
    }

    /**
     * Posted on the main thread, so it moves the blocking upload onto a new thread.
     */
    private void retryUpload() {
        new Thread(() -> uploadLastImage()).start();
    }

    /**
     * Drag control for the canvas width. Each move event more than 110 px right of center adds 20
     * px, and each one more than 110 px left of center removes 20 px; between the two is a dead
     * zone. Both views get the new width and the label is rewritten. It returns true every time,
     * so the control keeps receiving the whole gesture.
     */
    private boolean onCanvasResizeTouch(View view, MotionEvent event) {
        // One finger stops the parent from taking the gesture as a scroll; with two fingers the
        // parent may take it.
        if(event.getPointerCount() == 1){
            view.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        Animation buttonAnim;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            event.getX();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();

            ViewGroup.LayoutParams scrollParams = canvasScroll.getLayoutParams();
            ViewGroup.LayoutParams canvasParams = drawingCanvas.getLayoutParams();

            // Uses the integer half-width: on a 600 px control, right starts past x 410 and left
            // starts below x 190.
            if (canvasSizeLayout.getWidth()/2 + 110 < touchX) {
                // right
                int canvasSize = (int) (canvasWidth*0.026*13/20);
                // Growth stops once the label reaches 250 mm: counting from 3000 in steps of 20,
                // 14780 px gives 249, and one more step to 14800 gives 250.
                if (canvasSize < 250){
                    // Scrolls to the right end so the changing edge stays in view.
                    canvasScroll.fullScroll(View.FOCUS_RIGHT);
                    canvasWidth = canvasWidth + 20;
                }

                // The swing animation plays only when the direction changes, not on every move
                // event.
                if (dragDirection.equals("0") || dragDirection.equals("L")) {
                    dragDirection = "R";
                    Animation animRightCenter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_right);
                    canvasSizeButton.startAnimation(animRightCenter);
                }
            } else if (canvasSizeLayout.getWidth()/2 > touchX+110) {
                // left
                int canvasSize = (int) (canvasWidth*0.026*13/20);
                // Shrinking stops once the label is 23 mm: 1440 px gives 24 and shrinks to 1420,
                // which gives 23.
                if (canvasSize > 23){
                    canvasScroll.fullScroll(View.FOCUS_RIGHT);
                    canvasWidth = canvasWidth - 20;
                }

                if (dragDirection.equals("0") || dragDirection.equals("R")) {
                    dragDirection = "L";
                    buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_left);
                    canvasSizeButton.startAnimation(buttonAnim);
                }
            } else {
                // Back in the dead zone, so a later push in either direction starts its animation
                // again.
                dragDirection = "0";
            }
            scrollParams.width = (int) canvasWidth;

            canvasScroll.setLayoutParams(scrollParams);

            canvasParams.width = (int) canvasWidth;

            drawingCanvas.setLayoutParams(canvasParams);

            canvasSizeText.setText((int) (canvasWidth*0.026*13/20) + "mm * 22mm");
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            // On release, the button swings back to center from the side it was pushed to.
            if (dragDirection.equals("R")){
                buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_right_to_center);
                canvasSizeButton.startAnimation(buttonAnim);
            } else if (dragDirection.equals("L")){
                buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_left_to_center);
                canvasSizeButton.startAnimation(buttonAnim);
            }
            dragDirection = "0";
        }

        return true;
    }
}
