/*
 * Keeps a pool of videos saved to app storage, drawn from a config list, and picks one to show.
 * syncLocalVideos reconciles that list with the rows loaded from LocalVideoStore on a private
 * handler thread. It reuses stored entries, downloads new ones and deletes stale ones. chooseVideo
 * reads the in-memory videoMap, filters it by daily impression and click caps and by whether the
 * video's bundleId package is installed, and resets all counts when the day changes. saveVideo
 * writes updated counts back to both memory and storage.
 */
package com.nortara.tarotcard.gemstone;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.nortara.tarotcard.MyApplication;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.ihs.commons.f.i;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class LocalVideoManager {

    private final String tag = getClass().getSimpleName();
    private volatile static LocalVideoManager instance;
    /**
     * Keyed by url. It is a concurrent map because the handler thread fills it while chooseVideo
     * and saveVideo may be called from other threads.
     */
    private Map<String, LocalVideo> videoMap = new ConcurrentHashMap<>();
    /**
     * Serial background queue for sync and downloads; its runnables run one at a time, in the
     * order they were posted.
     */
    private Handler handler;

    private LocalVideoManager() {
        final HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance, and with it exactly
     * one HandlerThread.
     */
    public static LocalVideoManager getInstance() {
        if (instance == null) {
            synchronized (LocalVideoManager.class) {
                if (instance == null) {
                    instance = new LocalVideoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing when the config disables the feature. Otherwise the whole reconciliation runs
     * on the handler thread, and any exception stops the rest of that pass.
     */
    public static void syncLocalVideos() {
        if (!isLocalVideoEnabled()) {
            return;
        }
        getInstance().handler.post(new Runnable() {
            public void run() {
                try {
                    Map<String, LocalVideo> map = LocalVideoStore.getInstance().loadVideos();

                    List<HashMap> videos = getConfigVideos();
                    for (HashMap video : videos) {
                        String url = (String) video.get("Url");
                        String bundleId = (String) video.get("BundleId");
                        // Entries with an empty url, or whose bundleId package is already
                        // installed, are neither kept nor downloaded. Any stored copy of them
                        // therefore falls through to the cleanup below.
                        if (!TextUtils.isEmpty(url) && !AppUtils.isPackageInstalled(com.ihs.app.framework.b_2.b(), bundleId)) {
                            if (map.containsKey(url)) {
                                getInstance().videoMap.put(url, map.get(url));
                                // Removing each kept url from map leaves map holding only the
                                // entries that are no longer wanted.
                                map.remove(url);
                            } else {
                                getInstance().downloadVideo(video);
                            }
                        }
                    }

                    // Example: stored A and B, config A and C. A is reused, C is queued for
                    // download, and B is removed from memory, storage and disk.
                    if (map.size() > 0) {
                        for (String url : map.keySet()) {
                            getInstance().videoMap.remove(url);
                            LocalVideoStore.getInstance().removeVideo(url);
                            deleteVideoFile(map.get(url));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once when offline; the url then stays unsaved and is retried on the next sync.
     * The work is posted to the same handler, so a call made during sync runs after the sync
     * runnable finishes.
     */
    private void downloadVideo(HashMap<String, String> video) {
        if (!AppUtils.isNetworkAvailable(com.ihs.app.framework.b_2.b())) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                try {
                    String url = video.get("Url");

                    String filePath = com.ihs.app.framework.b_2.b().getFilesDir() + File.separator;
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        dir.mkdirs();

                    }
                    // The file name is the url's last path segment, so two urls ending in the same
                    // segment map to the same file.
                    filePath = filePath + url.substring(url.lastIndexOf("/") + 1);
                    File file = new File(filePath);
                    // Any existing file with that name is replaced by an empty one before the
                    // download writes into it.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    com.ihs.commons.b.a_2 down = new com.ihs.commons.b.a_2(url);
                    down.a(file);
                    down.a(15000);
                    down.b(15000);
                    down.a();

                    // A record is created only when down.c() is true. It starts with zero counts,
                    // goes into videoMap and is queued for storage. Otherwise nothing is recorded.
                    if (down.c()) {
                        LocalVideo localVideo = new LocalVideo();
                        localVideo.url = url;
                        localVideo.bundleId = video.get("BundleId");
                        localVideo.linkUrl = video.get("AFOneLink");
                        localVideo.filePath = filePath;
                        localVideo.clickNum = 0;
                        localVideo.showNum = 0;
                        getInstance().videoMap.put(url, localVideo);
                        LocalVideoStore.getInstance().saveVideo(localVideo);
                        com.ihs.commons.f.e.b(tag, "download success video path is" + filePath);
                    } else {
                        com.ihs.commons.f.e.e(tag, "download error video url is" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the pool is empty or no video is eligible, a single eligible video
     * directly, and otherwise a uniformly random one.
     */
    public LocalVideo chooseVideo() {
        if (videoMap.size() == 0) {
            return null;
        }
        List<LocalVideo> videos = new ArrayList<>();
        boolean resetCount = false;
        int maxClickNum = getMaxClickCount();
        int maxImprCount = getMaxImpressionCount();
        String today = getLocalVideoDate();
        // On a new day, a stored reset with an empty url is queued, which LocalVideoStore applies
        // to every row. Today's date is saved so the reset happens once per day.
        if (!TextUtils.equals(today, DateUtils2.getTodayDate())) {
            LocalVideoStore.getInstance().updateCounts(0, 0, "");
            saveLocalVideoDate();
            resetCount = true;
        }

        for (String key : videoMap.keySet()) {
            LocalVideo video = videoMap.get(key);
            // Counts are also zeroed in memory, because the database reset is only queued and
            // videoMap is not reloaded from it.
            if (resetCount) {
                video.clickNum = 0;
                video.showNum = 0;
                videoMap.put(key, video);
            }

            // Example: with the impression cap at 3, a video shown 3 times today is skipped until
            // the next reset.
            if (video.showNum < maxImprCount && video.clickNum < maxClickNum &&
                    !AppUtils.isPackageInstalled(com.ihs.app.framework.b_2.b(), video.bundleId)) {
                videos.add(video);
            }
        }

        if (videos.size() == 0) {
            return null;
        } else if (videos.size() == 1) {
            return videos.get(0);
        } else {
            Random rand = new Random();
            return videos.get(rand.nextInt(videos.size()));
        }
    }

    /**
     * Replaces the in-memory entry and queues an update of only this url's two count columns; the
     * other stored fields are left untouched.
     */
    public static void saveVideo(LocalVideo video) {
        getInstance().videoMap.put(video.url, video);
        LocalVideoStore.getInstance().updateCounts(video.clickNum, video.showNum, video.url);
    }

    public static void deleteVideoFile(LocalVideo video) {
        File file = new File(video.filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each entry is read by the keys Url, BundleId and AFOneLink.
     */
    public static List<HashMap> getConfigVideos() {
        return (List<HashMap>) com.ihs.commons.config.a_2.c("Application", "LocalRewardVideo", "RewardVideoContent");
    }

    public static boolean isLocalVideoEnabled() {
        return com.ihs.commons.config.a_2.a(true, new String[]{"Application", "LocalRewardVideo", "Enable"});
    }

    /**
     * Daily click cap per video, read with the path Application/LocalRewardVideo/MaxClick and 1
     * passed in.
     */
    public static int getMaxClickCount() {
        return com.ihs.commons.config.a_2.a(1, new String[]{"Application", "LocalRewardVideo", "MaxClick"});
    }

    /**
     * Daily impression cap, read with the path Application/LocalRewardVideo/MaxImpr and 3 passed
     * in.
     */
    public static int getMaxImpressionCount() {
        return com.ihs.commons.config.a_2.a(3, new String[]{"Application", "LocalRewardVideo", "MaxImpr"});
    }

    /**
     * chooseVideo compares this saved date with today to decide whether to reset counts.
     */
    public static String getLocalVideoDate() {
        return i.a().a("local_video_date", "");
    }

    public static void saveLocalVideoDate() {
        i.a().c("local_video_date", DateUtils2.getTodayDate());
    }

}
