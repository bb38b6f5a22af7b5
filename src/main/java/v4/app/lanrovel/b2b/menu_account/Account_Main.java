/*
 * Shows the user's account screen: profile details, payment or upgrade buttons chosen by plan, and
 * a scrolling list of the user's own uploaded designs with like, rotate, enlarge, print,
 * add-to-group and delete controls. Loading is chained: a profile request runs first and, on
 * success, starts the subscription, group and design-page requests. Each design page is appended
 * to comma-separated strings that are re-split into parallel arrays indexed by row, so all arrays
 * must stay equal in length and order. The viewMode string records which overlay is open, and
 * MainMenu's static fields carry the current screen and print selection.
 */
package v4.app.lanrovel.b2b.menu_account;

import android.app.Activity;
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
import android.text.Spanned;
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

import ui.text.gradient.ButtonGradientStyler;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.DesignItemView;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_Main;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

/**
 * Activity that owns every view reference and all list state. Its background tasks write fields on
 * worker threads and hand view work back through runOnUiThread, so pageIndex, the CSV strings and
 * the arrays are read and written from both the worker and the UI thread.
 */
public class Account_Main extends Activity {

    RelativeLayout                      accountMainBackground;
    /**
     * Display height in pixels, refreshed on each window focus change; being static, it is shared
     * by every instance of this activity.
     */
    public static  int                  screenHeight;
    Button                              accountMainBackBtn;

    RelativeLayout                      progressLayout;

    ScrollView                          accountUserGroup;
    ImageView                           accountUserImg;
    TextView                            accountUserName;
    TextView                            accountUserAccount;
    TextView                            accountUserProfile;
    TextView                            accountUserPosts;
    RelativeLayout                      accountEditProfile;
    ImageView                           accountSetting;

    TextView                            subscribePlan;

    /**
     * Payment platform code (pgCode) from the subscription-state response. It stays null until
     * that request succeeds, and onPaymentClick compares it with "G" to choose between opening the
     * store account page and showing a notice.
     */
    public static  String               paymentCode;
    RelativeLayout                      paymentBtn;             // 결제관리 버튼
    RelativeLayout                      upgradePlanBtn;         // 업그레이드 버튼
    TextView                            upgradePlanTxt;         // 업그레이드 텍스트

    ImageView                           imgUploadCount;         // 이미지 등록 제한 개수 뱃지
    TextView                            imgUploadCountTxt;      // 이미지 등록 제한 개수 텍스트

    LinearLayout                        listsLayout;
    ImageView                           listsScreenBlock;
    LinearLayout                        listsBottomMenu;
    RelativeLayout                      listsImgModifyAddGroup;
    RelativeLayout                      listsImgModifyDeleteGroup;
    ImageView                           listsImgModifyDeleteBtn;
    TextView                            deleteReportText;

    RelativeLayout                      imgBoxBigGroup;
    ImageView                           imgBoxBigImg;
    Button                              imgBoxBigClose;

    /**
     * Which overlay is open: "0" none, "1" the full-screen image, "2" the group add/delete bottom
     * menu. The screen block, the back press and the overlay buttons all read it to know what to
     * close, so any new overlay must set it and reset it to "0" the same way.
     */
    String                              viewMode = "0";
    private long                        lastClickTime = 0;          // 프린크 버튼을 2초간 또 누를 수 없도록 하기

    /**
     * Parallel arrays filled by GroupListTask: groupIds[i] is the id of the list named
     * groupNames[i]. Both are null until the first successful group load, which the add-to-group
     * dialog checks for.
     */
    public static  String[]             groupIds;
    public static  String[]             groupNames;
    /**
     * Set just before the request that uses it: selectedGroupId by the group picker,
     * selectedDesignId by a row's modify button. The add and delete tasks then read them on their
     * worker thread.
     */
    String                              selectedGroupId;
    String                              selectedDesignId;
    Runnable                            likeRevert;     // set by the heart tap; restores the row if the like request fails

    /**
     * Latch for the scroll listener: 1 blocks further page loads until the user scrolls away from
     * the bottom, which resets it to 0.
     */
    int                                 isLoadingMore = 0;
    /**
     * Number of pages already rendered. ImageListTask requests this page, and renderImageList
     * draws from pageIndex * MainMenu.pageSize and then increments it. It goes back to 0 when the
     * list is rebuilt after a delete.
     */
    int                                 pageIndex = 0;

    /**
     * One array per post field, all indexed by row position: entry i of each array describes the
     * same post. They are rebuilt from the CSV strings below after every page, so they cover every
     * page loaded so far, not just the latest one.
     */
    String[]                            imageIds = null;
    String[]                            descriptions = null;
    String[]                            skonPaths = null;
    String[]                            thumbnailPaths = null;
    String[]                            filenames = null;
    String[]                            categoryNames = null;
    String[]                            usernames = null;
    String[]                            profileImagePaths = null;
    String[]                            likedFlags = null;
    String[]                            isBlindList = null;
    String[]                            isDesignerList = null;
    String[]                            isAdultList = null;
    String[]                            totalLikes = null;
    String[]                            widthMm = null;
    String[]                            heightMm = null;
    String[]                            tags = null;
    String[]                            rotationStates = null;

    /**
     * Comma-separated accumulators, one per array above; each page appends one entry per post plus
     * a trailing comma. Values that may hold commas are cleaned before appending, because a stray
     * comma would add an extra entry and shift every later post in that array.
     */
    String                              imageIdList = "";
    String                              descriptionList = "";
    String                              skonPathList = "";
    String                              thumbnailPathList = "";
    String                              filenameList = "";
    String                              categoryNameList = "";
    String                              usernameList = "";
    String                              profileImagePathList = "";
    String                              isLikeList = "";
    String                              isBlindCsv = "";
    String                              isDesignerCsv = "";
    String                              isAdultCsv = "";
    String                              totalLikeList = "";
    String                              widthMmList = "";
    String                              heightMmList = "";
    String                              tagList = "";
    String                              rotationList = "";

    /**
     * Wires all views and click handlers first and starts loadProfileInfo last, so every view
     * field is assigned before any task result tries to use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // 현재 화면을 세이브
        MainMenu.currentActivity = Account_Main.this;
        // MainMenu keeps the current activity and a screen key. Both are set here and put back to
        // the main menu's values by the back button, the back press and a failed list load before
        // this activity finishes.
        MainMenu.currentScreen = "account_main";

        // 백그라운드
        accountMainBackground = (RelativeLayout) findViewById(R.id.account_main_background);

        // 뒤로 가기 버튼
        accountMainBackBtn = (Button) findViewById(R.id.account_main_back_btn);
        // Behaves like the final branch of onBackPressed: it restores MainMenu's screen state,
        // finishes, and sets the transition right after finish() so it applies to the exit.
        accountMainBackBtn.setOnClickListener(v -> {
            // 메인메뉴 액티비티 변수 재대입
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        });

        // 스크롤 뷰
        accountUserGroup = (ScrollView) findViewById(R.id.account_user_group);
        // Infinite scroll. diff is the distance in pixels between the bottom of the content and
        // the bottom of the visible area. Example: content bottom 3000, view height 1800 and
        // scrollY 1160 give diff 40, under 50, so the next page loads once. Further scrolling near
        // the bottom does nothing until diff reaches 50 or more and clears the latch.
        accountUserGroup.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            View view = accountUserGroup.getChildAt(0);
            int diff = (view.getBottom() - (accountUserGroup.getHeight() + accountUserGroup.getScrollY()));
            if(diff < 50) {
                if(isLoadingMore == 0) {
                    isLoadingMore = 1;
                    loadImageList();
                }
            }
            else isLoadingMore = 0;
        });

        // 사용자 프로필 이미지
        accountUserImg = (ImageView) findViewById(R.id.account_user_img);
        // 사용자 이름
        accountUserName = (TextView) findViewById(R.id.account_user_name);
        // 사용자 아이디
        accountUserAccount = (TextView) findViewById(R.id.account_user_account);
        // The account id comes straight from MainMenu; the name, description and counts arrive
        // later from ProfileInfoTask.
        accountUserAccount.setText(MainMenu.userId);
        // 사용자 프로필 내용
        accountUserProfile = (TextView) findViewById(R.id.account_user_profile);
        // 사용자 포스팅 개수
        accountUserPosts = (TextView) findViewById(R.id.account_user_posts);

        // 프로필 수정 버튼
        accountEditProfile = (RelativeLayout) findViewById(R.id.account_edit_profile);
        accountEditProfile.setOnClickListener(v -> {
            // 프로필 수정 화면으로 이동
            startActivity(new Intent(Account_Main.this, Account_Edit_Profile.class));
        });
        // 환경설정 버튼
        accountSetting = (ImageView) findViewById(R.id.account_setting);
        accountSetting.setOnClickListener(v -> {
            // 환경설정 화면으로 이동
            startActivity(new Intent(Account_Main.this, Setting_Main.class));
        });

        // 프로그래스바
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        // 작성한 포스팅 개수
        imgUploadCount = (ImageView) findViewById(R.id.account_img_upload_count);
        imgUploadCountTxt = (TextView) findViewById(R.id.account_img_upload_count_txt);

        // 구독 플랜
        subscribePlan = (TextView) findViewById(R.id.account_subscribe_plan);

        // 결제 관리 버튼
        paymentBtn = (RelativeLayout) findViewById(R.id.account_payment_btn);
        // Its handler depends on paymentCode, which SubscriptionCheckTask fills in after the
        // profile has loaded.
        paymentBtn.setOnClickListener(this::onPaymentClick);
        // 업그레이드 버튼
        upgradePlanBtn = (RelativeLayout) findViewById(R.id.account_upgradeplan_btn);
        upgradePlanBtn.setOnClickListener(v -> {
            // 구독 플랜 페이지로 이동
            startActivity(new Intent(Account_Main.this, Account_Subscribe.class));
        });
        // 업그레이드 버튼 텍스트
        upgradePlanTxt = (TextView) findViewById(R.id.account_upgradeplan_txt);
        ButtonGradientStyler.applyGradient(upgradePlanTxt,
                Color.parseColor("#FF436E"),
                Color.parseColor("#4674FF"));

        // The free plan shows the upload-limit badge and the upgrade button; any other plan value
        // shows payment management instead. The plan is read once, here in onCreate.
        if(MainMenu.subscriptionPlan.equals("free")) {
            // 무료버전일 경우
            imgUploadCount.setVisibility(View.VISIBLE);
            imgUploadCountTxt.setVisibility(View.VISIBLE);
            paymentBtn.setVisibility(View.GONE);
            upgradePlanBtn.setVisibility(View.VISIBLE);
        }
        else {
            imgUploadCount.setVisibility(View.GONE);
            imgUploadCountTxt.setVisibility(View.GONE);
            paymentBtn.setVisibility(View.VISIBLE);
            upgradePlanBtn.setVisibility(View.GONE);
        }

        // 게시물 리스트
        listsLayout = (LinearLayout) findViewById(R.id.lists);

        // 블록 화면
        listsScreenBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        // Starts hidden. It is made visible only together with an overlay (mode "1" or "2") and
        // hidden again whenever that overlay closes.
        listsScreenBlock.setVisibility(View.GONE);                      // 중요!
        // Tapping the block closes whichever overlay viewMode names; in mode "0" it returns early
        // and leaves the block as it is.
        listsScreenBlock.setOnClickListener(v -> {
            if(viewMode.equals("1")) {
                // 큰 이미지 보는 화면
                viewMode = "0";
                imgBoxBigGroup.setVisibility(View.GONE);
            }
            else if(viewMode.equals("2")) {
                // 그룹 추가, 삭제 선택 화면
                viewMode = "0";
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                listsBottomMenu.startAnimation(animation);
                listsBottomMenu.setVisibility(View.GONE);
            }
            else return;
            listsScreenBlock.setVisibility(View.GONE);
        });

        // 그룹 추가, 삭제 메뉴 그룹
        listsBottomMenu = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
        listsBottomMenu.setVisibility(View.GONE);
        // 그룹 추가 버튼
        listsImgModifyAddGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
        // Closes the bottom menu first, then offers the user's groups in a single-choice dialog.
        // Choosing one resolves its id and sends the add request for selectedDesignId.
        listsImgModifyAddGroup.setOnClickListener(v -> {
            viewMode = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            listsBottomMenu.startAnimation(animation);
            listsBottomMenu.setVisibility(View.GONE);
            listsScreenBlock.setVisibility(View.GONE);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Account_Main.this, R.style.myDialog);
            builder.setTitle("Select Group");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

            // groupNames is null until GroupListTask has succeeded once. The menu is already
            // closed at this point, so the user only sees the toast.
            if(groupNames == null) {
                Toast.makeText(Account_Main.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
                return;
            }

            for(int i = 0; i < groupNames.length; i++) {
                adapter.add(groupNames[i]);
            }

            builder.setAdapter(adapter, (dialog, which) -> {
                try {
                    String strName = adapter.getItem(which);
                    // Maps the chosen name back to its id by scanning groupNames. With two
                    // identical names the later index wins, because the loop does not stop at the
                    // first match.
                    for(int i = 0; i < groupNames.length; i++) {
                        if(strName.equals(groupNames[i])) {
                            selectedGroupId = groupIds[i];
                        }
                    }
                    addImageToList();
                }
                catch(Exception e) {
                    Toast.makeText(Account_Main.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
                }
            });

            builder.show();
        });
        // 삭제(신고하기) 버튼
        listsImgModifyDeleteGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
        // Deleting needs confirmation. setCancelable(false) ignores the back press, so the dialog
        // closes only through its two buttons.
        listsImgModifyDeleteGroup.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder delete_popup = new androidx.appcompat.app.AlertDialog.Builder(Account_Main.this, R.style.myDialog);
            delete_popup.setCancelable(false);
            delete_popup.setMessage(getString(R.string.account_post_delete));
            delete_popup.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                viewMode = "0";

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                listsBottomMenu.startAnimation(animation);
                listsBottomMenu.setVisibility(View.GONE);
                listsScreenBlock.setVisibility(View.GONE);

                deleteImage();
                dialog.dismiss();
            });
            delete_popup.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            delete_popup.create();
            delete_popup.show();
        });
        // 삭제(신고하기) 버튼 이미지
        listsImgModifyDeleteBtn = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
        listsImgModifyDeleteBtn.setBackgroundResource(R.mipmap.lists_img_delete_btn);
        // 삭제(신고하기) 버튼 텍스트
        deleteReportText = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);
        deleteReportText.setText(R.string.lists_image_modify_delete);

        // 화면에 꽉 찬 이미지
        imgBoxBigGroup = (RelativeLayout) findViewById(R.id.img_box_big_group);
        imgBoxBigGroup.setVisibility(View.GONE);
        // Tapping anywhere on the full-screen group closes it, the same as its close button.
        imgBoxBigGroup.setOnClickListener(v -> {
            // 큰 이미지 보는 화면
            viewMode = "0";
            imgBoxBigGroup.setVisibility(View.GONE);
            listsScreenBlock.setVisibility(View.GONE);
        });

        // 화면에 꽉 찬 이미지 이미지 뷰
        imgBoxBigImg = (ImageView) findViewById(R.id.img_box_big_img);

        // 화면에 꽉 찬 이미지 닫기 버튼
        imgBoxBigClose = (Button) findViewById(R.id.img_box_big_close);
        imgBoxBigClose.setOnClickListener(v -> {
            // 큰 사진 닫기
            viewMode = "0";
            imgBoxBigGroup.setVisibility(View.GONE);
            listsScreenBlock.setVisibility(View.GONE);
        });

        // 프로필 루틴
        loadProfileInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, not only the first, so the background is sized again each
        // time the window regains focus. getSize gives the display height in pixels, and the
        // background is stretched to that height.
        super.onWindowFocusChanged(hasFocus);

        // 화면 높이 구하기
        Display disp = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        screenHeight = size.y;

        // 화면 높이만큼 백그라운드 확장
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
        accountMainBackground.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open overlay first. Only with no overlay (viewMode "0") does it leave
        // the screen, after resetting MainMenu's current activity and screen key.
        if(viewMode.equals("1")) {
            // 큰 이미지 보는 화면
            imgBoxBigGroup.setVisibility(View.GONE);
            listsScreenBlock.setVisibility(View.GONE);
            viewMode = "0";
        }
        else if(viewMode.equals("2")) {
            // 그룹 추가, 삭제 선택 화면
            viewMode = "0";

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            listsBottomMenu.startAnimation(animation);
            listsBottomMenu.setVisibility(View.GONE);
            listsScreenBlock.setVisibility(View.GONE);
        }
        else {
            // 메인메뉴 액티비티 변수 재대입
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    /**
     * Start of the loading chain begun in onCreate; the other loads start only after this one
     * succeeds.
     */
    private void loadProfileInfo() {
        // 프로필 루틴
        ProfileInfoTask task = new ProfileInfoTask();
        task.execute(null, null, null);
    }
    /**
     * GETs the profile, reads the JSON fields on the worker thread and applies them on the UI
     * thread. Any exception is only logged, whether from the network, from an HTTP error status
     * (which getInputStream raises as an IOException) or from a missing field. The screen then
     * stays without profile data and without a list.
     */
    private class ProfileInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String apiPath = StartApp.apiUrl + "/app/users/my-info";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + builder.toString());

                JSONObject root = new JSONObject( builder.toString());
                // responseObject is read with getString and parsed again, which works whether the
                // server sends it as a nested object or as a JSON string.
                JSONObject responseObj = new JSONObject(root.getString("responseObject"));
                String profileImagePath = responseObj.getString("profileImagePath");
                String username = responseObj.getString("username");
                String description = responseObj.getString("description");
                // 포스팅 개수
                String uploadedCount = responseObj.getString("uploadedCount");
                // 등록 가능 개수
                String allowCount = responseObj.getString("allowCount");
                // Stored globally. renderImageList compares it with "true" to cover adult posts,
                // and ImageListTask overwrites it from each list response.
                MainMenu.isSafeMode = responseObj.getString("isSafeMode");

                // All view updates run here on the UI thread. A JSON null description comes back
                // from org.json as the text "null", so it is hidden like an empty one.
                runOnUiThread(() -> {
                    // 프로필 이미지
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(profileImagePath).into(accountUserImg);
                    // 프로필 닉네임
                    accountUserName.setText(username);
                    // 프로필 내용
                    if(description.equals("null") || description.equals("")) accountUserProfile.setVisibility(View.GONE);
                    else {
                        accountUserProfile.setVisibility(View.VISIBLE);
                        accountUserProfile.setText(description);
                    }
                    // 포스팅 개수
                    accountUserPosts.setText(uploadedCount + " " + getString(R.string.account_post));
                    // 구독 플랜
                    if(MainMenu.subscriptionPlan.equals("free")) subscribePlan.setText(getString(R.string.account_subs_plan_0));
                    else if(MainMenu.subscriptionPlan.equals("s04")) subscribePlan.setText(getString(R.string.account_subs_plan_1));
                    else subscribePlan.setText(getString(R.string.account_subs_plan_2));
                    // 이미지 등록개수
                    int resIds = getResources().getIdentifier("account_img_upload_count_" + allowCount, "mipmap", getPackageName());
                    // The badge is looked up by name: an allowCount of "3" looks for mipmap
                    // account_img_upload_count_3. getIdentifier returns 0 when no such resource
                    // exists, and setBackgroundResource(0) clears the background.
                    imgUploadCount.setBackgroundResource(resIds);
                    imgUploadCountTxt.setText(allowCount + getString(R.string.popup_create_posting_count2));

                    // 추가적인 루틴들을 돌린다.
                    loadSubscriptionState();        // 구독정보 확인
                    // execute uses AsyncTask's serial executor, so these three requests run one
                    // after another in this order. Tasks started later, such as a like or a
                    // delete, queue behind them.
                    loadGroupList();                // 리스트 그룹을 불러와야 함
                    loadImageList();                // 게시물 불러오기 데이터
                });
            }
            catch (Exception e) {
                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + e);
            }
            return null;
        }
    }

    private void loadSubscriptionState() {
        // 구독 정보 확인(결제관리 버튼)
        SubscriptionCheckTask task = new SubscriptionCheckTask();
        task.execute(null, null, null);
    }
    /**
     * Reads the subscription state and keeps only pgCode, in the static paymentCode. A response
     * whose result is not "true" leaves paymentCode unchanged. Any exception, including an error
     * status, shows a notice with the popup_concurrentuser text that only its OK button closes.
     */
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String apiPath = StartApp.apiUrl + "/app/subscriptions/my-state";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 출력문 뽑기
                InputStreamReader tmp = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                Log.e("TEST", "Account_Main -> subscription_check -> 구독정보 체크 : " + builder.toString());

                JSONObject root = new JSONObject( builder.toString() );
                String result = root.getString("result");
                if(result.equals("true")) {
                    JSONObject parse = new JSONObject(root.getString("responseObject"));
                    String tmpStr = parse.getString("pgCode");
                    paymentCode = tmpStr;
                }
            }
            catch (Exception e) {
                Log.e("TEST", "Account_Main -> subscription_check(등록되지 않은 아이디) : " + e);
                runOnUiThread(() -> {
                    androidx.appcompat.app.AlertDialog.Builder concurrentuser_popup = new androidx.appcompat.app.AlertDialog.Builder(Account_Main.this, R.style.myDialog);
                    concurrentuser_popup.setCancelable(false);
                    concurrentuser_popup.setMessage(getString(R.string.popup_concurrentuser));
                    concurrentuser_popup.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    concurrentuser_popup.create();
                    concurrentuser_popup.show();
                });
            }
            return null;
        }
    }

    /**
     * Logs an analytics event, then opens the store account URL only when paymentCode is "G". A
     * null code (state not loaded or failed to load) or any other value shows a notice instead.
     * setPackage limits the VIEW intent to the com.android.vending package.
     */
    private void onPaymentClick(View v) {
        // 분석 이벤트 기록
        MainMenu.analytics.logEvent("Account_Payment_Menu", MainMenu.analyticsParams);

        if("G".equals(paymentCode)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account?utm_source=google&utm_medium=account&utm_campaign=my-account"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
        else {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(Account_Main.this, R.style.myDialog);

            // 뒤로가기 버튼 클릭 방지
            alertDialog.setCancelable(false);

            // 메시지 출력
            alertDialog.setMessage(getString(R.string.popup_account_payment_platform));
            // 긍정버튼 설정
            alertDialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();
        }
    }

    private void deleteImage() {
        // 이미지 삭제
        DeleteImageTask task = new DeleteImageTask();
        task.execute(null, null, null);
    }
    /**
     * Sends a DELETE with {designId} in the body for the design picked through the modify button.
     * The reply is read but not checked: any answer without an exception clears the list and
     * reloads from page 0. An exception shows the network toast and leaves the list as it was.
     */
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String apiPath = StartApp.apiUrl + "/app/designs/delete";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("DELETE");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selectedDesignId);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(jsonObject.toString());
                writer.flush();
                CookieManager.getInstance().flush();        // 쿠키를 영구 저장소에 기록

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                isLoadingMore = 1;
                // Resets every array and accumulator declared at the top. A field left out here
                // would keep old entries and fall out of line with the rest after the reload. The
                // arrays become null, so keepValues copies nothing old into the fresh first page.
                runOnUiThread(() -> {
                    // 메인화면에 리스트 비워주기
                    listsLayout.removeAllViews();

                    // 게시물 불러오는 변수들 초기화
                    pageIndex = 0;
                    imageIds = null;
                    descriptions = null;
                    skonPaths = null;
                    thumbnailPaths = null;
                    filenames = null;
                    categoryNames = null;
                    usernames = null;
                    profileImagePaths = null;
                    likedFlags = null;
                    isBlindList = null;
                    isDesignerList = null;
                    isAdultList = null;
                    totalLikes = null;
                    widthMm = null;
                    heightMm = null;
                    tags = null;
                    rotationStates = null;

                    imageIdList = "";
                    descriptionList = "";
                    skonPathList = "";
                    thumbnailPathList = "";
                    filenameList = "";
                    categoryNameList = "";
                    usernameList = "";
                    profileImagePathList = "";
                    isLikeList = "";
                    isBlindCsv = "";
                    isDesignerCsv = "";
                    isAdultCsv = "";
                    totalLikeList = "";
                    widthMmList = "";
                    heightMmList = "";
                    tagList = "";
                    rotationList = "";

                    // 메인화면 게시물 다시 불러오기
                    loadImageList();
                });
            }
            catch (Exception e) {
                Log.e("TEST", "Account_Main -> del_img : " + e);
                runOnUiThread(() -> Toast.makeText(Account_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            }
            return null;
        }
    }

    private void addImageToList() {
        // 그룹에 이미지를 저장
        AddImageToListTask task = new AddImageToListTask();
        task.execute(null, null, null);
    }
    /**
     * POSTs {designId} to the chosen group's add endpoint, with selectedGroupId placed directly in
     * the path. Success is shown only when result is "true" and message is one of the two listed
     * codes; every other outcome, exceptions included, shows the network toast.
     */
    private class AddImageToListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String apiPath = StartApp.apiUrl + "/app/lists/" + selectedGroupId + "/add/design";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selectedDesignId);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(jsonObject.toString());
                writer.flush();
                CookieManager.getInstance().flush();        // 쿠키를 영구 저장소에 기록

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                JSONObject root = new JSONObject( builder.toString());
                String result = root.getString("result");
                String message = root.getString("message");

                runOnUiThread(() -> {
                    if(result.equals("true")) {
                        if(message.equals("U200") || message.equals("L200")) Toast.makeText(Account_Main.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                        else Toast.makeText(Account_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                    else Toast.makeText(Account_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            }
            catch (Exception e) {
                Log.e("TEST", "Account_Main -> add_img_to_list : " + e);
                runOnUiThread(() -> Toast.makeText(Account_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            }
            return null;
        }
    }

    /**
     * Click handler for each row's unlock button on the adult-content cover; it only opens
     * Setting_User_Check.
     */
    private void openUserCheck(View v) {
        // 사용자 확인 화면으로 이동
        startActivity(new Intent(Account_Main.this, Setting_User_Check.class));
    }

    private void loadGroupList() {
        GroupListTask task = new GroupListTask();
        task.execute(null, null, null);
    }
    /**
     * Fetches the user's lists, skips the one named "Liked Designs", and stores ids and names as
     * parallel static arrays built by joining with commas and splitting. With no lists left, both
     * arrays hold a single empty string. A failure shows "Group Error." and keeps any arrays from
     * an earlier load.
     */
    private class GroupListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                String apiPath = StartApp.apiUrl + "/app/lists/my-list?type=list";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                Log.e("TEST", "Account_Main -> 리스트 서버 수신 : " + builder.toString());

                JSONObject root = new JSONObject( builder.toString() );
                JSONObject responseObj = new JSONObject( root.getString("responseObject"));
                JSONArray jsonArray = responseObj.getJSONArray("contents");

                String tempId = "";
                String tempName = "";
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject listObject = jsonArray.getJSONObject(i);
                    if(!listObject.getString("listName").equals("Liked Designs")) {     // 좋아요 그룹은 리스트에서 배제시켜야 함
                        // Ids and names are matched by position after splitting, so commas in a
                        // list name become spaces to keep every later id and name aligned.
                        tempId += listObject.getString("listId") + ",";
                        tempName += listObject.getString("listName").replace(",", " ") + ",";
                    }
                }
                // split drops the trailing empty entry, so "7,9," gives ["7","9"]: one element per
                // kept list.
                groupIds = tempId.split(",");
                groupNames = tempName.split(",");
            }
            catch (Exception e) {
                Log.e("TEST", "Account_Main -> group_list_setup : " + e);
                runOnUiThread(() -> Toast.makeText(Account_Main.this, "Group Error.", Toast.LENGTH_SHORT).show());
            }
            return null;
        }
    }

    private void loadImageList() {
        // 리소스들을 불러오기 시작
        ImageListTask task = new ImageListTask();
        task.execute(null, null, null);
    }
    /**
     * Requests page pageIndex of the user's uploads and appends every post's fields to the CSV
     * accumulators. It then re-splits them into the arrays and renders on the UI thread. Any
     * exception shows a toast and closes the screen.
     */
    private class ImageListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // Uses StartApp.serverCode as the base, where the other requests use
                // StartApp.apiUrl. Size and page go in the query string, and the POST sends no
                // body.
                String apiPath = StartApp.serverCode + "/app/images/my/upload?size=" + MainMenu.pageSize + "&page=" + pageIndex;
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("content-type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                String responseText = builder.toString();
                Log.e("TEST", "Account_Main -> img_list_setup 이미지 수신 : " + responseText);

                JSONObject root = new JSONObject( responseText );
                String hasContent = root.getString("hasContent");
                MainMenu.isSafeMode = root.getString("isSafeMode");

                // An empty page only hides the spinner. The arrays and pageIndex are untouched, so
                // reaching the bottom again requests the same page.
                if(hasContent.equals("false")) {
                    // 사진 길이가 0이므로 프로그래스바 없애면 됨
                    runOnUiThread(() -> {
                        progressLayout.setVisibility(View.GONE);
                    });
                }
                else {
                    JSONArray jsonArray = root.getJSONArray("content");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject imageObject = jsonArray.getJSONObject(i);
                        imageIdList += imageObject.getString("imageId") + ",";
                        String tempDesc = imageObject.getString("description");
                        // split(",") drops trailing empty strings, so an empty description on the
                        // last post would shorten this array by one and misalign every index; a
                        // single space keeps the slot.
                        if(tempDesc.equals("")) tempDesc = " ";
                        tempDesc = tempDesc.replace(",", " ");   // 중요!
                        descriptionList += tempDesc + ",";
                        skonPathList += imageObject.getString("skonPath") + ",";
                        thumbnailPathList += imageObject.getString("thumbnailPath") + ",";
                        filenameList += imageObject.getString("filename") + ",";
                        // A comma in these would shift later entries the same way.
                        categoryNameList += imageObject.getString("categoryName").replace(",", " ") + ",";
                        usernameList += imageObject.getString("username").replace(",", " ") + ",";
                        profileImagePathList += imageObject.getString("profileImagePath") + ",";
                        isLikeList += imageObject.getString("isLike") + ",";
                        isBlindCsv += imageObject.getString("isBlind") + ",";
                        isDesignerCsv += imageObject.getString("isDesigner") + ",";
                        isAdultCsv += imageObject.getString("isAdult") + ",";
                        totalLikeList += imageObject.getString("totalLike") + ",";
                        widthMmList += imageObject.getString("widthMm") + ",";
                        heightMmList += imageObject.getString("heightMm") + ",";
                        // 태그들
                        String tags = imageObject.getString("tags");
                        tags = tags.replace("[", "");
                        tags = tags.replace("]", "");
                        tags = tags.replace("\"", "");
                        String[] tempTags = tags.split(",");
                        for(int j = 0; j < tempTags.length; j++) {
                            tempTags[j] = "#" + tempTags[j] + "appdefinedtagdelimiter";
                            tagList += tempTags[j];
                        }
                        tagList += ",";
                        // Every post starts unrotated ("N"); a tap toggles its entry, and
                        // keepValues preserves it across later pages.
                        rotationList += "N,";
                    }
                    // The previous arrays are kept before re-splitting. Pages are only appended,
                    // so index i names the same post before and after, which keepValues relies on.
                    String[] prevLikedFlags = likedFlags, prevTotalLikes = totalLikes, prevRotationStates = rotationStates;
                    imageIds = imageIdList.split(",");
                    descriptions = descriptionList.split(",");
                    skonPaths = skonPathList.split(",");
                    thumbnailPaths = thumbnailPathList.split(",");
                    filenames = filenameList.split(",");
                    categoryNames = categoryNameList.split(",");
                    usernames = usernameList.split(",");
                    profileImagePaths = profileImagePathList.split(",");
                    likedFlags = isLikeList.split(",");
                    isBlindList = isBlindCsv.split(",");
                    isDesignerList = isDesignerCsv.split(",");
                    isAdultList = isAdultCsv.split(",");
                    totalLikes = totalLikeList.split(",");
                    widthMm = widthMmList.split(",");
                    heightMm = heightMmList.split(",");
                    // Assigns the tags field; the loop's local tags is out of scope here.
                    tags = tagList.split(",");
                    rotationStates = rotationList.split(",");
                    // Like and rotation changes made by taps live only in the arrays, so they are
                    // carried over into the re-split ones.
                    keepValues(prevLikedFlags, likedFlags);
                    keepValues(prevTotalLikes, totalLikes);
                    keepValues(prevRotationStates, rotationStates);

                    // renderImageList reads pageIndex to skip rows already on screen.
                    runOnUiThread(() -> {
                        // 리스트를 만들어줌
                        renderImageList();
                    });
                }
            }
            catch (Exception e) {
                // 에러가 발생할 경우 무조건 메인메뉴로 돌려보냄
                Log.e("TEST", "Account_Main -> img_list_setup : " + e);
                // Any failure, including a field missing from a single post, abandons the whole
                // screen rather than skipping that post.
                runOnUiThread(() -> {
                    Toast.makeText(Account_Main.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();

                    // 메인메뉴 액티비티 변수 재대입
                    MainMenu.currentActivity = MainMenu.mainMenuActivity;
                    MainMenu.currentScreen = "0";
                    finish();
                    overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                });
            }
            return null;
        }
    }

    /**
     * Adds one DesignItemView per post not yet shown, starting at pageIndex * MainMenu.pageSize.
     * Example with pageSize 20: after the second page the arrays hold 40 entries and pageIndex is
     * 1, so rows 20 to 39 are added and pageIndex becomes 2. Every item inflates the same view
     * ids. Changing each found view's id to i+1 leaves only the newest item's views reachable by
     * the next findViewById.
     */
    public void renderImageList() {
        Log.e("TEST", "Account_Main -> 리스트에 노출 된 이미지 개수 : " + thumbnailPaths.length);
        progressLayout.setVisibility(View.VISIBLE);
        for(int i = pageIndex * MainMenu.pageSize; i < (imageIds.length); i++) {
            final int position = i;

            DesignItemView myDetailView = new DesignItemView(getApplicationContext());
            listsLayout.addView(myDetailView);

            // Each lookup must be followed by setId before the next row is added; otherwise the
            // next row's lookup would find this row's view again.
            RelativeLayout imgBox = (RelativeLayout) findViewById(R.id.img_box);
            imgBox.setId(i+1);

            RelativeLayout safeBoxGroup = (RelativeLayout) findViewById(R.id.img_box_safebox);
            safeBoxGroup.setId(i+1);
            final RelativeLayout targetGroup = safeBoxGroup;        // 안전모드로 가려지는 그룹
            // 이미지가 모두 로드되고 크기를 재조정
            ViewTreeObserver vto = imgBox.getViewTreeObserver();
            // Keeps the safe-mode cover as tall as the image box, whose height is only known after
            // layout.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A row that is no longer in the window stops listening.
                    if (!imgBox.isAttachedToWindow()) {
                        if (vto.isAlive()) vto.removeOnGlobalLayoutListener(this);
                        return;
                    }
                    // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                    if (targetGroup.getLayoutParams().height != imgBox.getHeight()) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, imgBox.getHeight());
                        targetGroup.setLayoutParams(lp);
                    }
                }
            });
            safeBoxGroup.setOnClickListener(v -> {
                // 일부러 비워준다. 안전모드 밑의 닉네임이나 캐릭터들을 안클릭되게 함
            });

            // 안전모드 해제 그룹
            RelativeLayout safeUnlockGroup = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
            safeUnlockGroup.setId(i+1);
            // The cover's unlock button sends the user to Setting_User_Check through
            // openUserCheck.
            safeUnlockGroup.setOnClickListener(this::openUserCheck);

            ImageView imgProfile = (ImageView) findViewById(R.id.profile_img);
            imgProfile.setId(i+1);
            // thumbnail(0.02f) first shows a version at 2% of the size, DiskCacheStrategy.ALL
            // caches on disk, and skipMemoryCache keeps these images out of Glide's memory cache.
            com.bumptech.glide.Glide.with(getApplicationContext()).load(profileImagePaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imgProfile);

            TextView profileUsername = (TextView) findViewById(R.id.profile_username);
            profileUsername.setId(i+1);
            profileUsername.setText(usernames[i]);

            // 이미지 수정 버튼
            Button imgModifyBtn = (Button) findViewById(R.id.lists_img_modify_btn);
            imgModifyBtn.setId(i+1);
            // Remembers which post the menu applies to, then opens the bottom menu in mode "2";
            // the add and delete actions both act on selectedDesignId.
            imgModifyBtn.setOnClickListener(v -> {
                // 이 이미지를 가지고 있을 디자인 ID를 저장
                selectedDesignId = imageIds[position];

                viewMode = "2";
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
                listsBottomMenu.startAnimation(animation);
                listsBottomMenu.setVisibility(View.VISIBLE);
                listsScreenBlock.setVisibility(View.VISIBLE);
            });

            // 이미지 부분
            ImageView imgImg = (ImageView) findViewById(R.id.img_box_img);
            imgImg.setId(i+1);
            com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[i]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imgImg);
            // 이미지 클릭시 전체화면으로 넘어가도록
            imgImg.setOnClickListener(v -> {
                viewMode = "1";
                imgBoxBigGroup.setVisibility(View.VISIBLE);
                listsScreenBlock.setVisibility(View.VISIBLE);

                // The full-screen view loads the same thumbnail path as the row.
                com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[position]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imgBoxBigImg);
            });
            // PKCL인 경우 흑백 처리
            if(MainMenu.deviceModel.equals("PKCL")) {
                // Saturation 0 turns colours grey. The filter is also set on the shared
                // full-screen view, once per row.
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                imgImg.setColorFilter(filter);
                imgBoxBigImg.setColorFilter(filter);
            }

            TextView imgTotalLike = (TextView) findViewById(R.id.img_box_total_like);
            imgTotalLike.setId(i+1);
            // Singular only when the text is exactly "0" or "1": "1 Like", "0 Like", "2 Likes".
            if(totalLikes[i].equals("0") || totalLikes[i].equals("1")) imgTotalLike.setText(totalLikes[i] + " Like");
            else imgTotalLike.setText(totalLikes[i] + " Likes");

            // 좋아요 부분
            ImageView imgHeartBtn = (ImageView) findViewById(R.id.img_box_heart_btn);
            imgHeartBtn.setId(i+1);
            // Any value other than the text "false" shows the filled heart.
            if(likedFlags[i].equals("false")) imgHeartBtn.setBackgroundResource(R.mipmap.like_btn_off);
            else imgHeartBtn.setBackgroundResource(R.mipmap.like_btn_on);
            // 좋아요 버튼 누르면(적용)
            imgHeartBtn.setOnClickListener(v -> {
                // Example: liked "false" with total "4" becomes "true" and "5"; a second tap
                // returns to "false" and "4".
                int total;
                int changedIcon;
                String previousFlag = likedFlags[position];
                String previousTotal = totalLikes[position];
                // The like state and count change locally first. The server request is sent
                // afterwards; its response does not change what is shown, but a failed request
                // restores them.
                if(likedFlags[position].equals("false")) {
                    likedFlags[position] = "true";
                    total = Integer.parseInt(totalLikes[position]) + 1;
                    changedIcon = R.mipmap.like_btn_on;
                }
                else {
                    likedFlags[position] = "false";
                    total = Integer.parseInt(totalLikes[position]) - 1;
                    changedIcon = R.mipmap.like_btn_off;
                }
                imgHeartBtn.setBackgroundResource(changedIcon);
                // The count is stored back as plain digits, and the next tap parses it again
                // with Integer.parseInt.
                totalLikes[position] = String.valueOf(total);
                if(totalLikes[position].equals("0") || totalLikes[position].equals("1")) imgTotalLike.setText(totalLikes[position] + " Like");
                else imgTotalLike.setText(totalLikes[position] + " Likes");
                String designId = imageIds[position];
                // The closure captures this tap's previous values. Before restoring, it checks
                // that the position still holds the same design, since a delete may have rebuilt
                // the arrays in between. likeRevert holds only the most recent tap's closure.
                likeRevert = () -> {
                    if (imageIds == null || position >= imageIds.length || !imageIds[position].equals(designId)) {
                        return;
                    }
                    likedFlags[position] = previousFlag;
                    totalLikes[position] = previousTotal;
                    imgHeartBtn.setBackgroundResource(previousFlag.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
                    imgTotalLike.setText(previousTotal + (previousTotal.equals("0") || previousTotal.equals("1") ? " Like" : " Likes"));
                };
                // Must follow the likeRevert assignment, because the new task copies that field
                // when it is created.
                sendLike(designId);
            });

            // 크게 보기 부분
            ImageView imgBigBtn = (ImageView) findViewById(R.id.img_box_big_btn);
            imgBigBtn.setId(i+1);
            // The magnify icon opens the same full-screen view as tapping the image.
            imgBigBtn.setOnClickListener(v -> {
                viewMode = "1";
                imgBoxBigGroup.setVisibility(View.VISIBLE);
                listsScreenBlock.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnailPaths[position]).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(imgBoxBigImg);
            });

            // 이미지 크기 정보
            TextView imgSizeInfo = (TextView) findViewById(R.id.img_box_img_size);
            imgSizeInfo.setId(i+1);
            // Height comes first: heightMm "120" and widthMm "80" give "Approx. H120 * W80 mm".
            imgSizeInfo.setText("Approx. H" + heightMm[i] + " * W" + widthMm[i] + " mm");

            // 카테고리
            TextView imgCategory = (TextView) findViewById(R.id.img_box_category);
            imgCategory.setId(i+1);
            imgCategory.setText(categoryNames[i]);
            int bgResId;
            if(isDesignerList[i].equals("true")) bgResId = R.drawable.edge_round_bg_category_artists;        // 디자이너인 경우
            else bgResId = R.drawable.edge_round_bg_category;
            imgCategory.setBackgroundResource(bgResId);

            // 포스팅 설명
            TextView imgDescription = (TextView) findViewById(R.id.img_box_description);
            imgDescription.setId(i+1);
            // A post without tags has exactly the bare marker, so its description is shown as
            // plain text.
            if(tags[i].equals("#appdefinedtagdelimiter")) {
                // 태그부분이 빈 경우(식별자만 남는다)
                try {
                    imgDescription.setText(descriptions[i]);
                }
                catch(Exception e) {
                    imgDescription.setText("");
                }
            }
            else {
                // 태그가 있는 경우
                // 식별자로 나눠 줌
                String tempTags[] = tags[i].split("appdefinedtagdelimiter");
                // SpannableString 생성, 매개변수로 클릭이 가능할 문자열을 넣음
                Spannable span = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                // Each tag fragment still starts with "#" and is searched for in the description.
                // The span covers it, and a click searches for the word without "#". Example:
                // description "Look #cat" gives startIndex 5, endIndex 9 and keyword "cat".
                String descriptionText = span.toString();
                try {
                    int startIndex = 0;
                    int endIndex = 0;
                    int startIndexList[] = new int[tempTags.length];
                    for(int j = 0; j < tempTags.length; j++) {
                        startIndex = descriptionText.indexOf(tempTags[j]);
                        endIndex = startIndex + tempTags[j].length();
                        // 중복된 단어가 있는 경우
                        for(int k = 0; k < j; k++) {
                            // When a tag's first match starts where an earlier tag's span starts,
                            // the search moves past it once. Example: in description "#cat #cat"
                            // with tags #cat,#cat, the first span is 0 to 4; the second first
                            // finds 0, then searches from 4 and gets 5 to 9.
                            if(startIndex == startIndexList[k]) {
                                startIndex = descriptionText.indexOf(tempTags[j], endIndex);
                                endIndex = startIndex + tempTags[j].length();
                                break;
                            }
                        }
                        startIndexList[j] = startIndex;
                        String keyword = tempTags[j].substring(1);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // 태그 검색 화면으로 이동
                                Intent intent = new Intent(Account_Main.this, Search_Main.class);
                                // Opens Search_Main with category_id "3" and the tag text, then
                                // finishes this screen.
                                intent.putExtra("category_id", "3");
                                intent.putExtra("keyword", keyword);
                                startActivity(intent);
                                finish();
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        // When a tag does not occur in the description, indexOf gives -1 and
                        // setSpan throws. The catch below then only logs it, and no text or spans
                        // are set on this row.
                        span.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    imgDescription.setText(span);
                    // LinkMovementMethod is what lets the ClickableSpans receive taps.
                    imgDescription.setMovementMethod(LinkMovementMethod.getInstance());
                }
                catch(Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            // 이미지 회전 버튼
            Button imgRotateBtn = (Button) findViewById(R.id.img_box_rotate_btn);
            imgRotateBtn.setId(i+1);
            // Toggles between "N" at 0 degrees and "R" at 180 degrees. Only the row image turns,
            // and the letter is later passed to printing as MainMenu.printRotation.
            imgRotateBtn.setOnClickListener(v -> {
                // 이미지 180도 회전 토글
                float degrees;
                if(rotationStates[position].equals("N")) {
                    rotationStates[position] = "R";
                    degrees = 180.0f;
                }
                else {
                    rotationStates[position] = "N";
                    degrees = 0.0f;
                }
                imgImg.setRotation(degrees);
            });

            // 하단 버튼
            RelativeLayout imgBtnGroup = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
            imgBtnGroup.setId(i+1);
            FrameLayout imgPrinkBtn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
            imgPrinkBtn.setId(i+1);
            imgPrinkBtn.setOnClickListener(v -> {
                // 2초 이내로 계속해서 클릭한 경우 예외처리
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }

                // 프린크를 실행시킴
                MainMenu.printRotation = rotationStates[position];
                MainMenu.printFileName = filenames[position] + "_" + MainMenu.printRotation;
                MainMenu.printSkonPath = skonPaths[position];      // 이미지 다운로드 경로
                MainMenu.printImageId = imageIds[position];

                // 프린크 버튼 클릭시 로그남기기
                MainMenu.analytics.logEvent("Account_Main_Prink_" + imageIds[position], MainMenu.analyticsParams);

                MainMenu.prinkButton.performClick();     // 중요!!!

                // Set only for accepted taps, so ignored taps do not extend the wait.
                lastClickTime = SystemClock.elapsedRealtime();
            });
            // Blind posts lose their whole bottom button group, print included. The cover over
            // adult posts appears only when MainMenu.isSafeMode and the post's isAdult are both
            // "true".
            if(isBlindList[i].equals("true")) imgBtnGroup.setVisibility(View.GONE);

            // 이미지가 성인용 이미지인 경우
            if(MainMenu.isSafeMode.equals("true") && isAdultList[i].equals("true")) safeBoxGroup.setVisibility(View.VISIBLE);
            else safeBoxGroup.setVisibility(View.GONE);

            // 반복문 끝부분
        }
        // 다음페이지 처리
        pageIndex++;

        accountMainBackground.requestFocus();           // 포커스를 뒷배경으로 이동

        // A total that is not a multiple of pageSize marks the last page: pageSize 20 with 45
        // posts leaves remainder 5 and hides the spinner. With an exact multiple, the spinner
        // stays visible until a later request hides it.
        if(imageIds.length % MainMenu.pageSize == 0) {
            // 무한스크롤
        }
        else {
            // 마지막 페이지인 경우
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies earlier values over the start of the newly split array, index by index, for as many
     * entries as both have. A null source (the first page, or after a delete) copies nothing.
     * Example: 20 old entries and 40 new ones overwrite indexes 0 to 19 and leave 20 to 39 as
     * received.
     */
    private static void keepValues(String[] from, String[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    /**
     * The design id goes in as the task parameter, so a later tap cannot change which design this
     * request names.
     */
    private void sendLike(String designId) {
        // 좋아요 전송
        SendLikeTask task = new SendLikeTask();
        task.execute(designId);
    }
    /**
     * This request sends {designId} as its body and its response is only logged. A failed
     * request restores the row with likeRevert.
     */
    private class SendLikeTask extends AsyncTask<String, Void, Void> {
        // Taken when the task is created, right after the tap sets it.
        private final Runnable revert = likeRevert;

        @Override
        protected Void doInBackground(String... designId) {
            try {
                String apiPath = StartApp.apiUrl + "/app/designs/like";
                URL url = new URL(apiPath);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(con.getOutputStream()));
                writer.write(new JSONObject().put("designId", designId[0]).toString());
                writer.flush();

                // 출력문 뽑기
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                while( (str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                Log.e("TEST", "MainMenu -> 좋아요 서버 수신 : " + builder.toString());

            }
            catch (Exception e) {
                Log.e("TEST", "MainMenu -> img_like : " + e);
                // revert runs on the UI thread because it changes views. It is the closure from
                // the tap that created this task, even if later taps have since replaced
                // likeRevert.
                runOnUiThread(() -> {
                    revert.run();
                    Toast.makeText(Account_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            }
            return null;
        }
    }
}
