/*
 * Shows one saved list of designs as a paged, scrolling column of cards, and lets the user like,
 * rotate, enlarge, prink, add to another list, remove, delete or report each design. onCreate
 * wires the fixed controls and starts GroupListTask and ImageListTask. Each ImageListTask appends
 * one page's fields to comma-joined accumulators, splits them into parallel arrays indexed across
 * all pages, and posts renderImageList, which builds cards only for the newest page and then
 * advances pageIndex. Scrolling near the bottom asks for the next page, guarded by scrollLoading
 * and pageRequestPending. The viewState string records which overlay is open, so the back key and
 * the dim layer close the right one. The delete tasks clear the cards and every accumulated value
 * before reloading from page 0, and the menus pass their target to the tasks through
 * selectedDesignId, selectedListId and isOwnDesign.
 */
package v4.app.lanrovel.b2b.menu_lists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.Spanned;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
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

/**
 * Keeps one set of parallel arrays in which index i of every array describes the same design, so a
 * card built at position i reads all of its fields with that same i.
 */
public class Lists_Online extends Activity {
    /*
    * viewState 0: 일반상태 / 1: 큰이미지 뷰 상태 / 2:그룹메뉴 상태 / 3:이미지 수정메뉴 상태
    */

    public static String[] groupIds, groupNames;
    /**
     * File name per loaded design, split from filenamesCsv; the prink button joins it with that
     * design's rotation state.
     */
    String[] filenames;
    /**
     * Copies of the intent extras; groupId and groupName are taken from the first two.
     */
    StringBuffer groupIdBuffer, groupNameBuffer, offlineBuffer;
    RelativeLayout progressLayoutTest, imageLoadingLayout, backgroundLayout;
    ImageView blockScreen, deleteReportButton, bigImage;
    LinearLayout imageListContainer, bottomMenuGroupList, bottomMenuGroupImg;
    ProgressBar progressBar;
    TextView progressText, removeListText, deleteReportText;
    RelativeLayout listEditGroup, offlineGroup, shareGroup, bigImageLayout, modifyRemoveListGroup, addGroupLayout, deleteReportGroup;
    Button backButton, modifyListButton, bigCloseButton;
    ScrollView listScroll;


    /**
     * Static, set in onCreate from the extras; groupId goes into the page URL and the
     * remove-from-list URL, and groupName into the title and the remove label.
     */
    static public String groupId, groupName;
    /**
     * Display height in pixels, stored each time window focus changes.
     */
    public static int screenHeight;
    static public Activity currentActivity;
    public static TextView listNameText;

    /**
     * Value shown by the offline progress bar; each tick of the offline runnable adds one to it.
     */
    int progressCount = 0;
    /**
     * Created with the activity on the UI thread, so runnables posted to it run there and may
     * update views.
     */
    private final Handler handler = new Handler();
    String viewState = "0";
    /**
     * Values passed from a tap to a task: likedDesignId feeds LikeDesignTask, selectedDesignId
     * feeds the add, remove, delete and report tasks, and selectedListId feeds the add-to-list
     * request.
     */
    String likedDesignId, selectedDesignId, selectedListId;
    Runnable likeRevert; // set by the heart tap; restores the row if the like request fails
    /**
     * Creator flag of the design whose menu was opened last; "true" makes the menu delete the
     * design, any other value reports it.
     */
    String isOwnDesign;
    /**
     * Parallel per-design arrays, rebuilt from the accumulators after every page and set back to
     * null by the delete tasks before a reload.
     */
    String[] designIds = null;
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] categoryNames = null;
    String[] usernames = null;
    String[] profileImagePaths = null;
    String[] likeStates = null;
    String[] blindFlags = null;
    String[] designerFlags = null;
    String[] adultFlags = null;
    String[] likeCounts = null;
    String[] widthMm = null;
    String[] heightMm = null;
    String[] tags = null;
    String[] rotationStates = null;
    String[] creatorFlags = null;
    /**
     * Comma-joined accumulators for every page loaded so far; a value containing a comma would
     * shift every later entry after the split, so descriptions and list names have commas replaced
     * with spaces.
     */
    String imageIdsCsv = "";
    String descriptionsCsv = "";
    String skonPathsCsv = "";
    String thumbnailPathsCsv = "";
    String filenamesCsv = "";
    String categoriesCsv = "";
    String usernamesCsv = "";
    String profileImagePathsCsv = "";
    String likeFlagsCsv = "";
    String blindFlagsCsv = "";
    String designerFlagsCsv = "";
    String adultFlagsCsv = "";
    String likeCountsCsv = "";
    String widthsCsv = "";
    String heightsCsv = "";
    String tagsCsv = "";
    String rotationsCsv = "";
    String creatorFlagsCsv = "";

    /**
     * elapsedRealtime of the last accepted prink tap, used for the 2000 ms repeat guard.
     */
    private long lastClickTime = 0;
    /**
     * Set to 1 when a bottom-of-scroll load fires and reset to 0 only when the scroll leaves the
     * last 50 px, so lingering at the bottom fires one load.
     */
    int scrollLoading = 0;
    /**
     * Set when a scroll load starts and cleared once that page is rendered or comes back empty,
     * so returning to the bottom meanwhile does not request the same page again.
     */
    boolean pageRequestPending = false;
    /**
     * Next page to request; renderImageList also starts building at index pageIndex times
     * MainMenu.pageSize.
     */
    int pageIndex = 0;

    /**
     * Closes the overlay named by viewState and hides the dim layer; with no overlay open it
     * returns to the main menu's lists screen and finishes.
     */
    @Override
    public void onBackPressed() {
        if (viewState.equals("1")) {
            viewState = "0";
            bigImageLayout.setVisibility(View.GONE);
        } else if (viewState.equals("2")) {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupList.startAnimation(animation);
            bottomMenuGroupList.setVisibility(View.GONE);
        }else if (viewState.equals("3")) {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupImg.startAnimation(animation);
            bottomMenuGroupImg.setVisibility(View.GONE);
        }else {
            // Exit path: MainMenu's current screen is reset and its lists button clicked before
            // finishing, the same steps as the back button.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";

            MainMenu.listsMenuButton.performClick();

            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            // The return skips the block-screen line below, which only the overlay branches need.
            return;
        }
        blockScreen.setVisibility(View.GONE);
    }

    /**
     * Binds every control, hides the overlays, then starts the group-list and first-page requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_online);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // MainMenu.currentActivity and currentScreen point at this screen until one of the exit
        // paths resets them to the main menu.
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "lists";
        currentActivity = this;

        backgroundLayout = findViewById(R.id.lists_online_background);
        Intent intent = getIntent();

        // Each extra must be present: new StringBuffer(null) throws NullPointerException and
        // onCreate would stop here.
        groupIdBuffer = new StringBuffer(intent.getExtras().getString("group_id"));
        groupId = groupIdBuffer.toString();

        groupNameBuffer = new StringBuffer(intent.getExtras().getString("group_name"));
        groupName = groupNameBuffer.toString();

        offlineBuffer = new StringBuffer(intent.getExtras().getString("group_isOffline"));
        offlineBuffer.toString();

        imageLoadingLayout = findViewById(R.id.progressbar_layout_imgloading);

        backButton = findViewById(R.id.lists_back_btn);
        // Same exit steps as the last branch of onBackPressed, taken without checking for an open
        // overlay.
        backButton.setOnClickListener(view -> {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";

            MainMenu.listsMenuButton.performClick();

            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        });

        imageListContainer =  findViewById(R.id.P_mylist_list);

        listScroll = findViewById(R.id.lists_list_scroll);
        // Example: with the content bottom at 3000 px and a 1000 px viewport, a load fires once
        // scrollY passes 1950 (3000 - 1000 - 50).
        listScroll.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if(listScroll.getScrollY() > listScroll.getChildAt(0).getBottom()-listScroll.getHeight() - 50) {		// 제일아래 50px 전에 도달시 콜
                // pageRequestPending stops a second request while this page is still out;
                // pageIndex advances only after rendering, so a second task would ask for the same
                // page.
                if(scrollLoading == 0 && !pageRequestPending) {
                    scrollLoading = 1;
                    pageRequestPending = true;
                    loadImageList();
                }
            }else {
                // Leaving the bottom zone re-arms the trigger for the next visit.
                scrollLoading = 0;
            }
        });

        blockScreen = findViewById(R.id.Lists_screen_block);
        blockScreen.setVisibility(View.GONE);
        // The dim layer closes whichever overlay is open; in state "0" the tap returns early and
        // the layer is left as it is.
        blockScreen.setOnClickListener(view -> {
            if(viewState.equals("1")){
                viewState = "0";
                bigImageLayout.setVisibility(View.GONE);
            }else if(viewState.equals("2")){
                viewState = "0";

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                bottomMenuGroupList.startAnimation(animation);
                bottomMenuGroupList.setVisibility(View.GONE);
            }else if(viewState.equals("3")){
                viewState = "0";

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                bottomMenuGroupImg.startAnimation(animation);
                bottomMenuGroupImg.setVisibility(View.GONE);
            }else {
                return;
            }
            blockScreen.setVisibility(View.GONE);
        });

        listNameText = findViewById(R.id.lists_list_name);
        listNameText.setText(groupName);

        modifyListButton = findViewById(R.id.lists_list_modify_btn);
        modifyListButton.setOnClickListener(view -> {
            Intent modifyIntent = new Intent(Lists_Online.this, Lists_Modify.class);
            startActivity(modifyIntent);
        });

        bottomMenuGroupList = findViewById(R.id.lists_bottom_menu_group_list);
        bottomMenuGroupList.setVisibility(View.GONE);
        listEditGroup = findViewById(R.id.lists_list_edit_group);
        if(groupName.equals("Liked Designs")){ // 좋아요 리스트 수정시키면 안됨
            listEditGroup.setVisibility(View.GONE);
        }
        // Closes the list menu and resets viewState to "0" before opening Lists_Modify.
        listEditGroup.setOnClickListener(view -> {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupList.startAnimation(animation);

            bottomMenuGroupList.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);

            Intent modifyIntent = new Intent(this, Lists_Modify.class);
            startActivity(modifyIntent);
        });

        progressLayoutTest = findViewById(R.id.progressbar_layout_test);
        progressLayoutTest.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressbar_2);
        progressBar.setMax(100);
        progressText = findViewById(R.id.progressbar_layout_txt);
        progressText.setText("필요한 파일을 다운로드 중입니다...(0 / 100)");
        offlineGroup = findViewById(R.id.lists_list_offline_group);
        offlineGroup.setVisibility(View.GONE);
        // Asks for confirmation; on OK it shows the progress layout and starts a runnable 1000 ms
        // later.
        offlineGroup.setOnClickListener(view -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,R.style.myDialog);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage("이 리스트로 오프라인 모드를 시작하시겠습니까?");

            dialogBuilder.setPositiveButton(getString(R.string.select_ok),(dialog, which) -> {
                progressLayoutTest.setVisibility(View.VISIBLE);
                // The runnable reposts itself through handler every 1000 ms, closing the list menu
                // and adding one to progressCount on each run, so the text reads (1 / 100), (2 /
                // 100) and so on.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewState = "0";

                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                        bottomMenuGroupList.startAnimation(animation);

                        bottomMenuGroupList.setVisibility(View.GONE);
                        blockScreen.setVisibility(View.GONE);
                        progressBar.setProgress(++progressCount);
                        progressText.setText("필요한 파일을 다운로드 중입니다...(" + progressCount + " / 100" + ")");
                        handler.postDelayed(this, 1000);
                    }
                }, 1000);

                dialog.dismiss();

            });
            dialogBuilder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            dialogBuilder.create();
            dialogBuilder.show();
        });

        shareGroup = findViewById(R.id.lists_list_share_group);
        shareGroup.setVisibility(View.GONE);
        // Only closes the list menu; the row starts hidden.
        shareGroup.setOnClickListener(view -> {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupList.startAnimation(animation);

            bottomMenuGroupList.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
        });

        bottomMenuGroupImg = findViewById(R.id.lists_bottom_menu_group_img);
        bottomMenuGroupImg.setVisibility(View.GONE);

        modifyRemoveListGroup = findViewById(R.id.lists_img_modify_remove_list_group);
        // Like the edit row, the remove row is hidden when the list is named Liked Designs.
        if(groupName.equals("Liked Designs")){
            modifyRemoveListGroup.setVisibility(View.GONE);
        }
        // Closes the image menu, then removes selectedDesignId from this list; the task reloads
        // the cards once the request completes.
        modifyRemoveListGroup.setOnClickListener(view -> {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupImg.startAnimation(animation);

            bottomMenuGroupImg.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
            deleteDesignFromList();
        });
        removeListText = findViewById(R.id.lists_img_remove_list_txt);
        // Label built from two string resources around the list name.
        removeListText.setText(getString(R.string.lists_image_modify_remove_list_front_txt) + " " + groupName + getString(R.string.lists_image_modify_remove_list_back_txt));
        addGroupLayout = findViewById(R.id.lists_img_modify_add_group);
        // groupNames is filled by GroupListTask; while it is null, because that request has not
        // finished or failed, the user is only told to refresh.
        addGroupLayout.setOnClickListener(view -> {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupImg.startAnimation(animation);

            bottomMenuGroupImg.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);

            if (groupNames == null) {
                Toast.makeText(Lists_Online.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
                return;
            }
            final AlertDialog.Builder groupDialogBuilder = new AlertDialog.Builder(this, R.style.myDialog);
            groupDialogBuilder.setTitle("Select Group");
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);
            // Dialog rows follow the order of groupNames, which matches groupIds index by index.
            for (int i = 0; i < groupNames.length; i++) {
                arrayAdapter.add(groupNames[i]);
            }
            groupDialogBuilder.setAdapter(arrayAdapter, (dialog, which) -> {
                try {
                    String strName = arrayAdapter.getItem(which);

                    // The loop has no break, so if two lists share a name the later one's id is
                    // chosen; any exception in this block turns into the refresh toast.
                    for (int j = 0; j < groupNames.length; j++) {
                        if (strName.equals(groupNames[j])) {
                            selectedListId = groupIds[j];
                        }
                    }

                    addDesignToList();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(Lists_Online.this, "Please Refresh List.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            groupDialogBuilder.show();
        });
        deleteReportGroup = findViewById(R.id.lists_img_modify_delete_n_report_group);
        // isOwnDesign is set by a card's modify button, the only place that opens this menu;
        // "true" deletes the design, any other value reports it.
        deleteReportGroup.setOnClickListener(view -> {
            viewState = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroupImg.startAnimation(animation);

            bottomMenuGroupImg.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);

            if(isOwnDesign.equals("true")){
                deleteDesign();
            }else{
                reportDesign();
            }
        });
        deleteReportButton = findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = findViewById(R.id.lists_img_modify_delete_n_report_txt);

        bigImageLayout = findViewById(R.id.img_box_big_group);
        bigImageLayout.setVisibility(View.GONE);
        // A tap anywhere on the enlarged view closes it, the same as the close button.
        bigImageLayout.setOnClickListener(view -> {
            viewState = "0";
            bigImageLayout.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
        });

        bigImage = findViewById(R.id.img_box_big_img);

        bigCloseButton = findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(view -> {
            viewState = "0";
            bigImageLayout.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
        });

        // AsyncTask.execute queues tasks on one serial background executor, so the group list
        // request completes before the first page request starts.
        loadGroupList();
        loadImageList();

    }

    /**
     * Fixes the background layout's height to the display height in pixels on each focus change
     * and keeps that height in screenHeight.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display disp = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        screenHeight = size.y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(params);
    }

    private void loadGroupList(){
        Lists_Online.GroupListTask groupListTask = new Lists_Online.GroupListTask();
        groupListTask.execute(null, null, null);
    }

    /**
     * Each call starts a new task for page pageIndex; the scroll guard and the delete tasks keep
     * two page requests from overlapping.
     */
    private void loadImageList(){
        Lists_Online.ImageListTask imageListTask = new Lists_Online.ImageListTask();
        imageListTask.execute(null, null, null);
    }

    /**
     * Builds cards for indices pageIndex × pageSize up to the end of the arrays, which is only the
     * newest page, then advances pageIndex. Example: with pageSize 20 and a second page of 20, the
     * arrays hold 40 entries, i runs from 20 to 39 and the cards are numbered 21 to 40. It must
     * run on the UI thread after ImageListTask has rebuilt the arrays.
     */
    public void renderImageList() {
        int index = pageIndex * MainMenu.pageSize;

        Log.e("TEST","Lists_Online -> img_button_list 개수 : " + thumbnailPaths.length);

        // The loading footer shows while cards are added; the end of this method hides it only
        // after a partial page.
        imageLoadingLayout.setVisibility(View.VISIBLE);

        for (int i = pageIndex * MainMenu.pageSize; i < designIds.length; i++) {

            // Each card's views are found by their layout ids; as soon as a view is found its id
            // is replaced by the card number, so the next card's lookup for that id cannot return
            // this card's view.
            DesignItemView itemView = new DesignItemView(getApplicationContext());
            imageListContainer.addView(itemView);

            RelativeLayout imageBox = findViewById(R.id.img_box);
            // Every view of one card gets the same number; only this line increments it.
            imageBox.setId(++index);

            RelativeLayout safeBox = findViewById(R.id.img_box_safebox);
            safeBox.setId(index);

            // Sizes the safe box to the card's laid-out height so the cover spans the whole card.
            // This runs on each layout pass until the card is detached.
            ViewTreeObserver.OnGlobalLayoutListener safeBoxLayoutListener = () -> {
                // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                if (safeBox.getLayoutParams().height == imageBox.getHeight()) {
                    return;
                }
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = imageBox.getHeight();
                RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(width,height);
                safeBox.setLayoutParams(parm);
            };
            imageBox.getViewTreeObserver().addOnGlobalLayoutListener(safeBoxLayoutListener);
            // Removing the listener on detach ends the layout callbacks once the card is cleared
            // by a delete reload.
            imageBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(safeBoxLayoutListener);
                }
            });
            // An empty listener makes the cover clickable, so taps on it stop here and do not
            // reach the card beneath.
            safeBox.setOnClickListener(view -> {
            });

            RelativeLayout img_box_safebox_unlock_btn_group = findViewById(R.id.img_box_safebox_unlock_btn_group);
            img_box_safebox_unlock_btn_group.setId(index);
            // The cover's unlock button opens Setting_User_Check.
            img_box_safebox_unlock_btn_group.setOnClickListener(view -> {
                Intent intent = new Intent(Lists_Online.this, Setting_User_Check.class);
                startActivity(intent);
            });

            ImageView profileImage = findViewById(R.id.profile_img);
            profileImage.setId(index);
            // Glide shows a copy at 2% of the target size first, then the full image, and caches
            // both the source and the resized result on disk.
            Glide.with(getApplicationContext()).load(profileImagePaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);

            TextView usernameText = findViewById(R.id.profile_username);
            usernameText.setId(index);
            usernameText.setText(usernames[i]);

            Button modifyButton = findViewById(R.id.lists_img_modify_btn);
            modifyButton.setId(index);
            // Copied into an effectively final local because a lambda cannot capture the loop
            // variable i, which changes each pass.
            int Index0 = i;
            // Records the design the image menu acts on and whether the user created it, opens the
            // menu in state "3", and swaps the icon and label between delete and report.
            modifyButton.setOnClickListener(view -> {
                selectedDesignId = designIds[Index0];
                isOwnDesign = creatorFlags[Index0];
                viewState = "3";

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
                bottomMenuGroupImg.startAnimation(animation);

                bottomMenuGroupImg.setVisibility(View.VISIBLE);
                blockScreen.setVisibility(View.VISIBLE);
                if(isOwnDesign.equals("true")){
                    deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
                    deleteReportText.setText(R.string.lists_image_modify_delete);
                }else{
                    deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
                    deleteReportText.setText(R.string.lists_image_modify_report);
                }
            });

            final ImageView design = findViewById(R.id.img_box_img);
            design.setId(index);
            Glide.with(getApplicationContext()).load(thumbnailPaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).into(design);
            // Opens the enlarged view in state "1"; bigImage is one view shared by every card and
            // is reloaded on each tap.
            design.setOnClickListener(view -> {
                viewState = "1";

                bigImageLayout.setVisibility(View.VISIBLE);
                blockScreen.setVisibility(View.VISIBLE);

                Glide.with(getApplicationContext()).load(thumbnailPaths[Index0]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImage);

            });
            // For device model PKCL the thumbnail and the shared big image are drawn with
            // saturation 0, which is grayscale.
            if (MainMenu.deviceModel.equals("PKCL")) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                design.setColorFilter(filter);
                bigImage.setColorFilter(filter);
            }

            final TextView likeCount = findViewById(R.id.img_box_total_like);
            likeCount.setId(index);
            // Exact string match: "0" and "1" take "Like", every other text such as "2" or "1,000"
            // takes "Likes".
            if(likeCounts[i].equals("0")||likeCounts[i].equals("1")) {
                likeCount.setText(likeCounts[i] + " Like");
            }else{
                likeCount.setText(likeCounts[i] + " Likes");
            }

            ImageView heartButton = findViewById(R.id.img_box_heart_btn);
            heartButton.setId(index);
            // Any value other than "false" shows the filled heart.
            if(likeStates[i].equals("false")) {
                heartButton.setBackgroundResource(R.mipmap.like_btn_off);
            }else{
                heartButton.setBackgroundResource(R.mipmap.like_btn_on);
            }
            int Index = i;
            // The heart and count change locally before the server call, and a failed LikeDesignTask
            // reverts them. For example, "4" becomes "5" on like and goes back to "4" on unlike.
            heartButton.setOnClickListener(view -> {
                // The old flag and count are saved before the change so likeRevert can put them
                // back.
                String previousFlag = likeStates[Index];
                String previousTotal = likeCounts[Index];
                if(likeStates[Index].equals("false")) {
                    likeStates[Index] = "true";
                    // The count is parsed after removing every character except decimal digits and
                    // '-', then formatted with the default locale's grouping: "1,234" parses to
                    // 1234, and "999" plus one becomes 1000, shown as "1,000" in a locale such as
                    // English.
                    likeCounts[Index] = NumberFormat.getInstance().format(Integer.parseInt(likeCounts[Index].replaceAll("[^\\p{Nd}-]", ""))+1);
                    heartButton.setBackgroundResource(R.mipmap.like_btn_on);
                }else{
                    likeStates[Index] = "false";
                    likeCounts[Index] = NumberFormat.getInstance().format(Integer.parseInt(likeCounts[Index].replaceAll("[^\\p{Nd}-]", ""))-1);
                    heartButton.setBackgroundResource(R.mipmap.like_btn_off);
                }

                // Same singular and plural rule as the initial label, applied to the new count.
                if(likeCounts[Index].equals("0")||likeCounts[Index].equals("1")) {
                    likeCount.setText(likeCounts[Index] + " Like");
                }else{
                    likeCount.setText(likeCounts[Index] + " Likes");
                }

                likedDesignId = designIds[Index];
                // likedId pins the design for likeRevert, which only restores the row if index
                // Index still holds it, because a delete reload may have nulled or refilled the
                // arrays before the request fails.
                String likedId = likedDesignId;
                likeRevert = () -> {
                    if (designIds == null || Index >= designIds.length || !designIds[Index].equals(likedId)) {
                        return;
                    }
                    likeStates[Index] = previousFlag;
                    likeCounts[Index] = previousTotal;
                    heartButton.setBackgroundResource(previousFlag.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
                    likeCount.setText(previousTotal + (previousTotal.equals("0") || previousTotal.equals("1") ? " Like" : " Likes"));
                };
                // LikeDesignTask copies likedDesignId and likeRevert when it is constructed here,
                // so a later tap on another heart does not change what this request reverts.
                likeDesign();
            });

            ImageView bigButton = findViewById(R.id.img_box_big_btn);
            bigButton.setId(index);
            // Same as tapping the thumbnail: opens the enlarged view with this card's image.
            bigButton.setOnClickListener(view -> {
                viewState = "1";

                bigImageLayout.setVisibility(View.VISIBLE);
                blockScreen.setVisibility(View.VISIBLE);

                Glide.with(getApplicationContext()).load(thumbnailPaths[Index]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImage);

            });

            TextView sizeText = findViewById(R.id.img_box_img_size);
            sizeText.setId(index);
            // Height comes first, for example "Approx. H120 * W80 mm".
            sizeText.setText("Approx. H" + heightMm[i] + " * " + "W" + widthMm[i] + " mm");

            TextView categoryText = findViewById(R.id.img_box_category);
            categoryText.setId(index);
            categoryText.setText(categoryNames[i]);

            // Designer uploads get a different category badge background.
            if(designerFlags[i].equals("true")) {
                categoryText.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            }else {
                categoryText.setBackgroundResource(R.drawable.edge_round_bg_category);
            }

            TextView descriptionText = findViewById(R.id.img_box_description);
            descriptionText.setId(index);

            // A design with no tags arrives as [] and ImageListTask stores it as the single entry
            // "#" plus the marker, so this exact value means no tags and the description is shown
            // as plain text.
            if(tags[i].equals("#examplecorpsystemtag")) {
                try {
                    descriptionText.setText(descriptions[i]);
                } catch (Exception e) {
                    descriptionText.setText("");
                }
            }else{
                // Splitting on the marker gives the tags with their '#': "#cat" marker "#dog"
                // marker yields ["#cat", "#dog"], since split drops the trailing empty string.
                // Each tag is then found in the description and made a clickable span.
                String[] tagArray = tags[i].split("examplecorpsystemtag");
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String fullText = spannable.toString();
                int[] textIndex = new int[tagArray.length];

                try {
                    for (int k = 0; k < tagArray.length; k++) {
                        int j = 0;
                        // A tag missing from the text gives start -1, setSpan then throws, and the
                        // catch below logs it, so this card's description is not set.
                        int start = fullText.indexOf(tagArray[k]);
                        int end = start + tagArray[k].length();

                        // 같은 태그가 이미 표시된 위치면 다음 위치를 찾음
                        for (j = 0; j < k; j++){
                            // Example: tags "#cat" and "#cat" again; the second indexOf returns
                            // the first one's start, so the search restarts after its end. A
                            // position is corrected at most once per tag.
                            if(start == textIndex[j]){
                                start = fullText.indexOf(tagArray[k], end);
                                end = start + tagArray[k].length();
                                break;
                            }
                        }

                        textIndex[k] = start;
                         // The search keyword is the tag without its leading '#'.
                         String tagString = tagArray[k].substring(1);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                // A tag tap opens Search_Main with category_id "3" and the
                                // keyword, and finishes this screen.
                                Intent intent = new Intent(Lists_Online.this, Search_Main.class);
                                intent.putExtra("category_id","3");
                                intent.putExtra("keyword",tagString);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //링크 부분 스타일 정의 재정의
                                //예로 링크 텍스트 밑줄 없애기, 텍스트 컬러 바꾸기

                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    descriptionText.setText(spannable);
                    descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            Button rotateButton = findViewById(R.id.img_box_rotate_btn);
            rotateButton.setId(index);
            int rotate = i;
            // Toggles between "N" and "R" and turns the thumbnail 180 degrees; rotationStates
            // keeps the choice for the prink button and through later page loads.
            rotateButton.setOnClickListener(view -> {
                if(rotationStates[rotate].equals("N")) {
                    rotationStates[rotate] = "R";
                    design.setRotation(180);
                }else{
                    rotationStates[rotate] = "N";
                    design.setRotation(0);
                }
            });

            RelativeLayout buttonGroup = findViewById(R.id.img_box_bottom_btn_group);
            buttonGroup.setId(index);

            FrameLayout prinkButton = findViewById(R.id.img_box_prink_btn);
            prinkButton.setId(index);
            int prink = i;
            // Taps within 2000 ms of the last accepted one are ignored. The design's rotation,
            // file name, skon path and id go into MainMenu's print fields, a file "abc" in state
            // "R" becoming "abc_R", an analytics event is logged, and MainMenu.prinkButton is
            // clicked to continue there.
            prinkButton.setOnClickListener(view -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                    return;
                }
                MainMenu.printRotation = rotationStates[prink];
                MainMenu.printFileName = filenames[prink] + "_" + MainMenu.printRotation;
                MainMenu.printSkonPath = skonPaths[prink];
                MainMenu.printImageId = designIds[prink];
                MainMenu.analytics.logEvent("Lists_Prink_"+designIds[prink],MainMenu.analyticsParams);
                MainMenu.prinkButton.performClick();
                lastClickTime = SystemClock.elapsedRealtime();
            });

            // Blind designs keep their card but lose the bottom button group.
            if(blindFlags[i].equals("true")) {
                buttonGroup.setVisibility(View.GONE);
            }

            // The cover shows only when the last reply reported safe mode "true" and this design
            // is marked adult.
            if(MainMenu.isSafeMode.equals("true")&&adultFlags[i].equals("true")){
                safeBox.setVisibility(View.VISIBLE);
            }else{
                safeBox.setVisibility(View.GONE);
            }


        }

        // Advancing here, after the cards exist, makes the next ImageListTask request the
        // following page; the pending flag is cleared in the same step.
        pageIndex++;
        pageRequestPending = false;

        backgroundLayout.requestFocus();
        // A remainder means a partial page, so no more pages follow: 45 designs at pageSize 20
        // leave 5 and the footer hides. An exact multiple such as 40 keeps it showing until a
        // later request returns hasContent false.
        if((designIds.length % MainMenu.pageSize) != 0){
            imageLoadingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the user's lists into the static groupIds and groupNames for the add-to-list dialog.
     * Both are built in the same loop, so index j pairs an id with its name; a comma in a name is
     * replaced by a space.
     */
    private class GroupListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sends a GET with the bearer token, reads the body line by line, and parses
         * responseObject again from its text to reach contents.
         */
        @Override
        protected Void doInBackground(Void... unused) {

            String tempGroupIds = "";
            String tempGroupnames = "";
            String targetUrl = StartApp.apiUrl + "/app/lists/my-list?type=list";

            HttpURLConnection conn = null;
            try {

                URL url = new URL(targetUrl);

                if (url != null) {

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream());

                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");

                    }

                    Log.e("TEST", "Lists_Online -> 그룹 리스트 서버 수신 : " + builder.toString());

                    JSONObject json = new JSONObject(builder.toString());
                    JSONObject responseObject = new JSONObject(json.getString("responseObject"));
                    JSONArray jsonArray = responseObject.getJSONArray("contents");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject schObject = jsonArray.getJSONObject(i);

                        // Liked Designs is left out of the choices.
                        if(!schObject.getString("listName").equals("Liked Designs")) {
                            tempGroupIds = tempGroupIds + schObject.getString("listId") + ",";
                            // Ids and names are appended in the same step so they stay aligned; a
                            // comma in a name becomes a space because the joined names are split
                            // on commas.
                            tempGroupnames = tempGroupnames + schObject.getString("listName").replace(",", " ") + ",";
                        }
                    }

                    // split drops trailing empty strings, so the final comma adds no entry; with
                    // nothing appended the result is a single empty string.
                    groupIds = tempGroupIds.split(",");

                    groupNames = tempGroupnames.split(",");

                }

            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> group_list_setup : " + e);
                // A failure leaves groupNames as it was, so the add dialog keeps asking for a
                // refresh if it was never filled.
                runOnUiThread(() -> {
                    Toast.makeText(Lists_Online.this,"Group Error.", Toast.LENGTH_SHORT).show();
                });
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    /**
     * Fetches page pageIndex of this list's designs, appends them to the accumulators, rebuilds
     * the arrays and posts renderImageList; any failure closes the screen.
     */
    private class ImageListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {

            // The page number is read when the task runs, before renderImageList advances it; for
            // example pageSize 20 and pageIndex 2 request size=20&page=2.
            String targetUrl = StartApp.serverCode + "/app/groups/" + groupId + "/images?size=" + MainMenu.pageSize + "&page=" + pageIndex;

            HttpURLConnection conn = null;
            try {

                URL url = new URL(targetUrl);

                if (url != null) {

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // A POST whose parameters are all in the query string; no body is written.
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("content-type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");

                    }

                    String jsonStr = builder.toString();

                    Log.e("TEST", "Lists_Online -> img_list_setup 이미지 정보 : " + jsonStr);

                    JSONObject json = new JSONObject(jsonStr);

                    String hasContent = json.getString("hasContent");

                    // Safe mode is updated from every reply, including an empty page, before the
                    // hasContent check.
                    MainMenu.isSafeMode = json.getString("isSafeMode");

                    // An empty page clears the pending flag and hides the footer but leaves
                    // pageIndex alone, so a later scroll asks for the same page again.
                    if(hasContent.equals("false")){
                        runOnUiThread(() -> {
                            pageRequestPending = false;
                            imageLoadingLayout.setVisibility(View.GONE);
                        });
                    }else {
                        JSONArray jsonArray = json.getJSONArray("content");

                        String[] tagArray;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject schObject = jsonArray.getJSONObject(i);
                            imageIdsCsv = imageIdsCsv + schObject.getString("imageId") + ",";

                            // An empty description becomes a space: split drops trailing empty
                            // strings, so an empty last field would make descriptions shorter than
                            // designIds. Commas become spaces for the same split.
                            String description = schObject.getString("description").equals("") ? " " : schObject.getString("description");
                            description = description.replace(",", " ");
                            descriptionsCsv = descriptionsCsv + description + ",";

                            skonPathsCsv = skonPathsCsv + schObject.getString("skonPath") + ",";

                            thumbnailPathsCsv = thumbnailPathsCsv + schObject.getString("thumbnailPath") + ",";

                            filenamesCsv = filenamesCsv + schObject.getString("filename") + ",";

                            categoriesCsv = categoriesCsv + schObject.getString("categoryName") + ",";

                            usernamesCsv = usernamesCsv + schObject.getString("username") + ",";

                            profileImagePathsCsv = profileImagePathsCsv + schObject.getString("profileImagePath") + ",";

                            likeFlagsCsv = likeFlagsCsv + schObject.getString("isLike") + ",";

                            blindFlagsCsv = blindFlagsCsv + schObject.getString("isBlind") + ",";

                            designerFlagsCsv = designerFlagsCsv + schObject.getString("isDesigner") + ",";

                            adultFlagsCsv = adultFlagsCsv + schObject.getString("isAdult") + ",";

                            likeCountsCsv = likeCountsCsv + schObject.getString("totalLike") + ",";

                            widthsCsv = widthsCsv + schObject.getString("widthMm") + ",";
                            heightsCsv = heightsCsv + schObject.getString("heightMm") + ",";

                            // tags arrives as array text: ["cat","dog"] loses its brackets and
                            // quotes to become cat,dog, and each tag is stored as "#" + tag + the
                            // marker with nothing between tags, so this design's field reads
                            // "#cat" marker "#dog" marker.
                            tagArray = (schObject.getString("tags").replace("[","").replace("]","").replace("\"","")).split(",");

                            for(int k=0;k<tagArray.length;k++) {
                                tagArray[k] = "#" + tagArray[k]+"examplecorpsystemtag";
                                tagsCsv = tagsCsv + tagArray[k];
                            }
                            tagsCsv = tagsCsv + ",";

                            // Every design starts unrotated; only the local arrays record rotate
                            // taps.
                            rotationsCsv = rotationsCsv + "N" + ",";

                            creatorFlagsCsv = creatorFlagsCsv + schObject.getString("isCreator") + ",";

                        }
                        // Arrays are split after the loop, from the full accumulators, so they
                        // cover all pages. Like and rotation taps live only in the arrays, so they
                        // are carried over.
                        String[] prevLikeStates = likeStates, prevLikeCounts = likeCounts, prevRotationStates = rotationStates;
                        designIds = imageIdsCsv.split(",");
                        descriptions = descriptionsCsv.split(",");
                        skonPaths = skonPathsCsv.split(",");
                        thumbnailPaths = thumbnailPathsCsv.split(",");
                        filenames = filenamesCsv.split(",");
                        categoryNames = categoriesCsv.split(",");
                        usernames = usernamesCsv.split(",");
                        profileImagePaths = profileImagePathsCsv.split(",");
                        likeStates = likeFlagsCsv.split(",");
                        blindFlags = blindFlagsCsv.split(",");
                        designerFlags = designerFlagsCsv.split(",");
                        adultFlags = adultFlagsCsv.split(",");
                        likeCounts = likeCountsCsv.split(",");
                        widthMm = widthsCsv.split(",");
                        heightMm = heightsCsv.split(",");
                        tags = tagsCsv.split(",");
                        rotationStates = rotationsCsv.split(",");
                        creatorFlags = creatorFlagsCsv.split(",");
                        // Example: a like on item 3 changed likeStates[3] to "true" and
                        // likeCounts[3] from "4" to "5", while the accumulators still hold "false"
                        // and "4"; copying the old arrays over the first entries keeps the tap.
                        keepValues(prevLikeStates, likeStates);
                        keepValues(prevLikeCounts, likeCounts);
                        keepValues(prevRotationStates, rotationStates);

                        // Posted to the UI thread because views may only be touched there.
                        runOnUiThread(() -> {
                            renderImageList();
                        });
                    }

                }

            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> img_list_setup : " + e);
                // Any failure, such as an HTTP error status that makes getInputStream throw or a
                // missing JSON field, shows the error toast and returns to the main menu.
                runOnUiThread(() -> {
                    Toast.makeText(Lists_Online.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
                    MainMenu.currentActivity = MainMenu.mainMenuActivity;
                    MainMenu.currentScreen = "0";
                    finish();
                    overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

                });
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    /**
     * Copies the first min(from.length, to.length) entries of from over to; a null from, on the
     * first page or after a reset, copies nothing, and entries past from's length keep the server
     * values.
     */
    private static void keepValues(String[] from, String[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    private void likeDesign(){
        Lists_Online.LikeDesignTask likeDesignTask = new Lists_Online.LikeDesignTask();
        likeDesignTask.execute(null, null, null);
    }

    /**
     * Sends likedDesignId to the like endpoint. The reply is only logged, because the heart
     * already changed locally; a failed request restores the row with likeRevert.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {
        // Both are taken when the task is created, right after the tap sets them.
        private final String designId = likedDesignId;
        private final Runnable revert = likeRevert;

        /**
         * An error status makes HttpURLConnection.getInputStream throw, so a server rejection also
         * reaches the catch and reverts the heart.
         */
        protected Void doInBackground(final Void... unused) {

            String targetUrl = StartApp.apiUrl + "/app/designs/like";

            HttpURLConnection conn = null;
            try {
                URL url = new URL(targetUrl);

                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();     // 접속
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);                         // InputStream 으로 서버로 부터 응답을 받겠다는 의미
                    conn.setDoOutput(true);                       // OutputStream 으로 POST 데이터를 넘겨주겠다는 의미
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    JSONObject json = new JSONObject();
                    // The body is a JSON object holding only designId.
                    json.put("designId", designId);

                    OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                    PrintWriter bufferWriter = new PrintWriter(outputStream);

                    bufferWriter.write(json.toString());
                    bufferWriter.flush();

                    // CookieManager.flush writes the WebView cookie store to storage before the
                    // reply is read.
                    CookieManager.getInstance().flush();
                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");
                    }

                    Log.e("TEST","Lists_Online -> img_like: "+builder.toString());
                }


            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> img_like : " + e);

                // revert changes views, so it runs on the UI thread together with the toast.
                runOnUiThread(
                        () -> {
                            revert.run();
                            Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                );
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    private void addDesignToList(){
        Lists_Online.AddDesignToListTask addDesignToListTask = new Lists_Online.AddDesignToListTask();
        addDesignToListTask.execute(null, null, null);
    }

    /**
     * Adds selectedDesignId to the list chosen in the dialog, selectedListId, and reports the
     * outcome by toast.
     */
    private class AddDesignToListTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(final Void... unused) {

            HttpURLConnection conn = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/lists/" + selectedListId + "/add/design");

                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();     // 접속
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);                         // InputStream 으로 서버로 부터 응답을 받겠다는 의미
                    conn.setDoOutput(true);                       // OutputStream 으로 POST 데이터를 넘겨주겠다는 의미
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    JSONObject json = new JSONObject();
                    json.put("designId", selectedDesignId);

                    OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                    PrintWriter bufferWriter = new PrintWriter(outputStream);

                    bufferWriter.write(json.toString());
                    bufferWriter.flush();

                    CookieManager.getInstance().flush();
                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");
                    }

                    JSONObject json_object = new JSONObject(builder.toString());

                    // getString throws when result or message is missing, which ends in the catch
                    // and its network toast.
                    String result = json_object.getString("result");
                    String message = json_object.getString("message");
                    runOnUiThread(() -> {
                        // Success needs result "true" and message "U200" or "L200"; every other
                        // combination shows the network-check toast.
                        if (result.equals("true")) {
                            if (message.equals("U200") || message.equals("L200")){
                                Toast.makeText(Lists_Online.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                    });

                }


            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> add_img_to_list : " + e);
                runOnUiThread(() -> {
                    Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    private void deleteDesignFromList(){
        Lists_Online.DeleteDesignFromListTask deleteDesignTask = new Lists_Online.DeleteDesignFromListTask();
        deleteDesignTask.execute(null, null, null);
    }

    /**
     * Removes selectedDesignId from the open list, groupId, with a DELETE that carries a JSON
     * body, then rebuilds the screen from page 0.
     */
    private class DeleteDesignFromListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Removes every card; their detach callbacks drop the layout listeners.
         */
        private void clearImageViews() {
            imageListContainer.removeAllViews();
        }

        protected Void doInBackground(final Void... unused) {

            HttpURLConnection conn = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/lists/" + groupId + "/delete/design");

                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();     // 접속
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);                         // InputStream 으로 서버로 부터 응답을 받겠다는 의미
                    conn.setDoOutput(true);                       // OutputStream 으로 요청 데이터를 넘겨주겠다는 의미
                    conn.setRequestMethod("DELETE");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    JSONObject json = new JSONObject();
                    json.put("designId", selectedDesignId);

                    OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                    PrintWriter bufferWriter = new PrintWriter(outputStream);

                    bufferWriter.write(json.toString());
                    bufferWriter.flush();

                    CookieManager.getInstance().flush();
                    // The reply body is read but not checked; any reply without an error status
                    // counts as done and triggers the reload.
                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");
                    }

                    // The view clear, the reset and the reload run together on the UI thread.
                    scrollLoading = 1;
                    runOnUiThread(() -> {
                        clearImageViews();

                    // pageIndex and the accumulators are reset before loadImageList because the
                    // new task reads pageIndex for its URL and appends to the accumulators; old
                    // values would skip page 0 or repeat cards.
                    pageIndex = 0;
                    designIds = null;
                    descriptions = null;
                    skonPaths = null;
                    thumbnailPaths = null;
                    filenames = null;
                    categoryNames = null;
                    usernames = null;
                    profileImagePaths = null;
                    likeStates = null;
                    blindFlags = null;
                    designerFlags = null;
                    adultFlags = null;
                    likeCounts = null;
                    widthMm = null;
                    heightMm = null;
                    tags = null;
                    rotationStates = null;
                    creatorFlags = null;
                    imageIdsCsv = "";
                    descriptionsCsv = "";
                    skonPathsCsv = "";
                    thumbnailPathsCsv = "";
                    filenamesCsv = "";
                    categoriesCsv = "";
                    usernamesCsv = "";
                    profileImagePathsCsv = "";
                    likeFlagsCsv = "";
                    blindFlagsCsv = "";
                    designerFlagsCsv = "";
                    adultFlagsCsv = "";
                    likeCountsCsv = "";
                    widthsCsv = "";
                    heightsCsv = "";
                    tagsCsv = "";
                    rotationsCsv = "";
                    creatorFlagsCsv = "";
                    // keepValues then sees null arrays and copies nothing, so earlier like and
                    // rotation taps are dropped.
                    loadImageList();
                    });

                }


            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> del_list_img : " + e);
                runOnUiThread(() -> {
                    Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    private void deleteDesign(){
        Lists_Online.DeleteDesignTask deleteDesignTask = new Lists_Online.DeleteDesignTask();
        deleteDesignTask.execute(null, null, null);
    }

    /**
     * Deletes the design selectedDesignId itself rather than its place in this list, then resets
     * and reloads the same way as DeleteDesignFromListTask.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {

        private void clearImageViews() {
            imageListContainer.removeAllViews();
        }

        protected Void doInBackground(final Void... unused) {

            HttpURLConnection conn = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/delete");

                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();     // 접속
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);                         // InputStream 으로 서버로 부터 응답을 받겠다는 의미
                    conn.setDoOutput(true);                       // OutputStream 으로 요청 데이터를 넘겨주겠다는 의미
                    conn.setRequestMethod("DELETE");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    JSONObject json = new JSONObject();
                    json.put("designId", selectedDesignId);

                    OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                    PrintWriter bufferWriter = new PrintWriter(outputStream);

                    bufferWriter.write(json.toString());
                    bufferWriter.flush();

                    CookieManager.getInstance().flush();
                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");
                    }

                    // The loading flag is set first, so the scroll listener starts no page load of its own
                    // while the list is emptied and reloaded.
                    scrollLoading = 1;
                    runOnUiThread(() -> {
                        clearImageViews();

                    // Same reset as the remove-from-list task: state is cleared before
                    // loadImageList reads pageIndex and appends to the accumulators.
                    pageIndex = 0;
                    designIds = null;
                    descriptions = null;
                    skonPaths = null;
                    thumbnailPaths = null;
                    filenames = null;
                    categoryNames = null;
                    usernames = null;
                    profileImagePaths = null;
                    likeStates = null;
                    blindFlags = null;
                    designerFlags = null;
                    adultFlags = null;
                    likeCounts = null;
                    widthMm = null;
                    heightMm = null;
                    tags = null;
                    rotationStates = null;
                    creatorFlags = null;
                    imageIdsCsv = "";
                    descriptionsCsv = "";
                    skonPathsCsv = "";
                    thumbnailPathsCsv = "";
                    filenamesCsv = "";
                    categoriesCsv = "";
                    usernamesCsv = "";
                    profileImagePathsCsv = "";
                    likeFlagsCsv = "";
                    blindFlagsCsv = "";
                    designerFlagsCsv = "";
                    adultFlagsCsv = "";
                    likeCountsCsv = "";
                    widthsCsv = "";
                    heightsCsv = "";
                    tagsCsv = "";
                    rotationsCsv = "";
                    creatorFlagsCsv = "";
                    loadImageList();
                    });

                }


            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> del_img : " + e);
                runOnUiThread(() -> {
                    Toast.makeText(Lists_Online.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    private void reportDesign(){
        Lists_Online.ReportDesignTask reportDesignTask = new Lists_Online.ReportDesignTask();
        reportDesignTask.execute(null, null, null);
    }

    /**
     * Reports selectedDesignId with a fixed reason text and shows a success or failure dialog
     * based on result. A network error also shows the failure dialog.
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(final Void... unused) {

            HttpURLConnection conn = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/report");

                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();     // 접속
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);                         // InputStream 으로 서버로 부터 응답을 받겠다는 의미
                    conn.setDoOutput(true);                       // OutputStream 으로 POST 데이터를 넘겨주겠다는 의미
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    JSONObject json = new JSONObject();
                    json.put("designId", selectedDesignId);
                    // The reason is a fixed string, the same for every report sent from this
                    // screen.
                    json.put("reportReason", "부적절한 이미지");

                    OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                    PrintWriter bufferWriter = new PrintWriter(outputStream);

                    bufferWriter.write(json.toString());
                    bufferWriter.flush();

                    CookieManager.getInstance().flush();
                    InputStreamReader responseReader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);

                    BufferedReader bufferReader = new BufferedReader(responseReader);

                    StringBuilder builder = new StringBuilder();
                    String bufferString = "";

                    while ((bufferString = bufferReader.readLine()) != null) {
                        builder.append(bufferString + "\n");
                    }

                    Log.e("TEST","Lists_Online -> report_img: "+builder.toString());

                    JSONObject jsonObject = new JSONObject(builder.toString());
                    String result = jsonObject.getString("result");


                    // result is an effectively final local, so the lambda can carry it to the UI
                    // thread.
                    runOnUiThread(() -> showReportResult(result));

                }


            } catch (Exception e) {
                Log.e("TEST","Lists_Online -> report_img : " + e);
                // A failed request reuses the failure dialog by passing "false".
                runOnUiThread(() -> showReportResult("false"));
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Only the exact text "true" shows the success message; both dialogs cannot be cancelled
         * and close only with their OK button.
         */
        private void showReportResult(String result) {
            if (result.equals("true")) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Lists_Online.this,R.style.myDialog);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(R.string.lists_image_modify_report_success);

                dialogBuilder.setNegativeButton(getString(R.string.select_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                dialogBuilder.create();
                dialogBuilder.show();
            }else{

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Lists_Online.this,R.style.myDialog);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(R.string.lists_image_modify_report_failed);

                dialogBuilder.setNegativeButton(getString(R.string.select_ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                dialogBuilder.create();
                dialogBuilder.show();
            }
        }
    }
}
