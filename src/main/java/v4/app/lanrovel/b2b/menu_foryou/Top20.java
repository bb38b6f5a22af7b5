/*
 * Shows a paged list of the week's popular designs, each with like, rotate, enlarge and print,
 * plus a menu to save it to a list, delete it or report it. Each fetched page is appended to
 * comma-joined strings, one per field, which are re-split into parallel arrays indexed by item
 * position. renderDesignList then draws only the items from pageIndex * MainMenu.pageSize on and
 * advances pageIndex. Nearing the bottom of the scroll view starts the next fetch, guarded by
 * isLoadingMore. Item taps store an index or id in fields that the menu and network tasks read
 * later, and panelState records which panel is open.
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

//********************************************************************************************************
//Class명          : Top20
//기능               : 인기 디자인 탭
//********************************************************************************************************

public class Top20 extends Activity {

    /**
     * The arrays from here down are parallel: index i in each describes the same design, in the
     * order the server returned it across all pages loaded so far. They are rebuilt by splitting
     * the matching Csv strings below after every page. They are null until the first page arrives,
     * and again after a delete resets the list.
     */
    String[] imageIds = null; // 선택한 이미지 아이디
    String[] descriptions = null; // 선택한 이미지 제목
    String[] skonPaths = null; // 선택한 이미지 skon 경로
    String[] thumbnailPaths = null; // 선택한 이미지 썸네일 경로
    String[] filenames = null; // 선택한 이미지 파일이름
    String[] categoryNames = null; // 선택한 이미지 카테고리이름
    String[] usernames = null; // 선택한 이미지 작가
    String[] profileImagePaths = null; // 선택한 이미지 프로필이미지 경로
    String[] likeStates = null; // 좋아요 상태
    String[] blindStates = null; // 블라인드 상태
    String[] designerStates = null; // 디자이너 상태
    String[] adultStates = null; // 성인 상태
    /**
     * Held as display text. toggleLike may store it back with locale digit grouping, so code that
     * reads it as a number strips non-digits first.
     */
    String[] likeCounts = null; // 좋아요 횟수
    String[] widthsMm = null; // 디자인 넓이
    String[] heightsMm = null; // 디자인 길이
    String[] tagLists = null; // 디자인 태그리스트
    /**
     * Holds "N" or "R". Every design starts as "N", and only toggleRotation flips it.
     */
    String[] rotationStates = null; // 프린트 시 이미지 회전 상태
    /**
     * Value of each design's isCreator field. onModifyClicked copies it to isOwnDesign to choose
     * between delete and report.
     */
    String[] creatorStates = null; // 디자이너 상태

    /**
     * Each Csv string grows by one comma-terminated entry per design on every page, so it holds
     * all pages loaded so far. Splitting on commas drops the trailing empty entry, so "a,b," gives
     * two elements.
     */
    String imageIdsCsv = ""; // 선택한 이미지 아이디
    String descriptionsCsv = ""; // 선택한 이미지 제목
    String skonPathsCsv = ""; // 선택한 이미지 skon 경로
    String thumbnailPathsCsv = ""; // 선택한 이미지 썸네일 경로
    String filenamesCsv = ""; // 선택한 이미지 파일이름
    String categoryNamesCsv = ""; // 선택한 이미지 카테고리이름
    String usernamesCsv = ""; // 선택한 이미지 작가
    String profileImagePathsCsv = ""; // 선택한 이미지 프로필이미지 경로
    String likeStatesCsv = ""; // 좋아요 상태
    String blindStatesCsv = ""; // 블라인드 상태
    String designerStatesCsv = ""; // 디자이너 상태
    String adultStatesCsv = ""; // 성인 상태
    String likeCountsCsv = ""; // 좋아요 횟수
    String widthsCsv = ""; // 디자인 넓이
    String heightsCsv = ""; // 디자인 길이
    /**
     * One entry per design, made by joining '#' + tag + the marker "examplecosystemtag" for each
     * of its tags with no separator. For example, tags ["cat","dog"] give
     * "#catexamplecosystemtag#dogexamplecosystemtag".
     */
    String tagsCsv = ""; // 디자인 태그
    String rotationStatesCsv = ""; // 프린트 시 이미지 회전 상태
    String creatorStatesCsv = ""; // 디자이너 상태

    /**
     * SystemClock.elapsedRealtime of the last accepted print tap; onPrintClicked ignores taps
     * within 2000 ms of it. It starts at 0, so the first tap passes.
     */
    private long lastPrinkClickTime = 0;

    /**
     * Static and parallel: listNames[i] is the display name for listIds[i]. LoadGroupListTask
     * fills them on a background thread and the group picker reads them. Both stay null until the
     * first successful load, which onAddToListClicked checks for.
     */
    public static String[] listIds; // 추천 그룹아이디
    public static String[] listNames; // 추천 그룹이름

    LinearLayout listContainer; // 리스트
    ScrollView listScroll; // 리스트 드래그

    /**
     * Set to 1 while a scroll-triggered page request is pending or the view is still at the
     * bottom. onListScrolled sets it back to 0 once the view scrolls above the threshold, so each
     * arrival at the bottom starts at most one fetch.
     */
    int isLoadingMore = 0; // 리스트 끝 도달 시 중복 방지
    /**
     * Number of pages already rendered. It is the page number sent to the server, and, times
     * MainMenu.pageSize, the first array index renderDesignList draws. It rises only after a page
     * is rendered and is reset to 0 by a delete.
     */
    int pageIndex = 0; // 페이지 설정

    RelativeLayout onlineBackgroundLayout; // 백그라운드 레이아웃
    RelativeLayout progressLayout; // 로딩 레이아웃

    Button backButton; // 백버튼

    ImageView blockOverlay; // 블라스킨
    LinearLayout bottomMenu; // 화면 하단
    /**
     * "0" means no panel, "1" means the enlarged image is shown, and "2" means the bottom menu is
     * shown. The overlay click and the back button read it to decide what to close.
     */
    String panelState = "0"; // 화면별 상태값

    RelativeLayout addToListGroup; // 리스트에 저장 버튼
    RelativeLayout deleteReportGroup; // 삭제/접근제한 버튼
    ImageView deleteReportButton; // 삭제/접근제한 로고
    TextView deleteReportText; // 삭제/접근제한 텍스트
    /**
     * Set by onModifyClicked to the design whose menu was opened. The add, delete and report tasks
     * read it when they run, not when they are created.
     */
    String selectedDesignId; // 선택된 디자인 아이디
    String selectedListId; // 선택된 리스트 아이디
    /**
     * "true" when the design belongs to this user, taken from creatorStates. It makes the menu
     * button delete rather than report.
     */
    String isOwnDesign; // 디자이너의 디자인 구분


    RelativeLayout bigImageGroup; // 큰 이미지 그룹
    ImageView bigImageView; // 큰 이미지
    Button bigCloseButton; // 큰 이미지 닫기 버튼

    /**
     * Id of the design whose heart was tapped last; only LikeDesignTask reads it.
     */
    String likedDesignId; // 좋아요 버튼 누른 디자인 아이디

    /**
     * Set before each like request. The request restores the previous heart and count with it if
     * sending fails.
     */
    Runnable likeRollback; // 좋아요 실패 시 복원

    // 화면 높이
    public static int screenHeight;

    //액티비티 생성 시
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the layout is set, this screen is recorded in MainMenu.currentActivity and
        // currentScreen. Every way out of the screen later hands these back to the main menu.
        super.onCreate(savedInstanceState);
        // 현재 화면 설정
        setContentView(R.layout.foryou_top20);
        // 현재 화면 이동 시 애니메이션
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        // 현재 화면
        MainMenu.currentActivity = Top20.this;
        // 현재 화면이 로드된 버튼
        MainMenu.currentScreen = "top20";

        // 백그라운드 레이아웃
        onlineBackgroundLayout = (RelativeLayout)findViewById(R.id.lists_online_background);
        // 로딩 큰 레이아웃 설정
        progressLayout = (RelativeLayout)findViewById(R.id.progressbar_layout_imgloading);

        // 백버튼 설정
        backButton = (Button)findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(v -> onBackClicked(v));

        // 리스트 컨테이너 설정
        listContainer = (LinearLayout)findViewById(R.id.P_mylist_list);

        // 스크롤 설정
        listScroll = (ScrollView)findViewById(R.id.lists_list_scroll);
        // 스크롤 변화 이벤트
        listScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));

        // 블라인드 설정
        blockOverlay = (ImageView)findViewById(R.id.Lists_screen_block);
        // The overlay and both panels start hidden, matching the initial panelState of "0".
        blockOverlay.setVisibility(View.GONE);
        // Tapping the dimmed overlay closes whichever panel panelState says is open.
        blockOverlay.setOnClickListener(v -> onOverlayClicked(v));

        // 하단 메뉴 설정
        bottomMenu = (LinearLayout)findViewById(R.id.lists_bottom_menu_group);
        bottomMenu.setVisibility(View.GONE);
        addToListGroup = (RelativeLayout)findViewById(R.id.lists_img_modify_add_group);
        // Both bottom-menu actions act on selectedDesignId, which onModifyClicked sets before the
        // menu is shown.
        addToListGroup.setOnClickListener(v -> onAddToListClicked(v));
        deleteReportGroup = (RelativeLayout)findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(v -> onDeleteReportClicked(v));
        deleteReportButton = (ImageView)findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = (TextView)findViewById(R.id.lists_img_modify_delete_n_report_txt);

        // 큰 이미지 설정
        bigImageGroup = (RelativeLayout)findViewById(R.id.img_box_big_group);
        bigImageGroup.setVisibility(View.GONE);
        // A tap on the empty area of the enlarged-image group closes it, the same as the close
        // button does.
        bigImageGroup.setOnClickListener(v -> onBigGroupClicked(v));
        bigImageView = (ImageView)findViewById(R.id.img_box_big_img);
        // 큰 이미지 닫기 버튼
        bigCloseButton = (Button)findViewById(R.id.img_box_big_close);
        // The two loads at the end of onCreate start only after every view is wired, because their
        // results touch these views. AsyncTask.execute runs tasks one at a time on a shared
        // background executor, so the group list request completes before the first design page is
        // requested.
        bigCloseButton.setOnClickListener(v -> onBigCloseClicked(v));

        // 그룹 리스트 로드
        loadGroupList();
        // 인기 디자인 불러오기
        loadPopularDesigns();

    }

    /**
     * Runs whenever the window gains or loses focus, by which time the display size can be read.
     * It stores the height in pixels in the static screenHeight and sizes the background layout to
     * exactly that height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 백그라운드 뷰 크기 설정
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // Width follows the parent, while height is fixed to the pixel value just read.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        onlineBackgroundLayout.setLayoutParams(params);
    }

    // 백버튼
    private void onBackClicked(View view) {
        // Hands the current-screen bookkeeping back to the main menu before finishing, then plays
        // the reverse slide.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        Top20.this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    // 그룹 불러오기
    private void loadGroupList() {
        // 그룹 목록 불러오기 실행
        new LoadGroupListTask().execute(null, null, null);
    }

    // 그룹 불러오기
    private class LoadGroupListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fetches the user's lists and fills the static listIds and listNames arrays, skipping the
         * one named "Liked Designs". The arrays are assigned only after the whole response parses.
         * Any network or parsing failure therefore leaves them as they were, and a toast is shown
         * on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(StartApp.apiUrl+"/app/lists/my-list?type=list");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 응답 데이터 수신
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }

                Log.e("TEST", "Top20 -> 리스트 서버 수신 : " + buffer.toString());

                // 응답 JSON 파싱
                JSONObject responseJson = new JSONObject(buffer.toString());
                // responseObject arrives as a string holding JSON text, so it is parsed a second
                // time to reach the contents array.
                String responseObjectText = responseJson.getString("responseObject");

                JSONObject responseObject = new JSONObject(responseObjectText);
                JSONArray jsonArray = responseObject.getJSONArray("contents");

                String listIdsCsv = "";
                String listNamesCsv = "";

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String listName = jsonObject.getString("listName");

                    //likedDesigns 필터링
                    if(!listName.equals("Liked Designs")){
                        listIdsCsv = listIdsCsv + jsonObject.getString("listId") + ",";
                        // Names are joined with commas, so a comma inside a name becomes a space.
                        listNamesCsv = listNamesCsv + jsonObject.getString("listName").replace(",", " ") + ",";
                    }
                }

                // 문자열, CSV 배열 형태로 변환
                listIds = listIdsCsv.split(",");
                listNames = listNamesCsv.split(",");

            } catch (Exception e) {
                Log.e("TEST", "Top20 -> group_list_setup : " + e);
                // Toasts must be shown on the UI thread, hence runOnUiThread from doInBackground.
                runOnUiThread(() -> showGroupError());
            }
            return null;
        }

        private void showGroupError() {
            Toast.makeText(Top20.this, "Group Error.", Toast.LENGTH_SHORT).show();
        }
    }

    // 리스트에 저장 버튼
    private void onAddToListClicked(View view) {
        // The bottom menu closes first, whether or not a group can be picked.
        panelState = "0";
        Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomOut);
        bottomMenu.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);

        // 그룹 목록이 아직 없으면 다시 불러옴
        if (listNames == null) {
            // After the reload starts the method returns, so the user taps again to open the
            // picker once the lists have arrived.
            Toast.makeText(this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            loadGroupList();
            return;
        }

        // 그룹 선택 다이얼로그
        AlertDialog.Builder dialogBuilderSwitch = new AlertDialog.Builder(Top20.this, R.style.myDialog);
        dialogBuilderSwitch.setTitle("Select Group");

        // 그룹 이름 목록
        final ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<>(
                getApplicationContext(),
                android.R.layout.select_dialog_singlechoice);

        for (int i = 0; i< listNames.length; i++){
            arrayAdapter.add(listNames[i]);
        }

        // With setAdapter, tapping a row dismisses the dialog and passes that row's position to
        // the handler.
        dialogBuilderSwitch.setAdapter(arrayAdapter, (dialog, listPosition) -> onGroupSelected(arrayAdapter, dialog, listPosition));
        dialogBuilderSwitch.show();
    }

    // 그룹 선택
    private void onGroupSelected(ArrayAdapter<String> arrayAdapter, DialogInterface dialog, int listPosition) {
        // The id is found by name rather than by position. The loop does not stop at the first
        // match, so with duplicate names the last one wins: names ["A","B","A"] select listIds[2].
        // If no name matches, selectedListId keeps its previous value. Any exception here shows
        // the refresh toast instead of sending.
        try {
            String strName = arrayAdapter.getItem(listPosition);
            for(int i = 0; i<listNames.length;i++){
                if(strName.equals(listNames[i])){

                    selectedListId = listIds[i];
                }
            }

            // The add request starts only after the lookup, so the task reads the id chosen here.
            addImageToList();
        } catch (Exception e) {
            Toast.makeText(this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }

    // 이미지 그룹에 추가
    private void addImageToList() {
        // 리스트에 추가 실행
        new AddDesignToListTask().execute(null, null, null);
    }

    // 그룹에 추가
    private class AddDesignToListTask extends AsyncTask<Void, Void, Void> {
        /**
         * POSTs {"designId": selectedDesignId} to the selected list and reports the outcome on the
         * UI thread. Both ids are read from the fields at run time. The connection is always
         * closed in finally, including after an exception.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/lists/"+selectedListId+"/add/design");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 전송 데이터 묶기
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("designId", selectedDesignId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(postDataParams.toString());
                writer.flush();

                // Flushes the WebView cookie store to persistent storage. The request itself
                // authenticates with the bearer token header.
                CookieManager.getInstance().flush();

                // 응답 데이터 수신
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }

                JSONObject responseJson = new JSONObject(response.toString());

                //결과값
                String result = responseJson.getString("result");
                //메시지
                String message = responseJson.getString("message");

                runOnUiThread(() -> onAddToListResult(result, message));
            } catch (Exception e) {
                Log.e("TEST", "Top20 -> add_img_to_list : " + e);
                runOnUiThread(() -> showNetworkError());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Success needs result "true" and a message of "U200" or "L200". Any other message, or any
         * other result, shows the network-check text. This already runs on the UI thread, so each
         * runOnUiThread below shows its toast at once.
         */
        private void onAddToListResult(String result, String message) {
            if (result.equals("true")) {
                // 그룹 저장 성공
                if (message.equals("U200") || message.equals("L200")) {
                    // 저장 성공 토스트 메시지 표시
                    runOnUiThread(() -> showSaveSuccess());
                } else {
                    // 저장 실패
                    runOnUiThread(() -> showListFullError());
                }
            } else {
                // 에러
                runOnUiThread(() -> showAddError());
            }
        }

        private void showSaveSuccess() {
            Toast.makeText(Top20.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
        }

        private void showListFullError() {
            Toast.makeText(Top20.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        private void showAddError() {
            Toast.makeText(Top20.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        private void showNetworkError() {
            Toast.makeText(Top20.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }
    }

    // 디자인 삭제/신고 버튼 설정
    private void onDeleteReportClicked(View view) {
        // isOwnDesign was set when the menu opened for this design. The same button therefore
        // deletes the user's own design and reports anyone else's.
        panelState = "0";
        Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomOut);
        bottomMenu.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);

        if(isOwnDesign.equals("true")){
            // 디자인 삭제
            deleteDesign();
        }else {
            // 디자인 신고
            reportDesign();
        }
    }

    // 디자인 삭제
    private void deleteDesign() {
        // 디자인 삭제 실행
        new DeleteDesignTask().execute(null, null, null);
    }

    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sends selectedDesignId for deletion. Once a response body is read and not rejected, the
         * list is rebuilt from scratch.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/delete");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("DELETE");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 전송 데이터 묶기
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("designId", selectedDesignId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(postDataParams.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                // 응답 데이터 수신
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }

                // 결과값 확인
                JSONObject responseJson = new JSONObject(response.toString());
                // optString gives "" for a missing result, so only an explicit "false" counts as a
                // refusal. Any other value, or none, goes on to the rebuild.
                if ("false".equals(responseJson.optString("result"))) {
                    runOnUiThread(() -> showDeleteError());
                    return null;
                }

                // 리스트 초기화
                // The loading flag is set first, so the scroll listener starts no page load of its own
                // while the list is emptied and reloaded.
                isLoadingMore = 1;
                // The reset runs on the UI thread before loadPopularDesigns, so the new task sees
                // pageIndex 0 and empty Csv strings, and its page becomes the whole list. Without
                // the reset, page 0 would be appended to the old data. Nulling the arrays also
                // means keepValues copies nothing into the fresh ones.
                runOnUiThread(() -> {
                    clearDesignList();
                    pageIndex = 0;
                    imageIds = null;
                    descriptions = null;
                    skonPaths = null;
                    thumbnailPaths = null;
                    filenames = null;
                    categoryNames = null;
                    usernames = null;
                    profileImagePaths = null;
                    likeStates = null;
                    blindStates = null;
                    designerStates = null;
                    adultStates = null;
                    likeCounts = null;
                    widthsMm = null;
                    heightsMm = null;
                    tagLists = null;
                    rotationStates = null;
                    creatorStates = null;
                    imageIdsCsv = "";
                    descriptionsCsv = "";
                    skonPathsCsv = "";
                    thumbnailPathsCsv = "";
                    filenamesCsv = "";
                    categoryNamesCsv = "";
                    usernamesCsv = "";
                    profileImagePathsCsv = "";
                    likeStatesCsv = "";
                    blindStatesCsv = "";
                    designerStatesCsv = "";
                    adultStatesCsv = "";
                    likeCountsCsv = "";
                    widthsCsv = "";
                    heightsCsv = "";
                    tagsCsv = "";
                    rotationStatesCsv = "";
                    creatorStatesCsv = "";
                    loadPopularDesigns();
                });
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Top20 -> del_img : " + e);
                runOnUiThread(() -> showDeleteError());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        private void showDeleteError() {
            Toast.makeText(Top20.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        private void clearDesignList() {
            listContainer.removeAllViews();
        }
    }

    // 디자인 신고
    private void reportDesign() {
        // 디자인 신고 실행
        new ReportDesignTask().execute(null, null, null);
    }

    /**
     * POSTs the selected design id with a fixed reportReason text, then shows a dialog with the
     * outcome. A network or parsing failure is shown as a failed report, the same as any result
     * other than "true".
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/report");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 전송 데이터 묶기
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("designId", selectedDesignId);
                postDataParams.put("reportReason", "부적절한 이미지");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(postDataParams.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                // 응답 데이터 수신
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                Log.e("TEST", "ForYou -> Top20 -> report_img: "+response.toString());
                JSONObject responseJson = new JSONObject(response.toString());

                //결과값
                String result = responseJson.getString("result");

                runOnUiThread(() -> showReportResult(result));
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Top20 -> report_img : " + e);
                runOnUiThread(() -> showReportResult("false"));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Both dialogs are non-cancelable, so only the OK button dismisses them; their texts come
         * from string resources.
         */
        private void showReportResult(String result) {
            // 신고 성공
            if (result.equals("true")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Top20.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(R.string.lists_image_modify_report_success);
                builder.setNegativeButton(R.string.select_ok,(dialog, which) -> dialog.dismiss()).create();
                builder.show();
                // 신고 실패
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Top20.this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setMessage(R.string.lists_image_modify_report_failed);
                builder.setNegativeButton(R.string.select_ok,(dialog, which) -> dialog.dismiss()).create();
                builder.show();
            }
        }
    }

    // 큰 레이아웃의 빈 부분 클릭 시 큰 레이아웃 비활성화
    private void onBigGroupClicked(View view) {
        // Resetting panelState stops the overlay and back button from treating the enlarged image
        // as open.
        panelState = "0";
        bigImageGroup.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);
    }

    // 큰 레이아웃 닫기 버튼 클릭 시 큰 레이아웃 비활성화
    private void onBigCloseClicked(View view) {
        panelState = "0";
        bigImageGroup.setVisibility(View.GONE);
        blockOverlay.setVisibility(View.GONE);
    }

    // 블라인드 클릭
    private void onOverlayClicked(View view) {
        // Closes the same panels as onBackPressed for states "1" and "2". With nothing open it
        // returns without touching the overlay.
        if (panelState.equals("1")) {
            panelState = "0";
            bigImageGroup.setVisibility(View.GONE);
        } else if (panelState.equals("2")) {
            panelState = "0";
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomOut);
            bottomMenu.setVisibility(View.GONE);
        } else {
            return;
        }
        blockOverlay.setVisibility(View.GONE);
    }

    // 리스트 스크롤 시
    private void onListScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The maximum scrollY is the content bottom minus the viewport height. With 3000 px of
        // content in a 1000 px viewport the maximum is 2000, so a fetch starts once scrollY passes
        // 1950. Only the first scroll event inside that band starts a fetch, and moving back above
        // it clears isLoadingMore for the next arrival.
        int scrollViewHeight = listScroll.getHeight();
        // The scroll view's first child holds the content, so its bottom edge gives the full
        // content height.
        int scrollViewContentHeight = listScroll.getChildAt(0).getBottom();
        int scrollViewBottom = scrollViewContentHeight - scrollViewHeight;
        int emptyRange = 50; // 스크롤 끝에서 이 범위 안에 들어오면 다음 페이지 로드

        if (listScroll.getScrollY() > scrollViewBottom - emptyRange) {
            // 사용자가 스크롤을 끝에 도달했을 때
            if(isLoadingMore == 0) {
                isLoadingMore = 1;
                loadPopularDesigns();
            }
        }else{
            isLoadingMore = 0;
        }
    }
    // 디자인 리스트 렌더링
    public void renderDesignList() {
        // Draws only the newest page: indices from pageIndex * MainMenu.pageSize up to
        // imageIds.length. With pageSize 20, two pages rendered and 55 entries stored, it draws
        // indices 40 to 54. It must run on the UI thread, after the arrays are re-split.
        Log.e("TEST", "ForYou -> Top20 -> 리스트에 노출 된 이미지 개수 : "+thumbnailPaths.length);

        // The loading indicator shows during rendering and is hidden at the end only when the page
        // was short.
        progressLayout.setVisibility(View.VISIBLE);
        int i = pageIndex*MainMenu.pageSize;
        for (; i < imageIds.length; i++) {

            // Each item is added to the container before its children are looked up, so
            // findViewById can reach them.
            DesignItemView newItemView = new DesignItemView(getApplicationContext());
            listContainer.addView(newItemView);

            // 방금 추가한 항목의 뷰를 찾은 뒤 아이디를 바꿔 다음 항목과 구분
            int viewId = i + 1;

            //이미지 상자 설정
            RelativeLayout imgBox  =  findViewById(R.id.img_box);
            imgBox.setId(viewId);

            //이미지 블라인드용 세이프박스(19금 확인용)
            RelativeLayout safeBox  =  findViewById(R.id.img_box_safebox);
            safeBox.setId(viewId);

            // Keeps the adult-content cover as tall as the image box, whose height is known only
            // after layout.
            RelativeLayout safeBoxForLayout = safeBox;
            ViewTreeObserver.OnGlobalLayoutListener safeBoxLayoutListener = () -> {
                // Called after every layout: setting an unchanged height would ask for another layout, endlessly.
                if (safeBoxForLayout.getLayoutParams().height != imgBox.getHeight()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgBox.getHeight());
                    safeBoxForLayout.setLayoutParams(params);
                }
            };
            imgBox.getViewTreeObserver().addOnGlobalLayoutListener(safeBoxLayoutListener);
            // 항목이 목록에서 제거되면 리스너도 해제
            imgBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(safeBoxLayoutListener);
                }
            });

            // 세이프박스 아래로 클릭이 전달되지 않도록 함
            safeBox.setOnClickListener(v -> {
            });

            //세이프박스에 있는 성인인증 신청하기 버튼
            RelativeLayout safeBoxUnlockBtnGroup  =  findViewById(R.id.img_box_safebox_unlock_btn_group);
            safeBoxUnlockBtnGroup.setId(viewId);

            // Opens the user-check screen without finishing this one, so returning lands back on
            // the list.
            safeBoxUnlockBtnGroup.setOnClickListener(v -> {
                //성인인증 신청하기 버튼 클릭
                openUserCheck(v);
            });

            //프로필 이미지
            ImageView profileImg  =  findViewById(R.id.profile_img);
            profileImg.setId(viewId);
            RequestBuilder<Drawable> requestBuilderProfile = Glide.with(getApplicationContext()).load(profileImagePaths[i]);
            requestBuilderProfile.thumbnail(0.02f);
            // DiskCacheStrategy.ALL keeps both the downloaded data and the resized result on disk,
            // so showing the image again avoids a new download.
            requestBuilderProfile.diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImg);

            //사용자명
            TextView profileUsername  =  findViewById(R.id.profile_username);
            profileUsername.setId(viewId);
            profileUsername.setText(usernames[i]);

            //수정버튼
            Button imgModifyBtn  =  findViewById(R.id.lists_img_modify_btn);
            imgModifyBtn.setId(viewId);
            // finalI copies the loop index so each click handler, run later, keeps its own item's
            // position.
            int finalI = i;
            imgModifyBtn.setOnClickListener(v -> {
                onModifyClicked(finalI, v);
            });

            //이미지
            ImageView imgBoxImg  =  findViewById(R.id.img_box_img);
            imgBoxImg.setId(viewId);

            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(thumbnailPaths[i]);
            requestBuilder.thumbnail(0.02f);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgBoxImg);

            // Tapping the image and tapping the enlarge button both open the enlarged view in the
            // same way.
            imgBoxImg.setOnClickListener(v -> {
                showBigImage(finalI, v);
            });

            //PKCL 사용자는 흑백으로 표시
            if(MainMenu.deviceModel.equals("PKCL")){
                // Saturation 0 turns every color into its gray value. The filter also goes on the
                // shared enlarged image view, so any image shown there is gray too.
                ColorMatrix gsMatrix = new ColorMatrix();
                gsMatrix.setSaturation(0);
                ColorMatrixColorFilter gsFilter = new ColorMatrixColorFilter(gsMatrix);
                //이미지 뷰에 적용
                imgBoxImg.setColorFilter(gsFilter);
                bigImageView.setColorFilter(gsFilter);
            }

            //총 좋아요 설정
            TextView imgBoxTotalLike  =  findViewById(R.id.img_box_total_like);
            imgBoxTotalLike.setId(viewId);

            // "0" and "1" take the singular, giving "1 Like" but "12 Likes".
            if(likeCounts[i].equals("0") || likeCounts[i].equals("1")){
                imgBoxTotalLike.setText(likeCounts[i] + " Like");
            }else{
                imgBoxTotalLike.setText(likeCounts[i] + " Likes");
            }

            //하트버튼
            ImageView imgBoxHeartBtn  =  findViewById(R.id.img_box_heart_btn);
            imgBoxHeartBtn.setId(viewId);

            // Any value other than "false" shows the filled heart.
            if (likeStates[i].equals("false")) {
                imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_off);
            } else {
                imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_on);
            }
            // The heart and count views are passed in so toggleLike can redraw this item and build
            // its rollback.
            imgBoxHeartBtn.setOnClickListener(v -> {
                toggleLike(finalI, imgBoxHeartBtn, imgBoxTotalLike, v);
            });

            //이미지 확대 버튼
            ImageView imgBoxBigBtn  =  findViewById(R.id.img_box_big_btn);
            imgBoxBigBtn.setId(viewId);
            imgBoxBigBtn.setOnClickListener(v -> {
                showBigImageOverlay(finalI, v);
            });

            //이미지 크기 설정
            TextView imgBoxImgSize  =  findViewById(R.id.img_box_img_size);
            imgBoxImgSize.setId(viewId);

            // Width 120 and height 80 give "Approx. H80 * W120 mm".
            imgBoxImgSize.setText("Approx. H"+heightsMm[i]+" * W"+widthsMm[i]+" mm");

            //카테고리 이름
            TextView imgBoxCategory  =  findViewById(R.id.img_box_category);
            imgBoxCategory.setId(viewId);
            imgBoxCategory.setText(categoryNames[i]);

            // Designs marked as designer work get a different category background.
            if (designerStates[i].equals("true")) {
                imgBoxCategory.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            } else {
                imgBoxCategory.setBackgroundResource(R.drawable.edge_round_bg_category);
            }

            //설명
            TextView imgBoxDescription =  findViewById(R.id.img_box_description);
            imgBoxDescription.setId(viewId);

            // A design with an empty tag array ends up as exactly this string. "[]" strips to "",
            // which splits into one empty tag and becomes '#' plus the marker. Such items show the
            // plain description.
            if(tagLists[i].equals("#examplecosystemtag")){
                //태그가 없을 경우
                try {
                    imgBoxDescription.setText(descriptions[i]);
                } catch (Exception e) {
                    imgBoxDescription.setText("");
                }
            }else{
                //태그가 있을 경우
                String[] splitTags = tagLists[i].split("examplecosystemtag");
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String spannableToString = spannable.toString();
                int tagStarts[] = new int[splitTags.length];
                try {
                    for (int j = 0; j < splitTags.length; j++) {
                        // indexOf finds the first occurrence. If an earlier tag already claimed
                        // that start, the search repeats after that occurrence's end, so tags [#a,
                        // #a] mark both places in "#a and #a". A tag not present gives -1; setSpan
                        // then throws, the catch logs it, and the description text is not set for
                        // that item.
                        int start = spannableToString.indexOf(splitTags[j]);
                        int end = start + splitTags[j].length();
                        //반복된 태그가 있을 때를 위해
                        for (int k = 0; k < j; k++) {
                            if (start == tagStarts[k]) {
                                start = spannableToString.indexOf(splitTags[j], end);
                                end = start + splitTags[j].length();
                                break;
                            }
                        }
                        // tagStarts keeps each tag's start so later tags can be compared against it.
                        tagStarts[j] = start;

                        // '#'을 뺀 태그를 검색어로 사용
                        String inputText = splitTags[j].substring(1);
                        //클릭시
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // 클릭 동작 정의
                                Intent intent = new Intent(Top20.this, Search_Main.class);
                                intent.putExtra("category_id", "3");
                                intent.putExtra("keyword", inputText);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // 텍스트 스타일 업데이트
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                // Links are drawn in blue without an underline.
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    imgBoxDescription.setText(spannable);
                    // LinkMovementMethod is what delivers taps on the spans to their onClick.
                    imgBoxDescription.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }
            }

            //프린트 각도 조정 버튼
            Button imgBoxRotateBtn  =  findViewById(R.id.img_box_rotate_btn);
            imgBoxRotateBtn.setId(viewId);

            // Rotation only turns the displayed image and flips rotationStates; the print step
            // reads that state.
            imgBoxRotateBtn.setOnClickListener(v -> {
                toggleRotation(finalI, imgBoxImg, v);
            });

            //하단 버튼 그룹
            RelativeLayout imgBoxBottomBtnGroup  =  findViewById(R.id.img_box_bottom_btn_group);
            imgBoxBottomBtnGroup.setId(viewId);

            //프린트 버튼
            FrameLayout imgBoxPrintBtn  =  findViewById(R.id.img_box_prink_btn);
            imgBoxPrintBtn.setId(viewId);

            imgBoxPrintBtn.setOnClickListener(v -> {
                onPrintClicked(finalI, v);
            });

            //숨김 이미지면 하단 버튼 그룹 비활성화
            if (blindStates[i].equals("true")) {
                imgBoxBottomBtnGroup.setVisibility(View.GONE);
            }

            //19금 경우 블라인드 설정
            if (MainMenu.isSafeMode.equals("true")) {
                if (adultStates[i].equals("true")) {
                    safeBox.setVisibility(View.VISIBLE);
                } else {
                    safeBox.setVisibility(View.GONE);
                }
            } else {
                safeBox.setVisibility(View.GONE);
            }
        }
        // Advanced once per rendered page, so the next request asks for the following page.
        pageIndex = pageIndex + 1;
        onlineBackgroundLayout.requestFocus();

        // A total that is not a multiple of pageSize means the last page was short, so no more are
        // expected: 45 items with pageSize 20 leave 5 and hide the indicator. With an exact
        // multiple such as 40, the indicator stays until a fetch answers hasContent "false".
        if(imageIds.length % MainMenu.pageSize != 0){
            //마지막 페이지면 로딩 표시 숨김
            progressLayout.setVisibility(View.GONE);
        }
    }

    //성인인증 신청하기 버튼 클릭
    private void openUserCheck(View view){
        // Starts the user-check screen on top of this one.
        Intent intent = new Intent(Top20.this, Setting_User_Check.class);
        startActivity(intent);
    }

    // 수정버튼
    private void onModifyClicked(int index, View view) {
        // Records which design the bottom menu acts on and opens the menu in state "2". The icon
        // and label then switch between delete and report by isOwnDesign.
        selectedDesignId = imageIds[index];
        isOwnDesign = creatorStates[index];
        panelState = "2";
        Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenu.startAnimation(bottomIn);
        bottomMenu.setVisibility(View.VISIBLE);
        blockOverlay.setVisibility(View.VISIBLE);

        if(isOwnDesign.equals("true")){
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        }else{
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }
    }

    // 크게 보기
    private void showBigImage(int index, View view) {
        // Loads the item's thumbnail URL into the shared enlarged image view. State "1" lets the
        // overlay and back button close it.
        panelState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockOverlay.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        requestBuilder.thumbnail(0.02f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImageView);

    }

    // 크게 보기(오버레이)
    private void showBigImageOverlay(int index, View view) {
        // Does the same as showBigImage; the enlarge button uses this one.
        panelState = "1";
        bigImageGroup.setVisibility(View.VISIBLE);
        blockOverlay.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(thumbnailPaths[index]);
        requestBuilder.thumbnail(0.02f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(bigImageView);
    }

    // 좋아요 버튼
    private void toggleLike(int index, ImageView imgBoxHeartBtn, TextView imgBoxTotalLike, View view) {
        // The change is shown before the server answers. The old state and count, and the arrays
        // holding them, are captured first so likeRollback can restore them if sending fails.
        int likeCount;
        String previousState = likeStates[index];
        String previousCount = likeCounts[index];
        String[] stateArray = likeStates;
        String[] countArray = likeCounts;
        // 표시용 자릿수 구분 기호를 빼고 숫자만 읽음
        if (likeStates[index].equals("false")) {
            likeStates[index] = "true";
            // The count is kept as formatted text, so grouping marks are removed before parsing:
            // "1,234" becomes 1234, then 1235 after a like.
            likeCount = Integer.parseInt(likeCounts[index].replaceAll("[^\\p{Nd}]", "")) + 1;
            imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_on);
        } else {
            likeStates[index] = "false";
            likeCount = Integer.parseInt(likeCounts[index].replaceAll("[^\\p{Nd}]", "")) - 1;
            imgBoxHeartBtn.setBackgroundResource(R.mipmap.like_btn_off);
        }
        // NumberFormat follows the default locale, so 1235 is written back as "1,235" in an
        // English locale. That text is what the array and the label keep.
        NumberFormat numberFormat = NumberFormat.getInstance();
        String formattedNumber = numberFormat.format(likeCount);
        likeCounts[index] = formattedNumber;

        if(likeCounts[index].equals("0") || likeCounts[index].equals("1")){
            imgBoxTotalLike.setText(likeCounts[index] + " Like");
        }else{
            imgBoxTotalLike.setText(likeCounts[index] + " Likes");
        }

        // likedDesignId and likeRollback are set just before likeDesign creates the task that
        // copies them.
        likedDesignId = imageIds[index];
        // 전송 실패 시 화면을 이전 상태로 되돌림
        likeRollback = () -> {
            // Writes back into the arrays that were current at the tap, then redraws the heart and
            // label from the saved values.
            stateArray[index] = previousState;
            countArray[index] = previousCount;
            imgBoxHeartBtn.setBackgroundResource(previousState.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
            imgBoxTotalLike.setText(previousCount + (previousCount.equals("0") || previousCount.equals("1") ? " Like" : " Likes"));
        };

        likeDesign();
    }

    // 좋아요 디자인
    private void likeDesign() {
        // 좋아요 전송 실행
        new LikeDesignTask().execute(null, null, null);
    }

    /**
     * Sends one like toggle. The reply body is read but not examined. Only an exception, such as a
     * failed connection or an error status making getInputStream throw, runs the rollback.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {
        // Taken when the task is created, right after the tap sets it.
        private final String designId = likedDesignId;
        private final Runnable rollback = likeRollback;

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(StartApp.apiUrl + "/app/designs/like");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 전송 데이터 묶기
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("designId", designId);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());

                PrintWriter writer = new PrintWriter(outputStreamWriter);
                writer.write(postDataParams.toString());
                writer.flush();

                CookieManager.getInstance().flush();

                // 응답 데이터 수신
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Top20 -> 좋아요 서버 수신 에러 : " + e);
                // rollback is null only if no like had set likeRollback before this task was
                // created.
                if (rollback != null) {
                    runOnUiThread(rollback);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }
    }

    // 프린트 각도 조정
    private void toggleRotation(int index, ImageView imgBoxImg, View view) {
        // Flips between "N" at 0 degrees and "R" at 180, and turns the image view to match.
        float rotationAngle;
        if (rotationStates[index].equals("N")) {
            rotationStates[index] = "R";
            rotationAngle = 180;
        } else {
            rotationStates[index] = "N";
            rotationAngle = 0;
        }
        imgBoxImg.setRotation(rotationAngle);
    }

    // 프린트 버튼 설정
    private void onPrintClicked(int index, View view) {
        // 클릭 횟수 제한
        if (SystemClock.elapsedRealtime() - lastPrinkClickTime < 2000) {
            return;
        }

        // Print details go into MainMenu's static fields, and the print flow starts by clicking
        // MainMenu.prinkButton. The file name carries the rotation as a suffix, so file "abc"
        // rotated gives "abc_R".
        MainMenu.printRotation = rotationStates[index];
        MainMenu.printFileName = filenames[index]+ "_" + MainMenu.printRotation;
        MainMenu.printSkonPath = skonPaths[index];
        MainMenu.printImageId = imageIds[index];

        // 이벤트 트래킹
        MainMenu.analytics.logEvent("Banner_Top20_Prink_" +imageIds[index], MainMenu.analyticsParams);

        MainMenu.prinkButton.performClick();
        lastPrinkClickTime = SystemClock.elapsedRealtime();
    }

    //액티비티 종료 시
    @Override
    public void onBackPressed() {
        // Back closes an open panel first. Only with nothing open does it leave the screen, the
        // same way the back button does.
        if (panelState.equals("1")) {
            panelState = "0";
            bigImageGroup.setVisibility(View.GONE);
        } else if (panelState.equals("2")) {
            panelState = "0";
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomOut);
            bottomMenu.setVisibility(View.GONE);
        } else {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            Top20.this.finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            return;
        }
        blockOverlay.setVisibility(View.GONE);
    }

    /**
     * Copies the old array over the start of the new one, up to the shorter length. With 20 old
     * entries and 40 new ones, indices 0 to 19 take the old values. A null old array, as after a
     * delete, copies nothing.
     */
    private static void keepValues(String[] from, String[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    // 인기 디자인 탑20 불러오기
    private void loadPopularDesigns() {
        // 인기 디자인 불러오기 실행
        new LoadPopularDesignsTask().execute(null, null, null);
    }

    /**
     * Fetches page pageIndex of the week's popular designs, appends every field to the Csv
     * strings, re-splits them into the arrays and renders the new page on the UI thread. An empty
     * page only hides the loading indicator. Any exception, on any page, shows a toast and closes
     * the screen.
     */
    private class LoadPopularDesignsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                // 요청
                URL url = new URL(StartApp.serverCode + "/app/images/popular/week?size=" + MainMenu.pageSize + "&page=" + pageIndex);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("content-type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 응답
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line).append("\n");
                }

                String responseJsonData = response.toString();
                Log.e("TEST", "ForYou -> Top20 -> img_list_setup 이미지 정보 : " + responseJsonData);

                // 응답 데이터를 JSONObject로 변환
                JSONObject responseJson = new JSONObject(responseJsonData);

                String HasContent = responseJson.getString("hasContent");
                // Safe mode is stored in MainMenu before the content check; renderDesignList reads
                // it for the adult cover.
                MainMenu.isSafeMode = responseJson.getString("isSafeMode");

                //데이터 존재여부
                if(HasContent.equals("false")) {
                    runOnUiThread(() -> hideLoading());
                }else {
                    JSONArray jsonArray = responseJson.getJSONArray("content");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String imageId = jsonObject.getString("imageId");
                        String descriptionOri = jsonObject.getString("description");

                        // 빈 설명은 공백으로 대체
                        if(descriptionOri.equals("")){
                            descriptionOri = " ";
                        }

                        // Commas inside the description are replaced so it stays one Csv entry.
                        descriptionOri = descriptionOri.replace(",", " ");
                        String description = descriptionOri;
                        String skonPath = jsonObject.getString("skonPath");
                        String thumbnailPath = jsonObject.getString("thumbnailPath");
                        String filename = jsonObject.getString("filename");
                        String categoryName = jsonObject.getString("categoryName");
                        String username = jsonObject.getString("username");
                        String profileImagePath = jsonObject.getString("profileImagePath");
                        String isLike = jsonObject.getString("isLike");
                        String isBlind = jsonObject.getString("isBlind");
                        String isDesigner = jsonObject.getString("isDesigner");
                        String isAdult = jsonObject.getString("isAdult");
                        String totalLike = jsonObject.getString("totalLike");
                        String widthMm = jsonObject.getString("widthMm");
                        String heightMm = jsonObject.getString("heightMm");
                        String tags = jsonObject.getString("tags");
                        // tags arrives as JSON array text. Brackets and quotes are stripped and
                        // the rest is split on commas, so ["cat","dog"] becomes cat and dog.
                        tags = tags.replace("[","");
                        tags = tags.replace("]","");
                        tags = tags.replace("\"","");
                        String[] tagsSplit = tags.split(",");

                        for (int j = 0; j < tagsSplit.length; j++) {
                            tagsSplit[j] = "#"+tagsSplit[j]+"examplecosystemtag";
                            tagsCsv = tagsCsv + tagsSplit[j];
                        }
                        tagsCsv = tagsCsv + ",";

                        // Every design starts unrotated; later taps change only the array.
                        String rotationState = "N";
                        String isCreator = jsonObject.getString("isCreator");

                        imageIdsCsv = imageIdsCsv + imageId + ",";
                        descriptionsCsv = descriptionsCsv + description + ",";
                        skonPathsCsv = skonPathsCsv + skonPath + ",";
                        thumbnailPathsCsv = thumbnailPathsCsv + thumbnailPath + ",";
                        filenamesCsv = filenamesCsv + filename + ",";
                        categoryNamesCsv = categoryNamesCsv + categoryName + ",";
                        usernamesCsv = usernamesCsv + username + ",";
                        profileImagePathsCsv = profileImagePathsCsv + profileImagePath + ",";
                        likeStatesCsv = likeStatesCsv + isLike + ",";
                        blindStatesCsv = blindStatesCsv + isBlind + ",";
                        designerStatesCsv = designerStatesCsv + isDesigner + ",";
                        adultStatesCsv = adultStatesCsv + isAdult + ",";
                        likeCountsCsv = likeCountsCsv + totalLike + ",";
                        widthsCsv = widthsCsv + widthMm + ",";
                        heightsCsv = heightsCsv + heightMm + ",";
                        rotationStatesCsv = rotationStatesCsv + rotationState + ",";
                        creatorStatesCsv = creatorStatesCsv + isCreator + ",";
                    }

                    // The current array references are kept before the fields are reassigned, so
                    // keepValues can copy from them afterwards.
                    String[] prevLikeStates = likeStates, prevLikeCounts = likeCounts, prevRotationStates = rotationStates;
                    imageIds = imageIdsCsv.split(",");
                    descriptions = descriptionsCsv.split(",");
                    skonPaths = skonPathsCsv.split(",");
                    thumbnailPaths = thumbnailPathsCsv.split(",");
                    filenames = filenamesCsv.split(",");
                    categoryNames = categoryNamesCsv.split(",");
                    usernames = usernamesCsv.split(",");
                    profileImagePaths = profileImagePathsCsv.split(",");
                    likeStates = likeStatesCsv.split(",");
                    blindStates = blindStatesCsv.split(",");
                    designerStates = designerStatesCsv.split(",");
                    adultStates = adultStatesCsv.split(",");
                    likeCounts = likeCountsCsv.split(",");
                    widthsMm = widthsCsv.split(",");
                    heightsMm = heightsCsv.split(",");
                    tagLists = tagsCsv.split(",");
                    rotationStates = rotationStatesCsv.split(",");
                    creatorStates = creatorStatesCsv.split(",");
                    // Like and rotation changes made by taps live only in the arrays, so they are
                    // carried over into the re-split ones.
                    keepValues(prevLikeStates, likeStates);
                    keepValues(prevLikeCounts, likeCounts);
                    keepValues(prevRotationStates, rotationStates);

                    // Rendering runs on the UI thread and reads the arrays just assigned and the
                    // current pageIndex.
                    runOnUiThread(() -> onLoadSuccess());
                }
            } catch (Exception e) {
                Log.e("TEST", "ForYou -> Top20 -> img_list_setup : " + e);
                runOnUiThread(() -> showLoadError());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        private void hideLoading() {
            progressLayout.setVisibility(View.GONE);
        }

        private void onLoadSuccess() {
            renderDesignList();
        }

        /**
         * A failed load of any page ends the screen and hands the current-screen fields back to
         * the main menu.
         */
        private void showLoadError() {
            Toast.makeText(Top20.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            Top20.this.finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }
}
