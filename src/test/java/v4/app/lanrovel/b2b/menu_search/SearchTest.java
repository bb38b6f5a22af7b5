/*
 * Robolectric tests that drive the search screens through a Device with a server behind it. Each
 * test signs in, opens the search tab, taps and types on views found by id name, and then checks
 * the rows in P_mylist_list, the screen on top, a toast, or the request log and catalogue the
 * server keeps. Requests are matched as "POST <path>" prefixes, so a test can prove which feed was
 * asked for without fixing the query string.
 */
package v4.app.lanrovel.b2b.menu_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_create.Create;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.launchSignedIn("user@example.com", "password123");
        device.tap("search_menu_btn");
        assertTrue(device.top() instanceof Search_Main);
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    /**
     * Counts child views of the result list, so it measures rows on screen: after a further page
     * loads, the count grows past MainMenu.pageSize.
     */
    private int rows() {
        return ((ViewGroup) device.find("P_mylist_list")).getChildCount();
    }

    private void search(String keyword) {
        device.type("search_main_keyword_insert", keyword);
        device.tap("search_main_text_search_btn");
    }

    /**
     * The keyword rose gives one row through the tag feed and Studio six through the artist feed,
     * each proved by a request whose path ends in the keyword. A keyword with no match shows the
     * no-result text instead.
     */
    @Test
    public void keywordSearchTriesTagsThenArtistsAndShowsWhenNothingMatches() {
        search("rose");
        assertEquals(1, rows());
        assertTrue(device.server.requests.stream().anyMatch(r -> r.startsWith("POST /code/app/images/tag/rose")));

        search("Studio");
        assertEquals(6, rows());
        assertTrue(device.server.requests.stream().anyMatch(r -> r.startsWith("POST /code/app/images/artist/Studio")));

        search("nothing-like-this");
        assertEquals(View.VISIBLE, device.find("search_no_result_txt").getVisibility());

        device.tap("search_main_text_clear_btn");
        assertEquals("", ((EditText) device.find("search_main_keyword_insert")).getText().toString());
        device.tap("search_main_text_search_btn");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_main_insert_keyword), device.toast());
        device.tap("search_main_search_cancel");
        assertEquals(View.GONE, device.find("lists_list_scroll").getVisibility());
    }

    /**
     * Switching filters must change the rows for the same keyword: six under artist, one under
     * tag.
     */
    @Test
    public void tagOnlyAndArtistOnlySearch() {
        search("rose");
        device.tap("search_main_artist");
        assertEquals(6, rows());
        device.tap("search_main_tag");
        assertEquals(1, rows());
    }

    @Test
    public void categoryBoxesOpenTheirPagedFeeds() {
        String[][] boxes = {{"popular", "/code/app/images/popular"}, {"latest", "/code/app/images/recent"},
                {"artists", "/code/app/categories/10"}, {"school", "/code/app/categories/1"}, {"blackwork", "/code/app/categories/2"}};
        for (String[] box : boxes) {
            device.tap("all_designs_category_" + box[0] + "_box");
            assertTrue(device.top() instanceof Search_Main_Detail);
            // The trailing ? ties the match to the whole path: a request to
            // /code/app/categories/10? does not start with /code/app/categories/1?, so the artists
            // feed cannot pass for the school box.
            assertTrue(box[1], device.server.requests.stream().anyMatch(r -> r.startsWith("POST " + box[1] + "?")));
            device.back();
        }

        device.tap("all_designs_category_latest_box");
        assertEquals(MainMenu.pageSize, rows());
        // Scrolling loads further pages, and the next assertion requires exactly 15 rows, not just
        // at least 15.
        device.scrollUntil("lists_list_scroll", () -> rows() >= 15);
        assertEquals(15, rows());
    }

    /**
     * The rotation set on row 0 must still hold after the next page is appended below it, which
     * the _R ending of the print file name shows.
     */
    @Test
    public void aRowTurnedBeforeTheNextPageLoadsPrintsTurned() {
        device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.tap("all_designs_category_latest_box");
        device.tap("P_mylist_list[0]/img_box_rotate_btn");
        device.scrollUntil("lists_list_scroll", () -> rows() > MainMenu.pageSize);

        device.tap("P_mylist_list[0]/img_box_prink_btn");
        assertTrue(MainMenu.printFileName.endsWith("_R"));
    }

    @Test
    public void rowActionsLikeListReportAndCoverOnTheDetailPage() {
        // The test later reads listsOf(...).get(1), so the list made here is expected at index 1
        // of the user's lists.
        device.server.catalogue.newList("user@example.com", "Favourites");
        device.tap("all_designs_category_blackwork_box");
        device.tap("P_mylist_list[0]/img_box_heart_btn");
        assertEquals(1, device.server.catalogue.likesOf("user@example.com").size());

        device.tap("P_mylist_list[0]/lists_img_modify_btn");
        device.tap("lists_img_modify_add_group");
        device.pick("Favourites");
        assertEquals(1, device.server.catalogue.listsOf("user@example.com").get(1).designIds.size());

        device.tap("P_mylist_list[0]/lists_img_modify_btn");
        device.tap("lists_img_modify_delete_n_report_group");
        device.tap("positive");
        assertEquals(1, device.server.catalogue.reports.size());

        device.back();
        device.tap("all_designs_category_lllust_box");
        device.tap("P_mylist_list[0]/img_box_safebox_unlock_btn_group");
        assertTrue(device.top() instanceof Setting_User_Check);
    }

    @Test
    public void rowPrintsAndItsTagLinkSearches() {
        device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        search("rose");
        device.tap("P_mylist_list[0]/img_box_rotate_btn");
        device.tap("P_mylist_list[0]/img_box_prink_btn");
        // Rotating before printing gives print id 1 and the file name design_1_R, which is the
        // design's id with _R for the turned image.
        assertEquals("1", MainMenu.printImageId);
        assertEquals("design_1_R", MainMenu.printFileName);

        TextView description = (TextView) device.find("P_mylist_list[0]/img_box_description");
        Spanned text = (Spanned) description.getText();
        // The last clickable span of the description is taken as the tag link. Clicking it and
        // idling the looper must leave Search_Main on top with two rows.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[links.length - 1].onClick(description);
        device.idle();
        assertTrue(device.top() instanceof Search_Main);
        assertEquals(2, rows());
    }

    @Test
    public void bottomTabsLeadWhereTheMainMenusDoAndBackLeavesToHome() {
        device.tap("create_menu_btn");
        assertTrue(device.top() instanceof Create);
        device.back();

        device.tap("search_menu_btn");
        device.back();
        assertEquals("android.intent.category.HOME", device.leftApp.get(device.leftApp.size() - 1).getCategories().iterator().next());
    }
}
