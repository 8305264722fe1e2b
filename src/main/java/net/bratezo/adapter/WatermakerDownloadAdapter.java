/*
 * Adapter over a JSON array of watermark group descriptors that draws each as a row and runs
 * downloads through DownloadTask. A row shows as downloaded only when its id is among DataTool's
 * markers, which a successful download extends. The final notifyDataSetChanged rebuilds the rows
 * so the new state appears. The array passed in is the backing list, and addItem appends to it in
 * place.
 */
package net.bratezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import net.bratezo.activity.R;
import net.bratezo.activity.WatermakerDownloadActivity;
import net.bratezo.assist.AsyncTaskUtil;
import net.bratezo.assist.Constants;
import net.bratezo.assist.DataTool;
import net.bratezo.assist.LogUtil;

import org.apache.commons.io.FileUtils;

/**
 * Rows of the downloadable watermark groups (the server's "watermarks": id, name, icon, files):
 * icon, name and a download button. A download fetches the group's files into
 * Constants.markerPath + id + "/", each under its name after the last "/", writes the icon's URL
 * to "iocn_url" there, adds the id to DataTool's markers and sets
 * WatermakerDownloadActivity.isUpdate. A group already on the device shows as downloaded.
 */
public class WatermakerDownloadAdapter extends BaseAdapter {
    private Context context;
    private JSONArray items;
    private LayoutInflater layoutInflater;

    public WatermakerDownloadAdapter(Context context, JSONArray markers) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        items = markers;
    }

    /** Appends rows, one map of catalogue fields per group. */
    public void addItem(List<Map<String, Object>> data) {
        for (Map<String, Object> marker : data) {
            // No notifyDataSetChanged is called here, so the caller must refresh the list after
            // appending.
            items.add(new JSONObject(marker));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated anew, so a button disabled in one row is never reused for another.
        View itemView = layoutInflater.inflate(R.layout.item_watermaker_download, null);
        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_marker_icon);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_marker_name);
        final Button btnDownload = (Button) itemView.findViewById(R.id.btn_marker_download);
        final JSONObject marker = items.getJSONObject(position);
        tvName.setText(marker.getString("name"));
        // Icon paths are relative to Constants.endpoints_img. Only onSuccess sets the image; the
        // other callbacks do nothing.
        AbImageLoader.getInstance(context).download(ivIcon, Constants.endpoints_img + marker.getString("icon"), 0, 0,
                new AbImageLoader.OnImageListener() {
                    @Override
                    public void onEmpty(ImageView iv) {
                    }

                    @Override
                    public void onLoading(ImageView iv) {
                    }

                    @Override
                    public void onError(ImageView iv) {
                    }

                    @Override
                    public void onSuccess(ImageView iv, Bitmap bm) {
                        iv.setImageBitmap(bm);
                    }
                });
        // Presence of the id in DataTool's markers is the only test; the files on disk are not
        // checked.
        if (DataTool.getMarkers().contains(marker.getString("id"))) {
            btnDownload.setText(R.string.watermark_downloaded);
            btnDownload.setEnabled(false);
        } else {
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled before the task starts, so repeated taps cannot start a second
                    // download of the same group.
                    btnDownload.setText(R.string.watermark_downloading);
                    btnDownload.setEnabled(false);
                    new DownloadTask(marker).execute();
                }
            });
        }
        return itemView;
    }

    private class DownloadTask extends AsyncTaskUtil {
        private JSONObject marker;

        DownloadTask(JSONObject marker) {
            this.marker = marker;
        }

        @Override
        protected String doInBackground(String... params) {
            // Files land in one folder per group id; for example, id 12 with path a/b/c.png is
            // saved as markerPath + "12/c.png". Two paths with the same last segment therefore
            // write to the same file.
            String dir = Constants.markerPath + marker.getString("id") + "/";
            try {
                for (String path : marker.getJSONArray("files").toJavaList(String.class)) {
                    // copyURLToFile creates missing parent folders. It gives up after 15 s trying
                    // to connect or 15 s without data.
                    FileUtils.copyURLToFile(new URL(Constants.endpoints_img + path),
                            new File(dir + path.substring(path.lastIndexOf('/') + 1)), 15000, 15000);
                }
                // The icon URL file is written after all the images, so a failure part way returns
                // null before it exists.
                FileUtils.writeStringToFile(new File(dir + "iocn_url"), Constants.endpoints_img + marker.getString("icon"),
                        "UTF-8");
                return dir;
            } catch (IOException e) {
                // Any failed file stops the remaining downloads; files already copied stay on
                // disk.
                LogUtil.eLog("水印下载失败 " + dir + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                DataTool.addMarker(marker.getString("id"));
                WatermakerDownloadActivity.isUpdate = true;
            } else {
                Toast.makeText(context, R.string.watermark_download_fail, Toast.LENGTH_SHORT).show();
            }
            // Runs in both cases. On success the row is redrawn as downloaded; on failure it is
            // rebuilt with an enabled button so the user can retry.
            notifyDataSetChanged();
        }
    }
}
