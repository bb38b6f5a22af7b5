/*
 * Robolectric tests of the Lists tab. Before each test a Favourites list holding designs 1 to 12
 * is seeded for the account and the tab is opened. Tests create, rename and delete lists and
 * remove a design from one. They check the server's catalogue together with the button rows of
 * mainmenu_lists and the loaded design rows.
 */
package v4.app.lanrovel.b2b.menu_lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.lanrovel.Device;
import app.lanrovel.MainMenu;
import app.lanrovel.R;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Device device;
    /**
     * Kept so tests can inspect the server's own list object after renaming or removing.
     */
    private Catalogue.DesignList favourites;

    @Before
    public void setUp() throws Exception {
        device = Device.withServer();
        favourites = device.server.catalogue.newList("user@example.com", "Favourites");
        for (int id = 1; id <= 12; id++) {
            favourites.designIds.add(id);
        }
        device.launchSignedIn("user@example.com", "password123");
        device.tap("lists_menu_btn");
    }

    @After
    public void tearDown() {
        device.server.stop();
    }

    private List<Catalogue.DesignList> lists() {
        return device.server.catalogue.listsOf("user@example.com");
    }

    /**
     * Joins the button labels, each followed by a bar, so two lists read as A|B|.
     */
    private String rowNames() {
        ViewGroup rows = (ViewGroup) device.find("mainmenu_lists");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(((Button) rows.getChildAt(i)).getText()).append('|');
        }
        return names.toString();
    }

    private int designRows() {
        return ((ViewGroup) device.find("P_mylist_list")).getChildCount();
    }

    @Test
    public void listsPageShowsMyListsAndAListPagesThroughItsDesigns() {
        // Liked Designs is expected first, followed by the account's lists in the order they were
        // created.
        assertEquals("Liked Designs|Favourites|", rowNames());
        device.tap("mainmenu_lists[1]");
        assertTrue(device.top() instanceof Lists_Online);
        // The list opens with one page, and scrolling loads the rest until all 12 designs are
        // shown.
        assertEquals(MainMenu.pageSize, designRows());
        device.scrollUntil("lists_list_scroll", () -> designRows() >= 12);
        assertEquals(12, designRows());
    }

    @Test
    public void newListIsCreatedAndTheListsPageReloads() {
        device.tap("mainmenu_lists_add");
        device.type("lists_group_create_name", "Sleeves");
        device.tap("group_create_done_btn");

        assertTrue(device.top() instanceof MainMenu);
        // The new list is third on the server, and its row appears after the page reloads.
        assertEquals("Sleeves", lists().get(2).listName);
        assertEquals("Liked Designs|Favourites|Sleeves|", rowNames());
    }

    @Test
    public void aListNameOfSpacesThatTheServerRefusesShowsTheFailureAndStays() {
        device.tap("mainmenu_lists_add");
        // The server refuses a name made of spaces, so the create screen stays open with the
        // failure dialog and no list is added.
        device.type("lists_group_create_name", "   ");
        device.tap("group_create_done_btn");

        assertTrue(device.top() instanceof Group_Create);
        assertTrue(device.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.lists_group_create_failed)));
        assertEquals(2, lists().size());
    }

    @Test
    public void listIsRenamedThenDeletedAfterTheConfirm() {
        device.tap("mainmenu_lists[1]");
        device.tap("lists_list_modify_btn");
        assertTrue(device.top() instanceof Lists_Modify);
        device.type("lists_list_name", "Best ones");
        device.tap("list_modify_done_btn");
        // Renaming changes the stored list object itself.
        assertEquals("Best ones", favourites.listName);

        device.tap("lists_list_modify_btn");
        device.tap("lists_list_delete_btn");
        // Deletion needs the confirmation; afterwards only Liked Designs remains and the tab is
        // back on MainMenu.
        device.tap("positive");
        assertFalse(lists().contains(favourites));
        assertTrue(device.top() instanceof MainMenu);
        assertEquals("Liked Designs|", rowNames());
    }

    @Test
    public void designIsRemovedFromTheListAndItsRowLikes() {
        device.tap("mainmenu_lists[1]");
        // The first row is expected to be design 12, the last id added, and tapping its heart
        // likes it on the server.
        device.tap("P_mylist_list[0]/img_box_heart_btn");
        assertTrue(device.server.catalogue.likesOf("user@example.com").contains(12));

        device.tap("P_mylist_list[0]/lists_img_modify_btn");
        device.tap("lists_img_modify_remove_list_group");
        // Removing takes the design out of the list while the view still shows a full page of
        // rows.
        assertFalse(favourites.designIds.contains(12));
        assertEquals(MainMenu.pageSize, designRows());
    }
}
