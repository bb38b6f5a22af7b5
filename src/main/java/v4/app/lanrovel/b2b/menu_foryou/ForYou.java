/*
 * Shows a paged feed of recommended designs and lets the user like, rotate, enlarge, print, save
 * to a list, and delete or report each entry. Background AsyncTasks fetch feed pages and the
 * user's lists, and send the like, delete, report and add requests. Each page's fields are
 * appended to comma-joined accumulator strings, and those strings are split into parallel arrays
 * indexed by item position. populateList builds one DesignItemView per new item from these arrays
 * and wires its buttons to the on...Click handlers, which share the selected design, the overlay
 * state in go, and static MainMenu fields. Scrolling near the bottom requests the next page, and a
 * delete resets all item state and reloads from page 0.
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

/**
 * Activity for the feed. All item data lives in the instance fields below, so the background tasks
 * and the UI handlers read and write the same arrays.
 */
public class ForYou extends Activity {
	ScrollView P_mylist_scroll;
	LinearLayout P_mylist_list;
	RelativeLayout Lists_online_background, progressbar_layout_imgloading, addFolderGroup, deleteOrReportFolderGroup, b_viewImage_group;
	LinearLayout bottomMenuGroup;
	TextView lists_img_modify_delete_n_report_txt;
	Button lists_back_btn, b_viewImage_close;
	ImageView modifyBtnIcon, Lists_screen_block, b_viewImage;
	/**
	 * Set by onModifyClick when the bottom menu opens. The delete, report and add tasks read them
	 * later, so that menu must be opened before any of those actions can target a design.
	 */
	String selectedDesignId, canDeleteDesign;
	/**
	 * Set in the folder dialog just before add_img runs. add_img_to_list places it in the request
	 * path.
	 */
	String selectedFolderId;

	/**
	 * Parallel arrays: index i holds the i-th item across all loaded pages. display_list rebuilds
	 * every array from the accumulators after each page, so the indices of earlier items stay the
	 * same.
	 */
	String[] li_id = null, li_description = null, li_skon = null, li_bitmap = null, li_filename = null, li_category = null;
	String[] username = null, u_bitmap = null, is_like = null, is_blind = null, is_designer = null, is_adult = null;
	String[] li_total_like = null, li_width = null, li_height = null;
	String[] li_tag = null;
	String[] li_rotation_state = null;
	String[] li_is_creator = null;
	/**
	 * Accumulators that grow by one comma-terminated field per item on every page. A value that
	 * contains a comma must have it removed before it is appended, or its array would gain an
	 * extra entry.
	 */
	String li_id_arr = "", li_description_arr = "", li_skon_arr = "", li_bitmap_arr = "", li_filename_arr = "", li_category_arr = "";
	String username_arr = "", u_bitmap_arr = "", is_like_arr = "", is_blind_arr = "", is_designer_arr = "", is_adult_arr = "";
	String li_total_like_arr = "", li_width_arr = "", li_height_arr = "";
	String li_tag_arr = "";
	String li_rotation_state_arr = "";
	String li_is_creator_arr = "";


	/**
	 * Ids and names of the user's lists, in matching order, filled by get_user_list. Both stay
	 * null until the first successful fetch.
	 */
	public static String[] folderIdsArray, folderNamesArray;
	/**
	 * Full display height, recomputed in onWindowFocusChanged and applied to the list background.
	 */
	public static int menu_height;

	/**
	 * Time of the last accepted print tap, on the elapsedRealtime clock, used by onPrintClick to
	 * ignore repeats.
	 */
	private long mLastClickTime = 0;

	/**
	 * loadin is 1 once a page request has started during the current visit to the list bottom.
	 * page counts the pages already shown and is also the page number sent with the next request.
	 */
	int loadin = 0, page = 0;
	boolean pageRequestPending = false;

	// "0": 없음, "1": 큰 이미지 보기 중, "2": 하단 메뉴 열림
	String go = "0";

	/**
	 * The design id and undo action of the latest like tap. like_img copies both when it is
	 * constructed.
	 */
	String img_like_id;
	Runnable likeRevert;

	/**
	 * Fetches the user's lists (except "Liked Designs") into folderIdsArray and folderNamesArray
	 * for the add-to-list dialog.
	 */
	private class get_user_list extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			Runnable showGroupError = new Runnable() {
				public void run() {
					Toast.makeText(ForYou.this, "Group Error.", Toast.LENGTH_SHORT).show();
				}
			};

			try {
				URL url = new URL(StartApp.apiUrl + "/app/lists/my-list?type=list");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}

				Log.e("TEST", "ForYou -> 리스트 서버 수신 : " + builder.toString());

				JSONObject jasonObject = new JSONObject(builder.toString());

				// responseObject arrives as a string holding JSON, so it is parsed a second time
				// before contents is read.
				JSONObject responseObject = new JSONObject(jasonObject.getString("responseObject"));
				JSONArray jarray = responseObject.getJSONArray("contents");

				String folderId = "";
				String folderName = "";

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = jarray.getJSONObject(i);

					// Lists whose name is "Liked Designs" are left out, so they never appear in
					// the add-to-list dialog.
					if (!object.getString("listName").equals("Liked Designs")) {
						folderId = folderId + object.getString("listId") + ",";
						// The names are joined with commas, so a comma inside a name would shift
						// the names against the ids.
						folderName = folderName + object.getString("listName").replace(",", " ") + ",";
					}
				}

				// Splitting on the comma drops the trailing empty piece, so each array gets one
				// entry per kept list.
				folderIdsArray = folderId.split(",");
				folderNamesArray = folderName.split(",");

			} catch (Exception e) {
				Log.e("TEST", "ForYou -> group_list_setup : " + e);
				// On any failure the arrays keep their earlier values, which are null on first
				// use. onAddToListClick then asks for a refresh.
				runOnUiThread(showGroupError);
			}
			return null;
		}
	}

	/**
	 * Loads the feed page numbered by page, appends it to the accumulators, rebuilds the arrays
	 * and hands off to populateList on the UI thread.
	 */
	private class display_list extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			Runnable showList = new Runnable() {
				public void run() {
					populateList();
				}
			};

			Runnable hideSpinner = new Runnable() {
				public void run() {
					pageRequestPending = false;
					progressbar_layout_imgloading.setVisibility(View.GONE);
				}
			};

			// Any failure, including a later page, shows a toast and leaves the screen the same
			// way the back button does.
			Runnable closeOnError = new Runnable() {
				public void run() {
					Toast.makeText(ForYou.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
					MainMenu.currentActivity = MainMenu.mainMenuActivity;
					MainMenu.currentScreen = "0";
					finish();
					overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
				}
			};

			try {
				// The request is a POST with no body. Paging is given only by the size and page
				// query parameters.
				URL url = new URL(StartApp.serverCode + "/app/images/recommend/like?size=" + MainMenu.pageSize + "&page=" + page);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("content-type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				InputStreamReader isr = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				String result = builder.toString();

				Log.e("TEST", "ForYou -> ForYou -> img_list_setup : " + result);

				JSONObject jasonObject = new JSONObject(result);

				String has_content = jasonObject.getString("hasContent");

				// Stored before the content check, so populateList reads the safe-mode flag of the
				// latest response.
				MainMenu.isSafeMode = jasonObject.getString("isSafeMode");

				// An empty page means the feed has ended. The spinner is hidden and the pending
				// flag is cleared, and populateList is not called.
				if (has_content.equals("false")) {
					runOnUiThread(hideSpinner);
				} else {
					JSONArray jarray = jasonObject.getJSONArray("content");

					// Like and rotation values changed by taps live only in the arrays, so they are
					// written back to the accumulators before the arrays are split again.
					if (li_id != null) {
						is_like_arr = joinForAccumulator(is_like);
						// For example, a count shown as "1,235" after a like is written back as
						// "1235", so the split below keeps one entry per item.
						li_total_like_arr = joinForAccumulator(li_total_like);
						li_rotation_state_arr = joinForAccumulator(li_rotation_state);
					}

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);
						li_id_arr = li_id_arr + object.getString("imageId") + ",";
						String description = object.getString("description");
						// The single space keeps the field non-empty. String.split drops trailing
						// empty strings, so an empty description on the last item would leave
						// li_description one entry shorter than li_id.
						if (description.equals("")) {
							description = " ";
						}
						description = description.replace(",", " ");
						li_description_arr = li_description_arr + description + ",";
						li_skon_arr = li_skon_arr + object.getString("skonPath") + ",";
						li_bitmap_arr = li_bitmap_arr + object.getString("thumbnailPath") + ",";
						li_filename_arr = li_filename_arr + object.getString("filename") + ",";
						// A comma in a category or user name would split one item in two the same way.
						li_category_arr = li_category_arr + object.getString("categoryName").replace(",", " ") + ",";
						username_arr = username_arr + object.getString("username").replace(",", " ") + ",";
						u_bitmap_arr = u_bitmap_arr + object.getString("profileImagePath") + ",";
						is_like_arr = is_like_arr + object.getString("isLike") + ",";
						is_blind_arr = is_blind_arr + object.getString("isBlind") + ",";
						is_designer_arr = is_designer_arr + object.getString("isDesigner") + ",";
						is_adult_arr = is_adult_arr + object.getString("isAdult") + ",";
						li_total_like_arr = li_total_like_arr + object.getString("totalLike") + ",";
						li_width_arr = li_width_arr + object.getString("widthMm") + ",";
						li_height_arr = li_height_arr + object.getString("heightMm") + ",";

						// tags arrives as a JSON array in text. For example, ["cat","dog"] becomes
						// cat,dog after the brackets and quotes are removed.
						String tags = object.getString("tags");
						tags = tags.replace("[", "");
						tags = tags.replace("]", "");
						tags = tags.replace("\"", "");

						String[] tag_split = tags.split(",");

						for (int v = 0; v < tag_split.length; v++) {
							// Each tag gets a "#" prefix and the marker suffix, and the tags of
							// one item are concatenated with no comma. cat,dog becomes "#cat" +
							// marker + "#dog" + marker. With no tags, the empty split piece yields
							// "#" + marker alone, which populateList treats as "no tags".
							tag_split[v] = "#" + tag_split[v] + "examplesystemtag";
							li_tag_arr = li_tag_arr + tag_split[v];
						}
						li_tag_arr = li_tag_arr + ",";

						// Every newly loaded item starts unrotated. Later rotations are kept
						// through the write-back above.
						li_rotation_state_arr = li_rotation_state_arr + "N,";

						li_is_creator_arr = li_is_creator_arr + object.getString("isCreator") + ",";
					}

					// Each array is rebuilt whole from its accumulator, so earlier items keep
					// their positions and the new page follows them.
					li_id = li_id_arr.split(",");
					li_description = li_description_arr.split(",");
					li_skon = li_skon_arr.split(",");
					li_bitmap = li_bitmap_arr.split(",");
					li_filename = li_filename_arr.split(",");
					li_category = li_category_arr.split(",");
					username = username_arr.split(",");
					u_bitmap = u_bitmap_arr.split(",");
					is_like = is_like_arr.split(",");
					is_blind = is_blind_arr.split(",");
					is_designer = is_designer_arr.split(",");
					is_adult = is_adult_arr.split(",");
					li_total_like = li_total_like_arr.split(",");
					li_width = li_width_arr.split(",");
					li_height = li_height_arr.split(",");
					li_tag = li_tag_arr.split(",");
					li_rotation_state = li_rotation_state_arr.split(",");
					li_is_creator = li_is_creator_arr.split(",");

					// The views must be created on the UI thread, so the arrays are handed over by
					// runOnUiThread.
					runOnUiThread(showList);
				}
			} catch (Exception e) {
				Log.e("TEST", "ForYou -> ForYou -> img_list_setup : " + e);
				runOnUiThread(closeOnError);
			}

			return null;
		}
	}

	/**
	 * Deletes selectedDesignId on the server, then clears all item state and reloads the feed from
	 * page 0.
	 */
	private class del_img extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... unused) {
			Runnable clearList = new Runnable() {
				public void run() {
					P_mylist_list.removeAllViews();
				}
			};

			try {
				URL url = new URL(StartApp.apiUrl + "/app/designs/delete");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("DELETE");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				JSONObject request = new JSONObject();
				request.put("designId", selectedDesignId);

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				PrintWriter writer = new PrintWriter(wr);
				writer.write(request.toString());
				writer.flush();

				CookieManager.getInstance().flush();

				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}

				// Runs only after the delete response is read. On an exception nothing is cleared
				// or reloaded. The loading flag is set first, so the scroll listener starts no page
				// load of its own while the list is emptied and reloaded.
				loadin = 1;
				runOnUiThread(clearList);

				// page 0 and null arrays make the next display_list start a fresh list. With li_id
				// null it also skips the like and rotation write-back.
				page = 0;
				li_id = null;
				li_description = null;
				li_skon = null;
				li_bitmap = null;
				li_filename = null;
				li_category = null;
				username = null;
				u_bitmap = null;
				is_like = null;
				is_blind = null;
				is_designer = null;
				is_adult = null;
				li_total_like = null;
				li_width = null;
				li_height = null;
				li_tag = null;
				li_rotation_state = null;
				li_is_creator = null;
				li_id_arr = "";
				li_description_arr = "";
				li_skon_arr = "";
				li_bitmap_arr = "";
				li_filename_arr = "";
				li_category_arr = "";
				username_arr = "";
				u_bitmap_arr = "";
				is_like_arr = "";
				is_blind_arr = "";
				is_designer_arr = "";
				is_adult_arr = "";
				li_total_like_arr = "";
				li_width_arr = "";
				li_height_arr = "";
				li_tag_arr = "";
				li_rotation_state_arr = "";
				li_is_creator_arr = "";

				// Starts the reload. loadin stays 1 until the user scrolls away from the bottom,
				// so the scroll listener adds no request of its own.
				display_img_list();

			} catch (Exception e) {
				Log.e("TEST", "ForYou -> ForYou -> del_img : " + e);
				runOnUiThread(() -> Toast.makeText(ForYou.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
			}
			return null;
		}
	}

	/**
	 * Reports selectedDesignId with a fixed reason string and shows a dialog with the outcome.
	 */
	private class report_img extends AsyncTask<Void, Void, Void> {
		private void showReportResult(String why) {
			// Only a result of exactly "true" counts as success. Anything else, including an
			// exception in the request, shows the failure dialog.
			if (why.equals("true")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ForYou.this, R.style.myDialog);
				alert.setCancelable(false);
				alert.setMessage(R.string.lists_image_modify_report_success)
						.setNegativeButton(R.string.select_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alert.show();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(ForYou.this, R.style.myDialog);
				alert.setCancelable(false);
				alert.setMessage(R.string.lists_image_modify_report_failed)
						.setNegativeButton(R.string.select_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alert.show();
			}
		}

		protected Void doInBackground(Void... unused) {
			try {
				URL url = new URL(StartApp.apiUrl + "/app/designs/report");

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				JSONObject request = new JSONObject();
				request.put("designId", selectedDesignId);
				request.put("reportReason", "부적절한 이미지");

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				PrintWriter writer = new PrintWriter(wr);
				writer.write(request.toString());
				writer.flush();

				CookieManager.getInstance().flush();

				InputStreamReader isr = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}

				Log.e("TEST", "ForYou -> ForYou -> report_img: " + builder.toString());

				JSONObject jasonObject = new JSONObject(builder.toString());
				String why = jasonObject.getString("result");

				// why is effectively final, so the lambda can carry it to the UI thread.
				runOnUiThread(() -> showReportResult(why));
			} catch (Exception e) {
				Log.e("TEST", "ForYou -> ForYou -> report_img : " + e);
				runOnUiThread(() -> showReportResult("false"));
			}
			return null;
		}
	}

	/**
	 * Sends a like toggle for one design. The response body is read but not used, and only an
	 * exception leads to the rollback of the change already shown.
	 */
	private class like_img extends AsyncTask<Void, Void, Void> {
		// Taken when the task is created, right after onLikeClick sets them.
		private final String likedDesignId = img_like_id;
		private final Runnable revert = likeRevert;

		protected Void doInBackground(Void... unused) {
			try {
				URL likeUrl = new URL(StartApp.apiUrl + "/app/designs/like");

				HttpURLConnection connection = (HttpURLConnection) likeUrl.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				JSONObject likeRequest = new JSONObject();
				// The id copied at construction is used, so a later like tap cannot change which
				// design this request names.
				likeRequest.put("designId", likedDesignId);

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				PrintWriter writer = new PrintWriter(wr);
				writer.write(likeRequest.toString());
				writer.flush();

				CookieManager.getInstance().flush();

				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
			} catch (Exception e) {
				Log.e("TEST", "ForYou -> ForYou -> img_like : " + e);
				// revert is the undo action of this tap. It checks on its own that the item is
				// still at its position before restoring the old heart and count.
				runOnUiThread(() -> {
					revert.run();
					Toast.makeText(ForYou.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
				});
			}
			return null;
		}
	}

	/**
	 * Adds selectedDesignId to the list selectedFolderId and reports the outcome with a toast.
	 */
	private class add_img_to_list extends AsyncTask<Void, Void, Void> {
		private void showAddResult(String why, String message) {
			if (why.equals("true")) {
				// Only a result of "true" combined with one of these two message codes counts as
				// saved. Every other combination shows the network toast.
				if (message.equals("U200") || message.equals("L200")) {
					Toast.makeText(ForYou.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ForYou.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ForYou.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
			}
		}

		protected Void doInBackground(Void... unused) {
			Runnable showNetworkError = new Runnable() {
				public void run() {
					Toast.makeText(ForYou.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
				}
			};

			try {
				// The list id is part of the path, and the design id goes in the body.
				URL folderUrl = new URL(StartApp.apiUrl + "/app/lists/" + selectedFolderId + "/add/design");

				HttpURLConnection connection = (HttpURLConnection) folderUrl.openConnection();

				connection.setDefaultUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				JSONObject request = new JSONObject();
				request.put("designId", selectedDesignId);

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				PrintWriter writer = new PrintWriter(wr);
				writer.write(request.toString());
				writer.flush();

				CookieManager.getInstance().flush();

				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}

				JSONObject jasonObject = new JSONObject(builder.toString());

				String why = jasonObject.getString("result");

				String message = jasonObject.getString("message");

				runOnUiThread(() -> showAddResult(why, message));
			} catch (Exception e) {
				Log.e("TEST", "ForYou -> add_img_to_list : " + e);
				runOnUiThread(showNetworkError);
			}
			return null;
		}
	}

	/**
	 * Joins the values back into accumulator form, with commas removed from each value and a comma
	 * after each. For example, ["true","false"] becomes "true,false,".
	 */
	private String joinForAccumulator(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(value.replace(",", "")).append(",");
		}
		return sb.toString();
	}

	/**
	 * Each send_ helper creates a new task, since an AsyncTask instance can be executed only once.
	 * The null arguments are ignored by doInBackground.
	 */
	private void send_report() {
		report_img report_img = new report_img();
		report_img.execute((Void) null, (Void) null, (Void) null);
	}

	private void add_img() {
		add_img_to_list add_img_to_list = new add_img_to_list();
		add_img_to_list.execute((Void) null, (Void) null, (Void) null);
	}

	private void send_del() {
		del_img del_img = new del_img();
		del_img.execute((Void) null, (Void) null, (Void) null);
	}

	private void send_add_group() {
		get_user_list get_user_list = new get_user_list();
		get_user_list.execute((Void) null, (Void) null, (Void) null);
	}

	private void send_like() {
		like_img like_img = new like_img();
		like_img.execute((Void) null, (Void) null, (Void) null);
	}

	private void display_img_list() {
		display_list display_img = new display_list();
		display_img.execute((Void) null, (Void) null, (Void) null);
	}

	/**
	 * Opens Setting_User_Check. It is reached from the unlock button on a covered adult item.
	 */
	private void go_to_setting_user_check(View view) {
		Intent Setting_User_Check = new Intent(ForYou.this, Setting_User_Check.class);
		startActivity(Setting_User_Check);
	}

	/**
	 * Opens the bottom menu for the item at position and records which design it acts on. Whether
	 * that design can be deleted comes from the isCreator flag of the item.
	 */
	private void onModifyClick(int position, View v) {
		selectedDesignId = li_id[position];
		canDeleteDesign = li_is_creator[position];
		go = "2";
		Animation animation = AnimationUtils
				.loadAnimation(getApplicationContext(),
						R.anim.sub_menu_bottom_to_center);
		bottomMenuGroup.startAnimation(animation);
		bottomMenuGroup.setVisibility(View.VISIBLE);
		Lists_screen_block.setVisibility(View.VISIBLE);
		// A creator sees the delete icon and label, and anyone else sees report.
		// onDeleteOrReportClick makes the same choice.
		if (canDeleteDesign.equals("true")) {
			modifyBtnIcon.setBackgroundResource(R.mipmap.lists_img_delete_btn);
			lists_img_modify_delete_n_report_txt.setText(R.string.lists_image_modify_delete);
		} else {
			modifyBtnIcon.setBackgroundResource(R.mipmap.lists_img_report_btn);
			lists_img_modify_delete_n_report_txt.setText(R.string.lists_image_modify_report);
		}
	}

	/**
	 * Shows the item's image in the full-screen viewer. go becomes "1", so the back button and a
	 * tap on the screen block close the viewer first.
	 */
	private void onImageClick(int position, View v) {
		go = "1";
		b_viewImage_group.setVisibility(View.VISIBLE);
		Lists_screen_block.setVisibility(View.VISIBLE);
		// Glide first shows a thumbnail at 2% of full size, then the full image. The image is kept
		// in the disk cache but skips the memory cache.
		RequestBuilder<Drawable> toView = Glide.with(getApplicationContext()).load(li_bitmap[position]);
		toView.thumbnail(0.02f);
		toView = toView.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
		toView.into(b_viewImage);
	}

	/**
	 * Toggles the like at once in the arrays and on screen, stores an undo action, then sends the
	 * request without waiting for it.
	 */
	private void onLikeClick(int position, ImageView imgLikeBtn, TextView imgTotalTxt, View v) {
		int like = 0;

		// 표시용으로 포맷된 값(천 단위 구분자 포함)에서 숫자만 남겨 파싱
		String likeCount = li_total_like[position].replaceAll("[^\\p{Nd}-]", "");
		String previousFlag = is_like[position];
		String previousTotal = li_total_like[position];

		// The heart and the count change at once. The request below is sent without waiting for
		// it, and a failed request restores them.
		if (is_like[position].equals("false")) {
			is_like[position] = "true";
			// For example, a count of "1,234" is parsed as 1234 and becomes 1235 after a like, or
			// 1233 after an unlike.
			like = Integer.parseInt(likeCount) + 1;
			imgLikeBtn.setBackgroundResource(R.mipmap.like_btn_on);
		} else {
			is_like[position] = "false";
			like = Integer.parseInt(likeCount) - 1;
			imgLikeBtn.setBackgroundResource(R.mipmap.like_btn_off);
		}

		// The count is formatted with the default locale's grouping, so it may contain commas.
		// joinForAccumulator removes them on the next page load.
		li_total_like[position] = NumberFormat.getInstance().format(like);

		// Only the exact strings "0" and "1" get the singular label. Every other value gets
		// "Likes".
		if (li_total_like[position].equals("0") || li_total_like[position].equals("1")) {
			imgTotalTxt.setText(li_total_like[position] + " Like");
		} else {
			imgTotalTxt.setText(li_total_like[position] + " Likes");
		}

		// like_img copies img_like_id and likeRevert when send_like constructs it, so both must be
		// set before that call.
		img_like_id = li_id[position];
		String likedId = img_like_id;
		likeRevert = () -> {
			// A delete may have reloaded the list since the tap. The undo runs only if the same
			// design is still at this position.
			if (li_id == null || position >= li_id.length || !li_id[position].equals(likedId)) return;
			is_like[position] = previousFlag;
			li_total_like[position] = previousTotal;
			if (previousFlag.equals("false")) imgLikeBtn.setBackgroundResource(R.mipmap.like_btn_off);
			else imgLikeBtn.setBackgroundResource(R.mipmap.like_btn_on);
			if (previousTotal.equals("0") || previousTotal.equals("1")) imgTotalTxt.setText(previousTotal + " Like");
			else imgTotalTxt.setText(previousTotal + " Likes");
		};

		send_like();
	}

	/**
	 * Opens the same full-screen viewer as tapping the image itself.
	 */
	private void onBigImageClick(int position, View v) {
		go = "1";
		b_viewImage_group.setVisibility(View.VISIBLE);
		Lists_screen_block.setVisibility(View.VISIBLE);
		RequestBuilder<Drawable> toView = Glide.with(getApplicationContext()).load(li_bitmap[position]);
		toView.thumbnail(0.02f);
		toView = toView.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
		toView.into(b_viewImage);
	}

	/**
	 * Toggles the item between "N" at 0° and "R" at 180°. The state is kept in li_rotation_state,
	 * so printing and later page loads see it.
	 */
	private void onRotateClick(int position, ImageView imgArea, View v) {
		if (li_rotation_state[position].equals("N")) {
			li_rotation_state[position] = "R";
			imgArea.setRotation(180);
		} else {
			li_rotation_state[position] = "N";
			imgArea.setRotation(0);
		}
	}

	private void onPrintClick(int position, View v) {
		// 연타(2초 내 재실행) 방지
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
			return;
		}

		MainMenu.printRotation = li_rotation_state[position];
		// The file name gets the rotation letter appended. A file "abc" rotated becomes "abc_R".
		MainMenu.printFileName = li_filename[position] + "_" + MainMenu.printRotation;

		MainMenu.printSkonPath = li_skon[position];

		MainMenu.printImageId = li_id[position];
		MainMenu.analytics.logEvent("Banner_Foryou_Prink_" + li_id[position],
				MainMenu.analyticsParams);
		// All print fields are set before the shared print button is clicked.
		MainMenu.prinkButton.performClick();

		// The time is stored only after an accepted tap, so ignored taps do not extend the wait.
		mLastClickTime = SystemClock.elapsedRealtime();
	}

	/**
	 * A tap on the dimmed block closes whichever overlay go names. With none open it does nothing
	 * and leaves the block as it is.
	 */
	private void onScreenBlockClick(View view) {
		if (go.equals("1")) {
			go = "0";
			b_viewImage_group.setVisibility(View.GONE);
		} else if (go.equals("2")) {
			go = "0";
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.sub_menu_center_to_bottom);
			bottomMenuGroup.startAnimation(animation);
			bottomMenuGroup.setVisibility(View.GONE);
		} else {
			return;
		}
		Lists_screen_block.setVisibility(View.GONE);
	}

	/**
	 * Closes the bottom menu and offers the user's lists in a single-choice dialog. Picking one
	 * adds selectedDesignId to it.
	 */
	private void onAddToListClick(View view) {
		go = "0";

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.sub_menu_center_to_bottom);
		bottomMenuGroup.startAnimation(animation);
		bottomMenuGroup.setVisibility(View.GONE);

		Lists_screen_block.setVisibility(View.GONE);

		AlertDialog.Builder folder_list = new AlertDialog.Builder(this,
				R.style.myDialog);
		folder_list.setTitle("Select Group");
		final ArrayAdapter<String> adapter_folder_list = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.select_dialog_singlechoice);

		// If the lists have not loaded, or their fetch failed, a new fetch is started and no
		// dialog opens. The user must tap again once it finishes.
		if (folderNamesArray == null || folderIdsArray == null) {
			Toast.makeText(ForYou.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
			send_add_group();
			return;
		}

		for (int i = 0; i < folderNamesArray.length; i++) {
			adapter_folder_list.add(folderNamesArray[i]);
		}

		folder_list
				.setAdapter(adapter_folder_list,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								try {
									String strName = adapter_folder_list.getItem(i);

									// The id is found by comparing names. If two lists share a
									// name, the id of the last matching one is used.
									for (int d = 0; d < folderNamesArray.length; d++) {
										if (strName.equals(folderNamesArray[d])) {
											selectedFolderId = folderIdsArray[d];
										}
									}

									add_img();

								} catch (Exception e) {
									Toast.makeText(ForYou.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
								}
							}
						});
		folder_list.show();
	}

	/**
	 * Closes the bottom menu, then deletes or reports the selected design, according to the
	 * creator flag stored when the menu opened.
	 */
	private void onDeleteOrReportClick(View view) {
		go = "0";

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.sub_menu_center_to_bottom);
		bottomMenuGroup.startAnimation(animation);
		bottomMenuGroup.setVisibility(View.GONE);

		Lists_screen_block.setVisibility(View.GONE);

		if (canDeleteDesign.equals("true")) {
			send_del();
		} else {
			send_report();
		}
	}

	/**
	 * A tap on the viewer background closes the viewer just as the close button does.
	 */
	private void onBigImageBackgroundClick(View view) {
		go = "0";
		b_viewImage_group.setVisibility(View.GONE);
		Lists_screen_block.setVisibility(View.GONE);
	}

	private void onBigCloseClick(View view) {
		go = "0";
		b_viewImage_group.setVisibility(View.GONE);
		Lists_screen_block.setVisibility(View.GONE);
	}

	/**
	 * Leaves the feed: MainMenu is marked as current again before the activity finishes.
	 */
	private void onBackClick(View view) {
		MainMenu.currentActivity = MainMenu.mainMenuActivity;
		MainMenu.currentScreen = "0";
		finish();
		overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
	}

	/**
	 * Requests the next page once the view is within 50 px of the bottom of the list content.
	 */
	private void onListScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// 목록 끝 근처까지 스크롤하면 다음 페이지를 불러옴
		if (P_mylist_scroll.getScrollY() > (P_mylist_scroll.getChildAt(0).getBottom() - (P_mylist_scroll.getHeight())) - 50) {
			// loadin lets only one page request start while the view stays within 50 px of the
			// bottom. Scrolling away resets it. pageRequestPending holds until the requested page
			// has been handled, so returning to the bottom does not request it again.
			if (loadin == 0 && !pageRequestPending) {
				loadin = 1;
				pageRequestPending = true;
				display_img_list();
			}
		} else {
			loadin = 0;
		}
	}

	/**
	 * Adds one DesignItemView for each item of the newest page, from index page * pageSize to the
	 * end of the arrays. The spinner is shown while this runs.
	 */
	public void populateList() {
		Log.e("TEST", "ForYou -> ForYou -> img_button_list 개수 : " + li_bitmap.length);
		progressbar_layout_imgloading.setVisibility(View.VISIBLE);

		// The start index assumes that every earlier page filled pageSize entries. With pageSize
		// 10 and page 2, the loop begins at index 20.
		for (int i = (page * MainMenu.pageSize); i < li_id.length; ) {
			final int img_cnt = i;
			DesignItemView mMyView = new DesignItemView(getApplicationContext());
			P_mylist_list.addView(mMyView);

			// Each child of an earlier item was given a new id, so the ids from the layout now
			// match only the views of the item just added.
			RelativeLayout img_box = (RelativeLayout) findViewById(R.id.img_box);
			// The new id i + 1 takes the view out of later lookups, so the next item's
			// findViewById calls find that item's views.
			img_box.setId(i + 1);

			RelativeLayout img_box_safebox = (RelativeLayout) findViewById(R.id.img_box_safebox);
			img_box_safebox.setId(i + 1);

			// Keeps the safebox overlay exactly as tall as the image box on every layout pass while
			// the image box is attached to the window, so the whole image stays covered.
			ViewTreeObserver.OnGlobalLayoutListener safeboxListener = () -> {
				// Called after every layout: setting an unchanged height would ask for another layout, endlessly.
				if (img_box_safebox.getLayoutParams().height != img_box.getHeight()) {
					RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							img_box.getHeight());
					img_box_safebox.setLayoutParams(parms);
				}
			};
			img_box.getViewTreeObserver().addOnGlobalLayoutListener(safeboxListener);
			img_box.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(safeboxListener);
				}
			});

			// The empty listener makes the safebox clickable, so taps on the covered item are
			// consumed and do not reach the image and buttons beneath it.
			img_box_safebox.setOnClickListener(v -> {
			});

			RelativeLayout img_box_safebox_unlock_btn_group = (RelativeLayout) findViewById(
					R.id.img_box_safebox_unlock_btn_group);
			img_box_safebox_unlock_btn_group.setId(i + 1);
			img_box_safebox_unlock_btn_group
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							go_to_setting_user_check(v);
						}
					});

			ImageView profile_img = (ImageView) findViewById(R.id.profile_img);
			profile_img.setId(i + 1);
			// The profile picture loads the same way as the item image: a 2% thumbnail first, disk
			// cache only.
			RequestBuilder<Drawable> toView = Glide.with(getApplicationContext()).load(u_bitmap[i]);
			toView.thumbnail(0.02f);
			toView = toView.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
			toView.into(profile_img);

			TextView profile_username = (TextView) findViewById(R.id.profile_username);
			profile_username.setId(i + 1);
			profile_username.setText(username[i]);

			Button lists_img_modify_btn = (Button) findViewById(R.id.lists_img_modify_btn);
			lists_img_modify_btn.setId(i + 1);
			lists_img_modify_btn.setOnClickListener(v -> onModifyClick(img_cnt, v));

			ImageView img_box_img = (ImageView) findViewById(R.id.img_box_img);
			img_box_img.setId(i + 1);
			toView = Glide.with(getApplicationContext()).load(li_bitmap[i]);
			toView.thumbnail(0.02f);
			toView = toView.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
			toView.into(img_box_img);
			img_box_img.setOnClickListener(v -> onImageClick(img_cnt, v));

			// On this device model a colour filter with saturation 0 draws the item and the
			// enlarged viewer in grayscale.
			if (MainMenu.deviceModel.equals("PKCL")) {
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				img_box_img.setColorFilter(filter);
				b_viewImage.setColorFilter(filter);
			}

			TextView img_box_total_like = (TextView) findViewById(R.id.img_box_total_like);
			img_box_total_like.setId(i + 1);
			// Counts use singular and plural labels, as in onLikeClick.
			if (li_total_like[i].equals("0") || li_total_like[i].equals("1")) {
				img_box_total_like.setText(li_total_like[i] + " Like");
			} else {
				img_box_total_like.setText(li_total_like[i] + " Likes");
			}

			ImageView img_like_btn = (ImageView) findViewById(R.id.img_box_heart_btn);
			img_like_btn.setId(i + 1);
			if (is_like[i].equals("false")) {
				img_like_btn.setBackgroundResource(R.mipmap.like_btn_off);
			} else {
				img_like_btn.setBackgroundResource(R.mipmap.like_btn_on);
			}
			img_like_btn.setOnClickListener(v -> onLikeClick(img_cnt, img_like_btn, img_box_total_like, v));

			ImageView img_b_btn = (ImageView) findViewById(R.id.img_box_big_btn);
			img_b_btn.setId(i + 1);
			img_b_btn.setOnClickListener(v -> onBigImageClick(img_cnt, v));

			TextView img_box_img_size = (TextView) findViewById(R.id.img_box_img_size);
			img_box_img_size.setId(i + 1);
			img_box_img_size.setText("Approx. H" + li_height[i] + " * W" + li_width[i] + " mm");

			TextView img_box_category = (TextView) findViewById(R.id.img_box_category);
			img_box_category.setId(i + 1);
			img_box_category.setText(li_category[i]);

			if (is_designer[i].equals("true")) {
				img_box_category.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
			} else {
				img_box_category.setBackgroundResource(R.drawable.edge_round_bg_category);
			}

			TextView img_box_description = (TextView) findViewById(R.id.img_box_description);
			img_box_description.setId(i + 1);
			// "#" followed by the marker alone means the item had no tags, so the plain
			// description is shown.
			if (li_tag[i].equals("#examplesystemtag")) {
				try {
					img_box_description.setText(li_description[i]);
				} catch (Exception e) {
					img_box_description.setText("");
				}
			} else {
				// Splitting on the marker leaves the tags with their "#", for example ["#cat",
				// "#dog"]. Each is found in the description and turned into a link.
				String[] tag_split = li_tag[i].split("examplesystemtag");
				Spannable span = Spannable.Factory.getInstance().newSpannable(li_description[i]);

				String span_for_split = span.toString();

				int[] tagStarts = new int[tag_split.length];

				try {
					for (int z = 0; z < tag_split.length; z++) {
						// indexOf returns the first occurrence. A tag that does not appear gives
						// -1, setSpan then throws, and because setText is skipped the view keeps
						// its earlier text.
						tagStarts[z] = span_for_split.indexOf(tag_split[z]);
						int tagEnd = tagStarts[z] + tag_split[z].length();

						// 같은 위치가 앞의 태그에 이미 쓰였으면 그 뒤에서 다시 찾음
						for (int j = 0; j < z; j++) {
							if (tagStarts[z] == tagStarts[j]) {
								// A repeated tag is searched for again after its own first match.
								// For "#cat and #cat" the second "#cat" first matches 0, already
								// used, and is then found at 9, so it spans 9 to 13.
								tagStarts[z] = span_for_split.indexOf(tag_split[z], tagEnd);
								tagEnd = tag_split[z].length() + tagStarts[z];
								break;
							}
						}

						// The keyword sent to search is the tag without its leading "#".
						final String keyword = tag_split[z].substring(1);

						ClickableSpan _clickSpan = new ClickableSpan() {
							@Override
							public void onClick(View view) {
								// A tag tap opens the search screen with the tag as keyword and
								// closes this feed.
								Intent Search_Main = new Intent(ForYou.this, Search_Main.class);
								Search_Main.putExtra("category_id", "3");
								Search_Main.putExtra("keyword", keyword);
								startActivity(Search_Main);
								finish();
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
								ds.setColor(Color.parseColor("#449AFF"));
							}
						};

						span.setSpan(_clickSpan, tagStarts[z], tagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					img_box_description.setText(span);
					img_box_description.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
					Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : " + e);
				}
			}

			Button img_box_rotate_btn = (Button) findViewById(R.id.img_box_rotate_btn);
			img_box_rotate_btn.setId(i + 1);
			img_box_rotate_btn.setOnClickListener(v -> onRotateClick(img_cnt, img_box_img, v));

			RelativeLayout img_box_bottom_btn_group = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
			img_box_bottom_btn_group.setId(i + 1);

			FrameLayout img_box_prink_btn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
			img_box_prink_btn.setId(i + 1);
			img_box_prink_btn.setOnClickListener(v -> onPrintClick(img_cnt, v));

			// A blinded item hides its bottom button group, including the print button.
			if (is_blind[i].equals("true")) {
				img_box_bottom_btn_group.setVisibility(View.GONE);
			}

			// The adult cover shows only when the latest response turned safe mode on and the item
			// is marked adult. Every other item has it hidden explicitly.
			if (MainMenu.isSafeMode.equals("true") && is_adult[i].equals("true")) {
				img_box_safebox.setVisibility(View.VISIBLE);
			} else {
				img_box_safebox.setVisibility(View.GONE);
			}

			// The index advances at the end of the body, since the for header has no update part.
			i = i + 1;
		}

		// The next request asks for the following page. Clearing the pending flag lets the scroll
		// listener request it.
		page = page + 1;
		pageRequestPending = false;
		Lists_online_background.requestFocus();

		// A length that is not a multiple of pageSize means the last page came back short, so no
		// more pages follow. With pageSize 10, 25 items leave 5 and the spinner is hidden. At
		// exactly 30 the spinner stays until an empty page hides it.
		if (li_id.length % MainMenu.pageSize != 0) {
			progressbar_layout_imgloading.setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes the open overlay first, using the same rules as onScreenBlockClick. Only with
	 * none open does it leave the feed.
	 */
	@Override
	public void onBackPressed() {
		if (go.equals("1")) {
			go = "0";
			b_viewImage_group.setVisibility(View.GONE);
		} else if (go.equals("2")) {
			go = "0";
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.sub_menu_center_to_bottom);
			bottomMenuGroup.startAnimation(animation);
			bottomMenuGroup.setVisibility(View.GONE);
		} else {
			MainMenu.currentActivity = MainMenu.mainMenuActivity;
			MainMenu.currentScreen = "0";
			finish();
			overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
			return;
		}
		Lists_screen_block.setVisibility(View.GONE);
	}

	/**
	 * Inflates the layout, marks this screen as current in MainMenu, binds the views and their
	 * handlers, and starts loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foryou_foryou);
		overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

		MainMenu.currentActivity = ForYou.this;
		MainMenu.currentScreen = "foryou";

		Lists_online_background = (RelativeLayout) findViewById(R.id.lists_online_background); // 리스트 백그라운드
		progressbar_layout_imgloading = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);
		lists_back_btn = (Button) findViewById(R.id.lists_back_btn);  // 리스트내 뒤로가기 버튼
		lists_back_btn.setOnClickListener(v -> onBackClick(v));
		P_mylist_list = (LinearLayout) findViewById(R.id.P_mylist_list);
		P_mylist_scroll = (ScrollView) findViewById(R.id.lists_list_scroll);
		P_mylist_scroll.setOnScrollChangeListener(
				(v, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));

		Lists_screen_block = (ImageView) findViewById(R.id.Lists_screen_block);
		Lists_screen_block.setVisibility(View.GONE);
		Lists_screen_block.setOnClickListener(v -> onScreenBlockClick(v));

		bottomMenuGroup = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
		bottomMenuGroup.setVisibility(View.GONE);

		addFolderGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
		addFolderGroup.setOnClickListener(v -> onAddToListClick(v));

		deleteOrReportFolderGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
		deleteOrReportFolderGroup.setOnClickListener(v -> onDeleteOrReportClick(v));

		modifyBtnIcon = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
		lists_img_modify_delete_n_report_txt = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);

		b_viewImage_group = (RelativeLayout) findViewById(R.id.img_box_big_group);
		b_viewImage_group.setVisibility(View.GONE);
		b_viewImage_group.setOnClickListener(v -> onBigImageBackgroundClick(v));

		b_viewImage = (ImageView) findViewById(R.id.img_box_big_img);
		b_viewImage_close = (Button) findViewById(R.id.img_box_big_close);
		b_viewImage_close.setOnClickListener(v -> onBigCloseClick(v));

		// The list fetch and the first page load run in parallel, and either may finish first.
		send_add_group();
		display_img_list(); // 이미지 리스트 불러오기
	}

	/**
	 * Sizes the list background to the full display height each time window focus changes, and
	 * keeps that height in menu_height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		menu_height = size.y;
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, menu_height);

		Lists_online_background.setLayoutParams(parms);
	}
}
