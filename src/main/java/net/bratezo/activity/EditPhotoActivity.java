/*
 * Lets the user either open the Aviary photo editor on one image from a shared list or open a
 * template screen. The editor's result arrives in onActivityResult, which decodes the edited or
 * original image into a shared bitmap. It then hands that bitmap, the source path, a generated
 * output path and the sport record to a watermark screen. When that screen reports success, its
 * path is copied into the intent that started this activity and returned to the caller. onClick
 * must run before the editor result is handled, since it sets the paths the handler reads.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;
import net.bratezo.bean.SportBean;

public class EditPhotoActivity extends BaseActivity implements View.OnClickListener {

    public ImageView mBeautify;
    public ImageView mSplit;
    public TextView mBack;

    /**
     * Source image path chosen in onClick, kept in a field because the result handler reads it
     * again after the editor returns.
     */
    private String sPath;
    private String phoPath;
    private String mFolder = null;
    /**
     * The launching intent, reused as the result intent so the caller gets its own extras back
     * along with "path".
     */
    private Intent editIntent;
    private int currentItem = 0;
    private SportBean oneSport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        // Index into Variables.spPaths; a missing or non-numeric "currentItem" extra makes
        // parseInt throw, and the screen fails to open.
        currentItem = Integer.parseInt(getIntent()
                .getStringExtra("currentItem"));
        oneSport = (SportBean) getIntent().getSerializableExtra("reccord");
        editIntent = getIntent();
        init();
        mFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/Camera/";
    }

    private void init() {
        mBeautify = (ImageView) findViewById(R.id.edit_beautify);
        mSplit = (ImageView) findViewById(R.id.edit_split);
        mBack = (TextView) findViewById(R.id.edit_back);
        mBeautify.setOnClickListener(this);
        mSplit.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_back:
                finish();
                break;
            case R.id.edit_beautify:
                // With no images in the shared list there is nothing to edit, so a short toast is
                // shown and the editor is not started.
                if (Variables.spPaths.size() == 0) {
                    Toast.makeText(EditPhotoActivity.this, "您还没有可美化的图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                sPath = Variables.spPaths.get(currentItem);
                // Gives a file name such as bratezo_<millis>.jpg under the DCIM camera folder. The
                // millisecond stamp keeps separate edits from sharing a name.
                phoPath = mFolder + "/bratezo_" + System.currentTimeMillis() + ".jpg";
                // The editor is told to write temp.jpg inside this folder, so the folder is
                // created first.
                File tempDir = new File(Constants.tempPath);
                if (!tempDir.exists())
                    tempDir.mkdirs();
                Uri data = Uri.parse("file://" + sPath);
                // With saveWithNoChanges(false) the editor need not write an output file when
                // nothing was changed, which is why the result handler rebuilds temp.jpg itself in
                // that case.
                Intent newIntent = new AviaryIntent.Builder(EditPhotoActivity.this)
                        .setData(data)
                        .withToolList(
                                new ToolLoaderFactory.Tools[]{
                                        ToolLoaderFactory.Tools.ORIENTATION,
                                        ToolLoaderFactory.Tools.COLOR, ToolLoaderFactory.Tools.LIGHTING, ToolLoaderFactory.Tools.EFFECTS}).withOutput(Uri.parse("file://" + Constants.tempPath + "temp.jpg"))
                        .withOutputFormat(Bitmap.CompressFormat.JPEG)
                        .saveWithNoChanges(false).build();
                startActivityForResult(newIntent, 105);
                break;
            case R.id.edit_split:
                Intent templet = new Intent(EditPhotoActivity.this, TempletPhotoActivity.class);
                startActivityForResult(templet, 302);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 105:
                if (null != data) {
                    Bundle extra = data.getExtras();
                    Uri mImageUri = data.getData();
                    if (extra != null) {
                        // set by the photo editor when the user actually modified the image
                        boolean changed = extra.getBoolean("bitmap-changed");
                        Intent watermark = new Intent(EditPhotoActivity.this, WatermarkAddActivity.class);
                        // If the image was changed, the file named by the returned URI is decoded
                        // and its path is passed as "tempPath". Otherwise the original at sPath is
                        // decoded and re-encoded into temp.jpg.
                        if (changed) {
                            Variables.editBitmap = getSportBitmap(mImageUri.getPath(), 1);
                            watermark.putExtra("tempPath", mImageUri.getPath());
                        } else {
                            Variables.editBitmap = getSportBitmap(sPath, 1);
                            File tempDir = new File(Constants.tempPath);
                            if (!tempDir.exists())
                                tempDir.mkdirs();
                            bm2File(Variables.editBitmap, Constants.tempPath + "temp.jpg");
                        }
                        watermark.putExtra("path", sPath);
                        watermark.putExtra("phoPath", phoPath);
                        watermark.putExtra("reccord", oneSport);
                        startActivityForResult(watermark, 106);
                    }
                }
                break;
            case 106:
                // Result code 1 is this app's own success code; the watermark screen's "path" is
                // then forwarded to the caller. In every case this screen closes afterwards.
                if (resultCode == 1 && Variables.editBitmap != null) {
                    String path = data.getStringExtra("path");
                    editIntent.putExtra("path", path);
                    setResult(1, editIntent);
                }
                finish();
                break;
        }
    }

    /**
     * Decodes the file with inSampleSize = size, so 1 keeps full resolution and 2 halves each
     * side. RGB_565 stores 2 bytes per pixel instead of 4; for example, a 4000x3000 photo takes 24
     * MB rather than 48 MB. Returns null if the file can't be opened or decoded, and the stream is
     * closed either way.
     */
    private Bitmap getSportBitmap(String path, int size) {
        InputStream is = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = size;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        Bitmap tempB = null;
        try {
            is = new FileInputStream(path);
            tempB = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempB;
    }

    /**
     * Writes bm as a JPEG at quality 100 to path, replacing any existing file. Returns true only
     * when compress succeeds; a null bitmap or any exception leaves it false.
     */
    private boolean bm2File(Bitmap bm, String path) {
        boolean flag = false;
        FileOutputStream fileOutputStream = null;
        if (bm != null) {
            try {
                fileOutputStream = new FileOutputStream(path);
                flag = bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Variables.imgSave is a shared flag; while it is true, returning to this screen closes it
        // at once instead of showing it again.
        if (Variables.imgSave)
            finish();
    }
}
