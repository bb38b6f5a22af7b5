/*
 * Shows a paged, scrolling list of recommended designs from the server, with like, rotate, zoom,
 * add-to-group, delete or report, and print actions on each item. onCreate wires the views and
 * starts two background tasks. One loads the user's groups into static arrays. The other fetches a
 * page of designs, appends each field to a comma-joined string, and re-splits those strings into
 * parallel arrays indexed by item position. populateList builds views only for the newly arrived
 * positions and advances pageNumber, and the scroll listener requests the next page near the
 * bottom. The bottom menu and zoom view share one overlay, and a panelState string tells back
 * presses and overlay taps which panel to close.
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

/**
 * All per-design arrays below are parallel: index i in each one describes the same design, and
 * that index is also baked into the click handlers of item i. panelState holds "0" with nothing
 * open, "1" while the zoom view is open, and "2" while the bottom menu is open.
 */
public class Md_Recommend extends Activity {

    /* Main activity view */
    RelativeLayout bigImageGroup;
    /**
     * Shown while pages are still expected; it is hidden when the server reports no content or a
     * page comes back shorter than MainMenu.pageSize.
     */
    RelativeLayout progressLayout;
    ImageView bigImageView;
    RelativeLayout listBackground;
    Button bigCloseButton;
    Button backButton;
    /**
     * Holds one DesignItemView per loaded design, in the same order as the arrays.
     */
    LinearLayout listContainer;
    ScrollView listScroll;

    /* Bottom menu */
    LinearLayout bottomMenu;
    /**
     * Tapping this starts the group dialog for the design chosen in showOptions.
     */
    RelativeLayout addGroupLayout;
    /**
     * One button that deletes when the chosen design belongs to the user and reports it otherwise;
     * showOptions swaps its icon and label to match.
     */
    RelativeLayout deleteReportGroup;
    ImageView deleteReportIcon;
    TextView deleteReportLabel;

    /* Overlay */
    ImageView screenBlock;

    /* Variables for API calls */
    StringBuffer extraBuffer;
    /**
     * Copied from the launching intent; "0" requests the current picks and any other value
     * requests earlier ones, and it also selects the analytics event name in openPrinkDesign.
     */
    public static String recommendMode;
    /**
     * Set by showOptions and read later by the add, delete and report tasks when they run.
     */
    String selectedDesignId;
    /**
     * Set by onGroupSelected to the id whose name matched the tapped entry; AddToListTask puts it
     * in its URL.
     */
    String selectedListId;
    /**
     * The chosen design's creator flag as a string; "true" makes the bottom button delete instead
     * of report.
     */
    String isOwnDesign;
    /**
     * Set by toggleLike just before a like task is created; the task copies both values into its
     * own fields when it is constructed.
     */
    String likeTargetId;
    Runnable likeRevert;

    /* Variables for group setup */
    public static String[] groupIds;
    /**
     * Parallel with groupIds, filled by LoadGroupsTask; null until the first group load succeeds,
     * which showGroupDialog checks.
     */
    public static String[] groupNames;

    /* Variables for image list setup */
    String[] designIds = null;
    /**
     * designIds and the arrays after it are re-split from the CSV strings below after each page,
     * so they hold every design loaded so far, not just the latest page.
     */
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] filenames = null;
    String[] categoryNames = null;
    String[] usernames = null;
    String[] profileImagePaths = null;
    String[] likedFlags = null;
    String[] blindFlags = null;
    String[] designerFlags = null;
    String[] adultFlags = null;
    String[] totalLikes = null;
    String[] widthsMm = null;
    String[] heightsMm = null;
    String[] tagsEncoded = null;
    String[] rotations = null;
    String[] creatorFlags = null;
    /**
     * Each CSV string gains one comma-terminated entry per design on every page and is cleared
     * only by DeleteDesignTask, so splitting it yields all loaded entries in order.
     */
    String designIdsCsv = "";
    String descriptionsCsv = "";
    String skonPathsCsv = "";
    String thumbnailPathsCsv = "";
    String filenamesCsv = "";
    String categoryNamesCsv = "";
    String usernamesCsv = "";
    String profileImagePathsCsv = "";
    String likedFlagsCsv = "";
    String blindFlagsCsv = "";
    String designerFlagsCsv = "";
    String adultFlagsCsv = "";
    String totalLikesCsv = "";
    String widthsMmCsv = "";
    String heightsMmCsv = "";
    String tagsEncodedCsv = "";
    String rotationsCsv = "";
    String creatorFlagsCsv = "";

    /* Variables for screen setup */
    public static int screenHeight;
    /**
     * Time of the last accepted print tap, on the elapsedRealtime clock, used to ignore taps less
     * than 2000 ms apart.
     */
    private long lastPrinkClickTime = 0L;

    /* Variables for tracking scroll */
    int loadingMore = 0;
    /**
     * loadingMore latches while the list sits near the bottom; pageRequestPending stays true from
     * the request until the page is rendered or the server reports no content.
     */
    boolean pageRequestPending = false;
    /**
     * Number of pages rendered so far, which is also the page index the next request asks for and
     * the page populateList starts drawing from.
     */
    int pageNumber = 0;

    /* State tracker */
    String panelState = "0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* ****************************************************************************************
        /* [ Set content view ] *****************************************************************
        /* ****************************************************************************************/
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_md_recommend);
        /* Set animation */
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        /* Save key variables */
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "md_recommend";


        /* ****************************************************************************************
        /* [ Declare objects ] ******************************************************************
        /* ****************************************************************************************/
        /* Get variables from previous activity */
        Intent intent = getIntent();
        // The launching intent must carry a string extra under "md_recommend"; without extras
        // getExtras() returns null and onCreate throws.
        extraBuffer = new StringBuffer(intent.getExtras().getString("md_recommend"));
        recommendMode = extraBuffer.toString();

        /* Background */
        listBackground = findViewById(R.id.lists_online_background);

        /* Progress bar */
        progressLayout = findViewById(R.id.progressbar_layout_imgloading);

        /* Back button */
        backButton = findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(v -> onBackClick(v));

        /* Image list */
        listContainer = findViewById(R.id.P_mylist_list);
        listScroll = findViewById(R.id.lists_list_scroll);
        // Scroll events drive paging; see onScrollChanged for the bottom threshold.
        listScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });

        /* Screen overlay */
        screenBlock = findViewById(R.id.Lists_screen_block);
        // The overlay starts hidden and is shown together with the zoom view or bottom menu;
        // tapping it closes whichever one panelState says is open.
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(v -> hideOverlay(v));

        /* Bottom's add group button */
        bottomMenu = findViewById(R.id.lists_bottom_menu_group);
        // Hidden until showOptions slides it in for a chosen design.
        bottomMenu.setVisibility(View.GONE);
        addGroupLayout = findViewById(R.id.lists_img_modify_add_group);
        addGroupLayout.setOnClickListener(v -> showGroupDialog(v));

        /* Bottom's delete/report button */
        deleteReportGroup = findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(v -> onDeleteReportClick(v));
        deleteReportIcon = findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportLabel = findViewById(R.id.lists_img_modify_delete_n_report_txt);

        /* Image zoom-view */
        bigImageGroup = findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        bigImageGroup.setOnClickListener(v -> onBigGroupClick(v));
        bigImageView = findViewById(R.id.img_box_big_img);
        bigCloseButton = findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(v -> onBigCloseClick(v));

        /* Background call */
        loadGroups();
        // Both loads run in parallel; only the group dialog needs the groups, and it handles
        // groups that have not arrived yet.
        loadImages();
    }


    /**
     * Starts the next page load once the list is scrolled to within 50 pixels of the bottom.
     */
    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        /* ****************************************************************************************
        /* [ Get scroll status ] ****************************************************************
        /* ****************************************************************************************/
        /* Get Y offset */
        int scrollViewHeight = listScroll.getChildAt(0).getBottom() - listScroll.getHeight();
        // Pixels still hidden below the viewport: for example a content bottom of 3000, a view
        // height of 1800 and scrollY 1160 leave 40, which is under 50 and starts a load.
        int diff = scrollViewHeight - listScroll.getScrollY();

        // loadingMore latches at the bottom and clears only once diff is 50 or more again. Resting
        // near the bottom therefore starts one load, not one per scroll event. pageRequestPending
        // holds until the requested page has been handled, so returning to the bottom does not
        // request it again.
        if (diff < 50) {
            /* Load extra */
            /* If loading extra not in process */
            if (loadingMore == 0 && !pageRequestPending) {
                /* Set loading variable */
                loadingMore = 1;
                pageRequestPending = true;
                loadImages();
            }
        } else {
            /* Reset loading variable */
            loadingMore = 0;
        }
    }


    /* ********************************************************************************************
    /* [ Select next step ] *********************************************************************
    /* ********************************************************************************************/
    private void loadImages() {
        // Each call creates a new task, since an AsyncTask instance runs only once; the task reads
        // pageNumber when it builds its URL.
        new LoadImagesTask().execute();
    }

    private void reportDesign() {
        /* Run report module */
        new ReportDesignTask().execute();
    }

    private void addDesignToList () {
        /* Run add module */
        new AddToListTask().execute();
    }

    private void deleteDesign() {
        /* Run delete module */
        new DeleteDesignTask().execute();
    }

    private void loadGroups() {
        /* Get group lists */
        new LoadGroupsTask().execute();
    }

    private void likeDesign() {
        new LikeDesignTask().execute();
    }


    /* ********************************************************************************************
    /* [ Task for loading list ] ****************************************************************
    /* ********************************************************************************************/
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL imgSetupURL = null;
                // The same endpoint serves both modes and differs only in the type parameter; the
                // page index is the count of pages already rendered.
                if (recommendMode.equals("0")) {
                    imgSetupURL = new URL(StartApp.serverCode + "/app/images/recommend/md?size=" + MainMenu.pageSize + "&page=" + pageNumber + "&type=current");
                } else {
                    imgSetupURL = new URL(StartApp.serverCode + "/app/images/recommend/md?size=" + MainMenu.pageSize + "&page=" + pageNumber + "&type=before");
                }

                HttpURLConnection imgSetupCon = (HttpURLConnection) imgSetupURL.openConnection();
                imgSetupCon.setDefaultUseCaches(false);
                imgSetupCon.setDoInput(true);
                // The request is sent as POST with no body written; the page and size travel in
                // the query string.
                imgSetupCon.setDoOutput(true);
                imgSetupCon.setRequestMethod("POST");
                imgSetupCon.setRequestProperty("content-type", "application/json");
                // Every request in this class sends the user's access token from MainMenu as a
                // bearer token.
                imgSetupCon.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStreamReader imgSetupResult = new InputStreamReader(imgSetupCon.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader imgSetupResultStr = new BufferedReader(imgSetupResult);
                StringBuilder  imgSetupResultBuf = new StringBuilder();
                String line;
                while ((line = imgSetupResultStr.readLine()) != null) {
                    // Reads the whole response into one string, line by line.
                    imgSetupResultBuf.append(line).append("\n");
                }


                /* ****************************************************************************************
                /* [ APIcall result - List setup ] ******************************************************
                /* ****************************************************************************************/
                String imgSetupResultValue = imgSetupResultBuf.toString();
                Log.e("TEST", "ForYou -> MDRecommend -> img_list_setup 이미지 정보 : " + imgSetupResultValue);
                JSONObject responseJson = new JSONObject(imgSetupResultValue);
                // hasContent and isSafeMode are read as strings and compared to "true" or "false"
                // elsewhere, not parsed as booleans.
                String hasContent = responseJson.getString("hasContent");
                // Stored globally and used by populateList to decide whether adult items get the
                // covering mask.
                MainMenu.isSafeMode = responseJson.getString("isSafeMode");

                // With no content there is nothing to draw, so only the progress bar is hidden and
                // the pending flag cleared; loadingMore stays latched until the user scrolls up
                // past the threshold.
                if (hasContent.equals("false"))
                    runOnUiThread(() -> {
                        hideLoading();
                    });
                else {
                    JSONArray jsonMainArr = responseJson.getJSONArray("content");
                    /* Set list temp parameters */
                    for (int i = 0; i < jsonMainArr.length(); i++) {
                        JSONObject jsonobject = jsonMainArr.getJSONObject(i);
                        designIdsCsv = designIdsCsv + csvEntry(jsonobject.getString("imageId")) + ",";

                        /* Set description - Handle comma */
                        String description = jsonobject.getString("description");
                        // An empty field would leave two adjacent commas, and split(",") would
                        // drop any empty entries at the end; a blank space keeps the slot, and
                        // commas become spaces so they cannot split one field into two.
                        if (description.equals("")) description = " ";
                        description = description.replace(",", " ");
                        descriptionsCsv = descriptionsCsv + description + ",";

                        // These values pass through csvEntry, which keeps each entry non-empty and
                        // comma-free in the same way as the description.
                        skonPathsCsv = skonPathsCsv + csvEntry(jsonobject.getString("skonPath")) + ",";
                        thumbnailPathsCsv = thumbnailPathsCsv + csvEntry(jsonobject.getString("thumbnailPath")) + ",";
                        filenamesCsv = filenamesCsv + csvEntry(jsonobject.getString("filename")) + ",";
                        categoryNamesCsv = categoryNamesCsv + csvEntry(jsonobject.getString("categoryName")) + ",";
                        usernamesCsv = usernamesCsv + csvEntry(jsonobject.getString("username")) + ",";
                        profileImagePathsCsv = profileImagePathsCsv + csvEntry(jsonobject.getString("profileImagePath")) + ",";
                        likedFlagsCsv = likedFlagsCsv + csvEntry(jsonobject.getString("isLike")) + ",";
                        blindFlagsCsv = blindFlagsCsv + csvEntry(jsonobject.getString("isBlind")) + ",";
                        designerFlagsCsv = designerFlagsCsv + csvEntry(jsonobject.getString("isDesigner")) + ",";
                        adultFlagsCsv = adultFlagsCsv + csvEntry(jsonobject.getString("isAdult")) + ",";
                        totalLikesCsv = totalLikesCsv + csvEntry(jsonobject.getString("totalLike")) + ",";
                        widthsMmCsv = widthsMmCsv + csvEntry(jsonobject.getString("widthMm")) + ",";
                        heightsMmCsv = heightsMmCsv + csvEntry(jsonobject.getString("heightMm")) + ",";

                        String tags = jsonobject.getString("tags");
                        tags = tags.replace("[", "");
                        tags = tags.replace("]", "");
                        tags = tags.replace("\"", "");
                        // Example: a tags value of ["red","cat"] becomes red,cat, then #red plus
                        // the marker followed by #cat plus the marker, all in one entry. An empty
                        // list [] leaves a single # plus the marker, which populateList treats as
                        // no tags.
                        String[] tagsArr = tags.split(",");
                        for (int ii = 0; ii < tagsArr.length; ii++) {
                            tagsArr[ii] = "#" + tagsArr[ii] + "prinkerkoreasystemtag";
                            tagsEncodedCsv = tagsEncodedCsv + tagsArr[ii];
                        }

                        tagsEncodedCsv = tagsEncodedCsv + ",";
                        // The server sends no rotation, so each new design starts as "N"
                        // (upright); rotateImage switches it locally to "R".
                        rotationsCsv = rotationsCsv + "N,";
                        creatorFlagsCsv = creatorFlagsCsv + csvEntry(jsonobject.getString("isCreator")) + ",";
                    }

                    /* Setting up list parameters */
                    designIds = designIdsCsv.split(",");
                    descriptions = descriptionsCsv.split(",");
                    skonPaths = skonPathsCsv.split(",");
                    thumbnailPaths = thumbnailPathsCsv.split(",");
                    filenames = filenamesCsv.split(",");
                    categoryNames = categoryNamesCsv.split(",");
                    usernames = usernamesCsv.split(",");
                    profileImagePaths = profileImagePathsCsv.split(",");
                    // Likes, like counts and rotations can be changed on screen, so their earlier
                    // values replace the server's values for positions already loaded.
                    likedFlags = keepLocal(likedFlags, likedFlagsCsv.split(","));
                    blindFlags = blindFlagsCsv.split(",");
                    designerFlags = designerFlagsCsv.split(",");
                    adultFlags = adultFlagsCsv.split(",");
                    totalLikes = keepLocal(totalLikes, totalLikesCsv.split(","));
                    widthsMm = widthsMmCsv.split(",");
                    heightsMm = heightsMmCsv.split(",");
                    tagsEncoded = tagsEncodedCsv.split(",");
                    rotations = keepLocal(rotations, rotationsCsv.split(","));
                    creatorFlags = creatorFlagsCsv.split(",");

                    /* Run setup image list */
                    runOnUiThread(() -> {
                        // Views must be built on the UI thread; populateList reads the arrays just
                        // assigned here.
                        populateList();
                    });
                }
            } catch (Exception e) {
                // A network or parse failure on any page closes this screen with a toast rather
                // than leaving a partial list.
                Log.e("TEST", "ForYou -> MDRecommend -> img_list_setup : " + e);
                runOnUiThread(() -> {
                    showListError();
                });
            }

            return null;
        }

        private void showListError() {
            Toast.makeText(Md_Recommend.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            // Hands the current-screen bookkeeping back to the main menu before finishing, as
            // onBackClick does.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void hideLoading() {
            // Clearing the flag lets a later scroll to the bottom ask again.
            pageRequestPending = false;
            progressLayout.setVisibility(View.GONE);
        }

        private void populateList() {
            Md_Recommend.this.populateList();
        }

        /* Keeps one non-empty, comma-free entry per design, as done for the description */
        private String csvEntry(String value) {
            // Example: "" becomes " " and "a,b" becomes "a b", so each value fills exactly one
            // slot when the CSV is split.
            if (value.equals("")) return " ";
            return value.replace(",", " ");
        }

        /* Carries values changed on screen over into the re-split array */
        private String[] keepLocal(String[] previous, String[] fresh) {
            // Copies the overlapping positions only: with 20 previous entries and 40 fresh ones,
            // slots 0 to 19 keep their earlier values and 20 to 39 come from the server; with
            // previous null the fresh array is returned untouched.
            if (previous != null) System.arraycopy(previous, 0, fresh, 0, Math.min(previous.length, fresh.length));
            return fresh;
        }
    }


    /* ********************************************************************************************
    /* [ Task for designs' group list ] *********************************************************
    /* ********************************************************************************************/
    private class LoadGroupsTask extends AsyncTask<Void, Void, Void>  {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL grpSetupURL = new URL(StartApp.apiUrl + "/app/lists/my-list?type=list");
                HttpURLConnection grpSetupCon = (HttpURLConnection) grpSetupURL.openConnection();
                grpSetupCon.setDefaultUseCaches(false);
                grpSetupCon.setDoInput(true);
                grpSetupCon.setRequestMethod("GET");
                grpSetupCon.setRequestProperty("Content-Type","application/json");
                grpSetupCon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                InputStreamReader grpSetupResult = new InputStreamReader(grpSetupCon.getInputStream());
                BufferedReader grpSetupResultStr = new BufferedReader(grpSetupResult);
                StringBuilder  grpSetupResultBuf = new StringBuilder();
                String line;
                while ((line = grpSetupResultStr.readLine()) != null) {
                    grpSetupResultBuf.append(line).append("\n");
                }


                /* ****************************************************************************************
                /* [ APIcall result - Group setup ] *****************************************************
                /* ****************************************************************************************/
                String grpSetupResultValue = grpSetupResultBuf.toString();
                Log.e("TEST", "Md_Recommend -> 리스트 서버 수신 : " + grpSetupResultValue);

                /* Parse group info and names */
                JSONObject responseJson = new JSONObject(grpSetupResultValue);
                // The responseObject field holds JSON text, so it is parsed a second time to reach
                // the contents array.
                JSONObject responseObject = new JSONObject(responseJson.getString("responseObject"));
                JSONArray jsonMainArr = responseObject.getJSONArray("contents");
                String ids = "";
                String names = "";
                // The list with this exact name is skipped, so it never appears in the
                // add-to-group dialog.
                String excludedListName = "Liked Designs";

                /* ****************************************************************************************
                /* [ Process / parse result ] ***********************************************************
                /* ****************************************************************************************/
                for (int i = 0; i < jsonMainArr.length(); i++) {
                    JSONObject jsonobject = jsonMainArr.getJSONObject(i);
                    String grpName = jsonobject.getString("listName");
                    // Ids and names are joined with commas, so a comma inside a list name is
                    // replaced to keep names aligned with ids.
                    if (!grpName.equals(excludedListName)) {
                        ids = ids + jsonobject.getString("listId") + ",";
                        names = names + jsonobject.getString("listName").replace(",", " ") + ",";
                    }
                }

                /* Split results into group parameters */
                groupIds = ids.split(",");
                groupNames = names.split(",");

            } catch (Exception e) {
                // On failure groupIds and groupNames keep whatever they held before, which may be
                // null.
                Log.e("TEST", "Md_Recommend -> group_list_setup : " + e);
                runOnUiThread(() -> {
                    showGroupError();
                });
            }

            return null;
        }

        private void showGroupError() {
            Toast.makeText(Md_Recommend.this, "Group Error.", Toast.LENGTH_SHORT).show();
        }
    }


    /* ********************************************************************************************
    /* [ Task for adding list ] *****************************************************************
    /* ********************************************************************************************/
    private class AddToListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL addURL = new URL(StartApp.apiUrl + "/app/lists/" + selectedListId + "/add/design");
                HttpURLConnection addCon = (HttpURLConnection) addURL.openConnection();
                addCon.setDefaultUseCaches(false);
                addCon.setDoInput(true);
                addCon.setDoOutput(true);
                addCon.setRequestMethod("POST");
                addCon.setRequestProperty("Content-Type", "application/json");
                addCon.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject addRequest = new JSONObject();
                addRequest.put("designId", selectedDesignId);

                /* Send request */
                OutputStreamWriter addWriter = new OutputStreamWriter(addCon.getOutputStream());
                PrintWriter addPw = new PrintWriter(addWriter);
                addPw.write(addRequest.toString());
                addPw.flush();
                // Flushes the WebView cookie store after the request body is written; the HTTP
                // call itself does not read that store.
                CookieManager.getInstance().flush();

                InputStreamReader addResult = new InputStreamReader(addCon.getInputStream());
                BufferedReader addResultStr = new BufferedReader(addResult);
                StringBuilder  addResultBuf = new StringBuilder();
                String line;
                while ((line = addResultStr.readLine()) != null) {
                    addResultBuf.append(line).append("\n");
                }


                /* ****************************************************************************************
                /* [ APIcall result - Add list result ] *************************************************
                /* ****************************************************************************************/
                JSONObject addObj = new JSONObject(addResultBuf.toString());
                // The result and message codes arrive as strings and are compared to literal
                // values in showAddResult.
                String addResCode = addObj.getString("result");
                String addResMsg = addObj.getString("message");

                runOnUiThread(() -> {
                    showAddResult(addResCode, addResMsg);
                });
            } catch (Exception e) {
                Log.e("TEST", "Md_Recommend -> add_img_to_list : " + e);
                runOnUiThread(() -> {
                    showNetworkErrorToast();
                });
            }
            return null;
        }

        private void showAddResult(String resultCode, String messageCode) {
            // Success needs result "true" and one of the two message codes; any other combination
            // shows the network-check toast.
            if (resultCode.equals("true")) {
                if (messageCode.equals("U200") || messageCode.equals("L200")) {
                    runOnUiThread(() -> {
                        showSaveSuccessToast();
                    });
                } else {
                    runOnUiThread(() -> {
                        showNetworkErrorRetryToast();
                    });
                }
            } else {
                runOnUiThread(() -> {
                    showNetworkErrorLaterToast();
                });
            }
        }


        /* Toast messages */
        /* Network error */
        private void showNetworkErrorToast() {
            // The three failure toasts in this task show the same message string.
            Toast.makeText(Md_Recommend.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        /* Success on saving */
        private void showSaveSuccessToast() {
            Toast.makeText(Md_Recommend.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
        }

        /* Unexpected message code */
        private void showNetworkErrorRetryToast() {
            Toast.makeText(Md_Recommend.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        /* Request rejected */
        private void showNetworkErrorLaterToast() {
            Toast.makeText(Md_Recommend.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }
    }


    /* ********************************************************************************************
    /* [ Task for deleting design ] *************************************************************
    /* ********************************************************************************************/
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL delURL = new URL(StartApp.apiUrl + "/app/designs/delete");
                HttpURLConnection delCon = (HttpURLConnection) delURL.openConnection();
                delCon.setDefaultUseCaches(false);
                delCon.setDoInput(true);
                delCon.setDoOutput(true);
                delCon.setRequestMethod("DELETE");
                delCon.setRequestProperty("Content-Type","application/json");
                delCon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                JSONObject delRequest = new JSONObject();
                delRequest.put("designId", selectedDesignId);

                /* Send request */
                OutputStreamWriter delWriter = new OutputStreamWriter(delCon.getOutputStream());
                PrintWriter delPw = new PrintWriter(delWriter);
                delPw.write(delRequest.toString());
                delPw.flush();
                CookieManager.getInstance().flush();

                InputStreamReader delResult = new InputStreamReader(delCon.getInputStream());
                BufferedReader delResultStr = new BufferedReader(delResult);
                StringBuilder  delResultBuf = new StringBuilder();
                String line;
                while ((line = delResultStr.readLine()) != null) {
                    delResultBuf.append(line).append("\n");
                }


                /* ****************************************************************************************
                /* [ APIcall result - Delete design result ] ********************************************
                /* ****************************************************************************************/
                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                loadingMore = 1;
                // Removing the views must happen on the UI thread; the field resets that follow
                // run here on the worker thread.
                runOnUiThread(() -> {
                    clearImageViews();
                });


                /* ****************************************************************************************
                /* [ Refresh list ] *********************************************************************
                /* ****************************************************************************************/
                /* Reset list parameters before reloading */
                pageNumber = 0;

                // With the arrays null, keepLocal carries nothing over, so local likes and
                // rotations from before the delete are dropped.
                designIds = null;
                descriptions = null;
                skonPaths = null;
                thumbnailPaths = null;
                filenames = null;
                categoryNames = null;
                usernames = null;
                profileImagePaths = null;
                likedFlags = null;
                blindFlags = null;
                designerFlags = null;
                adultFlags = null;
                totalLikes = null;
                widthsMm = null;
                heightsMm = null;
                tagsEncoded = null;
                rotations = null;
                creatorFlags = null;

                // Emptying the CSV strings makes the reload start a fresh sequence at index 0,
                // matching pageNumber 0.
                designIdsCsv = "";
                descriptionsCsv = "";
                skonPathsCsv = "";
                thumbnailPathsCsv = "";
                filenamesCsv = "";
                categoryNamesCsv = "";
                usernamesCsv = "";
                profileImagePathsCsv = "";
                likedFlagsCsv = "";
                blindFlagsCsv = "";
                designerFlagsCsv = "";
                adultFlagsCsv = "";
                totalLikesCsv = "";
                widthsMmCsv = "";
                heightsMmCsv = "";
                tagsEncodedCsv = "";
                rotationsCsv = "";
                creatorFlagsCsv = "";

                // Starts the reload from page 0; populateList will then draw from position 0 into
                // the emptied container.
                loadImages();
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Md_Recommend -> del_img : " + e);
                // If the delete request fails, the list and arrays are left as they were.
                runOnUiThread(() -> Toast.makeText(Md_Recommend.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            }
            return null;
        }

        /**
         * Clears every item view so the reload does not leave old items above the new ones.
         */
        private void clearImageViews() {
            /* ****************************************************************************************
            /* [ Prepare Holder layout for new list ] ***********************************************
            /* ****************************************************************************************/
            listContainer.removeAllViews();
        }
    }


    /* ********************************************************************************************
    /* [ Task for reporting design ] ************************************************************
    /* ********************************************************************************************/
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL reportURL = new URL(StartApp.apiUrl + "/app/designs/report");
                HttpURLConnection reportCon = (HttpURLConnection) reportURL.openConnection();
                reportCon.setDefaultUseCaches(false);
                reportCon.setDoInput(true);
                reportCon.setDoOutput(true);
                reportCon.setRequestMethod("POST");
                reportCon.setRequestProperty("Content-Type","application/json");
                reportCon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                JSONObject reportRequest = new JSONObject();
                reportRequest.put("designId", selectedDesignId);
                reportRequest.put("reportReason", "부적절한 이미지");

                /* Send request */
                OutputStreamWriter reportWriter = new OutputStreamWriter(reportCon.getOutputStream());
                PrintWriter reportPw = new PrintWriter(reportWriter);
                reportPw.write(reportRequest.toString());
                reportPw.flush();
                CookieManager.getInstance().flush();

                InputStreamReader reportResult = new InputStreamReader(reportCon.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reportResultStr = new BufferedReader(reportResult);
                StringBuilder  reportResultBuf = new StringBuilder();
                String line;
                while ((line = reportResultStr.readLine()) != null) {
                    reportResultBuf.append(line).append("\n");
                }


                /* ****************************************************************************************
                /* [ APIcall result - Report result ] ***************************************************
                /* ****************************************************************************************/
                String reportFeedback = reportResultBuf.toString();
                Log.e("TEST", "ForYou -> Md_Recommend -> report_img: " + reportFeedback);
                JSONObject jsonObj = new JSONObject(reportFeedback);
                // The result field alone decides which dialog appears; the rest of the body is
                // only logged.
                String result = jsonObj.getString("result");

                runOnUiThread(() -> {
                    showReportResult(result);
                });
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Md_Recommend -> report_img : " + e);
                runOnUiThread(() -> {
                    showReportResult("false");
                });
            }

            return null;
        }
        /**
         * Both dialogs are non-cancelable and closed only by their OK button.
         */
        private void showReportResult(String result) {
            // Only result "true" counts as success, and any other value shows the failure dialog.
            // A network or parse failure also shows the failure dialog.
            if (result.equals("true")) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Md_Recommend.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(R.string.lists_image_modify_report_success);
                builder.setNegativeButton(R.string.select_ok, (dialog, which) -> dialog.dismiss()).create();
                builder.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Md_Recommend.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(R.string.lists_image_modify_report_failed);
                builder.setNegativeButton(R.string.select_ok, (dialog, which) -> dialog.dismiss()).create();
                builder.show();
            }
        }
    }


    /* ********************************************************************************************
    /* [ Task for like ] ************************************************************************
    /* ********************************************************************************************/
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is created, right after toggleLike sets them.
        private final Runnable revert = likeRevert;
        /**
         * Copying these fields at construction ties the task to the tap that created it, even if
         * another like tap overwrites the shared fields before this task runs.
         */
        private final String likedDesignId = likeTargetId;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                /* ****************************************************************************************
                /* [ API Call ] *************************************************************************
                /* ****************************************************************************************/
                URL likeURL = new URL(StartApp.apiUrl + "/app/designs/like");
                HttpURLConnection likeCon = (HttpURLConnection) likeURL.openConnection();
                likeCon.setDefaultUseCaches(false);
                likeCon.setDoInput(true);
                likeCon.setDoOutput(true);
                likeCon.setRequestMethod("POST");
                likeCon.setRequestProperty("Content-Type","application/json");
                likeCon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                JSONObject likeRequest = new JSONObject();
                // The same endpoint is called for both like and unlike; the body carries only the
                // design id.
                likeRequest.put("designId", likedDesignId);

                /* Send request */
                OutputStreamWriter likeWriter = new OutputStreamWriter(likeCon.getOutputStream());
                PrintWriter likePw = new PrintWriter(likeWriter);
                likePw.write(likeRequest.toString());
                likePw.flush();
                CookieManager.getInstance().flush();

                InputStreamReader likeResult = new InputStreamReader(likeCon.getInputStream());
                BufferedReader likeResultStr = new BufferedReader(likeResult);
                StringBuilder  likeResultBuf = new StringBuilder();
                String line;
                while ((line = likeResultStr.readLine()) != null) {
                    // The response is read but not inspected; only an exception counts as failure.
                    likeResultBuf.append(line).append("\n");
                }
            } catch (Exception e) {
                // A failed request undoes the local toggle through the revert captured when the
                // task was created.
                Log.e("TEST", "ForYou -> Md_Recommend -> img_like : " + e);
                runOnUiThread(() -> {
                    revert.run();
                    Toast.makeText(Md_Recommend.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            }

            return null;
        }
    }


    /* ********************************************************************************************
    /* [ Activity's utilities ] *****************************************************************
    /* ********************************************************************************************/
    public void populateList() {
        /* ****************************************************************************************
        /* [ Prepare Holder layout for new list ] ***********************************************
        /* ****************************************************************************************/
        Log.e("TEST", "ForYou -> MDRecommend -> img_button_list 개수 : " + thumbnailPaths.length);
        // Progress is shown first and hidden at the end only when this page came back short.
        progressLayout.setVisibility(View.VISIBLE);

        // Only positions from this page onward are drawn, because earlier ones already have views.
        // Example: with pageSize 20 and pageNumber 1, the arrays now hold 40 entries and the loop
        // builds items 20 to 39.
        int startPos = (pageNumber * MainMenu.pageSize);
        for (int i = startPos; i < designIds.length; i++) {
            /* Design Item View */
            DesignItemView divitem = new DesignItemView(getApplicationContext());
            // The new item must be attached before the lookups below, because they search the
            // activity's view tree rather than the item.
            listContainer.addView(divitem);

            /* Image Box */
            RelativeLayout div_imgBox_item = findViewById(R.id.img_box);
            // findViewById returns the first view carrying the layout id. Renaming each found view
            // to i + 1 takes the layout id off it, so on the next iteration the lookup reaches the
            // newly added item instead of an earlier one. The same rename follows every lookup in
            // this loop.
            div_imgBox_item.setId(i + 1);

            RelativeLayout div_imgBox_safebox_item = findViewById(R.id.img_box_safebox);
            div_imgBox_safebox_item.setId(i + 1);

            /* Match safe-mode mask height to the image box */
            // Keeps the safe-mode mask as tall as the image box. The listener runs on every layout
            // pass while the image box is attached to the window.
            ViewTreeObserver vto = div_imgBox_item.getViewTreeObserver();
            // The mask is sized from the image box's measured height, which is known only after
            // layout.
            ViewTreeObserver.OnGlobalLayoutListener safeboxListener = () -> {
                // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                if (div_imgBox_safebox_item.getLayoutParams().height != div_imgBox_item.getHeight()) {
                    RelativeLayout.LayoutParams slave_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, div_imgBox_item.getHeight());
                    div_imgBox_safebox_item.setLayoutParams(slave_lp);
                }
            };
            vto.addOnGlobalLayoutListener(safeboxListener);
            // Keeps the listener registered only while the box is attached: it is removed when the
            // view detaches and added again if it is reattached.
            div_imgBox_item.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(safeboxListener);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(safeboxListener);
                }
            });
            // An empty click listener makes the mask clickable, so taps on it are consumed instead
            // of reaching the image underneath.
            div_imgBox_safebox_item.setOnClickListener(v -> {});

            RelativeLayout div_img_box_safebox_unlock_btn_item = findViewById(R.id.img_box_safebox_unlock_btn_group);
            div_img_box_safebox_unlock_btn_item.setId(i + 1);
            // The unlock button on the mask opens the user check screen.
            div_img_box_safebox_unlock_btn_item.setOnClickListener(v -> openUserSettings(v));

            /* User profile image */
            ImageView profile_img_item = findViewById(R.id.profile_img);
            profile_img_item.setId(i + 1);
            // Loads a 2 percent preview first, then the full image, caching on disk but not in
            // memory.
            RequestBuilder<Drawable> grd_profile_item = com.bumptech.glide.Glide.with(getApplicationContext()).load(profileImagePaths[i]);
            grd_profile_item.thumbnail(0.02f);
            grd_profile_item.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(profile_img_item);

            /* User name */
            TextView profile_username_item = findViewById(R.id.profile_username);
            profile_username_item.setId(i + 1);
            profile_username_item.setText(usernames[i]);

            /* Modify button */
            Button P_mylist_img_modify_btn = findViewById(R.id.lists_img_modify_btn);
            P_mylist_img_modify_btn.setId(i + 1);
            // Lambdas need an effectively final copy of the loop index.
            int finalI = i;
            P_mylist_img_modify_btn.setOnClickListener(v -> showOptions(finalI, v));

            /* Design image */
            ImageView img_img_item = findViewById(R.id.img_box_img);
            img_img_item.setId(i + 1);
            RequestBuilder<Drawable> grd_img_item = com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[i]);
            grd_img_item.thumbnail(0.02f);
            grd_img_item.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(img_img_item);
            img_img_item.setOnClickListener(v -> showBigImage(finalI, v));

            // Images are shown in grayscale when MainMenu.deviceModel equals this value, using a
            // color matrix with saturation 0.
            if (MainMenu.deviceModel.equals("PKCL")) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                img_img_item.setColorFilter(filter);
                // The zoom view gets the same filter, so enlarged images match the list.
                bigImageView.setColorFilter(filter);
            }

            /* Total like */
            TextView total_like_item = findViewById(R.id.img_box_total_like);
            total_like_item.setId(i + 1);
            // "0" and "1" take the singular label and every other count the plural, for example "1
            // Like" and "12 Likes".
            if (totalLikes[i].equals("0") || totalLikes[i].equals("1")) total_like_item.setText(totalLikes[i] + " Like");
            else total_like_item.setText(totalLikes[i] + " Likes");

            /* Like button */
            ImageView btn_like_item = findViewById(R.id.img_box_heart_btn);
            btn_like_item.setId(i + 1);
            // Any value other than "false" shows the liked state.
            if (likedFlags[i].equals("false")) {
                btn_like_item.setBackgroundResource(R.mipmap.like_btn_off);
            } else {
                btn_like_item.setBackgroundResource(R.mipmap.like_btn_on);
            }
            btn_like_item.setOnClickListener(v -> toggleLike(finalI, btn_like_item, total_like_item, v));

            /* Zoom button */
            ImageView btn_zoom_item = findViewById(R.id.img_box_big_btn);
            btn_zoom_item.setId(i + 1);
            btn_zoom_item.setOnClickListener(v -> zoomImage(finalI, v));

            /* Dimension */
            TextView size_item = findViewById(R.id.img_box_img_size);
            size_item.setId(i + 1);
            // Height is printed before width, both in millimetres as sent by the server.
            size_item.setText("Approx. H" + heightsMm[i] + " * W" + widthsMm[i] + " mm");

            /* Category name */
            TextView category_item = findViewById(R.id.img_box_category);
            category_item.setId(i + 1);
            category_item.setText(categoryNames[i]);
            // Designer items get a different category background.
            if (designerFlags[i].equals("true")) category_item.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            else category_item.setBackgroundResource(R.drawable.edge_round_bg_category);

            /* Category description */
            TextView description_item = findViewById(R.id.img_box_description);
            description_item.setId(i + 1);

            /* Check whether the design has tags */
            if (tagsEncoded[i].equals("#prinkerkoreasystemtag")) {
                /* No tags: show plain description */
                try {
                    // A failure here leaves the description empty instead of stopping the loop.
                    description_item.setText(descriptions[i]);
                } catch (Exception e) {
                    description_item.setText("");
                }
            } else {
                /* Tags present: make each tag in the description clickable */
                String[] splitTags = tagsEncoded[i].split("prinkerkoreasystemtag");
                // Tags are marked inside the description text itself, so each tag must appear
                // there word for word, including its # sign.
                Spannable result = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String descriptionStr = result.toString();
                int start = -1;
                int end = -1;
                // Start offsets of the tags already placed, so a repeated tag can be matched to
                // its next occurrence.
                int[] prevCursor = new int[splitTags.length];

                try {
                    /* Get spans cursor */
                    for (int ii = 0; ii < splitTags.length; ii++) {
                        // Example: description "#cat and #cat", tags #cat and #cat. The first gets
                        // offset 0, the second also finds 0, matches prevCursor[0], and searches
                        // again from 4 to reach 9.
                        start = descriptionStr.indexOf(splitTags[ii]);
                        end = start + splitTags[ii].length();

                        /* Check duplicate */
                        for (int j = 0; j < ii; j++)
                            if (start == prevCursor[j]) {
                                // Only one extra search is made from the end of the current match;
                                // a third copy of the same tag can land on an offset already used.
                                start = descriptionStr.indexOf(splitTags[ii], end);
                                end = start + splitTags[ii].length();
                                break;
                            }

                        // If a tag is not in the description, start stays -1, setSpan throws, and
                        // the catch below leaves the description without any of the spans.
                        prevCursor[ii] = start;

                        /* Remove # char from tag */
                        String keyword = splitTags[ii].substring(1);

                        /* Set span text and color */
                        result.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View t) {
                                // Tapping a tag opens search with its text (without the #) and
                                // category id "3", then closes this screen.
                                Intent searchIntent = new Intent(Md_Recommend.this, Search_Main.class);
                                searchIntent.putExtra("category_id", "3");
                                searchIntent.putExtra("keyword", keyword);
                                startActivity(searchIntent);
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint textPaint) {
                                super.updateDrawState(textPaint);
                                // Tags are drawn in a fixed blue without underline.
                                textPaint.setUnderlineText(false);
                                textPaint.setColor(Color.parseColor("#449AFF"));
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    /* Run set span description */
                    description_item.setText((result));
                    // LinkMovementMethod is what makes the clickable spans respond to taps.
                    description_item.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    // Tag problems are only logged; the loop moves on to the next item.
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            /* Rotate button */
            Button btn_rotate_item = findViewById(R.id.img_box_rotate_btn);
            btn_rotate_item.setId(i + 1);
            // Rotation flips the list image by 180 degrees and records it for printing.
            btn_rotate_item.setOnClickListener(v -> rotateImage(finalI, img_img_item, v));

            /* Bottom button group */
            RelativeLayout img_box_bottom_btn_group_item = findViewById(R.id.img_box_bottom_btn_group);
            img_box_bottom_btn_group_item.setId(i + 1);

            /* Select button */
            FrameLayout btn_prink_item = findViewById(R.id.img_box_prink_btn);
            btn_prink_item.setId(i + 1);
            // Print taps go through openPrinkDesign, which ignores repeats within two seconds.
            btn_prink_item.setOnClickListener(v -> openPrinkDesign(finalI, v));

            /* Set layout for blinded design */
            if (blindFlags[i].equals("true")) {
                // Blinded designs lose their bottom buttons, so they cannot be printed from here.
                img_box_bottom_btn_group_item.setVisibility(View.GONE);
            }

            /* Check for safemode */
            if (MainMenu.isSafeMode.equals("true")) {
                /* Check for adult content */
                if (adultFlags[i].equals("true")) {
                    /* Show mask */
                    div_imgBox_safebox_item.setVisibility(View.VISIBLE);
                } else {
                    /* Hide mask */
                    div_imgBox_safebox_item.setVisibility(View.GONE);
                }
            } else {
                /* Hide mask */
                div_imgBox_safebox_item.setVisibility(View.GONE);
            }
        }

        /* Set loading page number */
        pageNumber++;
        // Advancing pageNumber and clearing the pending flag together lets the scroll listener
        // request the following page. After this, a length such as 45 with pageSize 20 leaves a
        // remainder of 5, which marks the last page and hides progress; an exact multiple keeps it
        // visible until an empty response arrives.
        pageRequestPending = false;

        listBackground.requestFocus();

        /* Post last page progress update */
        if (designIds.length % MainMenu.pageSize != 0) progressLayout.setVisibility(View.GONE);
    }


    /* ********************************************************************************************
    /* [ Button utilities ] *********************************************************************
    /* ********************************************************************************************/
    private void toggleLike(int position, ImageView btn_like_item, TextView total_like_item, View v) {
        /* Set button status and pressed design id */
        int likeTotal = 0;
        // Strips everything except decimal digits and the minus sign, so a formatted count such as
        // "1,234" parses as 1234.
        String likeCount = totalLikes[position].replaceAll("[^\\p{Nd}-]", "");
        // Saved so the revert can put back the exact earlier strings, including their formatting.
        String previousFlag = likedFlags[position];
        String previousTotal = totalLikes[position];

        // The flag and count change locally before the request is sent; the response body is
        // never used, but a failed request restores them.
        if (likedFlags[position].equals("false")) {
            /* Liked design */
            likedFlags[position] = "true";
            // The new count is the old one plus 1 for a like, or minus 1 for an unlike.
            likeTotal = Integer.parseInt(likeCount) + 1;
            btn_like_item.setBackgroundResource(R.mipmap.like_btn_on);
        } else {
            /* Unliked design */
            likedFlags[position] = "false";
            likeTotal = Integer.parseInt(likeCount) - 1;
            btn_like_item.setBackgroundResource(R.mipmap.like_btn_off);
        }

        // Formatted with the default locale, so 1235 can come back as "1,235"; the digit stripping
        // above undoes this on the next tap.
        totalLikes[position] = NumberFormat.getInstance().format(likeTotal);

        if (totalLikes[position].equals("0") || totalLikes[position].equals("1")) total_like_item.setText(totalLikes[position] + " Like");
        else total_like_item.setText(totalLikes[position] + " Likes");

        // Read by the LikeDesignTask constructor when likeDesign creates it.
        likeTargetId = designIds[position];
        String likedId = likeTargetId;
        // Restores both values and both views if the request fails.
        likeRevert = () -> {
            // The list can be reloaded after a delete while the request is out, so the revert runs
            // only if the same design still sits at this position.
            if (designIds == null || position >= designIds.length || !designIds[position].equals(likedId)) return;
            likedFlags[position] = previousFlag;
            totalLikes[position] = previousTotal;
            if (previousFlag.equals("false")) btn_like_item.setBackgroundResource(R.mipmap.like_btn_off);
            else btn_like_item.setBackgroundResource(R.mipmap.like_btn_on);
            if (previousTotal.equals("0") || previousTotal.equals("1")) total_like_item.setText(previousTotal + " Like");
            else total_like_item.setText(previousTotal + " Likes");
        };

        /* Run like task */
        likeDesign();
    }

    /**
     * Opens the zoom view with the same thumbnail URL that the list uses, and marks panelState "1"
     * so the overlay or back key can close it.
     */
    private void zoomImage(int position, View v) {
        /* Mark zoom view as open */
        panelState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> grd_big = com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        grd_big.thumbnail(0.02f);
        grd_big.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImageView);
    }

    /**
     * Switches between "N" at 0 degrees and "R" at 180; the flag is kept across page loads by
     * keepLocal.
     */
    private void rotateImage(int position, ImageView img_img_item, View v) {
        /* Set rotation flag */
        if (rotations[position].equals("N")) {
            rotations[position] = "R";
            img_img_item.setRotation(180f);
        } else {
            rotations[position] = "N";
            img_img_item.setRotation(0);
        }
    }

    /**
     * Ignores a tap less than 2000 ms after the last accepted one, then stores the design's print
     * data in MainMenu and triggers the main menu's print button.
     */
    private void openPrinkDesign(int position, View v) {
        /* Prinking */
        /* Check for last selected */
        if (SystemClock.elapsedRealtime() - lastPrinkClickTime < 2000) return;

        /* Send design key data */
        MainMenu.printRotation = rotations[position];
        // The file name carries the rotation flag as a suffix, for example "abc" with rotation "R"
        // becomes "abc_R".
        MainMenu.printFileName = filenames[position] + "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[position];
        MainMenu.printImageId = designIds[position];

        // The event name includes the design id and differs by recommendMode.
        if (recommendMode.equals("0")) MainMenu.analytics.logEvent("Banner_MD_Pick_Prink_" + designIds[position], MainMenu.analyticsParams);
        else MainMenu.analytics.logEvent("Banner_MD_Pick_Before_Prink_" + designIds[position], MainMenu.analyticsParams);

        /* Go work space */
        MainMenu.prinkButton.performClick();

        /* Set last selection */
        lastPrinkClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Turns the tapped dialog entry back into a list id by name, then starts the add task.
     */
    private void onGroupSelected(ArrayAdapter arrayAdapter, DialogInterface dialog, int which) {
        try {
            String strName = (String)arrayAdapter.getItem(which);

            // There is no break, so with duplicate names the last match wins; with no match
            // selectedListId keeps its earlier value.
            for (int i = 0; i < groupNames.length; i++) {
                if (strName.equals(groupNames[i])){
                    selectedListId = groupIds[i];
                }
            }

            /* Run add task */
            addDesignToList();
        } catch (Exception e) {
            // Any exception here, such as groupNames being null, ends in this toast instead of an
            // add request.
            Toast.makeText(Md_Recommend.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }


    /* ********************************************************************************************
    /* [ Event handlers / Button clicks ] *******************************************************
    /* ********************************************************************************************/
     private void openUserSettings(View v) {
        /* Go user check */
        Intent userCheckIntent = new Intent (Md_Recommend.this, Setting_User_Check.class);
        // Opens the user check screen from the mask's unlock button; this screen stays open
        // underneath.
        startActivity(userCheckIntent);
    }

    /**
     * Records which design the bottom menu acts on, then slides the menu in over the overlay.
     */
    private void showOptions(int position, View view) {
        /* Set parameters */
        selectedDesignId = designIds[position];
        isOwnDesign = creatorFlags[position];

        /* Mark bottom menu as open */
        panelState = "2";


        /* Animation */
        Animation sub_menu_bg_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenu.startAnimation(sub_menu_bg_anim);
        bottomMenu.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        /* Handle delete/report button */
        if (isOwnDesign.equals("true")) {
            // The creator flag decides both the look of the shared button and the action
            // onDeleteReportClick takes.
            deleteReportIcon.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportLabel.setText(R.string.lists_image_modify_delete);
        } else {
            deleteReportIcon.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportLabel.setText(R.string.lists_image_modify_report);
        }
    }

    /**
     * Same as zoomImage; this one is reached by tapping the design image itself.
     */
    private void showBigImage(int position, View v) {
        /* Mark zoom view as open */
        panelState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> grd_big_item = com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        grd_big_item.thumbnail(0.02f);
        grd_big_item.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImageView);
    }

    /**
     * Returns to the main menu, restoring its bookkeeping and using the reverse slide animation.
     */
    private void onBackClick(View v) {
        /* Go main menu */
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Hides the bottom menu and overlay before the dialog opens. The dialog lists groupNames as
     * last loaded.
     */
    private void showGroupDialog(View view){
        /* Reset panel state */
        panelState = "0";

        /* Show group dialog */
        Animation sub_menu_bg_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(sub_menu_bg_anim);
        bottomMenu.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

        // If groups have not loaded or loading failed, the dialog is skipped and a new group load
        // starts; the user has to tap again afterwards.
        if (groupNames == null) {
            Toast.makeText(Md_Recommend.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            loadGroups();
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
        builder.setTitle("Select Group");

        // Entries are added in groupNames order, which onGroupSelected relies on when matching by
        // name.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < groupNames.length; i++) {
            arrayAdapter.add(groupNames[i]);
        }

        builder.setAdapter(arrayAdapter, (dialog, which) -> onGroupSelected(arrayAdapter, dialog, which));
        builder.show();
    }

    /**
     * Closes the bottom menu, then deletes or reports the design recorded by showOptions.
     */
    private void onDeleteReportClick(View view) {
        /* Reset panel state */
        panelState = "0";

        /* Show delete/report */
        Animation sub_menu_bg_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(sub_menu_bg_anim);
        bottomMenu.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

        /* Check ownership */
        if (isOwnDesign.equals("true")) {
            /* Run delete */
            deleteDesign();
        } else {
            /* Run report */
            reportDesign();
        }
    }

    /**
     * Tapping the zoom view anywhere closes it, the same as its close button.
     */
    private void onBigGroupClick(View view) {
        /* Hide big view */
        panelState = "0";
        bigImageGroup.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    private void onBigCloseClick(View view) {
        /* Hide big view */
        panelState = "0";
        bigImageGroup.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Closes only the panel that panelState says is open, then hides the overlay in every case.
     */
    private void hideOverlay(View v) {
        /* Check if large view displayed */
        if (panelState.equals("1")) {
            panelState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }
        else if (panelState.equals("2")) {
            /* Hide animation */
            panelState = "0";
            Animation sub_menu_bg_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(sub_menu_bg_anim);
            bottomMenu.setVisibility(View.GONE);
        }
        screenBlock.setVisibility(View.GONE);
    }


    /* ********************************************************************************************
    /* [ Event handlers / Overriden default methods ] *******************************************
    /* ********************************************************************************************/
    @Override
    public void onBackPressed() {
        // Back first closes an open zoom view or bottom menu; only with nothing open does it leave
        // the screen, returning before the overlay line since the activity is finishing.
        if (panelState.equals("1")) {
            panelState = "0";
            bigImageGroup.setVisibility(View.GONE);
        }
        else if (panelState.equals("2")) {
            /* Hide animation */
            panelState = "0";
            Animation sub_menu_bg_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(sub_menu_bg_anim);
            bottomMenu.setVisibility(View.GONE);
        } else {
            /* Base back */
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            return;
        }

        screenBlock.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        /* Get screen size */
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Recomputed on every focus change, and the list background is resized to the full screen
        // height each time.
        screenHeight = size.y;

        /* Set background */
        FrameLayout.LayoutParams slave_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        listBackground.setLayoutParams(slave_lp);
    }
}
