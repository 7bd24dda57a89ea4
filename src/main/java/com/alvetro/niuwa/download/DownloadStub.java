package com.alvetro.niuwa.download;

import android.os.Binder;
import android.os.RemoteException;

/**
 * The binder DownloadService hands to clients that bind to it: the same commands as its intents.
 */
public abstract class DownloadStub extends Binder {

    public abstract void start() throws RemoteException;

    public abstract void pauseTask(String _id) throws RemoteException;

    public abstract void resumeTask(String _id) throws RemoteException;

    public abstract void removeTask(String _id) throws RemoteException;

    public abstract void addTask(String f_id, String uri, String path, int type, String remark) throws RemoteException;
}
