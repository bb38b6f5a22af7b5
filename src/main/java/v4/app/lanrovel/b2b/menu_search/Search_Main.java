/*
 * Searches designs by tag or artist name, pages through the server's results and builds one row
 * per design with like, rotate, print, enlarge and option controls. Each new search clears the
 * comma-joined strings and the parallel arrays. LoadImagesTask then fetches a page, appends each
 * item's fields to those strings and re-splits them into arrays, and renderItems adds rows from
 * the current page's first index. The static searchMode picks the endpoint and decides how an
 * empty result is handled, and scrolling near the bottom requests the next page. Further
 * AsyncTasks send like, report, delete and add-to-list requests for the design picked through a
 * row, and load the user's lists for the add-to-list dialog. State is shared through this
 * activity's fields and MainMenu's static fields, and panelMode decides what the back key and the
 * blocking overlay close.
 */
package v4.app.lanrovel.b2b.menu_search;

import android.animation.ValueAnimator;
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
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import ui.text.gradient.ButtonGradientStyler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.DesignItemView;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;

public class Search_Main extends Activity {

    /**
     * Selects the endpoint and the empty-result handling. "1" and "2" are set by the tag and
     * artist toggle buttons. "3" is set by a submitted search, which queries tags first and
     * becomes "4", the artist endpoint, when its first page comes back empty. onCreate seeds it
     * from the category_id extra, and every search action overwrites it before loading.
     */
    public static String searchMode;
    public static ImageView searchButton;
    public static ImageView clearButton;
    public static TextView searchCancelButton;
    public static EditText keywordInput;
    /**
     * Display height in pixels, taken on each window focus change and used as the height of the
     * list background.
     */
    public static int screenHeight;
    /**
     * "0" while the search bar has its full width and "1" once collapseSearchBar has run. Callers
     * check it so the bar is not shrunk a second time by the same amount.
     */
    public static String panelState = "0";

    /**
     * Parallel arrays filled by LoadGroupsTask, where index i of each refers to the same list.
     * They stay null until the first successful load, which showAddToListDialog checks for. A
     * failed reload leaves the previous values in place.
     */
    public static String[] groupIds;
    public static String[] groupNames;

    /**
     * Parallel per-design arrays, where index i in every array is the same design. They are
     * rebuilt from the CSV fields after each page. imageIds, descriptions, tagLists and
     * rotationFlags are split without a limit, which drops the trailing empty entry, so their
     * length is the item count. The arrays split with -1 keep one extra empty last entry. Loops
     * are therefore bounded by imageIds.length.
     */
    String[] imageIds = null;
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
    String[] tagLists = null;
    String[] rotationFlags = null;
    String[] creatorFlags = null;

    /**
     * Accumulators that gain one "value," per item on every page, so they hold all pages of the
     * current search. For example, after two pages of 20 items imageIdCsv holds 40 ids. Only a new
     * search or a delete clears them, and they must always be cleared together with the arrays so
     * indices stay aligned.
     */
    String imageIdCsv = "";
    String descriptionCsv = "";
    String skonPathCsv = "";
    String thumbnailPathCsv = "";
    String filenameCsv = "";
    String categoryNameCsv = "";
    String usernameCsv = "";
    String profileImagePathCsv = "";
    String likedFlagCsv = "";
    String blindFlagCsv = "";
    String designerFlagCsv = "";
    String adultFlagCsv = "";
    String totalLikeCsv = "";
    String widthCsv = "";
    String heightCsv = "";
    String tagCsv = "";
    String rotationCsv = "";
    String creatorFlagCsv = "";
    /**
     * elapsedRealtime of the last accepted print tap. Starting at 0 lets the first tap through on
     * any device that has been up for more than two seconds.
     */
    private long lastPrinkClickTime = 0;

    FrameLayout prinkerMenuButton;
    FrameLayout forYouMenuButton;
    FrameLayout createMenuButton;
    FrameLayout searchMenuButton;
    TextView searchMenuText;
    FrameLayout listsMenuButton;
    ScrollView listScroll;
    LinearLayout listContainer;

    int isLoadingMore = 0;
    boolean pageRequestPending = false;
    /**
     * Number of pages already rendered. The next request asks for this page number, and
     * renderItems starts at page * pageSize and then increments it. For example, with pageSize 20
     * after two pages, page is 2: the request sends page=2 and rendering starts at index 40.
     */
    int page = 0;

    /**
     * The input text with every '#' removed. LoadImagesTask sets it at the start of each request.
     */
    String keyword;
    StringBuffer keywordBuffer;
    InputMethodManager inputMethodManager;
    /**
     * Holds the category_id extra, which onCreate only uses to seed searchMode.
     */
    StringBuffer categoryId;
    RelativeLayout listsBackground;
    RelativeLayout progressLayout;
    FrameLayout searchInsertGroup;
    LinearLayout bottomMenuGroup;
    RelativeLayout popularBox;
    RelativeLayout latestBox;
    RelativeLayout artistsBox;
    RelativeLayout schoolBox;
    RelativeLayout blackworkBox;
    RelativeLayout letteringBox;
    RelativeLayout lllustBox;
    RelativeLayout lineworkBox;
    RelativeLayout miniBox;
    RelativeLayout mandalaBox;
    RelativeLayout templateBox;
    RelativeLayout extraBox;

    ImageView blockScreen;
    RelativeLayout bigImageGroup;
    ImageView bigImage;
    Button bigCloseButton;
    Button tagButton;
    Button artistButton;
    TextView noResultText;
    TextView artistsText;

    RelativeLayout addToListGroup;
    RelativeLayout deleteReportGroup;
    ImageView deleteReportButton;
    TextView deleteReportText;

    /**
     * designId and isOwnDesign are taken from the row whose option button was tapped, and are then
     * read by the delete, report and add-to-list paths. selectedListId is set by onGroupSelected
     * right before AddToListTask starts.
     */
    String designId;
    String isOwnDesign;
    String selectedListId;
    String panelMode = "0"; // 0 : 레이아웃 비활성화 상태, 1 : 큰이미지 레이아웃 활성화, 2: 하단 추가 버튼 레이아웃 활성화

    /**
     * The design id that the next LikeDesignTask copies when it is constructed. toggleLike sets it
     * immediately before starting that task.
     */
    String likedDesignId = "";
    Runnable likeRevert; // set by toggleLike; restores the row if the like request fails

    /**
     * Fetches one page for the current searchMode and page off the UI thread. Every view change is
     * posted back with runOnUiThread. Each run ends in exactly one of three outcomes:
     * showEmptyState when hasContent is "false", renderResults after new arrays are built, or
     * showLoadError on any exception.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Writes the '#'-stripped keyword back into the input, then shows the spinner and list and
         * hides the no-result text while the request is in flight.
         */
        private void showSearchKeyword() {
            keywordInput.setText(keyword);
            progressLayout.setVisibility(View.VISIBLE);
            listScroll.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
        }

        /**
         * Clears pageRequestPending so a later scroll to the bottom may request again. The
         * no-result text appears only when the very first page was empty; an empty later page just
         * hides the spinner. In mode "4", an empty first page also marks the tag button as
         * selected again.
         */
        private void showEmptyState() {
            pageRequestPending = false;
            if (Search_Main.searchMode.equals("1")) {
                progressLayout.setVisibility(View.GONE);
                if (page == 0) {
                    noResultText.setVisibility(View.VISIBLE);
                }
            } else if (Search_Main.searchMode.equals("2")) {
                progressLayout.setVisibility(View.GONE);
                if (page == 0) {
                    noResultText.setVisibility(View.VISIBLE);
                }
            } else if (Search_Main.searchMode.equals("3")) {
                // A submitted search whose tag query returns nothing on page 0 switches to the
                // artist endpoint and reloads page 0. No empty message is shown until that second
                // query also comes back empty.
                if (page == 0) {
                    Search_Main.searchMode = "4";
                    loadDesignList();
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            } else {
                if (page == 0) {
                    tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                    tagButton.setTextColor(Color.parseColor("#121212"));
                    artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
                    artistButton.setTextColor(Color.parseColor("#8E8E93"));
                    noResultText.setVisibility(View.VISIBLE);
                }
                progressLayout.setVisibility(View.GONE);
            }
        }

        private void renderResults() {
            renderItems();
        }

        /**
         * Reached for any failure in the request or parsing, such as a network error, an HTTP
         * error status or a missing JSON field. It shows a toast, points MainMenu's current
         * activity back at the main menu and closes this screen.
         */
        private void showLoadError() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_list_call_error),
                    Toast.LENGTH_LONG
            ).show();

            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                keyword = keywordInput.getText().toString();
                keyword = keyword.replace("#", "");

                runOnUiThread(
                        () -> showSearchKeyword()
                );

                URL url = null;
                // Modes "1" and "3" query the tag endpoint and modes "2" and "4" the artist
                // endpoint. The keyword is the input text with every '#' removed and is placed
                // into the path percent-encoded.
                String pathKeyword = URLEncoder.encode(keyword, "UTF-8").replace("+", "%20");
                if (Search_Main.searchMode.equals("1")) {
                    Log.e("TEST", "Search_Main - > Search keyword(tag) : " + keyword);

                    String urlStr = StartApp.serverCode + "/app/images/tag/" + pathKeyword + "?size=" + MainMenu.pageSize + "&page=" + page;
                    url = new URL(urlStr);
                } else if (Search_Main.searchMode.equals("2")) {
                    Log.e("TEST", "Search_Main - > Search keyword(artist) : " + keyword);

                    String urlStr = StartApp.serverCode + "/app/images/artist/" + pathKeyword + "?size=" + MainMenu.pageSize + "&page=" + page;
                    url = new URL(urlStr);
                } else if (Search_Main.searchMode.equals("3")) {
                    Log.e("TEST", "Search_Main - > Search keyword(tag) : " + keyword);

                    String urlStr = StartApp.serverCode + "/app/images/tag/" + pathKeyword + "?size=" + MainMenu.pageSize + "&page=" + page;
                    url = new URL(urlStr);
                } else {
                    Log.e("TEST", "Search_Main - > Search keyword(artist) : " + keyword);

                    String urlStr = StartApp.serverCode + "/app/images/artist/" + pathKeyword + "?size=" + MainMenu.pageSize + "&page=" + page;
                    url = new URL(urlStr);
                }
                // The page and size travel in the query string. No request body is written, and
                // the bearer token comes from MainMenu.accessToken.
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("content-type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // Reading getInputStream sends the request. An HTTP error status makes it throw,
                // which leads to showLoadError.
                InputStreamReader inputStm = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader buffered = new BufferedReader(inputStm);

                StringBuilder sbData = new StringBuilder();
                String strLine;
                while ((strLine = buffered.readLine()) != null) {
                    sbData.append(strLine).append("\n");
                }

                String bodyStr = sbData.toString();
                Log.e("TEST", "Search_Main -> category 리스트 서버 수신 : " + bodyStr);

                // hasContent is compared as a string. isSafeMode is stored in MainMenu and later
                // decides, for every row, whether adult items get the cover.
                JSONObject json = new JSONObject(bodyStr);
                String hasContent = json.getString("hasContent");
                MainMenu.isSafeMode = json.getString("isSafeMode");

                if (hasContent.equals("false")) {
                    runOnUiThread(
                            () -> showEmptyState()
                    );
                } else {

                    // Mode "3" marks the tag button as selected and mode "4" marks the artist
                    // button. This shows which endpoint produced the results; modes "1" and "2"
                    // set the toggle before the request. The views are restyled on the UI thread.
                    runOnUiThread(() -> {
                        if (Search_Main.searchMode.equals("3")) {
                            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                            tagButton.setTextColor(Color.parseColor("#121212"));
                            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
                            artistButton.setTextColor(Color.parseColor("#8E8E93"));
                        } else if (Search_Main.searchMode.equals("4")) {
                            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
                            tagButton.setTextColor(Color.parseColor("#8E8E93"));
                            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                            artistButton.setTextColor(Color.parseColor("#121212"));
                        }
                    });

                    // Appends one entry per item to every CSV field in the same order. This keeps
                    // index i aligned across all arrays after splitting.
                    JSONArray jArray = json.getJSONArray("content");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject item = jArray.getJSONObject(i);

                        imageIdCsv += item.getString("imageId") + ",";

                        // An empty description becomes a single space, and its commas become
                        // spaces. An empty last entry would be dropped by the limitless split and
                        // shorten descriptions by one, and a comma would split one description
                        // into two. For example, "a, b" is stored as "a  b".
                        String description = item.getString("description");
                        if (description.equals("")) {
                            description = " ";
                        }
                        description = description.replace(",", " ");

                        descriptionCsv += description + ",";

                        skonPathCsv += item.getString("skonPath") + ",";
                        thumbnailPathCsv += item.getString("thumbnailPath") + ",";
                        filenameCsv += item.getString("filename") + ",";
                        categoryNameCsv += item.getString("categoryName") + ",";
                        usernameCsv += item.getString("username") + ",";
                        profileImagePathCsv += item.getString("profileImagePath") + ",";
                        likedFlagCsv += item.getString("isLike") + ",";
                        blindFlagCsv += item.getString("isBlind") + ",";
                        designerFlagCsv += item.getString("isDesigner") + ",";
                        adultFlagCsv += item.getString("isAdult") + ",";
                        totalLikeCsv += item.getString("totalLike") + ",";
                        widthCsv += item.getString("widthMm") + ",";
                        heightCsv += item.getString("heightMm") + ",";

                        // The tags value is flattened by removing brackets and quotes. For
                        // example, ["rose","line"] becomes rose,line.
                        String clearTagString = item.getString("tags").replace("[", "").replace("]", "").replace("\"", "");

                        // Each tag is stored as "#tag" followed by a separator marker
                        String[] tagSplit = clearTagString.split(",");
                        for (int j = 0; j < tagSplit.length; j++) {
                            // Each tag becomes "#" + tag + marker, and all tags of one item are
                            // joined with no separator between them. For example, rose and line
                            // give "#rose" + marker + "#line" + marker. An empty tag list "[]"
                            // leaves one empty piece, so the entry is "#" + marker, which
                            // renderItems treats as having no tags.
                            tagSplit[j] = "#" + tagSplit[j] + "examplecosystemtag";
                            tagCsv += tagSplit[j];

                        }
                        tagCsv += ",";

                        // Every item starts unrotated ("N"). rotateImage flips the entry between
                        // "N" and "R" in rotationFlags only; earlier entries are carried over when
                        // the arrays are re-split from this CSV on the next page load.
                        rotationCsv += "N,";
                        creatorFlagCsv += item.getString("isCreator") + ",";
                    }

                    // The old arrays are kept before re-splitting. Their length is the number of
                    // rows already shown, or 0 on a fresh search where imageIds was reset to null.
                    // For example, 20 rows shown plus a new page of 20 gives new arrays of 40, and
                    // the first 20 like and rotation entries are copied back.
                    String[] keptLikedFlags = likedFlags;
                    String[] keptTotalLikes = totalLikes;
                    String[] keptRotationFlags = rotationFlags;
                    int keptCount = imageIds == null ? 0 : imageIds.length;
                    // With a limit of 0, split drops trailing empty strings, and with -1 it keeps
                    // them. So "a,b," gives ["a","b"] for imageIds, while the -1 fields get
                    // ["a","b",""].
                    imageIds = imageIdCsv.split(",");
                    descriptions = descriptionCsv.split(",");
                    skonPaths = skonPathCsv.split(",", -1);
                    thumbnailPaths = thumbnailPathCsv.split(",", -1);
                    filenames = filenameCsv.split(",", -1);
                    categoryNames = categoryNameCsv.split(",", -1);
                    usernames = usernameCsv.split(",", -1);
                    profileImagePaths = profileImagePathCsv.split(",", -1);
                    likedFlags = likedFlagCsv.split(",", -1);
                    blindFlags = blindFlagCsv.split(",", -1);
                    designerFlags = designerFlagCsv.split(",", -1);
                    adultFlags = adultFlagCsv.split(",", -1);
                    totalLikes = totalLikeCsv.split(",", -1);
                    widthsMm = widthCsv.split(",", -1);
                    heightsMm = heightCsv.split(",", -1);
                    tagLists = tagCsv.split(",");
                    rotationFlags = rotationCsv.split(",");
                    creatorFlags = creatorFlagCsv.split(",", -1);
                    // Like and rotation changes on rows already shown live only in the arrays,
                    // so they are carried over into the rebuilt ones.
                    for (int k = 0; k < keptCount; k++) {
                        likedFlags[k] = keptLikedFlags[k];
                        totalLikes[k] = keptTotalLikes[k];
                        rotationFlags[k] = keptRotationFlags[k];
                    }

                    // Row building touches views, so it is posted to the UI thread after the
                    // arrays are complete.
                    runOnUiThread(
                            () -> renderResults()
                    );
                }

            } catch (Exception e) {
                // Any exception, including a JSON field missing from a single item, abandons the
                // whole page. The CSV fields may then already hold part of the items appended
                // before the failure.
                Log.e("TEST", "Search_Main -> img_list_setup : " + e);

                runOnUiThread(
                        () -> showLoadError()
                );
            }
            return null;
        }
    }

    /**
     * Starts a new LoadImagesTask. Tasks started with execute run one after another on AsyncTask's
     * serial executor, and each reads page and searchMode when it runs.
     */
    private void loadDesignList() {
        new LoadImagesTask().execute(null, null, null);
    }

    /**
     * Adds rows for the newest page only, from index page * pageSize to the end of imageIds. It
     * then advances page and clears the pending flag so the scroll listener can ask for the next
     * page.
     */
    public void renderItems() {
        Log.e("TEST", "Search_Main -> img_button_list 개수 : " + thumbnailPaths.length);

        progressLayout.setVisibility(View.VISIBLE);

        // For example, with pageSize 20, page 1 and 35 ids, rows are built for indices 20 to 34.
        for (int i = page * MainMenu.pageSize; i < imageIds.length; i++) {
            final int j = i;

            // 레이아웃 배치자
            DesignItemView view = new DesignItemView(getApplicationContext());
            // The row is added to the container before its children are looked up, so the
            // activity's findViewById can reach them.
            listContainer.addView(view);

            // 정상보임/블라인드/성인 세이프모드 따라 레이아웃 설정
            RelativeLayout imgBox = findViewById(R.id.img_box);
            // Every child is renamed to j + 1 right after it is looked up. Earlier rows no longer
            // carry the layout ids, so the next row's findViewById with the same resource id finds
            // that row's child and not a child of an earlier row.
            imgBox.setId(j + 1);

            RelativeLayout safeBox = findViewById(R.id.img_box_safebox);
            safeBox.setId(j + 1);

            // Keeps the adult cover exactly as tall as the image box, whose height changes once
            // the image loads.
            final ViewTreeObserver.OnGlobalLayoutListener safeBoxLayoutListener =
                    () -> {
                        // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                        if (safeBox.getLayoutParams().height != imgBox.getHeight()) {
                            RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgBox.getHeight());
                            safeBox.setLayoutParams(elp);
                        }
                    };
            imgBox.getViewTreeObserver().addOnGlobalLayoutListener(safeBoxLayoutListener);
            // The listener is removed once the row leaves the window.
            imgBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(safeBoxLayoutListener);
                }
            });

            // The empty listener makes the cover clickable, so taps on it are consumed and do not
            // reach the image underneath.
            safeBox.setOnClickListener(
                    v -> {
                    }
            );

            // Tapping the unlock group on a covered item opens Setting_User_Check.
            RelativeLayout safeBoxUnlockGroup = findViewById(R.id.img_box_safebox_unlock_btn_group);
            safeBoxUnlockGroup.setId(j + 1);
            safeBoxUnlockGroup.setOnClickListener(
                    v -> openUserCheck(v)
            );

            ImageView pfpImage = findViewById(R.id.profile_img);
            pfpImage.setId(j + 1);

            // Profile and thumbnail images are loaded with Glide from the path strings. They use a
            // full disk cache and skip the memory cache.
            RequestBuilder<Drawable> pfpRequest = Glide.with(getApplicationContext()).load(profileImagePaths[i]);
            pfpRequest.thumbnail(0.02f);
            pfpRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(pfpImage);

            TextView ownerName = findViewById(R.id.profile_username);
            ownerName.setId(j + 1);
            ownerName.setText(usernames[i]);

            // The option button passes the row index, so showImageOptions reads that design's id
            // and creator flag from the arrays.
            Button listModBtn = findViewById(R.id.lists_img_modify_btn);
            listModBtn.setId(j + 1);
            listModBtn.setOnClickListener(
                    v -> showImageOptions(j, v)
            );

            // 이미지 다운로드
            ImageView listImg = findViewById(R.id.img_box_img);
            listImg.setId(j + 1);

            RequestBuilder<Drawable> listImgRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[i]);
            listImgRequest.thumbnail(0.02f);
            listImgRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(listImg);

            // Tapping the image opens the enlarged view of the same thumbnail path; the big button
            // below does the same.
            listImg.setOnClickListener(
                    v -> onImageClick(j, v)
            );

            // When MainMenu.deviceModel equals this value, saturation is set to 0, which draws
            // images in grayscale. The same filter is also set on the shared enlarged image.
            if (MainMenu.deviceModel.equals("PKCL")) {
                ColorMatrix mtx = new ColorMatrix();
                mtx.setSaturation(0f);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(mtx);
                listImg.setColorFilter(cf);
                bigImage.setColorFilter(cf);
            }

            TextView totalLikeText = findViewById(R.id.img_box_total_like);
            totalLikeText.setId(j + 1);
            // Only the exact strings "0" and "1" get the singular label, so a count such as "21"
            // reads "21 Likes".
            if (totalLikes[i].equals("0") || totalLikes[i].equals("1")) {
                totalLikeText.setText(totalLikes[i] + " Like");
            } else {
                totalLikeText.setText(totalLikes[i] + " Likes");
            }

            // The heart reflects likedFlags. For rows from earlier pages this may be a local
            // change carried over when the arrays were rebuilt.
            ImageView heartButton = findViewById(R.id.img_box_heart_btn);
            heartButton.setId(j + 1);
            if (likedFlags[i].equals("false")) {
                heartButton.setBackgroundResource(R.mipmap.like_btn_off);
            } else {
                heartButton.setBackgroundResource(R.mipmap.like_btn_on);
            }
            // The row's heart and counter views are passed along, so toggleLike and a later revert
            // update this row without looking anything up again.
            heartButton.setOnClickListener(
                    v -> toggleLike(j, heartButton, totalLikeText, v)
            );

            ImageView bigBtn = findViewById(R.id.img_box_big_btn);
            bigBtn.setId(j + 1);
            bigBtn.setOnClickListener(
                    v -> onImageBigButtonClick(j, v)
            );

            TextView imgSize = findViewById(R.id.img_box_img_size);
            imgSize.setId(j + 1);
            // The label shows height first and then width, both taken as strings from the server
            // data.
            imgSize.setText("Approx. H" + heightsMm[i] + " * W" + widthsMm[i] + " mm");

            TextView imgCategory = findViewById(R.id.img_box_category);
            imgCategory.setId(j + 1);
            imgCategory.setText(categoryNames[i]);

            // A designer flag of "true" gives the category label a separate background.
            if (designerFlags[i].equals("true")) {
                imgCategory.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            } else {
                imgCategory.setBackgroundResource(R.drawable.edge_round_bg_category);
            }

            TextView imgDesc = findViewById(R.id.img_box_description);
            imgDesc.setId(j + 1);

            // "#" + marker is the value stored for an item with no tags, so its description is
            // shown as plain text.
            if (tagLists[i].equals("#examplecosystemtag")) {
                try {
                    imgDesc.setText(descriptions[i]);
                } catch (Exception e) {
                    imgDesc.setText("");
                }
            } else {
                // Splitting on the marker recovers the tags with their "#". For example, "#rose" +
                // marker + "#line" + marker gives ["#rose", "#line"], because the trailing empty
                // piece is dropped.
                String[] tagNameSplit = tagLists[i].split("examplecosystemtag");

                Spannable spannableString = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String descriptionText = spannableString.toString();
                int startPosition = 0;

                int[] startList = new int[tagNameSplit.length];

                try {
                    for (int k = 0; k < tagNameSplit.length; k++) {
                        // The tag is searched for including its "#", so the description must
                        // contain "#rose" literally for the link to land. startList records each
                        // tag's position so that a repeated tag can be moved to a later
                        // occurrence.
                        startPosition = descriptionText.indexOf(tagNameSplit[k]);
                        int endPosition = startPosition + tagNameSplit[k].length();

                        // A tag already linked at this position: link its next occurrence instead
                        for (int l = 0; l < k; l++) {
                            if (startPosition == startList[l]) {
                                startPosition = descriptionText.indexOf(tagNameSplit[k], endPosition);
                                endPosition = startPosition + tagNameSplit[k].length();
                                break;
                            }
                        }

                        startList[k] = startPosition;
                        // The click handler searches for the tag without its "#". It puts the tag
                        // in the input and clicks the search button, which runs onSearchClick as a
                        // new submitted search.
                        String clearTagName = tagNameSplit[k].substring(1);
                        ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            public void onClick(@NonNull View widget) {
                                keywordInput.setText(clearTagName);
                                searchButton.performClick();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);

                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };

                        // A tag missing from the description gives index -1, and setSpan then
                        // throws. The catch below logs it, and this description's text is left
                        // unset.
                        spannableString.setSpan(clickableSpan, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    Log.e("TEST", "-----------");
                    imgDesc.setText(spannableString);
                    // LinkMovementMethod lets the clickable spans receive taps inside the
                    // TextView.
                    imgDesc.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }

            }

            // Rotation flips only the row's image and its flag. sendToPrink then reads the flag
            // for the print file name.
            Button rotateBtn = findViewById(R.id.img_box_rotate_btn);
            rotateBtn.setId(j + 1);
            rotateBtn.setOnClickListener(
                    v -> rotateImage(j, listImg, v)
            );
            RelativeLayout bottomBtnGroup = findViewById(R.id.img_box_bottom_btn_group);
            bottomBtnGroup.setId(j + 1);

            FrameLayout prinkBtn = findViewById(R.id.img_box_prink_btn);
            prinkBtn.setId(j + 1);
            prinkBtn.setOnClickListener(
                    v -> sendToPrink(j, v)
            );

            // A blind flag of "true" hides the row's bottom buttons, including print and rotate.
            if (blindFlags[i].equals("true")) {
                bottomBtnGroup.setVisibility(View.GONE);
            }

            // The cover appears only when the server reported safe mode and the item is marked
            // adult. In every other case it is hidden.
            if (MainMenu.isSafeMode.equals("true") && adultFlags[i].equals("true")) {
                safeBox.setVisibility(View.VISIBLE);
            } else {
                safeBox.setVisibility(View.GONE);
            }
        }
        // page advances once per rendered page, so the next request asks for the following page
        // number.
        page += 1;
        pageRequestPending = false;
        listsBackground.requestFocus();

        // A partly filled page means the server has no more, so the spinner is hidden. For
        // example, 45 ids with pageSize 20 leaves 5 and hides it. An exact multiple such as 40
        // keeps it visible until a request comes back empty.
        if (imageIds.length % MainMenu.pageSize != 0) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts ReportDesignTask for the designId last picked through a row's option button.
     */
    private void reportDesign() {
        new ReportDesignTask().execute(null, null, null);
    }

    /**
     * Posts the picked designId with a fixed reason string. The dialog shows success only when the
     * response's result is "true", and failure in every other case, including exceptions.
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled by touching outside it or by the back key, so it closes
         * only through its OK button.
         */
        private void showReportResult(String result) {
            AlertDialog.Builder builder;
            if (result.equals("true")) {
                builder = new AlertDialog.Builder(
                        Search_Main.this,
                        R.style.myDialog
                )
                        .setCancelable(false)
                        .setMessage(R.string.lists_image_modify_report_success);
            } else {
                builder = new AlertDialog.Builder(
                        Search_Main.this,
                        R.style.myDialog
                )
                        .setCancelable(false).setMessage(R.string.lists_image_modify_report_failed);
            }
            builder.setNegativeButton(
                    R.string.select_ok,
                    (dialog, which) ->
                            dialog.dismiss()).create();
            builder.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/report");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject cr_json = new JSONObject();
                cr_json.put("designId", designId);
                cr_json.put("reportReason", "부적절한 이미지");

                // The JSON body is written and flushed before getInputStream sends the request. An
                // HTTP error status makes that call throw and shows the failure dialog.
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(cr_json.toString());
                writer.flush();

                // Persists the WebView cookie store to storage; the HttpURLConnection request
                // itself does not read from it.
                CookieManager.getInstance().flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder sbData = new StringBuilder();
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    sbData.append(strLine).append("\n");
                }

                String bodyStr = sbData.toString();
                Log.e("TEST", "Search_Main -> report_img: " + bodyStr);

                JSONObject json = new JSONObject(bodyStr);
                String result = json.getString("result");

                runOnUiThread(
                        () -> showReportResult(result)
                );
            } catch (Exception e) {
                Log.e("TEST", "Search_Main -> report_img : " + e);

                runOnUiThread(
                        () -> showReportResult("false")
                );
            }
            return null;
        }
    }

    private void deleteDesign() {
        new DeleteDesignTask().execute(null, null, null);
    }

    /**
     * Sends the picked designId with the DELETE method. If the response is read without an
     * exception, the list is cleared and reloaded from page 0 with the current searchMode.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {

        private void clearList() {
            listContainer.removeAllViews();
        }

        private void showDeleteError() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_network_check),
                    Toast.LENGTH_LONG
            ).show();
        }

        /**
         * The response body is read but not parsed. Reaching the end of the read counts as
         * success.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {

                URL url = new URL(StartApp.apiUrl + "/app/designs/delete");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("DELETE");
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject cr_json = new JSONObject();
                cr_json.put("designId", designId);

                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(cr_json.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                StringBuilder sbData = new StringBuilder();
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    sbData.append(strLine).append("\n");
                }

                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                isLoadingMore = 1;
                // The list is cleared and the fields below are reset and reloaded together on the
                // UI thread, so rendering and taps never see them half reset.
                runOnUiThread(
                        () -> {
                            clearList();

                page = 0;
                imageIds = null;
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
                tagLists = null;
                rotationFlags = null;
                creatorFlags = null;

                imageIdCsv = "";
                descriptionCsv = "";
                skonPathCsv = "";
                thumbnailPathCsv = "";
                filenameCsv = "";
                categoryNameCsv = "";
                usernameCsv = "";
                profileImagePathCsv = "";
                likedFlagCsv = "";
                blindFlagCsv = "";
                designerFlagCsv = "";
                adultFlagCsv = "";
                totalLikeCsv = "";
                widthCsv = "";
                heightCsv = "";
                tagCsv = "";
                rotationCsv = "";
                creatorFlagCsv = "";

                // isLoadingMore stays 1 after this reload, so no scroll-triggered load starts
                // until the user scrolls back above the bottom threshold.
                loadDesignList();
                        }
                );
            } catch (Exception e) {
                Log.e("TEST", "Search_Main -> del_img : " + e);

                runOnUiThread(
                        () -> showDeleteError()
                );
            }
            return null;
        }
    }

    /**
     * Starts AddToListTask, which adds designId to the list whose id is in selectedListId.
     */
    private void addToList() {
        new AddToListTask().execute(null, null, null);
    }

    /**
     * Posts designId to the add endpoint of the selected list. The outcome is decided from the
     * response's result and message fields.
     */
    private class AddToListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Success needs both result "true" and message "U200" or "L200". For example, "true" with
         * any other message shows the network toast, and result "false" shows the failure toast.
         * It is already called on the UI thread, so the inner runOnUiThread calls run at once.
         */
        private void showAddResult(String result, String message) {
            if (result.equals("true")) {
                if (message.equals("U200") || message.equals("L200")) {
                    runOnUiThread(
                            () -> showSaveSuccess()
                    );
                } else {
                    runOnUiThread(
                            () -> showNetworkError()
                    );
                }
            } else {
                runOnUiThread(
                        () -> showAddFailed()
                );
            }
        }

        private void showConnectError() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_network_check),
                    Toast.LENGTH_LONG
            ).show();
        }

        private void showSaveSuccess() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_save_success),
                    Toast.LENGTH_LONG
            ).show();
        }

        private void showNetworkError() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_network_check),
                    Toast.LENGTH_LONG
            ).show();
        }

        private void showAddFailed() {
            Toast.makeText(
                    Search_Main.this,
                    Search_Main.this.getString(R.string.toast_network_check),
                    Toast.LENGTH_LONG
            ).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // selectedListId goes straight into the path. It keeps its previous value when
                // onGroupSelected finds no matching name.
                URL url = new URL(StartApp.apiUrl + "/app/lists/" + selectedListId + "/add/design");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject cr_json = new JSONObject();
                cr_json.put("designId", designId);

                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(cr_json.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                StringBuilder sbData = new StringBuilder();
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    sbData.append(strLine).append("\n");
                }

                String bodyStr = sbData.toString();

                JSONObject json = new JSONObject(bodyStr);
                String result = json.getString("result");
                String message = json.getString("message");

                runOnUiThread(
                        () -> showAddResult(result, message)
                );
            } catch (Exception e) {
                Log.e("TEST", "Search_Main -> add_img_to_list : " + e);

                runOnUiThread(
                        () -> showConnectError()
                );
            }
            return null;
        }
    }

    /**
     * Starts LoadGroupsTask. It is called once from onCreate and again when the add-to-list dialog
     * finds no groups loaded.
     */
    private void loadGroups() {
        new LoadGroupsTask().execute(null, null, null);
    }

    /**
     * Loads the user's lists with a GET request and rebuilds groupIds and groupNames from them. A
     * failure shows a short toast and leaves both arrays as they were.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, Void> {

        private void showGroupError() {
            Toast.makeText(
                    Search_Main.this,
                    "Group Error.",
                    Toast.LENGTH_SHORT
            ).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/lists/my-list?type=list");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setRequestMethod("GET");
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                StringBuilder sbData = new StringBuilder();
                String strLine;
                while ((strLine = reader.readLine()) != null) {
                    sbData.append(strLine).append("\n");
                }

                String bodyStr = sbData.toString();
                Log.e("TEST", "Search_Main -> 리스트 서버 수신 : " + bodyStr);

                JSONObject json = new JSONObject(bodyStr);

                // The list payload sits under responseObject and is parsed as its own JSON text
                // before contents is read.
                JSONObject responseObject = new JSONObject(json.getString("responseObject"));
                JSONArray jArray = responseObject.getJSONArray("contents");

                String groupIdCsv = "";
                String groupNameCsv = "";

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject item = jArray.getJSONObject(i);
                    // A list named exactly "Liked Designs" is left out of both arrays, so it never
                    // appears as a target in the add-to-list dialog.
                    if (!item.getString("listName").equals("Liked Designs")) {
                        groupIdCsv = groupIdCsv + item.getString("listId") + ",";
                        // The names are joined with commas, so a comma inside a name would shift
                        // the names against the ids.
                        groupNameCsv = groupNameCsv + item.getString("listName").replace(",", " ") + ",";
                    }
                }
                // Both arrays are assigned only after the loop finishes. With no lists at all the
                // CSVs are empty, and "".split(",") gives one empty entry, so the dialog shows a
                // single blank row.
                groupIds = groupIdCsv.split(",");
                groupNames = groupNameCsv.split(",");

            } catch (Exception e) {
                Log.e("TEST", "Search_Main -> group_list_setup : " + e);

                runOnUiThread(
                        () -> showGroupError()
                );
            }
            return null;
        }
    }

    /**
     * Registers this activity as MainMenu's current screen and wires every view. It then either
     * starts a tag search for a keyword passed in the intent (mode "3") or waits with an empty
     * list. In every case it finishes by loading the user's lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        overridePendingTransition(R.anim.slide_out_center, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Search_Main -> 시작");

        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "search_main";
        panelState = "0";

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Intent search_get_intent = getIntent();
        // The intent must carry extras with category_id; its value becomes searchMode.
        categoryId = new StringBuffer(search_get_intent.getExtras().getString("category_id"));
        searchMode = categoryId.toString();

        listsBackground = findViewById(R.id.lists_online_background);
        progressLayout = findViewById(R.id.progressbar_layout_imgloading);

        prinkerMenuButton = findViewById(R.id.prinker_menu_btn);
        prinkerMenuButton.setOnClickListener(
                v -> goToPrinkerMenu(v)
        );

        forYouMenuButton = findViewById(R.id.foryou_menu_btn);
        forYouMenuButton.setOnClickListener(
                v -> goToForYouMenu(v)
        );

        createMenuButton = findViewById(R.id.create_menu_btn);
        createMenuButton.setOnClickListener(
                v -> goToCreateMenu(v)
        );

        searchMenuButton = findViewById(R.id.search_menu_btn);
        searchMenuButton.setSelected(true);
        searchMenuButton.setOnClickListener(
                v -> goToHome(v)
        );
        searchMenuText = findViewById(R.id.search_menu_btn_txt);
        ButtonGradientStyler.applyGradient(
                searchMenuText,
                Color.parseColor("#FF436E"),
                Color.parseColor("#4674FF")
        );

        listsMenuButton = findViewById(R.id.lists_menu_btn);
        listsMenuButton.setOnClickListener(
                v -> goToListsMenu(v)
        );

        listScroll = findViewById(R.id.lists_list_scroll);
        listScroll.setVisibility(View.GONE);
        // Scroll changes drive paging through onScrollChanged.
        listScroll.setOnScrollChangeListener(
                (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(scrollView, scrollX, scrollY, oldScrollX, oldScrollY)
        );

        searchInsertGroup = findViewById(R.id.search_insert_group);
        searchButton = findViewById(R.id.search_main_text_search_btn);
        searchButton.setOnClickListener(
                v -> onSearchClick(v)
        );

        clearButton = findViewById(R.id.search_main_text_clear_btn);
        // The clear button empties the input only. Results already shown stay until the next
        // search or cancel.
        clearButton.setOnClickListener(
                v -> keywordInput.setText("")
        );

        searchCancelButton = findViewById(R.id.search_main_search_cancel);
        searchCancelButton.setOnClickListener(
                v -> onSearchCancel(v)
        );

        keywordInput = findViewById(R.id.search_main_keyword_insert);
        // The keyboard's search action runs the same search as the search button.
        keywordInput.setOnEditorActionListener(
                (v, actionId, event) -> onEditorAction(v, actionId, event)
        );

        popularBox = findViewById(R.id.all_designs_category_popular_box);
        popularBox.setOnClickListener(
                v -> openPopular(v)
        );

        latestBox = findViewById(R.id.all_designs_category_latest_box);
        latestBox.setOnClickListener(
                v -> openLatest(v)
        );

        artistsBox = findViewById(R.id.all_designs_category_artists_box);
        artistsBox.setOnClickListener(
                v -> openArtists(v)
        );
        artistsText = findViewById(R.id.all_designs_category_artists_txt1);
        ButtonGradientStyler.applyGradient(
                artistsText,
                Color.parseColor("#FFBE3F"),
                Color.parseColor("#FFECA7")
        );

        schoolBox = findViewById(R.id.all_designs_category_school_box);
        schoolBox.setOnClickListener(
                v -> openSchool(v)
        );

        blackworkBox = findViewById(R.id.all_designs_category_blackwork_box);
        blackworkBox.setOnClickListener(
                v -> openBlackwork(v)
        );

        letteringBox = findViewById(R.id.all_designs_category_lettering_box);
        letteringBox.setOnClickListener(
                v -> openLettering(v)
        );

        lllustBox = findViewById(R.id.all_designs_category_lllust_box);
        lllustBox.setOnClickListener(
                v -> openLllust(v)
        );

        lineworkBox = findViewById(R.id.all_designs_category_linework_box);
        lineworkBox.setOnClickListener(
                v -> openLinework(v)
        );

        miniBox = findViewById(R.id.all_designs_category_mini_box);
        miniBox.setOnClickListener(
                v -> openMini(v)
        );

        mandalaBox = findViewById(R.id.all_designs_category_mandala_box);
        mandalaBox.setOnClickListener(
                v -> openMandala(v)
        );

        templateBox = findViewById(R.id.all_designs_category_template_box);
        templateBox.setOnClickListener(
                v -> openTemplate(v)
        );

        extraBox = findViewById(R.id.all_designs_category_extra_box);
        extraBox.setOnClickListener(
                v -> openExtra(v)
        );

        listContainer = findViewById(R.id.P_mylist_list);

        noResultText = findViewById(R.id.search_no_result_txt);
        noResultText.setVisibility(View.GONE);

        blockScreen = findViewById(R.id.Lists_screen_block);
        blockScreen.setVisibility(View.GONE);
        // Tapping the dimming overlay closes whichever panel panelMode says is open.
        blockScreen.setOnClickListener(
                v -> hideBottomPanel(v)
        );

        bottomMenuGroup = findViewById(R.id.lists_bottom_menu_group);
        bottomMenuGroup.setVisibility(View.GONE);

        tagButton = findViewById(R.id.search_main_tag);
        tagButton.setOnClickListener(
                v -> onTagSearch(v)
        );

        artistButton = findViewById(R.id.search_main_artist);
        artistButton.setOnClickListener(
                v -> onArtistSearch(v)
        );

        addToListGroup = findViewById(R.id.lists_img_modify_add_group);
        addToListGroup.setOnClickListener(
                v -> showAddToListDialog(v)
        );

        deleteReportGroup = findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(
                v -> onDeleteOrReportClick(v)
        );

        deleteReportButton = findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = findViewById(R.id.lists_img_modify_delete_n_report_txt);

        bigImageGroup = findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        bigImageGroup.setOnClickListener(
                v -> hideBigImage(v)
        );

        bigImage = findViewById(R.id.img_box_big_img);

        bigCloseButton = findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(
                v -> onBigCloseClick(v)
        );

        // Mode "3" from the intent reads the keyword extra, shows it in the input and resets all
        // paging state, as a submitted search does. It then loads page 0 from the tag endpoint.
        if (Search_Main.searchMode.equals("3")) {
            keywordBuffer = new StringBuffer(search_get_intent.getExtras().getString("keyword"));
            MainMenu.analytics.logEvent("Search_Keyword(Tag_Touch)_" + keywordBuffer, MainMenu.analyticsParams);
            keywordInput.setText(keywordBuffer);

            listContainer.removeAllViews();
            page = 0;
            imageIdCsv = "";
            descriptionCsv = "";
            skonPathCsv = "";
            thumbnailPathCsv = "";
            filenameCsv = "";
            categoryNameCsv = "";
            usernameCsv = "";
            profileImagePathCsv = "";
            likedFlagCsv = "";
            blindFlagCsv = "";
            designerFlagCsv = "";
            adultFlagCsv = "";
            totalLikeCsv = "";
            widthCsv = "";
            heightCsv = "";
            tagCsv = "";
            rotationCsv = "";
            creatorFlagCsv = "";

            imageIds = null;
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
            tagLists = null;
            rotationFlags = null;
            creatorFlags = null;

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            tagButton.setTextColor(Color.parseColor("#121212"));
            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            // getCurrentFocus can be null when nothing has focus. The exception that follows is
            // swallowed, which also skips clearFocus, and the search goes on.
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();
            } catch (Exception e) {
            }

            loadDesignList();
        } else {
            // Any other mode opens with the list and spinner hidden until the user searches.
            progressLayout.setVisibility(View.GONE);
            listScroll.setVisibility(View.GONE);
        }

        // Groups are fetched in every mode, so the add-to-list dialog usually has data by the time
        // it is needed.
        loadGroups();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        listsBackground.setLayoutParams(lp);

        if (panelState.equals("0") && searchMode.equals("3")) {
            // The bar shrinks by the cancel button's width plus 50 pixels. For example, a bar 1000
            // wide with a cancel button 150 wide animates to 800.
            collapseSearchBar(searchInsertGroup, searchInsertGroup.getWidth() - (searchCancelButton.getWidth() + 50));
        }
    }

    /**
     * An empty input only shows a toast. Otherwise the bar is collapsed if it is still wide, and
     * searchMode is set to "3" before the reset. The reset clears the rows, page, CSV fields and
     * arrays, marks the tag button as selected and hides the keyboard, and then page 0 is
     * requested.
     */
    private void onSearchClick(@NonNull View v) {
        if (keywordInput.getText().toString().equals("")) {
            Toast.makeText(this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
        } else {
            MainMenu.analytics.logEvent("Search_Keyword_" + keywordInput.getText().toString().replace("#", ""), MainMenu.analyticsParams);
            if (panelState.equals("0")) {
                collapseSearchBar(searchInsertGroup, searchInsertGroup.getWidth() - (searchCancelButton.getWidth() + 50));
            }

            searchMode = "3";
            listContainer.removeAllViews();
            page = 0;
            imageIdCsv = "";
            descriptionCsv = "";
            skonPathCsv = "";
            thumbnailPathCsv = "";
            filenameCsv = "";
            categoryNameCsv = "";
            usernameCsv = "";
            profileImagePathCsv = "";
            likedFlagCsv = "";
            blindFlagCsv = "";
            designerFlagCsv = "";
            adultFlagCsv = "";
            totalLikeCsv = "";
            widthCsv = "";
            heightCsv = "";
            tagCsv = "";
            rotationCsv = "";
            creatorFlagCsv = "";

            imageIds = null;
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
            tagLists = null;
            rotationFlags = null;
            creatorFlags = null;

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            tagButton.setTextColor(Color.parseColor("#121212"));
            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();
            } catch (Exception e) {
            }

            loadDesignList();
        }
    }

    /**
     * Static, so it works on any view passed in. panelState becomes "1" as soon as the animation
     * starts, and the layout width is stepped from the current width to rePosition over 500 ms
     * with deceleration.
     */
    public static void collapseSearchBar(View view, int rePosition) {
        panelState = "1";

        ValueAnimator anim = ValueAnimator.ofInt(view.getWidth(), rePosition);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(
                (ValueAnimator valueAnimator) -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = val;
                    view.requestLayout();
                }
        );

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Restores the bar width by the same amount that collapse took away, and hides the results and
     * the no-result text. The arrays and CSVs are not reset here; the next search resets them.
     */
    private void onSearchCancel(@NonNull View v) {
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            keywordInput.clearFocus();
        } catch (Exception e) {
        }

        expandSearchBar(searchInsertGroup, searchInsertGroup.getWidth() + (searchCancelButton.getWidth() + 50));
        listScroll.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        keywordInput.setText("");
    }

    /**
     * Sets panelState to "0" first and makes the view visible, then animates its layout width from
     * the current width up to rePosition over 500 ms.
     */
    public static void expandSearchBar(View view, int rePosition) {
        panelState = "0";
        int initialWidth = view.getWidth();

        view.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofInt(initialWidth, rePosition);
        anim.addUpdateListener(
                (ValueAnimator valueAnimator) -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = val;
                    view.requestLayout();
                }
        );
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Handles only the keyboard's search action, repeating onSearchClick's steps, and returns true
     * to consume it. Any other action returns false, so the keyboard handles it as usual.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (keywordInput.getText().toString().equals("")) {
                Toast.makeText(this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
            } else {
                MainMenu.analytics.logEvent("Search_Keyword_" + keywordInput.getText().toString().replace("#", ""), MainMenu.analyticsParams);
                if (panelState.equals("0")) {
                    collapseSearchBar(searchInsertGroup, searchInsertGroup.getWidth() - (searchCancelButton.getWidth() + 50));
                }

                searchMode = "3";
                listContainer.removeAllViews();
                page = 0;
                imageIdCsv = "";
                descriptionCsv = "";
                skonPathCsv = "";
                thumbnailPathCsv = "";
                filenameCsv = "";
                categoryNameCsv = "";
                usernameCsv = "";
                profileImagePathCsv = "";
                likedFlagCsv = "";
                blindFlagCsv = "";
                designerFlagCsv = "";
                adultFlagCsv = "";
                totalLikeCsv = "";
                widthCsv = "";
                heightCsv = "";
                tagCsv = "";
                rotationCsv = "";
                creatorFlagCsv = "";

                imageIds = null;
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
                tagLists = null;
                rotationFlags = null;
                creatorFlags = null;

                tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                tagButton.setTextColor(Color.parseColor("#121212"));
                artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
                artistButton.setTextColor(Color.parseColor("#8E8E93"));

                try {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    keywordInput.clearFocus();
                } catch (Exception e) {
                }

                loadDesignList();
            }
            return true;
        }
        return false;
    }

    /**
     * Each bottom menu button hands MainMenu back its current screen, clicks the matching MainMenu
     * button and then finishes this activity with a slide transition.
     */
    private void goToPrinkerMenu(@NonNull View v) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        MainMenu.prinkerMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    private void goToForYouMenu(@NonNull View v) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        MainMenu.forYouMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    private void goToCreateMenu(@NonNull View v) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        MainMenu.createMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    private void goToHome(@NonNull View v) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        MainMenu.searchMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    private void goToListsMenu(@NonNull View v) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        MainMenu.listsMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    /**
     * Each category box logs an analytics event and opens Search_Main_Detail with a fixed
     * category_id and the matching title string as category_name; here the id is 11.
     */
    private void openPopular(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Popular", MainMenu.analyticsParams);
        Intent search_popular_intent = new Intent(this, Search_Main_Detail.class);
        search_popular_intent.putExtra("category_id", "11");
        search_popular_intent.putExtra("category_name", this.getString(R.string.search_main_popular_title));
        startActivity(search_popular_intent);
    }

    private void openLatest(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Latest", MainMenu.analyticsParams);
        Intent search_latest_intent = new Intent(this, Search_Main_Detail.class);
        search_latest_intent.putExtra("category_id", "12");
        search_latest_intent.putExtra("category_name", this.getString(R.string.search_main_latest_title));
        startActivity(search_latest_intent);
    }

    private void openArtists(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Artists", MainMenu.analyticsParams);
        Intent search_artists_intent = new Intent(this, Search_Main_Detail.class);
        search_artists_intent.putExtra("category_id", "10");
        search_artists_intent.putExtra("category_name", this.getString(R.string.search_main_artist_title));
        startActivity(search_artists_intent);
    }

    private void openSchool(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_School", MainMenu.analyticsParams);
        Intent search_school_intent = new Intent(this, Search_Main_Detail.class);
        search_school_intent.putExtra("category_id", "1");
        search_school_intent.putExtra("category_name", this.getString(R.string.search_main_oldnnewschool_title));
        startActivity(search_school_intent);
    }

    private void openBlackwork(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Blackwork", MainMenu.analyticsParams);
        Intent search_blackwork_intent = new Intent(this, Search_Main_Detail.class);
        search_blackwork_intent.putExtra("category_id", "2");
        search_blackwork_intent.putExtra("category_name", this.getString(R.string.search_main_blackwork_title));
        startActivity(search_blackwork_intent);
    }

    private void openLettering(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Lettering", MainMenu.analyticsParams);
        Intent search_lettering_intent = new Intent(this, Search_Main_Detail.class);
        search_lettering_intent.putExtra("category_id", "3");
        search_lettering_intent.putExtra("category_name", this.getString(R.string.search_main_lettering_title));
        startActivity(search_lettering_intent);
    }

    private void openLllust(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_lllust", MainMenu.analyticsParams);
        Intent search_lllist_intent = new Intent(this, Search_Main_Detail.class);
        search_lllist_intent.putExtra("category_id", "4");
        search_lllist_intent.putExtra("category_name", this.getString(R.string.search_main_lllust_title));
        startActivity(search_lllist_intent);
    }

    private void openLinework(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Linework", MainMenu.analyticsParams);
        Intent search_linework_intent = new Intent(this, Search_Main_Detail.class);
        search_linework_intent.putExtra("category_id", "5");
        search_linework_intent.putExtra("category_name", this.getString(R.string.search_main_linework_title));
        startActivity(search_linework_intent);
    }

    private void openMini(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Mini", MainMenu.analyticsParams);
        Intent search_mini_intent = new Intent(this, Search_Main_Detail.class);
        search_mini_intent.putExtra("category_id", "6");
        search_mini_intent.putExtra("category_name", this.getString(R.string.search_main_mini_title));
        startActivity(search_mini_intent);
    }

    private void openMandala(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Mandala", MainMenu.analyticsParams);
        Intent search_mandala_intent = new Intent(this, Search_Main_Detail.class);
        search_mandala_intent.putExtra("category_id", "7");
        search_mandala_intent.putExtra("category_name", this.getString(R.string.search_main_mandala_title));
        startActivity(search_mandala_intent);
    }

    private void openTemplate(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Template", MainMenu.analyticsParams);
        Intent search_template_intent = new Intent(this, Search_Main_Detail.class);
        search_template_intent.putExtra("category_id", "8");
        search_template_intent.putExtra("category_name", this.getString(R.string.search_main_template_title));
        startActivity(search_template_intent);
    }

    private void openExtra(@NonNull View v) {
        MainMenu.analytics.logEvent("Search_Extra", MainMenu.analyticsParams);
        Intent search_extra_intent = new Intent(this, Search_Main_Detail.class);
        search_extra_intent.putExtra("category_id", "9");
        search_extra_intent.putExtra("category_name", this.getString(R.string.search_main_extra_title));
        startActivity(search_extra_intent);
    }

    /**
     * Requests the next page when the scroll position comes within 50 pixels of the bottom. For
     * example, content ending at 3000 in a view 1000 high gives a difference of 2000, so loading
     * starts once scrollY passes 1950.
     */
    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int viewHeight = listScroll.getChildAt(0).getBottom();
        int scrollViewHeight = listScroll.getHeight();
        int heightDiff = viewHeight - scrollViewHeight;

        if (listScroll.getScrollY() > (heightDiff - 50)) {
            // isLoadingMore allows one request per approach to the bottom. It is cleared only
            // after scrolling back above the threshold, so further scroll events near the bottom
            // do not start duplicate loads. pageRequestPending holds until the requested page has
            // been handled, so returning to the bottom does not request it again.
            if (isLoadingMore == 0 && !pageRequestPending) {
                isLoadingMore = 1;
                pageRequestPending = true;
                loadDesignList();
            }
        } else {
            isLoadingMore = 0;
        }
    }

    /**
     * Like a submitted search, but it does not touch the search bar width. It sets mode "1", which
     * queries only the tag endpoint and has no artist fallback.
     */
    private void onTagSearch(View v) {
        if (keywordInput.getText().toString().equals("")) {
            Toast.makeText(this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
        } else {
            listContainer.removeAllViews();
            page = 0;
            imageIdCsv = "";
            descriptionCsv = "";
            skonPathCsv = "";
            thumbnailPathCsv = "";
            filenameCsv = "";
            categoryNameCsv = "";
            usernameCsv = "";
            profileImagePathCsv = "";
            likedFlagCsv = "";
            blindFlagCsv = "";
            designerFlagCsv = "";
            adultFlagCsv = "";
            totalLikeCsv = "";
            widthCsv = "";
            heightCsv = "";
            tagCsv = "";
            rotationCsv = "";
            creatorFlagCsv = "";

            imageIds = null;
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
            tagLists = null;
            rotationFlags = null;
            creatorFlags = null;

            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();
            } catch (Exception e) {
            }

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            tagButton.setTextColor(Color.parseColor("#121212"));
            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            searchMode = "1";
            loadDesignList();
        }
    }

    /**
     * Resets paging the same way and marks the artist button as selected. It then sets mode "2",
     * which queries only the artist endpoint.
     */
    private void onArtistSearch(View v) {
        if (keywordInput.getText().toString().equals("")) {
            Toast.makeText(this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
        } else {
            listContainer.removeAllViews();
            page = 0;
            imageIdCsv = "";
            descriptionCsv = "";
            skonPathCsv = "";
            thumbnailPathCsv = "";
            filenameCsv = "";
            categoryNameCsv = "";
            usernameCsv = "";
            profileImagePathCsv = "";
            likedFlagCsv = "";
            blindFlagCsv = "";
            designerFlagCsv = "";
            adultFlagCsv = "";
            totalLikeCsv = "";
            widthCsv = "";
            heightCsv = "";
            tagCsv = "";
            rotationCsv = "";
            creatorFlagCsv = "";

            imageIds = null;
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
            tagLists = null;
            rotationFlags = null;
            creatorFlags = null;

            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();
            } catch (Exception e) {
            }

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
            tagButton.setTextColor(Color.parseColor("#8E8E93"));
            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            artistButton.setTextColor(Color.parseColor("#121212"));

            searchMode = "2";
            loadDesignList();
        }
    }

    /**
     * Closes the enlarged image or the option panel if one is open, and then hides the overlay.
     * With no panel open it starts the home screen intent, which moves the app to the background
     * without finishing this activity.
     */
    @Override
    public void onBackPressed() {
        if (panelMode.equals("1")) {
            panelMode = "0";
            bigImageGroup.setVisibility(View.GONE);
        } else if (panelMode.equals("2")) {
            panelMode = "0";
            Animation center_to_bottom_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(center_to_bottom_out);
            bottomMenuGroup.setVisibility(View.GONE);
        } else {
            Intent HomeIntent = new Intent();
            HomeIntent.setAction(Intent.ACTION_MAIN);
            HomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(HomeIntent);
            return;
        }
        blockScreen.setVisibility(View.GONE);
    }

    /**
     * Toggles the row between 0 and 180 degrees. The flag lives only in rotationFlags, and the
     * arrays keep it when later pages are added.
     */
    private void rotateImage(int j, ImageView listImg, @NonNull View v) {
        float rotation = 0;
        if (rotationFlags[j].equals("N")) {
            rotationFlags[j] = "R";
            rotation = 180;
        } else {
            rotationFlags[j] = "N";
            rotation = 0;
        }
        listImg.setRotation(rotation);
    }

    /**
     * Copies the row's print data into MainMenu's static fields and triggers MainMenu's print
     * button.
     */
    private void sendToPrink(int j, @NonNull View v) {
        // Ignore repeated taps within two seconds
        if (SystemClock.elapsedRealtime() - lastPrinkClickTime < 2000) {
            return;
        }
        // The file name gets the rotation flag as a suffix. For example, filename "rose" with the
        // image rotated gives "rose_R".
        MainMenu.printRotation = rotationFlags[j];
        MainMenu.printFileName = filenames[j] + "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[j];
        MainMenu.printImageId = imageIds[j];
        MainMenu.analytics.logEvent("Search_Keyword_Prink_" + imageIds[j], MainMenu.analyticsParams);
        MainMenu.prinkButton.performClick();
        // The time is recorded only after an accepted tap, so a tap ignored within the window does
        // not extend it.
        lastPrinkClickTime = SystemClock.elapsedRealtime();
    }

    private void openUserCheck(@NonNull View v) {
        startActivity(new Intent(this, Setting_User_Check.class));
    }

    private void likeDesign() {
        new LikeDesignTask().execute(null, null, null);
    }

    /**
     * Posts one like toggle for a single design. The response is only logged. On an exception, the
     * revert captured for this tap restores the row and a toast is shown.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is created, right after the tap sets it.
        private final String designId = likedDesignId;
        // Taken when the task is created, right after toggleLike sets it.
        private final Runnable revert = likeRevert;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/like");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("Content-Type", "application/json");
                http.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject cr_json = new JSONObject();
                cr_json.put("designId", designId);

                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(cr_json.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                Log.e("TEST", "Search_Main -> img_like 서버 수신 : " + builder.toString());
            } catch (Exception e) {
                Log.e("TEST", "Search_Main -> img_like : " + e);

                runOnUiThread(
                        () -> {
                            revert.run();
                            Toast.makeText(Search_Main.this, Search_Main.this.getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                );
            }
            return null;
        }
    }

    /**
     * Flips the row's like flag and count at once on screen, stores a revert for this tap, and
     * sends the request.
     */
    private void toggleLike(int j, ImageView heartButton, TextView totalLikeText, @NonNull View v) {
        int totalLikeNum = 0;
        // The stored count may carry grouping separators from earlier formatting
        String totalLikeDigits = totalLikes[j].replaceAll("[^0-9-]", "");
        String previousFlag = likedFlags[j];
        String previousTotal = totalLikes[j];
        // The count and heart icon change locally at once. The server request follows with
        // likedDesignId; its response is not used, but a failed request restores them.
        if (likedFlags[j].equals("false")) {
            likedFlags[j] = "true";
            totalLikeNum = Integer.parseInt(totalLikeDigits) + 1;
            heartButton.setBackgroundResource(R.mipmap.like_btn_on);
        } else {
            likedFlags[j] = "false";
            totalLikeNum = Integer.parseInt(totalLikeDigits) - 1;
            heartButton.setBackgroundResource(R.mipmap.like_btn_off);
        }

        // The count is stored formatted for the default locale. For example, 999 + 1 becomes
        // "1,000" where the locale groups with commas, and the digit stripping above reverses that
        // on the next toggle.
        totalLikes[j] = NumberFormat.getInstance().format(totalLikeNum);

        if (totalLikes[j].equals("0") || totalLikes[j].equals("1")) {
            totalLikeText.setText(totalLikes[j] + " Like");
        } else {
            totalLikeText.setText(totalLikes[j] + " Likes");
        }

        // likedDesignId is set right before likeDesign, because the new task copies it and
        // likeRevert when it is constructed.
        likedDesignId = imageIds[j];
        String likedId = likedDesignId;
        // The revert applies only if the same design is still at index j. After a reset or delete
        // the arrays may be null or hold other designs, and then it does nothing.
        likeRevert = () -> {
            if (imageIds == null || j >= imageIds.length || !imageIds[j].equals(likedId)) {
                return;
            }
            likedFlags[j] = previousFlag;
            totalLikes[j] = previousTotal;
            heartButton.setBackgroundResource(previousFlag.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
            totalLikeText.setText(previousTotal + (previousTotal.equals("0") || previousTotal.equals("1") ? " Like" : " Likes"));
        };
        likeDesign();
    }

    /**
     * Records the tapped design's id and creator flag for the option actions and slides the option
     * panel in over the overlay. A design by its creator offers delete, and any other design
     * offers report.
     */
    private void showImageOptions(int j, @NonNull View v) {
        designId = imageIds[j];
        isOwnDesign = creatorFlags[j];

        panelMode = "2";
        Animation bottom_to_center_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenuGroup.startAnimation(bottom_to_center_in);
        bottomMenuGroup.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);

        if (isOwnDesign.equals("true")) {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        } else {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            keywordInput.clearFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Closes the option panel first. If groups were never loaded, it asks for a refresh and starts
     * another load instead of showing the dialog.
     */
    private void showAddToListDialog(@NonNull View v) {
        panelMode = "0";
        Animation center_to_bottom_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(center_to_bottom_out);
        bottomMenuGroup.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);

        if (groupNames == null) {
            Toast.makeText(this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            loadGroups();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setTitle("Select Group");

        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < groupNames.length; i++) {
            arrayAdapter.add(groupNames[i]);
        }

        builder.setAdapter(
                arrayAdapter,
                (dialog, otherItemNumber) -> onGroupSelected(arrayAdapter, dialog, otherItemNumber)
        );

        builder.show();
    }

    /**
     * Matches the chosen name against groupNames to find the id. When two lists share a name, the
     * last match wins because the loop does not stop early. An exception shows the refresh toast
     * and skips the add request.
     */
    private void onGroupSelected(ArrayAdapter arrayAdapter, DialogInterface dialog, int otherItemNumber) {
        try {
            String strName = (String) arrayAdapter.getItem(otherItemNumber);
            for (int i = 0; i < groupNames.length; i++) {
                if (strName.equals(groupNames[i])) {
                    selectedListId = groupIds[i];
                }
            }
            addToList();
        } catch (Exception e) {
            Toast.makeText(this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the option panel, then deletes or reports according to the creator flag stored by
     * showImageOptions.
     */
    private void onDeleteOrReportClick(@NonNull View v) {
        panelMode = "0";
        Animation center_to_bottom_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(center_to_bottom_out);
        bottomMenuGroup.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);
        if (isOwnDesign.equals("true")) {
            deleteDesign();
        } else {
            reportDesign();
        }
    }

    /**
     * Opens the enlarged view with the row's thumbnail path. panelMode "1" lets the back key and
     * overlay taps close it.
     */
    private void onImageClick(int j, @NonNull View v) {
        panelMode = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> bigImageRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[j]);
        bigImageRequest.thumbnail(0.02f);
        bigImageRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    /**
     * Same as tapping the image, reached through the row's big button.
     */
    private void onImageBigButtonClick(int j, @NonNull View v) {
        panelMode = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> bigImageRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[j]);
        bigImageRequest.thumbnail(0.02f);
        bigImageRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    /**
     * Hides the enlarged view and the overlay and resets panelMode, whichever control closed it.
     */
    private void hideBigImage(@NonNull View v) {
        panelMode = "0";
        bigImageGroup.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);
    }

    private void onBigCloseClick(@NonNull View v) {
        hideBigImage(v);
    }

    /**
     * Called by overlay taps. Like the back key, it closes only the panel that panelMode names;
     * with no panel open it returns and leaves the overlay visibility unchanged.
     */
    private void hideBottomPanel(@NonNull View v) {
        if (panelMode.equals("1")) {
            panelMode = "0";
            bigImageGroup.setVisibility(View.GONE);
        } else if (panelMode.equals("2")) {
            panelMode = "0";
            Animation center_to_bottom_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(center_to_bottom_out);
            bottomMenuGroup.setVisibility(View.GONE);
        } else {
            panelMode = "0";
            return;
        }
        blockScreen.setVisibility(View.GONE);
    }
}
