/*
 * Robolectric tests of the For You page and the feeds it opens. Each test runs against a fresh
 * test server with an admin flag set to Y, with the account signed in and on the For You tab.
 * Tests seed likes, lists and designs on the server and tap rows of the shared P_mylist_list by
 * index path. They check both the screen and the server's catalogue, designs and reports. Some
 * tests leave the page through tag links, the main menu's printer picker or the adult cover.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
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
import printer.Printer;
import server.Designs;
import v4.app.lanrovel.b2b.menu_account.settings.Setting_User_Check;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

@RunWith(RobolectricTestRunner.class)
public class ForYouTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.server.admin.flags.put("another_company", "Y");
        device.launchSignedIn("user@example.com", "password123");
        device.tap("foryou_menu_btn");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    private int rows(String list) {
        // Counts the child views of a list, which is the number of rows loaded so far.
        return ((ViewGroup) device.find(list)).getChildCount();
    }

    /** Ten likes of public designs of others, as Like_Pick counts them. */
    private void likeOnTheServer(int count) {
        // Holds ten ids, so a count above ten runs off the end of the array and throws.
        int[] ids = {1, 2, 3, 4, 5, 6, 7, 9, 10, 11};
        for (int i = 0; i < count; i++) {
            device.server.catalogue.likesOf("user@example.com").add(ids[i]);
        }
    }

    private void scrollToTheEnd(String scroll, String list, int rows) {
        // Stops as soon as the list holds the wanted number of rows; callers then check that it
        // holds exactly that many.
        device.scrollUntil(scroll, () -> rows(list) >= rows);
    }

    @Test
    public void eachFeedOpensFromTheForYouPageAndPages() {
        // With ten likes stored, the like entry opens ForYou rather than Like_Pick.
        likeOnTheServer(10);
        device.tap("foryou_entry_like");
        assertTrue(device.top() instanceof ForYou);
        // A paged feed first shows one page of MainMenu.pageSize rows, and scrolling loads more
        // until the 15 expected rows are there.
        assertEquals(MainMenu.pageSize, rows("P_mylist_list"));
        scrollToTheEnd("lists_list_scroll", "P_mylist_list", 15);
        assertEquals(15, rows("P_mylist_list"));
        device.back();

        device.tap("foryou_entry_artist");
        assertTrue(device.top() instanceof Artist);
        assertEquals(MainMenu.pageSize, rows("P_mylist_list"));
        device.back();
        device.tap("foryou_entry_md");
        // These two feeds are expected to hold a fixed 4 and 3 rows.
        assertEquals(4, rows("P_mylist_list"));
        device.back();
        device.tap("foryou_entry_md_before");
        assertEquals(3, rows("P_mylist_list"));
        device.back();
        device.tap("foryou_entry_top20");
        assertTrue(device.top() instanceof Top20);
        scrollToTheEnd("lists_list_scroll", "P_mylist_list", 15);
        assertEquals(15, rows("P_mylist_list"));
        device.back();
        device.tap("foryou_entry_noun");
        assertTrue(device.top() instanceof Noun);
        assertEquals(3, rows("P_mylist_list"));
    }

    @Test
    public void likePickWantsTenLikesBeforeForYou() {
        device.tap("foryou_entry_like");
        assertTrue(device.top() instanceof Like_Pick);
        // Nine picks fall one short. Done shows the toast asking for more picks and stays on the
        // page, though all nine likes have already reached the server.
        for (int i = 0; i < 9; i++) {
            device.tap("P_mylist_list[" + i + "]/img_box");
        }
        device.tap("like_pick_done_btn");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.foryou_like_pick_more_toast), device.toast());
        assertEquals(9, device.server.catalogue.likesOf("user@example.com").size());

        // After a refresh, a tenth pick lets Done open ForYou.
        device.tap("foryou_like_pick_refresh_btn");
        device.tap("P_mylist_list[9]/img_box");
        device.tap("like_pick_done_btn");
        assertTrue(device.top() instanceof ForYou);
    }

    @Test
    public void likeAndUnlikeChangeTheHeartAndTheServer() {
        likeOnTheServer(10);
        device.tap("foryou_entry_like");
        TextView count = (TextView) device.find("P_mylist_list[0]/img_box_total_like");
        String before = count.getText().toString();
        // The first tap must change the shown like count. The second must restore it and change
        // the server's like count again.
        device.tap("P_mylist_list[0]/img_box_heart_btn");
        assertFalse(before.equals(count.getText().toString()));
        int liked = device.server.catalogue.likesOf("user@example.com").size();
        device.tap("P_mylist_list[0]/img_box_heart_btn");
        assertEquals(before, count.getText().toString());
        assertTrue(device.server.catalogue.likesOf("user@example.com").size() != liked);
    }

    @Test
    public void enlargeRotateAndPrintThroughTheMainMenu() {
        // The paired printer is chosen from the printer tab before returning to For You, so the
        // print button has a target.
        Printer printer = device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.tap("prinker_menu_btn");
        device.pick("TattooPrinter P3 000001");
        device.tap("foryou_menu_btn");
        device.tap("foryou_entry_md");
        device.tap("P_mylist_list[0]/img_box_big_btn");
        assertEquals(View.VISIBLE, device.find("img_box_big_group").getVisibility());
        device.tap("img_box_big_close");
        device.tap("P_mylist_list[0]/img_box_rotate_btn");
        device.tap("P_mylist_list[0]/img_box_prink_btn");

        // After one rotate, the file name sent to print ends in _R and the printer receives bytes.
        assertTrue(MainMenu.printFileName.endsWith("_R"));
        assertTrue(printer.received != null && printer.received.length > 0);
    }

    @Test
    public void addToListDeleteOwnAndReportAnothers() {
        // The new list becomes the account's second list, which get(1) reads after a row is added
        // to it.
        device.server.catalogue.newList("user@example.com", "Favourites");
        // Adds design 50 as the account's own design, reusing the image of the first stored
        // design.
        device.server.designs.all.add(new Designs.Design(50, "user@example.com", "Mine #mine", "2", "2", "0",
                device.server.designs.all.get(0).png));
        likeOnTheServer(10);
        device.tap("foryou_entry_like");

        device.tap("P_mylist_list[0]/lists_img_modify_btn");
        device.tap("lists_img_modify_add_group");
        device.pick("Favourites");
        assertEquals(1, device.server.catalogue.listsOf("user@example.com").get(1).designIds.size());

        int own = -1;
        // Finds the row showing the account's own design. own stays -1 if no such row is loaded,
        // and the tap below would then target index -1.
        for (int i = 0; i < rows("P_mylist_list") && own < 0; i++) {
            TextView description = (TextView) device.find("P_mylist_list[" + i + "]/img_box_description");
            own = description.getText().toString().contains("Mine") ? i : -1;
        }
        device.drag("lists_list_scroll", 100, 300, 100, 100);
        device.tap("P_mylist_list[" + own + "]/lists_img_modify_btn");
        device.tap("lists_img_modify_delete_n_report_group");
        // For the account's own design, the menu entry deletes it: the design leaves the server
        // and the screen, and the list refills to a full page.
        assertTrue(device.server.designs.find("50") == null);
        assertFalse(device.screen().contains("Mine #mine"));
        assertEquals(app.lanrovel.MainMenu.pageSize, rows("P_mylist_list"));

        // Any other row is someone else's design, so the same entry files a report instead of
        // deleting.
        int other = own == 0 ? 1 : 0;
        device.tap("P_mylist_list[" + other + "]/lists_img_modify_btn");
        device.tap("lists_img_modify_delete_n_report_group");
        assertEquals(1, device.server.catalogue.reports.size());
        assertTrue(device.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.lists_image_modify_report_success)));
    }

    @Test
    public void tagLinkSearchesAndTheAdultCoverAsksThePassword() {
        device.tap("foryou_entry_md");
        TextView description = (TextView) device.find("P_mylist_list[0]/img_box_description");
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Calls the first link span directly, then idles so the search screen can start.
        links[0].onClick(description);
        device.idle();
        assertTrue(device.top() instanceof Search_Main);

        device.back();
        device.tap("foryou_menu_btn");
        device.tap("foryou_entry_top20");
        int adult = -1;
        // Picks the first row whose adult cover is showing.
        for (int i = 0; i < rows("P_mylist_list") && adult < 0; i++) {
            adult = device.find("P_mylist_list[" + i + "]/img_box_safebox").getVisibility() == View.VISIBLE ? i : -1;
        }
        device.tap("P_mylist_list[" + adult + "]/img_box_safebox_unlock_btn_group");
        assertTrue(device.top() instanceof Setting_User_Check);
    }

    @Test
    public void threePagePrintTutorial() {
        device.tap("foryou_entry_print_tutorial");
        assertTrue(device.top() instanceof Three_Print_Tutorial);
        // Each page's button moves to the next page, and the third page's button closes the
        // tutorial.
        device.tap("start_welcome_1page_btn");
        device.tap("start_welcome_2page_btn");
        assertEquals(View.VISIBLE, device.find("start_welcome_3page").getVisibility());
        device.tap("start_welcome_3page_btn");
        assertFalse(device.top() instanceof Three_Print_Tutorial);
    }
}
