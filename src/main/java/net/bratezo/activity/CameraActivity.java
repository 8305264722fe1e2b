/*
 * Full-screen camera screen that captures a square photo and stores it twice. onCreate measures
 * the screen, sizes two spacers around a square viewfinder, then attaches a CameraView whose
 * surface callbacks open the camera, choose preview and picture sizes once, and start the preview.
 * The take button calls takePicture, and mPictureCallback crops the JPEG to the viewfinder square
 * and writes one copy under DCIM/Camera and one under the sport folder, appending that second path
 * to Variables.spPaths. Retake deletes both files and pops that path before re-attaching the view,
 * while OK finishes with RESULT_OK.
 */
package net.bratezo.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    private final boolean DEBUG = false;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so it is null whenever no camera is
     * held; onClick checks it before taking a picture.
     */
    private Camera mCamera = null;
    private CameraView mCameraView = null;
    /**
     * Path of the latest DCIM copy, set in mPictureCallback and read by deletePhoto on retake.
     */
    private String mPath = null;
    private String mFolder = null;
    /**
     * Chosen once in surfaceChanged by getPriviewWidthAndHeight; zero means none was chosen, and
     * then the camera keeps its default preview size.
     */
    private int mWidthPreview;
    private int mHeightPreview;
    /**
     * Chosen once by getPictureWidthAndHeight; bm2File also compares decoded bitmaps against these
     * to decide whether to rotate. Zero means none was chosen.
     */
    private int mWidthPicture;
    private int mHeightPicture;

    Button mBtnCancel = null;
    Button mBtnTake = null;
    Button mBtnReTake = null;
    Button mBtnOK = null;
    LinearLayout mLayoutCameraPhoto = null;
    private View mLayoutCancelTake = null;
    private View mLayoutReTakeOk = null;

    /**
     * Blank band in pixels above the square viewfinder, computed in onCreate; it sizes the top
     * spacer and gives bm2File its crop offset.
     */
    private int mMarginMagicTop = 0;

    private int mScreenW;
    private int mScreenH;

    /**
     * Match tolerance for preview sizes; because the tests are strict, each side may differ from
     * the screen by at most 19 pixels.
     */
    private final int LEN = 20; //相机拍照最大实际超过屏幕尺寸范围

    /**
     * Receives the JPEG bytes after takePicture. Both copies share one millisecond-stamped file
     * name, and only the sport copy's write decides between showing retake/OK and a failure toast
     * followed by reTake.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            //将字节数组转换为BitmapDrawable对象
            String fileName = "/bratezo_" + System.currentTimeMillis() + ".jpg";
            mPath = mFolder + fileName;  //照片的存放路径
            String mPathToshow = Constants.sportPho + Variables.getPhoDir();  //照片的存放路径（体育部分用）
            File imgFile = new File(mPathToshow);
            // The sport directory is created on first use, before the file name is appended to the
            // path.
            if(!imgFile.exists()){
                imgFile.mkdirs();
            }
            mPathToshow += fileName;
            // The path is recorded before the write; if the write fails, reTake pops it again and
            // deletes whatever file exists.
            Variables.spPaths.add(mPathToshow);  //向保存拍照路径的list中添加元素
            Drawable d = BitmapDrawable.createFromStream(bais, mPath);  //摄影头输出在流中
            // The preview stays stopped until reTake re-attaches the view and surfaceChanged
            // starts it again.
            if (mCamera != null) {
                mCamera.stopPreview();  //暂停Camera预览
            }
            mLayoutCameraPhoto.setBackgroundDrawable(d);  //设置主界面layout的背景用来替代预览的背景
            // Each copy decodes the bytes anew because bm2File recycles the bitmap it is given.
            bm2File(BitmapFactory.decodeByteArray(data, 0, data.length), mPath);  //用于存储到本地
            if (bm2File(BitmapFactory.decodeByteArray(data, 0, data.length), mPathToshow)) {  //用于存储到体育
                mLayoutReTakeOk.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(CameraActivity.this, R.string.take_photo_fail, Toast.LENGTH_LONG).show();
                reTake();
            }
        }
    };

    /**
     * Drawable转bitmap保存图片
     * @param drawable
     * @param path
     * @return
     */
    private boolean bm2File(Drawable drawable, String path) {
        FileOutputStream fos = null;
        try {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            fos = new FileOutputStream(path);
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.take_photo_fail, Toast.LENGTH_LONG).show();
            reTake();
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
     * 删除照片
     */
    private void deletePhoto() {
        // Only the DCIM copy is deleted here. reTake deletes the sport copy and drops its path.
        if (mPath != null) {  //判断拍摄的照片路径是否为空
            File file = new File(mPath);  //传入路径地址
            if (file.exists()) {
                file.delete();  //删除上一次拍摄的照片
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //requestWindowFeature()是设置其是否拥有标题栏的方法，而setContentView()是为窗口加载显示视图组件的
        // 该处是标题栏消失
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //该处是状态栏消失
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //有了FORMAT_TRANSLUCENT这句代码，就是在SurfaceView所在窗口的最底下被刷成透明色。显示出return view下的背景画面
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // setContentView follows the window feature and flags, since Android rejects
        // requestWindowFeature once content has been set.
        setContentView(R.layout.activity_camera);
        mLayoutCameraPhoto = (LinearLayout) findViewById(R.id.cameraView);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnTake = (Button) findViewById(R.id.btn_take);
        mBtnReTake = (Button) findViewById(R.id.btn_retake);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mLayoutCancelTake = findViewById(R.id.layout_cancel_take);
        mLayoutReTakeOk = findViewById(R.id.layout_retake_ok);
        // Starts with the cancel/take bar shown and the retake/OK bar hidden until a picture is
        // saved.
        mLayoutCancelTake.setVisibility(View.VISIBLE);
        mLayoutReTakeOk.setVisibility(View.GONE);
        mBtnCancel.setOnClickListener(this);
        mBtnTake.setOnClickListener(this);
        mBtnReTake.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
        mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";  //存在界面上的加地址
        File file = new File(mFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        /**
         * 获取屏幕宽高
         */
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform lacks the resource, so both lookups are
        // guarded; navHeight stays 0 unless the bar exists and is configured as shown.
        int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean isShowNav = false;
        if (rid > 0) {
            isShowNav = resources.getBoolean(rid);
        }

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navHeight = 0;
        //获取NavigationBar的高度
        if (resourceId > 0 && isShowNav) {
            navHeight = resources.getDimensionPixelSize(resourceId);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenH = dm.heightPixels;
        mScreenW = dm.widthPixels;
        // The button area is 192 dp; at density 3 that is 576 pixels.
        int btnsHeight = (int) (192.0f * dm.density);  //设置拍照和重新拍摄的磨人高度
        int layoutMagic = dm.heightPixels - navHeight - btnsHeight;  //磨人宽高
        // Example at 1080x1920, density 3, no navigation bar: 1920 - 0 - 576 = 1344 pixels above
        // the buttons, and (1344 - 1080) / 2 = 132, so a 1080-pixel square sits centred in that
        // area.
        mMarginMagicTop = (layoutMagic - dm.widthPixels)/2;  //留白
        View viewMagicTop = findViewById(R.id.view_magic_top);
        viewMagicTop.getLayoutParams().height = mMarginMagicTop;
        View viewMagicBottom = findViewById(R.id.view_magic_bottom);
        // The bottom spacer covers the lower blank band plus the button area, 132 + 576 = 708
        // pixels in the example.
        viewMagicBottom.getLayoutParams().height = mMarginMagicTop + btnsHeight;

        // Attaching the CameraView sets off its surface callbacks, which open and configure the
        // camera.
        showCameraPhoto();
    }


    /**
     * 在预览界面调用照相
     */
    private void showCameraPhoto() {
        // The same view is reused on retake; removing and re-adding it recycles its surface, so
        // the callbacks release and reopen the camera and start a fresh preview.
        if (mCameraView == null) {
            mCameraView = new CameraView(this);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutCameraPhoto.removeAllViews();  //在对应的layout中中移除
        mLayoutCameraPhoto.addView(mCameraView, params);
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setResult, leaving the default RESULT_CANCELED; OK sets
        // RESULT_OK with no Intent data, leaving the saved paths in Variables.spPaths. Take is
        // ignored while mCamera is null.
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_take && mCamera != null) {
            // The picture arrives later in mPictureCallback, which shows retake and OK.
            mCamera.takePicture(null, null, mPictureCallback);
            // Hiding the cancel/take bar keeps take from being pressed again before the callback
            // runs.
            mLayoutCancelTake.setVisibility(View.GONE);

        } else if (id == R.id.btn_retake) {
            reTake();

        } else if (id == R.id.btn_ok) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 重新拍照
     */
    private void reTake() {
        // Pops the last recorded sport path and deletes that file; with an empty list only the
        // DCIM copy is removed. Also reached from the picture callback when the save failed.
        if (Variables.spPaths.size()>0){  //从保存拍照的路径list中找到最后一个小于该list的长度
            new File(Variables.spPaths.remove(Variables.spPaths.size() - 1)).delete();  //移除ArrayList集合中的元素，下标为上一次拍摄的照片
        }
        deletePhoto();  //删除照片
        showCameraPhoto();  //显示拍照界面
        mLayoutCancelTake.setVisibility(View.VISIBLE);
        mLayoutReTakeOk.setVisibility(View.GONE);
    }

    /**
     * 旋转
     *
     * @param bm
     * @param degree
     * @return
     */
    private static Bitmap rotateBitmap(Bitmap bm, int degree) {
        // Falls back to the source bitmap when createBitmap runs out of memory, and recycles the
        // source only when a new bitmap replaced it, so the caller always gets a usable bitmap.
        Bitmap resultBm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            resultBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {

        }
        if (resultBm == null) {
            resultBm = bm;
        }

        if (bm != resultBm) {
            bm.recycle();
        }
        return resultBm;
    }

    /**
     * 保存图片
     *
     * @param bmp
     * @param path
     * @return
     */
    private boolean bm2File(Bitmap bmp, String path) {
        // Consumes bmp: both it and the cropped copy are recycled here. Returns false for a null
        // bitmap or a failed or throwing compress.
        boolean result = false;
        Bitmap bmpSave = null;
        if (bmp != null) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            //判断图片是否需要旋转
            if (w == mWidthPicture && h == mHeightPicture) {
                bmp = rotateBitmap(bmp, 90);
                w = bmp.getWidth();
                h = bmp.getHeight();
            }

            //去除留白（上下）
            int cropY = (int) (mMarginMagicTop * 1.0f / mScreenH * h);
            //裁剪图片，得到一个正方形
            int wSave = Math.min(w, h - cropY);
            bmpSave = Bitmap.createBitmap(bmp, 0, cropY, wSave, wSave);
            bmp.recycle();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                result = bmpSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bmpSave != null) {
                    bmpSave.recycle();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取并设置预览尺寸
     */
    private void getPriviewWidthAndHeight(List<Camera.Size> listSize) {
        // Camera sizes are listed landscape, so width is matched to screen height and height to
        // screen width, and the first match in list order wins. On 1080x1920 a size needs width
        // 1901..1939 and height 1061..1099; with no match the fields stay 0.
        int len = listSize.size();
        for (int i = 0; i < len; i++) {
            int tmpW = listSize.get(i).width;
            int tmpH = listSize.get(i).height;
            if (tmpW < mScreenH + LEN && tmpW > mScreenH - LEN && tmpH < mScreenW + LEN && tmpH > mScreenW - LEN) {
                mWidthPreview = tmpW;
                mHeightPreview = tmpH;
                break;
            }
        }
    }

    /**
     * 获取并设置照片尺寸
     */
    private void getPictureWidthAndHeight(List<Camera.Size> listSize) {
        // Sorts the list in place, widest first, so each loop below takes the widest size that
        // passes its test.
        Collections.sort(listSize, new SizeComparator());
        int len = listSize.size();
        // Preview ratio, for example 1080 / 1920 = 0.5625, accepting 0.5125 to 0.6125. If no
        // preview size was found this is 0/0 = NaN, every comparison fails, and the fallback loop
        // decides.
        float radio = mHeightPreview * 1.0f / mWidthPreview;
        //优先找出长宽比与预览尺寸一致，而且小于1100的照片尺寸
        for (int i = 0; i < len; i++) {
            int tmpW = listSize.get(i).width;
            int tmpH = listSize.get(i).height;
            float tmpRadio = tmpH * 1.0f / tmpW;
            if (tmpRadio >= (radio - 0.05f) && tmpRadio <= (radio + 0.05f)) {
                // Example: for 4000x2250, 1920x1080, 1280x720, the first fails this height test
                // and 1920x1080 is taken.
                if (tmpH < 1100) {
                    mWidthPicture = tmpW;
                    mHeightPicture = tmpH;
                    break;
                }
            }
        }
        //如果找不到，就找第一个高度不超过1280的照片尺寸
        if (mWidthPicture == 0 || mHeightPicture == 0) {
            for (int i = 0; i < len; i++) {
                int tmpW = listSize.get(i).width;
                int tmpH = listSize.get(i).height;
                if (tmpH <= 1280) {
                    mWidthPicture = tmpW;
                    mHeightPicture = tmpH;
                    break;
                }
            }
        }
    }

    /**
     * 按从大到小排序
     *
     */
    public class SizeComparator implements Comparator<Camera.Size> {
        /**
         * Compares widths only, largest first; sizes of equal width compare equal and keep their
         * order, since Collections.sort is stable.
         */
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * 自定义预览的CameraView
     */
    class CameraView extends SurfaceView {
        private SurfaceHolder holder = null;

        public CameraView(Context context) {
            super(context);

            holder = getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    // Any exception here, including one from a null mCamera after a failed open,
                    // is swallowed and leaves the preview unstarted.
                    try {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setPictureFormat(PixelFormat.JPEG);
                        // Sizes are chosen only on the first surface change and reused on later
                        // ones, such as after a retake.
                        if (mWidthPreview == 0 || mHeightPreview == 0) {
                            getPriviewWidthAndHeight(mCamera.getParameters().getSupportedPreviewSizes());
                        }
                        if ((mWidthPreview != 0 && mHeightPreview != 0)) {
                            parameters.setPreviewSize(mWidthPreview, mHeightPreview);
                        }
                        if (mWidthPicture == 0 || mHeightPicture == 0) {
                            getPictureWidthAndHeight(mCamera.getParameters().getSupportedPictureSizes());  //设置拍照尺寸
                        }
                        if (mWidthPicture != 0 && mHeightPicture != 0) {
                            parameters.setPictureSize(mWidthPicture, mHeightPicture);
                        }
                        // A camera without continuous focus (a fixed-focus one) would reject it.
                        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        }

                        // Asks the camera to rotate the JPEG by 90 degrees; bm2File still checks
                        // the bitmap's dimensions and rotates it itself when they are unchanged.
                        parameters.set("rotation", 90);  //设置照片的Exif信息
                        mCamera.setParameters(parameters);
                        mCamera.startPreview(); // 开启预览
                        // Autofocus needs a running preview.
                        mCamera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (success){
                                    camera.cancelAutoFocus();
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // Camera.open opens the first back-facing camera.
                        mCamera = Camera.open();
                        mCamera.setDisplayOrientation(90);  //慎用 只能处理预览
                        mCamera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        // If attaching the surface fails, the camera is released and nulled so the
                        // take button sees no camera. Any other failure, such as open throwing,
                        // shows a toast and finishes with RESULT_CANCELED.
                        mCamera.release();
                        mCamera = null;
                        e.printStackTrace();
                    }catch (Exception e){
                        Toast.makeText(CameraActivity.this, "无法打开相机，可能没有对应应用授权访问相机，或者相机正在被使用",
                                Toast.LENGTH_LONG)
                                .show();
                        CameraActivity.this.setResult(RESULT_CANCELED);
                        CameraActivity.this.finish();
                    }
                }

                // Releases the camera whenever the surface goes away, including on retake; the
                // exception from a null mCamera is swallowed.
                public void surfaceDestroyed(SurfaceHolder holder) {
                    try {
                    mCamera.stopPreview();  // 停止预览
                    mCamera.release();  // 释放相机资源
                    mCamera = null;
                    } catch (Exception e) {

                    }
                }
            });


        }
    }
}
