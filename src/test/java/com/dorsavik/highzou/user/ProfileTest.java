/*
 * Robolectric tests of the user's own profile, reached from the Mine tab. One test edits the job
 * field through the input screen, then checks the list and the database. The other picks an avatar
 * from an album served by the Pictures provider, crops it and checks the upload. Child screens
 * that are started for a result are built by hand from the recorded intent, and their results are
 * passed back by hand.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsavik.highzou.AlbumActivity;
import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.MemberInfoActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.UserHeadActivity;
import com.dorsavik.highzou.UserInfoInputActivity;
import com.telvarex.bean.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/** The user's own profile, opened from the Mine tab. */
	static UserHeadActivity openProfile(String mobile) {
		// Every seeded user here logs in with the password 123456.
		login(mobile, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.btnMineID)).setChecked(true);
		// Lets the tab switch apply before the profile box is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_head_box).performClick();
		return follow(main, UserHeadActivity.class);
	}

	@Test
	public void editsAFieldOfTheProfile() throws Exception {
		final UserHeadActivity head = openProfile("13800000004");
		waitFor(() -> "晓晓".equals(((TextView) head.findViewById(R.id.member)).getText().toString()));
		head.findViewById(R.id.edit).performClick();
		MemberInfoActivity member = follow(head, MemberInfoActivity.class);

		ListView list2 = (ListView) member.findViewById(R.id.list2);
		// The job row is found by its name, so the test does not depend on the order of list2; a
		// missing row runs past the end and fails.
		int job = 0;
		while (!((UserInfoBean) list2.getItemAtPosition(job)).getName().equals("职业")) job++;
		list2.performItemClick(null, job, job);
		// The profile screen starts the input screen for a result, so the test takes that intent
		// and builds the activity itself.
		Intent asked = shadowOf(member).getNextStartedActivityForResult().intent;
		final UserInfoInputActivity input = Robolectric.buildActivity(UserInfoInputActivity.class, asked).setup().get();
		assertEquals("修改职业", ((TextView) input.findViewById(R.id.title)).getText().toString());
		// Saving an empty field is refused with a toast and does not finish the screen.
		input.findViewById(R.id.save).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.input)).setText("导游");
		input.findViewById(R.id.save).performClick();
		waitFor(input::isFinishing);

		// The finished input's result is delivered to the profile screen by hand, which is what
		// updates the row.
		shadowOf(member).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		assertEquals("导游", ((UserInfoBean) list2.getItemAtPosition(job)).getVal());
		assertEquals("导游", RegisterTest.db("SELECT job FROM users WHERE user_id = 4").get("job"));
		// 性别 opens with 男 marked: the value that a save sends until 女 is tapped
		UserInfoInputActivity sex = Robolectric.buildActivity(UserInfoInputActivity.class, new Intent().putExtra("type", "性别")).setup().get();
		// The sex screen opens with man_on visible.
		assertEquals(View.VISIBLE, sex.findViewById(R.id.man_on).getVisibility());
	}

	/** The device's pictures: one JPEG file. */
	public static class Pictures extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query returns it as the only picture.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column holding one row, the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void changesTheAvatarThroughTheAlbum() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 200x200 bitmap compressed as JPEG at quality 90 is the picture both in the album
		// and as the crop output.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		Files.write(pic.toPath(), jpeg.toByteArray());
		Pictures.path = pic.getPath();
		// Registered under the "media" authority, so queries on that authority reach Pictures
		// instead of the real media store.
		Robolectric.setupContentProvider(Pictures.class, "media");

		UserHeadActivity head = openProfile("13800000004");
		waitFor(() -> "晓晓".equals(((TextView) head.findViewById(R.id.member)).getText().toString()));
		head.findViewById(R.id.edit).performClick();
		ActivityController<MemberInfoActivity> c = Robolectric.buildActivity(MemberInfoActivity.class,
				shadowOf(head).getNextStartedActivity()).setup();
		MemberInfoActivity member = c.get();
		member.findViewById(R.id.user_head).performClick();
		// Tapping the avatar opens a popup window; its photo item leads to the album.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity album = follow(member, AlbumActivity.class);
		((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		album.findViewById(R.id.ok_button).performClick();

		// back on the profile: the picked picture goes to the system crop screen, whose output is read back
		c.pause().resume();
		// The picked picture is sent to the system crop action, started for a result.
		Intent crop = shadowOf(member).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output file is answered with the same JPEG bytes when the screen opens it
		// through its content resolver.
		shadowOf(member.getContentResolver()).registerInputStream(Uri.parse("file:///sdcard/temp.jpg"),
				new ByteArrayInputStream(jpeg.toByteArray()));
		// The result carries no data intent; the screen reads the output file from the registered
		// URI.
		shadowOf(member).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));

		String icon = (String) RegisterTest.db("SELECT iconsource FROM users WHERE user_id = 4").get("iconsource");
		HttpURLConnection http = (HttpURLConnection) new URL("http://info.tourapp.example:7082" + icon).openConnection();
		// The icon path saved in the database must be served by the backend with status 200.
		assertEquals(200, http.getResponseCode());
	}
}
