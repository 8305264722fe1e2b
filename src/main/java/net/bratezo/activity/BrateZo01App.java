/*
 * Application object that sets up process-wide static state in onCreate: the instance,
 * preferences, database and default avatar bitmaps. It then copies the server settings into
 * PublicHolder for the IM screens. Code reading these statics must run after onCreate, since they
 * are null before it. It also offers a seconds splitter and a serialized file logger.
 */
package net.bratezo.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.assist.Constants;
import net.bratezo.assist.SportDBHelper;
import net.bratezo.assist.Variables;
import net.bratezo.engine.manager.RunManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The application: holds the records database, the cloud diary preferences and the run in
 * progress (null while no run is going).
 */
public class BrateZo01App extends Application {
    public static BrateZo01App instance;
    public static SharedPreferences cloudDiary;
    public static SportDBHelper db;
    public static RunManager runManager;
    public static final LogToSD lts = new LogToSD();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cloudDiary = getSharedPreferences("cloudDiary", Context.MODE_PRIVATE);
        db = new SportDBHelper(this);
        // Decoded once here and shared by reference with PublicHolder, so both fields point to the
        // same bitmap.
        Variables.avatar_default = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
        PublicHolder.avatarDefualt = Variables.avatar_default;
        PublicHolder.groupDefualt = BitmapFactory.decodeResource(getResources(), R.drawable.group_default);
        // Runs last and copies whatever Constants and Variables hold at this moment; calling it
        // again re-copies them.
        fillServerSettings();
    }

    /** The IM screens read the server settings from PublicHolder, the rest of the app from Constants. */
    public static void fillServerSettings() {
        PublicHolder.endpoint_hx = Constants.endpoints;
        PublicHolder.endpoints_img_hx = Constants.endpoints_img;
        PublicHolder.pid_hx = Variables.pid;
    }

    /** Splits seconds into {hours, minutes, seconds}. */
    public static int[] cal(long seconds) {
        // Example: 3725 seconds gives {1, 2, 5}. That is 3725/3600 = 1 hour, 125/60 = 2 minutes
        // and 3725 % 60 = 5 seconds.
        return new int[]{(int) (seconds / 3600), (int) (seconds % 3600 / 60), (int) (seconds % 60)};
    }

    /** Appends log lines to a file under the app folder. */
    public static class LogToSD {
        /**
         * synchronized on the single lts instance, so concurrent log calls append whole lines one
         * at a time. The FileWriter opens in append mode, and a failed write is only printed.
         */
        public synchronized void writeFileToSD(String msg, String name) {
            File dir = new File(Constants.logPath);
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(dir, name + ".txt"), true)) {
                writer.write(msg + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
