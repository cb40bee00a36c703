/*
 * Edits a user's own carpool posts, reached from rows of the Mine tab through each row's "more"
 * popup. The lift test replaces the title and start year and adds three camera photos through a
 * registered media provider. After submitting, it reopens the post's detail and fetches each
 * stored photo to check its size and order. The partner test changes only the seat count and
 * submits.
 */
package com.dorsavik.highzou.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.EditSubLiftActivity;
import com.dorsavik.highzou.EditSubParnerActivity;
import com.dorsavik.highzou.LiftDetailActivity;
import com.dorsavik.highzou.MyLiftActivity;
import com.dorsavik.highzou.MyParnerActivity;
import com.dorsavik.highzou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Editing one's own posts from the Mine tab: a lift post with new photos, and a parner post. */
public class CarpoolEditTest extends AppTestBase {

	/** the row's "more" menu, then 编辑 */
	static <T extends Activity> ActivityController<T> edit(Activity my, String title, Class<T> form) {
		// Finds the row by its title, opens its "more" popup, and taps the edit entry. It returns
		// the form's controller rather than the activity so callers can pause and resume the form
		// around results.
		final ListView list = (ListView) my.findViewById(R.id.list_view);
		Carpool.row(list, title).findViewById(R.id.more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.edit_position).performClick();
		return Carpool.following(my, form);
	}

	/** The device's media provider, as far as the camera hand-off uses it (it registers the output file). */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Nothing here is queried or stored: lookups return null and writes report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void editsALiftPostAddingAPhoto() throws Exception {
		// Registers the provider under the media authority before any camera hand-off can reach
		// it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		login("13800000001", "123456");
		MyLiftActivity my = Carpool.mine(R.id.parner, MyLiftActivity.class);
		ActivityController<EditSubLiftActivity> screen = edit(my, "灵隐寺祈福半日游", EditSubLiftActivity.class);
		final EditSubLiftActivity form = screen.get();
		final EditText title = (EditText) form.findViewById(R.id.title_in);
		waitFor(() -> title.getText().toString().equals("灵隐寺祈福半日游"));
		title.setText("灵隐寺祈福，一起去");
		EditText content = (EditText) form.findViewById(R.id.content);
		String text = content.getText().toString();
		// Builds a 401-character string of one repeated character. The assertion expects the field
		// to keep only 400, then the original text is restored.
		content.setText(new String(new char[401]).replace('\0', '寺')); // pasted past the limit
		assertEquals(400, content.length());
		content.setText(text);
		form.findViewById(R.id.get_time).performClick(); // the start date: the same day next year
		NumberPicker year = (NumberPicker) form.findViewById(R.id.year);
		// Moving the picker one year forward and confirming means that, if the current year is Y,
		// the start time must begin with Y + 1.
		year.setValue(year.getValue() + 1);
		form.getWindow().getDecorView().findViewById(R.id.tv_finish).performClick();
		String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
		assertTrue(((TextView) form.findViewById(R.id.start_time)).getText().toString().startsWith(next));

		// three photos from the camera
		final GridView photos = (GridView) form.findViewById(R.id.noScrollgridview);
		// Three distinct sizes, so the stored photos can be told apart and their order checked
		// against these.
		int[][] sizes = {{640, 480}, {300, 200}, {200, 300}};
		for (int k = 0; k < 3; k++) {
			final int shown = k + 1;
			// Before pick k the grid shows k + 1 cells, and the last one, at index k, is tapped.
			// For example, the third pick waits for 3 cells and taps index 2; after all three
			// picks there are 4.
			waitFor(() -> photos.getChildCount() == shown);
			photos.performItemClick(photos.getChildAt(k), k, 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.item_popupwindows_camera).performClick();
			// Writes a JPEG of this size to take_image.jpg in external storage before the camera
			// result is delivered.
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "take_image.jpg"));
			Bitmap.createBitmap(sizes[k][0], sizes[k][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			screen.pause();
			// Pausing, delivering RESULT_OK with no data for the intent started for a result, then
			// resuming mimics a return from the camera.
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			screen.resume();
		}
		waitFor(() -> photos.getChildCount() == 4);

		form.findViewById(R.id.sub).performClick();
		waitFor(() -> "发布搭车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());

		MyLiftActivity again = Carpool.mine(R.id.parner, MyLiftActivity.class);
		ListView list = (ListView) again.findViewById(R.id.list_view);
		View row = Carpool.row(list, "灵隐寺祈福，一起去");
		// Clicks the row using its real adapter position, so the header offset is handled by the
		// list.
		list.performItemClick(row, list.getPositionForView(row), 0);
		final LiftDetailActivity detail = follow(again, LiftDetailActivity.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("灵隐寺祈福，一起去"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_box).getVisibility());
		detail.findViewById(R.id.img_show).performClick(); // the photos, stored in the order picked
		StringBuilder stored = new StringBuilder();
		// The img extra is a comma-separated list of paths. Each one is downloaded and its width
		// and height appended, so the expected string follows the pick order.
		for (String path : shadowOf(detail).getNextStartedActivity().getStringExtra("img").split(",")) {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.net.URL("http://info.ridehub.example:7082" + path));
			stored.append(img.getWidth()).append('x').append(img.getHeight()).append(' ');
		}
		assertEquals("640x480 300x200 200x300 ", stored.toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_comment).getVisibility()); // 暂无评论
		assertEquals(View.GONE, detail.findViewById(R.id.to_comment_list).getVisibility());
	}

	@Test
	public void editsAParnerPost() {
		login("13800000001", "123456");
		MyParnerActivity my = Carpool.mine(R.id.lift, MyParnerActivity.class);
		EditSubParnerActivity form = edit(my, "成都东站到宽窄巷子拼车", EditSubParnerActivity.class).get();
		final EditText seats = (EditText) form.findViewById(R.id.seat_in);
		// The form has loaded the post once the seat field shows the stored 3.
		waitFor(() -> seats.getText().toString().equals("3"));
		assertTrue(texts(form.getWindow().getDecorView()).contains("成都东站-宽窄巷子"));
		seats.setText("2");
		// The edit is saved once the 修改搭车成功 toast appears and the form finishes.
		form.findViewById(R.id.sub).performClick();
		waitFor(() -> "修改搭车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
	}
}
