/*
 * Lets the user enter a from date and a to date and shows a count that the server returns for that
 * range. Each date is built from a two-character day field, a month chosen from a sliding list of
 * twelve entries, and a four-character year field. Every text watcher and every month handler runs
 * the same completeness check. Once all six parts are filled, it builds startDate and endDate as
 * year+month+day strings and starts a CountTask. CountTask sends an authorized GET on a background
 * thread and posts the count, an empty result or a toast back to the UI thread. monthListOpen
 * tracks whether the month list is shown and pickerSide tracks which date it is editing, so a
 * month tap relies on one of the two open-picker methods having run first.
 */
package v4.app.lanrovel.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.lanrovel.MainMenu;
import app.lanrovel.R;
import app.lanrovel.StartApp;

/**
 * Activity whose views are all looked up in onCreate; besides those views, its fields are string
 * markers for list state, picker side and chosen months, plus the date strings sent to the server.
 */
public class Setting_Counter extends Activity {

    TextView fromMonthText;
    TextView toMonthText;

    /**
     * "1" while the month list is on screen, "0" otherwise; onBackPressed and closeMonthPicker
     * read it to decide whether there is a list to slide away.
     */
    String monthListOpen = "0";

    Button backButton;
    ScrollView monthListScroll;
    ImageView screenBlock;

    TextView month1Text;
    TextView month2Text;
    TextView month3Text;
    TextView month4Text;
    TextView month5Text;
    TextView month6Text;
    TextView month7Text;
    TextView month8Text;
    TextView month9Text;
    TextView month10Text;
    TextView month11Text;
    TextView month12Text;

    /**
     * Two-character month codes "01" to "12" once chosen; "0" means not chosen yet, and that is
     * exactly what the completeness check tests for.
     */
    String fromMonth = "0";
    String toMonth = "0";

    EditText fromDayEdit;
    EditText fromYearEdit;
    EditText toDayEdit;
    EditText toYearEdit;

    /**
     * "1" when the list was opened for the from date, "2" for the to date; month handlers write
     * fromMonth only on "1" and send every other value, including the initial "0", to the to side.
     */
    String pickerSide = "0";

    InputMethodManager inputMethodManager;

    TextView resultText;
    TextView noResultText;
    TextView resultDetailText;

    /**
     * Display height in pixels, written on every window focus change; being static and int it
     * reads 0 until the first such change.
     */
    public static int screenHeight;
    RelativeLayout backgroundLayout;

    FrameLayout fromMonthGroup;
    FrameLayout toMonthGroup;

    /**
     * Eight-character strings (4 year + 2 month + 2 day characters) built only when every input is
     * complete; they stay null before that, and both CountTask and openDetailScreen read whatever
     * was built last.
     */
    String startDate;
    String endDate;

    /**
     * Runs on each focus gain and loss, so the background height is re-applied every time, for
     * example after returning from the detail screen.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Only the vertical size is used; the width comes from MATCH_PARENT below.
        screenHeight = size.y;
        // size.x은 가로 해상도 값 (int x)
        // size.y은 세로 해상도 값 (int y)

        FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);

        // Pins the background layout to the full display height in pixels instead of a height
        // derived from its parent.
        backgroundLayout.setLayoutParams(backLayoutParams);
    }

    /**
     * Back first dismisses an open month list; only when no list is open does it finish the
     * screen.
     */
    @Override
    public void onBackPressed() {

        // Closing here mirrors closeMonthPicker: reset the marker, play the slide-down animation,
        // then hide both the list and the screen block.
        if(monthListOpen.equals("1")) {
            monthListOpen = "0";

            Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

            monthListScroll.startAnimation(monthSlideDown);

            monthListScroll.setVisibility(View.GONE);

            screenBlock.setVisibility(View.GONE);

        } else {
            // The exit animation is applied after finish so that the screen slides down instead of
            // using the default transition.
            finish();

            // 인텐트 애니메이션 효과
            overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
        }
    }

    /**
     * Wires every view to its handler; the six date inputs all feed the same completeness check,
     * and result views start hidden until a CountTask reports.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById call below, or each lookup would
        // return null.
        setContentView(R.layout.setting_counter);

        // 인텐트 애니메이션 효과
        overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.slide_out_center);

        // Kept in a field because the watchers, pickers and touch handler all hide the keyboard
        // through it.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        backgroundLayout = (RelativeLayout) findViewById(R.id.counter_background);

        // Hides the keyboard on touch-down anywhere on the background.
        backgroundLayout.setOnTouchListener((v, event) -> {

            hideKeyboardOnTouch(v, event);

            // Returning false leaves the touch unconsumed, so normal handling of the gesture
            // continues.
            return false;
        });

        backButton = (Button) findViewById(R.id.counter_back);

        // Leaves the screen even if the month list is open, unlike the back key.
        backButton.setOnClickListener(view -> {

            closeScreen(view);

        });

        monthListScroll = (ScrollView) findViewById(R.id.counter_select_mon_list);

        // The list and its screen block start hidden, so a month can only be tapped after a picker
        // has been opened.
        monthListScroll.setVisibility(View.GONE);

        screenBlock = (ImageView) findViewById(R.id.counter_screen_block);

        // The block covers the screen behind the list while it is open; tapping it cancels the
        // picker without choosing.
        screenBlock.setVisibility(View.GONE);

        screenBlock.setOnClickListener(view -> {

            closeMonthPicker(view);

        });

        // These labels show the chosen month names; the month codes themselves live in fromMonth
        // and toMonth.
        fromMonthText = (TextView) findViewById(R.id.from_mon);
        toMonthText = (TextView) findViewById(R.id.to_mon);

        // Each of the twelve list entries calls its own handler, which differs only in the code
        // and label it writes.
        month1Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_1);
        month1Text.setOnClickListener(view -> {

            selectMonth1(view);

        });

        month2Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_2);
        month2Text.setOnClickListener(view -> {

            selectMonth2(view);

        });

        month3Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_3);
        month3Text.setOnClickListener(view -> {

            selectMonth3(view);

        });

        month4Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_4);
        month4Text.setOnClickListener(view -> {

            selectMonth4(view);

        });

        month5Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_5);
        month5Text.setOnClickListener(view -> {

            selectMonth5(view);

        });

        month6Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_6);
        month6Text.setOnClickListener(view -> {

            selectMonth6(view);

        });

        month7Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_7);
        month7Text.setOnClickListener(view -> {

            selectMonth7(view);

        });

        month8Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_8);
        month8Text.setOnClickListener(view -> {

            selectMonth8(view);

        });

        month9Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_9);
        month9Text.setOnClickListener(view -> {

            selectMonth9(view);

        });

        month10Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_10);
        month10Text.setOnClickListener(view -> {

            selectMonth10(view);

        });

        month11Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_11);
        month11Text.setOnClickListener(view -> {

            selectMonth11(view);

        });

        month12Text = (TextView) findViewById(R.id.account_account_menu_counter_mon_12);
        month12Text.setOnClickListener(view -> {

            selectMonth12(view);

        });

        // All four watchers below run on every change to their field, so each keystroke can
        // re-trigger the check.
        fromDayEdit = (EditText) findViewById(R.id.from_day);

        fromDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 입력되기 전

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 입력되는 텍스트

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(fromDayEdit.getText().toString().length() == 2) {
                    // Hides the keyboard as soon as the day has two characters, and again on any
                    // later change that leaves it at two.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // 글자수 제한한 길이에 도달했을 때
                if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
                    // The check is by length only, so any two day characters and any four year
                    // characters pass; the month code is always two characters, giving 4 + 2 + 2 =
                    // 8 characters per date.
                    startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
                    // Every further edit that keeps all parts complete starts another request; an
                    // edit from "12" to "1" and then to "13" skips the middle step because its
                    // length is 1 and fires on "13".
                    startSearch();
                    // 서버에 카운트 값 요청

                }
            }
        });

        // Opening the picker from this group marks the from side, so the next month tap fills
        // fromMonth.
        fromMonthGroup = (FrameLayout) findViewById(R.id.from_mon_group);

        fromMonthGroup.setOnClickListener(view -> {

            openFromMonthPicker(view);

        });

        // Same rule as the day field, but a year counts as complete at four characters.
        fromYearEdit = (EditText) findViewById(R.id.from_year);

        fromYearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Hiding the keyboard at four characters stops further typing through the soft
                // keyboard, although hardware or pasted input still reaches the watcher.
                if(fromYearEdit.getText().toString().length() == 4) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // 글자수 제한한 길이에 도달했을 때
                if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
                    startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
                    startSearch();
                    // 서버에 카운트 값 요청

                }
            }
        });

        // The to-date watchers repeat the from-date logic, since completeness needs all six parts
        // whichever one changed last.
        toDayEdit = (EditText) findViewById(R.id.to_day);

        toDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 입력되기 전

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 입력되는 텍스트

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Two characters is full length for the to day, matching the from day rule.
                if(toDayEdit.getText().toString().length() == 2) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // 글자수 제한한 길이에 도달했을 때
                if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
                    startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
                    startSearch();
                    // 서버에 카운트 값 요청

                }
            }
        });

        // Opening from this group marks the to side with pickerSide "2".
        toMonthGroup = (FrameLayout) findViewById(R.id.to_mon_group);

        toMonthGroup.setOnClickListener(view -> {

            openToMonthPicker(view);

        });

        // Year watcher for the to date, complete at four characters.
        toYearEdit = (EditText) findViewById(R.id.to_year);

        toYearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same four-character rule as the from year.
                if(toYearEdit.getText().toString().length() == 4) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // 글자수 제한한 길이에 도달했을 때
                if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
                    startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
                    startSearch();
                    // 서버에 카운트 값 요청

                }
            }
        });

        // Hidden until showResult receives a count other than "0".
        resultText = (TextView) findViewById(R.id.counter_result_txt);
        resultText.setVisibility(View.GONE);

        // Visibility is left as the layout defines until the first result or failure toggles it.
        noResultText = (TextView) findViewById(R.id.counter_result_txt_no);

        resultDetailText = (TextView) findViewById(R.id.counter_result_detail);
        // The label comes from the string resources with " >" appended as a visual pointer.
        resultDetailText.setText(getString(R.string.account_account_menu_counter_detail) + " >");
        resultDetailText.setVisibility(View.GONE);
        // Hidden until a non-zero count arrives, which happens only after startDate and endDate
        // have been built.
        resultDetailText.setOnClickListener(view -> {

            openDetailScreen(view);

        });
    }

    // 1월
    private void selectMonth1(View v) {

        // Each month handler writes the code and label for the side chosen by pickerSide, runs the
        // completeness check, then closes the list whether or not a search started.
        if(pickerSide.equals("1")) {
            fromMonth = "01";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_1);
        } else {
            toMonth = "01";
            toMonthText.setText(R.string.account_account_menu_counter_mon_1);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Choosing a month can itself complete the inputs, so the search may start here
            // without any further typing.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        // Reset before the list is hidden so onBackPressed and closeMonthPicker see it as closed.
        monthListOpen = "0";

        // Loaded fresh on each call because the animation object is started right away on the
        // list.
        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        // Hidden immediately after the slide-down animation is started.
        monthListScroll.setVisibility(View.GONE);

        // Hiding the block lets touches reach the date fields again.
        screenBlock.setVisibility(View.GONE);

    }

    // 2월
    private void selectMonth2(View v) {

        // Any pickerSide other than "1" lands in the else branch, so the to side is the default.
        if(pickerSide.equals("1")) {
            fromMonth = "02";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_2);
        } else {
            toMonth = "02";
            toMonthText.setText(R.string.account_account_menu_counter_mon_2);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Uses the month code just written, for example "02", when building the date string.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        // The list closes even when the search condition fails, for example when a year is still
        // three characters long.
        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 3월
    private void selectMonth3(View v) {

        // The label is a string resource while the code is a fixed two-character string; both must
        // stay in step.
        if(pickerSide.equals("1")) {
            fromMonth = "03";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_3);
        } else {
            toMonth = "03";
            toMonthText.setText(R.string.account_account_menu_counter_mon_3);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Re-running the check after a month change means changing a month on a complete range
            // fires a new request.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        // Same close sequence as in the other handlers.
        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 4월
    private void selectMonth4(View v) {

        // The code "04" keeps its leading zero so the date string keeps its fixed eight-character
        // layout.
        if(pickerSide.equals("1")) {
            fromMonth = "04";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_4);
        } else {
            toMonth = "04";
            toMonthText.setText(R.string.account_account_menu_counter_mon_4);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // The end date is rebuilt even when only the from month changed, because both dates
            // are always sent together.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 5월
    private void selectMonth5(View v) {

        // Code "05" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "05";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_5);
        } else {
            toMonth = "05";
            toMonthText.setText(R.string.account_account_menu_counter_mon_5);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds year+month+day for both sides from the current field text.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 6월
    private void selectMonth6(View v) {

        // Code "06" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "06";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_6);
        } else {
            toMonth = "06";
            toMonthText.setText(R.string.account_account_menu_counter_mon_6);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 7월
    private void selectMonth7(View v) {

        // Code "07" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "07";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_7);
        } else {
            toMonth = "07";
            toMonthText.setText(R.string.account_account_menu_counter_mon_7);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 8월
    private void selectMonth8(View v) {

        // Code "08" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "08";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_8);
        } else {
            toMonth = "08";
            toMonthText.setText(R.string.account_account_menu_counter_mon_8);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 9월
    private void selectMonth9(View v) {

        // Code "09" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "09";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_9);
        } else {
            toMonth = "09";
            toMonthText.setText(R.string.account_account_menu_counter_mon_9);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 10월
    private void selectMonth10(View v) {

        // From here on the codes need no leading zero: "10", "11" and "12" are already two
        // characters.
        if(pickerSide.equals("1")) {
            fromMonth = "10";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_10);
        } else {
            toMonth = "10";
            toMonthText.setText(R.string.account_account_menu_counter_mon_10);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 11월
    private void selectMonth11(View v) {

        // Code "11" and its label go to the side stored in pickerSide.
        if(pickerSide.equals("1")) {
            fromMonth = "11";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_11);
        } else {
            toMonth = "11";
            toMonthText.setText(R.string.account_account_menu_counter_mon_11);
        }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    // 12월
    private void selectMonth12(View v) {

       // Code "12" and its label go to the side stored in pickerSide.
       if(pickerSide.equals("1")) {
           fromMonth = "12";
           fromMonthText.setText(R.string.account_account_menu_counter_mon_12);
       } else {
           toMonth = "12";
           toMonthText.setText(R.string.account_account_menu_counter_mon_12);
       }

        // 여기서 날짜 + 월 + 년이 전부 선택되었는지 확인한 후
        // 모두 선택된 상태라면 서버에 카운트조회
        if(fromDayEdit.getText().toString().length() == 2 && fromYearEdit.getText().toString().length() == 4 && !fromMonth.equals("0") && toDayEdit.getText().toString().length() == 2 && toYearEdit.getText().toString().length() == 4 && !toMonth.equals("0")) {
            // Builds both date strings when the check passes.
            startDate = fromYearEdit.getText().toString() + fromMonth + fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString() + toMonth + toDayEdit.getText().toString();
            startSearch();
            // 서버에 카운트 값 요청
        }

        // Closing the list is the last step in every handler, after any search has been started.
        monthListOpen = "0";

        Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        monthListScroll.startAnimation(monthSlideDown);

        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);

    }

    /**
     * Back-button handler; finishes straight away without checking monthListOpen.
     */
    private void closeScreen(View v) {

        // Uses the same exit animation as the back key's finish branch.
        finish();
        // 인텐트 애니메이션 효과
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    /**
     * Creates a new CountTask each time because an AsyncTask instance can only be executed once.
     */
    private void startSearch() {

        // The three nulls fill the unused Void parameters.
        new CountTask().execute(null, null, null);

    }

    /**
     * Hides the keyboard only on ACTION_DOWN, so one gesture hides it once rather than on every
     * move event.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent event) {

        // Any exception from the hide call, such as when no view has focus, is swallowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            } catch (Exception e) {
            }
        }
        // False leaves the event unconsumed; the caller also returns false.
        return false;
    }

    /**
     * Marks the list as open and the side as from before showing it, so the next month tap and the
     * back key act on the right state.
     */
    private void openFromMonthPicker(View v) {

        // Set first so back and the screen block treat the list as open from the moment it
        // appears.
        monthListOpen = "1";

        pickerSide = "1";

        // 키보드 감추기
        try {
            // Hiding the keyboard keeps it from covering the list as it slides up.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e) {
        }

        Animation monthSlideUP = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);

        monthListScroll.startAnimation(monthSlideUP);

        // The block is shown together with the list so that a tap outside the list cancels it.
        monthListScroll.setVisibility(View.VISIBLE);

        screenBlock.setVisibility(View.VISIBLE);


    }

    /**
     * Same as the from picker except that it marks the to side.
     */
    private void openToMonthPicker(View v) {
        monthListOpen = "1";

        // "2" routes the next month choice into toMonth and toMonthText.
        pickerSide = "2";

        // 키보드 감추기
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e) {
        }

        Animation monthSlideUP = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);

        monthListScroll.startAnimation(monthSlideUP);

        monthListScroll.setVisibility(View.VISIBLE);

        screenBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Opens Setting_Counter_Detail with the date strings from the last completed input.
     */
    private void openDetailScreen(View v) {

        // Only reachable after a non-zero result, so both dates have been built by then.
        Intent counterDetailActivity = new Intent(this, Setting_Counter_Detail.class);
        counterDetailActivity.putExtra("start_date", startDate);
        counterDetailActivity.putExtra("end_date", endDate);
        // The current screen stays underneath, so returning keeps the entered dates and result.
        startActivity(counterDetailActivity);

    }

    /**
     * Screen-block tap handler; the guard makes extra taps harmless once the list is already
     * closed.
     */
    private void closeMonthPicker(View v) {

        // Only acts while the list is marked open.
        if(monthListOpen.equals("1")) {
            monthListOpen = "0";

            Animation monthSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

            monthListScroll.startAnimation(monthSlideDown);

            monthListScroll.setVisibility(View.GONE);

            screenBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the count request off the UI thread; as an inner class it reads startDate and endDate
     * when it runs, not when it was created.
     */
    private class CountTask extends AsyncTask<Void, Void, Void> {

        /**
         * Picks the view state from the count text: "0" shows the empty view, "1" gives "1 time",
         * and any other value such as "5" gives "5 times" with the detail link.
         */
        private void showResult(String apiResult) {

            String countText = apiResult;
            String resultString;

            // The match is on the exact text, so a value like "00" falls through to the plural
            // case.
            if(countText.equals("0")) {
                resultText.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);

                resultDetailText.setVisibility(View.GONE);
                // The text is set even though resultText is hidden in this case.
                resultString = countText + " time";

            } else if(!countText.equals("1")){
                // Shows the count and the detail link for any count other than "0" and "1".
                resultText.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                resultDetailText.setVisibility(View.VISIBLE);
                resultString = countText + " times";
            } else {
                // The singular case differs from the plural one only in its wording.
                resultText.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                resultDetailText.setVisibility(View.VISIBLE);
                resultString = countText + " time";
            }
            // Applied after the branch, so the text changes in all three cases.
            resultText.setText(resultString);
        }

        /**
         * Used on any exception during the request; it hides the count and the detail link.
         */
        private void showNoResult() {

            resultText.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);

            resultDetailText.setVisibility(View.GONE);

        }

        /**
         * Returns nothing; results reach the views only through runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Declared outside the try so the finally block can close whatever was opened.
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try{
                // img_count 받아오기
                String apiURL = StartApp.apiUrl + "/app/prints/count?start=" + startDate + "&end=" + endDate;
                // The dates and the base URL from StartApp are joined as they are, with no
                // encoding.
                URL api = new URL(apiURL);

                // Opening does not connect yet; the connection is made when the input stream is
                // requested below.
                con = (HttpURLConnection)api.openConnection();

                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                // The access token is read from MainMenu at request time, so the latest value is
                // sent.
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // For an HTTP error status, getInputStream throws, which lands in the catch and
                // shows the empty result.
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);
                reader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();
                String str;
                // Lines are rejoined with "\n", which the JSON parser accepts as whitespace.
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                String myResult = builder.toString();
                // Logs the raw response body under the tag TEST.
                Log.e("TEST", "Settings -> Settings_Counter -> img_count_select : " + myResult); // 결과코드 확인용

                // A body that is not JSON, or a missing key below, throws a JSONException and ends
                // in the catch.
                JSONObject jsonObject = new JSONObject(myResult);

                // Both fields are read as strings, so the status is compared as the text "true".
                String queryResult = jsonObject.getString("result");
                String apiResult = jsonObject.getString("responseObject");


                // Any status other than "true" skips showResult and leaves the previous result
                // views as they were.
                if(queryResult.equals("true")) {

                    // View changes must run on the UI thread; apiResult is captured by the lambda.
                    runOnUiThread(() -> {

                        showResult(apiResult);

                    });

                } else {
                    // Logs the non-true status under the tag TEST.
                    Log.e("TEST", "Setting_Counter -> 달력 검색 에러");

                    // 토스트는 UI 스레드에서 띄움
                    runOnUiThread(() -> {

                        // A toast needs the activity as context and is shown from the UI thread.
                        Toast.makeText(Setting_Counter.this, "Please check your wifi & prinker device", Toast.LENGTH_SHORT).show();

                    });

                }

            } catch (Exception e) {

                // Covers URL, network, stream and JSON failures alike by showing the empty result.
                runOnUiThread(() -> {

                    showNoResult();

                });

                // Logs the exception under the tag TEST after scheduling the UI change.
                Log.e("TEST", "Setting_Counter -> 달력 검색 에러 혹은 검색결과 없음(현재 시간보다 앞선 시간일 경우 디비에 데이터 없음) : " + e);

            } finally {
                // Closing the reader also closes the wrapped stream; errors on close are ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                // Disconnect runs on success and failure alike, releasing the connection.
                if (con != null) {
                    con.disconnect();
                }
            }
            // The Void result is always null.
            return null;
        }
    }
}
