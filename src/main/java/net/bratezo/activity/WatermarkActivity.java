/*
 * Lets the user pick one of five watermark designs over an edited photo and writes the photo with
 * that watermark drawn in. onCreate draws white and black route previews, wires the buttons, then
 * fills five prebuilt pager pages with distance, pace, time, date and route from either the live
 * run or the record passed in the intent. The page listener keeps currentItem and the indicator
 * dots in step, and the colour switch recolours every page at once. On save, createMakerBitmap
 * redraws the source photo at full size with the logo top right and the chosen marker near the
 * bottom, and saveBitmap writes it as JPEG to both intent paths.
 */
package net.bratezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.ConvertSportData;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.TrackImg;
import net.bratezo.assist.Variables;
import net.bratezo.assist.WeatherUtil;
import net.bratezo.bean.SportBean;
import net.bratezo.engine.manager.RunManager;
import net.bratezo.engine.manager.binaryIO.BinaryIOManager;

@SuppressLint("SimpleDateFormat")
public class WatermarkActivity extends BaseActivity implements
		OnClickListener {
	private ViewPager mPager = null;
	private MessagePagerAdapter mMessageAdapter = null;
	private LayoutInflater mInflater = null;
	private List<View> mListViews;

	private ImageView mSliderImage1, mSliderImage2, mSliderImage3, mSliderImage4, mSliderImage5;
	private Button ivSwitch;
	private Button btnSave;

	private ImageView ivBratezo, ivBack;
	private RelativeLayout markerBratezo;
	private LinearLayout markerData, markerTrack;
	private View wBratezo, wData, wWeather, wTrack,wShaoxing;

	private TextView wDataDis, wDataPace, wDataTime;
	private ImageView wBratezoRightUpper;
	private ImageView wBratezoYiqipao;
	private TextView wBratezoDis;

	private TextView wWeatherDis, wWeatherDate, wWeatherTime;// 天气水印位置
	private View wWeatherhLine;
	private ImageView wWeatherIv;

	private RelativeLayout markerWeather;

	private ImageView wTrackIv;// 地图水印
	private TextView wTrackDis;
	private ImageView ivShaoxing;
	private TextView tvShaoxing;


	private RelativeLayout markerShaoxing;
	/**
	 * Route previews, 186 by 140, drawn with white and with black strokes; switchMarkerColor swaps
	 * which one the track page shows.
	 */
	private Bitmap trackw, trackb;
	private RelativeLayout rlWatermark;

	/**
	 * Current watermark colour, Color.WHITE once initLayout has run; onClick toggles it between
	 * white and black, and switchMarkerColor applies it.
	 */
	private int markerColor = 0;

	/**
	 * Index of the page on screen, 0 to 4; only onPageSelected updates it, and save uses it to
	 * choose the marker.
	 */
	private int currentItem = 0;

	/**
	 * mPath and phoPath are both save targets read from the intent; mPath is also the fallback
	 * source photo and is sent back in the result.
	 */
	private String mPath;
	private String phoPath;
	private Intent intent;

	private SportBean oneSport;

	/**
	 * Reference size in pixels for marker offsets: an offset n becomes photoSize * n / 720, so 40
	 * on a 1440-pixel-tall photo gives 80.
	 */
	private static int BASESIZE = 720;
	/**
	 * Optional source photo path from the tempPath extra; when it is set and non-empty,
	 * createMakerBitmap reads it instead of mPath.
	 */
	private String temp;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		// The title feature must be requested before setContentView, and initTrack must run before
		// initViewPager because that method reads oneSport and trackw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watermark);
		initTrack();
		initLayout();
		initViewPager();
	}

	// 生成白色和黑色两种路径预览图
	private void initTrack() {
		// A live run takes priority; otherwise the run is loaded from the binary file named by the
		// record under the reccord extra, which also fills oneSport for the text fields.
		if (BrateZo01App.runManager != null) {// 有当前运动时，使用runManager
			trackw = TrackImg.drawLine(186, 140, BrateZo01App.runManager.GPSList,
					2, Color.WHITE, getResources());
			trackb = TrackImg.drawLine(186, 140, BrateZo01App.runManager.GPSList,
					2, Color.BLACK, getResources());
		} else {
			oneSport = (SportBean) getIntent().getSerializableExtra("reccord");// 从记录文件读取轨迹
			RunManager runManager = BinaryIOManager.readBinary(oneSport
					.getClientBinaryFilePath());
			trackw = TrackImg.drawLine(186, 140, runManager.GPSList, 2,
					Color.WHITE, getResources());
			trackb = TrackImg.drawLine(186, 140, runManager.GPSList, 2,
					Color.BLACK, getResources());
		}
	}

	private void initLayout() {
		// White is the starting colour, matching the white route preview and weather icon set in
		// initViewPager; ivBratezo comes from the activity layout, not a page, so it shows over
		// every page.
		markerColor = Color.WHITE;
		ivSwitch = (Button) findViewById(R.id.iv_switch);
		btnSave = (Button) findViewById(R.id.btn_save);
		ivBack = (ImageView) findViewById(R.id.watermark_goback);
		ivBratezo = (ImageView) findViewById(R.id.iv_bratezo);
		ivSwitch.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		ivBack.setOnClickListener(this);

	}

	private void initViewPager() {
		intent = getIntent();
		mPath = intent.getStringExtra("path");

		phoPath = intent.getStringExtra("phoPath");
		temp = intent.getStringExtra("tempPath");

		rlWatermark = (RelativeLayout) findViewById(R.id.watermark_pager_rl);
		mPager = (ViewPager) findViewById(R.id.watermark_pager);
		// The edited photo from Variables.editBitmap is the pager background, so each page shows
		// only its marker over one shared image.
		mPager.setBackgroundDrawable(new BitmapDrawable(Variables.editBitmap));
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		wBratezo = mInflater.inflate(R.layout.watermark_slider_bratezo, null);
		wData = mInflater.inflate(R.layout.watermark_slider_data, null);
		wWeather = mInflater.inflate(R.layout.watermark_slider_weather, null);
		wTrack = mInflater.inflate(R.layout.watermark_slider_track, null);
		wShaoxing = mInflater.inflate(R.layout.watermark_slider_shaoxing, null);
		ivShaoxing = (ImageView) wShaoxing.findViewById(R.id.iv_shaoxing);
		tvShaoxing = (TextView) wShaoxing.findViewById(R.id.tv_dis_shaoxing);


		// 要跑水印
		markerBratezo = (RelativeLayout) wBratezo.findViewById(R.id.maker_bratezo);
		// 数据水印
		markerData = (LinearLayout) wData.findViewById(R.id.marker_data);
		// 天气水印
		markerWeather = (RelativeLayout) wWeather
				.findViewById(R.id.marker_weather);
		// 路线水印
		markerTrack = (LinearLayout) wTrack.findViewById(R.id.marker_track);


		//绍兴水印
		markerShaoxing = (RelativeLayout)wShaoxing.findViewById(R.id.maker_shaoxing);

		// 数据水印
		wDataDis = (TextView) wData.findViewById(R.id.distance);
		wDataPace = (TextView) wData.findViewById(R.id.pace);
		wDataTime = (TextView) wData.findViewById(R.id.time);

		// 一起跑水印
		wBratezoYiqipao = (ImageView) wBratezo.findViewById(R.id.iv_yiqipao);
		wBratezoDis = (TextView) wBratezo.findViewById(R.id.tv_distance);

		// 天气水印
		wWeatherDis = (TextView) wWeather.findViewById(R.id.tv_distance);
		wWeatherDate = (TextView) wWeather.findViewById(R.id.tv_date);
		wWeatherTime = (TextView) wWeather.findViewById(R.id.tv_time);
		wWeatherhLine = wWeather.findViewById(R.id.hLine);
		wWeatherIv = (ImageView) wWeather.findViewById(R.id.iv_weather);
		wWeatherIv.setBackgroundResource(WeatherUtil.getWeatherMarkId(
				Color.WHITE, Variables.weatherCode));

		// 地图路线水印
		wTrackDis = (TextView) wTrack.findViewById(R.id.distance);
		wTrackIv = (ImageView) wTrack.findViewById(R.id.iv_track);
		wTrackIv.setImageBitmap(trackw);

		// Page order 0 bratezo, 1 data, 2 weather, 3 track, 4 shaoxing must match the cases in
		// createMakerBitmap and changeCurrentCursor.
		mListViews.add(wBratezo);
		mListViews.add(wData);
		mListViews.add(wWeather);
		mListViews.add(wTrack);
		mListViews.add(wShaoxing);

		mSliderImage1 = (ImageView) findViewById(R.id.watermark_cursor1);
		mSliderImage2 = (ImageView) findViewById(R.id.watermark_cursor2);
		mSliderImage3 = (ImageView) findViewById(R.id.watermark_cursor3);
		mSliderImage4 = (ImageView) findViewById(R.id.watermark_cursor4);
		mSliderImage5 = (ImageView) findViewById(R.id.watermark_cursor5);


		String distance;
		String pace;
		String utime;
		// Text comes from the same source initTrack used: the stored record when there is no live
		// run, otherwise the running totals; distance gets a KM suffix.
		if (BrateZo01App.runManager == null) {
			distance = ConvertSportData.convertDistanceToString(oneSport
					.getDistance())
					+ "KM";
			pace = ConvertSportData.convertPaceToString(oneSport
					.getSecondPerKm());
			utime = ConvertSportData.convertUtimeToString(oneSport
					.getDuration());
		} else {
			distance = ConvertSportData
					.convertDistanceToString(BrateZo01App.runManager.distance)
					+ "KM";
			pace = ConvertSportData
					.convertPaceToString(BrateZo01App.runManager.secondPerKm);
			utime = ConvertSportData.convertUtimeToString(BrateZo01App.runManager
					.during());
		}

		wBratezoDis.setText(distance);
		wDataDis.setText(distance);
		wDataPace.setText(pace);
		wDataTime.setText(utime);
		wWeatherDis.setText(distance);
		// Date and time are the moment this screen opens, not the time of the run.
		Date date = new Date();
		wWeatherDate
				.setText(new SimpleDateFormat("yyyy/MM/dd").format(date));
		wWeatherTime.setText(new SimpleDateFormat("HH:mm").format(date));
		wTrackDis.setText(distance);
		tvShaoxing.setText(distance);
		mMessageAdapter = new MessagePagerAdapter(mListViews);
		mPager.setAdapter(mMessageAdapter);
		mPager.setOnPageChangeListener(new MessageOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.watermark_goback:
			// Going back returns RESULT_CANCELED with the original intent and writes no file.
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.iv_switch:
			// Any colour other than black counts as white, so the first tap switches to black; the
			// button then shows the icon of the other colour.
			if (markerColor == Color.BLACK) {
				markerColor = Color.WHITE;
				ivSwitch.setBackgroundResource(R.drawable.watermark_b);
				switchMarkerColor(markerColor);
			} else {
				markerColor = Color.BLACK;
				ivSwitch.setBackgroundResource(R.drawable.watermark_w);
				switchMarkerColor(markerColor);
			}
			break;
		case R.id.btn_save: {
			// The same composite is written to both paths. Result 1 carries the path back only
			// when both were written.
			boolean saved = saveBitmap(mPath, createMakerBitmap(currentItem));
			// The composite is built again for the second path, so the photo is decoded twice;
			// because saveBitmap is evaluated before &&, the second save runs even when the first
			// failed.
			saved = saveBitmap(phoPath, createMakerBitmap(currentItem)) && saved;
			// The path extra is set either way, but after a failed save no result code is set, so
			// the caller gets the default RESULT_CANCELED.
			intent.putExtra("path", mPath);
			LogUtil.debugLog("水印页面返回的路径path=" + mPath);
			if (saved) {
				setResult(1, intent);
			}
			finish();
		}
			break;

		}
	}

	// 切换游标状态
	private void changeCurrentCursor(int current) {
		// All five dots are turned off first so exactly one is lit for positions 0 to 4; any other
		// position leaves all off, and exceptions are swallowed.
		try {
			mSliderImage1.setBackgroundResource(R.drawable.gps_light_off);
			mSliderImage2.setBackgroundResource(R.drawable.gps_light_off);
			mSliderImage3.setBackgroundResource(R.drawable.gps_light_off);
			mSliderImage4.setBackgroundResource(R.drawable.gps_light_off);
			mSliderImage5.setBackgroundResource(R.drawable.gps_light_off);
			switch (current) {
			case 0:
				mSliderImage1.setBackgroundResource(R.drawable.gps_light_on);
				break;
			case 1:
				mSliderImage2.setBackgroundResource(R.drawable.gps_light_on);
				break;
			case 2:
				mSliderImage3.setBackgroundResource(R.drawable.gps_light_on);
				break;
			case 3:
				mSliderImage4.setBackgroundResource(R.drawable.gps_light_on);
				break;
			case 4:
				mSliderImage5.setBackgroundResource(R.drawable.gps_light_on);
				break;
			}
		} catch (Exception e) {
		}
	}

	// 设置水印颜色
	private void switchMarkerColor(int ARGB) {
		// Every text view on the five pages takes the new colour, while images switch to the _b
		// drawables for black and the _w ones for any other colour.
		wDataDis.setTextColor(ARGB);
		wDataPace.setTextColor(ARGB);
		wDataTime.setTextColor(ARGB);
		wBratezoDis.setTextColor(ARGB);
		wWeatherDis.setTextColor(ARGB);
		wWeatherDate.setTextColor(ARGB);
		wWeatherTime.setTextColor(ARGB);
		tvShaoxing.setTextColor(ARGB);
		wTrackDis.setTextColor(ARGB);

		if (ARGB == Color.BLACK) {
			ivBratezo.setBackgroundResource(R.drawable.watermark_bratezo_b);
			wBratezoYiqipao.setBackgroundResource(R.drawable.watermark_yiqipao_b);
			wWeatherhLine.setBackgroundResource(R.color.black);
			wTrackIv.setImageBitmap(trackb);
			wWeatherIv.setBackgroundResource(WeatherUtil
					.getWeatherMarkId(ARGB, Variables.weatherCode));
			ivShaoxing.setBackgroundResource(R.drawable.watermark_shaoxing_b);
		} else {
			ivBratezo.setBackgroundResource(R.drawable.watermark_bratezo_w);
			wBratezoYiqipao.setBackgroundResource(R.drawable.watermark_yiqipao_w);
			wWeatherhLine.setBackgroundResource(R.color.white);
			wTrackIv.setImageBitmap(trackw);
			wWeatherIv.setBackgroundResource(WeatherUtil
					.getWeatherMarkId(ARGB, Variables.weatherCode));
			ivShaoxing.setBackgroundResource(R.drawable.watermark_shaoxing_w);
		}

		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-add its
		// pages so the new colours are shown.
		mMessageAdapter.notifyDataSetChanged();
	}

	protected class MessageOnPageChangeListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position runs 0 to 4 here and is the value save later passes to createMakerBitmap.
			changeCurrentCursor(position);
			currentItem = position;
		}
	}

	/**
	 * Serves the fixed list of five prebuilt views; pages are never inflated here, only added to
	 * and removed from the pager.
	 */
	protected class MessagePagerAdapter extends PagerAdapter {
		public List<View> views;

		public MessagePagerAdapter(List<View> mListViews) {
			views = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			if (views == null) {
				return 0;
			}
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The view itself is the page key, which isViewFromObject matches by identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;// 这句一定要加，否则无法更新view视图
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's own key-down handling is skipped;
		// the goback button is the way out with a result.
		return false;
	}

	/**
	 * Decodes at half the width and height, a quarter of the pixels, in RGB_565 at two bytes per
	 * pixel with no alpha; the result is null when the file cannot be decoded.
	 */
	private Bitmap getSpImg(String mPath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();// 解析位图的附加条件
		options.inSampleSize = 2;// 缩小为原来的1/2
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(mPath, options);// 从指定路径下读取图片，并将其转化成位图
		return bitmap;
	}

	public Bitmap createViewBitmap(View v) {
		// Uses the view's current laid-out size, so the view must already be measured, since
		// createBitmap rejects a zero width or height; ARGB_4444 keeps the transparency around the
		// marker.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	// 根据原图片的宽高，将照片和当前水印合成一个新的bitmap
	public Bitmap createMakerBitmap(int currentItem) {
		String path;
		// A null or empty tempPath falls back to mPath as the photo to stamp.
		if(temp!=null&&!"".equals(temp)){
			path = temp;
		}else{
			path = mPath;
		}
		File pFile = new File(path);
		// Index 0 is used as the output width and index 1 as its height; the decoded photo is
		// drawn unscaled at the origin of a canvas that size.
		int[] pFileSize = BitmapUtil.getBitmapSize(pFile);
		Bitmap photo = BitmapUtil.decodeFile(pFile, pFileSize[0]);

	
		
		Bitmap bitmap = Bitmap.createBitmap(pFileSize[0], pFileSize[1],
				Config.ARGB_4444);
		View view = null;
		int x = 0;
		int y = 0;
		// currentItem must be one of the five page indices, or view stays null for
		// createViewBitmap; centred cases use the on-screen marker width, e.g. 1080/2 - 400/2 =
		// 340.
		switch (currentItem) {
		case 0: {
			view = this.markerBratezo;
			x = pFileSize[0] / 2 - view.getWidth() / 2;
			y = pFileSize[1]*40/BASESIZE;
		}
			break;
		case 1:{
			view = this.markerData;
			x = pFileSize[0] / 2 - view.getWidth() / 2;
			y = pFileSize[1]*54/BASESIZE;
		}
			break;
		case 2: {
			view = this.markerWeather;
			x = pFileSize[0] / 2 - view.getWidth() / 2;
			y = pFileSize[1]*60/BASESIZE;
		}
			break;
		case 3: {
			view = this.markerTrack;
			// The track marker is left aligned, 60/720 of the width in: 90 pixels on a 1080-wide
			// photo.
			x = pFileSize[0]*60/BASESIZE;
			y = pFileSize[1]*35/BASESIZE;
		}
			break;
		case 4:{
			view = this.markerShaoxing;
			x = pFileSize[0] / 2 - view.getWidth() / 2;
			y = pFileSize[1]*54/BASESIZE;
		}
			break;

		}

		// Both markers are captured at their on-screen pixel size and are not scaled to the photo,
		// so how much of the frame they cover depends on the screen.
		Bitmap mackerBm = createViewBitmap(view);
		Bitmap mackerBratezoBm = createViewBitmap(this.ivBratezo);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(photo, 0, 0, null);
		// The logo sits top right with margins of width*12/720 and height*12/720: on a 1440 by
		// 1080 photo that is 24 from the right edge and 18 from the top.
		canvas.drawBitmap(mackerBratezoBm,pFileSize[0] - pFileSize[0]*12/BASESIZE - mackerBratezoBm.getWidth(), pFileSize[1]*12/BASESIZE, null);
		// y is measured up from the bottom edge: at height 1080 on page 0, y = 1080*40/720 = 60,
		// so a 100-pixel-tall marker starts at 920.
		canvas.drawBitmap(mackerBm, x, pFileSize[1] - y - mackerBm.getHeight(),
				null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	public boolean saveBitmap(String path, Bitmap bmp) {
		FileOutputStream out = null;
		try {
			// FileOutputStream creates or truncates the file at path; a null or unwritable path
			// ends in the catch block.
			out = new FileOutputStream(path);
			// JPEG stores no alpha, and quality 100 is the maximum; if writing fails a toast is
			// shown, false is returned and the stream is still closed.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.take_photo_fail,
					Toast.LENGTH_LONG).show();
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
