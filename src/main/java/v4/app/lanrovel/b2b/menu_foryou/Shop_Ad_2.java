/*
 * Shows a shop advertisement screen: a video streamed from the server, fixed shop profile text and
 * contact buttons, and a paged list of the shop's images fetched by a background POST request.
 * Each page's items are added to comma-terminated strings, one per field, which are then split
 * again into parallel arrays that share one index per item. showImageList adds rows only from
 * pageIndex*pageSize onward and then advances pageIndex, and scrolling near the bottom asks for
 * the next page, with pageLoading keeping requests from overlapping. Each path that finishes the
 * activity releases the player and points MainMenu back to the main menu.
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
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.ShopAdItemLayout;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

public class Shop_Ad_2 extends Activity {

    /**
     * Set from the launching intent's "shop_ad" extra in onCreate and used as the prefix of every
     * analytics event name logged here.
     */
    public static String shopId;
    /**
     * Display height in pixels, measured again on each window focus change.
     */
    public static int screenHeight;

    RelativeLayout bigGroup;


    ImageView bigImage;

    Button bigCloseButton;

    RelativeLayout progressLayout;
    RelativeLayout backgroundLayout;
    Button backButton;

    PlayerView moviePlayerView;
    SimpleExoPlayer player;

    ImageView profileImage;
    TextView shopNameText;
    TextView shopDescriptionText;
    LinearLayout midContactGroup2;
    Button contactButton1;
    Button contactButton2;
    Button contactButton3;
    Button contactButton4;
    Button contactButton5;
    Button contactButton6;
    Button contactButton7;
    Button contactButton8;

    StringBuffer shopIdBuffer;

    TextView postTotalText;


    LinearLayout listContainer;

    /**
     * Parallel arrays: index i refers to the same list item in every array. They stay null until
     * the first page with content is parsed, and the empty-response branch uses that to tell
     * whether any item exists. After each page they are rebuilt to hold all pages loaded so far.
     */
    String imageIds[] = null;
    String descriptions[] = null;
    String skonPaths[] = null;
    String thumbnailPaths[] = null;
    String filenames[] = null;
    String usernames[] = null;
    String profileImagePaths[] = null;
    String widths[] = null;
    String heights[] = null;
    String tags[] = null;
    String rotations[] = null;

    /**
     * Accumulators with a comma after every entry. They keep growing across pages, so splitting
     * them always gives arrays covering every item loaded so far.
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

    /**
     * Time of the last accepted print tap, used to ignore taps within 2000 ms of it.
     */
    private long lastClickTime = 0;

    ScrollView listScroll;

    ImageView blockView;

    /**
     * A 0/1 latch, so one arrival at the list bottom starts one load until the user scrolls back
     * above the trigger zone.
     */
    int loadingMore = 0;

    /**
     * True while a page request is in flight. It is cleared on the UI thread once the page is
     * shown or found empty.
     */
    boolean pageLoading = false;

    /**
     * Page number sent with the next request, and the first array index (pageIndex*pageSize) that
     * showImageList will render.
     */
    int pageIndex = 0;

    /**
     * "1" while the enlarged image overlay is showing and "0" otherwise. Back press and the
     * blocking view check it.
     */
    String bigImageState = "0";

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Sets the background layout to the full display height, measured again every time focus
        // changes.
        final Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        screenHeight = outPoint.y;

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(lparams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback while the activity is in the background, and onResume starts it again.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_shop_ad);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Registers this screen in MainMenu's shared state. Every exit path resets these two
        // fields to the main menu.
        MainMenu.currentActivity = Shop_Ad_2.this;
        MainMenu.currentScreen = "shop_ad";

        Log.e("TEST","Shop_Ad_2 진입");

        backgroundLayout = findViewById(R.id.app_background);
        progressLayout = findViewById(R.id.progressbar_layout_imgloading);
        backButton = findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(view -> onBackButtonClicked(view));
        listContainer = findViewById(R.id.P_mylist_list);
        listScroll = findViewById(R.id.lists_list_scroll);
        listScroll.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(view, scrollX, scrollY, oldScrollX, oldScrollY));

        blockView = findViewById(R.id.Lists_screen_block);
        blockView.setVisibility(View.GONE);
        blockView.setOnClickListener(view -> onBlockViewClicked(view));

        moviePlayerView = findViewById(R.id.shop_ad_movie);

        // Prepare and initialize the player.
        String VIDEO_URL = StartApp.serverSuffix+"/IMAGES/PRINKER_APP_RES/FORYOU/SHOP_AD/Shop_AD_2.mp4";
        Uri uri = Uri.parse(VIDEO_URL);

        // The player is created once per activity and released on every exit path, so later calls
        // on it happen only while this screen is alive.
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext());
        moviePlayerView.setPlayer(player);
        moviePlayerView.setUseController(false);

        MediaSource videoSource = buildMediaSource(uri);

        player.addVideoListener(new PlayerVideoListener());
        // The two flags reset the playback position but keep other player state. Playback starts
        // as soon as enough of the video has buffered.
        player.prepare(videoSource, true, false);
        player.setPlayWhenReady(true);

        moviePlayerView.setUseController(true);

        profileImage = findViewById(R.id.shop_ad_profile);
        // Profile image, name and description are fixed here and not taken from the server
        // response.
        profileImage.setBackgroundResource(R.mipmap.foryou_menu_group_shop_ad_2_center);
        shopNameText = findViewById(R.id.shop_ad_shop_name);
        shopNameText.setText("Sample Artist");
        shopDescriptionText = findViewById(R.id.shop_ad_shop_des);
        shopDescriptionText.setText("Sample Artist is based in Busan, Korea. Going further from the Black Walk genre, his tattoo contains a story based on the humorous folktales of Korean tradition.");
        LinearLayout midContactGroup1 = findViewById(R.id.shop_ad_mid_contact_group_1);
        midContactGroup2 = findViewById(R.id.shop_ad_mid_contact_group_2);
        // The second row of contact buttons stays hidden.
        midContactGroup2.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry a "shop_ad" string extra. Without any, extras is null
        // and this line throws.
        shopIdBuffer = new StringBuffer(extras.getString("shop_ad"));
        shopId = shopIdBuffer.toString();

        // Buttons 1–3 log an analytics event and open an external page. Button 4 is made
        // invisible, and buttons 5–8 get empty labels and click handlers that do nothing.
        contactButton1 = findViewById(R.id.shop_ad_mid_contact_1);
        contactButton1.setText("Instagram");
        contactButton1.setOnClickListener(view -> openInstagram(view));
        contactButton2 = findViewById(R.id.shop_ad_mid_contact_2);
        contactButton2.setText("Blog");
        contactButton2.setOnClickListener(view -> openBlog(view));
        contactButton3 = findViewById(R.id.shop_ad_mid_contact_3);
        contactButton3.setText("Kakao");
        contactButton3.setOnClickListener(view -> openKakao(view));
        contactButton4 = findViewById(R.id.shop_ad_mid_contact_4);
        contactButton4.setVisibility(View.INVISIBLE);
        contactButton4.setText("");
        contactButton4.setOnClickListener(view -> { });
        contactButton5 = findViewById(R.id.shop_ad_mid_contact_5);
        contactButton5.setText("");
        contactButton5.setOnClickListener(view -> { });
        contactButton6 = findViewById(R.id.shop_ad_mid_contact_6);
        contactButton6.setText("");
        contactButton6.setOnClickListener(view -> { });
        contactButton7 = findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setText("");
        contactButton7.setOnClickListener(view -> { });
        contactButton8 = findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setText("");
        contactButton8.setOnClickListener(view -> { });

        postTotalText = findViewById(R.id.shop_ad_post_total);

        bigGroup = findViewById(R.id.img_box_big_group);
        bigGroup.setVisibility(View.GONE);
        bigGroup.setOnClickListener(view -> hideBigImageFromGroup(view));
        bigImage = findViewById(R.id.img_box_big_img);
        bigCloseButton = findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(view -> hideBigImageFromCloseButton(view));


        // Starts the first page request (pageIndex 0).
        loadImageList();

    }


    void loadImageList()
    {
        // Ignores the call while a request is still running, so a scroll event during loading
        // cannot fetch the same page twice.
        if (pageLoading) { return; }
        pageLoading = true;
        // The arguments are ignored because doInBackground reads only fields.
        new ImageListLoader().execute((Void) null,(Void)null,(Void)null);
    }


    /**
     * Runs the network request and parsing off the UI thread. Every view change goes through
     * runOnUiThread.
     */
    private class ImageListLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // pageIndex is read here but incremented only in showImageList after this request
                // completes. pageLoading prevents a second request from starting in between.
                String sendURL = StartApp.serverCode+"/app/images/ad/sample_artist?size="+MainMenu.pageSize+"&page="+pageIndex;

                URL url = new URL(sendURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Sent as a POST with only headers and no written body. Reading the input stream
                // below sends the request and waits for the reply.
                connection.setRequestMethod("POST");
                connection.setRequestProperty( "content-type", "application/json" );
                connection.setRequestProperty("Authorization", "Bearer "+MainMenu.accessToken);


                InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(is);
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                String resultJSON = builder.toString();

                Log.e("TEST","Shop_AD_2 -> img_list_setup : "+ resultJSON);

                // hasContent, total and isSafeMode are read as strings. isSafeMode is written into
                // MainMenu's shared state on every response.
                JSONObject jObj = new JSONObject(resultJSON);
                String gallery_has_content = jObj.getString("hasContent");
                String gallery_total = jObj.getString("total");
                MainMenu.isSafeMode = jObj.getString("isSafeMode");

                // An empty page ends paging for now. The "0 posts" label is shown only when
                // nothing was loaded before. pageIndex is not advanced, so the next scroll to the
                // bottom asks for the same page again.
                if(gallery_has_content.equals("false")) {

                    runOnUiThread(() -> {
                        if (imageIds == null) {
                            postTotalText.setText("0 "+getString(R.string.account_post));
                        }
                        progressLayout.setVisibility(View.GONE);
                        pageLoading = false;
                    });


                    return null;
                }

                JSONArray jArray = jObj.getJSONArray("content");

                for(int n=0;n<jArray.length();n++){

                    JSONObject contentObj = jArray.getJSONObject(n);

                    imageIdList = imageIdList + contentObj.getString("imageId") +",";

                    String description = contentObj.getString("description");

                    // A blank description becomes a single space. Empty entries are kept when
                    // the lists are split, so the arrays line up by index either way.
                    if(description.equals("")){description=" ";}

                    // Commas are replaced by spaces in descriptions and usernames because a comma
                    // marks the end of each entry in the accumulated strings.
                    descriptionList = descriptionList + description.replace(",", " ") +",";

                    skonPathList = skonPathList + contentObj.getString("skonPath") +",";

                    thumbnailPathList = thumbnailPathList + contentObj.getString("thumbnailPath") +",";

                    filenameList = filenameList + contentObj.getString("filename") +",";

                    usernameList = usernameList + contentObj.getString("username").replace(",", " ") +",";

                    profileImagePathList = profileImagePathList + contentObj.getString("profileImagePath") +",";

                    widthList = widthList + contentObj.getString("widthMm") +",";

                    heightList = heightList + contentObj.getString("heightMm") +",";

                    // The tags value is a JSON array in text form. Brackets and quotes are
                    // stripped and the rest is split on commas. For example, ["rose","line"]
                    // becomes "#rosesampleappsystemtag#linesampleappsystemtag,". An empty array
                    // becomes "#sampleappsystemtag,", which showImageList reads as "no tags".
                    String gall_tags_string = contentObj.getString("tags");
                    gall_tags_string=gall_tags_string.replace("[","");
                    gall_tags_string=gall_tags_string.replace("]","");
                    gall_tags_string=gall_tags_string.replace("\"","");

                    String[] itemTags = gall_tags_string.split(",");

                    // Each tag becomes "#tag" followed by a separator marker
                    for(int i=0; i<itemTags.length; i++){
                        itemTags[i] = "#" + itemTags[i] +"sampleappsystemtag";
                        tagList = tagList + itemTags[i];
                    }
                    tagList = tagList +",";

                    // Every newly loaded item starts unrotated ("N").
                    rotationList = rotationList + "N,";
                }

                imageIds = splitEntries(imageIdList);
                descriptions = splitEntries(descriptionList);
                skonPaths = splitEntries(skonPathList);
                thumbnailPaths = splitEntries(thumbnailPathList);
                filenames = splitEntries(filenameList);
                usernames = splitEntries(usernameList);
                profileImagePaths = splitEntries(profileImagePathList);
                widths = splitEntries(widthList);
                heights = splitEntries(heightList);
                tags = splitEntries(tagList);
                // Rotation states toggled on earlier pages are copied over the freshly split
                // array. Earlier items keep "R" or "N", and only the new items get the default
                // "N".
                String[] newRotations = splitEntries(rotationList);
                if (rotations != null) {
                    System.arraycopy(rotations, 0, newRotations, 0, Math.min(rotations.length, newRotations.length));
                }
                rotations = newRotations;

                // Updates the post total, renders the new rows and only then clears pageLoading,
                // so no load can start while rows are being added.
                runOnUiThread(() -> {
                    postTotalText.setText(gallery_total+" "+getString(R.string.account_post));

                    showImageList();
                    pageLoading = false;
                });

            } catch (Exception e) {

                Log.e("TEST","Shop_AD_2 -> img_list_setup : "+e);

                runOnUiThread(() -> {

                    Toast.makeText(Shop_Ad_2.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();

                    player.release();
                    MainMenu.currentActivity = MainMenu.mainMenuActivity;
                    MainMenu.currentScreen = "0";
                    finish();
                    overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
                });
            }

            return null;
        }
    }

    public void showImageList() {

        Log.e("TEST","Shop_AD_2 img_button_list 개수 : "+thumbnailPaths.length);

        // The spinner shows while rows are added. It is hidden at the end only for a partial page,
        // or later by an empty response.
        progressLayout.setVisibility(View.VISIBLE);

        // Adds only the items from the newest page. For example, with pageSize 10, pageIndex 1 and
        // 25 items, indices 10 through 24 are added.
        for (int i = pageIndex*MainMenu.pageSize; i < imageIds.length; i++) {

                ShopAdItemLayout layout = new ShopAdItemLayout(getApplicationContext());

                listContainer.addView(layout);

                // Re-id the freshly added item's views so the next item's lookups find its own views
                RelativeLayout itemBox = findViewById(R.id.img_box);
                itemBox.setId(i+1);

                ImageView profileImageBtn = findViewById(R.id.profile_img);
                profileImageBtn.setId(i+1);

                // Images load through Glide with disk caching and no memory caching.
                RequestBuilder<Drawable> profileRequest = Glide.with(getApplicationContext()).load(profileImagePaths[i]);
                profileRequest.thumbnail(0.02f);
                profileRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(profileImageBtn);

                TextView profileName = findViewById(R.id.profile_username);
                profileName.setId(i+1);
                profileName.setText(usernames[i]);

                ImageView imageButton = findViewById(R.id.img_box_img);
                imageButton.setId(i + 1);

                RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[i]);
                thumbnailRequest.thumbnail(0.02f);
                thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imageButton);

                // A final copy of the index, so each row's click handlers refer to their own item.
                final int pos = i;

                imageButton.setOnClickListener(view -> showBigImageFromList(pos,view));

                // On this device model, the thumbnail and the shared overlay image get a
                // zero-saturation (grayscale) filter.
                if(MainMenu.deviceModel.equals("PKCL")){
                    ColorMatrix ma = new ColorMatrix();
                    ma.setSaturation(0);
                    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(ma);
                    imageButton.setColorFilter(cf);
                    bigImage.setColorFilter(cf);
                }




                ImageView bigBtn = findViewById(R.id.img_box_big_btn);
                bigBtn.setId(i+1);
                bigBtn.setOnClickListener(view -> showBigImageFromButton(pos,view));

                TextView sizeText = findViewById(R.id.img_box_img_size);
                sizeText.setId(i+1);
                // Height and width come from the server's millimetre fields as text and are shown
                // unchanged.
                sizeText.setText("Approx. H"+heights[i]+" * W"+widths[i]+" mm");

                TextView descriptionText = findViewById(R.id.img_box_description);
                descriptionText.setId(i+1);



                // An item with no tags shows its description as plain text.
                if(tags[i].equals("#sampleappsystemtag")){

                    try {
                        descriptionText.setText(descriptions[i]);
                    } catch (Exception ex) {

                        descriptionText.setText("");
                    }
                }
                else {

                    // Each "#tag" is found in the description and made clickable. For example, in
                    // "Cute #cat art #cat" with tags [#cat, #cat], the first tag links at index 5.
                    // The second also finds 5, sees it already taken, and searches again from 9,
                    // linking at 14. If a tag is not in the description, indexOf gives -1, setSpan
                    // throws, and the catch only logs, so the description text is not set for that
                    // row.
                    String tags_For_Des[] = tags[i].split("sampleappsystemtag");
                    Spannable span = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                    String image_tag_des = span.toString();

                    int[] divideTagPos = new int[tags_For_Des.length];

                    try {

                        for (int m = 0; m < tags_For_Des.length; m++) {

                            int tagStartIdx = (image_tag_des).indexOf(tags_For_Des[m]);
                            int tagEndIdx = tagStartIdx + tags_For_Des[m].length();

                            // A repeated tag links the next occurrence instead of the same one
                            for (int p = 0; p < m; p++) {

                                if (tagStartIdx == divideTagPos[p]) {

                                    tagStartIdx = (image_tag_des).indexOf(tags_For_Des[m], tagEndIdx);
                                    tagEndIdx = tagStartIdx + tags_For_Des[m].length();
                                    break;
                                }
                            }


                            divideTagPos[m] = tagStartIdx;

                            // The search keyword is the tag without its leading "#".
                            String current_Tag_String = tags_For_Des[m].substring(1);

                            span.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {

                                    // A tag tap opens the search screen with category "3" and the
                                    // tag as keyword, then leaves this screen without the
                                    // slide-out transition the other exits use.
                                    Intent intent = new Intent(Shop_Ad_2.this, Search_Main.class);
                                    intent.putExtra("category_id", "3");
                                    intent.putExtra("keyword",current_Tag_String);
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
                            }, tagStartIdx, tagEndIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        descriptionText.setText(span);
                        // Without LinkMovementMethod, the TextView would not pass taps to the
                        // ClickableSpans.
                        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (Exception e) {

                        Log.e("TEST","해당 이미지의 태그 이상으로 표시 안함 : "+e);
                    }


                }

                Button rotateBtn = findViewById(R.id.img_box_rotate_btn);
                rotateBtn.setId(i+1);
                // Rotation acts on this row's thumbnail and on the position's entry in rotations,
                // which is the state printing reads.
                rotateBtn.setOnClickListener(view -> rotateImage(pos,imageButton,view));

                FrameLayout prinkBtn = findViewById(R.id.img_box_prink_btn);
                prinkBtn.setId(i+1);
                prinkBtn.setOnClickListener(view -> prinkImage(pos,view));


            }

        // Advanced once per rendered page, so the next request asks for the following page.
        pageIndex++;
        backgroundLayout.requestFocus();

        // A total that isn't a multiple of pageSize means the last page was partial, so the
        // spinner is hidden. With pageSize 10, 25 items hide it, while 20 leave it showing until
        // the next request comes back empty.
        if(imageIds.length % MainMenu.pageSize!=0){
            progressLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The limit of -1 keeps empty entries, and the entry after the final comma is dropped. "a,,b,"
     * gives ["a","","b"], and "" gives an empty array, so every field array has one entry per
     * item.
     */
    private static String[] splitEntries(String list) {
        String[] parts = list.split(",", -1);
        return Arrays.copyOf(parts, Math.max(parts.length - 1, 0));
    }

    /**
     * Streams the file progressively over HTTP, using a user agent built from the app name given
     * here.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "SampleApp");
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri);
    }

    @Override
    public void onBackPressed() {

        // While the overlay is showing, Back only closes it. Otherwise it leaves the screen.
        if(bigImageState.equals("1")) {

            bigImageState = "0";
            bigGroup.setVisibility(View.GONE);
            blockView.setVisibility(View.GONE);

        }
        else {

            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
        }
    }

    private void onBackButtonClicked(View v){

        player.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
    }



    /**
     * Logs an analytics event named after the shop, then opens a fixed address in whatever app
     * handles ACTION_VIEW. The blog and profile handlers below follow the same steps.
     */
    private void openKakao(View v){



        MainMenu.analytics.logEvent(shopId + "_Kakao", MainMenu.analyticsParams);

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("https://open.kakao.com/o/sampleChat/"));
        startActivity(myIntent);

    }

    private void openBlog(View v){

        MainMenu.analytics.logEvent(shopId + "_Blog", MainMenu.analyticsParams);

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("https://blog.naver.com/sample_artist/"));
        startActivity(myIntent);

    }

    private void openInstagram(View v){

        MainMenu.analytics.logEvent(shopId + "_Instagram", MainMenu.analyticsParams);

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("https://www.instagram.com/sample_artist/"));
        startActivity(myIntent);

    }

    /**
     * The overlay loads the item's thumbnail path, not a separate full-size image. The handler for
     * the row's enlarge button works the same way.
     */
    private void showBigImageFromList(int position, View v){

        bigImageState = "1";
        bigGroup.setVisibility(View.VISIBLE);
        blockView.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        thumbnailRequest.thumbnail(0.02f);
        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);
    }

    private void showBigImageFromButton(int position, View v){

        bigImageState = "1";
        bigGroup.setVisibility(View.VISIBLE);
        blockView.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        thumbnailRequest.thumbnail(0.02f);
        thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(bigImage);

    }

    /**
     * Tapping the overlay background and tapping its close button both hide the overlay and the
     * blocking view and reset bigImageState.
     */
    private void hideBigImageFromGroup(View v){

        bigImageState = "0";
        bigGroup.setVisibility(View.GONE);
        blockView.setVisibility(View.GONE);

    }

    private void hideBigImageFromCloseButton(View v){

        bigImageState = "0";
        bigGroup.setVisibility(View.GONE);
        blockView.setVisibility(View.GONE);

    }

    /**
     * Toggles between "N" at 0° and "R" at 180°. For example, the first tap sets "R" and turns the
     * thumbnail upside down, and a second tap sets "N" and turns it back.
     */
    private void rotateImage(int position, ImageView imageView, View v){

        float imageRotate = 0;

        if (rotations[position].equals("N")) {
            rotations[position] = "R";
            imageRotate = 180;
        } else {
            rotations[position] = "N";
        }

        imageView.setRotation(imageRotate);

    }

    private void prinkImage(int position, View v){

        // Taps within 2000 ms of the last accepted one are ignored. lastClickTime changes only
        // when a tap goes through.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000) { return; }

        MainMenu.printRotation = rotations[position];

        // The print file name carries the rotation state, so an item with filename "abc" that has
        // been turned gives "abc_R".
        MainMenu.printFileName = filenames[position] + "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[position];
        MainMenu.printImageId = imageIds[position];


        MainMenu.analytics.logEvent(shopId + "_Prink_" + imageIds[position], MainMenu.analyticsParams);

        // Starts printing by clicking MainMenu's button with the print fields set above.
        MainMenu.prinkButton.performClick();

        lastClickTime = SystemClock.elapsedRealtime();
    }

    private void onListScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){

        // Load the next page once the list is scrolled near its bottom
        if (listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight()-50) {
            if(loadingMore==0){
                loadingMore=1;
                loadImageList();
            }
        } else {
            loadingMore=0;
        }

    }

    /**
     * Taps on the blocking view close the overlay only while it is showing.
     */
    private void onBlockViewClicked(View v){

        if (bigImageState.equals("1")) {

            bigImageState = "0";
            bigGroup.setVisibility(View.GONE);
            blockView.setVisibility(View.GONE);

        }
    }

    /**
     * Only video size changes are acted on. The other two callbacks do nothing.
     */
    private class PlayerVideoListener implements VideoListener
    {

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        // Keeps the player view's width and scales its height to the video's aspect ratio
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
            // Integer arithmetic keeps the view's width and scales its height. For example, a 1080
            // px wide view showing 1920×1080 video gets 1080*1080/1920 = 607 px.
            int newHeight = moviePlayerView.getWidth() * height / width;

            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                    moviePlayerView.getWidth(),
                    newHeight);

            moviePlayerView.setLayoutParams(lparams);
        }
    }

}
