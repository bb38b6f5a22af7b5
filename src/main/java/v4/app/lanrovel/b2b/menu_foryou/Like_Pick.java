/*
 * Lists designs fetched from the server and lets the user toggle a like on each one, posting every
 * toggle as it happens. onCreate reads the starting like count from the Intent and starts
 * LoadDesignsTask. That task builds three index-aligned arrays of ids, thumbnail URLs and like
 * flags off the UI thread, then calls showThumbnails on the UI thread to add one row per design.
 * Each tap updates the flag, the count and the done button, then hands the design id to LikeTask
 * through designId. Refresh clears everything and reloads.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrovel.LikePickItemView;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;

public class Like_Pick extends Activity {

    Button closeButton;
    TextView refreshButton;
    TextView doneButton;
    LinearLayout listLayout;
    RelativeLayout progressLayout;
    StringBuffer likeCountBuffer;
    String likeCountText;
    /**
     * Id of the most recently tapped design; the click handler sets it just before sendLike, and
     * it is read once when each LikeTask is constructed.
     */
    String designId;
    /**
     * Number of liked designs. It starts from the Intent extra and moves by one on each tap; 10 or
     * more unlocks the done button.
     */
    int likeCount;

    /**
     * Parallel arrays: index i of each describes the same design, and showThumbnails walks
     * designIds.length entries of all three.
     */
    String [] designIds = null;
    String [] thumbnails = null;
    String [] isLikeFlags = null;

    /**
     * Comma-joined accumulators that LoadDesignsTask appends to; they must be emptied before a
     * reload, as the refresh handler does, or old entries stay at the front.
     */
    String designIdList = "";
    String thumbnailList = "";
    String isLikeList = "";

    @Override
    public void onBackPressed() {
        // Same exit as the close button, with the same slide-out animations.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.sub_menu_center_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_like_pick);

        overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.mainmenu_slide_left);

        // 앱의 화면 사이즈를 구한다.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        // 팝업 윈도우의 너비를 앱 화면의 가로사이즈로 적용한다.
        getWindow().getAttributes().width = screenWidth;
        // 팝업 윈도우의 높이를 앱 화면의 세로사이즈 - 90 으로 적용한다.
        getWindow().getAttributes().height = screenHeight - 90;
        getWindow().setGravity(Gravity.BOTTOM); // 창을 아래쪽에 배치한다.

        // 로딩 프로그래스바 정의
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);
        progressLayout.setVisibility(View.VISIBLE);

        // 창 닫기 버튼
        closeButton = (Button) findViewById(R.id.like_pick_close_btn);
        closeButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.sub_menu_center_to_bottom);
        });

        // 창 완료 버튼
        doneButton = (TextView) findViewById(R.id.like_pick_done_btn);
        doneButton.setOnClickListener(v -> {
            // Below 10 likes the activity stays open and only a toast is shown.
            if(likeCount >= 10) {
                // ForYou 화면을 다시 연다
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                startActivity(new Intent(Like_Pick.this, ForYou.class));
            }
            else
            {
                // 만약 10개를 담지 않았을 경우, 메세지를 띄운다.
                Toast.makeText(Like_Pick.this, R.string.foryou_like_pick_more_toast, Toast.LENGTH_SHORT).show();
            }
        });

        // 디자인 리스트를 담는 레이아웃
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);

        // 인텐트에서 좋아요 개수 받아오기
        Intent intent = getIntent();
        // Requires the Intent to carry like_count as a decimal string. Missing extras or a missing
        // key throw a NullPointerException, and non-numeric text throws a NumberFormatException.
        likeCountBuffer = new StringBuffer(intent.getExtras().getString("like_count"));
        likeCountText = likeCountBuffer.toString();
        // Example: a count of 7 gives the plain background and the more string followed by ( 7/10
        // ); 10 or more switches to the done background and done text.
        likeCount = Integer.parseInt(likeCountText);

        // 좋아요 버튼 초기화
        if(likeCount >= 10) {
            doneButton.setBackgroundResource(R.drawable.edge_round_like_pick_select_done);
            doneButton.setText(getString(R.string.foryou_like_pick_done)+" ( "+ likeCountText + "/10 )");
        } else {
            doneButton.setBackgroundResource(R.drawable.edge_round_like_pick_select);
            doneButton.setText(getString(R.string.foryou_like_pick_more)+" ( "+ likeCountText + "/10 )");
        }

        // 새로고침 버튼
        refreshButton = (TextView) findViewById(R.id.foryou_like_pick_refresh_btn);
        // Arrays and joined strings are reset together because LoadDesignsTask appends to the
        // strings. The spinner stays up until showThumbnails hides it.
        refreshButton.setOnClickListener(v -> {
            // 새로고침 구성: 이미지 로딩 중으로 변경
            progressLayout.setVisibility(View.VISIBLE);
            // 리스트 초기화
            designIds = null;
            thumbnails = null;
            isLikeFlags = null;
            designIdList = "";
            thumbnailList = "";
            isLikeList = "";
            listLayout.removeAllViews();
            loadDesigns();
        });

        // 디자인리스트 호출
        loadDesigns();
    }

    // 좋아요 전송
    private class LikeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Initialised inside new LikeTask() in sendLike, on the UI thread right after the tap set
         * designId, so later taps cannot change what this task posts.
         */
        private final String likedDesignId = designId;

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the designId that was current when the task was queued. The same
            // request is sent whether the like was added or removed.
            HttpURLConnection conn = null;
            try {
                // 작업 URL
                String address = StartApp.apiUrl + "/app/designs/like";

                // HTTPURLConnection 생성
                URL url = new URL(address);
                conn = (HttpURLConnection) url.openConnection();

                // Connection세팅
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true); // 서버로부터 응답 수신 시
                conn.setDoOutput(true); // 서버로 데이터 전송 시
                conn.setRequestMethod("POST"); // 데이터 전송 Method POST 사용
                conn.setRequestProperty("Content-Type", "application/json");
                // The access token is read from MainMenu when the request is built and sent as a
                // bearer token.
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // JSON으로 변경한다.
                JSONObject sendObject= new JSONObject();
                // The body is one JSON object whose only key is designId.
                sendObject.put("designId", likedDesignId);

                // 값 보내기
                OutputStreamWriter outPutStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outPutStreamWriter);
                writer.write(sendObject.toString()); // 바디 데이터 정보를 입력
                writer.flush();

                // 쿠키 저장
                CookieManager cm = CookieManager.getInstance();
                cm.flush();

                // 응답 확인
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                // getInputStream sends the buffered body and waits for the reply. Any failure here
                // or above is only logged, so the like shown on screen stays toggled.
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                reader.close();
                writer.close();
            }
            catch (Exception ex) {
                Log.e("TEST", "ForYou -> Like_Pick -> img_like : " + ex);
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    // 좋아요 버튼을 눌렀을 경우
    private void sendLike() {
        LikeTask task = new LikeTask();
        task.execute((Void) null, (Void) null, (Void) null);
    }

    // 디자인리스트 호출
    private class LoadDesignsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the UI thread: it downloads the list and splits it into the three arrays, then
         * passes drawing to the UI thread, since views may only be touched there.
         */
        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // 작업 URL
                String address = StartApp.apiUrl + "/app/designs/init";

                // HTTPURLConnection 생성
                URL url = new URL(address);
                conn = (HttpURLConnection) url.openConnection();

                // Connection세팅
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);// 서버로부터 응답 수신 시
                conn.setRequestMethod("GET"); // Connection Method GET 사용
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // 응답 확인
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                reader.close();

                // 응답 값 확인
                Log.e("TEST", "ForYou -> Like_Pick -> img_list_setup : " + builder.toString());

                // JSONObject로 변경
                JSONObject response = new JSONObject(builder.toString());
                // responseObject is read as text and parsed again, so it may arrive either as a
                // nested object or as a JSON string. It must hold a contents array whose entries
                // supply designId, thumbnail and isLike.
                JSONObject responseObject = new JSONObject(response.getString("responseObject"));
                JSONArray contents = responseObject.getJSONArray("contents");
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject item = contents.getJSONObject(i);
                    designIdList += item.getString("designId") + ",";
                    thumbnailList += item.getString("thumbnail") + ",";
                    // getString turns a JSON boolean into the text true or false, which is what
                    // showThumbnails compares against.
                    isLikeList += item.getString("isLike") + ",";
                }
                // ","(콤마) 기준으로 나누어 배열로 만든다
                designIds = designIdList.isEmpty() ? new String[0] : designIdList.split(",");
                // For each list, the empty check matters because splitting an empty string yields
                // one empty element. split drops the trailing comma, so a,b, becomes two entries.
                thumbnails = thumbnailList.isEmpty() ? new String[0] : thumbnailList.split(",");
                isLikeFlags = isLikeList.isEmpty() ? new String[0] : isLikeList.split(",");

                // 리스트 채우기
                runOnUiThread(() -> {
                    // 디자인 리스트 화면에 불러오기
                    showThumbnails();
                });

            }
            catch (Exception ex){
                // 실패할 경우 토스트를 띄우고 창을 닫는다
                Log.e("TEST", "ForYou -> Like_Pick -> img_list_setup : " + ex);
                // Any network or parsing error lands here. After the toast, MainMenu's current
                // activity and screen are set to the main menu activity and screen 0, and this
                // activity closes.
                runOnUiThread(() -> {
                    Toast.makeText(Like_Pick.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
                    MainMenu.currentActivity = MainMenu.mainMenuActivity;
                    MainMenu.currentScreen = "0";
                    finish();
                    overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                });
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    // 디자인리스트 호출
    private void loadDesigns() {
        LoadDesignsTask task = new LoadDesignsTask();
        task.execute((Void) null, (Void) null, (Void) null);
    }

    // 디자인 리스트 화면에 불러오기
    public void showThumbnails() {
        // 이미지를 만들어서 그만큼 버튼이랑 컴포넌트, 레이아웃 구성
        Log.e("TEST", "ForYou -> Like_Pick -> img_button_list 개수 : " + thumbnails.length);

        // 이미지 목록 화면 구성
        for (int i = 0; i < designIds.length; i++) {

            // 리스트 구성 부분
            LikePickItemView itemView = new LikePickItemView(getApplicationContext());
            // Each pass adds a LikePickItemView and then finds its parts by layout id. Those parts
            // are renumbered to i + 1 straight away, so earlier rows no longer match the layout
            // ids and the next pass reaches the newly added row.
            listLayout.addView(itemView);

            // 이미지 컴포넌트
            RelativeLayout img_box = findViewById(R.id.img_box);
            img_box.setId(i + 1);
            ImageView iv = findViewById(R.id.img_box_img);
            iv.setId(i + 1);
            // Glide loads the thumbnail URL into the row's image with DiskCacheStrategy.ALL,
            // caching both the downloaded data and the decoded image.
            RequestBuilder<Drawable> thumbnailRequest = com.bumptech.glide.Glide.with(getApplicationContext()).load(thumbnails[i]);
            thumbnailRequest.thumbnail(0.02f);
            thumbnailRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);

            // 좋아요 컴포넌트
            RelativeLayout img_box_like_pick_img = findViewById(R.id.img_box_like_pick_img);
            img_box_like_pick_img.setId(i + 1);
            img_box_like_pick_img.setVisibility(View.GONE);

            // 좋아요 Flag 확인
            if (isLikeFlags[i].equals("true")){
                img_box_like_pick_img.setVisibility(View.VISIBLE);
            } else {
                img_box_like_pick_img.setVisibility(View.GONE);
            }

            // Copied to an effectively final local so the click lambda can capture the index.
            int finalI = i;
            img_box.setOnClickListener(view -> {
                // Toggle: a liked design is unliked and the count drops by one; otherwise it is
                // liked and the count rises. The flag array is updated in place, so the next tap
                // sees the new state.
                if (isLikeFlags[finalI].equals("true")){

                    // 좋아요 삭제
                    likeCount--;
                    isLikeFlags[finalI] = "false";
                    img_box_like_pick_img.setVisibility(View.GONE);

                } else {
                    // 좋아요 추가
                    likeCount++;
                    isLikeFlags[finalI] = "true";
                    img_box_like_pick_img.setVisibility(View.VISIBLE);

                }

                // 좋아요 버튼 변경
                if(likeCount >= 10) {
                    doneButton.setBackgroundResource(R.drawable.edge_round_like_pick_select_done);
                    doneButton.setText(getString(R.string.foryou_like_pick_done)+" ( "+ likeCount + "/10 )");
                } else {
                    doneButton.setBackgroundResource(R.drawable.edge_round_like_pick_select);
                    doneButton.setText(getString(R.string.foryou_like_pick_more)+" ( "+ likeCount + "/10 )");
                }

                // 좋아요 눌렀을 때, 서버에 기록 보내기
                designId = designIds[finalI];
                // Each tap starts its own background request, so rapid taps send one request
                // apiece.
                sendLike();

            });
        }
        // 로딩 레이아웃 비활성화
        progressLayout.setVisibility(View.GONE);
    }
}
