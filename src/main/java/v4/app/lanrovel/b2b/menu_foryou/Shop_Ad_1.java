/*
 * Shows a shop promotion screen: a video streamed from the app server at the top, fixed shop text
 * and contact buttons, and below them a paged list of images fetched as JSON. onCreate builds the
 * screen and starts the first ShopAdLoadTask. The task appends each page's fields to comma-joined
 * strings, re-splits them into parallel arrays indexed by item, and then calls showImageList on
 * the UI thread, which adds one row per new index and advances page. Scrolling near the bottom
 * requests the next page, guarded by loadRequested and pageLoading. Tapping an image opens a
 * full-size viewer tracked by overlayState, and the print button passes the item's data to
 * MainMenu through its static fields.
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

public class Shop_Ad_1 extends Activity {

    //앱 메인 레이아웃
    RelativeLayout bigImageGroup;
    /**
     * Full-size viewer image, filled by onImageClick and onBigButtonClick; showImageList may also
     * put a grayscale filter on it.
     */
    ImageView bigImage;
    Button bigCloseButton;

    /**
     * Only the first five contact buttons are used; the sixth to eighth are made invisible in
     * onCreate.
     */
    Button backButton, emailButton, phoneButton, instagramButton, facebookButton, youtubeButton, contactButton6, contactButton7, contactButton8;
    TextView shopNameText, shopDescText, postTotalText;
    ImageView profileImage, overlayBlock;

    RelativeLayout backgroundLayout, progressLayout;
    LinearLayout listLayout;
    ScrollView listScroll;

    /* 화면 영상 레이어 프레임 */
    PlayerView moviePlayerView;
    /* 화면 영상 레이어 플레이어 생성 */
    SimpleExoPlayer player;

    /**
     * Height of the display in pixels, refreshed on every window focus change and used to size the
     * background layout.
     */
    public static int screenHeight;
    /**
     * Time of the last accepted print click, in SystemClock.elapsedRealtime milliseconds; starting
     * at 0 lets a first click through.
     */
    private long mLastClickTime = 0;

    /**
     * Parallel arrays: index i refers to the same list item in every one of them. The load task
     * rebuilds them all from the accumulated strings below on each page, so an index stays valid
     * across pages.
     */
    String[] imageIds = null;
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] filenames = null;
    String[] usernames = null;
    String[] profileImagePaths = null;
    String[] widthsMm = null;
    String[] heightsMm = null;
    String[] tags = null;
    String[] rotations = null;

    /**
     * Comma-joined accumulators covering every page loaded so far; each item appends its value
     * followed by ",". A comma inside a value would shift every later index, which is why
     * descriptions and usernames have their commas replaced.
     */
    String imageIdList = "";
    String descriptionList = "";
    String skonPathList = "";
    String thumbnailPathList = "";
    String filenameList = "";
    String usernameList = "";
    String profileImagePathList = "";
    String widthList = "";
    String heightList = "";
    String tagList = "";
    String rotationList = "";

    StringBuffer shopAdIdBuffer;
    /**
     * Shop id taken from the launching intent; it prefixes every analytics event name logged here.
     */
    public static String shopAdId;

    /**
     * Set to 1 once a request has fired during the current approach to the bottom; reset to 0 when
     * the list is scrolled back up, so one approach gives one request.
     */
    int loadRequested = 0;
    /**
     * Count of pages already shown; sent as the page query parameter and used as the start index
     * page * pageSize in showImageList.
     */
    int page = 0;
    /** true while a page request is running; further requests wait until it has finished. */
    boolean pageLoading = false;

    /**
     * "1" while the full-size viewer is open, "0" otherwise; back presses and overlay taps read
     * it.
     */
    String overlayState = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_shop_ad);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        // Registers this screen with MainMenu; every exit path here sets these back to
        // mainMenuActivity and "0".
        MainMenu.currentActivity = Shop_Ad_1.this;
        MainMenu.currentScreen = "shop_ad";
        Log.e("TEST", "Shop_Ad_1 진입");

        backgroundLayout = (RelativeLayout) findViewById(R.id.app_background);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        backButton = (Button) findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(this::onBackButtonClick);
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);
        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        listScroll.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScroll(view, scrollX, scrollY, oldScrollX, oldScrollY));
        overlayBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        // The dimming overlay is only shown together with the full-size viewer.
        overlayBlock.setVisibility(View.GONE);
        overlayBlock.setOnClickListener(this::onScreenBlockClick);

        //화면 위 동영상 영역 - OOO 비디오 영역 설정
        moviePlayerView = (PlayerView)findViewById(R.id.shop_ad_movie);

        //화면 위 동영상 영역 - OOO 비디오 영역 무비 세팅
        String videoPath = StartApp.serverSuffix + "/IMAGES/PRINKER_APP_RES/FORYOU/SHOP_AD/Shop_AD_1.mp4";
        Uri mp4VideoUri = Uri.parse(videoPath);
        // The player is released on each exit path (back button, back press, tag click, load
        // error) and again in onDestroy.
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
        moviePlayerView.setPlayer(player);
        moviePlayerView.setUseController(false);
        MediaSource videoSource = buildMediaSource(mp4VideoUri);
        // The listener resizes the player view to the video's aspect ratio once the video size is
        // known.
        player.addVideoListener(new PlayerVideoListener() );
        // Prepares with the position reset and state kept, and setPlayWhenReady starts playback as
        // soon as enough is buffered.
        player.prepare(videoSource, true, false);
        player.setPlayWhenReady(true);
        moviePlayerView.setUseController(true);

        profileImage = findViewById(R.id.shop_ad_profile);
        profileImage.setBackgroundResource(R.mipmap.foryou_menu_group_shop_ad_1_center);
        shopNameText = findViewById(R.id.shop_ad_shop_name);
        shopNameText.setText("Example Ink");
        shopDescText = findViewById(R.id.shop_ad_shop_des);
        shopDescText.setText("Example Ink is a group of tattooists based in Seoul, South Korea since 2007. Example Ink brings tattoo art closer to people by being active in various fields such as graphic design, photography, advertising, exhibitions, performances and workshops.");
        LinearLayout group1 = findViewById(R.id.shop_ad_mid_contact_group_1);
        LinearLayout group2 = findViewById(R.id.shop_ad_mid_contact_group_2);

        Intent shop_ad_intent = getIntent();
        // The launching intent must carry a "shop_ad" string extra.
        shopAdIdBuffer = new StringBuffer(shop_ad_intent.getExtras().getString("shop_ad"));
        shopAdId = shopAdIdBuffer.toString();

        emailButton = findViewById(R.id.shop_ad_mid_contact_1);
        emailButton.setText("E-mail");
        emailButton.setOnClickListener(this::onEmailClick);
        phoneButton = findViewById(R.id.shop_ad_mid_contact_2);
        phoneButton.setText("Phone");
        phoneButton.setOnClickListener(this::onPhoneClick);
        instagramButton = findViewById(R.id.shop_ad_mid_contact_3);
        instagramButton.setText("Instagram");
        instagramButton.setOnClickListener(this::onInstagramClick);
        facebookButton = findViewById(R.id.shop_ad_mid_contact_4);
        facebookButton.setText("Facebook");
        facebookButton.setOnClickListener(this::onFacebookClick);
        youtubeButton = findViewById(R.id.shop_ad_mid_contact_5);
        youtubeButton.setText("Youtube");
        youtubeButton.setOnClickListener(this::onYoutubeClick);
        contactButton6 = findViewById(R.id.shop_ad_mid_contact_6);
        // INVISIBLE keeps the button's space in the contact rows, unlike GONE.
        contactButton6.setVisibility(Button.INVISIBLE);
        contactButton6.setText("");
        contactButton6.setOnClickListener(v -> {

        });

        contactButton7 = findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setVisibility(Button.INVISIBLE);
        contactButton7.setText("");
        contactButton7.setOnClickListener(v -> {

        });

        contactButton8 = findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setVisibility(Button.INVISIBLE);
        contactButton8.setText("");
        contactButton8.setOnClickListener(v -> {

        });

        postTotalText = findViewById(R.id.shop_ad_post_total);

        bigImageGroup = (RelativeLayout) findViewById(R.id.img_box_big_group) ;
        // The viewer starts hidden and is opened by tapping an item's image or its enlarge button.
        bigImageGroup.setVisibility(RelativeLayout.GONE);
        bigImageGroup.setOnClickListener(this::onBigGroupClick);
        bigImage = (ImageView) findViewById(R.id.img_box_big_img) ;
        bigCloseButton = (Button) findViewById(R.id.img_box_big_close) ;
        bigCloseButton.setOnClickListener(this::onBigCloseClick);

        // Loads page 0; later pages are requested from onListScroll.
        requestImageList();
    }

    /**
     * Sets pageLoading before the task starts so scroll events during the request cannot start a
     * second one; onPostExecute clears it.
     */
    private void requestImageList() {
        pageLoading = true;
        ShopAdLoadTask l_task = new ShopAdLoadTask();
        l_task.execute(null, null, null);
    }

    /**
     * Adds one row for each item index from page * pageSize up to the end of the arrays, then
     * advances page. It must run on the UI thread after the arrays include the new page.
     */
    public void showImageList() {
        Log.e("TEST", "Shop_AD img_button_list 개수 : " + thumbnailPaths.length);
        // The spinner stays visible afterwards unless the item count is not a multiple of the page
        // size.
        progressLayout.setVisibility(RelativeLayout.VISIBLE);

        // With pageSize 10 and two pages loaded (20 items, page 1), the loop covers indexes 10 to
        // 19.
        for (int i = (page * MainMenu.pageSize); i < imageIds.length; i++) {
            int finalI = i;
            ShopAdItemLayout imgBoxItem = new ShopAdItemLayout(getApplicationContext());
            listLayout.addView(imgBoxItem);

            //imageview를 상속하고 있는 테이블 상의 이미지 뷰 아이디 정보 부여
            RelativeLayout imgBox = (RelativeLayout) findViewById(R.id.img_box);
            int boxId = i + 1;
            imgBox.setId(boxId);

            ImageView profileImg = (ImageView) findViewById(R.id.profile_img);
            profileImg.setId(boxId);

            // Glide shows a 2%-size thumbnail first, caches every version on disk and skips the
            // memory cache.
            RequestBuilder<Drawable> profileRequest = Glide.with(getApplicationContext())
                    .load(profileImagePaths[i]);
            profileRequest.thumbnail(0.02f);
            profileRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(profileImg);

            TextView s_profileName = (TextView) findViewById(R.id.profile_username);
            s_profileName.setId(boxId);
            s_profileName.setText(usernames[i]);

            ImageView img_p = (ImageView) findViewById(R.id.img_box_img);
            img_p.setId(boxId);

            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext())
                    .load(thumbnailPaths[i]);
            thumbnailRequest.thumbnail(0.02f);
            thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(img_p);
            // finalI is the item index captured for this row's handlers.
            img_p.setOnClickListener(view -> {
                onImageClick(finalI, view);
            });

            // On this device model, images are shown in grayscale by setting saturation to 0, for
            // both the row image and the viewer.
            if (MainMenu.deviceModel.equals("PKCL")){
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                img_p.setColorFilter(filter);
                bigImage.setColorFilter(filter);
            }

            ImageView img_large_view = (ImageView) findViewById(R.id.img_box_big_btn);
            img_large_view.setId(boxId);
            img_large_view.setOnClickListener(view -> {
                onBigButtonClick(finalI, view);
            });

            TextView s_imgSize = (TextView) findViewById(R.id.img_box_img_size);
            s_imgSize.setId(boxId);
            // Heights and widths come from the item's heightMm and widthMm fields, e.g. "Approx.
            // H50 * W30 mm".
            s_imgSize.setText("Approx. H" + heightsMm[i] + " * W" + widthsMm[i] + " mm");

            TextView s_imgDescription = (TextView) findViewById(R.id.img_box_description);
            s_imgDescription.setId(boxId);
            // An item with no tags ends up as just "#" plus the marker suffix (see the tag parsing
            // in the load task), so this equality test means no tags and shows the plain
            // description.
            if (tags[i].equals("#samplesystemtag")){
                try {
                    s_imgDescription.setText(descriptions[i]);
                } catch (Exception e) {
                    s_imgDescription.setText("");
                }
            } else {
                String[] splitTags;
                // Splitting the joined tag string on the marker suffix gives one "#tag" entry per
                // tag, e.g. "#rose" and "#line".
                splitTags = tags[i].split("samplesystemtag");
                Spannable spans = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String spannedDes = spans.toString();
                // Start offsets already given to earlier tags, so a repeated tag links a later
                // occurrence in the text.
                int[] tagIndex = new int[splitTags.length];

                try {
                    for (int j = 0; j < splitTags.length; j++) {
                        // For tags "#rose" and "#rose" where the text has "#rose" at 4 and 20, the
                        // first gets 4; the second also finds 4, matches tagIndex[0] and searches
                        // again from 9, getting 20.
                        int start_index = spannedDes.indexOf(splitTags[j]);
                        int last_index = start_index + splitTags[j].length();

                        // 앞에서 이미 쓴 위치와 같으면 그 뒤에서 같은 태그를 다시 찾음
                        for (int k = 0; k < j; k++) {
                            if (start_index == tagIndex[k]) {
                                start_index = spannedDes.indexOf(splitTags[j], last_index);
                                last_index = start_index + splitTags[j].length();
                                break;
                            }
                        }

                        tagIndex[j] = start_index;
                        // Drops the leading "#" so the search receives the bare keyword.
                        String tag = splitTags[j].substring(1);

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Opens the search screen with category "3" and the tag as
                                // keyword, then releases the player and closes this screen.
                                Intent intent = new Intent(Shop_Ad_1.this, Search_Main.class);
                                intent.putExtra("category_id", "3");
                                intent.putExtra("keyword", tag);
                                startActivity(intent);
                                player.release();
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Used to customize text appearance
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                // Links are drawn in this blue without an underline.
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        // If a tag is not in the description, start_index is -1 and setSpan
                        // throws; the catch below logs it and the description is not set.
                        spans.setSpan(clickableSpan, start_index, last_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    s_imgDescription.setText(spans);
                    // LinkMovementMethod is what makes the ClickableSpans respond to taps.
                    s_imgDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }catch(Exception e){
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : "+e);
                }
            }

            Button btn_rotate = (Button) findViewById(R.id.img_box_rotate_btn);
            // The rotate button's handler toggles the rotation of this row's image view img_p.
            btn_rotate.setId(boxId);
            btn_rotate.setOnClickListener(view -> {
                onRotateClick(finalI, img_p, view);
            });

            FrameLayout btn_prink = (FrameLayout) findViewById(R.id.img_box_prink_btn);
            btn_prink.setId(boxId);
            btn_prink.setOnClickListener(view -> {
                onPrinkClick(finalI, view);
            });
        }

        // Incremented only after the rows exist, so the next request asks for the following page.
        page++;
        backgroundLayout.requestFocus();

        // E.g. pageSize 10 and 25 items gives 5, so a partial last page hides the spinner; with 20
        // items the spinner stays.
        if (imageIds.length % MainMenu.pageSize !=0) {
            progressLayout.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Opens the viewer with the item's thumbnail path image; onBigButtonClick does the same.
     */
    private void onImageClick(int i, View view) {
        overlayState = "1";
        bigImageGroup.setVisibility(RelativeLayout.VISIBLE);
        overlayBlock.setVisibility(ImageView.VISIBLE);
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext())
                .load(thumbnailPaths[i]);
        thumbnailRequest.thumbnail(0.02f);
        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    private void onBigButtonClick(int i, View view) {
        overlayState = "1";
        bigImageGroup.setVisibility(RelativeLayout.VISIBLE);
        overlayBlock.setVisibility(ImageView.VISIBLE);
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext())
                .load(thumbnailPaths[i]);
        thumbnailRequest.thumbnail(0.02f);
        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    /**
     * Toggles between "N" (0 degrees) and "R" (180 degrees). The state is kept in rotations so
     * printing uses it and later page loads preserve it.
     */
    private void onRotateClick(int i, ImageView img_p, View view) {
        if (rotations[i].equals("N")) {
            rotations[i] = "R";
            img_p.setRotation(180);
        }else {
            rotations[i] = "N";
            img_p.setRotation(0);
        }
    }

    private void onPrinkClick(int i, View view) {
        // Ignores print clicks within 2000 ms of the last accepted one.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        MainMenu.printRotation = rotations[i];
        // The file name carries the rotation, e.g. "abc" with rotation "R" becomes "abc_R".
        MainMenu.printFileName = filenames[i]+"_"+ MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[i];
        MainMenu.printImageId = imageIds[i];
        MainMenu.analytics.logEvent(shopAdId+"_Prink_"+ imageIds[i], MainMenu.analyticsParams);
        // The print button's own handler in MainMenu does the work, so every static print field
        // above must be set before this click.
        MainMenu.prinkButton.performClick();
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Releases the player and restores MainMenu's current screen before finishing with the
     * slide-out animation.
     */
    private void onBackButtonClick(View view) {
        player.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void onListScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 목록 끝에 가까워지면 다음 페이지를 한 번만 요청
        if (listScroll.getScrollY()>listScroll.getChildAt(0).getBottom()-listScroll.getHeight()-50) {
            if (loadRequested == 0 && !pageLoading) {
                loadRequested = 1;
                requestImageList();
            }
        }else{
            loadRequested = 0;
        }
    }

    /**
     * Tapping the viewer background closes it the same way as the close button.
     */
    private void onBigGroupClick(View view) {
        overlayState = "0";
        bigImageGroup.setVisibility(RelativeLayout.GONE);
        overlayBlock.setVisibility(ImageView.GONE);
    }

    private void onBigCloseClick(View view) {
        overlayState = "0";
        bigImageGroup.setVisibility(RelativeLayout.GONE);
        overlayBlock.setVisibility(ImageView.GONE);
    }

    /**
     * The overlay only closes the viewer while it is open.
     */
    private void onScreenBlockClick(View view) {
        if (overlayState.equals("1")) {
            overlayState = "0";
            bigImageGroup.setVisibility(RelativeLayout.GONE);
            overlayBlock.setVisibility(ImageView.GONE);
        }
    }

    /**
     * Logs an analytics event, then opens a mail composer with the shop's address and empty
     * subject and body.
     */
    private void onEmailClick(View view) {
        MainMenu.analytics.logEvent(shopAdId+"_Email", MainMenu.analyticsParams);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String[] address = {"contact@example-ink.example"};
        send.putExtra(Intent.EXTRA_EMAIL, address);
        send.putExtra(Intent.EXTRA_SUBJECT, "");
        send.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(send);
    }

    private void onPhoneClick(View view) {
        MainMenu.analytics.logEvent(shopAdId+"_Phone", MainMenu.analyticsParams);
        // ACTION_DIAL only fills in the dialer; the user places the call.
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:+820000000000"));
        startActivity(call);
    }

    /**
     * Logs an analytics event and opens the shop's profile page in whatever app handles the link;
     * the Facebook and YouTube handlers below follow the same pattern.
     */
    private void onInstagramClick(View view) {
        MainMenu.analytics.logEvent(shopAdId+"_Instagram", MainMenu.analyticsParams);
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.instagram.com/example_ink/"));
        startActivity(i);

    }

    private void onFacebookClick(View view) {
        MainMenu.analytics.logEvent(shopAdId+"_Facebook", MainMenu.analyticsParams);
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.facebook.com/exampleink/"));
        startActivity(i);

    }

    private void onYoutubeClick(View view) {
        MainMenu.analytics.logEvent(shopAdId+"_Youtube", MainMenu.analyticsParams);
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.youtube.com/channel/UCexampleChannelId000000"));
        startActivity(i);

    }

    /**
     * Fetches one page on a background thread. UI updates go through runOnUiThread, and
     * onPostExecute clears pageLoading afterwards.
     */
    private class ShopAdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void...params) {

            try {
                // page is read when the request starts, so it names the page that showImageList
                // will add.
                URL l_url = new URL(StartApp.serverCode + "/app/images/ad/opium-studio?" +
                        "size=" + MainMenu.pageSize +
                        "&page=" + page);
                HttpURLConnection l_connection = (HttpURLConnection) l_url.openConnection();
                l_connection.setDefaultUseCaches(false);
                l_connection.setDoInput(true);
                l_connection.setDoOutput(true);
                l_connection.setRequestMethod("POST");
                l_connection.setRequestProperty("content-type", "application/json");
                // Sends the MainMenu access token as a bearer token; no request body is written.
                l_connection.setRequestProperty("Authorization","Bearer "+ MainMenu.accessToken);

                // For an error status, getInputStream throws, which leads to the catch below and
                // showLoadError.
                InputStreamReader l_streamReader = new InputStreamReader(l_connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader l_reader = new BufferedReader(l_streamReader);
                StringBuilder l_builder = new StringBuilder();
                String l_line;
                while ((l_line = l_reader.readLine()) != null) {
                    l_builder.append(l_line).append("\n");
                }
                String l_returnValue = l_builder.toString();

                Log.e("TEST", "Shop_AD -> img_list_setup : " + l_returnValue);

                // getString throws JSONException when a field is missing, which also ends in
                // showLoadError.
                JSONObject l_json = new JSONObject(l_returnValue);
                String l_contentReturned = l_json.getString("hasContent");
                String l_totalCount = l_json.getString("total");
                // Stores the server's safe-mode flag in MainMenu for other screens.
                MainMenu.isSafeMode = l_json.getString("isSafeMode");

                // The literal "false" means no items; the count is then shown as zero if no page
                // has loaded yet, and the spinner is hidden.
                if (l_contentReturned.equals("false")) {

                    runOnUiThread(this::showEmptyState);

                } else {

                    JSONArray l_data = l_json.getJSONArray("content");

                    for (int i = 0; i < l_data.length(); i++) {
                        JSONObject l_content = l_data.getJSONObject(i);
                        // Appending keeps earlier pages' items in place, so item i of page 2 with
                        // pageSize 10 lands at index 10 + i.
                        imageIdList = imageIdList + l_content.getString("imageId") + ",";
                        String description = l_content.getString("description");
                        // An empty description becomes " " because split without a limit drops
                        // trailing empty strings, which would leave descriptions shorter than
                        // imageIds when the last item has none.
                        if (description.equals("")){
                            description = " ";
                        }
                        description = description.replace(",", " ");
                        descriptionList = descriptionList + description + ",";
                        skonPathList = skonPathList + l_content.getString("skonPath") + ",";
                        thumbnailPathList = thumbnailPathList + l_content.getString("thumbnailPath") + ",";
                        filenameList = filenameList + l_content.getString("filename") + ",";
                        usernameList = usernameList + l_content.getString("username").replace(",", " ") + ",";
                        profileImagePathList = profileImagePathList + l_content.getString("profileImagePath") + ",";
                        widthList = widthList + l_content.getString("widthMm") + ",";
                        heightList = heightList + l_content.getString("heightMm") + ",";

                        // E.g. tags ["rose","line"] becomes "#rose" and "#line", each with the
                        // marker suffix, joined with nothing between them; an empty list "[]"
                        // yields one entry with an empty name.
                        String[] hashtag = l_content.getString("tags")
                                .replace("[", "")
                                .replace("]", "")
                                .replace("\"", "")
                                .split(",");
                        for (int j = 0; j<hashtag.length; j++){
                            hashtag[j] = "#"+hashtag[j]+"samplesystemtag";
                            tagList = tagList + hashtag[j];
                        }
                        // The comma ends this item's tag group, so tags[i] holds all tags of item
                        // i.
                        tagList = tagList+",";
                        // Every item starts unrotated. The rotations array is rebuilt from this
                        // list on each page load, keeping the states of items already shown.
                        rotationList = rotationList+"N,";
                    }

                    // "a,b," gives ["a","b"] with split(",") but ["a","b",""] with a -1 limit. The
                    // extra trailing entry is never read, because showImageList stops at
                    // imageIds.length.
                    imageIds = imageIdList.split(",");
                    descriptions = descriptionList.split(",");
                    skonPaths = skonPathList.split(",", -1);
                    thumbnailPaths = thumbnailPathList.split(",", -1);
                    filenames = filenameList.split(",", -1);
                    usernames = usernameList.split(",", -1);
                    profileImagePaths = profileImagePathList.split(",", -1);
                    widthsMm = widthList.split(",", -1);
                    heightsMm = heightList.split(",", -1);
                    tags = tagList.split(",");
                    // E.g. after 10 items with item 3 turned to "R", loading 5 more gives a fresh
                    // array of 15 "N"s; the copy puts back the first 10 states, so item 3 stays
                    // "R".
                    String[] l_oldRotations = rotations;
                    rotations = rotationList.split(",");
                    if (l_oldRotations != null) {
                        System.arraycopy(l_oldRotations, 0, rotations, 0, Math.min(l_oldRotations.length, rotations.length));
                    }

                    // Shows the server total and adds the new rows on the UI thread. The runnable
                    // is posted before onPostExecute, so the rows exist before pageLoading is
                    // cleared.
                    runOnUiThread(() -> showTotal(l_totalCount));
                }
            } catch (Exception e) {
                Log.e("TEST", "Shop_AD -> img_list_setup : "+e);
                // Any failure in the request or parsing shows a toast and leaves the screen.
                runOnUiThread(this::showLoadError);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pageLoading = false;
        }

        /**
         * Shows a zero count only when nothing was loaded before, so a later empty page keeps the
         * earlier total; the spinner is hidden in both cases.
         */
        private void showEmptyState() {
            if (page == 0) {
                postTotalText.setText("0" + " " + getString(R.string.account_post));
            }
            progressLayout.setVisibility(RelativeLayout.GONE);
        }

        private void showTotal(String count) {
            postTotalText.setText(count + " " + getString(R.string.account_post));
            showImageList();
        }

        /**
         * Same exit steps as the back button, after a long toast.
         */
        private void showLoadError() {
            Toast.makeText(Shop_Ad_1.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open viewer; only a second press leaves the screen.
        if (overlayState.equals("1")) {
            overlayState = "0";
            bigImageGroup.setVisibility(RelativeLayout.GONE);
            overlayBlock.setVisibility(ImageView.GONE);
        } else {
            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            Shop_Ad_1.this.finish();
            Shop_Ad_1.this.overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the background to the full display height each time window focus changes.
        screenHeight = size.y;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only stops playback; the player is kept until release.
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

    /*------------------ 영상 미디어 소스 생성 -------------------------*/
    private MediaSource buildMediaSource(Uri uri){
        // The user agent for video requests is built from the app and the fixed name "SampleApp".
        String userAgent = Util.getUserAgent(this, "SampleApp");
        // Streams the video progressively over HTTP.
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri);
    }

    /*------------------ 플레이어 영상 크기 관련 -------------------------*/
    private class PlayerVideoListener implements VideoListener {

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio){
            // Keeps the video's aspect ratio at the view's width: a 1080 px wide view with a
            // 1920x1080 video gets 1080 * 1080 / 1920 = 607 px.
            int exactHeight = (moviePlayerView.getWidth() * height) / width;
            RelativeLayout.LayoutParams lp = null;
            lp = new RelativeLayout.LayoutParams(moviePlayerView.getWidth(),exactHeight);
            moviePlayerView.setLayoutParams(lp);
        }
    }

}
