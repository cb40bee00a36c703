/*
 * Previews one already selected picture, the entry of Bimp.tempSelectBitmap at the "ID" extra (0
 * by default). Delete removes that entry from the shared list and decrements Bimp.max, so the
 * change is seen by whichever screen reads Bimp next. Either button closes the screen.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvarex.photo.util.Bimp;

/**
 * 预览已选图片（Bimp.tempSelectBitmap 的第 ID 张），可删除
 */
public class GalleryActivity extends Activity implements View.OnClickListener {
	private int location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		location = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.gallery01)).setImageBitmap(Bimp.tempSelectBitmap.get(location).getBitmap());
		findViewById(R.id.gallery_back).setOnClickListener(this);
		findViewById(R.id.gallery_del).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gallery_del) {
			Bimp.tempSelectBitmap.remove(location);
			Bimp.max--;
		}
		finish();
	}
}
