/*
 * Supplies a per-install identifier kept in a file in the app's private files directory and
 * mirrored to a token file on external storage, so a later install can pick up the same value.
 * getDeviceId reads the value once and caches it in a static field. On first creation an existing
 * external token of UUID length is preferred over a fresh random UUID. initialize must run before
 * getDeviceId, because the files directory comes from the stored application.
 */
package com.alvetro.niuwa.module.story.data;

import android.os.Environment;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.helpers.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdentityManager {

  private static MyApplication sApplication;
  private static String sID;

  public static void initialize(MyApplication application) {
    sApplication = application;
  }

  private static final String INSTALLATION = "INSTALLATION";

  /**
   * Synchronized so that concurrent first calls cannot both create the file. Any failure to write
   * or read the internal file is rethrown as a RuntimeException.
   */
  public synchronized static String getDeviceId() {
    if (sID == null) {
      File installation = new File(sApplication.getFilesDir(), INSTALLATION);
      try {
        if (!installation.exists())
          writeInstallationFile(installation);
        sID = readInstallationFile(installation);
        try {
          // Puts a copy on external storage when one is missing there. A missing token directory
          // or a failed copy is ignored.
          if (isExternalStorageWritable() && !getInstallationTokenStorageFile().exists())
            writeExternalInstallationFile(sID);
        } catch (MissingInstallationTokenException | IOException e) {
          // ignored
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return sID;
  }

  private static String readInstallationFile(File installation) throws IOException {
    RandomAccessFile f = new RandomAccessFile(installation, "r");
    // Reads the whole file, with its length cast to int.
    byte[] bytes = new byte[(int) f.length()];
    f.readFully(bytes);
    f.close();
    // Decoded with the platform default charset, the same charset getBytes used when the file was
    // written.
    return new String(bytes);
  }

  private static void writeInstallationFile(File installation) throws IOException {
    FileOutputStream out;
    String id = null;
    if (isExternalStorageWritable()) {
      try {
        File externalID = getInstallationTokenStorageFile();
        if (externalID.exists()) {
          id = FileHelper.readString(externalID).trim();
          // Only values of length 36, the length of UUID.toString(), are kept; for example, a
          // trimmed "abc" is discarded and a new UUID is generated.
          if (id.length() != 36)
            id = null;
        }
      } catch (MissingInstallationTokenException e) {
        // ignored
      }
    }
    if (id == null)
      id = UUID.randomUUID().toString();
    out = new FileOutputStream(installation);
    try {
      out.write(id.getBytes());
    } finally {
      out.close();
    }
    // The external copy is rewritten with the id just saved, and a write failure is only printed.
    if (isExternalStorageWritable()) {
      try {
        writeExternalInstallationFile(id);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static void writeExternalInstallationFile(String id) throws IOException {
    File installation;
    try {
      // When the directory cannot be made, the copy is skipped without an error.
      installation = getInstallationTokenStorageFile();
    } catch (MissingInstallationTokenException e) {
      // ignored
      return;
    }
    FileOutputStream out = new FileOutputStream(installation);
    try {
      out.write(id.getBytes());
    } finally {
      out.close();
    }
  }

  /* Checks if external storage is available for read and write */
  public static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  public static File getInstallationTokenStorageFile() throws MissingInstallationTokenException {
    File rootDir = Environment.getExternalStorageDirectory();
    File sd = new File(rootDir.getAbsolutePath(), "intuary");
    // mkdirs returns false when the directory already exists, so isDirectory covers that case.
    if (sd.mkdirs() || sd.isDirectory()) {
      File file = new File(sd, getInstallationTokenStorageFileName());
      return file;
    }
    // Thrown only when the directory neither exists nor can be created.
    throw new MissingInstallationTokenException();
  }

  private static String getInstallationTokenStorageFileName() {
    return "iid.dat";
  }

  /**
   * Thrown when the external token directory can't be created.
   */
  static class MissingInstallationTokenException extends Exception {
  }
}
