/*
 * Shows a paged, endlessly scrolling list of images fetched from the server's noun collaboration
 * endpoints, each row with a profile picture, a description with clickable hashtags, an enlarge
 * view, a rotate toggle and a print button. An AsyncTask fetches one page of image ids, then
 * fetches each id's details and appends them to comma-terminated buffers. After each image, the
 * buffers are re-split into parallel arrays that share one index. The UI thread then builds rows
 * from the new index range and advances pageNumber. Scrolling near the bottom starts the next
 * page, and the print button hands the chosen image's data to MainMenu through its static fields.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.ImageListItem;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

/**
 * Activity that registers itself as MainMenu.currentActivity with screen "noun" while open and
 * restores the main menu values whenever it closes itself.
 */
public class Noun extends Activity {
    //XML to JAVA
    RelativeLayout bigGroup;
    ImageView bigImage;
    Button bigCloseButton;
    RelativeLayout progressLayout;
    RelativeLayout listBackground;
    Button backButton;
    LinearLayout listLayout;
    ScrollView scrollView;
    ImageView blockScreen;
    /**
     * Filled from usernamesBuffer in step with the other per-image arrays; rows show a fixed label
     * rather than this value.
     */
    String[] usernames;

    //NETWORK
    String[] imageIds = null;
    /**
     * These arrays are parallel: entry i of each belongs to the same image, across all pages
     * loaded so far.
     */
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] filenames = null;
    String[] profileImagePaths = null;
    String[] tagLists = null;
    String[] rotationStates = null;
    /**
     * Each buffer gains one comma-terminated field per image and is never cleared, so it holds
     * every page fetched so far; a later split yields the whole list.
     */
    String idsBuffer = "";
    String descriptionsBuffer = "";
    String skonPathsBuffer = "";
    String thumbnailPathsBuffer = "";
    String filenamesBuffer = "";
    String usernamesBuffer = "";
    String profileImagePathsBuffer = "";
    String tagsBuffer = "";
    String rotationBuffer = "";

    //ETC
    ImageListLoader imageListLoader;
    /**
     * Time of the last accepted print click, on the elapsedRealtime clock, used to ignore repeat
     * presses within two seconds.
     */
    private long mLastClickTime = 0;
    /**
     * Static, so other classes can read the last measured display height.
     */
    public static int screenHeight;
    /**
     * 1 while the list sits near the bottom and a page request has already been triggered, 0 after
     * scrolling away; stops each scroll event from starting another load.
     */
    int loadingFlag = 0;
    /**
     * Zero-based index of the next page to request; it also marks where the new page's entries
     * start in the cumulative arrays.
     */
    int pageNumber = 0;
    /**
     * "1" while the enlarged image overlay is open, "0" otherwise; back press and taps on the
     * blocking layer check it.
     */
    String bigImageState = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each view lookup below needs this layout, so the content view is set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_noun);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "noun";

        listBackground = (RelativeLayout) findViewById(R.id.lists_online_background);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);
        backButton = (Button) findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(v -> onBackClicked(v));
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);
        scrollView = (ScrollView) findViewById(R.id.noun_list_scroll);
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));
        blockScreen = (ImageView) findViewById(R.id.Lists_screen_block);
        blockScreen.setVisibility(View.GONE);
        blockScreen.setOnClickListener(v -> onBlockClicked(v));
        bigGroup = (RelativeLayout) findViewById(R.id.img_box_big_group);
        bigGroup.setVisibility(View.GONE);
        bigGroup.setOnClickListener(v -> hideBigGroup(v));
        bigImage = (ImageView) findViewById(R.id.img_box_big_img);
        bigCloseButton = (Button) findViewById(R.id.img_box_big_close);
        bigCloseButton.setOnClickListener(v -> closeBigImage(v));

        // The first page is requested as soon as the views are wired up.
        loadNounPage();
    }

    //ON CLICKED
    private void loadNounPage() {
        // Returns while an earlier loader is still pending or running, so two tasks never append
        // to the shared buffers at once.
        if (imageListLoader != null && imageListLoader.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        imageListLoader = new ImageListLoader();
        // An AsyncTask instance can run only once, so each page gets a new loader.
        imageListLoader.execute(null, null, null);
    }

    private String[] splitFields(String buffer) {
        // Drops the final comma, then splits with limit -1 so empty fields survive and the count
        // stays equal to the image count; "a,,b," becomes ["a", "", "b"].
        return buffer.substring(0, buffer.length() - 1).split(",", -1);
    }

    private void openUserCheck(View v) {
        startActivity(new Intent(this, Setting_User_Check.class));
    }

    private void showBigImage(int position, View view) {
        bigImageState = "1";
        bigGroup.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);
        // The path comes from thumbnailPaths, so the enlarged view loads the same file as the row
        // thumbnail, at full view size.
        RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        // A 2% size copy loads first as a placeholder while the full image arrives.
        request.thumbnail(0.02f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImage);
    }

    private void showBigImageOnClick(int position, View view) {
        bigImageState = "1";
        bigGroup.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(thumbnailPaths[position]);
        request.thumbnail(0.02f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImage);
    }

    private void toggleRotation(int position, ImageView imageView, View view) {
        // Toggles between "N" (upright) and "R" (turned 180 degrees). The state is stored by
        // position so that a print can read it later.
        if (rotationStates[position].equals("N")) {
            rotationStates[position] = "R";
            imageView.setRotation(180);
        } else {
            rotationStates[position] = "N";
            imageView.setRotation(0);
        }
    }

    private void onPrinkClicked(int position, View view) {
        // Presses within 2000 ms of the last accepted one do nothing.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
        } else {
            MainMenu.printRotation = rotationStates[position];
            // The rotation state becomes a file name suffix: file "abc" turned upside down gives
            // "abc_R".
            MainMenu.printFileName = filenames[position] + "_" + MainMenu.printRotation;
            MainMenu.printSkonPath = skonPaths[position];
            MainMenu.printImageId = imageIds[position];
            MainMenu.analytics.logEvent("Banner_Noun_Prink_" + imageIds[position], MainMenu.analyticsParams);
            // The data is handed over through MainMenu's static fields, so they must be set before
            // this click fires.
            MainMenu.prinkButton.performClick();
            // The debounce time is stamped only after a print is accepted, so ignored presses do
            // not extend the wait.
            mLastClickTime = SystemClock.elapsedRealtime();
        }
    }

    private void onBackClicked(View v) {
        // Gives control back to the main menu before finishing, matching the values set in
        // onCreate.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void onScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // True once the scroll position is within 50 px of the end of the content. With a 3000 px
        // child and a 1000 px view, this means scrollY is above 1950.
        if (scrollView.getScrollY() > (scrollView.getChildAt(0).getBottom() - scrollView.getHeight() - 50)) {
            // Only the first scroll event in the bottom zone starts a load; loadingFlag is reset
            // once the user scrolls back up.
            if (loadingFlag == 0) {
                loadingFlag = 1;
                loadNounPage();
            }
        } else {
            loadingFlag = 0;
        }
    }

    private void onBlockClicked(View v) {
        if (bigImageState.equals("1")) {
            bigImageState = "0";
            bigGroup.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
        }
    }

    private void hideBigGroup(View v) {
        bigImageState = "0";
        bigGroup.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);
    }

    private void closeBigImage(View v) {
        bigImageState = "0";
        bigGroup.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);
    }

    /*
     * IMAGE LOAD SYSTEM
     * IMAGE LOAD LOOP FUNCTION */

    public void populateImageList() {
        // Appends one row per entry fetched in the latest load, starting at pageNumber * pageSize.
        // It runs on the UI thread after ImageListLoader has filled the parallel arrays.
        Log.e("TEST", "ForYou -> Noun -> 리스트에 노출 된 이미지 개수 : " + descriptions.length);
        //        RELATIVE
        //        LAYOUT
        ImageListItem listItem;                    //이미지 리스트 항목
        RelativeLayout img_box;                            //img_box: 각각의 이미지 묶음
        RelativeLayout listSafeBox;                   //img_box_safebox
        RelativeLayout listSafeBoxBtnBox;          //img_box_safebox_unlock_btn_group: 보안모드시 버튼 그룹
        //        FRAME
        //        LAYOUT
        FrameLayout img_box_prink_btn;                  //img_box_prink_btn: 프링크 버튼
        //        IMAGE
        //        BUTTON
        ImageView img_box_img;                             //img_box_img: 이미지
        ImageView img_box_big_btn;                     //img_box_big_btn: 확대 기능
        ImageView profileImg;                              //유저 계정 이미지
        //        TEXT
        //        VIEW
        TextView categoryName;                     //img_box_category: 카테고리 이름
        TextView profileUserName;                   //유저 계정 이름
        TextView description;                              //img_box_description: 이미지 설명
        //        BUTTON
        //        VIEW
        Button rotateBtn;                                  //img_box_rotate_btn: 회전 버튼


        // The progress bar stays visible below the list until the code decides the last page has
        // been reached.
        progressLayout.setVisibility(View.VISIBLE);

        // The arrays are cumulative, so starting at pageNumber * pageSize skips rows already
        // shown. With a page size of 10 and pageNumber 1, this builds rows 10 to 19.
        for (int i = pageNumber * MainMenu.pageSize; i < descriptions.length; i++) {
            listItem = new ImageListItem(getApplicationContext());
            listLayout.addView(listItem);

            // Each lookup uses the row template id, then renames the view to i + 1. A renamed view
            // no longer matches the template id, so the next row's lookup reaches the item just
            // added.
            img_box = (RelativeLayout) findViewById(R.id.img_box);
            img_box.setId(i + 1);
            listSafeBox = (RelativeLayout) findViewById(R.id.img_box_safebox);
            listSafeBox.setId(i + 1);
            // The safe-mode cover is hidden on every row here, whatever isSafeMode the server
            // returned.
            listSafeBox.setVisibility(View.GONE);
            listSafeBoxBtnBox = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
            listSafeBoxBtnBox.setId(i + 1);
            // Tapping the unlock group opens the user check settings screen.
            listSafeBoxBtnBox.setOnClickListener(v -> openUserCheck(v));
            profileImg = (ImageView) findViewById(R.id.profile_img);
            profileImg.setId(i + 1);
            RequestBuilder<Drawable> profileRequest = Glide.with(getApplicationContext()).load(profileImagePaths[i]);
            profileRequest.thumbnail(0.02f);
            profileRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImg);
            profileUserName = (TextView) findViewById(R.id.profile_username);
            profileUserName.setId(i + 1);
            profileUserName.setText("Sample Company");
            img_box_img = (ImageView) findViewById(R.id.img_box_img);
            img_box_img.setId(i + 1);
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(thumbnailPaths[i]);
            thumbnailRequest.thumbnail(0.02f);
            thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(img_box_img);
            // An effectively final copy of i, so each row's listeners keep that row's index.
            int position = i;
            img_box_img.setOnClickListener(v -> showBigImage(position, v));
            // PKCL Color
            if (MainMenu.deviceModel.equals("PKCL")) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 makes the row image and the enlarged image grayscale when
                // deviceModel equals that model string.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                img_box_img.setColorFilter(filter);
                bigImage.setColorFilter(filter);
            }
            img_box_big_btn = (ImageView) findViewById(R.id.img_box_big_btn);
            img_box_big_btn.setId(i + 1);
            img_box_big_btn.setOnClickListener(v -> showBigImageOnClick(position, v));
            categoryName = (TextView) findViewById(R.id.img_box_category);
            categoryName.setId(i + 1);
            categoryName.setText("Noun Project");
            categoryName.setBackgroundResource(R.drawable.edge_round_bg_category);
            description = (TextView) findViewById(R.id.img_box_description);
            description.setId(i + 1);
            // The plain description is shown first; the tag branch below replaces it only if every
            // tag span is placed.
            description.setText(descriptions[i]);

            // An image with no tags carries just the marker, since its empty tag list became "#" +
            // "" + marker in the loader. Such a row keeps the plain text.
            if (tagLists[i].equals("#examplesystemtag")) {
                try {
                    description.setText(descriptions[i]);
                } catch (Exception e) {
                    description.setText("");
                }
            } else {
                // Splitting on the marker gives the tags with their '#':
                // "#cat<marker>#dog<marker>" becomes ["#cat", "#dog"].
                String[] separatedTags = tagLists[i].split("examplesystemtag");
                Spannable spanTxt = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String descriptionText = spanTxt.toString();
                int[] textSplitIndex = new int[separatedTags.length];

                try {
                    for (int iii = 0; iii < separatedTags.length; iii++) {
                        // If a tag does not appear in the description, indexOf returns -1 and
                        // setSpan throws. The catch below then leaves the plain text in place.
                        int startIndex = descriptionText.indexOf(separatedTags[iii]);
                        int endIndex = startIndex + separatedTags[iii].length();
                        // When a tag starts at the same place as an earlier tag's span, it is
                        // searched for again after the end of that first match. This way, a
                        // repeated tag links a second occurrence.
                        for (int jjj = 0; jjj < iii; jjj++) {
                            if (startIndex == textSplitIndex[jjj]) {
                                startIndex = descriptionText.indexOf(separatedTags[iii], endIndex);
                                endIndex = startIndex + separatedTags[iii].length();
                                break;
                            }
                        }
                        textSplitIndex[iii] = startIndex;
                        // The keyword sent to search drops the leading '#'.
                        final String keyword = separatedTags[iii].substring(1);
                        spanTxt.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent searchIntent = new Intent(Noun.this, Search_Main.class);
                                searchIntent.putExtra("category_id", "3");
                                searchIntent.putExtra("keyword", keyword);
                                startActivity(searchIntent);
                                // The activity finishes after starting search, so back from search
                                // does not return to this list.
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Tag links are drawn in a blue colour with no underline.
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        }, startIndex, endIndex, 33);
                    }

                    description.setText(spanTxt);
                    // A TextView needs LinkMovementMethod for clicks on a ClickableSpan to reach
                    // onClick.
                    description.setMovementMethod(LinkMovementMethod.getInstance());

                } catch (Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            // The current row's image view is captured, so each rotate button turns its own row's
            // image.
            ImageView rotateTarget = img_box_img;
            rotateBtn = (Button) findViewById(R.id.img_box_rotate_btn);
            rotateBtn.setId(i + 1);
            rotateBtn.setOnClickListener(v -> toggleRotation(position, rotateTarget, v));
            img_box_prink_btn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
            img_box_prink_btn.setId(i + 1);
            img_box_prink_btn.setOnClickListener(v -> onPrinkClicked(position, v));
        }
        // The next request uses the following page, and the next populate starts after these rows.
        pageNumber++;
        listBackground.requestFocus();
        // A count that is not a multiple of the page size means the last page was short, so no
        // more pages exist. With a page size of 10 and 25 images, 25 % 10 = 5 and the spinner
        // hides. An exact multiple keeps it until the server reports hasContent false.
        if (descriptions.length % MainMenu.pageSize != 0) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open enlarged image; only when none is open does it leave the
        // screen.
        if (bigImageState.equals("1")) {
            bigImageState = "0";
            bigGroup.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
        } else {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            this.finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display height is stored in the static field and used as the list background's fixed
        // height.
        screenHeight = size.y;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        listBackground.setLayoutParams(params);
    }

    private class ImageListLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // Requests one page, with pageSize and pageNumber as query values, by POST with
                // the user's bearer token. The response is read as UTF-8 JSON.
                URL url = new URL(StartApp.serverCode + "/app/collaboration/noun?size=" + MainMenu.pageSize + "&page=" + pageNumber);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("content-type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                conn.disconnect();
                String imageResponse = sb.toString();
                Log.e("TEST", "ForYou -> Noun -> img_list_setup 이미지 정보 : " + imageResponse);
                JSONObject object = new JSONObject(imageResponse);
                String hasContent = object.getString("hasContent");
                // The safe-mode flag from each page response is stored in MainMenu for the rest of
                // the app.
                MainMenu.isSafeMode = object.getString("isSafeMode");
                // hasContent "false" means no further page, so only the spinner is hidden and no
                // rows are added.
                if (hasContent.equals("false")) {
                    runOnUiThread(() -> hideProgress());
                } else {
                    JSONArray contentArray = object.getJSONArray("content");
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentItem = contentArray.getJSONObject(i);
                        // Ids are appended to the cumulative buffer, so imageIds below lists every
                        // id from all pages loaded so far.
                        idsBuffer = idsBuffer + contentItem.getString("imageId") + ",";
                    }
                    imageIds = idsBuffer.split(",");

                    // Only the ids added by this page are fetched in detail: indexes pageNumber *
                    // pageSize up to the end.
                    for (int i = pageNumber * MainMenu.pageSize; i < imageIds.length; i++) {
                        try {
                            // Each image gets its own detail request, one after another on this
                            // background thread.
                            URL detailUrl = new URL(StartApp.serverCode + "/app/collaboration/noun/id/" + imageIds[i]);
                            HttpURLConnection detailConn = (HttpURLConnection) detailUrl.openConnection();
                            detailConn.setDefaultUseCaches(false);
                            detailConn.setDoInput(true);
                            detailConn.setDoOutput(true);
                            detailConn.setRequestMethod("POST");
                            detailConn.setRequestProperty("content-type", "application/json");
                            detailConn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                            BufferedReader detailReader = new BufferedReader(new InputStreamReader(detailConn.getInputStream(), StandardCharsets.UTF_8));
                            StringBuilder detailBuilder = new StringBuilder();
                            String detailLine;
                            while ((detailLine = detailReader.readLine()) != null) {
                                detailBuilder.append(detailLine + "\n");
                            }
                            detailReader.close();
                            detailConn.disconnect();
                            String detailResponse = detailBuilder.toString();
                            Log.e("TEST", "ForYou -> Noun -> img_list_setup 이미지 수신 : " + detailResponse);
                            JSONArray detailArray = new JSONArray(detailResponse);
                            // The detail response is a JSON array; only its first object is read.
                            JSONObject detail = detailArray.getJSONObject(0);
                            String rawDescription = detail.getString("description");
                            if (rawDescription.equals("")) {
                                // An empty description becomes a space. The plain split(",") below
                                // drops trailing empty fields, so an empty last entry would
                                // shorten descriptions and break the index alignment.
                                rawDescription = " ";
                            }
                            // Commas are swapped for spaces, because a comma inside a value would
                            // split it into two array entries.
                            String description = rawDescription.replace(",", " ");
                            descriptionsBuffer = descriptionsBuffer + description + ",";
                            skonPathsBuffer = skonPathsBuffer + detail.getString("skonPath") + ",";
                            thumbnailPathsBuffer = thumbnailPathsBuffer + detail.getString("thumbnailPath") + ",";
                            filenamesBuffer = filenamesBuffer + detail.getString("filename") + ",";
                            usernamesBuffer = usernamesBuffer + detail.getString("username").replace(",", " ") + ",";
                            profileImagePathsBuffer = profileImagePathsBuffer + detail.getString("profileImagePath") + ",";
                            String tagsConverted = detail.getString("tags");
                            tagsConverted = tagsConverted.replace("[", "");
                            tagsConverted = tagsConverted.replace("]", "");
                            tagsConverted = tagsConverted.replace("\"", "");
                            // The JSON tags array text is stripped of brackets and quotes and
                            // split, so ["a","b"] gives a and b. Each tag is then wrapped as '#' +
                            // tag + marker, and the image's tags are joined into one
                            // comma-terminated field.
                            String[] tagsSplited = tagsConverted.split(",");
                            for (int ii = 0; ii < tagsSplited.length; ii++) {
                                tagsSplited[ii] = "#" + tagsSplited[ii] + "examplesystemtag";
                                tagsBuffer = tagsBuffer + tagsSplited[ii];
                            }
                            tagsBuffer = tagsBuffer + ",";
                            // Each new image starts upright.
                            rotationBuffer = rotationBuffer + "N,";
                            // The arrays are re-split after every image, and index i lines up
                            // across all of them. Rotation states already set are kept.
                            descriptions = descriptionsBuffer.split(",");
                            skonPaths = splitFields(skonPathsBuffer);
                            thumbnailPaths = splitFields(thumbnailPathsBuffer);
                            filenames = splitFields(filenamesBuffer);
                            usernames = splitFields(usernamesBuffer);
                            profileImagePaths = splitFields(profileImagePathsBuffer);
                            tagLists = tagsBuffer.split(",");
                            String[] newRotationStates = rotationBuffer.split(",");
                            if (rotationStates != null) {
                                // States the user has already toggled are copied over the fresh
                                // "N" values, so a later page does not reset earlier rows.
                                System.arraycopy(rotationStates, 0, newRotationStates, 0, Math.min(rotationStates.length, newRotationStates.length));
                            }
                            rotationStates = newRotationStates;
                        } catch (Exception e) {
                            // A failed detail request shows the error toast and finishes the
                            // activity; the loop still goes on to the remaining ids.
                            Log.e("TEST", "ForYou -> Noun -> img_list_setup : " + e);
                            runOnUiThread(() -> {
                                showListError();

                            });
                        }
                    }
                    runOnUiThread(() -> {
                        // The views can only be built on the UI thread; pageNumber is still
                        // unchanged here, so populateImageList starts at this page's first index.
                        populateList();
                    });
                }
            } catch (Exception e) {
                // Any failure in the page request or in parsing its JSON ends up here, and the
                // screen closes with the error toast.
                Log.e("TEST", "Foryou -> Noun -> img_list_setup : " + e);
                runOnUiThread(() -> {
                    showListErrorAndExit();
                });
            }
            return null;
        }

        private void hideProgress() {
            // Called when the server reports no more content, leaving the rows already shown in
            // place.
            progressLayout.setVisibility(View.GONE);
        }

        private void populateList() {
            populateImageList();
        }

        private void showListError() {
            // Shows the error, restores MainMenu's current activity and screen values, and closes
            // this screen with the return animation.
            Toast.makeText(Noun.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void showListErrorAndExit() {
            // Same exit path as a failed detail request, used when the page request itself fails.
            Toast.makeText(Noun.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }
}
