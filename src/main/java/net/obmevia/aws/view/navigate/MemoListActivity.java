/*
 * Shows the signed-in user's memo folder as a grid and turns new photos, audio clips, notes and
 * picked images into queued uploads to that folder. A listing is loaded from the local cache with
 * OfflineBrowseTask and refreshed from the server with BrowseToTask. Both kinds of task are kept
 * in the application-wide singleTask slot, and the previous one is cancelled before a new one
 * starts. Results come back through the AsynTaskListener callbacks, which pass them to
 * successBrowseDisplay. Capture screens are started with captureMemo, whose code doubles as the
 * request code that onActivityResult switches on to build an UploadItem for upload(). onResume
 * registers a content observer and two broadcast receivers that trigger reloads, and onPause must
 * unregister the same three.
 */
package net.obmevia.aws.view.navigate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.DownloadAndExportToSuperNote;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.OfflineBrowseTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.ansytask.UploadTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.PhotoActivity;
import net.obmevia.aws.view.capture.SkitchNoteActivity;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.vo.BrowseVo;

public class MemoListActivity extends SherlockActivity implements AsynTaskListener {

	private static final String TAG = MemoListActivity.class.getSimpleName();

	/**
	 * Set to the newest instance in onCreate. Task constructors, dialogs and toasts use it as
	 * their Context, so it always refers to the most recently created activity.
	 */
	static Context ctx = null;
	ProgressDialog _mdialog;

	/**
	 * Created from the first page-1 result in successBrowseDisplay and null until then, which is
	 * why the handlers check it first. Its mode is 0 for normal browsing and 1 for selection, and
	 * checkedItems maps grid positions to the selected files.
	 */
	private MemoViewAdapter memoAdapter = null;
	
	private ApiConfig apicfg = null;
	/**
	 * Builds camera file names from the capture time fields joined by underscores, so the names
	 * sort in time order.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	private DateFormat recentDateFormat = new SimpleDateFormat("HH:mm:ss a");

	/**
	 * The last listing that was displayed. onBrowseMoreEvent pages from it, and taskSuccess
	 * compares each new online result against its second entry.
	 */
	private BrowseVo browseVo;
	/**
	 * Page-1 request for the memo folder, built once in onCreate and reused for every reload from
	 * the cache or the server.
	 */
	private BrowseToObject browseToObject;
	
	private ListView listView;
	private TextView emptyTv;
	private GridView gridView;

	/**
	 * Stops a second next-page load from starting while one is still pending; it is cleared when
	 * any result is displayed.
	 */
	private boolean isBrowsingMore = false;
	private GoFilePreviewTask goFilePreviewTask;
	
	/**
	 * Holds -999 until onCreate reads the account's memo folder id. Every UploadItem built here is
	 * queued to this folder.
	 */
	long uploadFolderId = -999;
	private UploadTask utask = null;
	/**
	 * Target file for the camera capture. It is saved in onSaveInstanceState and restored in
	 * onCreate so onActivityResult can still find the photo if the activity was recreated while
	 * the camera ran.
	 */
	private String PhotoPath;
	/**
	 * Reloads the cached listing whenever the memos content URI or any URI under it changes.
	 */
	private MemoObserver memoObservernew = new MemoObserver(new Handler());
	private UploadStatusBroadcastRecv uploadStatusRecv = new UploadStatusBroadcastRecv();
	private InputFileNameDialog inputFileNameDialog;

	private PopupWindow popMsg;
	private View popMsgContentView;
	ContextThemeWrapper themeWrapper;

	ActionMode mMode;
	SharedPreferences mPrefs;

	/**
	 * Becomes true once the grid has been moved to the playback index or the user has scrolled, so
	 * selectIdx repositions the grid at most once between resumes.
	 */
	private boolean isSelected = false;
	
	/**
	 * Static so every instance sees it. When true, the next online result is shown even if it
	 * matches the current list, and successBrowseDisplay starts an online browse. It is set when
	 * uploads start and cleared once a BrowseToTask result has been handled.
	 */
	public static boolean needToUpdate = true;
	
    /**
     * Static so an export still running from an earlier instance can be cancelled when a new
     * instance is created.
     */
    private static DownloadAndExportToSuperNote dlAndToSuperNote;
    
	@Override
	protected void onCreate(Bundle icicle) {
		// Both window features must be requested before setContentView, or the platform rejects
		// them.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(icicle);
		ctx = this;
		if (icicle != null) PhotoPath = icicle.getString("PhotoPath");
		
		themeWrapper=new ContextThemeWrapper(this, R.style.Sherlock___Theme_Light);
		
		setSupportProgressBarIndeterminateVisibility(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false); 
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.s_photo_browse);
		gridView = (GridView) findViewById(R.id.myGrid);
		listView = (ListView) findViewById(android.R.id.list);
		emptyTv = (TextView) findViewById(android.R.id.empty);
		
		
		// "0" is the key of the default config. authFail saves the config back under this key when
		// no other area id is set.
		apicfg =AWSMemo.getApiCfg("0");
		
		// Nothing can be browsed without a logged-in user id and a token, so the activity closes
		// at once and the return skips the rest of the setup.
		if (AWSMemo.logoutflg || apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.token==null || apicfg.token.trim().length()==0 ) { finish(); return; }

		// All three views start hidden; successBrowseDisplay or failBrowseDisplay decides which
		// one becomes visible.
		gridView.setVisibility(View.GONE);
		emptyTv.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		FsInfo fi = new FsInfo();
		
		// Shows the part of the user id before the first '@', or the whole id if it has no '@'.
		if (findViewById(R.id.subtitle) != null) ((TextView) findViewById(R.id.subtitle)).setText(apicfg.userid.split("@")[0]);	

		initList();
		initActionIcon();

		// The file-name dialog calls back into this activity. A refresh reloads the listing from
		// the server, and a chosen name is set on the item before it goes into the upload queue.
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
				refreshData();
			}

			@Override
			protected void insertToUpload(Context ctx, UploadItem ui, String fileName) {
				ui.uploadFileName = fileName;
				upload(ui);
			}
		};

		if (AWSMemo.logoutflg)	finish();
		
		// Any exception while reading the account settings or building the browse request closes
		// the activity.
		try {
			AWSMemo.accSetting = AWSMemo.getAccSetting(apicfg.userid);
			// A missing setting, or a memo folder id of zero or less, sends the user to the splash
			// screen.
			if (AWSMemo.accSetting==null || AWSMemo.accSetting.memoFolder<=0) {
					AWSMemo.goSplash(ctx);	
			}
			fi.id = String.valueOf(AWSMemo.accSetting.memoFolder);
			
			if (fi.id!=null && fi.id.trim().length()>0) uploadFolderId = Long.valueOf(fi.id);
			if (getIntent().getStringExtra("fi.display")!=null) fi.display = getIntent().getStringExtra("fi.display");
			fi.isbackup = "0";

			fi.isReadOnly = false;

			browseToObject = new BrowseToObject(AWSMemo.getApiCfg("0"), fi); 
			// Requests page 1 with the app-wide page size; later pages are requested from
			// onBrowseMoreEvent.
			browseToObject.setBrowsePaging(AWSMemo.fbPageEnable,1,AWSMemo.fbPageSize);
			try {
				// The stored sort values are mapped to enums. An exception here is dropped, so a
				// bad stored value does not close the activity.
				browseToObject.setSort(BrowseToObject.SortBy.getType(AWSMemo.accSetting.browseSort), BrowseToObject.SortDirection.getType(AWSMemo.accSetting.browseSortByDesc));
			} catch (Exception se) {
			}
			
			initAddPop();
			
	        // An export started by an earlier instance is cancelled, because its onFinish works on
	        // that instance's adapter.
	        if(dlAndToSuperNote!=null && !dlAndToSuperNote.isCancelled()){
	            dlAndToSuperNote.cancel(true);
	            dlAndToSuperNote = null;
	        }
			// Moves queued uploads that are not ready back into the queue and starts the upload
			// service if any item is waiting.
			stertReUpload();
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * Runs for a new user from successBrowseDisplay. It writes two bundled raw resources and one
	 * text note into the file root, queues each one as an upload to the memo folder, then starts
	 * uploading. The newUser flag is cleared first, so later page-1 results do not repeat this.
	 */
	private void initData() {

		AWSMemo.newUser = false;

		if (utask != null && !utask.isCancelled()) {
			utask.cancel(true);
		}
		// Index 2 is written from a string resource; indexes 0 and 1 are copied from raw
		// resources, first the image, then the audio.
		String[] fileName = { "sample.jpg" ,  "sample.aac" , "sample.txt"};
		String fileRoot = ExternalStorageHandler.getFilRoot();

		if (fileRoot != null) {
			
			for (int i=0; i<fileName.length; i++) {
				if (i==2) {
					File file = new File(ExternalStorageHandler.getFilRoot(),
							fileName[i]);
					String aPath = file.getAbsolutePath();
					if (createNote(this, aPath, getString(R.string.sample_note_content))) {
						try {
							// createNewFile leaves an already written file as it is; only the
							// exists check decides whether the item is queued.
							file.createNewFile();
							if (file.exists()) {
								UploadItem ui = new UploadItem(
										apicfg.userid,
										file.getAbsolutePath(), file.getName(),
										file.length(),
										UploadItem.UP_FILE,
										uploadFolderId, "");
								ui.attr = ui.getNowAttribute();
								UploadQueueHelper
										.insertUploadItem(getApplicationContext(),
												ui);
							}
						} catch (IOException e) {
						}
					}
				} else {
					// Index 0 uses the sample image and index 1 the sample audio; a failed copy
					// skips queueing that file.
					int rawid = R.raw.sample_image;
					if (i==1) rawid = R.raw.sample_audio;
					if (((AWSMemo) getApplicationContext()).saveRawFile(rawid, fileName[i] , ExternalStorageHandler.getFilRoot())) {
						File file = new File(ExternalStorageHandler.getFilRoot(), fileName[i]);

						try {
							file.createNewFile();
							if (file.exists()) {
								UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
										file.length(),
										UploadItem.UP_FILE,
										uploadFolderId, "");
								ui.attr = ui.getNowAttribute();
								UploadQueueHelper
										.insertUploadItem(getApplicationContext(),
												ui);
							}
						} catch (IOException e) {
						}
					}	
				}
			}
		} 
		setSupportProgressBarIndeterminateVisibility(true);
		
		Intent startIntent = new Intent(this, MemoListActivity.class);
		startIntent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
		startIntent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
		startIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
		startIntent.putExtra("fi.isbackup", "0");
		setSupportProgressBarIndeterminateVisibility(false);
		AWSMemo.startUpload();
	}
	
	private void stertReUpload() {
		// Returns without doing anything when offline, while an upload is already running, or when
		// there is no user id or valid memo folder.
		if (!AWSMemo.haveInternet() || AWSMemo.isUploading || (apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0) || (AWSMemo.accSetting==null || AWSMemo.accSetting.memoFolder<=0)) return;
		UploadQueueHelper.prepareAllUploadNoReadyQueueToUpload(this, apicfg.userid, AWSMemo.accSetting.memoFolder);
		// The upload service starts only when the queue has a top item for this user.
		if (apicfg!=null && apicfg.userid!=null && (UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apicfg.userid)!=null)) {
			AWSMemo.startUpload();
			needToUpdate = true;
		}
	}
	
	/**
	 * Builds the first-use hint popup once; addHelperFunction shows it. Any touch on its content
	 * dismisses it. Every dismissal, whether by touch, by rotation in onConfigurationChanged or
	 * otherwise, clears the first-time flag in memory and in the database, so the hint stays only
	 * until it is first dismissed.
	 */
	private void initAddPop() {
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popMsgContentView = mLayoutInflater.inflate(R.layout.pop_firsttime_use, null);
		popMsgContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popMsg!=null && popMsg.isShowing()) {
					popMsg.dismiss();
				}
				// Returning false leaves the touch unconsumed, so it still reaches the views
				// underneath.
				return false;
			}	
		});
		popMsg = new PopupWindow(popMsgContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popMsg.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				AWSMemo.isFirstTimeToUse = false;
				OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
			}
		});
		popMsg.setAnimationStyle(android.R.style.Animation_Toast);
		popMsg.setOutsideTouchable(true);
	}
	
	/**
	 * While the first-time flag is set, shows the hint below the anchor view and lines its arrow
	 * image up with that anchor. The position is read in a posted Runnable because the popup and
	 * the anchor's screen location are only settled after layout. A null anchor shows nothing.
	 */
	public void addHelperFunction(final View v) {
		if (v!=null && AWSMemo.isFirstTimeToUse) {
			popMsg.showAsDropDown(v);
			final View arrow = popMsg.getContentView().findViewById(R.id.helpimg);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			final int wdisplay = display.getWidth();
			final int vWidth = v.getWidth();
			popMsg.getContentView().findViewById(R.id.helpimg).post(new Runnable() {
			    @Override
			    public void run() {
			        int[] location = new int[2];
			        v.getLocationOnScreen(location);

			        ViewGroup.MarginLayoutParams lpt = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
			        // The left margin is the anchor's screen x minus its width, and the right
			        // margin is the distance from that x to the display's right edge. For example,
			        // an anchor at x=600 and 80 pixels wide on a 720-pixel display gives margins
			        // of 520 and 120.
			        lpt.setMargins(location[0]-vWidth, 0, wdisplay -location[0], 0);

			        Log.d("helper marginleft", ""+(location[0]-v.getWidth()));

			        arrow.setLayoutParams(lpt); 

					arrow.invalidate();
			    }
			});

		}
	}
	
	/**
	 * Unregisters the same three listeners that onResume registers, so the two methods must stay
	 * paired. Leaving the screen also ends the first-time hint for good.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(uploadStatusRecv);
		unregisterReceiver(syncFinishedReceiver);
		getContentResolver().unregisterContentObserver(memoObservernew);
		AWSMemo.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so a camera capture survives the activity being
		// recreated.
		outState.putString("PhotoPath", PhotoPath);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the shared browse task so it does not report back to a destroyed activity.
		if (((AWSMemo) getApplicationContext()).singleTask!=null && !((AWSMemo) getApplicationContext()).singleTask.isCancelled()) ((AWSMemo) getApplicationContext()).singleTask.cancel(true);

	}
	
	/**
	 * On every resume the account is checked again, the cached listing is reloaded, and the
	 * listeners removed in onPause are registered again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		isSelected = false;
		
		AccountManager accountManager =	AccountManager.get(this);

		Account[] accounts = accountManager.getAccountsByType("com.teltario.account.webstorage");

		// Closes when there is no account of this app's type, when the first such account belongs
		// to a different user, or after a logout.
		if ((accounts != null && accounts.length > 0 && !accounts[0].name.equals(apicfg.userid)) || AWSMemo.logoutflg || (accounts==null || accounts.length==0)) {
			finish();
		}
		
		// Reloads the config so a token renewed while paused is used. A missing config, no
		// download interface, or a negative memo folder id sends the user to the splash screen.
		apicfg = AWSMemo.getApiCfg("0");
		if ((apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.token==null || apicfg.token.trim().length()==0) ||
			AWSMemo.downloadInterface == null ||
			(AWSMemo.accSetting == null || AWSMemo.accSetting.memoFolder<0)) {
			AWSMemo.goSplash(ctx);
		}

		if (((AWSMemo) getApplicationContext()).singleTask!=null && !((AWSMemo) getApplicationContext()).singleTask.isCancelled()) ((AWSMemo) getApplicationContext()).singleTask.cancel(true);

		 ((AWSMemo) getApplicationContext()).singleTask = new OfflineBrowseTask(ctx, browseToObject, null, this) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				// Progress 0 shows the spinner only while the grid has nothing to show, so a
				// background refresh does not spin over content that is already displayed.
				if (values[0] == 0 && (gridView == null || memoAdapter == null || memoAdapter.list == null || memoAdapter.list.size() == 0)) {
					setSupportProgressBarIndeterminateVisibility(true);
				} else {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}; ((AWSMemo) getApplicationContext()).singleTask.execute();

		// true includes descendant URIs, so a change to any single memo triggers a reload.
		getContentResolver().registerContentObserver(Uri.parse("content://com.brireria.memo/memos"), true, memoObservernew);
		// Upload status (UPLOADSTATUS) and each finished upload (UPLOADSERVICE) from the sync.
		registerReceiver(uploadStatusRecv, new IntentFilter(AWSMemo.UPLOADSTATUS));
		registerReceiver(syncFinishedReceiver, new IntentFilter(AWSMemo.UPLOADSERVICE));

	}

	 /**
	  * Toggles the file at this grid position in checkedItems, up to selectLimit entries; entries
	  * that are not files are left out. For example, with 100 files already checked a tap on
	  * another file adds nothing. When the select-mode options view exists, the mode then follows
	  * the count: any checked file keeps mode 1, and none drops back to mode 0, which also
	  * discards the map.
	  */
	 private void setChecked(int checkIdx) {
	        FsInfo fi = memoAdapter.list.get(checkIdx);

	        if(fi.entryType == FsInfo.EntryType.File){
	            if(memoAdapter.checkedItems==null) memoAdapter.checkedItems = new HashMap<Integer, FsInfo>();

	            if(memoAdapter.checkedItems.get(checkIdx)==null){
	                if(memoAdapter.checkedItems.size()<selectLimit) memoAdapter.checkedItems.put(checkIdx, fi);
	            }
	            else{
	                memoAdapter.checkedItems.remove(checkIdx);
	            }
	        }

	        memoAdapter.notifyDataSetChanged();

	        if(findViewById(R.id.selectmodeoption)!=null) {
	        	findViewById(R.id.selectmodeoption).setVisibility(View.VISIBLE);

	        	if(memoAdapter.checkedItems!=null && memoAdapter.checkedItems.size()!=0){
	        		modeChange(1);
	            }
	            else{
	            	modeChange(0);
	            }
	        }
	    }
	/**
	 * Upper bound on the number of files that setChecked will add to checkedItems.
	 */
	private static int selectLimit = 100;
    /**
     * Switches the adapter mode and does nothing before the adapter exists. Mode 1 makes sure a
     * map exists and keeps a non-empty one; mode 0 clears the map and sets it to null. The grid is
     * redrawn only when the map is null or empty, because setChecked has already redrawn for a
     * non-empty map. The options menu is rebuilt in every case so it matches the mode.
     */
    public void modeChange(int mode) {
        if(memoAdapter!=null){
            memoAdapter.mode = mode;

            if(mode==1){
                if(memoAdapter.checkedItems==null || memoAdapter.checkedItems.size()==0){
                    memoAdapter.checkedItems = new HashMap<Integer, FsInfo>();
                }
            }
            else if(mode==0){
                if(memoAdapter.checkedItems!=null) memoAdapter.checkedItems.clear();
                memoAdapter.checkedItems = null;
            }

            if(memoAdapter.checkedItems==null || memoAdapter.checkedItems.size()==0) memoAdapter.notifyDataSetChanged();

            invalidateOptionsMenu();
        }
    }
	
	/**
	 * Moves the grid to the app-wide playIdx once. For example, playIdx 5 in a list of 12 selects
	 * position 5 and sets isSelected. playIdx 15 in that list selects the last position, 11, but
	 * leaves isSelected false, so a later, longer page can still reach 15. A playIdx of 0 or less
	 * does nothing.
	 */
	private void selectIdx() {
		
		if (!isSelected && memoAdapter!=null && (memoAdapter.getCount()>0) && (((AWSMemo) getApplicationContext()).playIdx > 0) && (((AWSMemo) getApplicationContext()).playIdx < memoAdapter.getCount())) {
			gridView.setSelection(((AWSMemo) getApplicationContext()).playIdx);
			isSelected = true;	
		} else if (	!isSelected && memoAdapter!=null && (memoAdapter.getCount()>0) && (((AWSMemo) getApplicationContext()).playIdx > 0) && (((AWSMemo) getApplicationContext()).playIdx >= memoAdapter.getCount())) {
			gridView.setSelection(memoAdapter.getCount()-1);
		}
	}
	
	
	/**
	 * Starts a server listing for bto when a connection exists; when offline it does nothing and
	 * the cached listing stays on screen. The result arrives in taskSuccess under the BrowseToTask
	 * tag.
	 */
	private void onlineBrowse(Context ctx, BrowseToObject bto, List<FsInfo> fsInfos, boolean showProgress) {
		if (AWSMemo.haveInternet()) {	
			// Replaces whatever listing task holds the shared slot, cached or online, so only the
			// newest one can report back.
			if (((AWSMemo) getApplicationContext()).singleTask!=null && !((AWSMemo) getApplicationContext()).singleTask.isCancelled()) ((AWSMemo) getApplicationContext()).singleTask.cancel(true);
			
			((AWSMemo) getApplicationContext()).singleTask = new BrowseToTask(ctx, bto, null, this) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					if (values[0] == 0 && (gridView == null || memoAdapter == null || memoAdapter.list == null || memoAdapter.list.size() == 0)) {
						setSupportProgressBarIndeterminateVisibility(true);
					} else {
						setSupportProgressBarIndeterminateVisibility(false);
					}
				}
			}; ((AWSMemo) getApplicationContext()).singleTask.execute();
		}
		
	}
	
	/**
	 * Handles rotation in place. It redraws the grid for the new width, dismisses the hint popup,
	 * whose arrow position would no longer match, and rebuilds the menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getSupportActionBar().setIcon(R.drawable.app_icon);
			
			if (memoAdapter!=null) memoAdapter.notifyDataSetChanged();
			if (popMsg!=null && popMsg.isShowing()) popMsg.dismiss();
			
			invalidateOptionsMenu();
		}
		
	}
	
	private void initActionIcon() {
	}

	/**
	 * Both the back key and the home icon lead here. In selection mode with a map present it
	 * leaves selection mode; otherwise it brings up HomeActivity without animation instead of
	 * finishing this screen.
	 */
	public void backFunction(View target) {
		if(memoAdapter!=null && memoAdapter.checkedItems!=null && memoAdapter.mode==1){
			memoAdapter.checkedItems.clear();
            memoAdapter.checkedItems = null;
            memoAdapter.mode = 0;
            invalidateOptionsMenu();
            memoAdapter.notifyDataSetChanged();
		}
		else{
			 Intent startIntent = new Intent(this, HomeActivity.class);
			 startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			 startActivity(startIntent);
			 overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// super is not called for back, so the platform's default back handling does not
				// run.
				backFunction(null);
				return false;
				default:
			    	return super.onKeyDown(keyCode, event);
		}
	}
	
	   @Override
	    public boolean onKeyLongPress (int keyCode, KeyEvent event)
	    {
	        switch(keyCode)
	        {            
	            case KeyEvent.KEYCODE_BACK :
	                // A long press on back is consumed here without any action.
	                return false;
	        }
	        return super.onKeyLongPress(keyCode, event);
	    }

	/**
	 * Wires the grid's tap, long-press and scroll listeners. Each one reads memoAdapter when the
	 * event fires, so they keep working after successBrowseDisplay replaces the adapter.
	 */
	private void initList() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				
				if(memoAdapter==null || memoAdapter.list==null) return;
                FsInfo fi = memoAdapter.list.get(position);

                // Only files react to a tap; folders, the "more" entry and entries without a type
                // are ignored.
                if(fi.entryType == FsInfo.EntryType.Folder || fi.entryType == FsInfo.EntryType.SearchMore || fi.entryType == FsInfo.EntryType.NUll) return;
                else if(fi.entryType == FsInfo.EntryType.File){
                    // In selection mode a tap toggles the file's check instead of opening it.
                    if(memoAdapter!=null && memoAdapter.mode==1){
                        setChecked(position);
                        return;
                    }

                    if(fi==null) return;

                    // A file in the download queue whose download has not succeeded is not opened
                    // yet.
                    DownloadItem di = DownloadQueueHelper.getDownloadQueueItemByFileId(ctx, apicfg.userid, Long.valueOf(fi.id));
                    if(di!=null && di.status!=DownloadModel.DownloadStatus.Success.getInt()) return;

					// Audio memos, recognised by their icon, open in an external player; any other
					// file goes to the preview task.
					if (fi.icon==R.drawable.audio_paper) {
						String previewUrl;

						if (fi.isUploadQItem) {
							// A queued upload appears in the list with the negated queue id as its
							// id. For example, id "-42" maps to queue item 42, and that item's
							// local file is played.
							long upid = Long.valueOf(fi.id)*(-1);
							UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx, upid);
							previewUrl = "file://"+ ui.path;
						} else {
							previewUrl = memoAdapter.getDirectDownloadUri(apicfg, Long.valueOf(fi.id));
						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						int dotPos = fi.display.lastIndexOf(".");
						String fileExt = fi.display.substring(dotPos + 1).toLowerCase();
						Uri fileUri = Uri.parse(previewUrl);
						intent.setDataAndType(fileUri, "audio/" + fileExt);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							intent.setDataAndType(fileUri, "audio/*");
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e2) {
								Log.d(TAG, "No activity for audio: " + e2.getMessage());
							}
						}
					} else {
						((AWSMemo) getApplicationContext()).playArea=0;
						isSelected = false;

						// Only one preview runs at a time; a new tap cancels the previous preview
						// task.
						if (goFilePreviewTask != null && !goFilePreviewTask.isCancelled()) {
							goFilePreviewTask.cancel(true);
							goFilePreviewTask = null;
						}

						goFilePreviewTask = new GoFilePreviewTask(ctx, apicfg,
								fi, null, memoAdapter.list, position) {

							@Override
							protected void onProgressUpdate(Integer... values) {
								if (values[0] == 0) {
									setSupportProgressBarIndeterminateVisibility(true);
								} else {
									setSupportProgressBarIndeterminateVisibility(false);
								}
							}
						};
						goFilePreviewTask.execute();
					}
				}
			}

			
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
				boolean result = false;

				// Long presses act only in normal mode, where a file opens the delete menu. Any
				// other entry returns true so the press counts as handled.
				if (memoAdapter != null && memoAdapter.list != null && memoAdapter.mode==0) {
					FsInfo fi = memoAdapter.list.get(position);

					if (fi.entryType == FsInfo.EntryType.File) {
						showFileContextMenu(position);
					} else {
						result = true;
					}
				}

				return result;
			}

		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state sets isSelected, so selectIdx no longer moves a grid
				// the user has scrolled. mBusy is true while the grid is touch-scrolling or
				// flinging and false once it is idle, when the grid is redrawn.
				if (memoAdapter != null) {
                    isSelected = true;
					switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							memoAdapter.mBusy = false;
							memoAdapter.notifyDataSetChanged();
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							if (memoAdapter != null) {
								memoAdapter.mBusy = true;
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							if (memoAdapter != null) {
								memoAdapter.mBusy = true;
							}
							break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});   
	}

	/**
	 * Selection mode shows the confirm and cancel menu; otherwise the main menu is shown. There
	 * the export item is hidden when no app handles the import intent, and it is disabled when
	 * there is no adapter or the list is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		if (memoAdapter!=null && memoAdapter.mode==1) {
		    inflater.inflate(R.menu.select_menu, menu);
		}
        else{
        	inflater.inflate(R.menu.memo_list_menu, menu);

            if(menu.findItem(R.id.export_to_supernote)!=null){
                if(AWSMemo.isIntentAvailable(this, "com.teltario.supernote.ImportNote")) {
		 	        if(memoAdapter!=null && !memoAdapter.list.isEmpty()){
                        menu.findItem(R.id.export_to_supernote).setEnabled(true);
                    }
                    else{
                        menu.findItem(R.id.export_to_supernote).setEnabled(false);
                    }
                }
                else{
                    menu.findItem(R.id.export_to_supernote).setVisible(false);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The captureMemo codes are 2 for audio, 0 for camera, 3 for a note and 5 for a gallery pick;
	 * onActivityResult checks the same numbers. Export enters selection mode, and select_final
	 * exports the checked files. Every item, known or not, is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			backFunction(null);
			result = true;
		} else if (item.getItemId() == R.id.add_audio_menu){
	          captureMemo(2);
			  result = true;
		} else if (item.getItemId() == R.id.add_photo_menu) {
		  	  captureMemo(0);
			  result = true;

		} else if (item.getItemId() == R.id.add_text_menu) {
		  	  captureMemo(3);
			  result = true;

		} else if (item.getItemId() == R.id.logout_menu) {
			// Asks for confirmation before logging out; only the positive button logs out and
			// opens the login screen.
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_really_logout)
			.setPositiveButton(R.string.dialog_really_logout_yes, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					AWSMemo.logoutAndThenLogin(MemoListActivity.this);
				}
			})
			.setNegativeButton(R.string.dialog_really_logout_no, null)
			.show();

			  result = true;
		} else if (item.getItemId() == R.id.export_to_supernote) {
			modeChange(1);
			result = true;
		} else if (item.getItemId() == R.id.select_final) {
		 	downloadtosupernote();
			result = true;
		} else if (item.getItemId() == R.id.select_cancel) {
		 	modeChange(0);
			result = true;
		} else if (item.getItemId() == R.id.pick_photos) {
		 	captureMemo(5);
			result = true;
					
		} else {
			result = true;
		}
		
		return result;
	}

	/**
	 * Cancels any earlier export, then exports the checked files if there are any. When the export
	 * finishes, selection mode ends and the map is cleared. The menu is rebuilt at the end whether
	 * or not an export started.
	 */
	private void downloadtosupernote() {

		if(dlAndToSuperNote!=null && !dlAndToSuperNote.isCancelled()){
            dlAndToSuperNote.cancel(true);
            dlAndToSuperNote = null;
        }

		if(memoAdapter!=null && memoAdapter.checkedItems!=null && !memoAdapter.checkedItems.isEmpty()) {

	        dlAndToSuperNote = new DownloadAndExportToSuperNote(ctx, 0, apicfg, memoAdapter.checkedItems) {

	            protected void onFinish(ArrayList<String> files) {
	                super.onFinish(files);
	                if(memoAdapter != null) {
	                    memoAdapter.mode = 0;
	                    if (memoAdapter.checkedItems != null) {
	                        memoAdapter.checkedItems.clear();
	                        memoAdapter.checkedItems = null;
	                    }
	                    memoAdapter.notifyDataSetChanged();
	                }
	                invalidateOptionsMenu();
	            }
	        };
	        dlAndToSuperNote.execute();
		}
        invalidateOptionsMenu();
	}

	/**
	 * Builds an icon menu from two resource arrays read at the same indexes, one for labels and
	 * one for icons. Only index 0 has an action.
	 */
	protected void showFileContextMenu(final int position) {
		final FsInfo fi = memoAdapter.list.get(position);

		int menuId = R.array.file_marked_long_click;
		int menuIconId = R.array.file_marked_long_click_icon;
		String[] itemArray = getResources().getStringArray(menuId);
		TypedArray itemIconArray = getResources().obtainTypedArray(menuIconId);

		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();

		for (int i = 0; i < itemArray.length; i++) {
			IconContextMenuItem contextItem = new IconContextMenuItem(
					getResources(), itemArray[i], itemIconArray
							.getResourceId(i, -1), i);
			itemList.add(contextItem);

		}
		// The TypedArray has to be recycled once all icon ids have been read.
		itemIconArray.recycle();

		IconMenuAdapter tmpAdapter = new IconMenuAdapter(
				themeWrapper, R.layout.s_browse_item, itemList);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
		builder.setTitle(R.string.app_name)
				.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
					    File offlineFile = new File(
							     ExternalStorageHandler.getRecentChangeOfflineRoot(),
							     fi.display);

					    long localFileLastModifyMills = 0;
					    try {
						    // The last write time is stored in seconds and scaled to milliseconds;
						    // a missing or unparsable value gives 0.
						    localFileLastModifyMills = (Long
								    .valueOf(fi.attribute.getLastwritetime()) * 1000);
					    } catch (Exception e) {
						    localFileLastModifyMills = 0;
					    }

					    if ((!AWSMemo.haveInternet())
							    && browseToObject.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
							    && AWSMemo.accSetting!=null
							    && AWSMemo.offlineObj!=null && AWSMemo.offlineObj.canOffline 
							    && AWSMemo.accSetting.offlineRootStr!=null
							    && AWSMemo.accSetting.offlineRootStr.indexOf(String.valueOf(AWSMemo.offlineObj.recentChangeIdInDb))>-1
							    && AWSMemo.offlineObj.canOffline
							    && offlineFile.exists()) {
						    
					    }

					    switch (which) {
					    case 0: // Delete
					    	showRemoveDialog(ctx, apicfg, memoAdapter, position);
						    break;
					    
					    }
					}
				}).show();
	}
	
	/**
	 * Asks before deleting, and Cancel does nothing. On OK a FileRemoveTask removes the entry at
	 * this position. Afterwards, if the only entry left is not a file, it is dropped as well, and
	 * a connected device reloads the listing from the server.
	 */
	private void showRemoveDialog(final Context ctx, final ApiConfig apicfg, final MemoViewAdapter memoAdapter, final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(R.string.long_click_delete);
		builder.setNegativeButton(ctx.getResources().getText(R.string.app_cancel), 
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);	
		builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Start Delete
					new FileRemoveTask(ctx, apicfg, memoAdapter, position){
						protected void onFinish(){
							super.onFinish();

							if (memoAdapter.list != null && memoAdapter.list.size() == 1 && memoAdapter.list.get(0).entryType != FsInfo.EntryType.File) {
								memoAdapter.list.remove(0);
								memoAdapter.notifyDataSetChanged();
								initActionIcon();
							}
							
							if (AWSMemo.haveInternet()) onlineBrowse(ctx, browseToObject, null, false);
						}
					}.execute((Void) null);
				}
			}	
		);
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Displays a listing from either kind of task. A page-1 browse, or a search at offset 0,
	 * either swaps the list into the current adapter or creates a new one; a later page replaces
	 * the list. The grid is shown when there are entries and the empty text when there are none.
	 * Finally an online refresh starts if needToUpdate is set or the last update is more than 30
	 * seconds old.
	 */
	private void successBrowseDisplay(BrowseVo _bv) {
		addHelperFunction(((Activity)ctx).findViewById(R.id.add_menu));
		setSupportProgressBarIndeterminateVisibility(false);
		this.browseVo = _bv;
		isBrowsingMore = false;

		// The grid's adapter calls onBrowseMoreEvent to fetch the next page. The handler reads the
		// browseVo field when it fires, not when it is created, so it always pages from the latest
		// listing.
		FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {

			@Override
			public boolean onBrowseMoreEvent() {
				boolean stop = false;

				if (!isBrowsingMore) {
					isBrowsingMore = true;
					// get current browse VO; the field keeps page 1 for later reloads
					BrowseToObject browseToObject = new BrowseToObject(AWSMemo.getApiCfg("0"),
							browseVo);

					// For example, a last shown page of 2 requests page 3, with the same page size
					// and sort.
					browseToObject.setBrowsePaging(AWSMemo.fbPageEnable,	browseVo.getBrowsePage() + 1, AWSMemo.fbPageSize);

					browseToObject.setSort(BrowseToObject.SortBy.getType(AWSMemo.accSetting.browseSort), BrowseToObject.SortDirection.getType(AWSMemo.accSetting.browseSortByDesc));
					// The next page is appended to the shown list.
					new OfflineBrowseTask(ctx, browseToObject, browseVo.getFsInfos(), MemoListActivity.this).execute();
				}

				// stop is never set, so the adapter is always told to keep going.
				return stop;

			}

			@Override
			public void onClickQuickMenu(View v) {
			}
		};

		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String keywrord = _bv.getSearch().getName();

			// A negative search total is clamped to 0.
			if (_bv.getBrowseTotal() <= 0) {
				_bv.setBrowseTotal(0);
			}
		}

		if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
				|| (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0)) {

			// An adapter holding more than one entry keeps its instance and only takes the new
			// list. With one entry or none, a new adapter is created and attached, for example on
			// the first load. initData runs for a new user only on this path.
			if(memoAdapter!=null && memoAdapter.list!=null && memoAdapter.list.size()>1) {
				memoAdapter.list = _bv.getFsInfos();
				memoAdapter.notifyDataSetChanged();
			} else {
				memoAdapter = new MemoViewAdapter(ctx,
					R.layout.s_browse_item, _bv.getFsInfos(),
					apicfg);

				invalidateOptionsMenu();
				
				gridView.setAdapter(memoAdapter);

				if (AWSMemo.newUser) initData();
			}
			
			// The paging handler is attached again on every page-1 result, including to a newly
			// created adapter.
			memoAdapter.setEvenHandler(browseEventHandler);
			
			if (memoAdapter!=null && memoAdapter.list!=null && memoAdapter.list.size()>0) {
				listView.setVisibility(View.GONE);
				emptyTv.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				
				saveMemoListToMemory(memoAdapter.list);
				selectIdx();
				
			} else {
				// With no entries, the list view takes the adapter and the empty text is shown
				// instead of the grid.
				gridView.setVisibility(View.GONE);
				listView.setAdapter(memoAdapter);
				listView.setVisibility(View.VISIBLE);
				emptyTv.setVisibility(View.VISIBLE);
				
				saveMemoListToMemory(memoAdapter.list);
				
			}
			
		} else {
			// Later pages carry the earlier entries in the result's list, so that list replaces
			// the adapter's list whole.
			memoAdapter.list = _bv.getFsInfos();
			memoAdapter.notifyDataSetChanged();
			
			saveMemoListToMemory(memoAdapter.list);
			selectIdx();
		}

		initActionIcon();
		
		// 30000 ms is 30 seconds since AWSMemo.lastUpdate.
		if (needToUpdate || (System.currentTimeMillis()-AWSMemo.lastUpdate>30000)) {
			onlineBrowse(ctx, browseToObject, null, false);
		}
	}
	
	/**
	 * Publishes the displayed list to the application. A null or empty list leaves the previous
	 * one in place.
	 */
	private void saveMemoListToMemory(List<FsInfo> list) {
		if (list!=null && list.size()>0) {
			((AWSMemo) getApplicationContext()).memoList=new LinkedList<FsInfo>();
			((AWSMemo) getApplicationContext()).memoList = list;
		}
	}

	/**
	 * Only an empty first search result, meaning an error message or a zero total at offset 0,
	 * switches to the empty text; other failures leave the current view as it is. For an empty
	 * list the hint is offered unless it is already showing.
	 */
	private void failBrowseDisplay(BrowseVo _bv) {
		setSupportProgressBarIndeterminateVisibility(false);
		
		if (memoAdapter!=null && memoAdapter.list!=null && memoAdapter.list.size()==0 && !popMsg.isShowing()) {
			addHelperFunction(((Activity)ctx).findViewById(R.id.add_menu));
		}

		if (_bv.getBrowseType() == BrowseToObject.BrowseType.Search) {
			String keywrord = _bv.getSearch().getName();
			
			if ((_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() <= 0) && _bv.getSearchOffset()==0) {
				browseVo = null;
				gridView.setVisibility(View.GONE);
				listView.setAdapter(memoAdapter);
				listView.setVisibility(View.GONE);
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requests a new token. On success the new config replaces apicfg and the listing reloads from
	 * the server; a failed login is left to the task's own handling.
	 */
	private void renewToken() {
		new RequestTokenTask(ctx, apicfg) {
			protected void loginFail() {
				super.loginFail();
				
			}

			protected void renewTokenSuccess(ApiConfig _apicfg) {
				super.renewTokenSuccess(_apicfg);

				apicfg = _apicfg;

				refreshData();
				
			}
		}.execute((Void) null);
	}

	/**
	 * Starts the capture screen for the given code, which also serves as the request code.
	 * PhotoPath is reset first so a path from an earlier capture is not reused.
	 */
	private void captureMemo(int which) {
		PhotoPath = null;
		Intent intent;
		long currentTimeMillis = System.currentTimeMillis();
		Date mDate = new Date(currentTimeMillis);

		switch (which) {
		case 0:
			Log.d(TAG, "Camera is pressed");

 			// Camera photos go into a folder named after the launcher label inside the public DCIM
 			// directory.
 			String externalStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + getString(R.string.launcher_name) + File.separator;
 			
			
			String path = new File(externalStoragePath).getAbsolutePath();
			if (path == null) {

				Toast toast = Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG);
				toast.show();

			} else {
				File dir = new File(path);
				dir.mkdirs();

				String fn = dateFormat.format(mDate) + ".jpg";
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String dirPath = dir.getPath();
				File photo = new File(dirPath, fn);
				// EXTRA_OUTPUT asks the camera to write to this file, so the result may carry no
				// data; onActivityResult then falls back to PhotoPath.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				PhotoPath = photo.getPath();
				startActivityForResult(intent, 0);
			}
			break;

		case 2:
			Log.d(TAG, "Audio is pressed");
			// A null audio root means external storage is not available, so a storage error toast
			// is shown instead.
			if (ExternalStorageHandler.getAdoRoot() == null) {

				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG);
				toast.show();

			} else {
				intent = new Intent();
				intent.setClass(this, AudioActivity.class);
				intent.putExtra("uploadFolder", uploadFolderId);
				startActivityForResult(intent, 2);
			}
			break;

		case 3:
			Log.d(TAG, "Note is pressed");
			if (ExternalStorageHandler.getNotRoot() == null) {
				Toast toast = Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG);
				toast.show();
			} else {
				intent = new Intent();
				intent.setClass(ctx, SkitchNoteActivity.class);
				startActivityForResult(intent, 3);
			}
			break;
			
		case 5:
			// Opens the system gallery picker; the chosen image's URI comes back in the result
			// data.
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Intent intent2 = new Intent(Intent.ACTION_PICK, uri);
            startActivityForResult(intent2, 5);
			break;
		}
	}

	/**
	 * Turns each capture result into an upload. A result is handled when it is OK and carries
	 * data, when it is OK from the camera (code 0) without data, or, for the camera, whenever its
	 * target file exists, whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        File file;
        UploadItem ui;

		// Reread so the upload uses the latest saved config.
		apicfg = AWSMemo.getApiCfg("0");
		if ((resultCode == RESULT_OK && (data != null || requestCode==0))
				|| (requestCode==0 && PhotoPath != null && (new File(PhotoPath).exists()))) {
				

				Uri currImageURI;
				String path;
				switch (requestCode) {
				case 0:

		            // A URI returned by the camera takes precedence over PhotoPath.
		            if (data!=null && data.getData()!=null) {
		                currImageURI = data.getData();
		                path = getRealPathFromURI(currImageURI, MediaStore.Images.ImageColumns.DATA);    // this path is the actual path of pic
		            } else {
		            	path = PhotoPath;
		            }
					if (apicfg==null || apicfg.userid==null || path==null || path.trim().length()==0) {
						Toast toast = Toast.makeText(ctx.getApplicationContext(),R.string.fail_msg, Toast.LENGTH_LONG);
						toast.show();
					} else {
						file = new File(path);
						
						// The file must exist, be writable and be a regular file, or a failure
						// toast is shown.
						if (!file.exists() || !file.canWrite() || !file.isFile()) {
							Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent intent = new Intent();
							intent.setClass(this, PhotoActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("photo", file.getAbsolutePath());
							// With hasSkitch the photo goes to PhotoActivity first and comes back
							// as request 4; otherwise it is queued at once as a camera upload.
							if (AWSMemo.hasSkitch) startActivityForResult(intent, 4);
							else {
								ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
										file.length(),
										UploadItem.UP_CAME,
										uploadFolderId, "");
								upload(ui);
							}
						}
					}
					break;	

				case 1:
					currImageURI = data.getData();
					path = getRealPathFromURI(currImageURI, MediaStore.Images.ImageColumns.DATA);    // this path is the actual path of pic

					file = new File(path);
					ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
							file.length(),
							UploadItem.UP_VIDEO,
							uploadFolderId, "");
					upload(ui);
					break;

				case 2:
					Bundle extras = data.getExtras();

					if (extras != null) {
						// The returned "fileuri" extra is the raw file path and "filerename" is
						// URL-encoded. An empty "filerename" falls back to the file's own name.
						String fname = extras.getString("fileuri");
						String filerename = extras.getString("filerename") == null ? null : URLDecoder.decode(extras.getString("filerename"));
						
						file = new File(fname);
						
						if (filerename == null
								|| filerename.trim().length() == 0) {
							filerename = file.getName();
						}
						ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), filerename,
								file.length(),
								UploadItem.UP_AUDI,
								uploadFolderId, "");
						upload(ui);

					}
					break;
				case 3:

					// A note result carries a URL-encoded path in fileuri, which is decoded before
					// use.
					extras = data.getExtras();
					if (extras != null) {
						String fname = URLDecoder.decode(extras
								.getString("fileuri"));
						file = new File(fname);
						ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
								file.length(),
								UploadItem.UP_NOTE,
								uploadFolderId, "");
						upload(ui);
					}
					break;

				// Request 4 is the PhotoActivity round trip started from cases 0 and 5; the
				// returned file is queued as a note upload.
				case 4:
					extras = data.getExtras();
					if (extras != null) {
						String fname = URLDecoder.decode(extras.getString("fileuri"));
						
						file = new File(fname);
						ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
								file.length(),
								UploadItem.UP_NOTE,
								uploadFolderId, "");
						upload(ui);
					}

					break;
					
				case 5:
					// A picked image passes the same path and file checks as a camera photo and
					// follows the same hasSkitch choice.
					if (data!=null && data.getData()!=null) {
		                currImageURI = data.getData();
		                path = getRealPathFromURI(currImageURI, MediaStore.Images.ImageColumns.DATA);
		            
						if (apicfg==null || apicfg.userid==null || path==null || path.trim().length()==0) {
							Toast toast = Toast.makeText(ctx.getApplicationContext(),R.string.fail_msg, Toast.LENGTH_LONG);
							toast.show();
						} else {
							file = new File(path);
							
							if (!file.exists() || !file.canWrite() || !file.isFile()) {
								Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG);
								toast.show();
							} else {
								Intent intent = new Intent();
								intent.setClass(this, PhotoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								intent.putExtra("photo", file.getAbsolutePath());
								if (AWSMemo.hasSkitch) startActivityForResult(intent, 4);
								else {
									ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), file.getName(),
											file.length(),
											UploadItem.UP_CAME,
											uploadFolderId, "");
									upload(ui);
								}
							}
						}
					}
				
					break;
				}
		}
	}

	
	/**
	 * Cancels the local upload task, stores the item in the upload queue stamped with its current
	 * attribute, and starts the upload service. It then marks the list for an update and reloads
	 * it from the server.
	 */
	private void upload(UploadItem ui) {
		if (utask != null && !utask.isCancelled()) {
			utask.cancel(true);
		}

		ui.attr = ui.getNowAttribute();
		UploadQueueHelper.insertUploadItem(getApplicationContext(), ui);

		setSupportProgressBarIndeterminateVisibility(true);

		Intent startIntent = new Intent(this, MemoListActivity.class);
		startIntent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
		startIntent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
		startIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
		startIntent.putExtra("fi.isbackup", "0");
		setSupportProgressBarIndeterminateVisibility(false);
		AWSMemo.startUpload();
		needToUpdate = true;
		refreshData();
		
	}

	public String getRealPathFromURI(Uri contentUri, String type) {
		String[] proj = { type };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		String path;
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else {
			path = contentUri.toString().replace("file:///", "/");
		}
		
		return path;
	}

	/**
	 * Reloads page 1 of the memo folder from the server; it does nothing before onCreate has built
	 * the request.
	 */
	public void refreshData() {
		if (browseToObject != null) {
			onlineBrowse(ctx, browseToObject, null, false);
		}
	}

	/**
	 * Writes the text as UTF-8 to fpath, replacing any existing file. It returns true only when
	 * both the write and the close succeed; failures are logged and return false.
	 */
	private boolean createNote(Context cnt, String fpath, String note) {
		boolean rtn = false;
		Writer output = null;
		try {
			output = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(fpath), "UTF8"));
			output.write(note);
			output.close();
			
			rtn = true;
			
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}

		Log.d(TAG, "Your file has been written:"+fpath);
		return rtn;
	 }
	
	@Override
	public void taskSuccess(Object tag, Object result) {

		// Cached results are always displayed.
		if (tag.equals("OfflineBrowseTask")) {
			successBrowseDisplay((BrowseVo)result);
		}else if (tag.equals("BrowseToTask")) {
			boolean needToReload = false;
			// The online result replaces the shown list only when fewer than two entries are shown, or the
			// result has fewer than two entries, or its second entry is neither a file nor a
			// folder, or that entry's id differs from the shown second entry. Otherwise the list
			// is left as is unless needToUpdate is set.
			if(browseVo==null || browseVo.getFsInfos()==null || browseVo.getFsInfos().size()==0) {
				needToReload = true;
			} else {
				if (result==null || ((BrowseVo)result).getFsInfos()==null || ((BrowseVo)result).getFsInfos()==null || ((BrowseVo)result).getFsInfos().size()<2 ||
					((BrowseVo)result).getFsInfos().get(1)==null || (((BrowseVo)result).getFsInfos().get(1).entryType!=FsInfo.EntryType.File && ((BrowseVo)result).getFsInfos().get(1).entryType!=FsInfo.EntryType.Folder) ||
					browseVo.getFsInfos().size()<2 || browseVo.getFsInfos().get(1)==null || !((BrowseVo)result).getFsInfos().get(1).id.equals(browseVo.getFsInfos().get(1).id)) {
					needToReload = true;
				}
			}
			
			// needToUpdate is cleared whether or not the result was shown, so a forced refresh
			// happens only once.
			if ((needToReload && result!=null) || needToUpdate) {
				needToUpdate = false;
				successBrowseDisplay((BrowseVo)result);
			} 
			needToUpdate = false;
		} 
	}

	@Override
	public void taskFail(Object tag) {
	}

	/**
	 * On any other task problem the hint is offered, the request is reset to page 1, and the
	 * listing is retried online.
	 */
	@Override
	public void taskOtherProblem(Object tag, Object result) {
		addHelperFunction(((Activity)ctx).findViewById(R.id.add_menu));
		
		browseToObject.setBrowsePaging(AWSMemo.fbPageEnable, 1, AWSMemo.fbPageSize);
		onlineBrowse(MemoListActivity.ctx, browseToObject, null, false);
	}

	/**
	 * For a failed online browse, the shown listing is marked as a general error with a total of
	 * 0. The token is dropped and the config saved so the old token is not reused, then the token
	 * is renewed; a successful renewal reloads the list.
	 */
	@Override
	public void authFail(Object tag, Object result) {
		 setSupportProgressBarIndeterminateVisibility(false);

		if (tag.equals("BrowseToTask")) {
			if (this.browseVo!=null) {
				this.browseVo.setFsInfos(((BrowseVo)result).getFsInfos());
				this.browseVo.setBrowseTotal(0);
				this.browseVo.setStatus(BrowseVo.BrowseStatus.GeneralErr);
				
				apicfg.token = null;
				
				// The config is saved under its own area id when that id is set and not "0",
				// otherwise under the default key "0".
				if (apicfg.areaid!=null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length()>0) {
					AWSMemo.saveApiCfg(apicfg.areaid, apicfg);
				} else {
					AWSMemo.saveApiCfg("0", apicfg);
				}
				
				this.browseVo.setErrMsg(MemoListActivity.ctx.getString(R.string.dialog_svr_err));
			}
			
			authFail(TAG, this.browseVo);

			renewToken();
			return;
		} 
	}

	@Override
	public void connectError(Object tag) {
	}

	@Override
	public void accountFreeze(Object tag) {
	}
	
	@Override
	public void accountOTP(Object tag) {
	}
	
	@Override
	public void accountOTPLock(Object tag) {
	}

	/**
	 * Reloads the cached listing in the shared task slot. needToUpdate is cleared first, so
	 * successBrowseDisplay goes online only if the last update is more than 30 seconds old.
	 */
	private void offlineBrowse() {
		needToUpdate = false;

		if (((AWSMemo) getApplicationContext()).singleTask!=null && !((AWSMemo) getApplicationContext()).singleTask.isCancelled()) ((AWSMemo) getApplicationContext()).singleTask.cancel(true);

		 ((AWSMemo) getApplicationContext()).singleTask = new OfflineBrowseTask(ctx, browseToObject, null, this) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				// Same spinner rule as in onResume: it shows only while the grid is empty.
				if (values[0] == 0 && (gridView == null || memoAdapter == null || memoAdapter.list == null || memoAdapter.list.size() == 0)) {
					setSupportProgressBarIndeterminateVisibility(true);
				} else {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}; ((AWSMemo) getApplicationContext()).singleTask.execute();
	}

    /**
     * Built with a Handler created as a field while the activity is constructed on the main
     * thread, so onChange runs on that thread and offlineBrowse can update views.
     */
    public class MemoObserver extends ContentObserver {

        public MemoObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
        	offlineBrowse();
        }
    }
	
	/**
	 * Registered for AWSMemo.UPLOADSTATUS in onResume and unregistered in onPause.
	 */
	private class UploadStatusBroadcastRecv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh happens only when the status equals the R.drawable.ic_uploading id (an
			// upload starts) and a connection is available.
			long upstatus = intent.getIntExtra("status", 0);
			if (upstatus == R.drawable.ic_uploading && AWSMemo.haveInternet()) {
				refreshData();
			}

		}
	}
	
	/**
	 * Registered for AWSMemo.UPLOADSERVICE. Each finished upload reloads the cached listing, which
	 * then decides whether to go online.
	 */
	private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			offlineBrowse();
		}
	};
	
	/**
	 * Action mode callback with OK and Cancel items, both always shown as actions. A click on
	 * either shows a toast naming the item and closes the bar.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			menu.add(android.R.string.ok)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(android.R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			return true;
		}
		
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
		
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Toast.makeText(MemoListActivity.this, "Got click: " + item,Toast.LENGTH_SHORT).show();
			mode.finish(); // Action picked, so close the CAB
			return true;
		}
		
		public void onDestroyActionMode(ActionMode mode) {
		}
	}


}
