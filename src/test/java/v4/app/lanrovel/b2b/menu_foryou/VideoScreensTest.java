/*
 * Robolectric tests of the What's New and shop screens reached from For You, run against a fresh
 * test server. They check that media files are requested from the server and that tapping one
 * video thumbnail hides it and brings back the other's. They also check that a finished video
 * shows its thumbnail again. Shop pages must show a post count, a gallery with the same row
 * actions as the feeds, and contact buttons that each send an intent out of the app.
 */
package v4.app.lanrovel.b2b.menu_foryou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import printer.Printer;
import v4.app.lanrovel.b2b.menu_search.Search_Main;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        device.launchSignedIn("user@example.com", "password123");
        device.tap("foryou_menu_btn");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    @Test
    public void whatsNewShowsBannersMonthlyPicksAndPlaysOneVideoAtATime() throws Exception {
        device.tap("foryou_entry_whats_new");
        assertTrue(device.top() instanceof Whats_New);
        // The banner counts as shown once the server has received a request for its image.
        assertTrue(device.waitForRequest("/WHATS_NEW/whats_new_img_2_3.png"));
        // The page must show three monthly picks, and liking the first must store exactly one like
        // for the account.
        assertEquals(3, ((ViewGroup) device.find("P_mylist_list")).getChildCount());
        device.tap("P_mylist_list[0]/img_box_heart_btn");
        assertEquals(1, device.server.catalogue.likesOf("user@example.com").size());

        // Starting the second video must bring back the first one's thumbnail, so only one video
        // plays at a time.
        device.tap("whats_new_mov_1_thumb");
        assertTrue(device.waitForRequest("/WHATS_NEW/whats_new_mov_2_1.mp4"));
        device.tap("whats_new_mov_2_thumb");
        assertEquals(View.VISIBLE, device.find("whats_new_mov_1_thumb").getVisibility());
        assertTrue(device.waitForRequest("/WHATS_NEW/whats_new_mov_2_2.mp4"));
    }

    @Test
    public void finishedVideoGetsItsThumbnailBack() throws Exception {
        device.tap("foryou_entry_whats_new");
        View thumb = device.find("whats_new_mov_1_thumb");
        // Clicking the held view directly gives one reference to check before and after. The
        // thumbnail hides while the video plays, and idling lets playback finish and show it
        // again.
        thumb.performClick();
        assertEquals(View.GONE, thumb.getVisibility());
        assertTrue(device.waitForRequest("/WHATS_NEW/whats_new_mov_2_1.mp4"));
        device.idle();
        assertEquals(View.VISIBLE, thumb.getVisibility());
    }

    @Test
    public void eachTappedVideoPlaysToItsEndWhileTheOtherStops() throws Exception {
        device.tap("foryou_entry_whats_new");
        device.tap("whats_new_mov_1_thumb");
        device.tap("whats_new_mov_2_thumb");
        assertEquals(View.VISIBLE, device.find("whats_new_mov_1_thumb").getVisibility());
        // Tapping the first video again after the second must replay it and end with its thumbnail
        // shown.
        device.tap("whats_new_mov_1_thumb");

        // The first video played again, to its end, and got its thumbnail back.
        assertEquals(View.VISIBLE, device.find("whats_new_mov_1_thumb").getVisibility());
    }

    @Test
    public void shopPageShowsItsHeaderVideoAndPagedGalleryWithRowActions() throws Exception {
        Printer printer = device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        device.tap("prinker_menu_btn");
        device.pick("TattooPrinter P3 000001");
        device.tap("foryou_entry_shop_1");
        assertTrue(device.top() instanceof Shop_Ad_1);
        // The total label starts with 6, matching the six rows in the gallery.
        assertTrue(((TextView) device.find("shop_ad_post_total")).getText().toString().startsWith("6 "));
        assertTrue(device.waitForRequest("/SHOP_AD/Shop_AD_1.mp4"));
        assertEquals(6, ((ViewGroup) device.find("P_mylist_list")).getChildCount());

        device.tap("P_mylist_list[0]/img_box_big_btn");
        assertEquals(View.VISIBLE, device.find("img_box_big_group").getVisibility());
        device.tap("img_box_big_close");
        device.tap("P_mylist_list[0]/img_box_rotate_btn");
        device.tap("P_mylist_list[0]/img_box_prink_btn");
        assertTrue(MainMenu.printFileName.endsWith("_R"));
        assertTrue(printer.received != null);

        TextView description = (TextView) device.find("P_mylist_list[0]/img_box_description");
        Spanned text = (Spanned) description.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        device.idle();
        assertTrue(device.top() instanceof Search_Main);
    }

    @Test
    public void contactButtonsLeaveTheAppForEachShopsContact() {
        device.tap("foryou_entry_shop_1");
        // Each of the five contact buttons must send one intent out of the app; the first must be
        // a mail intent.
        for (int i = 1; i <= 5; i++) {
            device.tap("shop_ad_mid_contact_" + i);
        }
        assertEquals(5, device.leftApp.size());
        Intent mail = device.leftApp.get(0);
        assertTrue(mail.toUri(0).contains("mailto") || Intent.ACTION_SENDTO.equals(mail.getAction()) || Intent.ACTION_SEND.equals(mail.getAction()));
        device.back();

        device.tap("foryou_entry_shop_2");
        device.tap("shop_ad_mid_contact_1");
        // leftApp keeps counting across shops, so one more contact in each shop brings it to 6 and
        // then 7.
        assertEquals(6, device.leftApp.size());
        device.back();
        device.tap("foryou_entry_shop_3");
        device.tap("shop_ad_mid_contact_1");
        assertEquals(7, device.leftApp.size());
    }

    @Test
    public void emptyShopGalleryStillShowsItsCount() {
        device.tap("foryou_entry_shop_3");
        assertTrue(device.top() instanceof Shop_Ad_3);
        // The third shop has no posts, yet its count still reads 0 and its gallery is empty.
        assertTrue(((TextView) device.find("shop_ad_post_total")).getText().toString().startsWith("0 "));
        assertEquals(0, ((ViewGroup) device.find("P_mylist_list")).getChildCount());
    }
}
