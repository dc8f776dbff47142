package com.evrinia.appState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.evrinia.daos.DatabaseHelper;
import com.evrinia.utils.MCALogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Information about the app's storage usage and version.
 */

public class AppInfo {

    private final transient Context mContext;

    public static final String DATABASES = "/databases/";
    public static final String SHARED_PREFS = "/shared_prefs";
    public static final String ADB_LS = "ls -l ";
    public static final String APPINFO_SPACE = " ";
    /**
     * Divisor applied to internal storage size to get the app's storage limit.
     */
    private static final long CACHEPROPORTION = 16;

    /**
     * Shared cache filled by getAppVersionName; it is empty until the first lookup succeeds.
     */
    public static String versionName = "";

    public static final int FLAG_TOTAL = 0;
    public static final int FLAG_AVAILABLE = 1;

    public AppInfo(Context context) {
        mContext = context;
    }

    /**
     * Gets the current storage size in bytes of the database and prefs files
     *
     * @return size in bytes of the current App Storage files
     */

    @SuppressLint("NewApi")
    private long getCurrentStorageSize() {
        long storageSize = 0;

        try {
            PackageManager m = mContext.getPackageManager();
            ApplicationInfo appInfo = m.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            // Only the customer database file and the shared_prefs listing are counted, not other
            // files in the data directory.
            storageSize = storageSize(appInfo, DATABASES + DatabaseHelper.getCustomerDatabaseName())
                    + storageSize(appInfo, SHARED_PREFS);
        } catch (PackageManager.NameNotFoundException e) {
            MCALogger.logException(e);
        } catch (Exception e) {
            MCALogger.logException(e);
        }

        return storageSize;
    }

    /**
     * Runs an "ls -l" command on the given path and reads the size column
     * from its first output line
     *
     * @param appInfo apps package info
     * @param path    the path of the directory
     * @return size in bytes of the current storage size
     * @throws IOException if the command cannot be run or read
     */
    private long storageSize(ApplicationInfo appInfo, String path) throws IOException {
        long storageSize = 0;
        Process processor;
        StringBuilder cmdDatabases = new StringBuilder();

        cmdDatabases.append(ADB_LS).append(appInfo.dataDir).append(path);
        processor = Runtime.getRuntime().exec(cmdDatabases.toString());

        BufferedReader br = new BufferedReader(
                new InputStreamReader(processor.getInputStream()));
        int valor = 0;
        // Splitting on single spaces yields empty fields wherever ls pads columns with several
        // spaces, so positions are counted from the end. A command with no output makes readLine
        // return null and this line throw.
        String arrDatabase[] = br.readLine().toString().split(APPINFO_SPACE);
        // The size column is taken as the field two places before the date field, counted from the
        // end of the line; a date field is recognised only by being exactly 10 characters long.
        int posDate = arrDatabase.length - 3;
        // When no 10 character date sits at that position, the result stays 0, so an unexpected
        // listing layout counts as no usage.
        if (arrDatabase[posDate].length() == 10) {
            valor = posDate - 1;
            storageSize = Long.parseLong(arrDatabase[valor].trim());
        }

        return storageSize;
    }

    /**
     * Gets the Internal Storage total Size
     *
     * @return the Internal Storage total size
     */
    @SuppressLint("NewApi")
    private long getInternalSize() {
        File path = Environment.getDataDirectory();
        long totalSize;
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        // The long-returning StatFs getters exist only from API 18; older devices fall back to the
        // int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        // Multiplied in long so large partitions do not overflow int.
        totalSize = totalBlocks * blockSize;

        return totalSize;
    }

    /**
     * Checks if the actual app storage is above the size limit set
     *
     * @return true if the actual app storage is above the size limit
     */
    public boolean appExcessSize() {
        boolean excess = false;
        long currentSize = getCurrentStorageSize();
        // The app may use at most 1/16 of the data partition. For example, a 32 GB partition
        // allows 2 GB before this returns true.
        long sizeAvailable = getInternalSize() / CACHEPROPORTION;

        if (currentSize > sizeAvailable) {
            excess = true;
        }

        return excess;
    }

    public static synchronized String getAppVersionName(Context context) {
        // The version name is cached in a static field after the first successful lookup. A failed
        // lookup leaves it empty, so the next call tries again.
        if (versionName == null || versionName.length() <= 0) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                MCALogger.logWithTag("APP VERSION ERROR", "Error finding the app version: ", e);
            }
        }

        return versionName;
    }

    /**
     * The version code is looked up on every call and is 0 when the package cannot be found.
     */
    public static synchronized int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MCALogger.logWithTag("APP VERSION ERROR", "Error finding the app version code: ", e);
        }

        return versionCode;
    }
}
