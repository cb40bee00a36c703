/*
 * Picks several pictures from the device's image store. onCreate loads every image path newest
 * first, and the grid shows downscaled thumbnails with a mark on the picked ones. Item clicks
 * toggle picks in chosen. The limit count covers the pictures already in Bimp.tempSelectBitmap
 * plus the new picks. Only the finish button appends the picks to that shared list; back discards
 * them.
 */
package com.dorsavik.highzou;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.ImageItem;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;

/**
 * 相册：列出设备上的图片，最多选count张（连同已选的），完成后放入Bimp.tempSelectBitmap
 */
public class AlbumActivity extends SlidingActivity implements View.OnClickListener {
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> chosen = new ArrayList<String>();
	private int count;
	private Button ok_button;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		String count_str = getIntent().getStringExtra("count");
		// The extra is a string, not an int; without it, one picture in total may be picked.
		count = count_str == null ? 1 : Integer.parseInt(count_str);

		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Only the DATA column, the file path, is read. A null cursor leaves paths empty, which
		// shows myText.
		if (c != null) {
			while (c.moveToNext()) {
				paths.add(c.getString(0));
			}
			c.close();
		}

		GridView grid = (GridView) findViewById(R.id.myGrid);
		findViewById(R.id.myText).setVisibility(paths.size() == 0 ? View.VISIBLE : View.GONE);
		ok_button = (Button) findViewById(R.id.ok_button);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at 1/8 of the width and height, so a 4000×3000 photo becomes 500×375.
				// Every getView call decodes the file again, with no cache.
				opts.inSampleSize = 8;
				((ImageView) convertView.findViewById(R.id.image_view))
						.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), opts));
				convertView.findViewById(R.id.choosedbt)
						.setVisibility(chosen.contains(paths.get(position)) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (Bimp.tempSelectBitmap.size() + chosen.size() >= count) {
					Toast.makeText(AlbumActivity.this, "最多选择" + count + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(path);
				}
				ok_button.setText("完成(" + (Bimp.tempSelectBitmap.size() + chosen.size()) + "/" + count + ")");
				// Redraws the grid so the picked marks follow chosen.
				adapter.notifyDataSetChanged();
			}
		});
		ok_button.setText("完成(" + Bimp.tempSelectBitmap.size() + "/" + count + ")");
		ok_button.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the finish and back buttons close the screen. Only the finish button copies the
		// picks into Bimp.tempSelectBitmap, as ImageItems that hold just the path.
		if (v.getId() == R.id.ok_button) {
			for (String path : chosen) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				Bimp.tempSelectBitmap.add(item);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
