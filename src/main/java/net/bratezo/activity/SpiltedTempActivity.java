/*
 * Builds a square photo collage. It reads image paths and a template number from the launching
 * intent, then decodes each image at reduced size and turns it upright using its EXIF orientation.
 * Each image is scaled to the template's square size and drawn at the template's position on a
 * 1080-pixel canvas, with the template PNG from assets laid over the top. The result is shown in
 * the image view. Saving writes the collage to storage once and closes the screen, while sharing
 * saves it first and then opens the share dialog, whose success callback toasts through a handler.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.Variables;

public class SpiltedTempActivity extends BaseActivity implements
		View.OnClickListener {

	public ImageView mSplitedImage;// 拼图成功结果显示
	public TextView mBack, mSave;

	/**
	 * Selects both the size table and the asset file templet<N>.png. Any value other than 1 to 3
	 * draws no photos but still loads an asset by that number.
	 */
	private int currentTemp = 0;// 当前选中的模板
	private int listSize;// 选中的图片数量

	private Button btnShare;
	// 选中图片的路径列表
	private ArrayList<String> selectedDataList = new ArrayList<String>();

	/**
	 * Width and height of the collage in pixels. The template asset is also decoded against this
	 * size.
	 */
	private int dSize = 1080;// 设定画布尺寸

	private Bitmap finalBitmap = null;// 最后的大图合成
	/**
	 * Stays null until a save succeeds. After that, saveImg no longer writes the bitmap again.
	 */
	private String file = null;
	private File imgFile = null;

	// 模板中，原图所占的位置和所需的尺寸大小
	int[][] tempSize1 = { { 410, 76, 249 }, { 484, 518, 506 }, { 310, 98, 727 } };
	/**
	 * Each row is {side, x, y}: photo i is scaled to a side-by-side square with its top-left
	 * corner at (x, y). For example, tempSize2 row 0 gives a 379-pixel square at (68, 641). If the
	 * list holds more photos than rows, indexing throws, and initData catches that and finishes.
	 */
	int[][] tempSize2 = { { 379, 68, 641 }, { 609, 413, 311 }};
	int[][] tempSize3 = { { 388, 90, 641 }, { 290, 396, 434 }, { 198, 634, 287 } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 获取图片路径列表和模板类型
		setContentView(R.layout.activity_spilted_temp);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.selectedDataList = bundle.getStringArrayList("imagelist");
		// The template number arrives as a string extra. Text that is not a number throws
		// NumberFormatException here.
		this.currentTemp = Integer.parseInt(bundle.getString("currentTemp"));
		this.listSize = selectedDataList.size();
		init();
		initData();

		mSplitedImage.setImageBitmap(finalBitmap);
		// Created on the main thread, so the toast that the share callback triggers is shown on
		// the UI thread.
		toastHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showSuccess();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.split_back:
			finish();
			break;
		case R.id.split_image_save:
			saveImg(1);
			break;
		case R.id.split_btn_share:
			// Saves with from = 2, which neither toasts success nor finishes, so the screen stays
			// open for the share dialog.
			saveImg(2);
			showShare(false, null, true);
			break;
		}
	}

	private void init() {
		mSplitedImage = (ImageView) findViewById(R.id.image_templet);

		mBack = (TextView) findViewById(R.id.split_back);
		mSave = (TextView) findViewById(R.id.split_image_save);
		btnShare = (Button) findViewById(R.id.split_btn_share);
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	private void initData() {
		try {
			// An OutOfMemoryError shows a failure toast, requests garbage collection and finishes.
			// Any other exception finishes with no message.
			paint();
		} catch (OutOfMemoryError e) {
			LogUtil.debugLog("——————————拼图页面，加载读取图片oom_______");
			Toast.makeText(this, "创建拼图失败", Toast.LENGTH_SHORT).show();
			System.gc();
			System.runFinalization();
			finish();
		} catch (Exception e) {
			e.getMessage();
			finish();
		}

	}

	private void paint() {

		// ARGB_4444 uses two bytes per pixel, so the canvas takes 1080 × 1080 × 2 ≈ 2.3 MB instead
		// of about 4.7 MB at ARGB_8888.
		finalBitmap = Bitmap.createBitmap(dSize, dSize, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(finalBitmap);
		String imgPath;
		Bitmap layer;
		switch (currentTemp) {
		case 1:
			// For each photo in order: decode near the target side, rotate by EXIF, force a
			// square, draw at the row's offset, then recycle it before the next one.
			for (int i = 0; i < selectedDataList.size(); i++) {
				imgPath = selectedDataList.get(i);
				layer = BitmapUtil.decodeFile(new File(imgPath),
						tempSize1[i][0]);// 解码图片同时缩小,防止oom
				layer = correctPictureDegree(layer, imgPath);
				layer = BitmapUtil.resize(layer, tempSize1[i][0], tempSize1[i][0]);// 缩小到方形，防止oom
				drawLayer(layer, tempSize1[i][1], tempSize1[i][2], canvas);
				layer.recycle();
			}
			break;
		case 2:
			for (int i = 0; i < selectedDataList.size(); i++) {
				imgPath = selectedDataList.get(i);
				layer = BitmapUtil.decodeFile(new File(imgPath),
						tempSize2[i][0]);// 解码图片同时缩小,防止oom
				layer = correctPictureDegree(layer, imgPath);
				layer = BitmapUtil.resize(layer, tempSize2[i][0], tempSize2[i][0]);// 缩小到方形，防止oom
				drawLayer(layer, tempSize2[i][1], tempSize2[i][2], canvas);
				layer.recycle();
			}
			break;
		case 3:
			for (int i = 0; i < selectedDataList.size(); i++) {
				imgPath = selectedDataList.get(i);
				layer = BitmapUtil.decodeFile(new File(imgPath),
						tempSize3[i][0]);// 解码图片同时缩小,防止oom
				layer = correctPictureDegree(layer, imgPath);
				layer = BitmapUtil.resize(layer, tempSize3[i][0], tempSize3[i][0]);// 缩小到方形，防止oom
				drawLayer(layer, tempSize3[i][1], tempSize3[i][2], canvas);
				layer.recycle();
			}
			break;
		default:
			break;

		}
		// Drawn last at (0, 0), so the template covers the photos wherever it is opaque.
		Bitmap bitmap = BitmapUtil.decodeAssetsFile(this, "templet/templet"
				+ currentTemp + ".png", dSize);
		drawLayer(bitmap, 0, 0, canvas);
		bitmap.recycle();

	}

	/**
	 * 将图片画到画布的指定位置
	 * 
	 * @param sourceBitmap
	 * @param x
	 * @param y
	 * @param canvas
	 */
	private void drawLayer(Bitmap sourceBitmap, int x, int y, Canvas canvas) {
		canvas.drawBitmap(sourceBitmap, x, y, null);
		// Saving and at once restoring leaves the canvas matrix and clip unchanged.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling finalBitmap frees the collage's pixel memory when the activity ends.
		BitmapUtil.releaseView(mSplitedImage);
		try {
			if (finalBitmap != null) {
				finalBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存图片

	private synchronized void saveImg(int from) {
		// The millisecond timestamp gives each save its own file name.
		String fileName = "/bratezo_" + System.currentTimeMillis() + ".jpg";
		String mPathToshow = Constants.sportPho + Variables.getPhoDir();
		imgFile = new File(mPathToshow);
		// Already saved: from 1 only toasts and finishes, and from 2 does nothing, so sharing
		// after saving writes no copy.
		if (file != null) {
			if (from == 1) {
				Toast.makeText(SpiltedTempActivity.this, "已保存", Toast.LENGTH_SHORT)
						.show();
				SpiltedTempActivity.this.finish();
			}
		} else {
			try {
				// The bitmap is written twice: saveMyBitmap returns the path kept in file, and
				// bm2File writes a second copy into the photo directory. Both must succeed for the
				// save to count.
				String filePath = BitmapUtil.saveMyBitmap(finalBitmap);
				if (!imgFile.exists()) {
					imgFile.mkdirs();
				}
				boolean saved = BitmapUtil.bm2File(finalBitmap, mPathToshow + fileName);

				if (filePath != null && saved) {
					if (from == 1) {
						Toast.makeText(SpiltedTempActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
					}
					file = filePath;// 改用saveMyBitmap返回的路径
					// The path and the imgSave flag are put in static fields of Variables, where
					// they outlive this activity.
					Variables.spPaths.add(file);// 存储本次保存等模板图片
					LogUtil.editImg("____拼图保存路径=" + file);
					Variables.imgSave = true;
					if (from == 1) {
						SpiltedTempActivity.this.finish();
					}
				} else {
					Toast.makeText(SpiltedTempActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SpiltedTempActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 分享图片
	private void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.logo, getString(R.string.app_name));
		oks.setTitle("2015绍兴穿越古城路跑定向赛");
		oks.setText("2015绍兴穿越古城路跑定向赛");
		if(captureView){
			// With captureView set, the dialog shares what the image view renders rather than a
			// file path.
			oks.setViewToShare(mSplitedImage);
		}
		oks.setSilent(silent);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// Posts an empty message, and the handler shows the success toast. Errors and
				// cancels are ignored.
				toastHandler.obtainMessage().sendToTarget();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}

		});

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}

	/**
	 * 自定义分享内容回调，设置不同分享平台的内容
	 */
	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String platformName = platform.getName();
			if (platformName.equals(QQ.NAME)) {// QQ

				paramsToShare.setTitleUrl("http://www.sharelink.example");
				Log.v("debug", "qq");
			}
			if (platformName.equals(QZone.NAME)) {// QZone
				paramsToShare.setTitleUrl("http://www.sharelink.example");// 跳转连接
			}

			// Platforms whose numeric id is 22 or 23 are switched to an image-only share type.
			int id = ShareSDK.platformNameToId(platform.getName());
			switch (id) {
			case 22:
			case 23:
				paramsToShare.setShareType(Platform.SHARE_IMAGE);
				break;
			}

		}

	}

	private Handler toastHandler;

	private void showSuccess() {
		Toast.makeText(SpiltedTempActivity.this, "分享成功", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Returns 0 for the normal orientation, a missing tag, flipped orientations or an
		// IOException.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// With filtering on, a 90 or 270 degree turn swaps the sides, so a 300×200 bitmap becomes
		// 200×300.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按图片的EXIF方向旋转图片
	 * 
	 * @param bitmap
	 * @param imgPath
	 * @return
	 */
	private Bitmap correctPictureDegree(Bitmap bitmap, String imgPath) {
		// 根据图片的filepath获取到一个ExifInterface的对象
		int degree = readPictureDegree(imgPath);
		// A zero degree returns the same bitmap object, so no extra copy is made.
		if (degree != 0) {
			bitmap = rotateBitmap(degree, bitmap);
		}
		return bitmap;
	}

}
