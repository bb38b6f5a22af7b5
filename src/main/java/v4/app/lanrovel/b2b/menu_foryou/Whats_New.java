/*
 * Shows a screen with three banner images, two videos behind tap-to-play thumbnails that play one
 * at a time, and a paged, endlessly scrolling list of recommended designs. Each design row offers
 * like, rotate, enlarge, add-to-list, delete or report, and print. Each network call runs in its
 * own AsyncTask: the background step reads or writes the activity's fields, then posts UI work
 * back with runOnUiThread. LoadImagesTask appends each page to comma-joined strings and re-splits
 * them into parallel arrays indexed by row position; populateImageList then builds rows only for
 * the newest page and advances page. menuState and the screenBlock overlay record which overlay is
 * open, and back presses or overlay taps close that overlay before the activity can exit.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.net.Uri;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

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

/**
 * Row actions store their target in fields before a task starts, and most tasks read those fields
 * while they run; LikeDesignTask is the exception and copies its inputs when it is constructed.
 */
public class Whats_New extends Activity {

    /**
     * onlineBackground is resized to the display height on every focus change; loadingLayout is
     * shown while a page is built and hidden once a short page arrives or the server reports no
     * content.
     */
    RelativeLayout onlineBackground, loadingLayout;

    Button backButton;

    //Body
    PlayerView playerView1; SimpleExoPlayer exoPlayer1; FrameLayout thumb1;
    /**
     * Each video has its own player, view and thumbnail; a thumbnail covers its player until
     * tapped and comes back when the video ends or the other video is chosen.
     */
    PlayerView playerView2; SimpleExoPlayer exoPlayer2; FrameLayout thumb2;
    RelativeLayout bigImageGroup;
    ImageView bigImage;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    Button bigCloseButton;

    //myList 목록 구성
    String[] imageIds = null;
    /**
     * These parallel arrays, imageIds above included, hold one entry per loaded design in server
     * order, so index i of every array describes row i; each load rebuilds them from the joined
     * strings below, they grow a page at a time, and they are null until the first page arrives.
     */
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] filenames = null;
    String[] categoryNames = null;
    String[] usernames = null;
    String[] profileImagePaths = null;
    String[] isLikes = null;
    String[] isBlinds = null;
    String[] isDesigners = null;
    String[] isAdults = null;
    String[] totalLikes = null;
    String[] widthsMm = null;
    String[] heightsMm = null;
    String[] tags = null;
    String[] rotationStates = null;
    String[] isCreators = null;

    /**
     * Each string gains one comma-terminated value per design across all pages loaded so far, for
     * example "a1,a2," after two designs; descriptions have their commas replaced by spaces first,
     * and a delete resets every string to empty before reloading.
     */
    String imageIdList = "";
    String descriptionList = "";
    String skonPathList = "";
    String thumbnailPathList = "";
    String filenameList = "";
    String categoryNameList = "";
    String usernameList = "";
    String profileImagePathList = "";
    String isLikeList = "";
    String isBlindList = "";
    String isDesignerList = "";
    String isAdultList = "";
    String totalLikeList = "";
    String widthMmList = "";
    String heightMmList = "";
    String tagList = "";
    String rotationStateList = "";
    String isCreatorList = "";

    LinearLayout listLayout;
    ScrollView listScroll;

    /**
     * Elapsed-realtime timestamp of the last print tap that went through, used for the two-second
     * guard in openPrinker.
     */
    private long lastClickTime = 0;
    /**
     * 1 while a scroll-triggered page load is pending, so reaching the bottom again starts no
     * second load; scrolling back above the bottom band resets it to 0, and a delete sets it to 1
     * before reloading.
     */
    int loadingMore = 0;
    /**
     * Zero-based index of the next page to request; populateImageList increments it after adding a
     * page's rows and also starts its loop at page times the page size.
     */
    int page = 0;

    //Bottom Menu 구성
    ImageView screenBlock;
    /**
     * Holds the add-to-list and delete-or-report actions for the row whose menu button was tapped;
     * screenBlock is shown under it and under the enlarged image to catch the taps that close
     * them.
     */
    LinearLayout bottomMenuGroup;

    /**
     * deleteReportGroup deletes when the design is the user's own and reports otherwise;
     * showBottomMenu sets its icon and text to match.
     */
    RelativeLayout addGroup, deleteReportGroup;
    ImageView deleteReportButton;
    TextView deleteReportText;

    /**
     * Design whose heart was tapped last; LikeDesignTask copies it when the task is created.
     */
    String currentDesignId;
    /**
     * Restores the heart and count of the last like tap; it is replaced on every tap and captured
     * by the task created right after.
     */
    Runnable likeRevert;
    /**
     * Set by showBottomMenu and read later by add, delete and report, so it keeps pointing at the
     * last row whose menu was opened.
     */
    String selectedDesignId;
    /**
     * Set from the dialog choice in onGroupSelected; when the chosen name matches no entry, it
     * keeps its earlier value.
     */
    String selectedListId;
    /**
     * Copy of the row's isCreator string; only the exact value "true" means the design is the
     * user's own.
     */
    String isOwner;

    /**
     * Display height in pixels as of the latest focus change; public and static, so it can be read
     * without this instance.
     */
    public static int screenHeight;

    /**
     * Parallel arrays of the user's lists with the list named Liked Designs left out; they stay
     * null until LoadGroupsTask succeeds, and because they are static, a later instance starts
     * with the values an earlier one loaded.
     */
    public static String[] groupIds, groupNames;

    /**
     * Every path that closes an overlay sets it back to "0", and a back press leaves the screen
     * only in state "0".
     */
    String menuState = "0"; //0: Default, 1: Image Click, 2: Bottom Menu Open

    /**
     * Binds views and listeners first, then prepares both players so their videos buffer without
     * playing; the group and design loads started at the end run in parallel and post their
     * results to views bound earlier here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_whats_new);
        overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);

        // Points the shared MainMenu statics at this screen; the back button, a back press with no
        // overlay and a failed list load reset them to the main menu, but leaving through a tag
        // search does not.
        MainMenu.currentActivity = Whats_New.this;
        MainMenu.currentScreen = "whats_new";

        onlineBackground = (RelativeLayout) findViewById(R.id.lists_online_background);
        loadingLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        backButton = (Button) findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(this::exitToMenu);


        //Top Banner
        image1 = (ImageView) findViewById(R.id.whats_new_img_1);
        // Banner images come through Glide from the server base address, cached on disk and kept
        // out of the memory cache.
        Glide.with(Whats_New.this).load(StartApp.serverSuffix+"/IMAGES/NIMBUS_APP_RES/FORYOU/WHATS_NEW/whats_new_img_2_1.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(image1);

        image2 = (ImageView) findViewById(R.id.whats_new_img_2);
        Glide.with(Whats_New.this).load(StartApp.serverSuffix+"/IMAGES/NIMBUS_APP_RES/FORYOU/WHATS_NEW/whats_new_img_2_2.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(image2);

        image3 = (ImageView) findViewById(R.id.whats_new_img_3);
        Glide.with(Whats_New.this).load(StartApp.serverSuffix+"/IMAGES/NIMBUS_APP_RES/FORYOU/WHATS_NEW/whats_new_img_2_3.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(image3);

        // The thumbnail starts visible over the player; a tap on it starts this video and covers
        // and rewinds the other one.
        thumb1 = findViewById(R.id.whats_new_mov_1_thumb);
        thumb1.setVisibility(View.VISIBLE);
        thumb1.setOnClickListener(this::showMovie1);
        playerView1 = (PlayerView) findViewById(R.id.whats_new_mov_1);
        // The video streams over HTTP from the server base address through the progressive source
        // built by buildMediaSource.
        Uri videoUri1 = Uri.parse(StartApp.serverSuffix+"/IMAGES/NIMBUS_APP_RES/FORYOU/WHATS_NEW/whats_new_mov_2_1.mp4");

        // Created with the application context; onDestroy and the exit paths release it.
        exoPlayer1 = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
        playerView1.setPlayer(exoPlayer1);
        MediaSource mediaSource1 = buildMediaSource(videoUri1);

        // The video listener resizes both players and both thumbnails to the video's aspect ratio
        // once the size is known.
        exoPlayer1.addVideoListener(new PlayerVideoListener());
        exoPlayer1.addListener(new Player.EventListener() {
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean b, int playbackState) {
                // When the video ends the thumbnail is put back over this player, and the player
                // gets the same call as when the other video is chosen.
                if (playbackState == Player.STATE_ENDED) {
                    thumb1.setVisibility(View.VISIBLE);
                    exoPlayer1.seekTo(0);
                    exoPlayer1.setPlayWhenReady(false);
                }
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean b, int i) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int i) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Preparing here with resetPosition true and resetState false starts buffering at once;
        // playback begins only when a thumbnail tap sets playWhenReady.
        exoPlayer1.prepare(mediaSource1, true, false);

        thumb2 = findViewById(R.id.whats_new_mov_2_thumb);
        thumb2.setVisibility(View.VISIBLE);
        thumb2.setOnClickListener(this::showMovie2);
        playerView2 = (PlayerView) findViewById(R.id.whats_new_mov_2);
        Uri videoUri2 = Uri.parse(StartApp.serverSuffix+"/IMAGES/NIMBUS_APP_RES/FORYOU/WHATS_NEW/whats_new_mov_2_2.mp4");

        exoPlayer2 = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
        playerView2.setPlayer(exoPlayer2);
        MediaSource mediaSource2 = buildMediaSource(videoUri2);

        exoPlayer2.addVideoListener(new PlayerVideoListener());
        exoPlayer2.addListener(new Player.EventListener() {
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean b, int playbackState) {
                // Same end handling as the first player, applied to the second video and its
                // thumbnail.
                if (playbackState == Player.STATE_ENDED) {
                    thumb2.setVisibility(View.VISIBLE);
                    exoPlayer2.seekTo(0);
                    exoPlayer2.setPlayWhenReady(false);
                }
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean b, int i) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int i) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // The second video is prepared the same way, so both buffer before either is tapped.
        exoPlayer2.prepare(mediaSource2, true, false);

        //Media Play List
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);
        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        // Scroll changes drive paging through onListScrolled.
        listScroll.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(view,scrollX,scrollY,oldScrollX,oldScrollY));

        screenBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        // Both overlays start hidden, which matches menuState starting at "0".
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(this::onScreenBlockClick);

        bottomMenuGroup = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
        bottomMenuGroup.setVisibility(View.GONE);

        addGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
        addGroup.setOnClickListener(this::onAddGroupClick);
        deleteReportGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(this::onDeleteReportClick);
        deleteReportButton = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);

        // A tap anywhere on the enlarged-image group closes it, the same as the close button.
        bigImageGroup = (RelativeLayout) findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        bigImageGroup.setOnClickListener(this::hideBigImage);
        bigImage = (ImageView) findViewById(R.id.img_box_big_img);
        bigCloseButton = (Button) findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(this::closeBigImage);

        //LOAD LIST MODAL
        loadGroups();

        //LOAD IMAGE
        loadImages();

    }

    /**
     * Runs on every gain and loss of focus, so the background is re-forced each time to the full
     * display height; getSize reports the size available to the app, which can leave out system
     * decorations.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        // Width follows the parent; only the height is forced.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        onlineBackground.setLayoutParams(layoutParams);
    }

    /**
     * Releases both players when the activity is destroyed, including when the system destroys it
     * without any exit path having run.
     */
    @Override
    protected void onDestroy() {
        exoPlayer1.release();
        exoPlayer2.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // State "0" exits to the main menu, "1" hides the enlarged image, and "2" slides the
        // bottom menu away.
        if(menuState.equals("0")) {
            exoPlayer1.release();
            exoPlayer2.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
            return;
        }else if(menuState.equals("1")){
            menuState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }else if(menuState.equals("2")){
            menuState = "0";
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(bottomOut);
            bottomMenuGroup.setVisibility(View.GONE);
        }
        // Reached only from the overlay branches, since the exit branch returns first.
        screenBlock.setVisibility(View.GONE);
    }

    // region 백버튼 클릭 이벤트
    private void exitToMenu(View view) {
        // Same exit steps as a back press with no overlay open, but without checking menuState.
        exoPlayer1.release();
        exoPlayer2.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
    }
    // endregion

    private void closeBigImage(View view) {

        // Identical to hideBigImage; this one is bound to the close button, the other to the
        // enlarged-image group.
        menuState = "0";
        bigImageGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

    }

    private void hideBigImage(View view) {

        menuState = "0";
        bigImageGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

    }

    /**
     * Called from onDeleteReportClick when the selected design belongs to the user.
     */
    private void deleteImage() {

        new DeleteDesignTask().execute(null,null,null);

    }

    /**
     * Sends a DELETE whose JSON body names selectedDesignId. On success it empties the list and
     * reloads from the first page, so row positions and the parallel arrays line up again with the
     * server's order.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                URL url = new URL(StartApp.apiUrl+"/app/designs/delete");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("DELETE");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                JSONObject deleteData = new JSONObject();
                deleteData.put("designId", selectedDesignId);

                // The body is flushed here; opening the input stream below sends the request and
                // waits for the reply.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(deleteData.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader reader = new InputStreamReader(httpURLConnection.getInputStream());

                BufferedReader bf = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bf.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                // A rejected delete leaves the list as it is.
                JSONObject response = new JSONObject(sb.toString());
                // optString yields an empty string when result is missing, so only an explicit
                // "false" counts as a rejection, and any other value goes on to the reload.
                if ("false".equals(response.optString("result"))) {
                    runOnUiThread(this::showDeleteError);
                    return null;
                }

                // The view removal is posted to the UI thread because this method runs on a
                // background thread.
                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                loadingMore = 1;
                runOnUiThread(() -> {
                clearList();

                // Deleting resets paging and empties every list, so the reload below starts again
                // from the first page. The list views are cleared and these fields are reset
                // together on the UI thread.
                page = 0;

                imageIds = null;
                descriptions = null;
                skonPaths = null;
                thumbnailPaths = null;
                filenames = null;
                categoryNames = null;
                usernames = null;
                profileImagePaths = null;
                isLikes = null;
                isBlinds = null;
                isDesigners = null;
                isAdults = null;
                totalLikes = null;
                widthsMm = null;
                heightsMm = null;
                tags = null;
                rotationStates = null;
                isCreators = null;

                imageIdList = "";
                descriptionList = "";
                skonPathList = "";
                thumbnailPathList = "";
                filenameList = "";
                categoryNameList = "";
                usernameList = "";
                profileImagePathList = "";
                isLikeList = "";
                isBlindList = "";
                isDesignerList = "";
                isAdultList = "";
                totalLikeList = "";
                widthMmList = "";
                heightMmList = "";
                tagList = "";
                rotationStateList = "";
                isCreatorList = "";

                // Requests page 0 again; its rows are appended to the list emptied just above.
                loadImages();
                });

            } catch (Exception e) {
                // Network failures, HTTP error statuses and unparsable replies all end here with
                // the same toast, and the list is left unchanged.
                Log.e("TEST","ForYou -> Whats_New -> del_img : "+e);
                runOnUiThread(this::showDeleteError);
            }
            return null;
        }

        private void showDeleteError() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_network_check), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Requests the page numbered by page; called from onCreate, from the scroll listener and after
     * a delete.
     */
    private void loadImages() {

        new LoadImagesTask().execute(null,null,null);

    }

    /**
     * Fetches one page of recommended designs, appends it to the joined strings, re-splits every
     * array and hands off to populateImageList on the UI thread; any failure closes the screen.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {

            try {

                // With a page size of 20 and page 2, this asks for size=20&page=2; page is read
                // here on the background thread, before populateImageList increments it.
                URL url = new URL(StartApp.serverCode+"/app/images/recommend/md?size="+MainMenu.pageSize+"&page="+page+"&type=monthly");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // A POST with no request body; the reply is read as UTF-8.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("content-type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                String data =  sb.toString();

                Log.e("TEST","ForYou -> Whats_new -> img_list_setup 이미지 정보 : "+data);

                JSONObject all_imgs = new JSONObject(data);
                // getString throws if hasContent or isSafeMode is missing, which takes the failure
                // path and closes the screen.
                String hasContent = all_imgs.getString("hasContent");
                // The safe-mode flag from each reply is stored in MainMenu and read when the rows
                // are built.
                MainMenu.isSafeMode = all_imgs.getString("isSafeMode");

                // No content ends paging: the loading indicator is hidden and the arrays stay as
                // they were.
                if(hasContent.equals("false")){
                    runOnUiThread(this::hideLoading);
                }else {
                    // Each design appends one comma-terminated value to every joined string, which
                    // is what keeps the split arrays aligned by index.
                    JSONArray contents = all_imgs.getJSONArray("content");

                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject jObject = contents.getJSONObject(i);
                        imageIdList = imageIdList + jObject.getString("imageId") + ",";

                        // An empty description becomes a space because split drops trailing empty
                        // values: "a,," splits to one element but "a, ," to two, so without this
                        // the descriptions array could come out shorter than the others.
                        String img_desc = jObject.getString("description");
                        if (img_desc.equals("")) {
                            img_desc = " ";
                        }
                        // Commas inside the text become spaces so they cannot split one
                        // description into two entries.
                        img_desc = img_desc.replace(",", " ");
                        descriptionList = descriptionList + img_desc + ",";
                        skonPathList = skonPathList + jObject.getString("skonPath") + ",";
                        thumbnailPathList = thumbnailPathList + jObject.getString("thumbnailPath") + ",";
                        filenameList = filenameList + jObject.getString("filename") + ",";
                        categoryNameList = categoryNameList + jObject.getString("categoryName") + ",";
                        usernameList = usernameList + jObject.getString("username") + ",";
                        profileImagePathList = profileImagePathList + jObject.getString("profileImagePath") + ",";
                        isLikeList = isLikeList + jObject.getString("isLike") + ",";
                        isBlindList = isBlindList + jObject.getString("isBlind") + ",";
                        isDesignerList = isDesignerList + jObject.getString("isDesigner") + ",";
                        isAdultList = isAdultList + jObject.getString("isAdult") + ",";
                        totalLikeList = totalLikeList + jObject.getString("totalLike") + ",";
                        widthMmList = widthMmList + jObject.getString("widthMm") + ",";
                        heightMmList = heightMmList + jObject.getString("heightMm") + ",";

                        // The tags value arrives as JSON array text; brackets and quotes are
                        // stripped and the rest is split on commas, so ["cat","dog"] gives cat and
                        // dog.
                        String[] arrTag = jObject.getString("tags").replace("[", "").replace("]", "").replace("\"", "").split(",");
                        for (int j = 0; j < arrTag.length; j++) {
                            // Each tag becomes "#" plus the tag plus the fixed marker suffix, and
                            // one design's tags are concatenated into a single entry. For example,
                            // [] gives just "#" plus the marker, which populateImageList treats as
                            // having no tags.
                            arrTag[j] = "#" + arrTag[j] + "nimbussystemtag";
                            tagList = tagList + arrTag[j];
                        }
                        // One comma per design closes its tag entry.
                        tagList = tagList + ",";

                        // Every design arrives unrotated; keepValues below carries over rotations
                        // already set on earlier rows.
                        rotationStateList = rotationStateList + "N,";
                        isCreatorList = isCreatorList + jObject.getString("isCreator") + ",";
                    }

                    // The old arrays are kept so that user changes on loaded rows (likes, like
                    // counts and rotation) survive the rebuild, because the joined strings still
                    // hold the server's original values for those rows.
                    String[] prevIsLikes = isLikes, prevTotalLikes = totalLikes, prevRotationStates = rotationStates;
                    imageIds = imageIdList.split(",");
                    descriptions = descriptionList.split(",");
                    skonPaths = skonPathList.split(",");
                    thumbnailPaths = thumbnailPathList.split(",");
                    filenames = filenameList.split(",");
                    categoryNames = categoryNameList.split(",");
                    usernames = usernameList.split(",");
                    profileImagePaths = profileImagePathList.split(",");
                    isLikes = isLikeList.split(",");
                    isBlinds = isBlindList.split(",");
                    isDesigners = isDesignerList.split(",");
                    isAdults = isAdultList.split(",");
                    totalLikes = totalLikeList.split(",");
                    widthsMm = widthMmList.split(",");
                    heightsMm = heightMmList.split(",");
                    tags = tagList.split(",");
                    rotationStates = rotationStateList.split(",");
                    isCreators = isCreatorList.split(",");
                    // Old entries overwrite the same positions: 20 old entries copied into a new
                    // array of 40 replace positions 0 to 19 and leave the new page at 20 to 39 as
                    // received.
                    keepValues(prevIsLikes, isLikes);
                    keepValues(prevTotalLikes, totalLikes);
                    keepValues(prevRotationStates, rotationStates);

                    // Row building runs on the UI thread because it creates and changes views.
                    runOnUiThread(this::populateImages);
                }

                return null;

            } catch (Exception e) {
                // Any failure, including a single design missing a field, ends in
                // showListCallError, which closes the screen.
                Log.e("TEST","ForYou -> Whats_new -> img_list_setup : "+e);
                runOnUiThread(this::showListCallError);
            }
            return null;
        }

        private void populateImages() {
            populateImageList();
        }

        private void hideLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Shows an error toast, then leaves the screen with the same steps as the back button.
         */
        private void showListCallError() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_list_call_error), Toast.LENGTH_LONG);
            toast.show();

            exoPlayer1.release();
            exoPlayer2.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
        }

    }

    /**
     * Loads the user's lists for the add-to-list dialog; started once from onCreate.
     */
    private void loadGroups() {

        new LoadGroupsTask().execute(null,null,null);

    }

    /**
     * Fetches the user's lists with a GET, unwraps the responseObject field and stores ids and
     * names as the static parallel arrays.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {

            try{
                URL url = new URL(StartApp.apiUrl+"/app/lists/my-list?type=list");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                Log.e("TEST","Whats_New -> 리스트 서버 수신 : "+sb.toString());

                String data = sb.toString();

                JSONObject jObject = new JSONObject(data);

                // getString returns the text of a nested object as well as a plain string, and the
                // second parse turns either form into an object with a contents array.
                String responseObject = jObject.getString("responseObject");

                JSONObject content = new JSONObject(responseObject);

                JSONArray contents = content.getJSONArray("contents");

                String listIdList = "";
                String listNameList = "";

                for(int i = 0; i < contents.length();i++){
                    JSONObject listObject = contents.getJSONObject(i);

                    // The list named Liked Designs is skipped, so it never appears in the dialog.
                    if(!listObject.getString("listName").equals("Liked Designs")) {
                        listIdList = listIdList + listObject.getString("listId") + ",";
                        // Names are joined with commas, so a comma inside a name would shift the
                        // names against the ids.
                        listNameList = listNameList + listObject.getString("listName").replace(",", " ") + ",";
                    }
                }

                // If no list remains after the filter, both strings are empty and split returns
                // one empty element, so groupNames holds a single empty name.
                groupIds = listIdList.split(",");
                groupNames = listNameList.split(",");
            } catch(Exception e){
                // On failure the static arrays keep whatever they held before, possibly null;
                // onAddGroupClick checks for null.
                Log.e("TEST","Whats_New -> group_list_setup : "+e);
                runOnUiThread(this::showGroupError);
            }

            return null;
        }

        private void showGroupError()
        {
            Toast toast = Toast.makeText(Whats_New.this, "Group Error.", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * A tap on the dimming block closes the current overlay, just as a back press does in states
     * "1" and "2".
     */
    private void onScreenBlockClick(View view) {

        if(menuState.equals("1")) {
            menuState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }else if(menuState.equals("2")){
            menuState = "0";
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(bottomOut);
            bottomMenuGroup.setVisibility(View.GONE);
        }
        screenBlock.setVisibility(View.GONE);

    }

    /**
     * The task created here copies currentDesignId and likeRevert, which toggleLike sets just
     * before calling this.
     */
    private void likeImage() {

        new LikeDesignTask().execute(null,null,null);

    }

    /**
     * Posts a like toggle for one design. The reply body is read and discarded; only an exception,
     * such as a network failure or an HTTP error status, triggers the revert.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is created, right after the tap sets it.
        private final String designId = currentDesignId;
        // Taken when the task is created, right after toggleLike sets it.
        private final Runnable revert = likeRevert;

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                URL url = new URL(StartApp.apiUrl+"/app/designs/like");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                JSONObject designLiked = new JSONObject();
                designLiked.put("designId", designId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(designLiked.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader reader = new InputStreamReader(httpURLConnection.getInputStream());

                BufferedReader bf = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bf.readLine()) != null) {
                    sb.append(line).append("\n");
                }

            } catch (Exception e) {
                Log.e("TEST","ForYou -> Whats_New -> img_like : "+e);
                // The revert runs on the UI thread because it changes views, and it checks by
                // itself that the row still shows the same design.
                if (revert != null) {
                    runOnUiThread(revert);
                }
            }
            return null;
        }
    }

    /**
     * Builds a progressive single-file media source that fetches over HTTP, using a user agent
     * built from the context and the given app name.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "Nimbus");
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent));
        return mediaSourceFactory.createMediaSource(uri);
    }

    /**
     * Maps the tapped dialog entry back to a list id by name; when names repeat, the last matching
     * index wins because the loop does not stop at the first match.
     */
    private void onGroupSelected(ArrayAdapter arrayAdapter, DialogInterface dialog, int which) {

        try {
            String strName = arrayAdapter.getItem(which).toString();
            for (int i = 0; i < groupNames.length; i++) {
                if (strName.equals(groupNames[i])) {
                    selectedListId = groupIds[i];
                }
            }

            // Runs whether or not a name matched; without a match, selectedListId still holds the
            // previous choice.
            addImageToList();
        } catch(Exception e) {
            Toast toast = Toast.makeText(Whats_New.this, "Please Refresh List.", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    private void addImageToList() {

        new AddToListTask().execute(null,null,null);

    }

    /**
     * Adds selectedDesignId to selectedListId. Success needs result "true" plus message U200 or
     * L200; any other combination, and any exception, shows the network-check toast.
     */
    private class AddToListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                URL url = new URL(StartApp.apiUrl+"/app/lists/"+selectedListId+"/add/design");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                JSONObject addImageToList = new JSONObject();
                addImageToList.put("designId", selectedDesignId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(addImageToList.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader reader = new InputStreamReader(httpURLConnection.getInputStream());

                BufferedReader bf = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bf.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                // getString throws if result or message is missing, which leads through the catch
                // to the network-check toast.
                JSONObject response = new JSONObject(sb.toString());

                String result = response.getString("result");
                String message = response.getString("message");

                runOnUiThread(() -> {
                    if(result.equals("true")){
                        if(message.equals("U200") || message.equals("L200")){
                            showAddSuccess();
                        }else {
                            showAddFailed();
                        }
                    }else{
                        showAddFailedNetwork();
                    }
                });

            } catch (Exception e) {
                Log.e("TEST","ForYou -> Whats_New -> add_img_to_list : "+e);

                runOnUiThread(this::showAddError);
            }
            return null;
        }

        private void showAddError() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_network_check), Toast.LENGTH_LONG);
            toast.show();
        }

        private void showAddSuccess() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_save_success), Toast.LENGTH_LONG);
            toast.show();
        }

        private void showAddFailed() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_network_check), Toast.LENGTH_LONG);
            toast.show();
        }

        private void showAddFailedNetwork() {
            Toast toast = Toast.makeText(Whats_New.this, Whats_New.this.getString(R.string.toast_network_check), Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Removes every row; rows rebuilt afterwards start again from index 0, so their i+1 ids start
     * over.
     */
    private void clearList() {
        listLayout.removeAllViews();
    }

    /**
     * Copies the overlapping prefix of from into to, so a change the user made at position i
     * survives when a page is appended; when from is null, as before the first page or after a
     * delete, nothing is copied.
     */
    private static void keepValues(String[] from, String[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    /**
     * Used when the selected design is not the user's own.
     */
    private void reportImage() {

        new ReportDesignTask().execute(null,null,null);

    }

    /**
     * Posts a report and shows a non-cancelable dialog with the outcome; an exception shows the
     * same failure dialog as a "false" result.
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                URL url = new URL(StartApp.apiUrl+"/app/designs/report");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);

                JSONObject reportData = new JSONObject();
                reportData.put("designId", selectedDesignId);
                // The reason text is fixed; the user is not asked for one.
                reportData.put("reportReason", "부적절한 이미지");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(reportData.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader reader = new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8);

                BufferedReader bf = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bf.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                Log.e("TEST","ForYou -> Whats_New -> report_img: "+sb.toString());

                JSONObject response = new JSONObject(sb.toString());

                String result = response.getString("result");

                runOnUiThread(() -> showReportResult(result));

            } catch (Exception e) {
                Log.e("TEST","ForYou -> Whats_New -> report_img : "+e);
                runOnUiThread(() -> showReportResult("false"));
            }
            return null;
        }

        /**
         * Only the exact string "true" counts as success; neither dialog can be cancelled, so its
         * OK button closes it.
         */
        private void showReportResult(String result) {
            if(result.equals("true")){
                AlertDialog.Builder dlg = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
                dlg.setCancelable(false);
                dlg.setMessage(R.string.lists_image_modify_report_success);
                dlg.setNegativeButton(R.string.select_ok,
                        (dialog, which) -> dialog.dismiss()).create();
                dlg.show();
            }else{
                AlertDialog.Builder dlg = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
                dlg.setCancelable(false);
                dlg.setMessage(R.string.lists_image_modify_report_failed);
                dlg.setNegativeButton(R.string.select_ok,
                        (dialog, which) -> dialog.dismiss()).create();
                dlg.show();
            }
        }

    }

    /**
     * Closes the bottom menu first, then offers the user's lists; the design added is
     * selectedDesignId as set by showBottomMenu.
     */
    private void onAddGroupClick(View view) {

        menuState = "0";
        Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(bottomOut);
        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

        AlertDialog.Builder groupSelectDlg = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
        groupSelectDlg.setTitle("Select Group");

        // Uses the single-choice dialog row layout; tapping an entry calls onGroupSelected
        // straight away.
        ArrayAdapter<String> selectGroupAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

        // groupNames is null until LoadGroupsTask succeeds; in that case the dialog is not shown
        // and the user is asked to refresh.
        if (groupNames == null) {
            Toast.makeText(Whats_New.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            return;
        }

        for(int i = 0; i < groupNames.length; i++){
            selectGroupAdapter.add(groupNames[i]);
        }

        groupSelectDlg.setAdapter(selectGroupAdapter, (dialog, which) -> onGroupSelected(selectGroupAdapter, dialog, which));
        groupSelectDlg.show();

    }

    /**
     * Closes the bottom menu and acts on the selected design with no confirmation dialog: delete
     * when it is the user's own, report otherwise.
     */
    private void onDeleteReportClick(View view) {

        menuState = "0";
        Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(bottomOut);
        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

        // isOwner was taken from isCreators in showBottomMenu; only the exact string "true"
        // selects delete.
        if (isOwner.equals("true")) {
            deleteImage();
        } else {
            reportImage();
        }

    }

    /**
     * Builds rows for the newest page only, from index page times the page size to the end of the
     * arrays, then advances page. It runs on the UI thread after LoadImagesTask has rebuilt the
     * arrays.
     */
    public void populateImageList() {

        // image의 개수만큼 box 생성
        Log.e("TEST","ForYou -> Whats_new -> img_button_list 개수 : "+thumbnailPaths.length);

        // The indicator is shown for the build and stays visible afterwards unless this page came
        // back short.
        loadingLayout.setVisibility(View.VISIBLE);

        // With a page size of 20, after the second page the arrays hold 40 entries and page is 1,
        // so this builds rows 20 to 39.
        for(int i = page * MainMenu.pageSize; i < imageIds.length; i++){
            final int position = i;

            // Each row is a new DesignItemView appended to the list; its child views are then
            // found through the activity by their layout ids.
            DesignItemView designItemView = new DesignItemView(getApplicationContext());
            listLayout.addView(designItemView);

            // Each found view is renamed to i+1 at once, so earlier rows no longer match these
            // layout ids and the next row's lookups skip them; row 0's views all get id 1, row 1's
            // get id 2, and so on.
            RelativeLayout imgBox = (RelativeLayout) findViewById(R.id.img_box);
            imgBox.setId(i+1);
            final RelativeLayout imgBoxSafeBox = (RelativeLayout) findViewById(R.id.img_box_safebox);
            imgBoxSafeBox.setId(i+1);

            // Keeps the safe box at the image box's height after every layout, so the cover
            // follows the row as its image loads and resizes.
            ViewTreeObserver vto = imgBox.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A row that is no longer in the window stops listening.
                    if (!imgBox.isAttachedToWindow()) {
                        if (vto.isAlive()) vto.removeOnGlobalLayoutListener(this);
                        return;
                    }
                    // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                    if (imgBoxSafeBox.getLayoutParams().height != imgBox.getHeight()) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgBox.getHeight());
                        imgBoxSafeBox.setLayoutParams(layoutParams);
                    }
                }
            });

            // The empty listener makes the safe box clickable, so taps on it are consumed instead
            // of reaching the image underneath.
            imgBoxSafeBox.setOnClickListener(view -> {
                //DO NOTHING
            });

            RelativeLayout imgBoxSafeUnlockGroup = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
            imgBoxSafeUnlockGroup.setId(i+1);
            imgBoxSafeUnlockGroup.setOnClickListener(this::openUserCheck);

            ImageView profileImg = (ImageView) findViewById(R.id.profile_img);
            profileImg.setId(i+1);
            // Profile and design images load from the URLs the server sent, showing a thumbnail at
            // 2 percent of full size first, with disk caching and no memory cache.
            Glide.with(getApplicationContext()).load(profileImagePaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(profileImg);

            TextView profileUsernameTxt = (TextView) findViewById(R.id.profile_username);
            profileUsernameTxt.setId(i+1);
            profileUsernameTxt.setText(usernames[i]);

            Button imgBoxModifyBtn = (Button) findViewById(R.id.lists_img_modify_btn);
            imgBoxModifyBtn.setId(i+1);
            // The menu, image, heart, enlarge, rotate and print handlers all capture position, the
            // row's index into the parallel arrays.
            imgBoxModifyBtn.setOnClickListener(view -> showBottomMenu(position,view));

            ImageView imgBoxImg = (ImageView) findViewById(R.id.img_box_img);
            imgBoxImg.setId(i+1);
            Glide.with(getApplicationContext()).load(thumbnailPaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imgBoxImg);
            imgBoxImg.setOnClickListener(view -> showBigImage(position,view));

            // When MainMenu.deviceModel equals this value, the row image and the shared enlarged
            // image are drawn in grayscale through a zero-saturation color matrix.
            if(MainMenu.deviceModel.equals("PKCL")){
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

                imgBoxImg.setColorFilter(filter);
                // The filter on the shared enlarged image is set again for every row, with the
                // same effect each time.
                bigImage.setColorFilter(filter);
            }

            TextView imgBoxTotalLikeText = (TextView) findViewById(R.id.img_box_total_like);
            imgBoxTotalLikeText.setId(i+1);
            // Only "0" and "1" take the singular label; for example "5" becomes "5 Likes".
            if (totalLikes[position].equals("0") || totalLikes[position].equals("1")) {
                imgBoxTotalLikeText.setText(totalLikes[position] + " Like");
            } else {
                imgBoxTotalLikeText.setText(totalLikes[position] + " Likes");
            }

            ImageView imgBoxHeartBtn = (ImageView) findViewById(R.id.img_box_heart_btn);
            imgBoxHeartBtn.setId(i+1);
            // Any value other than "false" shows the heart as on.
            if (isLikes[i].equals("false")) {
                imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_off);
            } else {
                imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_on);
            }

            imgBoxHeartBtn.setOnClickListener(view -> toggleLike(position,imgBoxHeartBtn,imgBoxTotalLikeText,view));
            ImageView imgBoxBigBtn = (ImageView) findViewById(R.id.img_box_big_btn);
            imgBoxBigBtn.setId(i+1);
            imgBoxBigBtn.setOnClickListener(view -> openBigImage(position,view));
            TextView imgBoxImgSize = (TextView) findViewById(R.id.img_box_img_size);
            imgBoxImgSize.setId(i+1);
            // Height comes before width: heightMm 120 and widthMm 80 give "Approx. H120 * W80 mm".
            imgBoxImgSize.setText("Approx. H" + heightsMm[i] + " * W" + widthsMm[i] + " mm");

            TextView imgBoxCategory = (TextView) findViewById(R.id.img_box_category);
            imgBoxCategory.setId(i+1);
            imgBoxCategory.setText(categoryNames[i]);

            // Designs by designers get the alternate category background.
            if (isDesigners[i].equals("true")) {
                imgBoxCategory.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            }else{
                imgBoxCategory.setBackgroundResource(R.drawable.edge_round_bg_category);
            }

            Button imgBoxRotateBtn = (Button) findViewById(R.id.img_box_rotate_btn);
            imgBoxRotateBtn.setId(i+1);
            imgBoxRotateBtn.setOnClickListener(view -> toggleRotation(position,imgBoxImg,view));

            RelativeLayout imgBoxBottomBtnGroup = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
            imgBoxBottomBtnGroup.setId(i+1);

            FrameLayout imgBoxPrinkBtn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
            imgBoxPrinkBtn.setId(i+1);
            // The print button hands this row's file and path to the print flow in MainMenu.
            imgBoxPrinkBtn.setOnClickListener(view -> openPrinker(position,view));

            TextView imgBoxDescription = (TextView) findViewById(R.id.img_box_description);
            imgBoxDescription.setId(i+1);

            // LoadImagesTask produces exactly this string for a design with an empty tag array, so
            // the plain description is shown without links.
            if(tags[i].equals("#nimbussystemtag")){
                try{
                    imgBoxDescription.setText(descriptions[i]);
                }catch(Exception e){
                    imgBoxDescription.setText("");
                }
            }else{

                // Splitting on the marker gives the tags with their leading #, such as "#cat" and
                // "#dog".
                String[] splitTags = tags[i].split("nimbussystemtag");

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(descriptions[i]);

                String source = spannable.toString();
                // Records where each earlier tag's link began, so a repeated tag links its next
                // occurrence instead of the same text twice.
                int[] startPos = new int[splitTags.length];

                try {

                    for (int j = 0; j < splitTags.length; j++) {
                        // nStart is -1 when the tag text does not occur in the description;
                        // setSpan then throws, and the catch leaves this row's description unset.
                        int nStart = source.indexOf(splitTags[j]);
                        int nEnd = nStart + splitTags[j].length();

                        // If this match starts where an earlier link starts, the search resumes
                        // after it: with "#cat #cat" and two #cat tags, the second finds position
                        // 5. Only one retry is made, because of the break.
                        for (int k = 0; k < j; k++) {
                            if (nStart == startPos[k]) {
                                nStart = source.indexOf(splitTags[j], nEnd);
                                nEnd = nStart + splitTags[j].length();
                                break;
                            }
                        }

                        startPos[j] = nStart;

                        // substring(1) drops the leading #, so the search keyword for "#cat" is
                        // "cat".
                        String tag = splitTags[j].substring(1);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A tag tap releases both players and replaces this screen with
                                // the search screen, passing category id "3" and the keyword.
                                exoPlayer1.release();
                                exoPlayer2.release();
                                Intent searchIntent = new Intent(Whats_New.this, Search_Main.class);
                                searchIntent.putExtra("category_id", "3");
                                searchIntent.putExtra("keyword", tag);
                                startActivity(searchIntent);
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Links are drawn in a fixed blue with no underline.
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };

                        spannable.setSpan(clickableSpan, nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    imgBoxDescription.setText(spannable);
                    // LinkMovementMethod routes taps on the text to the clickable spans.
                    imgBoxDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }catch(Exception e){
                    Log.e("TEST","해당 이미지의 태그 이상으로 표시 안함 : "+e);
                }

            }

            // Blinded designs lose the whole bottom button group.
            if(isBlinds[i].equals("true")) {
                imgBoxBottomBtnGroup.setVisibility(View.GONE);
            }

            // The safe box covers a row only when both the server's safe-mode flag and the
            // design's adult flag are "true".
            if(MainMenu.isSafeMode.equals("true")) {

                if(isAdults[i].equals("true")){
                    imgBoxSafeBox.setVisibility(View.VISIBLE);
                } else {
                    imgBoxSafeBox.setVisibility(View.GONE);
                }
            } else {
                imgBoxSafeBox.setVisibility(View.GONE);
            }

        }

        // page advances only after the rows are built, so the next request asks for the following
        // page.
        page++;
        onlineBackground.requestFocus();
        // A page shorter than the page size marks the end and hides the indicator. With size 20,
        // 45 entries leave a remainder of 5 and hide it, while exactly 40 keep it shown until a
        // further request returns no content.
        if(imageIds.length % MainMenu.pageSize != 0) {
            loadingLayout.setVisibility(View.GONE);
        }

    }

    private void openUserCheck(View view) {

        Intent userCheckIntent = new Intent(Whats_New.this, Setting_User_Check.class);
        startActivity(userCheckIntent);

    }

    /**
     * Passes this row's design to the print flow in MainMenu and clicks its print button. Taps
     * within 2000 ms of the last accepted one are ignored, and lastClickTime is updated only for
     * accepted taps.
     */
    private void openPrinker(int i,View view) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
            return;
        }

        MainMenu.printRotation = rotationStates[i];
        // The print file name is the filename plus the rotation flag, such as "abc_N", or "abc_R"
        // once the row was turned with the rotate button.
        MainMenu.printFileName = filenames[i] + "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[i];
        MainMenu.printImageId = imageIds[i];
        // The analytics event name includes the design id.
        MainMenu.analytics.logEvent("Banner_MD_Pick_Prink_"+imageIds[i],MainMenu.analyticsParams);
        MainMenu.prinkButton.performClick();

        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Starts one page load per arrival near the bottom: within 50 pixels of the end the first call
     * sets loadingMore and loads, and later calls do nothing until the view scrolls back up.
     */
    private void onListScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // With a content bottom of 5000 and a view height of 1800, loading starts once scrollY
        // exceeds 3150.
        if (listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight() - 50) {
            if(loadingMore == 0) {
                loadingMore = 1;
                loadImages();
            }
        }else {
            loadingMore = 0;
        }
    }

    /**
     * Flips the row's rotation flag between N and R and turns the image 180 degrees to match;
     * openPrinker sends this flag.
     */
    private void toggleRotation(int i, ImageView imgBoxImg, View view) {

        if(rotationStates[i].equals("N")){
            rotationStates[i] = "R";
            imgBoxImg.setRotation(180);
        }else{
            rotationStates[i] = "N";
            imgBoxImg.setRotation(0);
        }

    }

    /**
     * Same as showBigImage but bound to the enlarge button; the enlarged view loads the same
     * thumbnailPaths URL as the row image.
     */
    private void openBigImage(int i,View view) {

        menuState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(thumbnailPaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);

    }

    /**
     * Updates the heart and count at once, then sends the request; if the request fails, the
     * captured revert restores the old state.
     */
    private void toggleLike(int i, ImageView imgBoxHeartBtn, TextView imgBoxTotalLikeText, View view) {

        // The old values and the design id are captured before the change, so the revert can
        // restore them and notice a rebuilt list.
        String previousLike = isLikes[i], previousTotal = totalLikes[i], likedId = imageIds[i];
        // the stored count may carry NumberFormat grouping separators, strip them before parsing
        if (isLikes[i].equals("false")) {
            isLikes[i] = "true";
            // For example, "1,234" loses its separator, parses to 1234, becomes 1235 and is
            // formatted back as "1,235" in a locale that groups with commas.
            totalLikes[i] = NumberFormat.getInstance().format(Integer.parseInt(totalLikes[i].replaceAll("[^\\p{Nd}-]", "")) + 1);
            imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_on);
            if (totalLikes[i].equals("0") || totalLikes[i].equals("1")) {
                imgBoxTotalLikeText.setText(totalLikes[i] + " Like");
            } else {
                imgBoxTotalLikeText.setText(totalLikes[i] + " Likes");
            }
        } else {
            isLikes[i] = "false";
            // Unliking uses the same parse and subtracts one.
            totalLikes[i] = NumberFormat.getInstance().format(Integer.parseInt(totalLikes[i].replaceAll("[^\\p{Nd}-]", "")) - 1);
            imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_off);
            if (totalLikes[i].equals("0") || totalLikes[i].equals("1")) {
                imgBoxTotalLikeText.setText(totalLikes[i] + " Like");
            } else {
                imgBoxTotalLikeText.setText(totalLikes[i] + " Likes");
            }
        }

        // Both currentDesignId and likeRevert must be set before likeImage, because the task
        // copies them when it is constructed.
        currentDesignId = imageIds[i];
        // A failed request restores the previous heart and count.
        likeRevert = () -> {
            // Does nothing if the arrays were cleared or rebuilt so that index i no longer holds
            // the liked design, for example after a delete reloaded the list.
            if (imageIds == null || i >= imageIds.length || !imageIds[i].equals(likedId)) return;
            isLikes[i] = previousLike;
            totalLikes[i] = previousTotal;
            imgBoxHeartBtn.setBackgroundResource(previousLike.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
            imgBoxTotalLikeText.setText(previousTotal + (previousTotal.equals("0") || previousTotal.equals("1") ? " Like" : " Likes"));
        };

        likeImage();

    }

    /**
     * Bound to the row image; puts the overlay into state "1".
     */
    private void showBigImage(int i,View view) {

        menuState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(thumbnailPaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);

    }

    /**
     * Records the design that add, delete or report will act on, then slides the menu in over the
     * screen block and sets state "2".
     */
    private void showBottomMenu(int i,View view){

        selectedDesignId = imageIds[i];
        isOwner = isCreators[i];

        menuState = "2";
        Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenuGroup.startAnimation(bottomIn);
        bottomMenuGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        // The icon and label read delete for the user's own design and report otherwise, matching
        // the choice in onDeleteReportClick.
        if (isOwner.equals("true")) {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        } else {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }

    }

    /**
     * Uncovers and starts the first video with its controls shown.
     */
    private void showMovie1(View view) {
        thumb1.setVisibility(View.GONE);
        exoPlayer1.setPlayWhenReady(true);
        playerView1.setUseController(true);
        playerView1.showController();
        // Showing one video puts the other one's thumbnail back and stops it at its start (paused,
        // so that it can play again), so only one video is uncovered at a time.
        thumb2.setVisibility(View.VISIBLE);
        exoPlayer2.seekTo(0);
        exoPlayer2.setPlayWhenReady(false);
    }

    /**
     * Mirror of showMovie1 for the second video.
     */
    private void showMovie2(View view) {
        thumb2.setVisibility(View.GONE);
        exoPlayer2.setPlayWhenReady(true);
        playerView2.setUseController(true);
        playerView2.showController();
        thumb1.setVisibility(View.VISIBLE);
        exoPlayer1.seekTo(0);
        exoPlayer1.setPlayWhenReady(false);
    }

    /**
     * Both players register an instance, so a size report from either one reshapes both videos and
     * both thumbnails.
     */
    private class PlayerVideoListener implements VideoListener {

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        /**
         * Receives the video's pixel size and uses playerView1's current width.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
            // Keeps the video's aspect ratio at the view's width using integer division: a
            // 1920x1080 video in a 1080-pixel-wide view gives 1080*1080/1920 = 607.
            int scaledHeight = playerView1.getWidth()*height/width;

            // both players and thumbnails share the size computed from the first player
            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(playerView1.getWidth(), scaledHeight);
            playerView1.setLayoutParams(playerParams);
            thumb1.setLayoutParams(playerParams);
            playerView2.setLayoutParams(playerParams);
            thumb2.setLayoutParams(playerParams);
        }

    }

}
