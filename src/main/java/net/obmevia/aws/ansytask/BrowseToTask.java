/*
 * Runs a folder browse request as a background task and, when given a browse result, turns it into
 * a BrowseVo for the listener. doInBackground checks the BrowseToObject, records the page and API
 * config, and asks ContentResolver for a sync on an account built from the user id. onPostExecute
 * branches on the returned code: 1 merges the result entries into fsInfos with date separators and
 * a trailing "more" entry and calls taskSuccess, 2 and other error codes call authFail, -2 calls
 * onNullInput, and -10 only closes progress. The separator logic shares nowDate, dateSeperate and
 * the application-wide dateSeparateIdx array between onPostExecute and
 * compareDateAndProcessFsInfo.
 */
package net.obmevia.aws.ansytask;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseToTask extends AWSBaseAsynTask {
	public static final String TAG = "BrowseToTask";
	private BrowseToObject bto;
	private FolderBrowseHandler fbHandler;
	private BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
	private ApiConfig apicfg;
	public boolean saveSharedSuccess = false;
	private List<FsInfo> fsInfos;
	/**
	 * Bucket of the most recent separator added: 0 today, 1 yesterday, 2 within a week, 3 within
	 * thirty days, 4 older; -1 until one is added.
	 */
	public int dateSeperate = -1;
	/**
	 * Midnight at the end of the day the task was built; every age is measured from it, so an age
	 * under 86400 seconds means the item was created today.
	 */
	private Date nowDate;
	private boolean browseCacheFirst = false;
	private FolderBrowseReturn fbRtn;

	public BrowseToTask(Context context, BrowseToObject _bto,
			List<FsInfo> _fsInfos, AsynTaskListener atl) {
		super(context);
		fsInfos = _fsInfos;
		bto = _bto;
		nowDate = getDayEndTime(new Date());

		listener = atl;
	}
	
	public BrowseToTask(Context context, BrowseToObject _bto,
			List<FsInfo> _fsInfos, boolean browseCacheFirst, AsynTaskListener atl) {
		super(context);
		fsInfos = _fsInfos;
		bto = _bto;
		nowDate = getDayEndTime(new Date());
		this.browseCacheFirst = browseCacheFirst;
		
		listener = atl;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = -10;
		if (this.bto == null) {
			rtn = -2;
			return rtn;
		}

		publishProgress(0);
		fbHandler = new FolderBrowseHandler(context, bto.getApicfg());
		
		bv.setBrowsePage(bto.getBrowsePage());

		// apicfg must be non-null here, because its userid names the sync account below.
		this.apicfg = bto.getApicfg();

		// The browse itself is left to the sync adapter
		Account account1 = new Account(apicfg.userid, "com.teltario.account.webstorage");
		ContentResolver.requestSync(account1, "com.brireria.memo", new Bundle());
		// With a non-null bto the result stays -10, which onPostExecute answers only with
		// publishProgress(100) and no listener call.
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Dismisses the progress dialog if one was created, ignoring any exception from dismiss.
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onPostExecute(Integer rtn) {
		if (rtn == 1) {
			// Call Back
			if (bto.getBrowsePage() > 1) {
				// On later pages the previous page's trailing SearchMore or BrowseMore entry is
				// dropped, so the new entries follow the last real item.
				if (fsInfos != null && fsInfos.size() > 0) {
					if (fsInfos.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.SearchMore
							|| fsInfos.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.BrowseMore) {
						fsInfos.remove(fsInfos.size() - 1);
					}
				}
			}

			// A null list or page 1 starts afresh, discarding entries from any earlier page.
			if (fsInfos == null || bto.getBrowsePage() == 1) {
				fsInfos = new LinkedList<FsInfo>();
			}

			String _disName = fbRtn.getDisplay();

			if (_disName != null && _disName.trim().length() > 0) {
				bv.setBrowseFolderName(_disName);
			}

			if (fbRtn.getIspublic()) {
				bv.setPublic(true);
			}

			bv.setBrowseTotal(fbRtn.getFbTotal());
			bv.setBrowsePage(bto.getBrowsePage());
			bv.setBrowseType(bto.getBrowseType());
			
			// For these three browse types entries are grouped by age under separator rows, and
			// the raw result list also becomes the application's playList.
			if (bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges ||
					bv.getBrowseType() == BrowseToObject.BrowseType.RecentMusic ||
					bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
				
				((AWSMemo)this.context.getApplicationContext()).playList = fbRtn.getFsInfos();
				
				for (int i = 0; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size(); i++) {
					FsInfo _tmpItem = fbRtn.getFsInfos().get(i);
					
					if (i == 0) {
						// Creation time is in seconds, hence the multiplication by 1000; the first
						// item picks the opening separator. Example: created yesterday at 09:00
						// with nowDate at midnight tonight gives 140400 seconds, under 172800, so
						// bucket 1.
						Date _pewDate = new Date(Long.parseLong(_tmpItem.attribute.getCreationtime()) * 1000);
						long _timeDifference = (nowDate.getTime() - _pewDate.getTime()) / 1000;
						
						// Differences are in seconds: one day, two days, one week, thirty days
						if(_timeDifference < 86400L) {
							// dateSeparateIdx records where each bucket's separator sits in
							// fsInfos, which is the list size just before the separator is added.
							dateSeperate = 0;
							((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = this.fsInfos.size();
							this.fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_today)));
							this.fsInfos.add(_tmpItem);
						} else if (_timeDifference < 172800L) {
							dateSeperate = 1;
							((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = this.fsInfos.size();
							this.fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
							this.fsInfos.add(_tmpItem);
						} else if (_timeDifference < 604800L) {
							dateSeperate = 2;
							((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = this.fsInfos.size();
							this.fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
							this.fsInfos.add(_tmpItem);
						} else if (_timeDifference < 2592000L) {
							dateSeperate = 3;
							((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = this.fsInfos.size();
							this.fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
							this.fsInfos.add(_tmpItem);
						} else {
							// When the first item is older than thirty days no separator is added;
							// the whole result is appended at once and the loop stops.
							dateSeperate = 4;
							this.fsInfos.addAll(fbRtn.getFsInfos());
							break;
						}
					} else if(i > 0) {
						// Each later item is compared with the one before it in the result, and a
						// separator is added only when the pair crosses a bucket boundary.
						this.fsInfos = this.compareDateAndProcessFsInfo(this.fsInfos, fbRtn.getFsInfos().get(i-1), _tmpItem);
					}
				}
			} else {
				this.fsInfos.addAll(fbRtn.getFsInfos());
			}
			
			// A BrowseMore entry is added while the pages so far don't cover the total: page 2
			// with page size 20 and total 45 gives 40 < 45, so one is added; with a total of 40
			// none is.
			if (bto.isPageEnable()
					&& !(bto.getBrowsePage() * bto.getPageSize() >= fbRtn
							.getFbTotal())) {
				bv.setBrowseTotal(fbRtn.getFbTotal());

				this.fsInfos.add(new FsInfo(FsInfo.EntryType.BrowseMore, context
						.getString(R.string.common_more)));
			}

			bv.setFsInfos(fsInfos);
			bv.setStatus(BrowseVo.BrowseStatus.Success);
			bv.setParentFolderId(fbRtn.getParentFolderId());
			bv.setParentFolderName(fbRtn.getParentFolderName());
			bv.setBackup(bto.isBackup());
			bv.setReadOnly(bto.isReadOnly());
			
			publishProgress(100);

			// Static time, in milliseconds, of the last successful browse.
			AWSMemo.lastUpdate = System.currentTimeMillis();
			
			listener.taskSuccess(TAG, bv);
		} else if (rtn == -2) {
			onNullInput();
		} else if (rtn == 2) {
			publishProgress(100);
			listener.authFail(TAG, bv);
		} else if (rtn == -10) {
			publishProgress(100);
		} else {
			// Any other code reports a general server error with the current list and a total of
			// 0, still through authFail.
			bv.setFsInfos(fsInfos);
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseVo.BrowseStatus.GeneralErr);
			bv.setErrMsg(context.getString(R.string.dialog_svr_err));
			publishProgress(100);

			listener.authFail(TAG, bv);
		}
	}
	
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos, FsInfo preItem,
			FsInfo nextItem) {
		try {
			Date _preDate = new Date(Long.parseLong(preItem.attribute.getCreationtime()) * 1000);
			Date _nextDate = new Date(Long.parseLong(nextItem.attribute.getCreationtime()) * 1000);
			// The widest boundary is tested first, so a pair spanning several boundaries gets only
			// the separator for the older item's bucket: an item 1 hour old followed by one 10
			// days old (864000 s) fails the 30-day test and matches the week test, adding bucket
			// 3. A pair whose later item is newer adds no separator.
			long _preTimeDifference = (nowDate.getTime() - _preDate.getTime()) / 1000;
			long _nextTimeDifference = (nowDate.getTime() - _nextDate.getTime()) / 1000;
			
			// Insert a separator where the two items fall on different sides of a boundary
			if (_preTimeDifference < 2592000L && _nextTimeDifference >= 2592000L) {
				dateSeperate = 4;
				((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
				fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month_ago)));
			} else if (_preTimeDifference < 604800L && _nextTimeDifference >= 604800L) {
				dateSeperate = 3;
				((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
				fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
			} else if (_preTimeDifference < 172800L && _nextTimeDifference >= 172800L) {
				dateSeperate = 2;
				((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
				fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
			} else if (_preTimeDifference < 86400L && _nextTimeDifference >= 86400L) {
				dateSeperate = 1;
				((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
				fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
			} 
			
			// nextItem goes after any separator; if either creation time fails to parse, the
			// exception is swallowed and nextItem is left out of the list.
			fsInfos.add(nextItem);
		} catch (Exception ex) {
    	} catch (Throwable throwable) {
    	}
		
		return fsInfos;
	}

	/**
	 * Hook for a null BrowseToObject; empty here and protected so a subclass can act on it.
	 */
	protected void onNullInput() {

	}

	protected void onBack() {
		try {
			// Finishes the hosting activity only on the first page of a Browse or at offset 0 of a
			// Search; a context that is not an Activity throws ClassCastException, which is
			// swallowed.
			if ((bto.getBrowseType() == BrowseToObject.BrowseType.Browse && bto.getBrowsePage() == 1)
					|| (bto.getBrowseType() == BrowseToObject.BrowseType.Search && bto
							.getSearchOffset() == 0))
				((Activity) context).finish();
		} catch (Exception e) {
		}
	}

	private Date getDayEndTime(Date date) {
		Date d = null;

		if(date != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day:
			// 15:30 on one day becomes 00:00:00 on the next. Milliseconds are kept from the input,
			// and null input returns null.
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);

			d = c.getTime();
		}

		return d;
	}

	private String getSavePath(String savePath) {
		// Maps a name to an absolute path of the form browse cache root, then the name with ".xml"
		// appended.
		File file = new File(ExternalStorageHandler.getBrowseCacheRoot(),
				savePath + ".xml");
		return file.getAbsolutePath();
	}
}
