/*
 * Lets the user lay a watermark over a sport photo, choose a watermark group and a marker page,
 * switch between white and black ink, and save the merged picture as JPEG. onCreate runs
 * initTrack, initLayout, initViewPager and initGroupView in that order, because the track images
 * and the distance, pace, time and date strings must exist before any marker is drawn. Each
 * group's JSON description holds a "markers" array; each marker is a list of typed elements that
 * doPaint sends to drawImg, drawLine, drawText or the track branch, all drawing on one 1080 by
 * 1080 bitmap kept in currentBm. Only the page on screen gets a rendered bitmap, and page changes,
 * group clicks and colour switches release it and redraw. On save, generateImg scales currentBm to
 * the photo's width and draws it over the photo.
 */
package net.bratezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.ConvertSportData;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.TrackImg;
import net.bratezo.assist.Variables;
import net.bratezo.assist.WeatherUtil;
import net.bratezo.assist.BrateZoUtil;
import net.bratezo.bean.SportBean;
import net.bratezo.engine.manager.RunManager;
import net.bratezo.engine.manager.binaryIO.BinaryIOManager;

import org.apache.commons.io.FileUtils;

/**
 * The lint suppression covers the SimpleDateFormat built without a Locale for date elements in
 * doPaint.
 */
@SuppressLint("SimpleDateFormat")
public class WatermarkAddActivity extends BaseActivity implements OnClickListener {

    /**
     * Side of the square canvas that all element coordinates use. generateImg scales the finished
     * watermark by photo width / BASE_SIZE; for a 2160-pixel-wide photo that is 2.0.
     */
    public static int BASE_SIZE = 1080;
    private ViewPager mPager = null;
    private List<ImageView> indicators;
    private List<Bitmap> bms = new ArrayList<Bitmap>();
    /**
     * The launching intent, handed back through setResult so the caller gets its own extras back,
     * plus "path" after a successful save.
     */
    private Intent intent;
    private Button btnSave;
    private List<View> mListViews;
    private Button ivSwitch;
    private ImageView ivBack;
    private LinearLayout ll_indicator;
    private MessagePagerAdapter mMessageAdapter = null;
    private String mPath;
    private String phoPath;

    /**
     * The field starts at 0, but initLayout sets it to white before anything is drawn. Every
     * branch tests for Color.WHITE, so any other value picks the black assets.
     */
    private int markerColor = 0;// 水印颜色
    private int currentItem = 0;// 当前显示项

    /**
     * x, y, width, height, imagetype, fontsize, black, white, paint and anchor are scratch state
     * shared by the draw methods; each element overwrites them, so nothing may rely on their
     * values between calls.
     */
    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;
    int imagetype = 0;
    int fontsize = 0;
    String black = "";
    String white = "";
    Paint paint = new Paint();
    int anchor = 0;

    private String distance = "";
    private String pace = "";
    private String utime = "";
    private Bitmap trackw;
    private Bitmap trackb;
    private SportBean oneSport;
    private Date addTime;
    String sportPath = "";
    String currentGroupId = "1";
    /**
     * Logo position in 1080-space. It is drawn before the elements on every page, so an element
     * placed over this spot covers it.
     */
    private static int logoX = 927;
    private static int logoY = 18;
    Bitmap logo = null;
    /**
     * The current group's "markers" array; the index of an entry is its pager page.
     */
    private JSONArray oneGroupDes = null;
    /**
     * The rendered watermark of the page on screen. It is replaced on every render and recycled by
     * generateImg.
     */
    private Bitmap currentBm = null;
    /**
     * Group ids from DataTool.getMarkers. Id "1" is the built-in group, whose files come from the
     * app assets, not from Constants.markerPath.
     */
    List<String> groupIds = null;
    private LinearLayout id_gallery;
    /**
     * Group icons, in the same order as groupIds, so a click can clear the selection overlay from
     * all of them.
     */
    private List<ImageView> groupItem;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_add);

        // sportPath and mPath both read the "path" extra. The photo is read from sportPath in
        // generateImg and later written back to mPath, so saving overwrites the source photo.
        sportPath = getIntent().getStringExtra("path");
        intent = getIntent();
        mPath = intent.getStringExtra("path");
        phoPath = intent.getStringExtra("phoPath");
        groupIds = DataTool.getMarkers();
        // initTrack must run first: when no run is live it loads oneSport, which initLayout then
        // reads.
        initTrack();
        initLayout();
        // initViewPager needs ll_indicator and markerColor from initLayout, because initMarkers
        // builds the indicators and draws with the current colour.
        initViewPager();
        initGroupView();
    }

    /**
     * Finds the buttons, sets white as the starting ink and fills the text values that drawText
     * puts on the markers.
     */
    private void initLayout() {
        markerColor = Color.WHITE;
        ivSwitch = (Button) findViewById(R.id.iv_switch);
        btnSave = (Button) findViewById(R.id.btn_save);
        ivBack = (ImageView) findViewById(R.id.watermark_goback);
        ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
        ivSwitch.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The download screen is opened with request code 0. onActivityResult rebuilds the group
        // strip when it returns RESULT_OK.
        findViewById(R.id.iv_download_marker).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WatermarkAddActivity.this, WatermakerDownloadActivity.class);
                startActivityForResult(intent, 0);

            }
        });

        // 跑步中的数据更新。
        if (BrateZo01App.runManager == null) {
            // With no live run, values come from the saved record that initTrack loaded, and the
            // date element shows the record's own time.
            distance = ConvertSportData.convertDistanceToString(oneSport.getDistance()) + "KM";
            pace = ConvertSportData.convertPaceToString(oneSport.getSecondPerKm());
            utime = ConvertSportData.convertUtimeToString(oneSport.getDuration());
            addTime = new Date(oneSport.getAddtime());
        } else {
            // During a live run the values come from the running manager, and the date element
            // shows the current time.
            distance = ConvertSportData.convertDistanceToString(BrateZo01App.runManager.distance) + "KM";
            pace = ConvertSportData.convertPaceToString(BrateZo01App.runManager.secondPerKm);
            utime = ConvertSportData.convertUtimeToString(BrateZo01App.runManager.during());
            addTime = new Date();
        }

    }

    /**
     * Builds one 70 dp icon per group id in the horizontal strip and gives each a click listener
     * that switches groups. A null id list leaves the strip empty.
     */
    private void initGroupView() {
        groupItem = new ArrayList<ImageView>();
        id_gallery = (LinearLayout) findViewById(R.id.id_gallery);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(BrateZoUtil.dip2px(this, 70),
                BrateZoUtil.dip2px(this, 70));
        if (groupIds != null) {
            for (int i = 0; i < groupIds.size(); i++) {
                // The built-in group starts with the selected overlay, since initViewPager shows
                // group "1" first.
                if ("1".equals(groupIds.get(i))) {
                    ImageView imgv = new ImageView(this);
                    imgv.setBackgroundResource(R.drawable.watermarker_defult_group);
                    param.setMargins(0, 0, 0, 0);
                    imgv.setLayoutParams(param);
                    imgv.setImageBitmap(BitmapUtil.decodeResFile(getResources(), R.drawable.watermarker_group_selected));
                    id_gallery.addView(imgv);
                    groupItem.add(imgv);
                    LogUtil.waterm("@@@@给基础水印组设置点击事件，gid =" + groupIds.get(i));
                    setGroupClickListener(groupIds.get(i), imgv);
                } else {
                    ImageView imgv = new ImageView(this);
                    // A downloaded group's icon URL is read from a file named "iocn_url" in its
                    // folder. Without that file the icon stays blank but can still be clicked.
                    File file = new File(Constants.markerPath + groupIds.get(i) + "/iocn_url");
                    if (file.exists()) {
                        try {
                            // The icon loads asynchronously and becomes the view's background on
                            // success, so the selection overlay, set as the image, draws on top of
                            // it. A failed load leaves the icon blank.
                            AbImageLoader.getInstance(this).download(imgv, FileUtils.readFileToString(file), 0, 0,
                                    new AbImageLoader.OnImageListener() {

                                        @Override
                                        public void onEmpty(ImageView iv) {

                                        }

                                        @Override
                                        public void onLoading(ImageView v) {
                                        }

                                        @Override
                                        public void onError(ImageView v) {

                                        }

                                        @Override
                                        public void onSuccess(ImageView iv, Bitmap bm) {
                                            iv.setBackground(new BitmapDrawable(bm));
                                        }
                                    });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Downloaded groups get their own params with a 21 dp left gap. The first
                    // icon's params are not shared with them.
                    param = new LinearLayout.LayoutParams(BrateZoUtil.dip2px(this, 70), BrateZoUtil.dip2px(this, 70));
                    param.setMargins(BrateZoUtil.dip2px(this, 21), 0, 0, 0);
                    imgv.setLayoutParams(param);
                    id_gallery.addView(imgv);
                    groupItem.add(imgv);
                    LogUtil.waterm("@@@@@ 水印组设置点击事件，gid =" + groupIds.get(i));
                    setGroupClickListener(groupIds.get(i), imgv);
                }

            }
        }

    }

    /**
     * Clicking the group already shown, or one whose description can't be read, does nothing.
     * Otherwise the selection overlay is cleared from every group icon, set on the clicked one,
     * and the pages are rebuilt for the new group.
     */
    private void setGroupClickListener(final String groupId, final ImageView iv) {
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty description means the read failed, and the click is ignored.
                // initMarkers reads the description a second time.
                if (!currentGroupId.equals(groupId) && !"".equals(getMarkerDes(groupId))) {
                    for (int i = 0; i < groupItem.size(); i++) {
                        BitmapUtil.releaseView(groupItem.get(i), 4);
                        groupItem.get(i).setImageBitmap(null);
                    }
                    ((ImageView) v).setImageBitmap(BitmapUtil.decodeResFile(getResources(),
                            R.drawable.watermarker_group_selected));
                    // currentGroupId must change before rendering, because setImageInPager builds
                    // file paths from it on later page changes.
                    currentGroupId = groupId;
                    LogUtil.waterm("1  setGroupClickListrner@@@@@@@@@@@@@，gid =" + groupId);
                    initMarkers(groupId);
                    // Together with getItemPosition returning POSITION_NONE, this makes the pager
                    // drop and rebuild every page from the new list.
                    mMessageAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The pager's background is the shared edit bitmap. Page images are new ARGB_4444 bitmaps that
     * stay transparent where nothing is drawn, so the watermark shows over it.
     */
    private void initViewPager() {

        mPager = (ViewPager) findViewById(R.id.watermark_pager);
        mListViews = new ArrayList<View>();
        mPager.setBackgroundDrawable(new BitmapDrawable(Variables.editBitmap));
        mPager.setOnPageChangeListener(new MessageOnPageChangeListener());
        // This runs before the adapter exists, so the notify inside initMarkers is skipped. The
        // adapter is then given the same mListViews list, so later clear and add calls on that
        // list reach it.
        initMarkers("1");
        mMessageAdapter = new MessagePagerAdapter(mListViews);
        mPager.setAdapter(mMessageAdapter);

    }

    /**
     * Draws the route twice at 186 by 140, once in white and once in black, so the track element
     * can switch ink without redrawing. During a live run the points come from the running
     * manager; otherwise from the record's binary file.
     */
    private void initTrack() {

        if (BrateZo01App.runManager != null) {
            trackw = TrackImg.drawLine(186, 140, BrateZo01App.runManager.GPSList, 2, Color.WHITE, getResources());

            trackb = TrackImg.drawLine(186, 140, BrateZo01App.runManager.GPSList, 2, Color.BLACK, getResources());
        } else {
            // oneSport is only set on this branch, and initLayout reads it only when no run is
            // live.
            oneSport = (SportBean) getIntent().getSerializableExtra("reccord");
            RunManager runManager = BinaryIOManager.readBinary(oneSport.getClientBinaryFilePath());
            trackw = TrackImg.drawLine(186, 140, runManager.GPSList, 2, Color.WHITE, getResources());

            trackb = TrackImg.drawLine(186, 140, runManager.GPSList, 2, Color.BLACK, getResources());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watermark_goback:
                // Going back returns RESULT_CANCELED with the launching intent.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.iv_switch:

                // Toggles between the two inks. Any value other than black becomes black.
                if (markerColor == Color.BLACK) {
                    markerColor = Color.WHITE;
                    ivSwitch.setBackgroundResource(R.drawable.watermark_w);
                } else {
                    markerColor = Color.BLACK;
                    ivSwitch.setBackgroundResource(R.drawable.watermark_b);
                }
                // Only the page on screen is redrawn. Other pages hold no bitmap, so they pick up
                // the new ink when they are selected.
                switchMarkerColor();

                break;
            case R.id.btn_save:
                // A tap that BrateZoUtil.isFastClick reports as fast is ignored, so a quick double
                // tap cannot save twice.
                if (!BrateZoUtil.isFastClick()) {
                    // generateImg recycles currentBm, so the screen can't render this page again
                    // afterwards. The activity finishes below whether or not the save worked.
                    Bitmap bm = generateImg();
                    // The same bitmap is written to both paths. It is recycled only after both
                    // writes, and result code 1 carries the path back only when both were written.
                    // Going back returns 0.
                    boolean saved = saveBitmap(mPath, bm);
                    Log.v("err", "异常产生");
                    saved = saveBitmap(phoPath, bm) && saved;
                    bm.recycle();
                    if (saved) {
                        intent.putExtra("path", mPath);
                        setResult(1, intent);
                    }
                    finish();
                }
                break;

        }

    }

    /**
     * Holds the same list object as mListViews, so initMarkers changes what it shows by clearing
     * and refilling that list.
     */
    protected class MessagePagerAdapter extends PagerAdapter {
        public List<View> views;

        public MessagePagerAdapter(List<View> list) {
            views = list;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);

            // Each page is its own key, which is why isViewFromObject compares identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone on each notifyDataSetChanged, so the pager
            // re-instantiates all of them from the refilled list.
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
         * The order matters: move the indicator, release the bitmap of the page being left while
         * currentItem still points at it, then advance currentItem and render the new page.
         */
        @Override
        public void onPageSelected(int arg0) {
            changeCurrentCursor(arg0);
            recycleImageInPager(currentItem);
            currentItem = arg0;
            setImageInPager(currentItem);
        }

    }

    /**
     * Writes JPEG at quality 100 and tells whether it was written. Any failure is logged and shown
     * as a toast, not thrown, and the stream is closed in every case.
     */
    public boolean saveBitmap(String path, Bitmap bmp) {
        // The caller uses one bitmap for both paths, so this method must not recycle it.
        LogUtil.debugLog("水印保存 path =" + path + ",bmp=" + bmp);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.take_photo_fail, Toast.LENGTH_LONG).show();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * initLogo loads the logo in the new ink before the page is released and redrawn, since
     * setImageInPager draws the logo first.
     */
    private void switchMarkerColor() {

        initLogo();
        recycleImageInPager(currentItem);
        setImageInPager(currentItem);
    }

    /**
     * Draws one element on the 1080-space canvas according to its type. markerPath and gid are
     * only used by image elements (type 1), and unknown types draw nothing.
     */
    void doPaint(int type, JSONObject element, String markerPath, Canvas canvas, String gid) {
        LogUtil.waterm("水印描述element=" + element);
        switch (type) {
            case 1:// 图片
                LogUtil.waterm("doPaint------------gid =" + gid);
                drawImg(element, canvas, markerPath, gid);
                break;
            case 2:// 直线
                drawLine(element, canvas);
                break;
            case 3:// 距离
                drawText(element, canvas, distance);
                break;
            case 4:// 配速
                drawText(element, canvas, pace);
                break;
            case 5:// 用时
                drawText(element, canvas, utime);
                break;
            case 6:// 日期
                // The pattern comes from the element's "dateformatter" key and is applied in the
                // default locale; a pattern such as "yyyy.MM.dd" gives the date in that form.
                String format = element.getString("dateformatter");
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                String data = formatter.format(addTime);
                drawText(element, canvas, data);
                break;
            case 7:// 轨迹
                // Scales the track picture for the current ink from 186 by 140 to the element's
                // box. A 372 by 280 box gives factors 2.0 and 2.0, and its top-left corner goes at
                // (x, y).
                x = element.getInteger("x");
                y = element.getInteger("y");

                width = element.getInteger("width");
                height = element.getInteger("height");
                Bitmap track;
                if (markerColor == Color.WHITE) {
                    track = BitmapUtil.scale((float) width / trackw.getWidth(), (float) height / trackw.getHeight(),
                            trackw);

                } else {
                    track = BitmapUtil.scale((float) width / trackb.getWidth(), (float) height / trackb.getHeight(),
                            trackb);

                }
                canvas.drawBitmap(track, x, y, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                break;

        }

    }

    /**
     * Integer division truncates: a 720-pixel screen gives 0, and both 1080 and 1440 give 1.
     */
    int getScale() {
        return (int) (BrateZoUtil.getScreenWidth(this) / 1080.0);
    }

    /**
     * Maps a 1080-space value to a target size, multiplying first so the integer division loses
     * less. For v = 540 and size = 720 the result is 360.
     */
    int convertValue(int v, int size) {
        return v * size / BASE_SIZE;
    }

    /**
     * Places text of width w on a 3 by 3 grid of anchors. Anchors 1, 4 and 7 start the text at x,
     * 2, 5 and 8 center it, and 3, 6 and 9 end it at x; for anchor 5 with x = 540 and w = 200,
     * xy[0] = 440. Rows 1–3 keep y, rows 4–6 move up by i/2 and rows 7–9 by i. Any other anchor
     * returns (0, 0).
     */
    int[] getXY(int anchor, int x, int y, int w, int h, FontMetrics fontMetrics) {
        int[] xy = new int[2];
        // This reads the field height, not the h parameter; drawText sets both to the same
        // text-bounds height just before the call.
        int deltaH = (int) (Math.abs(fontMetrics.bottom + fontMetrics.top) - height);
        int i = (int) Math.abs(fontMetrics.ascent) - deltaH;
        switch (anchor) {
            case 1:
                xy[0] = x;
                xy[1] = y;
                break;
            case 2:
                xy[0] = x - w / 2;
                xy[1] = y;
                break;
            case 3:
                xy[0] = x - w;
                xy[1] = y;
                break;
            case 4:
                xy[0] = x;
                xy[1] = y - (i * 1 / 2);
                break;
            case 5:
                xy[0] = x - w / 2;
                xy[1] = y - (i * 1 / 2);
                break;
            case 6:
                xy[0] = x - w;
                xy[1] = y - (i * 1 / 2);
                break;
            case 7:
                xy[0] = x;
                xy[1] = y - i;
                break;
            case 8:
                xy[0] = (x - w / 2);
                xy[1] = y - i;
                break;
            case 9:
                xy[0] = x - w;
                xy[1] = y - i;
                break;
        }
        return xy;
    }

    /**
     * Merges the current watermark with the full photo. The photo is read from sportPath, and the
     * 1080-square watermark is scaled by photo width / 1080 and drawn at the top-left corner. For
     * a 3024 by 4032 photo the factor is 2.8, which gives a 3024-square overlay. The caller owns
     * the returned ARGB_8888 bitmap and must recycle it.
     */
    Bitmap generateImg() {

        Bitmap sbitmap = BitmapUtil.getSportBitmap(sportPath, 1);
        Bitmap newBm = Bitmap.createBitmap(sbitmap.getWidth(), sbitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBm);
        float scale = (float) sbitmap.getWidth() / (float) WatermarkAddActivity.BASE_SIZE;
        Bitmap bm = BitmapUtil.scale(scale, scale, currentBm);
        currentBm.recycle();
        // The photo is drawn first so the watermark lands on top of it.
        canvas.drawBitmap(sbitmap, 0, 0, null);
        canvas.drawBitmap(bm, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        sbitmap.recycle();
        bm.recycle();
        currentBm.recycle();
        return newBm;
    }

    /**
     * width and height are offsets from the start point, so width 300 with height 0 gives a
     * horizontal line from (x, y) to (x + 300, y) in the current ink.
     */
    void drawLine(JSONObject element, Canvas canvas) {
        x = element.getInteger("x");
        y = element.getInteger("y");
        width = element.getInteger("width");

        height = element.getInteger("height");
        paint = new Paint();
        // 防止锯齿
        paint.setAntiAlias(true);
        paint.setColor(markerColor);
        canvas.drawLine(x, y, x + width, y + height, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

    }

    /**
     * Type 0 draws a group image in the current ink. Any other image type draws the weather icon
     * for Variables.weatherCode. Either way the image is stretched to the element's width and
     * height.
     */
    void drawImg(JSONObject element, Canvas canvas, String markerPath, String gid) {
        x = element.getInteger("x");
        y = element.getInteger("y");
        width = element.getInteger("width");
        height = element.getInteger("height");
        imagetype = element.getInteger("imagetype");
        // Spaces are removed from the file names before they are used.
        black = element.getString("black").replaceAll(" ", "");
        white = element.getString("white").replaceAll(" ", "");
        Bitmap img = null;
        if (imagetype == 0) {
            // If either the white or the black file name is empty, nothing is drawn for this
            // element, even when the current ink has a name.
            if (TextUtils.isEmpty(black) || TextUtils.isEmpty(white)) {
                return;
            }
            File f = new File(markerPath + white);
            LogUtil.waterm("水印图片是否存在=" + f.exists());
            LogUtil.waterm("markerPath=" + markerPath + white + ",img=" + img);
            LogUtil.waterm("drawImg !!!!!!!!!!!!!!!!gid =" + gid);
            img = getMarkerImg(markerColor, gid, markerPath, white, black);
            LogUtil.waterm("水印图片是否存在=" + f.exists() + ",img=" + img);
            img = BitmapUtil.scale((float) width / img.getWidth(), (float) height / img.getHeight(), img);
        } else {
            int wCode = Variables.weatherCode;
            // A weather code of 0 is drawn as code 1.
            if (wCode == 0) {
                wCode = 1;
            }
            img = BitmapUtil.decodeResFile(getResources(),
                    WeatherUtil.getWeatherMarkId(markerColor, wCode),
                    1);

            img = BitmapUtil.scale((float) width / img.getWidth(), (float) height / img.getHeight(), img);
        }

        canvas.drawBitmap(img, x, y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

    }

    /**
     * Draws data in bold text at the element's font size, with the text anchored as getXY
     * describes.
     */
    void drawText(JSONObject element, Canvas c, String data) {
        paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setColor(markerColor);
        anchor = element.getInteger("anchor");
        x = element.getInteger("x");
        y = element.getInteger("y");
        fontsize = element.getInteger("fontsize");
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(fontsize);
        Rect rect = new Rect();
        // The measured bounds give the width that getXY uses for horizontal centring and the
        // height it uses in its vertical shift.
        paint.getTextBounds(data, 0, data.length(), rect);
        width = rect.width();

        height = rect.height();

        FontMetrics fontMetrics = paint.getFontMetrics();
        int[] xy = getXY(anchor, x, y, width, height, fontMetrics);
        // Adds the same i that getXY subtracts. After this, anchors 7–9 have their baseline at y,
        // anchors 4–6 at y + i/2 and anchors 1–3 at y + i.
        xy[1] += (Math.abs(fontMetrics.ascent) - (Math.abs(fontMetrics.bottom + fontMetrics.top) - height));
        // 文字左对齐
        paint.setTextAlign(Align.LEFT);

        c.drawText(data, xy[0], xy[1], paint);
        c.save(Canvas.ALL_SAVE_FLAG);
        c.restore();
    }

    /**
     * 分页器标签更新
     */
    private void changeCurrentCursor(int current) {

        try {
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).setBackgroundResource(R.drawable.gps_light_off);
            }
            indicators.get(current).setBackgroundResource(R.drawable.gps_light_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收对象
     */
    private void recycleImageInPager(int index) {
        // Releases the bitmap held by the page being left, so only the page on screen keeps a
        // rendered image.
        BitmapUtil.releaseView(mListViews.get(index));

    }

    /**
     * 绘制指定页的水印
     */
    private void setImageInPager(int index) {

        Object markers = oneGroupDes.get(index);
        LogUtil.waterm("setImageInPager@@@@@@@@@@@@@@@@currentGroupId =" + currentGroupId);
        JSONArray elements = ((JSONObject) markers).getJSONArray("elements");
        // The page is always 1080 square whatever the screen size; ARGB_4444 halves memory
        // compared with ARGB_8888.
        currentBm = Bitmap.createBitmap(WatermarkAddActivity.BASE_SIZE, WatermarkAddActivity.BASE_SIZE,
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(currentBm);
        canvas.drawBitmap(logo, logoX, logoY, null);
        for (Object element : elements) {
            int type = ((JSONObject) element).getInteger("type");
            doPaint(type, (JSONObject) element, Constants.markerPath + currentGroupId + "/", canvas, currentGroupId);
        }

        ((ImageView) mListViews.get(index)).setImageBitmap(currentBm);
    }

    /**
     * Returns the raw JSON description of a group: group "1" from the bundled assets, others from
     * desc.txt in their download folder. Any IOException gives "", which the group click treats as
     * unreadable.
     */
    private String getMarkerDes(String gid) {
        String descStr = "";
        if ("1".equals(gid)) {
            try {
                InputStream in = getAssets().open("standard/desc.txt");

                // The buffer is sized from available() and filled with one read call.
                int size = in.available();

                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                // Convert the buffer into a string.
                descStr = new String(buffer, "GB2312");

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File descFile = new File(Constants.markerPath + gid + "/desc.txt");
            try {
                // Downloaded descriptions are decoded with the platform default charset.
                descStr = FileUtils.readFileToString(descFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return descStr;
    }

    /**
     * Loads the logo in the current ink and enlarges it 1.5 times. This has to run whenever the
     * ink or the group changes, before any page is drawn.
     */
    private void initLogo() {

        if (markerColor == Color.WHITE) {
            logo = BitmapUtil.decodeAssetsFile(this, "watermark_logo_w.png");
        } else {
            logo = BitmapUtil.decodeAssetsFile(this, "watermark_logo_b.png");
        }
        logo = BitmapUtil.scale(1.5f, 1.5f, logo);
    }

    /**
     * 设置界面内容
     *
     */
    void initMarkers(String gid) {

        // The view is reset to page 0 before the old pages are released, so later page changes
        // release the right index.
        currentItem = 0;

        if (mListViews.size() > 0) {
            for (int i = 0; i < mListViews.size(); i++) {
                BitmapUtil.releaseView(mListViews.get(i));
            }
        }

        // Clearing the list also empties the adapter, which holds the same list.
        mListViews.clear();

        String descStr = getMarkerDes(gid);
        LogUtil.waterm("2  initMarkers2@@@@@@@根据gid=" + gid);

        // The description must be a JSON object with a "markers" array; each entry needs an
        // "elements" array of objects that each have an integer "type".
        oneGroupDes = JSONObject.parseObject(descStr).getJSONArray("markers");
        LogUtil.waterm("3  initMarkers2@@@@@@@oneGroupDes=" + oneGroupDes);
        indicators = new ArrayList<ImageView>();
        ll_indicator.removeAllViews();
        int markerCountInGroup = oneGroupDes.size();
        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(BrateZoUtil.dip2px(this, 10),
                BrateZoUtil.dip2px(this, 10));

        for (int i = 0; i < markerCountInGroup; i++) {
            // 分页器生成
            ImageView indicator = new ImageView(this);

            // The first dot is drawn as current and has no margin; the others get a 10 dp left
            // gap.
            if (i == 0) {
                indicatorParam.setMargins(0, 0, 0, 0);
                indicator.setLayoutParams(indicatorParam);
                indicator.setBackgroundResource(R.drawable.slider_cursor_curr);

            } else {
                indicatorParam.setMargins(BrateZoUtil.dip2px(this, 10), 0, 0, 0);
                indicator.setBackgroundResource(R.drawable.slider_cursor);
                indicator.setLayoutParams(indicatorParam);

            }
            ll_indicator.addView(indicator);
            indicators.add(indicator);

        }
        // The logo is loaded before page 0 is drawn, so it matches the current ink.
        initLogo();
        // 生成所有图片对象
        for (int i = 0; i < oneGroupDes.size(); i++) {

            ImageView iv = new ImageView(this);
            // 初始化第一个水印
            if (i == 0) {

                Object markers = oneGroupDes.get(i);
                JSONObject mk = (JSONObject) markers;
                JSONArray elements = mk.getJSONArray("elements");
                LogUtil.waterm("____________初始化分组第一个水印=" + elements);
                currentBm = Bitmap.createBitmap(WatermarkAddActivity.BASE_SIZE, WatermarkAddActivity.BASE_SIZE,
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(currentBm);
                canvas.drawBitmap(logo, logoX, logoY, null);

                LogUtil.waterm("4  initMarkers2@@@@@@@gid=" + gid + ", elements=" + elements);

                for (Object element : elements) {
                    int type = ((JSONObject) element).getInteger("type");
                    doPaint(type, (JSONObject) element, Constants.markerPath + gid + "/", canvas, gid);
                }

                iv.setImageBitmap(currentBm);
            }
            mListViews.add(iv);
        }

        // The adapter is null on the first call from initViewPager, so this notify only happens on
        // group switches.
        if (mPager.getAdapter() != null) {
            mPager.getAdapter().notifyDataSetChanged();
        }

        mPager.setCurrentItem(currentItem);
    }

    /**
     * Returns the white or black file of an image element. The built-in group loads it from assets
     * under "standard/"; other groups load it from markerPath.
     */
    Bitmap getMarkerImg(int color, String gid, String markerPath, String white, String black) {

        Bitmap img = null;
        LogUtil.waterm("**************gid=" + gid);
        if ("1".equals(gid)) {
            if (color == Color.WHITE) {
                img = BitmapUtil.decodeAssetsFile(this, "standard/" + white);
            } else {
                img = BitmapUtil.decodeAssetsFile(this, "standard/" + black);
            }
        } else {

            if (color == Color.WHITE) {
                LogUtil.waterm("水印图片是否存在1=" + new File(markerPath + white).exists());
                img = BitmapUtil.getSportBitmap(markerPath + white, 1);

            } else {
                img = BitmapUtil.getSportBitmap(markerPath + black, 1);
                LogUtil.waterm("水印图片是否存在2=" + new File(markerPath + black).exists());
            }
        }
        return img;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the download button. Only a RESULT_OK return rebuilds the
        // strip.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                refresh();
            }
        }
    }

    /**
     * Rebuilds the group strip the same way initGroupView does, except that no icon gets the
     * selection overlay. currentGroupId and the pages shown are left as they were.
     */
    private void refresh() {
        groupItem.clear();
        id_gallery.removeAllViews();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(BrateZoUtil.dip2px(this, 70),
                BrateZoUtil.dip2px(this, 70));
        // The id list is read again so that newly downloaded groups show up in the strip.
        groupIds = DataTool.getMarkers();
        if (groupIds != null) {
            for (int i = 0; i < groupIds.size(); i++) {
                if ("1".equals(groupIds.get(i))) {
                    ImageView imgv = new ImageView(this);
                    imgv.setBackgroundResource(R.drawable.watermarker_defult_group);
                    param.setMargins(0, 0, 0, 0);
                    imgv.setLayoutParams(param);
                    id_gallery.addView(imgv);
                    groupItem.add(imgv);
                    LogUtil.waterm("@@@@给基础水印组设置点击事件，gid =" + groupIds.get(i));
                    setGroupClickListener(groupIds.get(i), imgv);
                } else {
                    ImageView imgv = new ImageView(this);
                    File file = new File(Constants.markerPath + groupIds.get(i) + "/iocn_url");
                    if (file.exists()) {
                        try {
                            AbImageLoader.getInstance(this).download(imgv, FileUtils.readFileToString(file), 0, 0,
                                    new AbImageLoader.OnImageListener() {

                                        @Override
                                        public void onEmpty(ImageView iv) {

                                        }

                                        @Override
                                        public void onLoading(ImageView v) {
                                        }

                                        @Override
                                        public void onError(ImageView v) {

                                        }

                                        @Override
                                        public void onSuccess(ImageView iv, Bitmap bm) {
                                            iv.setBackground(new BitmapDrawable(bm));
                                        }
                                    });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    param = new LinearLayout.LayoutParams(BrateZoUtil.dip2px(this, 70), BrateZoUtil.dip2px(this, 70));
                    param.setMargins(BrateZoUtil.dip2px(this, 21), 0, 0, 0);
                    imgv.setLayoutParams(param);

                    id_gallery.addView(imgv);
                    groupItem.add(imgv);
                    LogUtil.waterm("@@@@@ 水印组设置点击事件，gid =" + groupIds.get(i));
                    setGroupClickListener(groupIds.get(i), imgv);
                }

            }
        }
    }
}
