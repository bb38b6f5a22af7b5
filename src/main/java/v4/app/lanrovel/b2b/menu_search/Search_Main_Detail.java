/*
 * Shows one category's designs as a scrolling list that loads page by page from the server, with
 * like, enlarge, rotate, print, add-to-group, delete and report actions on each item. onCreate
 * reads the category from the intent, starts the group list load and requests the first page;
 * scrolling near the bottom requests the next page. Each page's JSON is appended to
 * comma-terminated buffers, which are split into parallel arrays indexed by item position.
 * renderImageList then builds views for the new page only. Row listeners and background tasks
 * share those arrays and fields such as selected_img_idx, page and mark_screen_open.
 */
package v4.app.lanrovel.b2b.menu_search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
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

/**
 * Fields hold the views looked up once in onCreate, the per-item parallel arrays and their comma
 * buffers, and the paging and overlay state shared by the listeners, the render method and the
 * background tasks.
 */
public class Search_Main_Detail extends Activity
{
    //전역 변수
    public static TextView list_name_txt;
    Button lists_back_btn;
    LinearLayout P_mylist_list;
    ScrollView lists_list_scroll;
    ImageView Lists_screen_block;
    /**
     * Set from the default display's height each time window focus changes, and 0 until the first
     * such call.
     */
    public static int screen_height;
    RelativeLayout lists_online_background;
    LinearLayout lists_bottom_menu_group;
    RelativeLayout lists_img_modify_add_group;
    RelativeLayout lists_img_modify_delete_n_report_group;
    RelativeLayout img_box_big_group;
    ImageView lists_img_modify_delete_n_report_btn;
    Button img_box_big_close;
    ImageView img_box_big_img;
    TextView lists_img_modify_delete_n_report_txt;
    /**
     * Filled together by LoadGroupListTask, with each id at the same position as its name; null
     * until the first successful load, which the add-to-group tap checks for.
     */
    public static String[] group_list_id_setup;
    public static String[] group_list_name_setup;
    String my_designLiked_id;
    Runnable likeRevert; // set by the heart tap; restores the row if the like request fails
    RelativeLayout progressbar_layout_imgloading;

    /**
     * Id of the item whose menu button was last tapped; delete, report and add-to-group all send
     * it as designId.
     */
    String selected_img_idx;
    /**
     * Group id picked in the add-to-group dialog; AddToListTask puts it into the URL path.
     */
    String group_new_idx;
    /**
     * The tapped item's isCreator value; "true" makes the menu action delete the design, and any
     * other value makes it a report.
     */
    String me_design_upload;

    /**
     * Values in use: "1" while the enlarged image overlay is shown, "2" while the bottom item menu
     * is shown, "0" when neither is; the back key and the dim layer read it to close the right
     * one.
     */
    String mark_screen_open = "0"; //단말기에 오픈된 ViewGroup을 기록하기 위한 변수

    /**
     * Built from the intent extras category_id and category_name; the _result strings are what the
     * URL builder and the title use.
     */
    StringBuffer category_idx;
    String category_idx_result;
    StringBuffer category_Nm;
    String category_nm_result;

    /**
     * Parallel arrays indexed by item position across all loaded pages. Each is filled from the
     * JSON field of the same meaning in LoadImageListTask.
     */
    String[] img_id_setup = null;
    String[] img_description_setup = null;
    String[] img_file_setup = null;
    String[] img_thumbnail_setup = null;
    String[] img_filename_setup = null;
    String[] category_name_setup = null;
    String[] username_setup = null;
    String[] profile_img_setup = null;
    String[] img_like_state_setup = null;
    String[] img_blind_setup = null;
    String[] designer_setup = null;
    String[] img_adult_setup = null;
    String[] img_total_like_setup = null;
    String[] img_width_setup = null;
    String[] img_height_setup = null;
    String[] img_tags_setup = null;
    String[] img_rotate_setup = null;
    String[] img_design_belong_to_me = null;

    /**
     * Comma-terminated buffers that gain one entry per item on every page; only the reload after a
     * delete empties them. Each is split into the array of the same meaning above.
     */
    String S_img_idx = "";
    String S_img_des = "";
    String S_img_file= "";
    String S_img_thumbnail = "";
    String S_img_filename = "";
    String S_category_name = "";
    String S_username = "";
    String S_profile_img = "";
    String S_img_like_state = "";
    String S_img_blind = "";
    String S_designer = "";
    String S_img_adult = "";
    String S_total_like = "";
    String S_img_width = "";
    String S_img_height = "";
    String S_tags = "";
    String S_rotate = "";
    String S_design_belong_to_me = "";


    /**
     * Elapsed-realtime of the last accepted print tap; the print listener ignores taps less than
     * 2000 ms after it.
     */
    private long mLastClickTime = 0;  // 중복 클릭 방지

    int scroll_load = 0; //스크롤이 다했는지 아닌지를 기록하는 변수. 0 : 스크롤중이지 않음(재서버콜 가능), 1: 스크롤이 다돔(재서버콜 불가능)
    boolean page_loading = false; // true while a page request is in flight
    /**
     * Advanced only in renderImageList after a page that had content, so the first item of the
     * next page sits at page * MainMenu.pageSize in the arrays.
     */
    int page = 0;  //페이지 번호를 기록하는 변수. 서버콜을 할때마다 +1


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main_detail);
        // Slides this screen in from the right; every exit path uses the matching slide-out pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        MainMenu.currentActivity=Search_Main_Detail.this;
        MainMenu.currentScreen="search_main_detail";

        Search_Main.searchMode = "100";

        Intent target = getIntent();
        // Both extras must be present, because a missing one makes new StringBuffer(null) throw
        // before any view is set up.
        category_idx = new StringBuffer(target.getExtras().getString("category_id"));
        category_idx_result = category_idx.toString();
        category_Nm = new StringBuffer(target.getExtras().getString("category_name"));
        category_nm_result = category_Nm.toString();




        lists_online_background = (RelativeLayout)findViewById(R.id.lists_online_background);
        // Started early so group_list_name_setup is usually filled before the add-to-group dialog
        // opens; until then that dialog shows a toast and starts another load.
        group_list_setup();
        progressbar_layout_imgloading = findViewById(R.id.progressbar_layout_imgloading);


        Log.e("TEST","Search_Main_Detail -> 시작");

        lists_back_btn = (Button)findViewById(R.id.lists_back_btn);
        // Hands the current-screen markers back to the main menu and finishes. Unlike the back
        // key, it closes the screen even while an overlay is open.
        lists_back_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "top_search";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
        }});



        P_mylist_list = (LinearLayout)findViewById(R.id.P_mylist_list);
        lists_list_scroll = (ScrollView)findViewById(R.id.lists_list_scroll);
        lists_list_scroll.setOnScrollChangeListener(new ScrollView.OnScrollChangeListener() { public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY){
            // Fires within 50 px of the bottom of the content: for content 3000 px tall in a 1000
            // px view, this happens once scrollY passes 1950.
            if(lists_list_scroll.getScrollY() > lists_list_scroll.getChildAt(0).getBottom() - lists_list_scroll.getHeight() - 50){ //50px 이내 접근하면 실행
                // scroll_load latches after one trigger until the user scrolls back above that
                // band, and page_loading blocks a second request while one is still pending.
                if(scroll_load == 0 && !page_loading)
                {
                    scroll_load = 1;
                    img_list_setup(); //스크롤이 끝까지 내렸으면 새로운 카테고리 목록 서버로부터 콜
                }
            }
            else
            {
                scroll_load = 0; //스크롤이 내려가는 중이면 리스트 서버콜을 하지 않음.
            }

        }});

        Lists_screen_block = (ImageView)findViewById(R.id.Lists_screen_block);
        Lists_screen_block.setVisibility(View.GONE);
        // A tap on the dim layer closes the overlay that mark_screen_open names and then hides the
        // layer; with no overlay marked, it only resets the mark and leaves the layer as it is.
        Lists_screen_block.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            if(mark_screen_open.equals("1"))
            {
                mark_screen_open = "0";
                img_box_big_group.setVisibility(View.GONE);
            }
            else if(mark_screen_open.equals("2"))
            {
                mark_screen_open = "0";
                Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
                lists_bottom_menu_group.startAnimation(ani);
                lists_bottom_menu_group.setVisibility(View.GONE);
            }
            else
            {
                mark_screen_open = "0";
                return;
            }

            Lists_screen_block.setVisibility(View.GONE);

        }});

        list_name_txt = (TextView)findViewById(R.id.lists_list_name);

        list_name_txt.setText(category_nm_result);



        lists_bottom_menu_group = (LinearLayout)findViewById(R.id.lists_bottom_menu_group);
        lists_bottom_menu_group.setVisibility(View.GONE);

        //리스트 그룹에 추가
        lists_img_modify_add_group = (RelativeLayout)findViewById(R.id.lists_img_modify_add_group);
        // Closes the bottom menu, then offers the user's groups as a single-choice list; the item
        // being added is selected_img_idx, set by the row's menu tap.
        lists_img_modify_add_group.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            mark_screen_open = "0";

            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            lists_bottom_menu_group.startAnimation(ani);
            lists_bottom_menu_group.setVisibility(View.GONE);

            Lists_screen_block.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(Search_Main_Detail.this, R.style.myDialog);
            builder.setTitle("Select Group");

            // Null means LoadGroupListTask has not succeeded yet, so another load starts and the
            // user has to tap again.
            if(group_list_name_setup == null)
            {
                Toast.makeText(Search_Main_Detail.this, "Please Refresh List." , Toast.LENGTH_SHORT).show();
                group_list_setup();
                return;
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.select_dialog_singlechoice);
            // 표시 할 목록을 그룹 이름 목록에서 불러옴.
            for(int i = 0; i < group_list_name_setup.length; i++)
            {
                adapter.add(group_list_name_setup[i]);
            }



            builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    try
                    {
                        String my_str = adapter.getItem(which);
                        // Maps the chosen name back to its id by value. With duplicate names the
                        // last matching id wins, and with no match group_new_idx keeps its earlier
                        // value.
                        for(int j = 0; j < group_list_name_setup.length; j++)
                        {
                            if(my_str.equals(group_list_name_setup[j]))
                            {
                                group_new_idx = group_list_id_setup[j];
                            }
                        }
                        add_img_to_list();
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(Search_Main_Detail.this, "Please Refresh List." , Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
        }});



        lists_img_modify_delete_n_report_group = (RelativeLayout)findViewById(R.id.lists_img_modify_delete_n_report_group);
        // me_design_upload was set by the same menu tap that opened this menu, so the action
        // always applies to that row's item.
        lists_img_modify_delete_n_report_group.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            mark_screen_open = "0";

            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            lists_bottom_menu_group.startAnimation(ani);
            lists_bottom_menu_group.setVisibility(View.GONE);

            Lists_screen_block.setVisibility(View.GONE);

            if(me_design_upload.equals("true")) //삭제일 경우
            {
                delete_my_single_design();
            }
            else //신고일 경우
            {
                reportImage();
            }
        }});

        lists_img_modify_delete_n_report_btn = (ImageView)findViewById(R.id.lists_img_modify_delete_n_report_btn);
        lists_img_modify_delete_n_report_txt = (TextView)findViewById(R.id.lists_img_modify_delete_n_report_txt);

        img_box_big_group = (RelativeLayout)findViewById(R.id.img_box_big_group);
        img_box_big_group.setVisibility(View.GONE);
        // A tap anywhere on the enlarged image group closes it, the same as the close button.
        img_box_big_group.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            mark_screen_open = "0";
            img_box_big_group.setVisibility(View.GONE);
            Lists_screen_block.setVisibility(View.GONE);

        }});
        img_box_big_img = (ImageView)findViewById(R.id.img_box_big_img);
        img_box_big_close = (Button)findViewById(R.id.img_box_big_close);
        img_box_big_close.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            mark_screen_open = "0";
            img_box_big_group.setVisibility(View.GONE);
            Lists_screen_block.setVisibility(View.GONE);

        }});


        // Requests the first page at page 0; later pages come from the scroll listener.
        img_list_setup();


    } //oncreate닫기


    //화면 높이에 맞춰 배경 높이 설정
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus gain and loss, and each time sets the background's height to the
        // full display height.
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_height = size.y;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screen_height);
        lists_online_background.setLayoutParams(params);



    }





    ///////서버로부터 이미지 list 가져와서 처리하는 함수 ///////////////
    private void img_list_setup()
    {
        // page_loading is set before the task starts, so the scroll listener cannot start an
        // overlapping request. execute() uses AsyncTask's shared serial executor, so this task
        // queues behind any other task still running.
        page_loading = true;
        LoadImageListTask networkTask = new LoadImageListTask();
        networkTask.execute();
    }

    // Splits a buffer of comma-terminated entries, keeping empty entries.
    private static String[] split_entries(String buffer)
    {
        // For "a,b," the split with limit -1 gives ["a","b",""], and copyOf drops the last piece
        // to give ["a","b"]; "" gives [""] and then an empty array. Every entry must end with a
        // comma, because the last piece is always dropped.
        String[] parts = buffer.split(",", -1);
        return java.util.Arrays.copyOf(parts, parts.length - 1);
    }


    /**
     * Fetches the page that page currently names and appends it to the buffers. On the UI thread
     * it then renders the new items, and renderImageList advances page.
     */
    private class LoadImageListTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                URL url = null;

                // The category id "11" selects the popular path and "12" the recent path; any
                // other id goes into the categories path. Each request asks for MainMenu.pageSize
                // items at the current page.
                if (category_idx_result.equals("11")) {
                    Log.e("TEST", "Search_Main - > Category_name : " + category_Nm);
                    url = new URL(StartApp.serverCode + "/app/images/popular?size=" + MainMenu.pageSize + "&page=" + page);

                } else if (category_idx_result.equals("12")) {
                    Log.e("TEST", "Search_Main - > Category_name : " + category_Nm);
                    url = new URL(StartApp.serverCode + "/app/images/recent?size=" + MainMenu.pageSize + "&page=" + page);
                } else {
                    url = new URL(StartApp.serverCode + "/app/categories/" + category_idx_result + "?size=" + MainMenu.pageSize + "&page=" + page);
                }

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("content-type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);


                StringBuffer sb = new StringBuffer();
                // The reader is closed and the connection dropped even when reading fails. An HTTP
                // error status makes getInputStream throw, which ends in the catch below.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)))
                {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }
                finally
                {
                    con.disconnect();
                }
                String result = sb.toString();
                Log.e("TEST", "Search_Main_Detail -> img_list_setup 이미지 정보 : " + result);


                JSONObject jsonObject = new JSONObject(result);

                // getString throws on a missing key, which also lands in the catch and closes the
                // screen. isSafeMode is stored in MainMenu and later decides whether adult items
                // get the cover.
                String has_content = jsonObject.getString("hasContent");

                MainMenu.isSafeMode = jsonObject.getString("isSafeMode");
                // No more content: only the spinner and the loading flag are cleared. page does
                // not change, so a later scroll to the bottom requests the same page again.
                if (has_content.equals("false"))
                {

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            progressbar_layout_imgloading.setVisibility(View.GONE);
                            page_loading = false;
                        }
                    });
                }
                else //다음페이지가 있으면 실행
                {


                    JSONArray jsonArray = jsonObject.getJSONArray("content");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        // Every field goes into its own buffer in the same order, so entry n of
                        // every buffer belongs to item n.
                        S_img_idx += item.getString("imageId") + ",";  //이미지 index 값


                        //server Desgin comma 처리
                        String description = item.getString("description");
                        if (description.equals("")) {
                            description = " ";
                        }
                        // Commas are replaced so the entry count holds: "red, blue" is stored as
                        // "red  blue". An empty description is stored as a single space.
                        S_img_des += description.replace(",", " ") + ","; //이미지 description 값
                        S_img_file += item.getString("skonPath") + ","; //이미지 파일 정보값
                        S_img_thumbnail += item.getString("thumbnailPath") + ","; //이미지 썸네일 값
                        S_img_filename += item.getString("filename") + ","; //이미지 파일명 값
                        S_category_name += item.getString("categoryName") + ","; //카테고리 이름 값
                        S_username += item.getString("username") + ","; //유저 이름 값
                        S_profile_img += item.getString("profileImagePath") + ","; //유저 profile 이미지 값
                        S_img_like_state += item.getString("isLike") + ","; //이미지 like on/off 값
                        S_img_blind += item.getString("isBlind") + ","; //이미지 blind 여부
                        S_designer += item.getString("isDesigner") + ","; //디자이너 여부
                        S_img_adult += item.getString("isAdult") + ","; //성인 이미지 여부
                        S_total_like += item.getString("totalLike") + ","; //총 좋아요 수
                        S_img_width += item.getString("widthMm") + ","; //이미지 가로 mm 단위
                        S_img_height += item.getString("heightMm") + ","; //이미지 세로 mm 단위
                        // A tags value of ["cat","dog"] becomes cat,dog and then "#cat" plus
                        // marker plus "#dog" plus marker. An empty list [] becomes "", which
                        // yields "#acmesystemtag", the value renderImageList treats as no tags.
                        String my_tags_before = item.getString("tags").replace("[", "");
                        String my_tags_null = my_tags_before.replace("]", "");
                        String my_tags_trans = my_tags_null.replace("\"", "");
                        String[] tag_split = my_tags_trans.split(",");


                        for (int t = 0; t < tag_split.length; t++) {
                            tag_split[t] = "#" + tag_split[t] + "acmesystemtag";
                            S_tags += tag_split[t];
                        }
                        S_tags += ",";

                        S_rotate += "N,"; //이미지 방향은 항상 정방향(N)으로 설정
                        S_design_belong_to_me += item.getString("isCreator") + ","; //이미지가 내가 만든건지 아닌지 표시
                    }

                    // The old like, total and rotation arrays are kept, together with how many
                    // items they covered, before the arrays are rebuilt.
                    String[] kept_like_state = img_like_state_setup;
                    String[] kept_total_like = img_total_like_setup;
                    String[] kept_rotate = img_rotate_setup;
                    int kept_count = img_id_setup == null ? 0 : img_id_setup.length;
                    // split_entries keeps empty entries and drops only what follows the final
                    // ",", so "a,," gives ["a",""], one element per item.
                    img_id_setup = split_entries(S_img_idx);
                    img_description_setup = split_entries(S_img_des);
                    img_file_setup = split_entries(S_img_file);
                    img_thumbnail_setup = split_entries(S_img_thumbnail);
                    img_filename_setup = split_entries(S_img_filename);
                    category_name_setup = split_entries(S_category_name);
                    username_setup = split_entries(S_username);
                    profile_img_setup = split_entries(S_profile_img);
                    img_like_state_setup = split_entries(S_img_like_state);
                    img_blind_setup = split_entries(S_img_blind);
                    designer_setup = split_entries(S_designer);
                    img_adult_setup = split_entries(S_img_adult);
                    img_total_like_setup = split_entries(S_total_like);
                    img_width_setup = split_entries(S_img_width);
                    img_height_setup = split_entries(S_img_height);
                    img_tags_setup = split_entries(S_tags);
                    img_rotate_setup = split_entries(S_rotate);
                    img_design_belong_to_me = split_entries(S_design_belong_to_me);
                    // Like and rotation changes on items already shown live only in the arrays,
                    // so they are carried over into the rebuilt ones.
                    for (int k = 0; k < kept_count; k++)
                    {
                        img_like_state_setup[k] = kept_like_state[k];
                        img_total_like_setup[k] = kept_total_like[k];
                        img_rotate_setup[k] = kept_rotate[k];
                    }


                    // Rendering and clearing page_loading both run on the UI thread, and the flag
                    // is cleared only after the new rows exist.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {



                            //이미지 목록 생성
                            renderImageList();
                            page_loading = false;
                        }
                    });
                }


            }
            catch (Exception e)
            {
                // Any failure here, network or parsing, ends in a toast and closes the screen,
                // handing the screen markers back to the main menu.
                Log.e("TEST","Search_Main_Detail -> img_list_setup : " + e);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(Search_Main_Detail.this, R.string.toast_list_call_error, Toast.LENGTH_LONG).show();
                        MainMenu.currentActivity = MainMenu.mainMenuActivity;
                        MainMenu.currentScreen = "0";
                        finish();
                        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                    }
                });
            }
            return null;
        }
    }


    //이미지 리스트 블로그 처리
    public void renderImageList() {

        // Builds views from page * pageSize to the end of the arrays, which covers only the page
        // just loaded. Example: with pageSize 10, page 1 and 17 items, it renders indexes 10 to
        // 16.
        Log.e("TEST", "Search_Main_Detail -> img_button_list 개수 : " + img_thumbnail_setup.length);
        progressbar_layout_imgloading.setVisibility(View.VISIBLE);

        for(int i = (page * MainMenu.pageSize); i < img_id_setup.length; i++)
        {
            final int idx = i;

            final DesignItemView img_box = new DesignItemView(getApplicationContext());
            // The box is added before its children are looked up. findViewById on the activity
            // returns the first view that still has the layout id, and each child is renamed to i
            // + 1 right after lookup, so the next lookup can only reach the box just added.
            P_mylist_list.addView(img_box);

            //이미지 상자 처리
            RelativeLayout set_img_box_layout = (RelativeLayout)findViewById(R.id.img_box);
            set_img_box_layout.setId(i + 1);

            //커스텀 직사각형 사이즈를 img_box의 히터를 인식해서 설정해 줌.
            final RelativeLayout img_creator_block_safebox = (RelativeLayout)findViewById(R.id.img_box_safebox);
            img_creator_block_safebox.setId(i + 1);
            final RelativeLayout finalImg_creator_block_safebox = img_creator_block_safebox;
            // This listener stays until the box is detached, so it runs on every layout pass while
            // the box is shown. A pass resizes the
            // cover to the box's height only when it differs: setting it unchanged would ask for
            // another layout, endlessly.
            final ViewTreeObserver.OnGlobalLayoutListener safebox_layout_listener = new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout()
                {
                    if (finalImg_creator_block_safebox.getLayoutParams().height == set_img_box_layout.getHeight()) {
                        return;
                    }
                    android.widget.RelativeLayout.LayoutParams params=
                            new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, set_img_box_layout.getHeight());

                    finalImg_creator_block_safebox.setLayoutParams(params);

                }
            };
            set_img_box_layout.getViewTreeObserver().addOnGlobalLayoutListener(safebox_layout_listener);
            set_img_box_layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(safebox_layout_listener);
                }
            });
            // Setting a listener makes the cover clickable, so taps on it are consumed and do not
            // reach the image beneath.
            img_creator_block_safebox.setOnClickListener(new View.OnClickListener() { public void onClick(View v){


            }});

            RelativeLayout img_box_safebox_unlock = (RelativeLayout)findViewById(R.id.img_box_safebox_unlock_btn_group);
            img_box_safebox_unlock.setId(i + 1);
            // The unlock button opens Setting_User_Check on top of this screen.
            img_box_safebox_unlock.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
                user_identity_check_page(v);
            }});

            //프로필 이미지 처리
            ImageView profile_img_view = (ImageView)findViewById(R.id.profile_img);
            profile_img_view.setId(i + 1);

            // thumbnail(0.02f) first loads a 2% size preview, and the memory cache is skipped.
            Glide.with(getApplicationContext())
                    .load(profile_img_setup[i])
                    .thumbnail(0.02f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(profile_img_view);


            TextView username_txt = (TextView)findViewById(R.id.profile_username);
            username_txt.setId(i + 1);
            username_txt.setText(username_setup[i]);


            Button lists_img_modify_btn = (Button)findViewById(R.id.lists_img_modify_btn);
            lists_img_modify_btn.setId(i + 1);
            // Records which item the bottom menu acts on and whether the user created it. It then
            // slides the menu up with the delete or report icon and label to match; idx is this
            // row's array position.
            lists_img_modify_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){

                try
                {
                    selected_img_idx = img_id_setup[idx];

                    me_design_upload = img_design_belong_to_me[idx];

                    mark_screen_open = "2";


                    Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
                    lists_bottom_menu_group.startAnimation(ani);
                    lists_bottom_menu_group.setVisibility(View.VISIBLE);



                    Lists_screen_block.setVisibility(View.VISIBLE);

                    if(me_design_upload.equals("true")) //내가 만든 디자인일 때
                    {
                        lists_img_modify_delete_n_report_btn.setBackgroundResource(R.mipmap.lists_img_delete_btn);
                        lists_img_modify_delete_n_report_txt.setText(R.string.lists_image_modify_delete);
                    }
                    else
                    {
                        lists_img_modify_delete_n_report_btn.setBackgroundResource(R.mipmap.lists_img_report_btn);
                        lists_img_modify_delete_n_report_txt.setText(R.string.lists_image_modify_report);
                    }


                }
                catch (Exception e)
                {

                    Toast.makeText(Search_Main_Detail.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
                }
            }});

            //이미지 처리 img
            ImageView img_box_img = (ImageView)findViewById(R.id.img_box_img);
            img_box_img.setId(i + 1);

            Glide.with(getApplicationContext())
                    .load(img_thumbnail_setup[i])
                    .thumbnail(0.02f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(img_box_img);

            // Loads the thumbnail path, not the file path, into the single enlarged view that all
            // rows share, then shows it with the dim layer.
            img_box_img.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
                mark_screen_open = "1";

                img_box_big_group.setVisibility(View.VISIBLE);


                Lists_screen_block.setVisibility(View.VISIBLE);

                Glide.with(getApplicationContext())
                        .load(img_thumbnail_setup[idx])
                        .thumbnail(0.02f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(img_box_big_img);


            }});

            //PKCL 모드일 때 흑백 처리
            if(MainMenu.deviceModel.equals("PKCL"))
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                img_box_img.setColorFilter(filter);
                img_box_big_img.setColorFilter(filter);
            }



            //img 좋하조 하트처리 txt 처리
            TextView img_box_total_like_set = (TextView)findViewById(R.id.img_box_total_like);
            img_box_total_like_set.setId(i + 1);

            // Only the texts "0" and "1" get "Like"; "2" or "1,200" get "Likes".
            if(img_total_like_setup[i].equals("0") || img_total_like_setup[i].equals("1"))
            {
                img_box_total_like_set.setText(img_total_like_setup[i] +" Like");
            }
            else
            {
                img_box_total_like_set.setText(img_total_like_setup[i] +" Likes");
            }


            //하트 버튼 설정
            ImageView set_img_box_heart_btn = (ImageView)findViewById(R.id.img_box_heart_btn);
            set_img_box_heart_btn.setId(i + 1);
            set_img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_off);
            // Any value other than "false" shows the heart as on.
            if(!img_like_state_setup[i].equals("false"))
            {
                set_img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_on);
            }



            set_img_box_heart_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){

                // The heart and count update before the request. A failed LikeDesignTask
                // restores them.
                int img_total_like = 0;
                String previousFlag = img_like_state_setup[idx];
                String previousTotal = img_total_like_setup[idx];

                //내가 현재 좋아요 하고 있으면 그걸 디스플레이 할 Total like의 카운트를 하나 내려준다.
                if(img_like_state_setup[idx].equals("false")) //좋아요 하지 않은 상태에서 좋아요 할 때
                {

                    img_like_state_setup[idx] = "true";
                    // 표시용 천 단위 구분자를 제거하고 숫자로 변환
                    img_total_like = Integer.parseInt(img_total_like_setup[idx].replaceAll("[^0-9-]", "")) + 1;
                    set_img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_on);
                }
                else //내가 특정 디자인을 좋아요 취소 할 때
                {

                    img_like_state_setup[idx] = "false";
                    // Unliking subtracts one from the same digits-only number, so "0" would become
                    // -1 here.
                    img_total_like = Integer.parseInt(img_total_like_setup[idx].replaceAll("[^0-9-]", "")) - 1;
                    set_img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_off);
                }


                // Example: "1,234" liked parses to 1234 and becomes 1235, which is formatted back
                // as "1,235" using the device locale's grouping.
                img_total_like_setup[idx] = NumberFormat.getInstance().format(img_total_like);
                if(img_total_like_setup[idx].equals("0") || img_total_like_setup[idx].equals("1"))
                {
                    img_box_total_like_set.setText(img_total_like_setup[idx] +" Like");
                }
                else
                {
                    img_box_total_like_set.setText(img_total_like_setup[idx] +" Likes");
                }

                // my_designLiked_id is a single shared field read by LikeDesignTask when it is created.
                my_designLiked_id = img_id_setup[idx];
                String likedId = my_designLiked_id;
                // The revert first checks that position idx still holds the same id, because a
                // reload after a delete can replace or shorten the arrays before the request
                // fails.
                likeRevert = () -> {
                    if (img_id_setup == null || idx >= img_id_setup.length || !img_id_setup[idx].equals(likedId)) {
                        return;
                    }
                    img_like_state_setup[idx] = previousFlag;
                    img_total_like_setup[idx] = previousTotal;
                    set_img_box_heart_btn.setBackgroundResource(previousFlag.equals("false") ? R.mipmap.like_btn_off : R.mipmap.like_btn_on);
                    img_box_total_like_set.setText(previousTotal + (previousTotal.equals("0") || previousTotal.equals("1") ? " Like" : " Likes"));
                };
                // The task is created at once, so it takes this tap's id and revert; a later tap
                // cannot change what an earlier request restores.
                like_design();


            }});

            //img make big 버튼 설정
            ImageView set_img_box_big_btn = (ImageView)findViewById(R.id.img_box_big_btn);
            set_img_box_big_btn.setId(i + 1);
            // Does the same as tapping the thumbnail: marks the overlay as "1" and loads the
            // thumbnail into the shared enlarged view.
            set_img_box_big_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){

                mark_screen_open = "1";

                img_box_big_group.setVisibility(View.VISIBLE);



                Lists_screen_block.setVisibility(View.VISIBLE);

                Glide.with(getApplicationContext())
                        .load(img_thumbnail_setup[idx])
                        .thumbnail(0.02f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(img_box_big_img);


            }});


            //img 이미지의 사이즈 h * w mm 단위 txt
            TextView img_box_img_size = (TextView)findViewById(R.id.img_box_img_size);
            img_box_img_size.setId(i + 1);
            // The text reads the height (heightMm) and then the width (widthMm).
            img_box_img_size.setText("Approx. H" + img_height_setup[i] + " * W" + img_width_setup[i] + " mm");


            //img 카테고리 txt
            TextView set_img_box_category = (TextView)findViewById(R.id.img_box_category);
            set_img_box_category.setId(i + 1);
            set_img_box_category.setText(category_name_setup[i]);
            // Items with isDesigner "true" get the artists background on the category label.
            if(designer_setup[i].equals("true")) //artists Design 표시줌
            {
                set_img_box_category.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
            }
            else
            {
                set_img_box_category.setBackgroundResource(R.drawable.edge_round_bg_category);
            }


            //img 설명 txt
            final TextView set_img_box_description = (TextView)findViewById(R.id.img_box_description);
            set_img_box_description.setId(i + 1);

            // "#acmesystemtag" is what an empty tag list produces; only then is the description
            // shown as plain text with no links.
            if(img_tags_setup[i].equals("#acmesystemtag")) //prink tag가 없는 경우
            {
                try
                {
                    set_img_box_description.setText(img_description_setup[i]);
                }
                catch (Exception e)
                {
                    set_img_box_description.setText("");
                }
            }
            else //prink tag가 있는 경우
            {
                // Splitting "#cat" plus marker plus "#dog" plus marker on the marker gives
                // ["#cat","#dog"], because String.split drops the trailing empty piece.
                String[] split_my_tag = img_tags_setup[i].split("acmesystemtag");
                Spannable span = Spannable.Factory.getInstance().newSpannable(img_description_setup[i]);
                String text = span.toString();

                int[] fixedPosition = new int[split_my_tag.length];
                try
                {
                    for(int k = 0; k < split_my_tag.length; k++)
                    {
                        // Each tag is found in the description. If it lands where an earlier tag
                        // already sits, the search resumes after that hit: in "#a x #a" with two
                        // "#a" tags, the second starts at 5 instead of 0.
                        int position = text.indexOf(split_my_tag[k]);
                        int lastPosition = position + split_my_tag[k].length();
                        for(int l = 0; l < k; l++)
                        {
                            if(position == fixedPosition[l])
                            {
                                position = text.indexOf(split_my_tag[k], lastPosition);
                                lastPosition =position + split_my_tag[k].length();
                                break;
                            }
                        }
                        fixedPosition[k] = position;
                        // The link text drops the leading "#", so the search runs with the bare
                        // tag.
                        String linkText = split_my_tag[k].substring(1);
                        final ClickableSpan cs = new ClickableSpan()
                        {
                            @Override
                            public void onClick(View textView)
                            {
                                // This relies on Search_Main's static keywordInput and searchButton views.
                                // The search runs there, and this screen closes.
                                Search_Main.keywordInput.setText(linkText);
                                Search_Main.searchButton.performClick();

                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds)
                            {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        // A tag not found in the description gives position -1, so setSpan throws
                        // and the catch below logs it before any text is set.
                        span.setSpan(cs, position, lastPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    }


                    set_img_box_description.setText(span);
                    // ClickableSpan taps are only delivered when LinkMovementMethod handles the
                    // TextView's touches.
                    set_img_box_description.setMovementMethod(LinkMovementMethod.getInstance());
                }
                catch (Exception e)
                {
                    Log.e("TEST","해당 이미지의 태그 이상으로 표시 안함 : " + e);
                }



            }


            //img 이미지 회전 버튼 txt
            final Button set_img_box_rotate_btn = (Button)findViewById(R.id.img_box_rotate_btn);
            set_img_box_rotate_btn.setId(i + 1);

            // The rotation is kept in img_rotate_setup so that the print handoff picks it up. The
            // next page load keeps it; a full reload after a delete resets every item to "N".
            set_img_box_rotate_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
                if(img_rotate_setup[idx].equals("N"))
                {
                    img_rotate_setup[idx] = "R";
                    img_box_img.setRotation(180);
                }
                else
                {
                    img_rotate_setup[idx] = "N";
                    img_box_img.setRotation(0);
                }


            }});



            RelativeLayout img_box_bottom_btn_group = (RelativeLayout)findViewById(R.id.img_box_bottom_btn_group);
            img_box_bottom_btn_group.setId(i + 1);

            //Prink button
            FrameLayout set_img_box_prink_btn = (FrameLayout)findViewById(R.id.img_box_prink_btn);
            set_img_box_prink_btn.setId(i + 1);
            // Hands the item's rotation, the file name with rotation suffix, the path and the id
            // to MainMenu's print fields. It then logs an analytics event and triggers MainMenu's
            // print button.
            set_img_box_prink_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v){

                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                {
                    return;
                }


                MainMenu.printRotation = img_rotate_setup[idx];
                // For example, filename "abc" rotated gives "abc_R".
                MainMenu.printFileName = img_filename_setup[idx] + "_" + MainMenu.printRotation;
                MainMenu.printSkonPath = img_file_setup[idx];
                MainMenu.printImageId = img_id_setup[idx];
                MainMenu.analytics.logEvent("Search_Category_Prink_" + img_id_setup[idx], MainMenu.analyticsParams);
                MainMenu.prinkButton.performClick();

                // The time is recorded only after a tap is accepted, so dropped taps do not extend
                // the 2000 ms window.
                mLastClickTime = SystemClock.elapsedRealtime();

            }});



            //blind 이미지는 하단 버튼 숨김
            if(img_blind_setup[idx].equals("true"))
            {
                img_box_bottom_btn_group.setVisibility(View.GONE);
            }

            //safe mode이고 성인 이미지이면 보호막 표시
            if(MainMenu.isSafeMode.equals("true") && img_adult_setup[idx].equals("true"))
            {
                img_creator_block_safebox.setVisibility(View.VISIBLE);
            }
            else
            {
                img_creator_block_safebox.setVisibility(View.GONE);
            }






        } //for 닫

        page = page + 1; //페이지 숫자 넘기기
        // Focus moves to the background, away from views in the rows just added.
        lists_online_background.requestFocus();

        // With pageSize 10, 25 items leave a remainder of 5 and hide the spinner; 20 items leave
        // it showing until a later load returns hasContent false.
        if((img_id_setup.length % MainMenu.pageSize) != 0) //마지막 페이지가 페이지 크기의 배수로 끝나지 않을 경우에만 로딩 표시 종료
        {
            progressbar_layout_imgloading.setVisibility(View.GONE);


        }

    }




    ////////내 그룹 목록 가져오기 //////////////
    private void group_list_setup()
    {
        // Runs LoadGroupListTask, which fills the group id and name arrays; the add-to-group
        // dialog reads them.
        LoadGroupListTask networkTask = new LoadGroupListTask();
        networkTask.execute();
    }


    private class LoadGroupListTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                URL url = null;

                // A GET to StartApp.apiUrl, while the image pages use StartApp.serverCode. The
                // list sits in the contents array of a responseObject value that is itself JSON
                // text.
                url = new URL(StartApp.apiUrl + "/app/lists/my-list?type=list");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStreamReader insReader = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(insReader);
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line).append("\n");
                }
                String result = sb.toString();


                Log.e("TEST","Search_Main_Detail -> 리스트 서버 수신 : " + result);

                JSONObject jsonObject = new JSONObject(result);
                String response_object_text = jsonObject.getString("responseObject");
                JSONObject response_object = new JSONObject(response_object_text);
                JSONArray group_lists = response_object.getJSONArray("contents");

                String mySetList_id = "";
                String mySetList_name = "";
                for(int i = 0; i < group_lists.length(); i ++)
                {
                    JSONObject group = group_lists.getJSONObject(i);
                    //liked design을 제외한 나머지 것만 가져오기 위해 설정
                    if(!group.getString("listName").equals("Liked Designs"))
                    {
                        mySetList_id += group.getString("listId") + ",";
                        // The names are joined with commas, so a comma inside a name would shift
                        // the names against the ids.
                        mySetList_name += group.getString("listName").replace(",", " ") + ",";
                    }
                }

                // Both splits drop trailing empty strings, so "3,5," gives ["3","5"]. With no
                // groups, both become [""], a single empty entry.
                group_list_id_setup = mySetList_id.split(",");
                group_list_name_setup = mySetList_name.split(",");
                //리스트 정상적으로 가져옴.




            }
            catch (Exception e)
            {
                // On failure the arrays keep their previous contents, and stay null if no load has
                // succeeded yet.
                Log.e("TEST","Search_Main_Detail -> group_list_setup : " + e);


                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(Search_Main_Detail.this, "Group Error." , Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }








    ///////////////////이미지 하트 관련 함수 ///////////////////
    private void like_design()
    {
        // Must be called right after the tap sets my_designLiked_id and likeRevert, because the
        // task copies both when it is constructed.
        LikeDesignTask networkTask = new LikeDesignTask();
        networkTask.execute();
    }

    private class LikeDesignTask extends AsyncTask<Void, Void, Void>
    {
        // Both are taken when the task is created, right after the tap sets them.
        private final String designId = my_designLiked_id;
        private final Runnable revert = likeRevert;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Posts {"designId": id}. The reply is read but not inspected, so the revert runs
                // only when an exception is thrown, including an HTTP error status from
                // getInputStream.
                URL url = new URL(StartApp.apiUrl + "/app/designs/like");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("designId", designId);



                // 서버로 값 전송

                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                // Flushes the WebView cookie store to persistent storage.
                android.webkit.CookieManager.getInstance().flush();

                StringBuffer sb = new StringBuffer();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
                {
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line).append("\n");
                    }
                }
                finally
                {
                    con.disconnect();
                }
            }
            catch (Exception e)
            {
                Log.e("TEST","Search_Main_Detail -> img_like : " + e);

                runOnUiThread(
                        () -> {
                            revert.run();
                            Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                );
            }
            return null;
        }
    }



    //내 디자인 삭제
    private void delete_my_single_design()
    {

        DeleteDesignTask networkTask = new DeleteDesignTask();

        networkTask.execute();

    }


    /**
     * Sends a DELETE whose JSON body carries selected_img_idx. On success it empties the list and
     * reloads from page 0; on failure it shows a toast and leaves the list as it was.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... Void)
        {
            try
            {
                URL url = new URL(StartApp.apiUrl + "/app/designs/delete");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("DELETE");
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);


                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selected_img_idx);

                // 서버로 값 전송
                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());

                PrintWriter writer = new PrintWriter(outStream);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                android.webkit.CookieManager.getInstance().flush();


                StringBuffer sb = new StringBuffer();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
                {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }
                finally
                {
                    con.disconnect();
                }


                        // The view list is cleared and the fields below are reset together on the
                        // UI thread, so rendering and taps never see them half reset.
                        // The loading flag is set first, so the scroll listener starts no page load of its own
                        // while the list is emptied and reloaded.
                        scroll_load = 1;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Rendered boxes are removed first, so the reload's page 0 render
                                // starts on an empty list. Because img_id_setup becomes null, the
                                // next load carries over no like or rotation changes.
                                P_mylist_list.removeAllViews();

                page = 0;
                img_id_setup = null;
                img_description_setup = null;
                img_file_setup = null;
                img_thumbnail_setup = null;
                img_filename_setup = null;
                category_name_setup = null;
                username_setup = null;
                profile_img_setup = null;
                img_like_state_setup = null;
                img_blind_setup = null;
                designer_setup = null;
                img_adult_setup = null;
                img_total_like_setup = null;
                img_width_setup = null;
                img_height_setup = null;
                img_tags_setup = null;
                img_rotate_setup = null;
                img_design_belong_to_me = null;

                S_img_idx = "";
                S_img_des = "";
                S_img_file= "";
                S_img_thumbnail = "";
                S_img_filename = "";
                S_category_name = "";
                S_username = "";
                S_profile_img = "";
                S_img_like_state = "";
                S_img_blind = "";
                S_designer = "";
                S_img_adult = "";
                S_total_like = "";
                S_img_width = "";
                S_img_height = "";
                S_tags = "";
                S_rotate = "";
                S_design_belong_to_me = "";

                // Sets page_loading and requests page 0 again using the buffers just emptied.
                img_list_setup();
                            }
                        });
            }
            catch (Exception e)
            {
                Log.e("TEST","Search_Main_Detail -> del_img : " + e);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }
    }








    ///////////////////이미지 내 그룹에 추가///////////////////
    private void add_img_to_list()
    {
        // Runs AddToListTask, which needs group_new_idx from the dialog and selected_img_idx from
        // the menu tap.
        AddToListTask networkTask = new AddToListTask();
        networkTask.execute();
    }

    private class AddToListTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The group id goes in the path. The design id comes from selected_img_idx, which the item
                // menu set.
                URL url = new URL(StartApp.apiUrl + "/app/lists/" + group_new_idx + "/add/design");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("designId", selected_img_idx);


                // 서버로 값 전송
                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                android.webkit.CookieManager.getInstance().flush();


                StringBuffer sb = new StringBuffer();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
                {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }
                finally
                {
                    con.disconnect();
                }
                String result = sb.toString();

                JSONObject response_json = new JSONObject(result);
                String JSONresult = response_json.getString("result");
                String JSONmessage = response_json.getString("message");

                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Only result "true" together with message "U200" or "L200" shows the
                        // saved toast; any other combination shows the network toast.
                        if(JSONresult.equals("true"))
                        {
                            if(JSONmessage.equals("U200") || JSONmessage.equals("L200"))
                            {
                                Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                            }

                        }
                        else
                        {
                            Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
            catch (Exception e)
            {
                Log.e("TEST","Search_Main_Detail -> add_img_to_list : " + e);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(Search_Main_Detail.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return null;
        }
    }






    ///////////////////이미지 신고 서버콜 관련 함수 ///////////////////
    private void reportImage()
    {
        // Reports selected_img_idx, which the item menu set; the menu calls this only for items
        // the user did not create.
        ReportDesignTask networkTask = new ReportDesignTask();
        networkTask.execute();
    }

    private class ReportDesignTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {


                URL url = new URL(StartApp.apiUrl + "/app/designs/report");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("designId", selected_img_idx);
                // The reason sent is a fixed Korean text that the user does not choose.
                jsonObject.put("reportReason", "부적절한 이미지");


                // 서버로 값 전송
                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());

                PrintWriter writer = new PrintWriter(outStream);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                android.webkit.CookieManager.getInstance().flush();


                StringBuffer sb = new StringBuffer();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)))
                {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                }
                finally
                {
                    con.disconnect();
                }
                String result = sb.toString();
                Log.e("TEST","Search_Main_Detail -> report_img: " + result);
                JSONObject response_json = new JSONObject(result);

                String report_result = response_json.getString("result");
                // The dialog needs the UI thread; a reply without a result key throws and lands in
                // the catch, which shows the failure dialog.
                runOnUiThread(() -> showReportResult(report_result));
            }
            catch (Exception e)
            {
                Log.e("TEST","Search_Main_Detail -> report_img : " + e);

                runOnUiThread(() -> showReportResult("false"));
            }
            return null;
        }

        private void showReportResult(String report_result)
        {
            // Any result other than "true" shows the failure dialog, as do
            // exceptions (see the catch below).
            if(report_result.equals("true"))
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Search_Main_Detail.this, R.style.myDialog);
                dialog.setCancelable(false);
                dialog.setMessage(R.string.lists_image_modify_report_success);
                dialog.setNegativeButton(R.string.select_ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                });
                dialog.create();
                dialog.show();
            }
            else
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Search_Main_Detail.this, R.style.myDialog);
                dialog.setCancelable(false);
                dialog.setMessage(R.string.lists_image_modify_report_failed);
                dialog.setNegativeButton(R.string.select_ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                });
                dialog.create();
                dialog.show();
            }
        }
    }





    //return을 눌렀을 때
    @Override
    public void onBackPressed()
    {
        // Back first closes the enlarged image or the bottom menu and then hides the dim layer.
        // Only when neither is open does it leave the screen the way the back button does.
        if(mark_screen_open.equals("1"))
        {
            mark_screen_open = "0";
            img_box_big_group.setVisibility(View.GONE);

        }
        else if(mark_screen_open.equals("2"))
        {
            mark_screen_open = "0";
            Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            lists_bottom_menu_group.startAnimation(ani);
            lists_bottom_menu_group.setVisibility(View.GONE);
        }
        else
        {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "top_search";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            return;
        }

        Lists_screen_block.setVisibility(View.GONE);

    }



    /**
     * Opens Setting_User_Check on top of this screen; the safe-mode cover's unlock button calls
     * it.
     */
    public void user_identity_check_page(View v)
    {
        Intent intent = new Intent(this, Setting_User_Check.class);
        startActivity(intent);
    }



}
