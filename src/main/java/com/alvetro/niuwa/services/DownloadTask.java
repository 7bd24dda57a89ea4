/*
 * Downloads one URL into a temporary file beside the target and renames it to the target when the
 * transfer succeeds. onPreExecute stops any task the scheduler is running and records the start
 * time. doInBackground runs transferFile, which builds an OkHttp client, deletes old copies,
 * follows redirects, re-requests until a content length is known, checks free storage and streams
 * the body through ProgressRandomAccessFile. That file publishes byte counts, and onProgressUpdate
 * turns them into percent, speed and elapsed time. copyStream reads those same fields to enforce
 * an idle timeout and a minimum speed. Failures are stored in error, reported to the listener with
 * a numeric code and appended to a log file.
 */
package com.alvetro.niuwa.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.download.error.ContentLengthException;
import com.alvetro.niuwa.logic.download.error.DownloadException;
import com.alvetro.niuwa.logic.download.error.DownloadSpeedException;
import com.alvetro.niuwa.logic.download.error.FileAlreadyExistException;
import com.alvetro.niuwa.logic.download.error.NoMemoryException;
import com.alvetro.niuwa.logic.download.error.ResourceNotExistException;
import com.alvetro.niuwa.logic.permission.TaskScheduler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = "DownloadTask";
    /**
     * Used both as the read buffer length and as the BufferedInputStream buffer size in
     * copyStream.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final boolean SPEED_CHECK_ENABLED = true;
    /**
     * Once more than 20000 ms have elapsed, copyStream aborts with DownloadSpeedException if fewer
     * than MIN_SPEED_BYTES have been reported.
     */
    public static final int SPEED_CHECK_TIME_MS = 1000 * 20; // 20S
    /**
     * 1048576 + 262144 = 1310720 bytes, compared against downloadedSize, which excludes
     * resumeOffset.
     */
    public static final int MIN_SPEED_BYTES = 1024 * 1024 + (1024 * 256); // 1.25MB
    /**
     * The value -1 serves as the end-of-stream result of read, OkHttp's unknown content length and
     * the failed result of doInBackground.
     */
    public static final int NO_LIMIT = -1;
    public static final int UNSET_INT = -1;
    /**
     * Incremented on every 3xx across the recursive resolveRedirects calls and never reset, so the
     * limit applies to the whole task.
     */
    private int redirectCount = 0;
    private static final int MAX_REDIRECTS = 3;
    private static final String TEMP_SUFFIX = ".download";
    /**
     * Static, so each constructor call overwrites it and the most recently built task's value
     * applies to every instance.
     */
    private static int maxRetries = 100;
    /**
     * Here it bounds how long copyStream tolerates a reported speed of 0, not the connect phase.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 1000 * 30;

    private String id;
    private String fileName;
    private String url;
    private String savePath;
    private DownloadListener listener;
    /**
     * Set only by the catch blocks in doInBackground; onPostExecute takes the error path whenever
     * it is non-null.
     */
    private Throwable error = null;
    private boolean cancelled = false;
    /**
     * Starts at 1 and the loop throws once it exceeds maxRetries, so at most maxRetries
     * content-length requests are made; with maxRetries 3 the requests happen at counts 1, 2 and
     * 3, and count 4 throws.
     */
    private int retryCount = 1;
    /**
     * Starts at 0; the content-length loop keeps re-requesting while it is 0 or NO_LIMIT.
     */
    private long totalSize;
    private long percent;
    /**
     * Bytes written in this session as last published, excluding resumeOffset; updated on the UI
     * thread and read by copyStream.
     */
    private long downloadedSize;
    private long speed;
    private long elapsedTime;
    private long startTime;
    private File tempFile;
    private File targetFile;
    private int downloadType;
    /**
     * Length of a temp file found before a Range request, added to downloadedSize for percent and
     * for the completeness check.
     */
    private long resumeOffset;
    private boolean checkSpeed;
    private Context context;
    private Request request;
    private OkHttpClient client;
    private String checksum;
    private Response response;
    private int connectTimeout;
    private int readTimeout;
    private RandomAccessFile outputFile;

    /**
     * targetFile and tempFile are fixed here from savePath and fileName, so a later setSavePath
     * changes only the returned string. Timeouts are in seconds, and UNSET_INT keeps OkHttp's
     * default.
     */
    public DownloadTask(Context context, String id, String url, String savePath,
                        DownloadListener listener, int downloadType, String fileName,
                        int maxRetries, String checksum, boolean checkSpeed, int connectTimeout,
                        int readTimeout) throws MalformedURLException {
        this.id = id;
        this.fileName = fileName;
        this.url = url;
        this.listener = listener;
        JlglLog.logDebug(TAG, "fileName = %s, url = %s", fileName, url);
        this.savePath = savePath;
        targetFile = new File(savePath, fileName);
        tempFile = new File(savePath, fileName + TEMP_SUFFIX);
        this.context = context;
        this.downloadType = downloadType;
        this.checkSpeed = checkSpeed;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.maxRetries = maxRetries;
        this.checksum = checksum;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        if (targetFile != null) {
            return targetFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    /**
     * Session bytes plus the resumed prefix, giving the total present in the temp file.
     */
    public long getDownloadedTotal() {
        return downloadedSize + resumeOffset;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getSpeed() {
        return speed;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public DownloadListener getListener() {
        return listener;
    }

    @Override
    protected void onPreExecute() {
        // Any task the scheduler reports as running is stopped before this download starts.
        TaskScheduler scheduler = TaskScheduler.SchedulerProvider.getScheduler();
        if (scheduler.hasRunningTask()) {
            scheduler.stopRunningTask();
        }
        // Base time for elapsedTime and speed in onProgressUpdate, and the starting value of
        // previousTime in copyStream.
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        long bytesTransferred = -1;
        try {
            bytesTransferred = transferFile();
        } catch (NetworkErrorException e) {
            cancel(true);
            error = e;
            if (listener != null) {
                listener.onError(this, error, 1);
                // Codes 1 and 5 also reset percent to 0 and push an update so progress shown to
                // the user drops back.
                setPercent(0);
                listener.onUpdate(this);
            }
        } catch (DownloadSpeedException e) {
            cancel(true);
            error = e;
            if (listener != null) {
                listener.onError(this, error, 5);
                setPercent(0);
                listener.onUpdate(this);
            }
        } catch (FileAlreadyExistException e) {
            error = e;
        } catch (NoMemoryException e) {
            cancel(true);
            if (listener != null) {
                listener.onError(this, e, 3);
            }
            error = e;
        } catch (IOException e) {
            error = e;
        } catch (DownloadException e) {
            error = e;
        } catch (NullPointerException e) {
            CrashReporter.log("id:" + id + "url:" + url + "path:" + savePath + "downloadType:" + downloadType);
            CrashReporter.logException(e);
            error = e;
        } catch (ContentLengthException e) {
            CrashReporter.logException(e);
            error = e;
        } catch (ResourceNotExistException e) {
            SystemMsgService.showMessage("所请求资源文件不存在");
            error = e;
        } catch (RuntimeException e) {
            SystemMsgService.showMessage(e.toString());
            CrashReporter.logException(e);
            error = e;
        } finally {
            // transferFile leaves its last response open for streaming, so it is closed here on
            // every path.
            if (response != null) {
                response.close();
            }
        }
        if (error != null) {
            logError(error, getUrl());
        }
        return bytesTransferred;
    }


    /**
     * Appends one timestamped, pipe-separated line per failure to download_error.log in the app
     * log directory; any exception is only printed, so logging cannot change the task's result.
     */
    private void logError(Throwable error, String mUrl) {
        try {
            File logDir = StorageDirs.getLogDir(context);
            String log = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE).format(new Date(System.currentTimeMillis())) + "|" + error.toString() + "|" + mUrl + "|" + error.toString();
            FileUtils.writeLine(new File(logDir.getAbsoluteFile() + File.separator + "download_error.log"), log, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Two values mean the second is a file size, and NO_LIMIT there reports code 0. One value
        // is the session byte count from ProgressRandomAccessFile.
        if (values.length > 1) {
            // We've been given a file size
            totalSize = values[1];
            if (totalSize == NO_LIMIT && listener != null) {
                listener.onError(this, error, 0);
            }
        } else {
            elapsedTime = System.currentTimeMillis() - startTime;
            downloadedSize = values[0];
            // Example: resumeOffset 0, downloadedSize 5242880 and totalSize 10485760 give percent
            // 50; with elapsedTime 10000 ms, speed is 5242880 / 10000 = 524 bytes per ms.
            percent = ((downloadedSize + resumeOffset) * 100) / totalSize;
            speed = (downloadedSize / elapsedTime);
            if (listener != null) {
                listener.onUpdate(this);
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        // NO_LIMIT as the result marks failure. The temp file is renamed only when the task was
        // not cancelled and no error was stored; otherwise the listener gets code 0.
        downloadedSize = result;
        if (result != NO_LIMIT && !cancelled && error == null) {
            tempFile.renameTo(targetFile);
            if (listener != null) {
                listener.onComplete(this);
            }
        } else {
            if (error != null) {
                JlglLog.logVerbose(TAG, "Download failed." + error.getMessage());
            }
            if (listener != null) {
                listener.onError(this, error, 0);
            }
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        cancelled = true;
    }

    /**
     * A 4xx status throws, 5xx returns null and 2xx returns the current URL. A 3xx follows
     * Location recursively until redirectCount reaches MAX_REDIRECTS, and then returns the URL
     * that answered with that redirect. With MAX_REDIRECTS 3, the first and second redirects are
     * followed and the third is returned unresolved. Each call replaces the request and response
     * fields.
     */
    private String resolveRedirects(String url) throws IOException, ResourceNotExistException {
        request = new Request.Builder().url(url).build();
        response = client.newCall(request).execute();
        int statuCode = response.code();
        if (statuCode >= 400 && statuCode < 500) {
            throw new ResourceNotExistException("Resource not exist");
        }
        if (statuCode >= 500) {
            return null;
        }
        if (statuCode >= 300 && statuCode < 400) {
            redirectCount++;
            if (redirectCount >= MAX_REDIRECTS) {
                return url;
            }
            String location = response.header("Location");
            if (location != null) {
                JlglLog.logVerbose(TAG, "Location :" + location);
            }
            try {
                // resolve turns a relative Location, such as a bare path, into an absolute URL
                // against the current one. A syntax error stops following and returns the current
                // URL.
                url = new URI(url).resolve(new URI(location)).toString();//避免Location为相对路径
            } catch (URISyntaxException e) {
                return url;
            }
            JlglLog.logInfo(TAG, " url to redirect = %s", url);
            return resolveRedirects(url);
        }
        if (statuCode >= 200 && statuCode < 300) {
            JlglLog.logInfo(TAG, " url ready to use = %s", url);
            return url;
        }
        return null;
    }

    /**
     * @return number of bytes written to the temp file
     * @throws NetworkErrorException
     * @throws java.io.IOException
     * @throws FileAlreadyExistException
     * @throws NoMemoryException
     * @throws DownloadException
     * @throws ContentLengthException
     * @throws ResourceNotExistException
     */
    private long transferFile() throws NetworkErrorException, IOException, FileAlreadyExistException,
            NoMemoryException, DownloadException, ContentLengthException, ResourceNotExistException {

        JlglLog.logVerbose(TAG, "totalSize: " + totalSize);

        // Checked before any request, so an offline device fails with code 1 without building a
        // client.
        if (NetworkUtil.isNetworkAvailable() == false) {
            throw new NetworkErrorException("Network blocked.");
        }
        // Timeouts are in seconds. UNSET_INT leaves the client default.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (connectTimeout != UNSET_INT) {
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        }
        if (readTimeout != UNSET_INT) {
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        }
        // Applies to every call made by this client, including redirect probes and Range requests,
        // so each request carries the same User-Agent. Identity encoding keeps the written byte
        // count comparable with Content-Length in the final check.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                builder.header("User-Agent", DeviceUtil.getUserAgent());
                //请求不压缩的原始数据
                builder.header("Accept-Encoding", "identity");
                return chain.proceed(builder.build());
            }
        });
        client = builder.build();

        JlglLog.logDebug(TAG, " [download] url = %s", url);
        // Both old files are deleted, so a run starts from an empty temp file unless a delete
        // fails.
        if (targetFile.exists()) {
            JlglLog.logDebug(TAG, " [download] file exist delete. file = %s", targetFile.getAbsolutePath());
            targetFile.delete();
        }
        if (tempFile.exists()) {
            JlglLog.logDebug(TAG, " [download] tempFile exist delete. tempFile = %s", tempFile.getAbsolutePath());
            tempFile.delete();
        }
        // A null result (5xx or an unhandled status) makes Request.Builder.url throw
        // NullPointerException, which doInBackground logs to the crash reporter.
        String resolveStr = resolveRedirects(url);
        if (response != null) {
            response.close();
        }
        request = new Request.Builder().url(resolveStr).build();
        // totalSize is not read from this response. On a first run totalSize is still 0, so the
        // loop below runs at least once and replaces it.
        response = client.newCall(request).execute();

        // 拿不到content-length时重新请求
        while (totalSize == NO_LIMIT || totalSize == 0) {
            if (retryCount > maxRetries) {
                throw new ContentLengthException("Cannot read content-length, which is -1.");
            }
            response.close();
            request = new Request.Builder().url(resolveStr).build();
            response = client.newCall(request).execute();
            totalSize = response.body().contentLength();
            JlglLog.logDebug(TAG, " [download] getContentLength = %d, retryCount = %d", totalSize, retryCount);
            retryCount++;
        }

        if (tempFile.exists()) {
            response.close();
            // Asks only for bytes after the existing temp length; resumeOffset records that length
            // so percent and the completeness check include the earlier part.
            request = request.newBuilder().addHeader("Range", "bytes=" + tempFile.length() + "-").addHeader("accept", "*/*").build();
            resumeOffset = tempFile.length();
            response = client.newCall(request).execute();
            JlglLog.logVerbose(TAG, "File is not complete, download now.");
            JlglLog.logVerbose(TAG, "File length:" + tempFile.length() + " totalSize:" + totalSize);
        }

        long internalStorage = StorageDirs.getAvailableInternalBytes();
        JlglLog.logInfo(TAG, "storage:" + internalStorage + " totalSize:" + totalSize);
        // Type 4 needs 2.5 times the file size, so a 100 MB file needs 250 MB minus what the temp
        // file already holds. Other types need only the size minus that.
        long avaliableSpace = totalSize;
        if (downloadType == 4) {
            avaliableSpace = (long) (totalSize * 2.5);
        }
        if (avaliableSpace - tempFile.length() > internalStorage) {
            throw new NoMemoryException("SD card no memory.");
        }

        // Wrapping the temp file makes every write in copyStream publish progress.
        outputFile = new ProgressRandomAccessFile(tempFile, "rw");
        JlglLog.logDebug(TAG, " [download] totalSize = %d", totalSize);
        InputStream inputStream = response.body().byteStream();
        int bytesCopied;
        bytesCopied = copyStream(inputStream, outputFile);
        // Check if we downloaded the whole file
        if (resumeOffset + bytesCopied == totalSize ||
                totalSize == NO_LIMIT ||
                isCancelled()) {
            JlglLog.logVerbose(TAG, "Download completed successfully.");
            return bytesCopied;
        } else {
            throw new IOException("Download incomplete: " + bytesCopied + " != " + totalSize);
        }
    }

    /**
     * Returns NO_LIMIT for a null stream or file. Otherwise it appends at the file's current end
     * and copies until end of stream or cancellation. After each chunk it checks the network, the
     * idle time and the speed. The file and both streams are closed in finally on every exit,
     * including thrown checks.
     */
    public int copyStream(InputStream input, RandomAccessFile output) throws IOException,
            NetworkErrorException, DownloadSpeedException {
        if ((input == null) || (output == null)) {
            return NO_LIMIT;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        int count = 0, n = 0;

        long previousIdleTime = NO_LIMIT;
        long time_out = 0;
        long previousTime = startTime;
        JlglLog.logVerbose(TAG, "length" + output.length());
        try {
            output.seek(output.length());
            for (; !isCancelled(); ) {
                n = in.read(buffer, 0, BUFFER_SIZE);
                if (n == NO_LIMIT) {
                    break;
                }
                output.write(buffer, 0, n);
                count += n;


                if (NetworkUtil.isNetworkAvailable() == false) {
                    throw new NetworkErrorException("Network blocked.");
                }


                // speed comes from onProgressUpdate. The first chunk seen with speed 0 marks the
                // idle start; a later chunk more than 30000 ms after it throws
                // ConnectTimeoutException, an IOException that doInBackground records. Any nonzero
                // speed clears the mark.
                if (speed == 0) {
                    if (previousIdleTime > 0) {
                        time_out = System.currentTimeMillis() - previousIdleTime;
                        if (time_out > DEFAULT_CONNECT_TIMEOUT_MS) {
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    } else {
                        previousIdleTime = System.currentTimeMillis();
                    }
                } else {
                    previousIdleTime = NO_LIMIT;
                }

                // Example: elapsedTime 21000 ms with downloadedSize 1000000, below 1310720, throws
                // DownloadSpeedException, which doInBackground reports with code 5.
                if (checkSpeed) {
                    JlglLog.logInfo(TAG, "totalTime-->" + elapsedTime + ",downloadSize-->" + downloadedSize);
                    if (elapsedTime > SPEED_CHECK_TIME_MS &&
                            downloadedSize < MIN_SPEED_BYTES) {
                        JlglLog.logInfo(TAG, "downloadPercent-->" + percent + ",networkSpeed-->" + speed + ",downloadSize-->" + downloadedSize + ",totalTime-->" + elapsedTime + ",previousTime-->" + previousTime);
                        JlglLog.logInfo(TAG, "download speed error!");
                        throw new DownloadSpeedException("下载速度较慢,切换url!");
                    }
                }

            }
            return count;
        } finally {
            output.close();
            in.close();
            input.close();
        }
    }

    /**
     * 自定义一个能处理进度回调的RandomAccessFile
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {

        /**
         * 524288 bytes. With 8192-byte writes the first report comes at 65 writes (532480 bytes),
         * because the difference must exceed the step, and 64 writes only equal it.
         */
        private static final int PROGRESS_STEP_BYTES = 512 * 1024;
        private int lastReported = 0;
        /**
         * Counts only this session's writes, matching downloadedSize, which excludes resumeOffset.
         */
        private int bytesWritten = 0;

        public ProgressRandomAccessFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            bytesWritten += count;
            if ((bytesWritten - lastReported) > PROGRESS_STEP_BYTES) {
                lastReported = bytesWritten;
                JlglLog.logDebug(TAG, " [write] progress = %d", bytesWritten);
                publishProgress(bytesWritten);
            }
        }
    }

}
