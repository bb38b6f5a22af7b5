/*
 * Shows one shop's promotional screen: a streamed video, fixed profile text and contact buttons,
 * and a list of design cards loaded page by page from the server as the user scrolls. onCreate
 * wires the views and starts the first fetch. LoadAdsTask downloads a page on a background thread,
 * appends each field to comma-joined strings and re-splits them into parallel arrays. It then
 * hands off to populateList on the UI thread, which builds one card per new row and advances
 * pageIndex, while onListScrolled asks for the next page near the bottom. Card taps open an
 * enlarged image, flip it, jump to a tag search, or pass the design to the shared print flow
 * through static fields on MainMenu.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.ShopAdItemLayout;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

public class Shop_Ad_3 extends Activity{
    /**
     * Set in onCreate from the "shop_ad" extra and used as the prefix of every analytics event
     * logged here, e.g. a web tap logs "<shopId>_Web".
     */
    public static String shopId;

    /**
     * Layer shown together with the enlarged image; tapping it closes the enlarged view only while
     * bigViewState is "1".
     */
    ImageView blockOverlay;

    Button backButton;

    Button emailButton, webButton, instagramButton, facebookButton;
    Button contactButton5, contactButton6, contactButton7, contactButton8;

    LinearLayout listLayout, contactGroupTwo;

    RelativeLayout backgroundLayout, loadingLayout;

    RelativeLayout bigImageGroup;

    StringBuffer shopIdBuffer;

    /**
     * Time of the last accepted print tap, in elapsedRealtime milliseconds; onPrinkClick ignores
     * taps within 2000 ms of it.
     */
    private long lastClickTime = 0;

    /**
     * Display height in pixels, refreshed on every window focus change and applied to the
     * background layout.
     */
    public static int screenHeight;

    ImageView profileImage;
    TextView shopNameText, shopDescriptionText;

    PlayerView moviePlayerView;
    SimpleExoPlayer player;

    /**
     * Parallel arrays indexed by row: position i in each describes the same design. They are
     * rebuilt from the matching Raw strings after every page, so they hold every row loaded so
     * far, not just the latest page.
     */
    String[] imageIds = null,
            descriptions = null,
            skonPaths = null,
            thumbnailPaths = null,
            fileNames = null,
            userNames = null,
            profileImagePaths = null,
            widthsMm = null,
            heightsMm = null,
            tagLists = null,
            rotationStates = null;

    /**
     * Comma-joined accumulators that grow across pages, one comma-terminated entry per row; a
     * value must not contain a comma of its own, which is why descriptions and user names have
     * commas replaced with spaces.
     */
    String imageIdsRaw = "",
            descriptionsRaw = "",
            skonPathsRaw = "",
            thumbnailPathsRaw = "",
            fileNamesRaw = "",
            userNamesRaw = "",
            profileImagePathsRaw = "",
            widthsRaw = "",
            heightsRaw = "",
            tagsRaw = "",
            rotationsRaw = "";

    ScrollView listScroll;

    TextView postTotalText;


    ImageView bigImage;
    Button bigCloseButton;

    /**
     * Scroll gate: set to 1 once a fetch is triggered at the bottom and reset to 0 when the user
     * scrolls away, so lingering at the bottom triggers only one request.
     */
    int isLoadingPage = 0;
    /**
     * True from startLoadingAds until the page's result is handled on the UI thread; blocks
     * overlapping fetches.
     */
    boolean isPageRequestPending = false;
    /**
     * Zero-based page number sent to the server and used by populateList to find the first new
     * row; advanced only after a page is rendered.
     */
    int pageIndex = 0;

    /**
     * "1" while the enlarged image is shown, "0" otherwise; back and overlay handling branch on
     * it.
     */
    String bigViewState = "0";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.foryou_shop_ad);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Registers this screen in MainMenu's shared state; every exit path below restores it to
        // the main menu activity and screen "0".
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "shop_ad";

        Log.e("TEST", "Shop_Ad_3 진입");

        backgroundLayout = (RelativeLayout) findViewById(R.id.app_background);
        loadingLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        backButton = (Button) findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(v -> onBackClick(v));

        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);

        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        listScroll.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(view, scrollX, scrollY, oldScrollX, oldScrollY));

        blockOverlay = (ImageView) findViewById(R.id.Lists_screen_block);
        blockOverlay.setVisibility(View.GONE);
        blockOverlay.setOnClickListener(v -> onBlockOverlayClick(v));

        moviePlayerView = findViewById(R.id.shop_ad_movie);

        // The promo video is streamed from the server's resource folder rather than bundled with
        // the app.
        String mediaPath = StartApp.serverSuffix + "/IMAGES/DEMOAPP_APP_RES/FORYOU/SHOP_AD/Shop_AD_3.mp4";
        Uri mediaUri = Uri.parse(mediaPath);

        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
        moviePlayerView.setPlayer(player);
        moviePlayerView.setUseController(false);

        MediaSource mediaSource = buildMediaSource(mediaUri);
        // The listener resizes the player view to the video's aspect ratio once the video size is
        // known.
        player.addVideoListener(new VideoSizeListener());
        // Prepares with the position reset and the state kept, then starts playback as soon as
        // enough is buffered.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);

        moviePlayerView.setUseController(true);

        profileImage = (ImageView) findViewById(R.id.shop_ad_profile);
        profileImage.setBackgroundResource(R.mipmap.foryou_menu_group_shop_ad_3_center);

        shopNameText = (TextView) findViewById(R.id.shop_ad_shop_name);
        shopNameText.setText("Lotus Ink Parlor");

        shopDescriptionText = (TextView) findViewById(R.id.shop_ad_shop_des);
        shopDescriptionText.setText("Lotus Ink Parlor is based in Hong Kong. Director, Jane Doe, she is one of the most famous tattooists in Hong Kong that specializes in small pastel color tattoos. She is the first ever tattoo artist who brings this fresh breeze of Small Tattoo to Hong Kong. Her floral tattoos stand out for their elegance and subtlety. She also travel to different countries like USA, England, France, South Korea, Argentina..etc to provide tattoo service.");

        LinearLayout contactGroupOne = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_1);

        contactGroupTwo = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_2);
        // The second contact row starts hidden; its four buttons get empty text and listeners that
        // do nothing.
        contactGroupTwo.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The launching intent is expected to carry a "shop_ad" string extra; with no extras at
        // all getExtras() returns null and this line throws.
        shopIdBuffer = new StringBuffer(intent.getExtras().getString("shop_ad"));
        shopId = shopIdBuffer.toString();


        emailButton = (Button) findViewById(R.id.shop_ad_mid_contact_1);
        emailButton.setText("E-mail");
        emailButton.setOnClickListener(v -> onEmailClick(v));

        webButton = (Button) findViewById(R.id.shop_ad_mid_contact_2);
        webButton.setText("Web");
        webButton.setOnClickListener(v -> onWebClick(v));

        instagramButton = (Button) findViewById(R.id.shop_ad_mid_contact_3);
        instagramButton.setText("Instagram");
        instagramButton.setOnClickListener(v -> onInstagramClick(v));

        facebookButton = (Button) findViewById(R.id.shop_ad_mid_contact_4);
        facebookButton.setText("Facebook");
        facebookButton.setOnClickListener(v -> onFacebookClick(v));

        contactButton5 = (Button) findViewById(R.id.shop_ad_mid_contact_5);
        contactButton5.setText("");
        contactButton5.setOnClickListener(v -> { });

        contactButton6 = (Button) findViewById(R.id.shop_ad_mid_contact_6);
        contactButton6.setText("");
        contactButton6.setOnClickListener(v -> { });

        contactButton7 = (Button) findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setText("");
        contactButton7.setOnClickListener(v -> { });

        contactButton8 = (Button) findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setText("");
        contactButton8.setOnClickListener(v -> { });


        postTotalText = (TextView) findViewById(R.id.shop_ad_post_total);

        // Enlarged-image panel, hidden until a card's image or enlarge button is tapped; tapping
        // the panel, its close button or the overlay hides it again.
        bigImageGroup = findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        bigImageGroup.setOnClickListener(v -> onBigGroupClick(v));
        bigImage = (ImageView) findViewById(R.id.img_box_big_img);
        bigCloseButton = findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(v -> onBigCloseClick(v));

        // Requests the first page; later pages are requested only from onListScrolled.
        startLoadingAds();
    }

    /**
     * Stretches the background to the full display height, recomputed on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display dis = getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        dis.getSize(realSize);
        screenHeight = realSize.y;
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(bgParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only clears playWhenReady, so onResume continues from the same position; the
        // player is released only in onDestroy and the exit paths.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /**
     * Leaves the screen: releases the player, hands MainMenu's current activity and screen back to
     * the main menu, and finishes with the reverse slide; onBackPressed, showLoadError and the tag
     * links repeat these steps.
     */
    private void onBackClick(View view){
        player.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Each contact handler logs an analytics event named after shopId before starting an external
     * intent. ACTION_SEND with text/plain lets the user pick any app that accepts sent text,
     * prefilled with the shop's address and an empty subject and body.
     */
    private void onEmailClick(View view){
        MainMenu.analytics.logEvent(shopId + "_Email", MainMenu.analyticsParams);

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@lotusink.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(intent);
    }

/**
 * Opens the shop's site with ACTION_VIEW; startActivity throws ActivityNotFoundException if no
 * installed app can open the link.
 */
private void onWebClick(View view){
        MainMenu.analytics.logEvent(shopId + "_Web", MainMenu.analyticsParams);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.lotusink.example/"));
        startActivity(intent);
    }

    /**
     * Same pattern as onWebClick, pointing at the shop's social page.
     */
    private void onInstagramClick(View view){
        MainMenu.analytics.logEvent(shopId + "_Instagram", MainMenu.analyticsParams);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/lotus_ink_parlor/"));
        startActivity(intent);
    }

    private void onFacebookClick(View view){
        MainMenu.analytics.logEvent(shopId + "_Facebook", MainMenu.analyticsParams);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/Lotus-Ink-Parlor/"));
        startActivity(intent);
    }

    /**
     * Fetches one page and merges it into the parallel arrays off the UI thread; its three private
     * methods run on the UI thread through runOnUiThread and complete the request.
     */
    private class LoadAdsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringBuilder jsonResponseBuilder;
            String result;
            BufferedReader bufferedReader = null;
            JSONObject jObject;
            JSONArray jArray;
            HttpURLConnection con = null;

            try {
                // Asks for page pageIndex of MainMenu.pageSize rows; populateList later treats
                // rows from pageSize * pageIndex onward as the new ones.
                URL url = new URL(StartApp.serverCode + "/app/images/ad/lotus-ink-parlor?size=" + MainMenu.pageSize + "&page=" + pageIndex);

                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                // POST with no body and a bearer token; the whole response is read into one string
                // before it is parsed.
                con.setRequestMethod("POST");
                con.setRequestProperty("content-type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStream stream = con.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                jsonResponseBuilder = new StringBuilder();
                String line = null;

                while ((line = bufferedReader.readLine()) != null) {
                    jsonResponseBuilder.append(line + "\n");
                }

                result = jsonResponseBuilder.toString();

                Log.e("TEST", "Shop_AD_3 -> img_list_setup : " + result);

                jObject = new JSONObject(result);
                String hasContent = jObject.getString("hasContent");
                String total = jObject.getString("total");
                // Each page also overwrites the app-wide isSafeMode flag.
                MainMenu.isSafeMode = jObject.getString("isSafeMode");

                // A hasContent of "false" ends paging: on the first page the count reads zero, on
                // later pages only the spinner is hidden.
                if (hasContent.equals("false")) {
                    runOnUiThread(() -> showEmptyState());
                } else {
                    jArray = jObject.getJSONArray("content");

                    for (int i = 0; i < jArray.length(); i++) {
                        jObject = jArray.getJSONObject(i);

                        imageIdsRaw = imageIdsRaw + jObject.getString("imageId") + ",";
                        String descriptionStr = jObject.getString("description");
                        // An empty description becomes one space so its entry stays non-empty;
                        // descriptions are split without a limit, which drops trailing empty
                        // strings and would leave the array shorter than the others.
                        if (descriptionStr.equals("")) {
                            descriptionStr = " ";
                        }
                        descriptionStr = descriptionStr.replace(",", " ");
                        descriptionsRaw = descriptionsRaw + descriptionStr + ",";
                        skonPathsRaw = skonPathsRaw + jObject.getString("skonPath") + ",";
                        thumbnailPathsRaw = thumbnailPathsRaw + jObject.getString("thumbnailPath") + ",";
                        fileNamesRaw = fileNamesRaw + jObject.getString("filename") + ",";
                        userNamesRaw = userNamesRaw + jObject.getString("username").replace(",", " ") + ",";
                        profileImagePathsRaw = profileImagePathsRaw + jObject.getString("profileImagePath") + ",";
                        widthsRaw = widthsRaw + jObject.getString("widthMm") + ",";
                        heightsRaw = heightsRaw + jObject.getString("heightMm") + ",";

                        String tagsStr = jObject.getString("tags");
                        // The tags array text, e.g. ["rose","lily"], is stripped to rose,lily and
                        // stored as #rosedemoappsystemtag#lilydemoappsystemtag; an empty array
                        // becomes the lone #demoappsystemtag, which populateList treats as no
                        // tags.
                        tagsStr = tagsStr.replace("[", "").replace("]", "").replace("\"", "");
                        String[] tags = tagsStr.split(",");

                        for (int j = 0; j < tags.length; j++) {
                            tags[j] = "#" + tags[j] + "demoappsystemtag";
                            tagsRaw = tagsRaw + tags[j];
                        }
                        tagsRaw = tagsRaw + ",";

                        // Every newly loaded row starts unrotated.
                        rotationsRaw = rotationsRaw + "N,";
                    }

                    imageIds = imageIdsRaw.split(",");
                    descriptions = descriptionsRaw.split(",");
                    // Path and size fields are split with limit -1 so empty trailing values keep
                    // their slots and all arrays stay aligned by index.
                    skonPaths = skonPathsRaw.split(",", -1);
                    thumbnailPaths = thumbnailPathsRaw.split(",", -1);
                    fileNames = fileNamesRaw.split(",", -1);
                    userNames = userNamesRaw.split(",", -1);
                    profileImagePaths = profileImagePathsRaw.split(",", -1);
                    widthsMm = widthsRaw.split(",", -1);
                    heightsMm = heightsRaw.split(",", -1);
                    tagLists = tagsRaw.split(",");
                    // Rotation flags already toggled on shown rows are copied into the rebuilt
                    // array so they survive the re-split of earlier pages; only new rows keep the
                    // fresh "N".
                    String[] previousRotations = rotationStates;
                    String[] newRotations = rotationsRaw.split(",");
                    if (previousRotations != null) {
                        System.arraycopy(previousRotations, 0, newRotations, 0, Math.min(previousRotations.length, newRotations.length));
                    }
                    rotationStates = newRotations;

                    // The shown count is the server's total, not the number of rows loaded so far.
                    runOnUiThread(() -> showPostTotal(total));
                }
            } catch (Exception e) {
                Log.e("TEST", "Shop_AD_3 -> img_list_setup : " + e);
                runOnUiThread(() -> showLoadError());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        /**
         * Clearing the pending flag without advancing pageIndex means that each later return to
         * the bottom sends the same request again.
         */
        private void showEmptyState() {
            if (pageIndex == 0) {
                postTotalText.setText("0 " + getString(R.string.account_post));
            }
            loadingLayout.setVisibility(View.GONE);
            isPageRequestPending = false;
        }

        /**
         * Renders the new rows and then allows the next request; pageIndex has already been
         * advanced inside populateList.
         */
        private void showPostTotal(String total) {
            postTotalText.setText(total + " " + getString(R.string.account_post));
            populateList();
            isPageRequestPending = false;
        }

        private void showLoadError() {
            Toast.makeText(Shop_Ad_3.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    /**
     * The pending flag is set before the task starts so that scroll events during the fetch cannot
     * start a second one.
     */
    private void startLoadingAds() {
        isPageRequestPending = true;
        new LoadAdsTask().execute(null, null, null);
    }

    /**
     * Builds one ShopAdItemLayout for each row from pageSize * pageIndex to the end of the arrays,
     * e.g. with pageSize 20 and pageIndex 1 it renders rows 20 onward; runs on the UI thread after
     * each successful page.
     */
    public void populateList(){
        Log.e("TEST", "Shop_AD_3 img_button_list 개수 : " + thumbnailPaths.length);

        // The spinner shows while cards are built and is hidden at the end only if the page was
        // short.
        loadingLayout.setVisibility(View.VISIBLE);

        ShopAdItemLayout displaycellView;

        RequestBuilder<Drawable> requestBuilder;

        int startIndex = MainMenu.pageSize * pageIndex;

        for(int i = startIndex; i < imageIds.length; i++){
            // Copied into an effectively final local so that each listener keeps its own row.
            int rowIndex = i;

            String disImgThumPath = thumbnailPaths[i];
            String disImgUserName = userNames[i];
            String disProImgPath = profileImagePaths[i];
            String disImgDescription = descriptions[i];
            String disImgWidth = widthsMm[i];
            String disImgHeight = heightsMm[i];
            String disImgTags = tagLists[i];

            displaycellView = new ShopAdItemLayout(getApplicationContext());

            listLayout.addView(displaycellView);

            // Finds the child of the cell just added by its layout id, then renames it to i+1; the
            // renamed children of earlier cells no longer match the layout id, so the next lookup
            // reaches the latest cell. Every child below repeats this find-then-rename step.
            RelativeLayout imgBox = (RelativeLayout) findViewById(R.id.img_box);
            imgBox.setId(i+1);

            ImageView profileImg = findViewById(R.id.profile_img);
            profileImg.setId(i+1);

            requestBuilder = Glide.with(getApplicationContext()).load(disProImgPath);
            // thumbnail(0.02f) shows a preview at 2% of full size while loading; disk caching is
            // on and the memory cache is skipped.
            requestBuilder.thumbnail(0.02f);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(profileImg);

            TextView profileUserNameID = findViewById(R.id.profile_username);
            profileUserNameID.setId(i+1);
            profileUserNameID.setText(disImgUserName);

            ImageView img_button_img = findViewById(R.id.img_box_img);
            img_button_img.setId(i+1);

            requestBuilder = Glide.with(getApplicationContext()).load(disImgThumPath);
            requestBuilder.thumbnail(0.02f);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(img_button_img);
            img_button_img.setOnClickListener(v -> openBigImage(rowIndex, v));

            // On devices whose model string is "PKCL", saturation 0 renders both the card image
            // and the shared enlarged image in grayscale.
            if(MainMenu.deviceModel.equals("PKCL")){
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

                img_button_img.setColorFilter(filter);
                bigImage.setColorFilter(filter);
            }

            ImageView img_button_big = findViewById(R.id.img_box_big_btn);
            img_button_big.setId(i+1);
            // The enlarge button opens the same image as tapping the card image.
            img_button_big.setOnClickListener(v -> openBigImageFromGrid(rowIndex, v));

            TextView imgSizeText = findViewById(R.id.img_box_img_size);
            imgSizeText.setId(i+1);
            // For example, height 50 and width 30 give "Approx. H50 * W30 mm".
            imgSizeText.setText("Approx. H" + disImgHeight + " * W" + disImgWidth + " mm");

            TextView img_button_description = findViewById(R.id.img_box_description);
            img_button_description.setId(i+1);

            //#태그 가 없는 이미지들
            if(disImgTags.equals("#demoappsystemtag")) {
                try {
                    img_button_description.setText(disImgDescription);
                } catch (Exception e){
                    img_button_description.setText("");
                }
            }
            //#태그 가 달린 이미지들
            else {
                // Splitting on the marker yields the #-prefixed tags, e.g. #rose and #lily; each
                // is located in the description and wrapped in a blue, non-underlined clickable
                // span.
                final String[] splitTags = disImgTags.split("demoappsystemtag");

                Spannable span = Spannable.Factory.getInstance().newSpannable(disImgDescription);
                final String disImgDescriptionText = span.toString();

                int[] indexes = new int[splitTags.length];

                try {
                    for (int index = 0; index < splitTags.length; index++) {

                        // The span covers the tag's first match. When that start equals one
                        // recorded for an earlier tag, the search runs once more from the end of
                        // the match, so a tag listed twice gets its second occurrence.
                        int firstTagIndex = disImgDescriptionText.indexOf(splitTags[index]);
                        int secondTagIndex = splitTags[index].length() + firstTagIndex;

                        for (int j = 0; j < index; j++) {
                            //반복되는 태그 일때
                            if (firstTagIndex == indexes[j]) {
                                firstTagIndex = disImgDescriptionText.indexOf(splitTags[index], secondTagIndex);
                                secondTagIndex = firstTagIndex + splitTags[index].length();
                                break;
                            }
                        }
                        indexes[index] = firstTagIndex;

                        final String finalCategoryID = "3";
                        // The search keyword is the tag without its leading #.
                        final String keyword = splitTags[index].substring(1);

                        span.setSpan(new ClickableSpan() {
                            // Opens the search screen with category "3" and the tag as keyword,
                            // then releases the player and finishes this screen with MainMenu
                            // restored to the main menu.
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(Shop_Ad_3.this, Search_Main.class);

                                intent.putExtra("category_id", finalCategoryID);
                                intent.putExtra("keyword", keyword);

                                startActivity(intent);
                                player.release();
                                MainMenu.currentActivity = MainMenu.mainMenuActivity;
                                MainMenu.currentScreen = "0";
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        }, firstTagIndex, secondTagIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    img_button_description.setText(span);
                    img_button_description.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e){
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            Button img_button_rotate = findViewById(R.id.img_box_rotate_btn);
            img_button_rotate.setId(i+1);
            // The rotate button turns the card image in place and records the flag that the print
            // flow uses.
            img_button_rotate.setOnClickListener(v -> rotateImage(rowIndex, img_button_img, v));

            FrameLayout img_button_prink = findViewById(R.id.img_box_prink_btn);
            img_button_prink.setId(i+1);
            img_button_prink.setOnClickListener(v -> onPrinkClick(rowIndex, v));
        }
        // Advanced only after the rows are built, so the next fetch asks for the following page.
        pageIndex++;

        backgroundLayout.requestFocus();

        // A short page means no more data, e.g. 45 rows with pageSize 20 leaves 5 and hides the
        // spinner; on an exact multiple it stays until an empty page arrives.
        if(imageIds.length % MainMenu.pageSize != 0){
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the panel and overlay and loads the row's thumbnail path, the same one the card uses,
     * into the shared bigImage.
     */
    private void openBigImage(final int index, View v){
        bigViewState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockOverlay.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        requestBuilder.thumbnail(0.02f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    /**
     * Same steps as openBigImage, bound to the card's enlarge button.
     */
    private void openBigImageFromGrid(final int index, View v){
        bigViewState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockOverlay.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        requestBuilder.thumbnail(0.02f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    private class VideoSizeListener implements VideoListener {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Keeps the view's width and scales its height by the video's aspect ratio with
            // integer division, e.g. a 1080-pixel-wide view and a 1920x1080 video give
            // 1080*1080/1920 = 607.
            int calcHeight = moviePlayerView.getWidth() * height / width;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    moviePlayerView.getWidth(), calcHeight);
            moviePlayerView.setLayoutParams(params);
        }
    }

    /**
     * Builds a progressive single-file HTTP source whose user agent is derived from the app name
     * "DemoApp".
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "DemoApp");
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Toggles the row between "N" at 0 degrees and "R" at 180 degrees; the flag later becomes the
     * suffix of the print file name.
     */
    private void rotateImage(final int index, ImageView imageView, View view){
        if(rotationStates[index].equals("N")){
            rotationStates[index] = "R";
            imageView.setRotation(180);
        } else {
            rotationStates[index] = "N";
            imageView.setRotation(0);
        }
    }

    /**
     * Taps within 2000 ms of the last accepted one are ignored. The row's rotation, file name,
     * path and id are copied into MainMenu's static print fields before MainMenu's print button is
     * clicked, so its handler reads this row; the name gets the rotation suffix, e.g. design_R.
     */
    private void onPrinkClick(final int index, View view){
        if(SystemClock.elapsedRealtime() - lastClickTime < 2000){
            return;
        }

        MainMenu.printRotation = rotationStates[index];
        MainMenu.printFileName = fileNames[index] + "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[index];
        MainMenu.printImageId = imageIds[index];

        MainMenu.analytics.logEvent(shopId + "_Prink_" + imageIds[index], MainMenu.analyticsParams);

        MainMenu.prinkButton.performClick();

        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Fires when scrollY passes the content bottom minus the view height minus 50 px, e.g. bottom
     * 3000 and height 1000 give 1950; a page is requested only once per bottom visit and never
     * while another is pending.
     */
    private void onListScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
        if(listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight() - 50){
            if(isLoadingPage == 0 && !isPageRequestPending){
                isLoadingPage = 1;
                startLoadingAds();
            }
        } else {
            isLoadingPage = 0;
        }
    }

    /**
     * A tap anywhere on the enlarged panel closes it together with the overlay.
     */
    private void onBigGroupClick(View view){
        bigViewState = "0";

        bigImageGroup.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);
    }

    /**
     * Overlay taps act only while the enlarged image is open.
     */
    private void onBlockOverlayClick(View view){
        if(bigViewState.equals("1")){
            bigViewState = "0";

            bigImageGroup.setVisibility(View.GONE);
            blockOverlay.setVisibility(View.GONE);
        }
    }

    private void onBigCloseClick(View view){
        bigViewState = "0";
        bigImageGroup.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);
    }

    /**
     * Back first closes an open enlarged image; only a press with it closed leaves the screen,
     * using the same exit steps as the back button.
     */
    @Override
    public void onBackPressed(){
        if(bigViewState.equals("1")){
            bigViewState = "0";

            bigImageGroup.setVisibility(View.GONE);
            blockOverlay.setVisibility(View.GONE);
        } else {
            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }
}
