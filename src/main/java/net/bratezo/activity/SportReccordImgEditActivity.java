/*
 * Shows the images attached to one sport record as pages in a ViewPager and lets the user step
 * through them, delete them, and add new ones from the camera, the gallery (after a square crop)
 * or a template screen. It can also edit an image, which runs the Aviary editor and then a
 * watermark screen and swaps in the result. Variables.spPaths holds the full image path of each
 * page, mListViews holds one view per page in the same order, and the client path lists mirror
 * them. The paths are written back into the SportBean as '|'-joined strings. If the record was
 * already synced, each change keeps the server lists aligned with placeholders and queues an add
 * or del action in a comma-separated preference. needSave marks unsaved changes, and the record is
 * written to the database only when the user leaves through back or sync.
 */
package net.bratezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.CreateLayout;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.Variables;
import net.bratezo.assist.ViewPagerUtil;
import net.bratezo.bean.SportBean;
import net.bratezo.widget.TakePhotoDialog;
import net.bratezo.widget.BrateZoDialog;

/**
 * Position i in spPaths, mListViews and the client path lists refers to the same image, so every
 * add and delete must update all of them together.
 */
public class SportReccordImgEditActivity extends BaseActivity implements OnClickListener {
	protected ViewPager myViewPager;
	private List<View> mListViews;
	public TextView tvSeq, tvTtitle;
	public TextView tvBack;
	public Button btnPicPre, btnPicNext, btnSyn;
	public ImageView ivDelPic, ivTakePic, ivEditPic, ivJointPic;
	private int lastId = -1;
	/**
	 * This is the page index. It is also used as the index into spPaths, mListViews and the path
	 * lists, and onPageSelected updates it.
	 */
	private int currentItem = 0;// 当前项
	private MyPagerAdapter myAdapter;
	private String mFolder = null;// 图片存储地址
	private SportBean oneSport;
	private String title;
	private SimpleDateFormat sdf1;
	private SimpleDateFormat sdf2;
	/**
	 * Holds the source path of the image being edited. The edit click sets it and the 105 result
	 * reads it again, so it must outlive the editor round trip.
	 */
	private String sPath;
	/**
	 * Holds the timestamped DCIM output path, built on each edit click and handed to
	 * WatermarkAddActivity.
	 */
	private String phoPath;
	/**
	 * The crop screen writes its output here, and decodeUriAsBitmap reads it back in the 6547
	 * result.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/BrateZo/temp.jpg";
	private Uri imageUri;

	/**
	 * True when the record was generated no later than the last sync. Only then are server
	 * placeholders and queued actions kept.
	 */
	private boolean isThisRecordClouded;

	/**
	 * The client lists hold full and thumbnail paths. The server lists run parallel to them, with
	 * "placeholder" standing for an image that has no server path yet.
	 */
	private List<String> clientImagePathsArray;
	private List<String> clientImagePathsSmallArray;
	private List<String> serverImagePathsArray;
	private List<String> serverImagePathsSmallArray;

	public RelativeLayout rlBackGround;
	private boolean needSave = false;// 每次修改后 为true。 当点返回时 再判断是否需要save

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_reccord_img_edit);
		mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
		// initData must run before initView, because initView reads oneSport and
		// Variables.spPaths.
		initData();
		initView();

		// 计算 至此运动记录是否已经上传
		long synTime = BrateZo01App.cloudDiary.getLong("synTime", 0);
		// A zero on either side counts as not synced. Otherwise, for example, synTime 2000 and
		// generateTime 1500 give true, while synTime 1000 with the same generateTime gives false.
		long generateTime = oneSport.getGenerateTime();
		if (generateTime == 0 || synTime == 0) {
			isThisRecordClouded = false;
		} else {
			if (synTime >= generateTime) {
				isThisRecordClouded = true;
			} else {
				isThisRecordClouded = false;
			}
		}

		// 初始化 三组list 便于增删查改
		updatePathArrays();

		Log.v("debug", "init");
		logLsit();
		// This is the crop target that startPhotoZoom passes as EXTRA_OUTPUT.
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	}

	/**
	 * Looks up the views and routes every click to onClick. It builds the pager from the already
	 * filled spPaths, then sets the title from the record's add time and sport type.
	 */
	private void initView() {
		tvBack = (TextView) findViewById(R.id.recc_img_back);
		btnPicPre = (Button) findViewById(R.id.btn_pic_pre);
		btnPicNext = (Button) findViewById(R.id.btn_pic_next);
		btnSyn = (Button) findViewById(R.id.btn_syn);
		// The sync button stays disabled until an add, delete or edit enables it.
		btnSyn.setEnabled(false);
		ivDelPic = (ImageView) findViewById(R.id.iv_del_pic);
		ivTakePic = (ImageView) findViewById(R.id.iv_take_pic);
		ivEditPic = (ImageView) findViewById(R.id.iv_edit_pic);
		ivJointPic = (ImageView) findViewById(R.id.iv_joint_pic);

		rlBackGround = (RelativeLayout) findViewById(R.id.rl_background);

		tvBack.setOnClickListener(this);
		btnPicPre.setOnClickListener(this);
		btnPicNext.setOnClickListener(this);
		ivDelPic.setOnClickListener(this);
		ivTakePic.setOnClickListener(this);
		ivEditPic.setOnClickListener(this);
		btnSyn.setOnClickListener(this);
		ivJointPic.setOnClickListener(this);
		initType();

		initViewPager();

		tvTtitle = (TextView) findViewById(R.id.recc_img_title);
		tvSeq = (TextView) findViewById(R.id.tv_photo_seq);

		// The date is formatted as month and day, for example "3月5日", and then the type suffix
		// chosen by initType is appended.
		Date date = new Date(oneSport.getAddtime());
		SimpleDateFormat df = new SimpleDateFormat("M月d日");
		tvTtitle.setText(df.format(date) + title);
	}

	/**
	 * On return from another screen, this picks up any image that was appended to spPaths while
	 * away. It then refreshes the pages, the counter and the arrows.
	 */
	@Override
	protected void onResume() {
		LogUtil.debugLog("水印相机 imgSave = " + Variables.imgSave);

		LogUtil.debugLog("水印相机 needSave = " + needSave);
		// The flag is cleared before addOneJoinImg runs, so a later resume does not register the
		// same last path twice.
		if (Variables.imgSave) {
			Variables.imgSave = false;
			addOneJoinImg();
			LogUtil.debugLog("水印相机 needSave = " + needSave);

		}

		MobclickAgent.onResume(this);
		activityOnFront = getClass().getSimpleName();
		Variables.activityOnFront = getClass().getSimpleName();

		// A longer spPaths means an image was appended while away. One view is added, as
		// initViewPager adds one per path. If that makes the first page, the empty-state
		// background is released and the image is loaded.
		if (Variables.spPaths.size() > mListViews.size()) {
			ViewPagerUtil.addView(this, mListViews);
			if (mListViews.size() == 1) {
				BitmapUtil.releaseView(rlBackGround);
				ViewPagerUtil.loadImg(mListViews.get(0), Variables.spPaths.get(0));
			}
		}

		// Because getItemPosition returns POSITION_NONE, this rebuilds every page.
		myAdapter.notifyDataSetChanged();

		// The counter is 1-based. For example, currentItem 1 with three paths shows "2/3", and an
		// empty list shows "0/0".
		if (Variables.spPaths.size() == 0) {
			tvSeq.setText(String.format("%d/%d", 0, 0));
		} else {
			tvSeq.setText(String.format("%d/%d", currentItem + 1, Variables.spPaths.size()));
		}
		// initSliderView makes both arrows visible when images exist, and refreshBottun then hides
		// the ones that don't apply. In the reverse order, both arrows would stay shown.
		initSliderView();
		refreshBottun(currentItem + 1, Variables.spPaths.size());
		super.onResume();
		LogUtil.debugLog("resume");
		logLsit();
	}

	/**
	 * Frees the bitmaps of the background and of every page. It then drops the global path list,
	 * which initData rebuilds on the next start.
	 */
	@Override
	protected void onDestroy() {
		BitmapUtil.releaseView(rlBackGround, 2);
		for (int i = 0; i < mListViews.size(); i++) {
			BitmapUtil.releaseView(mListViews.get(i), 2);
		}
		Variables.spPaths = null;
		super.onDestroy();
	}

	/**
	 * Reads the SportBean from the "reccord" extra and fills the global spPaths from its
	 * '|'-separated client paths.
	 */
	private void initData() {
		oneSport = (SportBean) getIntent().getSerializableExtra("reccord");
		LogUtil.debugLog("水印相机页面接受到得oneSport serverpath=" + oneSport.getServerImagePaths());
		LogUtil.debugLog("水印相机页面接受到得oneSport serverpathSmall=" + oneSport.getServerImagePathsSmall());
		LogUtil.debugLog("水印相机页面接受到得oneSport rid=" + oneSport.getRid());
		String paths = oneSport.getClientImagePaths();
		// "".equals(null) is false, so checking for the empty string first still lets a null value
		// fall through to the else branch.
		if (!"".equals(paths) && paths != null) {
			// split takes a regex, so the bar is escaped. For example, "a.jpg|b.jpg" becomes
			// [a.jpg, b.jpg]. The result is wrapped in an ArrayList because Arrays.asList is
			// fixed-size and spPaths needs add and remove.
			String[] clientPaths = oneSport.getClientImagePaths().split("\\|");
			Variables.spPaths = new ArrayList<String>(Arrays.asList(clientPaths));
		} else {
			Variables.spPaths = new ArrayList<String>();
		}
	}

	/**
	 * Maps the movement type 1, 2 or 3 to a title suffix. For any other value, title keeps what it
	 * had, which is null on the first call.
	 */
	private void initType() {
		switch (oneSport.getHowToMove()) {
		case 1:
			title = "的跑步";
			break;
		case 2:
			title = "的步行";
			break;
		case 3:
			title = "的自行车骑行";
			break;
		}
	}

	/**
	 * Arrows move the pager by one within bounds, and the page listener then updates currentItem.
	 * The other buttons save, delete or start the add and edit flows, whose results come back
	 * through onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pic_pre:
			if (currentItem > 0) {
				myViewPager.setCurrentItem(currentItem - 1);
			}
			break;
		case R.id.btn_pic_next:
			if (currentItem < mListViews.size() - 1) {
				myViewPager.setCurrentItem(currentItem + 1);
			}
			break;
		// Writes the record to the database only when something changed since the last save.
		case R.id.recc_img_back:// 保存数据到数据库
			if (needSave) {
				needSave = false;
				BrateZo01App.db.updateOneSport(oneSport);
			}
			LogUtil.editImg("***********oneSport clientpath =" + oneSport.getClientImagePaths());
			finish();
		// Saves, flags Variables.needUpdate and closes only when there are unsaved changes.
		// Otherwise the click does nothing.
		case R.id.btn_syn:
			if (needSave) {
				needSave = false;
				BrateZo01App.db.updateOneSport(oneSport);

				Variables.needUpdate = true;
				finish();
			}
			break;
		case R.id.iv_del_pic:
			deleteDialog();
			break;
		case R.id.iv_take_pic:
			// The camera choice returns under 6548. The gallery choice returns under 6546 and then
			// passes through the crop screen, which returns under 6547.
			final TakePhotoDialog dialog = new TakePhotoDialog(this);
			dialog.setOnClickButtonTakeListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent cameraIntent = new Intent(SportReccordImgEditActivity.this, CameraActivity.class);
					startActivityForResult(cameraIntent, 6548);
				}
			});
			dialog.setOnClickButtonPickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 6546);
				}
			});
			dialog.setOnClickButtonCancelListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.iv_edit_pic:
			// The edit flow needs a current image, so it stops here when the list is empty.
			if (Variables.spPaths.size() == 0) {
				Toast.makeText(this, "您还没有可美化的图片", Toast.LENGTH_SHORT).show();
			} else {
				//通过spPaths 获取图片
				sPath = Variables.spPaths.get(currentItem);
				// The timestamp makes a new file name on each edit. This path is only passed on to
				// the watermark screen.
				phoPath = mFolder + "/bratezo_" + System.currentTimeMillis() + ".jpg";
				// The editor writes temp.jpg into Constants.tempPath, so that folder must exist
				// first.
				File file = new File(Constants.tempPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				Uri uri = Uri.parse("file://" + sPath);
				// The editor is limited to four tools and writes a JPEG to temp.jpg. Because
				// saveWithNoChanges(false) is set, the 105 result handles the unchanged case
				// itself.
				Intent newIntent = new AviaryIntent.Builder(this).setData(uri)
						.withToolList(
								new ToolLoaderFactory.Tools[] { Tools.ORIENTATION, Tools.COLOR, Tools.LIGHTING,
										Tools.EFFECTS })
						.withOutput(Uri.parse("file://" + Constants.tempPath + "temp.jpg"))
						.withOutputFormat(Bitmap.CompressFormat.JPEG).saveWithNoChanges(false).build();
				startActivityForResult(newIntent, 105);
			}
			break;
		case R.id.iv_joint_pic:
			// The result under 302 has no case in onActivityResult. New images from this flow are
			// picked up in onResume through Variables.imgSave.
			Intent templet = new Intent(this, TempletPhotoActivity.class);
			startActivityForResult(templet, 302);
			break;
		}
	}

	/**
	 * Asks the system crop screen for a 1:1 crop scaled to 1080×1080. It writes the JPEG to
	 * imageUri rather than returning the bitmap in the result, and answers under 6547.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1080);
		intent.putExtra("outputY", 1080);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 6547);
	}

	/**
	 * A case that ends in break passes the result on to super. A case that ends in return skips
	 * super, which happens when a result is cancelled or has no data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The editor result moves on to the watermark screen, whose own result comes back as 106.
		case 105: {
			if (data != null) {
				Bundle extra = data.getExtras();
				final Uri mImageUri = data.getData();
				// 更新图片到viewpager 和 sqlite 需要更新当前的view
				if (extra != null) {
					// If the image changed, the edited file is decoded and its path is passed on
					// as tempPath. If not, the original is decoded and written into temp.jpg.
					// Either way, Variables.editBitmap is set before the watermark screen starts.
					boolean changed = extra.getBoolean("bitmap-changed");
					Intent watermarkIntent = new Intent(this, WatermarkAddActivity.class);
					if (changed) {
						String mImagePath = mImageUri.getPath();
						Variables.editBitmap = BitmapUtil.getSportBitmap(mImagePath, 1);
						watermarkIntent.putExtra("tempPath", mImagePath);
					} else {
						Variables.editBitmap = BitmapUtil.getSportBitmap(sPath, 1);
						File file = new File(Constants.tempPath);
						if (!file.exists()) {
							file.mkdirs();
						}
						BitmapUtil.bm2File(Variables.editBitmap, Constants.tempPath + "temp.jpg");
					}

					watermarkIntent.putExtra("path", sPath);
					watermarkIntent.putExtra("phoPath", phoPath);
					watermarkIntent.putExtra("reccord", oneSport);
					startActivityForResult(watermarkIntent, 106);
				}
				break;
			}
			return;
		}
		case 106: {// 调用 editresult 页面结束后回调
			// Only result code 1 with a bitmap held counts as done. The returned path then
			// replaces the image at currentItem.
			if (resultCode == 1 && Variables.editBitmap != null) {
				String path = data.getStringExtra("path");
				LogUtil.debugLog("调用 editOneImage");
				logLsit();
				editOneImage(path, currentItem);
			}
			break;
		}
		case 6546: {// 调用Gallery返回的
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				// 用了裁剪功能
				startPhotoZoom(selectedImage);
				break;
			}
			return;
		}

		// The cropped bitmap is read from imageUri and saved twice: once under DCIM/Camera and
		// once under the app's photo folder. The photo-folder path is the one recorded.
		case 6547: {
			// This local phoPath shadows the field of the same name and is used only inside this
			// case.
			String phoPath = null;
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bitmap bitmap = null;
					if (imageUri != null) {
						bitmap = decodeUriAsBitmap(imageUri);
					}
					try {
						String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
								+ "/Camera/bratezo_" + System.currentTimeMillis() + ".jpg";
						phoPath = Constants.sportPho + Variables.getPhoDir() + "/bratezo_" + System.currentTimeMillis()
								+ ".jpg";
						BitmapUtil.bm2File(bitmap, imgPath);
						BitmapUtil.bm2File(bitmap, phoPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The path goes into spPaths first. addOneNewImage(String) expects the page
					// path to be there already and only updates the record's lists.
					Variables.spPaths.add(phoPath);
					addOneNewImage(phoPath);
				}
				break;
			}
			return;
		}
		case 6548: {
			if (resultCode != Activity.RESULT_CANCELED) {
				// The most recent entry of spPaths is taken as the new photo, so the camera screen
				// must already have appended it.
				addOneNewImage(Variables.spPaths.get(Variables.spPaths.size() - 1));
				break;
			}
			return;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * try-with-resources closes the stream. The method returns null on an I/O error, and otherwise
	 * returns whatever decodeStream gives.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	// =========================================================== ViewPagerUtil
	private void initViewPager() {
		// Builds one empty page per path but loads only the first image. Other pages load when
		// onPageSelected reaches them.
		mListViews = new ArrayList<View>();
		for (int i = 0; i < Variables.spPaths.size(); i++) {
			ViewPagerUtil.addView(this, mListViews);
		}
		if (mListViews.size() > 0) {
			ViewPagerUtil.loadImg(mListViews.get(0), Variables.spPaths.get(0));
		}

		// 绑定初始化数据
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myAdapter = new MyPagerAdapter();
		myViewPager.setAdapter(myAdapter);
		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new MessageOnPageChangeListener());
	}

	/**
	 * The page objects are the views in mListViews themselves. That is why isViewFromObject
	 * compares by identity and destroyItem removes the object as a view.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Inserts the page view at index 0 of the container. The pager places pages by their own
		 * layout, not by child order.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so replaced
		 * or removed views are not kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	protected class MessageOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Frees the previous page's bitmap before loading the new one, which keeps about one full
		 * image in memory. The size check skips the release when deletion left the old index past
		 * the end, for example an old index of 2 with only 2 pages left.
		 */
		@Override
		public void onPageSelected(int position) {
			// 释放前一个View
			if (currentItem < mListViews.size()) {
				BitmapUtil.releaseView(mListViews.get(currentItem));
			}
			currentItem = position;
			LogUtil.debugLog("currentItem ====" + currentItem);

			// The counter here divides by the page count, while onResume and delOneView divide by
			// the path count. The two lists normally have the same length.
			ViewPagerUtil.loadImg(mListViews.get(currentItem), Variables.spPaths.get(currentItem));
			tvSeq.setText(String.format("%d/%d", currentItem + 1, mListViews.size()));
			refreshBottun(currentItem + 1, Variables.spPaths.size());
		}
	}

	/**
	 * currentItme is 1-based. For example, cnt 1 hides both arrows; cnt 4 at position 4 shows only
	 * previous; position 1 shows only next; and position 3 of 4 shows both.
	 */
	private void refreshBottun(int currentItme, int cnt) {
		if (cnt < 2) {
			btnPicPre.setVisibility(View.GONE);
			btnPicNext.setVisibility(View.GONE);
		} else if (cnt == currentItme) {
			btnPicPre.setVisibility(View.VISIBLE);
			btnPicNext.setVisibility(View.GONE);
		} else if (currentItme == 1) {
			btnPicPre.setVisibility(View.GONE);
			btnPicNext.setVisibility(View.VISIBLE);
		} else if (currentItme == 2) {
			if (cnt == 2) {
				btnPicNext.setVisibility(View.GONE);
			} else {
				btnPicNext.setVisibility(View.VISIBLE);
			}
			btnPicPre.setVisibility(View.VISIBLE);
		} else if (currentItme > 2) {
			btnPicPre.setVisibility(View.VISIBLE);
			btnPicNext.setVisibility(View.VISIBLE);
		}
	}

	// 管理底部按钮的可视操作
	private void initSliderView() {
		// With no images, the counter is hidden and a placeholder background is decoded from
		// resources. Otherwise both arrows and the counter are shown, and refreshBottun trims the
		// arrows afterwards.
		if (Variables.spPaths.size() == 0) {
			tvSeq.setVisibility(View.GONE);
			rlBackGround.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.decodeResFile(getResources(),
					R.drawable.background_non_img, 1)));
		} else {
			btnPicPre.setVisibility(View.VISIBLE);
			btnPicNext.setVisibility(View.VISIBLE);
			tvSeq.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the page at index with a fresh layout loaded from spPaths at the same index, then
	 * rebuilds the pager.
	 */
	public void updateView(int index) {
		CreateLayout cl = new CreateLayout(this);
		ViewPagerUtil.loadImg(cl, Variables.spPaths.get(index));
		mListViews.set(index, cl);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the page and its path, loads the image that now fills the gap, and then calls
	 * deleteOneImage for the files and the record's lists. Both steps use the same index, so
	 * spPaths and the client lists must be aligned before the call.
	 */
	private synchronized void delOneView(int index) {
		if (mListViews.size() > 0) {
			BitmapUtil.releaseView(mListViews.get(index));
			LogUtil.debugLog("delOneView***********移除的图片路径是=" + Variables.spPaths.get(index));
			LogUtil.debugLog("delOneView***********index=" + index);

			Variables.spPaths.remove(index);
			mListViews.remove(index);
			if (mListViews.size() > 0) {
				// For example, with three images and the last one shown (currentItem 2) removed,
				// two remain, so index 1 is loaded. If index 0 is removed instead, the new index 0
				// is loaded.
				if (currentItem == mListViews.size()) {// 下面一个 没了
					ViewPagerUtil.loadImg(mListViews.get(index - 1), Variables.spPaths.get(index - 1));
				} else {// 哪个位置删除了 就加载哪个位置
					ViewPagerUtil.loadImg(mListViews.get(index), Variables.spPaths.get(index));
				}
			}

			deleteOneImage(index);

			Log.v("debug", "删除一个图片 index=" + index);
			myAdapter.notifyDataSetChanged();
			Log.v("debug", "删除一个图片之后 index=" + index);
		}

		// 删除后的动作
		if (Variables.spPaths.size() == 0) {
			// The counter and arrows are recomputed from the shrunken list, including the empty
			// case, which shows "0/0" and the placeholder background.
			tvSeq.setText(String.format("%d/%d", 0, 0));
		} else {
			tvSeq.setText(String.format("%d/%d", currentItem + 1, Variables.spPaths.size()));
		}
		// 管理显示按钮
		initSliderView();
		refreshBottun(currentItem + 1, Variables.spPaths.size());

	}

	/***************** 三组路径操作 **********************/
	private void updatePathArrays() {
		// Splits the record's '|'-joined strings into the four working lists. An empty server
		// string gives empty server lists. When client paths exist, the small-path string must be
		// non-null as well.
		if (oneSport.getClientImagePaths() == null || "".equals(oneSport.getClientImagePaths())) {
			clientImagePathsArray = new ArrayList<String>();
			clientImagePathsSmallArray = new ArrayList<String>();
			serverImagePathsArray = new ArrayList<String>();
			serverImagePathsSmallArray = new ArrayList<String>();
		} else {
			String[] clientPs = oneSport.getClientImagePaths().split("\\|");
			clientImagePathsArray = new ArrayList<String>(Arrays.asList(clientPs));
			// client small
			String[] clientSps = oneSport.getClientImagePathsSmall().split("\\|");
			clientImagePathsSmallArray = new ArrayList<String>(Arrays.asList(clientSps));

			if ("".equals(oneSport.getServerImagePaths())) {
				serverImagePathsArray = new ArrayList<String>();
				serverImagePathsSmallArray = new ArrayList<String>();
			} else {
				// server
				String[] servertPs = oneSport.getServerImagePaths().split("\\|");
				serverImagePathsArray = new ArrayList<String>(Arrays.asList(servertPs));
				// server small
				String[] servertSps = oneSport.getServerImagePathsSmall().split("\\|");
				serverImagePathsSmallArray = new ArrayList<String>(Arrays.asList(servertSps));
			}
		}
	}

	/**
	 * Joins the entries with '|' and skips empty ones. For example, ["a","","c"] gives "a|c", and
	 * an empty list gives "".
	 */
	private String arrayToString(List<String> list) {
		String s;
		if (list.size() == 0) {
			s = "";
		} else {
			StringBuffer arrayStr = new StringBuffer("");
			for (int i = 0; i < list.size(); i++) {
				// An empty entry adds neither text nor a separator.
				if (!"".equals(list.get(i))) {// 防止有空在里面
					if (i == list.size() - 1) {
						arrayStr.append(list.get(i));
					} else {
						arrayStr.append(list.get(i)).append("|");
					}
				}
			}
			LogUtil.editImg("222***********oneSport arrayStr =" + oneSport.getClientImagePaths());
			s = arrayStr.toString();
		}
		return s;
	}

	// ========================================================
	private void addOneLineToList(String option) {
		// Appends one action to the comma-separated preference. For example, an empty value plus X
		// gives "X", and "X" plus Y gives "X,Y". commit writes it synchronously.
		SharedPreferences.Editor editor = BrateZo01App.cloudDiary.edit();
		StringBuffer editImageLaterArray = new StringBuffer(BrateZo01App.cloudDiary.getString("editImageLaterArray", ""));
		if (editImageLaterArray.length() == 0) {
			editImageLaterArray.append(option);
		} else {
			editImageLaterArray.append(",").append(option);
		}
		editor.putString("editImageLaterArray", editImageLaterArray.toString());
		editor.commit();
	}

	// 根据imagePath来删除
	private void deleteOneLineToPlist(String oneLine) {
		// Removes the entry whether a comma precedes or follows it, or it stands alone. For
		// example, removing b from "a,b,c" drops ",b" and leaves "a,c".
		SharedPreferences.Editor editor = BrateZo01App.cloudDiary.edit();
		StringBuffer editImageLaterArray = new StringBuffer(BrateZo01App.cloudDiary.getString("editImageLaterArray", ""));
		String temp = "," + oneLine;
		String editImageLaterArrayStr = editImageLaterArray.toString().replace(temp, "");
		editImageLaterArrayStr = editImageLaterArrayStr.replace(oneLine + ",", "");
		if (editImageLaterArrayStr.equals(oneLine)) {
			editImageLaterArrayStr = "";
		}
		editor.putString("editImageLaterArray", editImageLaterArrayStr);
		editor.commit();
	}

	// ===================================================
	// 这里也会创建small 文件
	private void addOneNewImage(String addPath) {
		// Registers an image whose full path is already in spPaths. It writes a resized thumbnail
		// into a folder dated from the record's rid, whose part after the first underscore must
		// parse as a long, and names the file with the current time.
		Variables.refreshList = true;
		needSave = true;
		btnSyn.setEnabled(true);
		// 创建路径和文件
		long thatTime = Long.parseLong(oneSport.getRid().split("_")[1]);
		long nowTime = new Date().getTime();

		// 创建目录
		String dPathSmall1 = Constants.sportPho_s + getPathByTime(thatTime);
		// The thumbnail name uses the current time and the folder uses the record's time, so
		// images added to the same record share a folder.
		String dPathSmall2 = Constants.sportPho_s + getPathByTime(thatTime) + "bratezo_" + nowTime + ".jpg";
		File smallFile = new File(dPathSmall1);
		if (!smallFile.exists()) {
			smallFile.mkdirs();
		}
		BitmapUtil.bm2File(BitmapUtil.resize(BitmapUtil.getSportBitmap(addPath, 1)), dPathSmall2);

		// 更新本地
		clientImagePathsArray.add(addPath);
		clientImagePathsSmallArray.add(dPathSmall2);
		LogUtil.editImg("111***********oneSport clientpath =" + oneSport.getClientImagePaths());
		oneSport.setClientImagePaths(arrayToString(clientImagePathsArray));
		oneSport.setClientImagePathsSmall(arrayToString(clientImagePathsSmallArray));

		// 更新云
		if (isThisRecordClouded) {
			// server 来个占位
			serverImagePathsArray.add("placeholder");
			serverImagePathsSmallArray.add("placeholder");
			// The placeholders added above keep the server lists index-aligned with the client
			// lists. The queued add action names the local path, which deleteOneImage uses to find
			// it again.
			String oneAction = String.format("add-%s-%s", addPath, oneSport.getRid());
			addOneLineToList(oneAction);
			oneSport.setServerImagePaths(arrayToString(serverImagePathsArray));
			oneSport.setServerImagePathsSmall(arrayToString(serverImagePathsSmallArray));
		}
		Log.v("debug", "add one");
		logLsit();
	}

	// 这里会创建两个文件
	private void addOneNewImage(Bitmap bm) {
		// Unlike the String overload, this one saves the bitmap itself as a full image and a
		// thumbnail. Both get the same timestamped name under the two roots, and the new full path
		// is appended to spPaths here.
		Variables.refreshList = true;
		needSave = true;
		btnSyn.setEnabled(true);
		// 创建路径和文件
		long thatTime = Long.parseLong(oneSport.getRid().split("_")[1]);
		long nowTime = new Date().getTime();

		// 创建目录
		String dPath1 = Constants.sportPho + getPathByTime(thatTime);
		String dPath2 = Constants.sportPho + getPathByTime(thatTime) + "bratezo_" + nowTime + ".jpg";
		File dFile = new File(dPath1);
		if (!dFile.exists()) {
			dFile.mkdirs();
		}

		// 创建目录
		String dPathSmall1 = Constants.sportPho_s + getPathByTime(thatTime);
		String dPathSmall2 = Constants.sportPho_s + getPathByTime(thatTime) + "bratezo_" + nowTime + ".jpg";
		File smallFile = new File(dPathSmall1);
		if (!smallFile.exists()) {
			smallFile.mkdirs();
		}

		// The full image is saved before its path enters spPaths, so the page added later in
		// onResume has a file to load.
		BitmapUtil.bm2File(bm, dPath2);
		LogUtil.debugLog("将将编辑后的图加入到spPaths中=" + dPath2);
		Variables.spPaths.add(dPath2);
		BitmapUtil.bm2File(BitmapUtil.resize(bm), dPathSmall2);

		// 更新本地
		clientImagePathsArray.add(dPath2);
		clientImagePathsSmallArray.add(dPathSmall2);
		oneSport.setClientImagePaths(arrayToString(clientImagePathsArray));
		oneSport.setClientImagePathsSmall(arrayToString(clientImagePathsSmallArray));

		// 更新云
		if (isThisRecordClouded) {
			// server 来个占位
			serverImagePathsArray.add("placeholder");
			serverImagePathsSmallArray.add("placeholder");
			String oneAction = String.format("add-%s-%s", dPath2, oneSport.getRid());
			addOneLineToList(oneAction);
			oneSport.setServerImagePaths(arrayToString(serverImagePathsArray));
			oneSport.setServerImagePathsSmall(arrayToString(serverImagePathsSmallArray));
		}
		Log.v("debug", "add one");
		logLsit();
	}

	// 删除行图片文件
	private void deleteOneImage(int index) {
		// Deletes the full file and the thumbnail at index and drops them from the client lists.
		// It is called after delOneView has already removed the page and its path at the same
		// index.
		LogUtil.debugLog("deleteOneImage");
		LogUtil.debugLog("deleteOneImage index=" + index);
		logLsit();

		Variables.refreshList = true;
		needSave = true;
		btnSyn.setEnabled(true);
		// 清除文件系统和plist
		String filePath = clientImagePathsArray.get(index);
		// currentItem is logged here because index comes from it.
		LogUtil.debugLog("deleteOneImage***********移除的图片路径是=" + filePath);
		LogUtil.debugLog("deleteOneImage***********index=" + currentItem);
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}

		// small
		String filePathSmall = clientImagePathsSmallArray.get(index);
		File smallFile = new File(filePathSmall);
		if (smallFile.exists()) {
			smallFile.delete();
		}

		// 更新路径 三组路径
		String deleteLine = clientImagePathsArray.get(index);
		clientImagePathsArray.remove(index);
		clientImagePathsSmallArray.remove(index);
		oneSport.setClientImagePaths(arrayToString(clientImagePathsArray));
		oneSport.setClientImagePathsSmall(arrayToString(clientImagePathsSmallArray));
		LogUtil.debugLog("deleteOneImage*********** ClientImagePath = " + oneSport.getClientImagePaths());
		logLsit();

		// 更新云
		if (isThisRecordClouded) {
			// A real server path means the image is already uploaded, so delete actions are queued
			// for both the full and the small server copy.
			if (!"placeholder".equals(serverImagePathsArray.get(index))) {
				String oneAction = String.format("del-%s-%s", serverImagePathsArray.get(index), oneSport.getRid());
				addOneLineToList(oneAction);

				String oneActionSmall = String
						.format("del-%s-%s", serverImagePathsSmallArray.get(index), oneSport.getRid());
				addOneLineToList(oneActionSmall);

			} else {
				// 如果是占位就删除add 添加当先代删除的本地文件
				String oneAction = String.format("add-%s-%s", deleteLine, oneSport.getRid());
				// A placeholder means the upload never happened, so the pending add entry is
				// removed from the queue instead.
				deleteOneLineToPlist(oneAction);
			}
			LogUtil.debugLog("deleteOneImage*********** server index = " + index);
			LogUtil.debugLog("deleteOneImage*********** server path = " + serverImagePathsArray.get(index));
			// Server entries are removed at the same index so the lists stay aligned with the
			// client lists.
			serverImagePathsArray.remove(index);
			oneSport.setServerImagePaths(arrayToString(serverImagePathsArray));
			serverImagePathsSmallArray.remove(index);
			oneSport.setServerImagePathsSmall(arrayToString(serverImagePathsSmallArray));
		}
		Log.v("debug", "delete one");
		logLsit();
	}

	// 替换图片文件 和 plist
	private void editOneImage(String path, int index) {
		// Performs the edit as a delete followed by an add. The result is a new file appended at
		// the end, not placed back at the old index.
		Variables.refreshList = true;
		needSave = true;
		btnSyn.setEnabled(true);
		// 第二步删除掉这条view
		Bitmap bm = BitmapUtil.getSportBitmap(path, 1);
		LogUtil.debugLog("editOneImage***********编辑后新增的图片路径是=" + path);
		LogUtil.debugLog("editOneImage***********index=" + index);

		// The bitmap is decoded before the delete, because delOneView removes files and list
		// entries.
		delOneView(index);
		addOneNewImage(bm);
		Log.v("debug", "edit one");
		logLsit();
	}

	/**
	 * Builds the relative folder as two formatted pieces of the time, each followed by a slash,
	 * using the shared formatters in Variables.
	 */
	private String getPathByTime(long time) {
		Date date = new Date(time);
		return Variables.sdf1.format(date) + "/" + Variables.sdf2.format(date) + "/";
	}

	// 返回
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key saves pending changes, as the back button does, and closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (needSave) {
				needSave = false;
				BrateZo01App.db.updateOneSport(oneSport);
			}
			finish();
		}
		// False is returned for every key, including back after finish has been called.
		return false;
	}

	/**
	 * Dumps the four path lists and the queued action string. The server lists are checked for
	 * null before they are read.
	 */
	private void logLsit() {
		LogUtil.debugLog("**************************************");
		LogUtil.debugLog("client path:");
		for (int i = 0; i < clientImagePathsArray.size(); i++) {
			LogUtil.debugLog(i + "==" + clientImagePathsArray.get(i));
		}
		LogUtil.debugLog("=====================================");
		LogUtil.debugLog("client small path:");
		for (int i = 0; i < clientImagePathsSmallArray.size(); i++) {
			LogUtil.debugLog(i + "==" + clientImagePathsSmallArray.get(i));
		}
		LogUtil.debugLog("=====================================");
		LogUtil.debugLog("server path:");
		if (serverImagePathsArray != null) {
			for (int i = 0; i < serverImagePathsArray.size(); i++) {
				LogUtil.debugLog(i + "==" + serverImagePathsArray.get(i));
			}
		}

		LogUtil.debugLog("=====================================");
		LogUtil.debugLog("server small path:");
		if (serverImagePathsSmallArray != null) {
			for (int i = 0; i < serverImagePathsSmallArray.size(); i++) {
				LogUtil.debugLog(i + "==" + serverImagePathsSmallArray.get(i));
			}
		}
		Log.v("debug", "操作名单 action = " + BrateZo01App.cloudDiary.getString("editImageLaterArray", ""));
		LogUtil.debugLog("**************************************");
	}

	/**
	 * Asks for confirmation only when a page exists. The delete button removes the image at
	 * currentItem, and the keep button just closes the dialog.
	 */
	public void deleteDialog() {
		if (mListViews.size() != 0) {
			final BrateZoDialog dialog = new BrateZoDialog(this);
			dialog.hideTitleArea();
			dialog.setContentTextGravity(Gravity.CENTER);
			dialog.setContentText(R.string.delete_content);
			dialog.setButtonLeftText(R.string.common_used_hold);
			dialog.setButtonRightText(R.string.common_used_delete);
			dialog.setOnClickButtonLeftListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnClickButtonRightListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delOneView(currentItem);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	// ======================================== 加水印 新添加一个图 =
	private void addOneJoinImg() {
		// Registers the last entry of spPaths as a new image and writes its thumbnail. Unlike
		// addOneNewImage(Bitmap), spPaths itself is not changed here.
		Variables.refreshList = true;
		needSave = true;
		btnSyn.setEnabled(true);
		long thatTime = Long.parseLong(oneSport.getRid().split("_")[1]);
		long nowTime = new Date().getTime();
		// 创建small
		String dPathSmall1 = Constants.sportPho_s + getPathByTime(thatTime);
		String dPathSmall2 = dPathSmall1 + "bratezo_" + nowTime + ".jpg";
		File smallFile = new File(dPathSmall1);
		if (!smallFile.exists()) {
			smallFile.mkdirs();
		}
		// 保存缩小图和回收Bitmap
		Bitmap sBm = BitmapUtil.getSportBitmap(Variables.spPaths.get(Variables.spPaths.size() - 1), 20);
		// The source bitmap is decoded with factor 20 and then resized for the thumbnail.
		Bitmap dBm = BitmapUtil.resize(sBm);
		Boolean saved = BitmapUtil.bm2File(dBm, dPathSmall2);
		// Both bitmaps are recycled only after a successful save. If the save fails, they are left
		// to the collector.
		if (saved) {
			try {
				if (sBm != null) {
					sBm.recycle();
				}
				if (dBm != null) {
					dBm.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtil.editImg("____addOneJoinImg 存小图=" + saved);
		LogUtil.editImg("____path 存小图path=" + Variables.spPaths.get(Variables.spPaths.size() - 1));
		for (int i = 0; i < Variables.spPaths.size(); i++) {
			LogUtil.editImg("____Variables.spPaths =" + Variables.spPaths.get(i));
		}
		// 保存本地
		clientImagePathsArray.add(Variables.spPaths.get(Variables.spPaths.size() - 1));
		// The thumbnail path is appended at the same index as the full path, which keeps the two
		// client lists aligned.
		clientImagePathsSmallArray.add(dPathSmall2);
		oneSport.setClientImagePaths(arrayToString(clientImagePathsArray));
		LogUtil.editImg("____保存完 =" + oneSport.getClientImagePaths());
		oneSport.setClientImagePathsSmall(arrayToString(clientImagePathsSmallArray));

		// 更新云
		if (isThisRecordClouded) {
			// server 来个占位
			serverImagePathsArray.add("placeholder");
			serverImagePathsSmallArray.add("placeholder");
			// 保存op记录 保存根据本地路径
			String oneAction = String.format("add-%s-%s", Variables.spPaths.get(Variables.spPaths.size() - 1),
					oneSport.getRid());
			// The queued add action uses the local full path, the same key deleteOneImage builds
			// when it removes a placeholder.
			addOneLineToList(oneAction);
			LogUtil.editImg("____addOneJoinImg oneAction=" + oneAction);
			// 保存新数据到内存
			oneSport.setServerImagePaths(arrayToString(serverImagePathsArray));
			oneSport.setServerImagePathsSmall(arrayToString(serverImagePathsSmallArray));
		}
		Log.v("debug", "add one join img");
		logLsit();
	}

	// 重新加载ViewPager
	private void refreshViewPager() {
		// A new adapter forces the pager to drop and rebuild all pages from mListViews.
		myAdapter = new MyPagerAdapter();
		myViewPager.setAdapter(myAdapter);
	}

}
