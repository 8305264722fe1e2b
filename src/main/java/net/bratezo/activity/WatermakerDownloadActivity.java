/*
 * Shows a screen of downloadable watermarks: a ViewPager carousel of header images with indicator
 * dots, above an XListView of watermark entries. On create, both widgets are first filled from
 * JSON cached by DataTool. A background task then posts to the server, and on a zero state code it
 * parses the nested description into header URLs and watermarks, rebuilds both adapters and writes
 * the new JSON back to the cache. A single-thread scheduler advances currentItem every five
 * seconds and hands the page change to a main-thread Handler, while manual swipes write the same
 * field through the page listener. Leaving by the back key or the back icon returns RESULT_OK only
 * when the static isUpdate flag is set.
 */
package net.bratezo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.bratezo.adapter.WatermakerDownloadAdapter;
import net.bratezo.assist.AsyncTaskUtil;
import net.bratezo.assist.BitmapUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.LoadingDialog;
import net.bratezo.assist.LogUtil;
import net.bratezo.assist.NetworkHandler;
import net.bratezo.assist.Variables;
import net.bratezo.view.XListView;

public class WatermakerDownloadActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private WatermakerDownloadAdapter mAdapter = null;
    private LoadingDialog loadingDialog;
    /**
     * Starts at 1 and onLoadMore increments it before fetching, so the first extra request asks
     * for page 2.
     */
    private int mPage = 1;
    private Handler mHandler;
    private XListView mListView;
    private JSONArray markers;
    private ImageView iv_back;
    private LayoutInflater inflater;
    /**
     * Holds one dot per carousel URL, in pager order, so onPageSelected can light a dot by the
     * page position.
     */
    private ArrayList<ImageView> indicator_imgs;
    private ImageView image;
    private View item;
    /**
     * Relative image paths; MyAdapter appends each one to Constants.endpoints_img to build the
     * download address, and initIndicator uses its size for the dot count.
     */
    private JSONArray urls;
    private boolean isAutoPlay = true;
    /**
     * Static, so the value is shared by every instance of this activity; it is read only when
     * leaving the screen.
     */
    public static boolean isUpdate = false;
    public ViewPager view_pager;
    private MyAdapter adapter;
    /**
     * Written by the scheduler thread in SlideShowTask and by the main thread in onPageSelected.
     */
    private int currentItem = 0;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * the message carries no data and only applies currentItem.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Changing the page makes the pager call onPageSelected, which moves the highlighted
            // dot.
            view_pager.getAdapter().notifyDataSetChanged();
            view_pager.setCurrentItem(currentItem);

        }

    };
    List<View> list;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermaker_download);
        // Pager and list are built from the cache before init starts the request, because
        // onPostExecute swaps adapters on view_pager and mListView and needs both to exist.
        initViewPager();
        initListView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
    }


    private void init() {
        Variables.watermarkers = DataTool.getMarkers();
        loadingDialog = new LoadingDialog(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isUpdate) {
                    WatermakerDownloadActivity.this.setResult(RESULT_OK);
                }
                WatermakerDownloadActivity.this.finish();
            }
        });
        // The dialog stays up until onPostExecute dismisses it, on success and on failure alike.
        loadingDialog.show();
        LogUtil.waterm("开始下载轮播图");
        GetWaterMakerListTask task = new GetWaterMakerListTask();
        // doInBackground ignores the empty-string argument.
        task.execute("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdate) {
                WatermakerDownloadActivity.this.setResult(RESULT_OK);
            }
            finish();
        }
        // Returns false for every key, so no event is reported as consumed, even after the back
        // key has finished the activity.
        return false;
    }

    private void initListView() {
        // Falls back to an empty array below when the cached string parses to null, so the adapter
        // always gets a non-null array.
        markers = JSON.parseArray(DataTool.getMarkersJsonStr());
        LogUtil.waterm("初始化水印getMarkersJsonStr=" + DataTool.getMarkersJsonStr());
        LogUtil.waterm("markers=" + markers);
        if (markers == null) {
            markers = new JSONArray();
        }
        mHandler = new Handler();
        mListView = (XListView) findViewById(R.id.recording_list_data);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mAdapter = new WatermakerDownloadAdapter(this, markers);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
    }

    /**
     * Builds a new adapter instead of notifying the old one, because the old adapter still holds
     * the previous array.
     */
    private void listViewNotifyChage(JSONArray data) {
        markers = data;
        mAdapter = new WatermakerDownloadAdapter(this, markers);
        mListView.setAdapter(mAdapter);
    }

    public void initViewPager() {
        indicator_imgs = new ArrayList<ImageView>();
        view_pager = (ViewPager) findViewById(R.id.watermarker_vPager);
        list = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // Same null fallback as the list, so urls.size() is safe in the loop and in initIndicator.
        urls = JSON.parseArray(DataTool.getMarkerAutoPlayUrls());
        LogUtil.waterm("初始化轮播图组件urls=" + urls);
        LogUtil.waterm("初始化轮播图组件getMarkerAutoPlayUrls=" + DataTool.getMarkerAutoPlayUrls());
        if (urls == null) {
            urls = new JSONArray();
        }
        // One ImageView per URL; the images are fetched only later, when MyAdapter.instantiateItem
        // asks for that page.
        for (int i = 0; i < urls.size(); i++) {
            item = new ImageView(this);
            ((ImageView) item).setScaleType(ImageView.ScaleType.FIT_XY);
            list.add(item);
        }
        initIndicator();
        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        //设置appviewpage缓存页面个数
        view_pager.setOffscreenPageLimit(2);
        //设置ViewPager滑动状态监听
        view_pager.setOnPageChangeListener(new MyListener());

        // isAutoPlay starts true, so the slideshow starts at creation; onDestroy shuts it down.
        if (isAutoPlay) {
            startPlay();
        }
    }


    /**
     * A new list is filled, so the old adapter keeps its own while the pager drops its old page
     * views; a new adapter then takes the new list.
     */
    private void viewPagerNotifyChange(JSONArray urls){
        this.urls = urls;
        if (null != urls) {
            list = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                item = new ImageView(this);
                ((ImageView) item).setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(item);
            }
        }
        initIndicator();
        LogUtil.waterm("viewPagerNotifyChange 1=======");
        adapter = new MyAdapter(list);
        LogUtil.waterm("viewPagerNotifyChange 2=======");
        view_pager.setAdapter(adapter);
        LogUtil.waterm("viewPagerNotifyChange 3=======");
    }

    /**
     * Clears both the dot list and the container first, so repeated calls never stack dots. Sizes
     * are pixels: each dot is 20 px plus 7 px margin on each side, so three URLs give three dots
     * in a 102 px wide row.
     */
    private void initIndicator() {
        View v = findViewById(R.id.indicator);
        indicator_imgs.clear();
        ((LinearLayout) v).removeAllViews();
        LogUtil.waterm("初始化导航点urls.size=" + urls.size());
        for (int i = 0; i < urls.size(); i++) {
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(20, 20);
            params_linear.setMargins(7, 10, 7, 10);

            imgView.setLayoutParams(params_linear);
            indicator_imgs.add(imgView);
            // The first dot is lit to match the pager's starting page 0.
            if (i == 0) {
                indicator_imgs.get(i).setBackgroundResource(R.drawable.gps_light_on);
            } else {
                indicator_imgs.get(i).setBackgroundResource(R.drawable.gps_light_off);
            }
            ((ViewGroup) v).addView(indicator_imgs.get(i));
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Runs after a 2000 ms delay on mHandler, the main-thread handler from initListView; a
        // page with fewer than 10 entries is treated as the last one and turns off further
        // loading.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPage++;
                List<Map<String, Object>> data = getData(mPage);
                if (data.size() < 10) {
                    mListView.setPullLoadEnable(false);
                }
                mAdapter.addItem(data);
                mAdapter.notifyDataSetChanged();
                mListView.stopRefresh();
                mListView.stopLoadMore();

            }
        }, 2000);

    }

    @Override
    public void onClick(View v) {
    }

    private List<Map<String, Object>> getData(int page) {
        return null;
    }

    private class GetWaterMakerListTask extends AsyncTaskUtil {

        @Override
        protected String doInBackground(String... params) {
            // Posts an empty body and hands the raw response string to onPostExecute.
            LogUtil.waterm("获取水印列表=" + Constants.endpoints + "/sys/getsydesc.htm");
            return NetworkHandler.httpPost(Constants.endpoints + "/sys/getsydesc.htm", "",
                    WatermakerDownloadActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any parsing, so a parse exception cannot leave it on
            // screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            LogUtil.waterm("获取水印列表返回=" + result);
            try {
                if (checkResponse(result, false)) {
                    LogUtil.debugLog("result=" + result);
                    JSONObject rt = JSON.parseObject(result);
                    // The response holds a state object with code and desc, and a description
                    // string that itself holds JSON, hence the second parse. For example, a
                    // description of {"headers":[...],"watermarks":[...]} gives the carousel paths
                    // and the list entries.
                    int rtCode = rt.getJSONObject("state").getInteger("code");
                    if (rtCode == 0) {
                        String json = rt.getString("description");
                        LogUtil.debugLog("description str=" + json);
                        JSONObject arrays = JSON.parseObject(json);
                        urls = arrays.getJSONArray("headers");
                        markers = arrays.getJSONArray("watermarks");
                        LogUtil.waterm("urls=" + urls);
                        LogUtil.waterm("获取到水印数据isFinishing=" + isFinishing() + ",urls=" + urls + ",markers=" + markers);
                        // The fields urls and markers are already replaced above; only the views
                        // and the cache wait on the activity still being alive.
                        if (!isFinishing()) {
                            viewPagerNotifyChange(urls);
                            listViewNotifyChage(markers);
                            // The cache is written after the views are rebuilt, so the next visit
                            // shows this data at once in initViewPager and initListView.
                            DataTool.setMarkerAutoPlayUrls(urls.toJSONString());
                            DataTool.setMarkersJsonStr(markers.toJSONString());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), rt.getJSONObject("state").getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Missing keys or malformed JSON end up here and are only logged, leaving the
                // cached views as they were.
                LogUtil.debugLog("下载水印列表==" + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 1 second and the next ones every 5 seconds at a fixed rate.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 5, TimeUnit.SECONDS);
    }

    private void stopPlay() {
        if (null != scheduledExecutorService) {
            // Shutdown lets no new ticks start, so nothing keeps posting page changes after
            // onDestroy.
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 轮播图切换任务
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (view_pager) {
                int size = list.size();
                if (size > 0) {
                    // Wraps around: with 3 pages, currentItem 2 becomes 0 and the slideshow loops.
                    // With no pages, nothing is posted.
                    currentItem = (currentItem + 1) % size;
                    // Pager changes must happen on the main thread, so this thread only sends an
                    // empty message to handler.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps currentItem in step with manual swipes, so the next automatic tick goes on
            // from the page the user chose.
            currentItem = pos;
            for (int i = 0; i < indicator_imgs.size(); i++) {
                indicator_imgs.get(i).setBackgroundResource(R.drawable.gps_light_off);
            }
            // Relies on there being as many dots as pages; both are built from the same urls
            // array.
            indicator_imgs.get(pos).setBackgroundResource(R.drawable.gps_light_on);

        }

    }

    private class MyAdapter extends PagerAdapter {
        private List<View> mList;

        public MyAdapter(List<View> list) {
            // Keeps the caller's list instance; viewPagerNotifyChange replaces both the list and
            // the adapter rather than changing this one.
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored for that position; the same ImageView objects are reused
            // whenever a page is created again.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The shared image field is left pointing at the last page that was created; each call
            // starts a new download for its position.
            image = (ImageView) mList.get(position);
            // The three non-success callbacks all show the same default header drawable, so a
            // missing, pending or failed image never leaves a blank page.
            AbImageLoader.getInstance(BrateZo01App.instance).download(image, Constants.endpoints_img + urls.getString(position), -1, -1, new AbImageLoader.OnImageListener() {
                @Override
                public void onEmpty(ImageView imageV) {
                    imageV.setImageBitmap(BitmapUtil.decodeResFile(getResources(), R.drawable.watermarker_header_defult, 2));
                }

                @Override
                public void onLoading(ImageView imageV) {
                    imageV.setImageBitmap(BitmapUtil.decodeResFile(getResources(), R.drawable.watermarker_header_defult, 2));
                }

                @Override
                public void onError(ImageView imageV) {
                    imageV.setImageBitmap(BitmapUtil.decodeResFile(getResources(), R.drawable.watermarker_header_defult, 2));
                }

                @Override
                public void onSuccess(ImageView imageV, Bitmap bitmap) {
                    imageV.setImageBitmap(bitmap);
                }
            });
            // Removing first keeps addView from throwing if the reused ImageView still has this
            // container as its parent, since Android rejects adding a child that already has one.
            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            // The view itself serves as the page key, which matches the identity check in
            // isViewFromObject.
            return mList.get(position);
        }
    }

    /**
     * Pages come from the given view list. getItemPosition returns POSITION_NONE, so
     * notifyDataSetChanged makes the pager drop and rebuild every page; it overrides the older
     * overloads that take the container as a View.
     */
    protected class MessagePagerAdapter extends PagerAdapter {

        public List<View> views;

        public MessagePagerAdapter(List<View> mListViews) {
            views = mListViews;
        }

        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        public void finishUpdate(View arg0) {
        }

        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View arg0) {
        }
    }

}
