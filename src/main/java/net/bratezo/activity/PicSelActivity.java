/*
 * Queries the media store for image file paths and shows them in a grid with a checkbox per cell.
 * The ticked paths are kept in selectedDataList in tick order. The template number sets how many
 * photos are needed, and OK starts SpiltedTempActivity only with exactly that many. Thumbnails are
 * decoded on demand and cached by path until the activity is destroyed, when they are recycled. If
 * the image-saved flag is set when the screen resumes, it closes itself.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Variables;

/**
 * Lists the device's photos and lets the user tick as many as the chosen template has places,
 * then composes them in SpiltedTempActivity.
 */
public class PicSelActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** Places of templates 1 to 3, the rows of SpiltedTempActivity's tempSize tables. */
	private static final int[] PLACES = { 3, 2, 3 };

	public TextView mBack, mOk, mTitle;
	private GridView mGrid;
	private String currentTemp;
	private int places;
	private ArrayList<String> allPaths = new ArrayList<String>();
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	private HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_sel);
		currentTemp = getIntent().getStringExtra("currentTemp");
		// currentTemp must be "1", "2" or "3"; for example, "2" reads PLACES[1] = 2 places. Any
		// other string fails in parseInt or in the array lookup.
		places = PLACES[Integer.parseInt(currentTemp) - 1];

		mBack = (TextView) findViewById(R.id.pic_sel_back);
		mOk = (TextView) findViewById(R.id.pic_sel_ok);
		mTitle = (TextView) findViewById(R.id.pic_sel_title);
		mGrid = (GridView) findViewById(R.id.pic_sel_grid);
		mBack.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);

		// Paths are loaded before the adapter is created, so the grid's first layout already has
		// the full count.
		loadPhotos();
		adapter = new PicAdapter();
		mGrid.setAdapter(adapter);
		refreshTitle();
	}

	// 读取相册中的图片，新的在前
	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The DATA column holds each image's file path, which is the key used for selection and
		// thumbnails.
		int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			allPaths.add(cursor.getString(column));
		}
		cursor.close();
	}

	private void refreshTitle() {
		mTitle.setText(String.format("已选 %d/%d", selectedDataList.size(), places));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = allPaths.get(position);
		if (selectedDataList.contains(path)) {
			selectedDataList.remove(path);
		} else if (selectedDataList.size() < places) {
			selectedDataList.add(path);
		} else {
			Toast.makeText(this, "这个模板只能放" + places + "张照片", Toast.LENGTH_SHORT).show();
		}
		// Redraws every cell so the checkboxes match selectedDataList, then updates the count.
		adapter.notifyDataSetChanged();
		refreshTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_sel_back:
			finish();
			break;
		case R.id.pic_sel_ok:
			// The list never grows past places, so passing this check means exactly places photos
			// go on.
			if (selectedDataList.size() < places) {
				Toast.makeText(this, "请选择" + places + "张照片", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, SpiltedTempActivity.class);
			intent.putStringArrayListExtra("imagelist", selectedDataList);
			intent.putExtra("currentTemp", currentTemp);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A saved collage ends the picking screens on the way back to the record.
		if (Variables.imgSave) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Bitmap bm : thumbs.values()) {
			if (bm != null) {
				bm.recycle();
			}
		}
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_pic_sel, parent, false);
			}
			String path = allPaths.get(position);
			// Uses containsKey rather than get, so a file that decodes to null is cached as null
			// and not decoded again.
			if (!thumbs.containsKey(path)) {
				// With SMALL_WIDTH 240, a 3000 px wide photo decodes at sample 8, 375 px wide,
				// because 3000/16 = 187 falls below 240.
				thumbs.put(path, BitmapUtil.decodeFile(new File(path), BitmapUtil.SMALL_WIDTH));
			}
			((ImageView) convertView.findViewById(R.id.pic_sel_img)).setImageBitmap(thumbs.get(path));
			((CheckBox) convertView.findViewById(R.id.pic_sel_check)).setChecked(selectedDataList.contains(path));
			return convertView;
		}
	}
}
