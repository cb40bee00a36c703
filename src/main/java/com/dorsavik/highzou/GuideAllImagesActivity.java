/*
 * Picture grid for one guide. onCreate fetches the guide's image list by id, appends it to
 * dataList and refreshes the adapter, which shows each image through the shared image loader. A
 * tap passes every image, in list order, to ImageZoomPlayActivity along with the tapped index. The
 * viewer then opens on that picture and can page through the rest.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvarex.bean.GuideAllImagesBean;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略的全部图片（extra id = guide id）: a grid of the guide's pictures; a picture opens the viewer.
 */
public class GuideAllImagesActivity extends SlidingActivity {
	private String id;
	private GridView grid;
	/**
	 * Starts empty and fills only when the request answers with status code "0", so after any
	 * failure the grid stays blank.
	 */
	private ArrayList<GuideAllImagesBean> dataList = new ArrayList<GuideAllImagesBean>();
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_all_images_view);
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.title)).setText("全部图片");
		findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}
		});
		grid = (GridView) findViewById(R.id.gridview);
		// adapter is a field initializer, which runs before onCreate, so it is already set here
		// even though it is declared further down.
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				StringBuilder img = new StringBuilder();
				for (GuideAllImagesBean bean : dataList) {
					// Joins the paths with commas and no leading comma, so a.jpg and b.jpg give
					// "a.jpg,b.jpg", the form the viewer splits on.
					img.append(img.length() == 0 ? "" : ",").append(bean.getImg());
				}
				Intent intent = new Intent(GuideAllImagesActivity.this, ImageZoomPlayActivity.class);
				intent.putExtra("img", img.toString());
				intent.putExtra("position", String.valueOf(position));
				// With an empty host, the viewer uses paths starting with http as they are and
				// puts a single "/" in front of any other path.
				intent.putExtra("img_host_url", "");
				startActivity(intent);
				// Zero animations make the viewer appear in place; the viewer also closes with
				// overridePendingTransition(0, 0).
				overridePendingTransition(0, 0);
			}
		});
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncDataStringGet("http://info.travelguide.example:7084/index.php?r=guide/guideimages&guideid=" + id,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							try {
								JSONObject json = new JSONObject(data.getJson());
								if (json.getJSONObject("status").getString("code").equals("0")) {
									dataList.addAll(GuideAllImagesBean.newInstanceList(json.getString("data")));
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public GuideAllImagesBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.guide_all_images_item, parent, false);
			}
			ImageLoader.getInstance().displayImage(dataList.get(position).getImg(), (ImageView) convertView.findViewById(R.id.img),
					SystemHelper.getDisplayImageOptions());
			return convertView;
		}
	};
}
