/*
 * Caches splash-screen entries. saveSplashes downloads each entry's density-specific image through
 * Glide, then writes the entries that downloaded to a private file as a JSON list and to the
 * database. getAvailableSplash reads that file back and drops entries that are outside their time
 * window, already shown enough, already clicked or aimed at another baby age. It returns the
 * remaining entry with the latest start time. Per-entry show counts and click flags live in
 * database records, which recordShow and recordClick update and the next lookup reads back.
 */
package com.alvetro.niuwa.logic.splash;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.SplashRecord;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashCache {

    private static final String FILE_NAME = "splash";

    /**
     * Blocks until every image download ends, because downloadSplashImages waits on each Glide
     * future. Entries whose download failed are left out of both the file and the database.
     */
    public static void saveSplashes(Context context, List<HomeTemplate.DataBean.Splash> splashes) {

        List<HomeTemplate.DataBean.Splash> splashList = downloadSplashImages(context, splashes);

        String json = new Gson().toJson(splashList);
        writeFile(context, FILE_NAME, json);
        DatabaseManager.getInstance().insertSplashes(splashList);
    }

    /**
     * An empty file makes getAvailableSplash return null.
     */
    public static void clearSplashes(Context context) {
        writeFile(context, FILE_NAME, "");
        DatabaseManager.getInstance().clearSplashRecords();
    }

    public static HomeTemplate.DataBean.Splash getAvailableSplash(Context context) {
        String json = readFile(context, FILE_NAME);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            List<HomeTemplate.DataBean.Splash> splashes = gson.fromJson(json, new TypeToken<List<HomeTemplate.DataBean.Splash>>() {
            }.getType());
            if (splashes != null && splashes.size() > 0) {
                List<HomeTemplate.DataBean.Splash> removeSplashes = new ArrayList<>();

                for (int i = 0; i < splashes.size(); i++) {
                    HomeTemplate.DataBean.Splash splash = splashes.get(i);
                    long time = System.currentTimeMillis();

                    // The clock is read for each entry, and both bounds are inclusive. For
                    // example, at time 1500 an entry with startts 1000 and endts 2000 passes, but
                    // one with endts 1400 is dropped.
                    if (time >= splash.startts && time <= splash.endts) {
                        SplashRecord record = DatabaseManager.getInstance().getSplashRecord(splash._id);
                        // An entry with a record is dropped once its getDisplaySeconds value
                        // reaches showcnt, for example 3 against a showcnt of 3, or once the
                        // record is marked clicked.
                        if (record != null && record.getDisplaySeconds() >= splash.showcnt) {
                            removeSplashes.add(splash);
                        } else if (record != null && record.getEnabled()) {
                            removeSplashes.add(splash);
                        } else {
                            // Entries without a record always reach this age check. showTimes and
                            // clicked are copied even for entries dropped here, and recordShow and
                            // recordClick build on those values.
                            int babage = UserManager.getInstance().getCurrentBabyAge();
                            if (babage < splash.startage || babage > splash.endage) {
                                removeSplashes.add(splash);
                            }

                            splash.showTimes = record == null ? 0 : record.getDisplaySeconds();
                            splash.clicked = record == null ? false : record.getEnabled();
                        }
                    } else {
                        removeSplashes.add(splash);
                    }
                }

                splashes.removeAll(removeSplashes);
                if (splashes.size() > 0) {
                    // Sorting by descending startts puts the most recently started entry first.
                    Collections.sort(splashes, new SplashComparator());
                    return splashes.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static List<HomeTemplate.DataBean.Splash> downloadSplashImages(Context context, List<HomeTemplate.DataBean.Splash> splashes) {
        List<HomeTemplate.DataBean.Splash> splashList = new ArrayList<>();
        String suffix = getImageSuffix();

        for (HomeTemplate.DataBean.Splash splash : splashes) {
            try {
                // The suffixed URL replaces img and the local Glide cache path goes into path, so
                // the saved JSON points at the downloaded file.
                String key = splash.img + suffix;
                // Integer.MIN_VALUE requests the original image size
                FutureTarget<File> futureTarget = Glide.with(context).load(key).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                File cacheFile = futureTarget.get();

                splash.path = cacheFile.getAbsolutePath();
                splash.img = key;
                splashList.add(splash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return splashList;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file. Write errors are only printed.
     */
    private static void writeFile(Context context, String fName, String content) {
        FileOutputStream os = null;
        OutputStreamWriter osw = null;
        try {
            os = context.openFileOutput(fName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(os);
            osw.write(content);
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(osw);
        }
    }

    /**
     * Lines are joined without separators, which keeps the JSON intact. A missing file raises
     * FileNotFoundException, which is an IOException, so the method returns null.
     */
    private static String readFile(Context context, String fName) {
        StringBuilder sb = new StringBuilder();

        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = context.openFileInput(fName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(isr);
            IoUtils.closeQuietly(br);
        }

        return null;
    }

    /**
     * For example, density 400 falls in 321–480 and gives _xxh.png. Anything above 480 falls back
     * to _xh.png.
     */
    private static String getImageSuffix() {
        int density = DeviceUtil.getDensityDpi();
        if (density <= 240) { // ldpi, mdpi, hdpi
            return "_h.png";
        } else if (density > 240 && density <= 320) { // xhdpi
            return "_xh.png";
        } else if (density > 320 && density <= 480) { // xxhdpi
            return "_xxh.png";
        }

        return "_xh.png";
    }

    /**
     * Stores showTimes plus one, so the splash should be the one filled in by getAvailableSplash.
     * The clicked flag is kept as it is.
     */
    public static void recordShow(HomeTemplate.DataBean.Splash splash) {
        if (splash == null) {
            return;
        }

        DatabaseManager.getInstance().updateSplashRecord(new SplashRecord(splash._id, splash.showTimes + 1, splash.clicked));
    }

    /**
     * Marking the entry clicked makes getAvailableSplash drop it from then on. The show count is
     * kept.
     */
    public static void recordClick(HomeTemplate.DataBean.Splash splash) {
        if (splash == null) {
            return;
        }

        DatabaseManager.getInstance().updateSplashRecord(new SplashRecord(splash._id, splash.showTimes, true));
    }

    /**
     * Ties return 0, and Collections.sort is stable, so entries with equal start times keep their
     * file order.
     */
    private static class SplashComparator implements Comparator<HomeTemplate.DataBean.Splash> {

        public int compare(HomeTemplate.DataBean.Splash s1, HomeTemplate.DataBean.Splash s2) {

            if (s1.startts < s2.startts) {
                return 1;
            } else if (s1.startts == s2.startts) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
