package com.brireria.memo;

import java.util.List;

import net.obmevia.aws.sqlite.entity.DownloadItem;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Calls into DownloadService. The service runs in the app's process, so its binder is the Stub
 * itself.
 */
public interface DownloadServiceInterface {

	public static abstract class Stub extends Binder implements DownloadServiceInterface {

		/**
		 * The service's own Stub, or null for a binder from elsewhere.
		 */
		public static DownloadServiceInterface asInterface(IBinder obj) {
			if (obj instanceof DownloadServiceInterface)
				return (DownloadServiceInterface) obj;
			return null;
		}
	}

	void clearNotification() throws RemoteException;

	void resetService() throws RemoteException;

	boolean addDownloadItemList(List<DownloadItem> diList) throws RemoteException;

	boolean addDownloadItem(DownloadItem di) throws RemoteException;

	void startDownload() throws RemoteException;

	void restartDownload() throws RemoteException;

	void pauseDownload() throws RemoteException;

	boolean logout() throws RemoteException;

	void startOffline() throws RemoteException;

	void notifyfileopen(String filepath) throws RemoteException;
}
