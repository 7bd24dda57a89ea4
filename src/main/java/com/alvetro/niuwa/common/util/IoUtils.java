/*
 * Stream helpers for quiet closing, Java object serialization to and from byte arrays, and
 * whole-file reads. Each method catches its own failures, logs them where shown, and signals them
 * with a null result. closeQuietly runs in each finally block, so an IOException from close never
 * replaces the result.
 */
package com.alvetro.niuwa.common.util;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IoUtils {

    public final static String TAG = "q";

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored. Only IOException is caught, so a runtime exception from close still
        // propagates.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                JlglLog.logErrorWithThrowable(TAG, "Error caught in close quietly.", e);
            }
        }
    }

    public static byte[] serialize(Object obj) {
        byte[] objByte = null;

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objOutputStream = null;

        try {
            objOutputStream = new ObjectOutputStream(byteOutputStream);
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, which is logged and turns the result into null.
            objOutputStream.writeObject(obj);
            objByte = byteOutputStream.toByteArray();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error caught.", e);
            objByte = null;
        } finally {
            IoUtils.closeQuietly(objOutputStream);
            IoUtils.closeQuietly(byteOutputStream);
        }

        return objByte;
    }

    public static Object deserialize(byte[] bytes) {
        Object obj = null;

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objInputStream = null;

        try {
            objInputStream = new ObjectInputStream(byteArrayInputStream);
            // A null result covers both a failed read, such as corrupt bytes or an unknown class,
            // and a stream that really held null.
            obj = objInputStream.readObject();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error caught.", e);
            obj = null;
        } finally {
            IoUtils.closeQuietly(objInputStream);
            IoUtils.closeQuietly(byteArrayInputStream);
        }

        return obj;
    }

    public static byte[] readFileBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            File dataFile = new File(path);
            return readFileBytes(dataFile);
        }
    }

    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;

        // A missing file gives null. If an exception occurs after the buffer is allocated, that
        // buffer is returned as it stands.
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            buffer = new byte[fis.available()];
            fis.read(buffer);
        } catch (Exception e) {
            return buffer;
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return buffer;
    }

}
