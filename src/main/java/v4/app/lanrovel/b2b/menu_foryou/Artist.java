/*
 * Shows a paged, endlessly scrolling list of artist designs fetched from the server. Each design
 * can be liked, rotated, enlarged, printed, added to one of the user's lists, reported or deleted.
 * ImageListLoader appends each page's fields to comma-joined strings, re-splits them into parallel
 * arrays indexed by item position, and then calls populateList on the UI thread, which builds rows
 * only for the newest page. Row listeners pass their index to handlers that read the same arrays
 * and set the selection fields before starting a background request task. viewState records which
 * overlay is open, so back presses and taps on the dimming block close it before anything else
 * happens.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.DesignItemView;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

public class Artist extends Activity {
    /**
     * Resized to the display height whenever window focus changes, and given focus after each page
     * of rows is added.
     */
    RelativeLayout backgroundLayout;

    /**
     * Spinner shown while populateList builds rows; hidden once a page comes back shorter than
     * pageSize or the server reports no more content.
     */
    RelativeLayout loadingLayout;
    Button backButton;
    TextView listNameView, artistNameView, artistDescriptionView, deleteReportText;
    ScrollView listScroll;

    LinearLayout listContainer,bottomMenu;
    RelativeLayout bigImageGroup, addToListGroup, deleteReportGroup;
    ImageView screenBlock, bigImage, deleteReportButton;

    Button bigCloseButton;
    /**
     * Guards the scroll listener. It becomes 1 when a page load starts near the bottom and goes
     * back to 0 only when the user scrolls out of the bottom band, so one approach to the bottom
     * starts one load. DeleteTask also sets it to 1 while it reloads.
     */
    int isLoadingNextPage=0;
    /**
     * "0" means no overlay is open, "1" the enlarged image and "2" the bottom menu. Back presses
     * and taps on the screen block check it to decide what to close.
     */
    String viewState="0";

    /**
     * Parallel arrays of the user's lists: the id and the name of one list share an index.
     * GroupListLoader fills them, and the group dialog and onGroupSelected read them. They are
     * static, so they outlive this activity instance.
     */
    public static String[] groupIds;
    public static String[] groupNames;
    /**
     * Display height in pixels, refreshed on every window focus change.
     */
    public static int screenHeight;

    /**
     * onModifyClick sets selectedDesignId and selectedIsCreator, which the add, report and delete
     * tasks read. selectedGroupId comes from the group dialog. likeDesignId is set by toggleLike
     * right before a LikeTask is constructed.
     */
    String selectedDesignId, selectedGroupId,selectedIsCreator, likeDesignId;
    /**
     * Set before each like request. The request restores the previous heart and count with it if
     * sending fails.
     */
    Runnable likeRollback;
    /**
     * One array per item field, each indexed by the item's position across all pages loaded so
     * far. ImageListLoader rebuilds every array from its matching Csv string after each page, and
     * DeleteTask resets them to null.
     */
    String[] imageIds=null, descriptions=null, skonPaths=null, thumbnailPaths=null, fileNames=null, categoryNames=null, usernames=null, profileImagePaths=null, likedFlags=null, blindFlags=null, designerFlags=null, adultFlags=null, likeCounts=null, widthsMm=null, heightsMm=null, tags=null, rotationFlags =null, creatorFlags=null;
    /**
     * Each Csv string accumulates every loaded page's values for one field, with one comma after
     * each value. Descriptions and tags are kept free of commas by the loader, so splitting yields
     * one element per item.
     */
    String imageIdsCsv="", descriptionsCsv="", skonPathsCsv="", thumbnailPathsCsv="", fileNamesCsv="",categoryNamesCsv="", usernamesCsv="", profileImagePathsCsv="", likedFlagsCsv="", blindFlagsCsv="", designerFlagsCsv="", adultFlagsCsv="", likeCountsCsv="", widthsMmCsv="", heightsMmCsv="", tagsCsv="", rotationFlagsCsv="", creatorFlagsCsv="";

    /**
     * elapsedRealtime of the last accepted print tap. It starts at 0, so the first tap passes the
     * 2 second gate.
     */
    private long lastPrinkClickTime = 0;

    /**
     * Next page number to request. Multiplied by MainMenu.pageSize, it is also the first array
     * index populateList renders. populateList increments it after building a page, and DeleteTask
     * resets it to 0.
     */
    int pageIndex=0;

    /**
     * Loads the next page when the scroll position nears the end of the content. The check uses
     * the ScrollView's only child, whose bottom is the full content height.
     */
    private void onScrollChanged(View v, int x, int y, int oldX, int oldY) {
        View view = listScroll.getChildAt(0);

        // Example: content bottom 3000 and viewport height 1000 give a trigger point of 1950, so a
        // scrollY of 1960 starts a load and a scrollY of 1900 re-arms the trigger.
        if (listScroll.getScrollY() > view.getBottom() - listScroll.getHeight() - 50){// near the bottom: load the next page
            // Scroll events keep arriving while the position stays in the band; the flag keeps
            // this to one request per approach.
            if (isLoadingNextPage==0){
                isLoadingNextPage=1;
                loadImageList();
            }
        }
        else {
            // This is the only place that clears the flag; finishing a load does not.
            isLoadingNextPage = 0;
        }
    }

    /**
     * The dimming block lies behind both overlays. A tap on it closes whichever overlay is open
     * and then hides the block itself.
     */
    private void onScreenBlockClick(View view) {
        if (viewState.equals("1")) {
            viewState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }
        else if(viewState.equals("2")){
            viewState = "0";
            // Slides the menu down before hiding it, the reverse of the slide-up in onModifyClick.
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomDown);
            bottomMenu.setVisibility(View.GONE);
        }
        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Closes the bottom menu, then offers the user's lists in a single-choice dialog. The chosen
     * entry goes to onGroupSelected, which starts AddToListTask.
     */
    private void onAddToListClick(View view) {
        viewState = "0";
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomDown);
        bottomMenu.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
        // groupNames stays null until GroupListLoader succeeds, so a failed or unfinished group
        // fetch ends here with a toast.
        if (groupNames == null) {
            Toast.makeText(Artist.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Artist.this,R.style.myDialog);
        alertDialogBuilder.setTitle("Select Group");
        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);
        // Adapter positions match groupNames indices, but onGroupSelected looks the id up by name
        // rather than by position.
        for (int i = 0; i < groupNames.length; i++) {
            arrayAdapter.add(groupNames[i]);
        }
        alertDialogBuilder.setAdapter(arrayAdapter, (dialog, which) -> onGroupSelected(arrayAdapter, dialog, which));
        alertDialogBuilder.show();
    }

    /**
     * The same menu entry deletes the design when the user created it (creator flag "true") and
     * reports it otherwise. This matches the icon and label that onModifyClick chose for that
     * entry.
     */
    private void onDeleteReportClick(View view) {
        viewState = "0";
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomDown);
        bottomMenu.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
        if(selectedIsCreator.equals("true")) {deleteImage();}
        else {reportImage();}
    }

    /**
     * Tapping anywhere on the enlarged-image group closes it, the same as the close button.
     */
    private void onBigImageGroupClick(View view) {
        viewState = "0";
        bigImageGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
    }

    private void onBigCloseClick(View view) {
        viewState = "0";
        bigImageGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Runs on every focus gain or loss. It pins the background layout to the full display height
     * and stores that height in the static screenHeight.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenHeight = size.y;
        ViewGroup.LayoutParams mainlayoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenHeight);
        backgroundLayout.setLayoutParams(mainlayoutparams);
    }

    /**
     * Back first closes an open overlay and hides the dimming block. Only when no overlay is open
     * does it leave the screen.
     */
    @Override
    public void onBackPressed(){
        if (viewState.equals("1")) {
            viewState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }
        else if(viewState.equals("2")){
            viewState = "0";
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomDown);
            bottomMenu.setVisibility(View.GONE);
        }
        else {

            // Hands MainMenu's current-activity and current-screen markers back to the main menu
            // before finishing, undoing what onCreate set.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();

            // Slide pair that reverses the one played in onCreate.
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            return;
        }
        screenBlock.setVisibility(View.GONE);
    }
    /**
     * Binds views and listeners, registers this activity as MainMenu's current screen, then starts
     * the group fetch and the first image page. AsyncTask.execute runs tasks one at a time on a
     * shared serial executor, so the group list is requested before page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_artist);
        overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);

        // Registers this screen with MainMenu; onBackPressed, onBackClick and the loader's error
        // path undo this.
        MainMenu.currentActivity = Artist.this;
        MainMenu.currentScreen="artist";

        backgroundLayout = (RelativeLayout) findViewById(R.id.lists_online_background);
        loadingLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);
        backButton = (Button) findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(view -> onBackClick(view));

        listContainer = (LinearLayout) findViewById(R.id.P_mylist_list);
        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        // Every scroll event goes to onScrollChanged, which decides whether to fetch the next
        // page.
        listScroll.setOnScrollChangeListener((view, x, y, oldX, oldY) -> onScrollChanged(view, x, y, oldX, oldY));

        screenBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        // The block, bottom menu and enlarged image all start hidden; viewState starts at "0" to
        // match.
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(view -> onScreenBlockClick(view));

        listNameView = (TextView) findViewById(R.id.lists_list_name);
        listNameView.setText("Prinker Artist");

        artistNameView = (TextView) findViewById(R.id.lists_list_artist_name);
        artistNameView.setText(MainMenu.artistName);

        artistDescriptionView = (TextView) findViewById(R.id.lists_list_artist_des);
        artistDescriptionView.setText(MainMenu.artistDescription);

        bottomMenu = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
        bottomMenu.setVisibility(View.GONE);

        addToListGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
        addToListGroup.setOnClickListener(view -> onAddToListClick(view));

        deleteReportGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(view -> onDeleteReportClick(view));

        deleteReportButton = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);

        bigImageGroup = (RelativeLayout) findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        bigImageGroup.setOnClickListener(view -> onBigImageGroupClick(view));
        bigImage = (ImageView) findViewById(R.id.img_box_big_img);

        bigCloseButton = (Button) findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(view -> onBigCloseClick(view));

        // Both requests go out as soon as the screen is created; the group list is needed only
        // when the add-to-list dialog opens.
        loadGroupList();
        loadImageList();
    }

    /**
     * Copies values from the previous array over the start of the rebuilt one, up to the shorter
     * length. A null source, as on the first page or after DeleteTask cleared the arrays, copies
     * nothing. Example: 10 old values into a 20-element array overwrite indices 0 to 9 and leave
     * 10 to 19 as parsed.
     */
    private static void keepValues(String[] from, String[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    /**
     * ReportTask, AddToListTask and DeleteTask read selectedDesignId and selectedGroupId when
     * their background work runs, not when they are started.
     */
    private void reportImage() {
        new ReportTask().execute(null, null, null);
    }
    private void addImageToList() {
        new AddToListTask().execute(null, null, null);
    }
    private void deleteImage() {
        new DeleteTask().execute(null, null, null);
    }
    private void loadGroupList() {
        new GroupListLoader().execute(null, null, null);
    }
    /**
     * LikeTask copies likeDesignId and likeRollback in its field initializers, so both are taken
     * here at construction, on the UI thread.
     */
    private void sendLike() {
        new LikeTask().execute(null, null, null);
    }
    /**
     * The loader requests page pageIndex, appends it to the arrays and then calls populateList.
     */
    private void loadImageList() { // GET NEW LIST
        new ImageListLoader().execute(null, null, null);
    }

    /**
     * Opened from the settings button inside each row's overlay.
     */
    private void openUserSettings(View view) {
        startActivity(new Intent(this, Setting_User_Check.class));
    }

    /**
     * Same exit as a back press with no overlay open: restores MainMenu's markers, finishes and
     * plays the reverse slide.
     */
    private void onBackClick(View view) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        Artist.this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Maps the chosen name back to its id by scanning groupNames. With duplicate names the last
     * match wins, because the loop does not stop at the first. Any exception during the lookup or
     * the task start shows the refresh toast instead.
     */
    private void onGroupSelected(ArrayAdapter arrayAdapter, DialogInterface dialog, int which) {
        try {
            String selectedGroup = (String) arrayAdapter.getItem(which);
            for(int j=0;j<groupNames.length;j++){ if(selectedGroup.equals(groupNames[j])) { selectedGroupId =groupIds[j]; } }
            addImageToList();
        }
        catch (Exception e){
            Toast.makeText(Artist.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Remembers which design the bottom menu acts on. It picks delete or report for the menu's
     * second entry from the item's creator flag, then slides the menu up over the dimming block
     * with viewState "2".
     */
    private void onModifyClick(int index, View view) { // 이미지위 > 버튼
        selectedDesignId =imageIds[index];
        selectedIsCreator =creatorFlags[index];
        viewState = "2";
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.sub_menu_bottom_to_center);
        bottomMenu.startAnimation(bottomUp);
        bottomMenu.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);
        if(selectedIsCreator.equals("true")) {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        }
        else {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }
    }

    /**
     * Opens the enlarged view for a thumbnail tap. Glide loads the item's thumbnailPath into the
     * one shared bigImage view and caches it on disk, and viewState "1" lets back or the block
     * close it.
     */
    private void showBigImage(int index, View view) { // 이미지 탭했을 때 큰화면 출력
        viewState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> bigImageRequest
                = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        bigImageRequest.thumbnail(0.02f);
        (bigImageRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(bigImage);
    }

    /**
     * Updates one row's heart and count in place, before the server answers, then sends the like
     * request.
     */
    private void toggleLike(int index, ImageView likeButton, TextView likeText, View view) { // 테스트 -> 좋아요 클릭
        int likeCount;
        // The old values and the array references are captured so the rollback restores exactly
        // what was shown, in the arrays that were current at tap time.
        String previousState = likedFlags[index];
        String previousCount = likeCounts[index];
        String[] stateArray = likedFlags;
        String[] countArray = likeCounts;
        // The heart and count change locally right away. The request sent below carries the
        // design id. If sending fails, likeRollback restores them.
        String likeCountDigits = likeCounts[index].replaceAll("[^\\p{Nd}-]", "");
        // Example: a count of "1,234" is stripped to "1234" before parsing. Liking gives 1235,
        // which is stored back as "1,235" under a locale that groups digits with commas.
        if(likedFlags[index].equals("false")) { // 좋아요 등록 (하트 좋아요 ON)
            likedFlags[index] ="true";
            likeCount= Integer.parseInt(likeCountDigits)+1;
            likeButton.setBackgroundResource(R.mipmap.like_btn_on);
        }
        else { // 좋아요 해제 (하트좋아요 OFF)
            likedFlags[index] ="false";
            likeCount= Integer.parseInt(likeCountDigits)-1;
            likeButton.setBackgroundResource(R.mipmap.like_btn_off);
        }

        // The count is stored back as locale-formatted text. The next toggle strips it to its
        // digits before Integer.parseInt.
        likeCounts[index]=NumberFormat.getInstance().format(likeCount);

        // Only the exact strings "0" and "1" take the singular label; every other value, such as
        // "-1" or "1,235", takes "Likes".
        if(likeCounts[index].equals("0")||likeCounts[index].equals("1")){
            likeText.setText(likeCounts[index]+" Like");
        }
        else{
            likeText.setText(likeCounts[index]+" Likes");
        }
        // Read by LikeTask's field initializer when sendLike constructs it a few lines below.
        likeDesignId =imageIds[index];
        // A failed request restores the previous heart and count.
        likeRollback = () -> {
            stateArray[index] = previousState;
            countArray[index] = previousCount;
            likeButton.setBackgroundResource(previousState.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
            likeText.setText(previousCount + (previousCount.equals("0") || previousCount.equals("1") ? " Like" : " Likes"));
        };

        sendLike();
    }

    /**
     * Same enlarged view as a thumbnail tap, reached from the button under the image.
     */
    private void showBigImageOnTap(int index, View view) { // 이미지 아래 the one 탭했을 때 이미지 크게
        viewState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> bigImageRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        bigImageRequest.thumbnail(0.02f);
        (bigImageRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(bigImage);
    }

    /**
     * The flag chosen here is appended to the print file name in onPrinkClick, so rotating a row
     * changes what gets printed for it.
     */
    private void toggleRotation(int index, ImageView photoImage, View view) {
        // "N" is the normal orientation set by the loader for every image, and "R" is rotated 180
        // degrees. The flag is per item and is kept when the next page is loaded.
        if(rotationFlags[index].equals("N")) { // 180도
            rotationFlags[index] ="R";
            photoImage.setRotation(180);
        }
        else { // 원상복귀(글자정상표기)
            rotationFlags[index] ="N";
            photoImage.setRotation(0);
        }
    }

    /**
     * Accepts at most one print tap per 2000 ms of elapsed time, across all rows. Taps inside the
     * window are dropped without moving the timestamp. Example: taps at 10,000 and 11,500 ms; the
     * second is ignored and a third at 12,100 ms passes.
     */
    private void onPrinkClick(int index, View view) {

        long currentClickTime= SystemClock.elapsedRealtime();
        long elapsedTime=currentClickTime-lastPrinkClickTime;

        if(elapsedTime<2000){
            return;
        }


        // The print job goes into MainMenu's static fields before the button click below, so they
        // are in place when its click handler runs. Example: file name "abc" with flag "R" becomes
        // "abc_R".
        MainMenu.printRotation = rotationFlags[index];
        MainMenu.printFileName = fileNames[index]+"_"+ MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[index];
        MainMenu.printImageId = imageIds[index];

        // Logs an analytics event whose name includes the image id.
        MainMenu.analytics.logEvent("Banner_Artist_Prink_"+imageIds[index], MainMenu.analyticsParams);

        MainMenu.prinkButton.performClick();

        // The timestamp is taken after the print click has been handed off, so the 2 second window
        // counts from the end of this tap.
        lastPrinkClickTime= SystemClock.elapsedRealtime();
    }

    /**
     * Appends rows for items pageIndex * pageSize through the end of the arrays, so each call
     * renders only the page just loaded, then advances pageIndex. It must run on the UI thread
     * after ImageListLoader has rebuilt every array to the same length.
     */
    public void populateList() {

        Log.e("TEST","ForYou -> Artist -> 리스트에 노출 된 이미지 개수 : " + thumbnailPaths.length);
        loadingLayout.setVisibility(View.VISIBLE);
        // Example: with pageSize 20 and a second page loaded, pageIndex is 1 and the arrays hold
        // 40 items, so i runs from 20 to 39.
        for(int i = pageIndex * MainMenu.pageSize; i<imageIds.length;i++) {
            /* 디자인 아이템 본체 */
            DesignItemView designItem = new DesignItemView(getApplicationContext());
            listContainer.addView(designItem);

            //이미지 박스 초기화
            RelativeLayout imageGroup = (RelativeLayout) findViewById(R.id.img_box);
            RelativeLayout imageLayer = (RelativeLayout) findViewById(R.id.img_box_safebox);

            // Every view found by a layout id is renamed to i + 1 right away, so a later row's
            // lookup of the same layout id cannot return this row's view again.
            imageGroup.setId(i + 1);
            imageLayer.setId(i + 1);

            // Keeps the overlay layer exactly as tall as the image box, whose height is known only
            // after layout.
            ViewTreeObserver.OnGlobalLayoutListener imageLayerLayoutListener = () -> {
                // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                if (imageLayer.getLayoutParams().height != imageGroup.getHeight()) {
                    RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            imageGroup.getHeight()
                    );
                    imageLayer.setLayoutParams(parms);
                }

            };
            imageGroup.getViewTreeObserver().addOnGlobalLayoutListener(imageLayerLayoutListener);
            // A row that leaves the window stops listening.
            imageGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(imageLayerLayoutListener);
                }
            });
            // An empty listener still makes the overlay clickable, so taps that land on it are
            // consumed there.
            imageLayer.setOnClickListener(v -> {

            });

            // Settings button inside the overlay; it opens the user settings screen.
            RelativeLayout settingButton = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
            settingButton.setId(i + 1);
            settingButton.setOnClickListener(v -> {
                openUserSettings(v);
            });

            ImageView creatorImage = (ImageView) findViewById(R.id.profile_img);
            creatorImage.setId(i + 1);

            // Loads the creator's profile picture into this row with disk caching.
            RequestBuilder<Drawable> profileRequest = Glide.with(getApplicationContext()).load(profileImagePaths[i]);
            profileRequest.thumbnail(0.02f);
            (profileRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(creatorImage);


            TextView creatorName = (TextView) findViewById(
                    R.id.profile_username);
            creatorName.setId(i + 1);
            // Shows the creator's username for this item.
            creatorName.setText(usernames[i]);

            Button modifyButton = (Button) findViewById(
                    R.id.lists_img_modify_btn);
            modifyButton.setId(i + 1);

            // An effectively final copy of the loop index for the lambdas below; it is the item's
            // array index, so the handlers read that item's fields.
            final int finalI = i;

            modifyButton.setOnClickListener(v -> {
                onModifyClick(finalI, v);
            });


            /* 썸네일 이미지 세팅 */
            ImageView designItemThumbnail = (ImageView) findViewById(
                    R.id.img_box_img);
            designItemThumbnail.setId(i + 1);


            // Loads this item's thumbnail with Glide and disk caching; a tap opens it in the
            // enlarged view.
            RequestBuilder<Drawable> thumbnailRequest =
                    Glide.with(
                                    getApplicationContext())
                            .load((thumbnailPaths[finalI]));
            thumbnailRequest.thumbnail(0.02f);
            (thumbnailRequest.diskCacheStrategy(
                    DiskCacheStrategy.ALL)).into(
                    designItemThumbnail);

            designItemThumbnail.setOnClickListener(
                    v -> {
                        showBigImage(finalI, v);
                    });

            // On the device model "PKCL" the thumbnail and the shared enlarged view are drawn in
            // grayscale through a zero-saturation color matrix. The filter stays on bigImage for
            // the rest of the activity.
            if (MainMenu.deviceModel.equals(
                    "PKCL")) {
                ColorMatrix colorMatrix =
                        new ColorMatrix();
                colorMatrix.setSaturation(
                        0);
                ColorMatrixColorFilter colorFilter =
                        new ColorMatrixColorFilter(
                                colorMatrix);
                designItemThumbnail.setColorFilter(
                        colorFilter);
                bigImage.setColorFilter(
                        colorFilter);
            }

            TextView totalLikeCount = (TextView) findViewById(
                    R.id.img_box_total_like);
            totalLikeCount.setId(i + 1);
            // Same singular and plural rule as toggleLike: only "0" and "1" take "Like".
            if (likeCounts[i].equals(
                    "0") || likeCounts[i].equals(
                    "1")) {
                totalLikeCount.setText(
                        likeCounts[i] + " Like");
            } else {
                totalLikeCount.setText(
                        likeCounts[i] + " Likes");
            }

            ImageView likeIcon = (ImageView) findViewById(
                    R.id.img_box_heart_btn);
            likeIcon.setId(i + 1);


            // The initial heart comes from the liked flag, which keepValues preserves across page
            // loads.
            if (likedFlags[i].equals(
                    "false")) {
                likeIcon.setBackgroundResource(
                        R.mipmap.like_btn_off);
            } else {
                likeIcon.setBackgroundResource(
                        R.mipmap.like_btn_on);
            }

            // This row's heart and count views go to toggleLike, so the toggle and any rollback
            // update this row only.
            likeIcon.setOnClickListener(
                    v -> {
                        toggleLike(finalI, likeIcon, totalLikeCount, v);
                    });

            ImageView bigButton = (ImageView) findViewById(
                    R.id.img_box_big_btn);
            bigButton.setId(i + 1);
            bigButton.setOnClickListener(
                    v -> {
                        showBigImageOnTap(finalI, v);
                    });

            TextView metricSize = (TextView) findViewById(
                    R.id.img_box_img_size);
            metricSize.setId(i + 1);
            // Size line built from the item's height and width in millimetres, shown in that
            // order.
            metricSize.setText(
                    "Approx. H" + heightsMm[i] + " * W" + widthsMm[i] + " mm");

            TextView categoryName = (TextView) findViewById(
                    R.id.img_box_category);
            categoryName.setId(i + 1);
            categoryName.setText(categoryNames[i]);
            // Designer items get the artist category background; all others get the plain one.
            if (designerFlags[i].equals(
                    "true")) {
                categoryName.setBackgroundResource(
                        R.drawable.edge_round_bg_category_artists);
            } else {
                categoryName.setBackgroundResource(
                        R.drawable.edge_round_bg_category);
            }

            //본문설명, 해시테그
            TextView descriptionView = (TextView) findViewById(
                    R.id.img_box_description);
            descriptionView.setId(i + 1);

            // A tag string made only of "#" and the marker comes from an item with no tags: "[]"
            // becomes an empty string, which splits into one empty tag. Such an item shows its
            // description as plain text.
            if (tags[i].equals(
                    "#prinkerkoreasystemtag")) {
                try {
                    descriptionView.setText(
                            descriptions[i]);
                } catch (Exception e) {
                    descriptionView.setText(
                            "");
                }

            } else {
                // Splitting on the marker gives one "#name" entry per tag; for tags cat and dog
                // the pieces are "#cat" and "#dog", and split drops the empty piece after the last
                // marker.
                String[] newTags = tags[i].split(
                        "prinkerkoreasystemtag");
                Spannable span = Spannable.Factory.getInstance()
                        .newSpannable(
                                descriptions[i]);
                String spanStr = span.toString();
                int[] tagStarts = new int[newTags.length];

                // Any failure, such as a tag that is missing from the description so that indexOf
                // returns -1 and setSpan rejects the range, leaves this row's description unset
                // and is logged.
                try {
                    for (int j = 0;
                         j < newTags.length; j++) {
                        // If this tag's first match starts where an earlier tag's span starts, the
                        // search restarts after that match. A repeated "#cat" therefore links its
                        // second occurrence instead of the first one again.
                        int tagStart = spanStr.indexOf(
                                newTags[j]);
                        int tagEnd =
                                tagStart + newTags[j].length();
                        for (int k = 0;
                             k < j; k++) {
                            if (tagStart ==
                                    tagStarts[k]) {
                                tagStart = spanStr.indexOf(
                                        newTags[j],
                                        tagEnd);
                                tagEnd =
                                        tagStart + newTags[j].length();
                                break;
                            }
                        }
                        tagStarts[j] =
                                tagStart;
                        // Drops the leading "#" so the search keyword is the bare tag.
                        final String keyword = newTags[j].substring(
                                1);
                        // Each link opens the search screen with category_id "3" and the tag as
                        // keyword, then finishes this activity. Links are drawn without underline
                        // in #449aff.
                        span.setSpan(
                                new ClickableSpan() {

                                    @Override
                                    public void onClick(
                                            View widget) {
                                        // 검색이동
                                        Intent intent = new Intent(
                                                Artist.this,
                                                Search_Main.class);
                                        intent.putExtra(
                                                "category_id",
                                                "3");
                                        intent.putExtra(
                                                "keyword",
                                                keyword);
                                        Artist.this.startActivity(
                                                intent);
                                        Artist.this.finish();
                                    }

                                    @Override
                                    public void updateDrawState(
                                            TextPaint ds) {
                                        super.updateDrawState(
                                                ds);
                                        ds.setUnderlineText(
                                                false);// 언더라인 삭제
                                        ds.setColor(
                                                Color.parseColor(
                                                        "#449aff"));
                                    }
                                }, tagStart, tagEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    descriptionView.setText(
                            span);
                    // ClickableSpans in a TextView respond to taps only with a LinkMovementMethod
                    // set.
                    descriptionView.setMovementMethod(
                            LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Log.e("TEST","해당 이미지의 태그 이상으로 표시 안함 : "+e);
                }
            }

            // 각각의 이미지 아래 왼쪽부터 회전 버튼
            final ImageView finalDesignItemThumbnail = designItemThumbnail;

            Button rotateButton = (Button) findViewById(
                    R.id.img_box_rotate_btn);
            rotateButton.setId(i + 1);
            // Rotates only this row's thumbnail and flips its flag in rotationFlags.
            rotateButton.setOnClickListener(
                    v -> {
                        toggleRotation(finalI, finalDesignItemThumbnail, v);
                    });

            // 각각의 이미지 아래 prink 버튼
            RelativeLayout bottomButtonGroup = (RelativeLayout)
                    findViewById(
                            R.id.img_box_bottom_btn_group);
            bottomButtonGroup.setId(i + 1);
            FrameLayout prinkButton = (FrameLayout)
                    findViewById(
                            R.id.img_box_prink_btn);
            prinkButton.setId(i + 1);
            // Print tap for this row, throttled in onPrinkClick.
            prinkButton.setOnClickListener(
                    v -> {
                        onPrinkClick(finalI, v);
                    });
            // Blind items have their bottom button group hidden.
            if (blindFlags[i].equals(
                    "true")) {
                bottomButtonGroup.setVisibility(
                        View.GONE);
            }
            // The overlay is shown only when the server's safe mode is "true" and the item is
            // flagged adult; every other row hides it.
            if (MainMenu.isSafeMode.equals(
                    "true") && adultFlags[i].equals(
                    "true")) {
                imageLayer.setVisibility(
                        View.VISIBLE);
            } else {
                imageLayer.setVisibility(
                        View.GONE);
            }
        }

        // Advanced after the page is built, so the next loader call requests the following page
        // and the next populateList starts after these rows.
        pageIndex ++;

        backgroundLayout.requestFocus();

        // A page count that is not a multiple of pageSize means the last page has arrived, so the
        // spinner is hidden. With an exact multiple it stays until the loader sees hasContent
        // "false". Example: pageSize 20 and 45 items give 45 % 20 = 5, so it is hidden.
        if (imageIds.length % MainMenu.pageSize != 0) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the user's lists, skips the one named "Liked Designs", and stores the ids and names
     * as parallel static arrays through comma-joined strings. responseObject arrives as a JSON
     * string and is parsed a second time. If no list remains, splitting "" yields one empty
     * element, not an empty array.
     */
    private class GroupListLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try{
                URL getFolderGroupURL = new URL(StartApp.apiUrl+"/app/lists/my-list?type=list");
                HttpURLConnection connection = (HttpURLConnection) getFolderGroupURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                // Every request in this screen authenticates with MainMenu's access token as a
                // bearer token.
                connection.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);


                // Reading the input stream sends the request. An HTTP error status makes
                // getInputStream throw, so it ends in the catch with the group error toast.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String chunk;
                while ((chunk = br.readLine()) != null) {
                    sb.append(chunk).append("\n");
                }

                Log.e("TEST","Artist -> 리스트 서버 수신 : "+sb.toString());
                JSONObject response = new JSONObject(sb.toString());
                String responseObjectText=response.getString("responseObject");
                JSONObject responseObject = new JSONObject(responseObjectText);
                JSONArray jarray = responseObject.getJSONArray("contents");

                String gIds="";
                String gNames="";
                for(int i=0;i<jarray.length();i++){
                    JSONObject jsonObject = jarray.getJSONObject(i);
                    if(!jsonObject.getString("listName").equals("Liked Designs")){
                        gIds = gIds + jsonObject.getString("listId")+",";
                        // Names are joined with commas, so a comma inside a name would shift
                        // the names against the ids.
                        gNames = gNames+jsonObject.getString("listName").replace(",", " ")+",";
                    }
                }
                // Assigned on the background thread; the UI thread reads them later in the
                // add-to-list dialog.
                groupIds =gIds.split(",");
                groupNames =gNames.split(",");
            }
            catch(Exception e){
                Log.e("TEST","Artist -> group_list_setup : "+e);
                runOnUiThread(() -> {
                    Toast.makeText(Artist.this, "Group Error.", Toast.LENGTH_SHORT).show();
                });
            }

            return null;
        }
    }

    /**
     * Posts the design id to the like endpoint. The reply body is read but not inspected, so only
     * an exception, such as a network error or an HTTP error status, triggers the rollback.
     */
    private class LikeTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is created, right after the tap sets it.
        private final String designId = likeDesignId;
        private final Runnable rollback = likeRollback;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                URL addListURL = new URL(StartApp.apiUrl + "/app/designs/like");
                HttpURLConnection connection = (HttpURLConnection) addListURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // 데이터를 쓰도록 설정
                connection.setRequestMethod("POST");
                // 데이터 작성 타입을 POST로 설정
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject likeRequest = new JSONObject();
                // Uses the id captured at construction, so a later tap on another row cannot
                // change what this request sends.
                likeRequest.put("designId", designId);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
                writer.write(likeRequest.toString());
                writer.flush();

                InputStreamReader inrd = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inrd);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Artist -> 좋아요 서버 수신 에러 : "+e);
                // The rollback touches views, so it is posted to the UI thread.
                if (rollback != null) {
                    runOnUiThread(rollback);
                }
            }

            return null;
        }
    }

    /**
     * Adds selectedDesignId to the list whose id goes in the URL path. A success toast appears
     * only when result is "true" and message is U200 or L200; any other reply, or an exception,
     * shows the network-check toast.
     */
    private class AddToListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                URL addToListURL = new URL(StartApp.apiUrl+"/app/lists/"+selectedGroupId+"/add/design");
                HttpURLConnection connection = (HttpURLConnection) addToListURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selectedDesignId);

                OutputStreamWriter outputStreamWriter =
                        new OutputStreamWriter(connection.getOutputStream());
                PrintWriter printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                // Writes WebView cookies to persistent storage before the reply is read.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();

                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    stringBuilder.append( line ).append( "\n" );
                }

                // Both fields are read before switching to the UI thread; a missing field throws
                // and lands in the catch.
                JSONObject response = new JSONObject(stringBuilder.toString());
                String result = response.getString("result");
                String code = response.getString("message");

                runOnUiThread(() -> {
                    if(result.equals("true")){ // 등록 성공이냐 아니냐?
                        if(code.equals("U200")||code.equals("L200")) {
                            Toast.makeText(Artist.this,
                                    getString(R.string.toast_save_success),
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(Artist.this,
                                    getString(R.string.toast_network_check),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Artist.this,
                                getString(R.string.toast_network_check),
                                Toast.LENGTH_LONG).show();
                    }
                });

            }catch(Exception e){
                Log.e("TEST","ForYou -> Artist -> add_img_to_list : "+e);

                runOnUiThread(() -> {
                    Toast.makeText(Artist.this,
                            getString(R.string.toast_network_check),
                            Toast.LENGTH_LONG).show();
                });
            }
            return null;
        }
    }

    /**
     * Reports selectedDesignId with a fixed default reason text, reads the reply as UTF-8 and
     * shows the outcome dialog on the UI thread.
     */
    private class ReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                URL reportURL = new URL(StartApp.apiUrl + "/app/designs/report");
                HttpURLConnection connection = (HttpURLConnection) reportURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // 데이터를 쓰도록 설정
                connection.setRequestMethod("POST");
                // 데이터 작성 타입을 POST로 설정
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selectedDesignId);
                // The reason is the same fixed text for every report; the user is not asked for
                // one.
                jsonObject.put("reportReason", "부적절한 이미지"); // default

                OutputStreamWriter outputStreamWriter =
                        new OutputStreamWriter(connection.getOutputStream());
                PrintWriter printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();

                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                Log.e("TEST", "ForYou -> Artist -> report_img: "+ stringBuilder.toString());
                JSONObject response = new JSONObject(stringBuilder.toString());
                String result = response.getString("result");
                // Any result text other than "true" shows the failure dialog.
                runOnUiThread(() -> showReportResult(result));
            }catch(Exception e){
                Log.e("TEST","ForYou -> Artist -> report_img : "+e);
                runOnUiThread(() -> showReportResult("false"));
            }
            return null;
        }

        private void showReportResult(String result) {
            // The outcome is shown in a non-cancelable dialog. If the request throws,
            // the failure dialog is shown.
            if (result.equals("true")) { // 등록 성공이냐 아니냐?
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Artist.this,R.style.myDialog);
                alertDialogBuilder
                        .setCancelable(false)
                        .setMessage(R.string.lists_image_modify_report_success)
                        .setNegativeButton(R.string.select_ok,
                                (dialog, id) -> dialog.dismiss()).create();
                alertDialogBuilder.show();
            }
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Artist.this,R.style.myDialog);
                alertDialogBuilder
                        .setCancelable(false)
                        .setMessage(R.string.lists_image_modify_report_failed)
                        .setNegativeButton(R.string.select_ok,
                                (dialog, id) -> dialog.dismiss()).create();
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Sends a DELETE with a JSON body naming selectedDesignId; the reply is read but not checked.
     * Once it has been read, the whole list is cleared and reloaded from page 0. Local like and
     * rotation changes are dropped, because keepValues has nothing to copy from null arrays.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL deleteURL = new URL(StartApp.apiUrl + "/app/designs/delete");
                HttpURLConnection connection = (HttpURLConnection) deleteURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // 데이터를 쓰도록 설정
                connection.setRequestMethod("DELETE");
                // 데이터 작성 타입을 DELETE 설정
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selectedDesignId);

                OutputStreamWriter outputStreamWriter =
                        new OutputStreamWriter(connection.getOutputStream());
                PrintWriter printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();

                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }

                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                isLoadingNextPage = 1;
                runOnUiThread(() -> {
                    // Views are removed and the fields below reset together on the UI thread.
                    // Clearing here lets the reload rebuild the list from item 0.
                    listContainer.removeAllViews(); // 리스트 이미지 노출 부분 초기화
                    //새로운 이미지 목록을 받기 위해 초반 값 재설정
                    pageIndex=0;
                    imageIds = null;
                    descriptions = null;
                    skonPaths = null;
                    thumbnailPaths = null;
                    fileNames = null;
                    categoryNames = null;
                    usernames = null;
                    profileImagePaths = null;
                    likedFlags = null;
                    blindFlags = null;
                    designerFlags = null;
                    adultFlags = null;
                    likeCounts = null;
                    widthsMm = null;
                    heightsMm = null;
                    tags = null;
                    rotationFlags = null;
                    creatorFlags = null;
                    imageIdsCsv = "";
                    descriptionsCsv = "";
                    skonPathsCsv = "";
                    thumbnailPathsCsv = "";
                    fileNamesCsv = "";
                    categoryNamesCsv = "";
                    usernamesCsv = "";
                    profileImagePathsCsv = "";
                    likedFlagsCsv = "";
                    blindFlagsCsv = "";
                    designerFlagsCsv = "";
                    adultFlagsCsv = "";
                    likeCountsCsv = "";
                    widthsMmCsv = "";
                    heightsMmCsv = "";
                    tagsCsv = "";
                    rotationFlagsCsv = "";
                    creatorFlagsCsv = "";

                    // Runs with pageIndex 0 and empty Csv strings, so the first page is fetched
                    // again and rendered from index 0.
                    loadImageList();
                });

            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Artist -> del_img : " + e);
                runOnUiThread(() -> Toast.makeText(Artist.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            }
            return null;
        }
    }

    /**
     * Fetches page pageIndex of size pageSize from the artist recommendation endpoint on
     * StartApp.serverCode, unlike the other tasks, which use apiUrl. When there is content, it
     * appends each item's fields to the Csv strings, re-splits every array, carries local like and
     * rotation state forward, and calls populateList on the UI thread.
     */
    private class ImageListLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // pageIndex is read when the request runs; only populateList and DeleteTask change
                // it.
                URL getListURL = new URL(StartApp.serverCode + "/app/images/recommend/artist?size="+MainMenu.pageSize+"&page="+pageIndex);
                HttpURLConnection connection = (HttpURLConnection) getListURL.openConnection();

                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("content-type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    stringBuilder.append( line + "\n" );
                }
                String receivedData = stringBuilder.toString();
                Log.e("TEST","ForYou -> Artist -> img_list_setup 이미지 정보 : "+receivedData);
                JSONObject response = new JSONObject(receivedData); //받아온 List 데이터 JSONObject에 저장
                // On "false" only the spinner is hidden. The arrays and pageIndex stay as they
                // are, so a later scroll to the bottom requests the same page again.
                String hasContent=response.getString("hasContent");

                // Stored before any rows are built, because populateList reads it to decide which
                // overlays to show.
                MainMenu.isSafeMode =response.getString("isSafeMode");

                /*다음페이지 없을 시 제거 */
                if(hasContent.equals("false")){
                    runOnUiThread(() -> {
                        loadingLayout.setVisibility(View.GONE);
                    });
                }
                else {
                    JSONArray jarray = response.getJSONArray("content");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsonObject = jarray.getJSONObject(i);
                        imageIdsCsv = imageIdsCsv + jsonObject.getString("imageId") + ",";
                        String description = jsonObject.getString("description");
                        // An empty description becomes one space, because split(",") drops
                        // trailing empty fields and would leave the descriptions array one short
                        // when the last item has none. Commas are replaced so they cannot split a
                        // description into two elements.
                        if (description.equals("")) {
                            description = " ";
                        }
                        description = description.replace(","," ");
                        descriptionsCsv = descriptionsCsv + description + ",";
                        skonPathsCsv = skonPathsCsv + jsonObject.getString("skonPath") + ",";
                        thumbnailPathsCsv = thumbnailPathsCsv + jsonObject.getString("thumbnailPath") + ",";
                        fileNamesCsv = fileNamesCsv + jsonObject.getString("filename") + ",";
                        categoryNamesCsv = categoryNamesCsv + jsonObject.getString("categoryName") + ",";
                        usernamesCsv = usernamesCsv + jsonObject.getString("username") + ",";
                        profileImagePathsCsv = profileImagePathsCsv + jsonObject.getString("profileImagePath") + ",";
                        likedFlagsCsv = likedFlagsCsv + jsonObject.getString("isLike") + ",";
                        blindFlagsCsv = blindFlagsCsv + jsonObject.getString("isBlind") + ",";
                        designerFlagsCsv = designerFlagsCsv + jsonObject.getString("isDesigner") + ",";
                        adultFlagsCsv = adultFlagsCsv + jsonObject.getString("isAdult") + ",";
                        likeCountsCsv = likeCountsCsv + jsonObject.getString("totalLike") + ",";
                        widthsMmCsv = widthsMmCsv + jsonObject.getString("widthMm") + ",";
                        heightsMmCsv = heightsMmCsv + jsonObject.getString("heightMm") + ",";

                        // Tags arrive as JSON array text such as ["cat","dog"]. Brackets and
                        // quotes are stripped and each tag is stored as "#", the tag and the
                        // marker, with no comma between tags, so one item's tags stay a single
                        // comma-separated field.
                        String tagsText = jsonObject.getString("tags");
                        tagsText = tagsText.replace("[", "").replace("]", "").replace("\"", "");
                        String[] splitTags = tagsText.split(",");
                        for (int h = 0; h < splitTags.length; h++) {
                            splitTags[h] = "#" + splitTags[h] + "prinkerkoreasystemtag";
                            tagsCsv = tagsCsv + splitTags[h];
                        }
                        tagsCsv = tagsCsv + ",";

                        // Every newly loaded item starts unrotated; earlier rows get their flags
                        // back from keepValues below.
                        rotationFlagsCsv = rotationFlagsCsv + "N,";

                        creatorFlagsCsv = creatorFlagsCsv + jsonObject.getString("isCreator") + ",";
                    }

                    //문자열을 "," 기준으로 문자열 배열로 쪼개기
                    String[] prevLikedFlags = likedFlags, prevLikeCounts = likeCounts, prevRotationFlags = rotationFlags;
                    // Every array is rebuilt from all pages so far, not just the new one;
                    // populateList skips the rows already shown.
                    imageIds = imageIdsCsv.split(",");
                    descriptions = descriptionsCsv.split(",");
                    skonPaths = skonPathsCsv.split(",");
                    thumbnailPaths = thumbnailPathsCsv.split(",");
                    fileNames = fileNamesCsv.split(",");
                    categoryNames = categoryNamesCsv.split(",");
                    usernames = usernamesCsv.split(",");
                    profileImagePaths = profileImagePathsCsv.split(",");
                    likedFlags = likedFlagsCsv.split(",");
                    blindFlags = blindFlagsCsv.split(",");
                    designerFlags = designerFlagsCsv.split(",");
                    adultFlags = adultFlagsCsv.split(",");
                    likeCounts = likeCountsCsv.split(",");
                    widthsMm = widthsMmCsv.split(",");
                    heightsMm = heightsMmCsv.split(",");
                    tags = tagsCsv.split(",");
                    rotationFlags = rotationFlagsCsv.split(",");
                    creatorFlags = creatorFlagsCsv.split(",");
                    // Like and rotation changes on rows already shown live only in the arrays,
                    // so they are carried over into the rebuilt ones.
                    keepValues(prevLikedFlags, likedFlags);
                    keepValues(prevLikeCounts, likeCounts);
                    keepValues(prevRotationFlags, rotationFlags);

                    // Rows are views, so they are built on the UI thread, after all arrays above
                    // are complete.
                    runOnUiThread(() ->{
                        populateList();
                    });

                }

            }
            catch(Exception e){
                // Any failure, on any page, shows the list error toast and leaves the screen for
                // the main menu, restoring MainMenu's markers the same way as a back press.
                Log.e("TEST","ForYou -> Artist -> img_list_setup : "+e);

                runOnUiThread(() -> {
                    Toast.makeText(Artist.this,
                            getString(R.string.toast_list_call_error),
                            Toast.LENGTH_LONG).show();

                    MainMenu.currentActivity = MainMenu.mainMenuActivity;
                    MainMenu.currentScreen = "0";
                    Artist.this.finish();

                    overridePendingTransition(R.anim.mainmenu_slide_left,
                            R.anim.slide_out_left);
                });
            }

            return null;
        }
    }

}
