/*
 * Static helpers for birthday-based age text, APK installation, store and media-scanner intents,
 * and a top-activity check. The age methods take a birthday, build a Joda-Time year/month/day
 * Period from it to today's local date, and turn the fields into Chinese display text, a bucket
 * label or a "years.months" string. getYearsSince instead compares Calendar fields by hand.
 * installApk first runs chmod through grantFullPermission on the storage directories and the APK
 * path, then starts the installer or, on Android O and later without install permission, opens the
 * unknown-sources settings page. The class keeps no mutable state.
 */
package com.alvetro.niuwa.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.services.SystemMsgService;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class AppUtils {
    private static final String TAG = "d";

    /**
     * 把毫秒转换成 ISO 8601 格式
     * (yyyy-MM-ddTHH:mm:ss.SSSZ) 的字符串
     */
    public static String toIso8601(long millis) {
        // Stays null if no DatatypeFactory can be built, and then the method returns null.
        // Otherwise toString gives the XML lexical form with milliseconds and the offset of the
        // GregorianCalendar's default time zone.
        XMLGregorianCalendar xmlDate = null;
        try {
            GregorianCalendar calndr = new GregorianCalendar();
            calndr.setTimeInMillis(millis);
            xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(calndr);
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
        }
        if (xmlDate != null) {
            String iso8601 = (xmlDate.toString());
            return iso8601;
        }
        return null;
    }

    /**
     * 把 XMLGregorianCalendar 转换成毫秒
     */
    public static long toMillis(XMLGregorianCalendar date) {
        // A null date throws NullPointerException.
        return date.toGregorianCalendar().getTimeInMillis();
    }

    /**
     * 将生日解析为年龄显示
     */
    public static String getAgeText(Date birthday) {
        LocalDate birthDate = LocalDate.fromDateFields(birthday);
        LocalDate now = new LocalDate();

        // yearMonthDay splits the gap without weeks, so 1 year 2 months 10 days gives ys=1, ms=2,
        // ds=10. For a birthday in the future the fields are zero or negative.
        Period period = new Period(birthDate, now, PeriodType.yearMonthDay());
        int ys = period.getYears();
        int ms = period.getMonths();
        int ds = period.getDays();

        String ageText = "";
        if (now.isEqual(birthDate)) {
            ageText = "0天";
        } else if (now.isAfter(birthDate)) {
            // Under one year, months and days are shown and zero parts are skipped: 0y 3m 0d gives
            // "3个月", 0y 0m 5d gives "5天". From one year on, days are dropped: 2y 0m 9d gives "2岁".
            if (ys == 0) {
                if (ms > 0) {
                    ageText += String.format("%s个月", ms);
                }
                if (ds > 0) {
                    ageText += String.format("%s天", ds);
                }
            } else {
                ageText = String.format("%s岁", ys);
                if (ms > 0) {
                    ageText += String.format("%s个月", ms);
                }
            }
        } else if (now.isBefore(birthDate)) {
            // Only the months field is tested. A due date 5 months ahead gives ms=-5 and "备孕中",
            // and 11 months ahead gives ms=-11 and "努力中". 13 months ahead gives ys=-1, ms=-1,
            // which is "备孕中" again.
            if (ms > -10 && ms <= 0) {
                ageText = "备孕中";
            } else {
                ageText = "努力中";
            }

        }
        return ageText;
    }

    /**
     * 将生日解析为年龄显示
     */
    public static String getAgeBucket(Date birthday) {
        LocalDate birthDate = LocalDate.fromDateFields(birthday);
        LocalDate now = new LocalDate();

        Period period = new Period(birthDate, now, PeriodType.yearMonthDay());
        int ys = period.getYears();
        int ms = period.getMonths();
        int ds = period.getDays();

        String ageText = "";
        // 超过8岁统一显示为“8岁以上”
        if (ys > 8 || (ys == 8 && (ms > 0 || ds > 0))) {
            // Exactly 8 years 0 months 0 days fails this test and shows "8岁". One more day gives
            // "8岁以上".
            ageText = "8岁以上";
        } else if (ys >= 1) {
            ageText = String.format("%s岁", ys);
            if (ms > 0) {
                ageText += String.format("%s个月", ms);
            }
        } else {
            // Also covers birthdays in the future, whose ys is zero or negative.
            ageText = "1岁以下";
        }
        return ageText;
    }

    private static int dayDiff(Calendar from, Calendar to) {
        // Compares only the day of month and ignores year and month: day 3 against day 28 gives
        // -25.
        return from.get(Calendar.DATE) - to.get(Calendar.DATE);
    }

    private static int monthDiff(Calendar from, Calendar to) {
        // Counts month boundaries and ignores days: month index 1 against month index 11 of the
        // year before gives 12 + 1 - 11 = 2.
        return (from.get(Calendar.YEAR) - to.get(Calendar.YEAR)) * 12 + from.get(Calendar.MONTH)
                - to.get(Calendar.MONTH);
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
                && first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH);
    }

    public static void installApk(Context context, String apkFullPath) {
        // 权限
        grantFullPermission(StorageDirs.getFilesStorageDir(context).getAbsolutePath());
        grantFullPermission(StorageDirs.getApkDir(context).getAbsolutePath());
        grantFullPermission(apkFullPath);

        File apkFile = new File(apkFullPath);
        JlglLog.logDebug(TAG, " [install] path = %s", apkFullPath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
        // installer open the Uri that AndPermission.getFileUri returns.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(AndPermission.getFileUri(context,apkFile), "application/vnd.android.package-archive");

        // On API 26 and later, if the app may not install packages, only the settings screen
        // opens. The install intent is not started on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            openUnknownSourcesSettings(context);
        } else {
            context.startActivity(installIntent);
        }
    }

    @RequiresApi(api = 26)
    private static void openUnknownSourcesSettings(Context context) {
        // Opens the per-app "install unknown apps" screen for this package. It is reached only
        // behind the API 26 check in installApk.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs chmod and waits for it to finish. Failures are only printed.
     */
    public static void grantFullPermission(String path) {
        JlglLog.logDebug(TAG, " [addFilePermission] path = %s", path);
        // Mode 755 gives the owner read, write and execute, and gives everyone else read and
        // execute. It applies to this one path, with no recursion into directories.
        String[] command_array = {"chmod", "755", path};
        ProcessBuilder builder = new ProcessBuilder(command_array);
        Process process = null;
        try {
            process = builder.start();
            // Blocks the calling thread until chmod exits. The exit code is not read.
            process.waitFor();
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                // Runs on every path, so the process is released even after an exception.
                process.destroy();
            }
        }
    }

    //去应用市场评分
    public static void openMarket(Context context) {

        try {
            // Any installed store app may handle the market: scheme. If none resolves,
            // startActivity throws and the web detail page below is tried.
            Uri uri = Uri.parse("market://details?id=com.alvetro.niuwa");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            CrashReporter.logException(e1);
            try {
                // Fallback to a web page in a browser. If that fails as well, the user only gets a
                // message through SystemMsgService.
                Uri uri1 = Uri.parse("http://m.app.haosou.com/detail/index?pname=com.alvetro.niuwa&id=APP_ID_PLACEHOLDER");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } catch (Exception e2) {
                CrashReporter.logException(e2);
                SystemMsgService.showMessage("您未安装任何应用市场，请安装后前往评论");

            }
        }

    }


    //打开三星应用市场
    public static boolean openSamsungStore(Context context, String AppId) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + AppId);
        Intent intent = new Intent();

        // Targets one explicit store activity. When that app is absent, resolveActivity returns
        // null and the method returns false without throwing.
        intent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * 扫描文件
     */
    public static void scanMediaFile(Activity activity, File file) {
        try {
            // From KitKat on, only the given file is scanned, and a null file does nothing. Older
            // versions broadcast MEDIA_MOUNTED for the whole external storage and ignore the file
            // argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (file != null) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    activity.sendBroadcast(intent);
                }
            } else {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static int getYearsSince(Date birthday) throws Exception {
        Calendar calendar = Calendar.getInstance();
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthday);
        // A birthday later than now returns 0.
        if (calendar.before(birthCal)) {
            return 0;
        }
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The calendar is reused for the birth fields only after the current fields have been
        // copied out.
        calendar.setTime(birthday);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The year difference is lowered by one if this year's birthday has not come yet, then one
        // is added on return. Born 2 years 3 months ago gives age 2 and returns 3, and a birthday
        // of today returns 1.
        int age = curYear - birthYear;
        if (curMonth <= birthMonth) {
            if (curMonth == birthMonth) {
                if (curDay < birthDay) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age >= 0 ? age + 1 : 1;
    }

    /**
     * 根据宝宝年龄拿到对应的月份
     */
    public static String getMonthRange() {
        int age = UserManager.getInstance().getCurrentBabyAge();
        // Age N maps to months 12(N-1) to 12N: age 3 gives "24-36", and age 0 gives "-12-0".
        int min = 12 * (age - 1);
        int max = 12 * age;
        return min + "-" + max;
    }

    /**
     * 从生日字符串提取出距今的年月返回
     */
    public static String formatAgeFromString(String birthday) {
        long millis = DateUtils.parseIsoMillis(birthday);
        // The parsed millis are wrapped in a Date so the same Joda-based formatting applies.
        Date birthDate = new Date(millis);
        return formatYearMonth(birthDate);
    }

    /**
     * 返回出生日期距离当前时间的年月
     */
    public static String formatYearMonth(Date birthday) {
        LocalDate birthDate = LocalDate.fromDateFields(birthday);
        LocalDate now = new LocalDate();

        Period period = new Period(birthDate, now, PeriodType.yearMonthDay());
        int ys = period.getYears();
        int ms = period.getMonths();

        String ageText = "";
        if (now.isEqual(birthDate)) {
            ageText = "0.0";
        } else if (now.isAfter(birthDate)) {
            // Years and months are joined with a dot and days are dropped. 1 year 11 months gives
            // "1.11", and 1 year 2 months gives "1.2", so this is not a decimal fraction of a
            // year.
            ageText = String.format("%s.%s", ys, ms);
        } else if (now.isBefore(birthDate)) {
            // A birthday in the future is shown as "0.0", the same as today.
            ageText = "0.0";
        }
        return ageText;
    }


    /**
     * if the given class is the top activity or not
     */
    public static boolean isTopActivity(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task. From Lollipop on, the platform limits this to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        // Compares the full class name of that task's top activity. A null or empty list gives
        // false.
        return !(list == null || list.size() <= 0) && className.equals(list.get(0).topActivity.getClassName());
    }
}
