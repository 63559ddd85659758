/*
 * Shows the items of the application's shared play list in a swipeable full-screen gallery,
 * starting at the shared play index, and lets the user share, edit, delete, open or play the
 * selected item. onCreate checks the stored API configuration and builds an AWSGallery subclass.
 * Each selection change in that gallery updates the shared index, the current FsInfo, the date
 * label and the options menu. onResume checks again that the configured user matches the first
 * device account of the expected type. From the menu, the user can share the item through a
 * per-type intent and a mail task, or edit it: the edited file is renamed and queued for upload
 * when its editor returns. The application object owns the play list, index and MediaPlayer that
 * this activity reads, advances, stops and releases.
 */
package net.obmevia.aws.view.present;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.AWSGallery;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.GetAdvancedSharecodeTask;
import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.MailFsInfoTask;
import net.obmevia.aws.ansytask.SendToReEditTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.PhotoActivity;
import net.obmevia.aws.view.capture.SkitchNoteActivity;
import net.obmevia.aws.view.navigate.MemoListActivity;
import net.obmevia.aws.view.navigate.PreviewGalleryViewAdapter;
import net.obmevia.utility.ShareCodeTransfer;

/**
 * Receives share-code results through AsynTaskListener; only taskSuccess does anything with them.
 */
public class FilePreviewActivity extends SherlockActivity implements AsynTaskListener {

    private static final String TAG = "FilePreviewActivity";

    /**
     * Request codes passed to startActivityForResult for the note and photo editors;
     * onActivityResult switches on them to find which editor returned.
     */
    private static final int REQUESTCODE_NOTE = 3;
    private static final int REQUESTCODE_ADDPICTURE = 4;
    
    SharedPreferences mPrefs;
    private AWSGallery myGallery01;
    /**
     * Adapter over appCtx.playList; its list is indexed by gallery position, and the remove task
     * and the mail share read items from it by that position.
     */
    public PreviewGalleryViewAdapter gba;
    private Context ctx;

    public AWSMemo appCtx;
    public Intent shareIntent = null;

    private LinearLayout myGallery01Contaner;
    /**
     * Item at the current selection; set by onSelectionChange and musicPlayBack, read by
     * shareFunction, downloadNOpenFunction and the date label.
     */
    private FsInfo fi;
    /**
     * Starts as the area "0" configuration, may be replaced by the intent's "area" in onCreate,
     * and is reset to "0" by onActivityResult and shareFunction.
     */
    private ApiConfig apicfg = null;

    private int viewPosition = 0;
    private int startToHiddenTimer = 0;

    private Handler mHandler = new Handler();

    private SendToReEditTask sendToReEdeditTask;
    private GetAdvancedSharecodeResponse thisFolderData;
    /**
     * The "a" field adds an AM/PM marker and "hh" is the 12-hour clock, so the date label reads as
     * a 12-hour time with its marker.
     */
    private DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd a hh:mm");

    private GetShareCodeTask getShareCodeTask = null;
    /**
     * Kept so that choosing a new share target cancels a mail task still running from an earlier
     * choice.
     */
    private MailFsInfoTask mailShareTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // window features must be requested before super.onCreate
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature((long) Window.FEATURE_PROGRESS);
        // ctx is this activity; the gallery subclass below casts it to Activity and
        // SherlockActivity to reach views and the menu.
        ctx = this;
        appCtx = (AWSMemo) this.getApplicationContext();
        // Missing configuration, a blank user id or token, or no download interface finishes the
        // activity, because every later request needs them.
        this.apicfg = AWSMemo.getApiCfg("0");
        if (this.apicfg == null
                || (this.apicfg.userid == null || this.apicfg.userid.trim()
                        .length() == 0)
                || (this.apicfg.token == null || this.apicfg.token.trim()
                        .length() == 0)
                || AWSMemo.downloadInterface == null)
            finish();

        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setIcon(R.drawable.app_icon);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.s_preview);
        
        // The spinner stays hidden until a mail task or an upload turns it on.
        this.setSupportProgressBarIndeterminateVisibility(false);
        // The gallery subclass keeps the shared play index in step with the selection, moves one
        // item per fling, and opens a full preview on a quick double tap.
        myGallery01 = new AWSGallery(ctx) {
            // Time of the last finger lift; a press that follows it quickly counts as a double
            // tap.
            long systemTime = 0L;
            // Fling speed in pixels per second that counts as a fast swipe; recomputed from 20 dp
            // at each selection change.
            int FLINGTHRESHOLD = 0;
            // Every programmatic selection jumps without animation and then runs the selection
            // bookkeeping. As a result, the initial setSelection in onCreate also fills fi and the
            // date label.
            @Override
            public void setSelection(int i) {
                super.setSelection(i, false);
                onSelectionChange();
            }

            // Copies the selected position into appCtx.playIdx. When that index is valid it takes
            // the new item as fi and stops and releases the shared player, so audio from the
            // previous item does not keep playing.
            private void onSelectionChange() {
                appCtx.playIdx = myGallery01.getSelectedItemPosition();
                if (appCtx != null
                        && appCtx.playList != null
                        && appCtx.playList.size() > 0
                        && (appCtx.playIdx >= 0 && appCtx.playList.size() > appCtx.playIdx)) {
                    fi = appCtx.playList.get(appCtx.playIdx);
                    if (appCtx.mp != null) {
                        appCtx.mp.stop();
                        appCtx.mp.release();
                        appCtx.mp = null;
                    }
                }

                gba.mBusy = false;
                Activity activity = (Activity) ctx;
                if (activity.findViewById(R.id.memodate) != null) {
                    // The label starts with a space and the date is appended to it. With no usable
                    // timestamp it shows only the space.
                    String lastModifyDateDisp = " ";
                    try {
                        long dateLong = 0;
                        // The first non-blank timestamp wins, in this order: last write, then
                        // creation, then last access. A non-numeric value or a null fi throws, the
                        // empty catch swallows it, and the label stays blank.
                        if (fi.attribute != null
                                && fi.attribute.getLastwritetime() != null
                                && fi.attribute.getLastwritetime().trim()
                                        .length() > 0)
                            dateLong = Long
                                    .valueOf(fi.attribute.getLastwritetime());
                        else if (fi.attribute != null
                                && fi.attribute.getCreationtime() != null
                                && fi.attribute.getCreationtime().trim()
                                        .length() > 0)
                            dateLong = Long
                                    .valueOf(fi.attribute.getCreationtime());
                        else if (fi.attribute != null
                                && fi.attribute.getLastaccesstime() != null
                                && fi.attribute.getLastaccesstime()
                                        .trim().length() > 0)
                            dateLong = Long
                                    .valueOf(fi.attribute
                                            .getLastaccesstime());

                        if (dateLong > 0) {
                            // Timestamps are in seconds and Date wants milliseconds. For example,
                            // a stored value of "90" becomes 90000 ms; the product is computed in
                            // long because dateLong is long.
                            Date mDate = new Date(1000 * dateLong);
                            lastModifyDateDisp += dateFormat
                                    .format(mDate);
                        }

                    } catch (Exception ex) {
                    }
                    ((TextView) activity.findViewById(R.id.memodate))
                            .setText(lastModifyDateDisp);
                }
                
                // Converts 20 dp to pixels with rounding. At density 1.5 that is (int)(30 + 0.5) =
                // 30; at density 2.0 it is (int)(40.5) = 40.
                final float scale = this.getResources().getDisplayMetrics().density;
                FLINGTHRESHOLD = (int) (20 * scale + 0.5f);
                
                ((SherlockActivity)ctx).invalidateOptionsMenu();
                
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                return false;
            }
            
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY) {
                if((velocityX) > FLINGTHRESHOLD) {
                    if(appCtx.playIdx> 0){
                        appCtx.playIdx--;
                        myGallery01.setSelection(appCtx.playIdx);
                    }
                }else if (velocityX < -FLINGTHRESHOLD) {
                    if(appCtx.playIdx+1 < myGallery01.getCount()){
                        appCtx.playIdx++;
                        myGallery01.setSelection(appCtx.playIdx);
                    }
                }else if(velocityX> 0f){
                    if(appCtx.playIdx> 0){
                        appCtx.playIdx--;
                        myGallery01.setSelection(appCtx.playIdx);
                    }
                } else{
                    if(appCtx.playIdx+1 < myGallery01.getCount()){
                        appCtx.playIdx++;
                        myGallery01.setSelection(appCtx.playIdx);
                    }
                }
                
                onSelectionChange();
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                FsInfo fs = gba.list.get(this.getSelectedItemPosition());
                if (fs.display.toLowerCase().endsWith(".jpg")
                        || fs.display.toLowerCase().endsWith(".png")
                        || fs.display.toLowerCase().endsWith(".gif")
                        || fs.display.toLowerCase().endsWith(".bmp")
                        || fs.display.toLowerCase().endsWith(".txt")) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // a second tap shortly after the last one opens the full preview
                        if(System.currentTimeMillis()-systemTime<170){
                            Intent intent = null;
                            if (fs.display.toLowerCase().endsWith(".jpg")
                                    || fs.display.toLowerCase().endsWith(".png")
                                    || fs.display.toLowerCase().endsWith(".gif")
                                    || fs.display.toLowerCase().endsWith(".bmp")){
                                intent = new Intent(ctx, PhotoPreviewActivity.class);
                            } else if (fs.display.toLowerCase().endsWith(".txt")) {
                                intent = new Intent(ctx, TextPreviewActivity.class);
                            }
                            
                            // Opens only when fsize is above 1. It passes the gallery position as
                            // "idx", and REORDER_TO_FRONT brings an existing preview activity
                            // forward instead of stacking a new one.
                            if (fs.fsize>1&& intent!=null) {
                                intent.putExtra("idx",
                                        this.getSelectedItemPosition());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                ctx.startActivity(intent);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        systemTime  = System.currentTimeMillis();
                        break;
                    }
                }
                
                // Every touch is still handed to the base gallery, so dragging and flinging keep
                // working alongside the double-tap check.
                return super.onTouchEvent(event);
            }
        };
        myGallery01
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
        myGallery01.setAnimation(null);
        myGallery01.setSpacing(20);
        myGallery01.setCanDoubleTab(false);
        myGallery01.setCanPinch(false);
        myGallery01Contaner = (LinearLayout) findViewById(R.id.myGallery01Contaner);
        // A non-blank "area" extra switches to that area's configuration before the adapter is
        // built; a blank or absent extra keeps area "0".
        String area = getIntent().getStringExtra("area");
        if (area != null && area.trim().length() > 0)
            this.apicfg = AWSMemo.getApiCfg(area);

        gba = new PreviewGalleryViewAdapter(ctx,
                R.layout.s_preview_gallery, appCtx.playList, apicfg);
        myGallery01.setAdapter(gba);
        myGallery01Contaner.addView(myGallery01);
        myGallery01.setSelection(appCtx.playIdx);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appCtx = (AWSMemo) this.getApplicationContext();
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am
                .getAccountsByType("com.teltario.account.webstorage");
        if ((this.apicfg == null
                || this.apicfg.userid == null
                || this.apicfg.userid.trim().length() == 0
                || this.apicfg.token == null
                || this.apicfg.token.trim().length() == 0 || AWSMemo.downloadInterface == null)
                || (accounts == null || accounts.length == 0)
                || !accounts[0].name.equals(this.apicfg.userid)
                || AWSMemo.logoutflg) {
            finish();
            return;
        }

        // Refreshes the screen size that AWSGallery keeps in static fields.
        switchSpaceDisplay();

        if (this.findViewById(R.id.subtitle) != null) {
            // Shows the part of the user id before the first "@". For example, "ann@host" shows
            // "ann"; an id with no "@" is shown whole.
            String userName = apicfg.userid.split("@")[0];
            ((TextView) this.findViewById(R.id.subtitle)).setText(userName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.memo_menu, menu);

        MenuItem item = menu
                .findItem(R.id.menu_item_share_action_provider_overflow);

        ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();

        // Share targets from these packages are ignored by the listener below: nothing is sent to
        // them.
        List<String> blockPackageList = new ArrayList<String>();
        blockPackageList.add(this.getApplicationInfo().packageName);
        blockPackageList.add("com.ecareme.asuswebstorage");
        blockPackageList.add(this.getApplicationInfo().packageName);

        Intent _shareIntent = new Intent(Intent.ACTION_SEND);

        // Re-reads the selection so the share intent matches the item that is showing.
        appCtx.playIdx = myGallery01.getSelectedItemPosition();

        // With an empty list, an index out of range or a blank name, the share intent is left
        // without a type or subject.
        if (appCtx.playList != null
                && appCtx.playList.size() > appCtx.playIdx
                && appCtx.playIdx >= 0
                && appCtx.playList.get(appCtx.playIdx) != null
                && appCtx.playList.get(appCtx.playIdx).display != null
                && appCtx.playList.get(appCtx.playIdx).display.trim().length() > 0) {

            if (appCtx.playList
                    .get(appCtx.playIdx).display.trim().toLowerCase()
                    .endsWith(".jpg")) {
                shareProvider.setShareHistoryFileName("image_share_history.xml");
                _shareIntent.setType("image/jpeg");
                _shareIntent
                        .putExtra(
                                Intent.EXTRA_SUBJECT,
                                String.format(
                                        this.getString(R.string.navigate_share_mailtitle),
                                        this.apicfg.userid));
            } else if (appCtx.playList
                    .get(appCtx.playIdx).display.trim().toLowerCase()
                    .endsWith(".aac")
                    || appCtx.playList
                            .get(appCtx.playIdx).display.trim().toLowerCase()
                            .endsWith(".mp3")) {
                // Edit is hidden for audio, since the edit task's downloadfinish only opens an
                // editor for .jpg and .txt.
                if (menu.findItem(R.id.menu_edit) != null)
                    menu.findItem(R.id.menu_edit).setVisible(false);
                shareProvider.setShareHistoryFileName("audio_share_history.xml");
                _shareIntent.setType("audio/*");
                _shareIntent
                        .putExtra(
                                Intent.EXTRA_SUBJECT,
                                String.format(
                                        this.getString(R.string.navigate_share_mailtitle),
                                        this.apicfg.userid));
            } else {
                shareProvider.setShareHistoryFileName("text_share_history.xml");
                _shareIntent.setType("text/plain");
                _shareIntent
                        .putExtra(
                                Intent.EXTRA_SUBJECT,
                                String.format(
                                        this.getString(R.string.navigate_share_mailtitle),
                                        this.apicfg.userid));
            }
        }

        shareProvider.setShareIntent(_shareIntent);

        // A target from a blocked package gets nothing. For any other target, a MailFsInfoTask is
        // built for the selected adapter item and given the chosen intent.
        shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source,
                    Intent intent) {
                if (blockPackageList.contains(intent.getComponent().getPackageName())) return true;

                if (mailShareTask != null && !mailShareTask.isCancelled()) {
                    mailShareTask.cancel(true);
                    mailShareTask = null;
                }
                
                appCtx.playIdx = myGallery01.getSelectedItemPosition();
                
                mailShareTask = new MailFsInfoTask(ctx, apicfg,
                        gba.list.get(appCtx.playIdx), intent) {
                    @Override
                    protected void onCancelled() {
                        setSupportProgressBarIndeterminateVisibility(false);
                    }

                    // A progress value of 0 shows the spinner; any other value hides it.
                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        if (values[0] == 0)
                            setSupportProgressBarIndeterminateVisibility(true);
                        else
                            setSupportProgressBarIndeterminateVisibility(false);
                    }
                };
                mailShareTask.execute((Void) null);

                return true;
            }
        });

        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        
        if (item.getItemId() == android.R.id.home) {
            this.backFunction(null);
        } else if (item.getItemId() == R.id.logout_menu) {

            new AlertDialog.Builder(FilePreviewActivity.this)
                    .setMessage(R.string.dialog_really_logout)
                    .setPositiveButton(R.string.dialog_really_logout_yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    AWSMemo.logoutAndThenLogin(FilePreviewActivity.this);
                                }
                            })
                    .setNegativeButton(R.string.dialog_really_logout_no, null)
                    .show();

        }
        else if (item.getItemId() == R.id.menu_edit) {

            // An edit task still running from an earlier tap is cancelled before the new one
            // starts.
            if (sendToReEdeditTask != null && !sendToReEdeditTask.isCancelled())
                sendToReEdeditTask.cancel(true);
            
            sendToReEdeditTask = new SendToReEditTask(FilePreviewActivity.this, apicfg,
                    appCtx.playList.get(myGallery01
                            .getSelectedItemPosition())) {
                @Override
                protected void downloadfinish(FsInfo fi, File f) {
                    super.downloadfinish(fi, f);
                    Intent intent = new Intent();
                    if(fi.display.toLowerCase().endsWith(".jpg")){
                        intent.setClass(FilePreviewActivity.this, PhotoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("photo", f.getAbsolutePath());
                        FilePreviewActivity.this.startActivityForResult(intent, REQUESTCODE_ADDPICTURE);
                    }else if(fi.display.toLowerCase().endsWith(".txt")){
                        Intent i = new Intent();
                        i.setClass(FilePreviewActivity.this, SkitchNoteActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("note", f.getAbsolutePath());
                        FilePreviewActivity.this.startActivityForResult(i, REQUESTCODE_NOTE);
                    }
                }
            };
            sendToReEdeditTask.execute();

        } else if (item.getItemId() == R.id.menu_del) {
            FsInfo info = appCtx.playList.get(myGallery01
                    .getSelectedItemPosition());
            // The remove dialog gets the current gallery position, which FileRemoveTask then acts
            // on.
            showRemoveDialog(ctx, apicfg, gba,
                    myGallery01.getSelectedItemPosition());

        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onDestroy() {
        Log.d("PreviewActivity", "onDestory");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appCtx.mp != null) {
            if (this.findViewById(R.id.musicPlayerIcon) != null)
                ((ImageView) this.findViewById(R.id.musicPlayerIcon))
                        .setImageResource(gba.stopIcon);
            appCtx.mp.stop();
            appCtx.mp.release();
            appCtx.mp = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (appCtx.mp != null) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
            }
        } else {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backFunction(null);
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return returnValue;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	        this.getSupportActionBar().setIcon(R.drawable.app_icon);
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        apicfg = AWSMemo.getApiCfg("0");
        if (  resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                case REQUESTCODE_NOTE: {
                    Bundle uriExtra = data.getExtras();
                    if (uriExtra != null) {
                        // Decodes the "fileuri" extra and renames the file with a "re-" prefix in
                        // the same folder, for example /x/memo.txt to /x/re-memo.txt. The renamed
                        // file is then queued as an upload.
                        File f = new File(URLDecoder.decode(uriExtra.getString("fileuri")));
                        File ref = new File(f.getParent(), "re-" + f.getName());
                        f.renameTo(ref);
                        UploadItem ui = new UploadItem(apicfg.userid,
                                ref.getAbsolutePath(), ref.getName(),
                                ref.length(), UploadItem.UP_NOTE,
                                AWSMemo.getAccSetting(AWSMemo.getApiCfg("0").userid).memoFolder,
                                "");

                        upload(ui);
                    }
                }
                    break;
                case REQUESTCODE_ADDPICTURE: {
                    Bundle datas = data.getExtras();
                    if (datas != null) {
                        // Same steps as the note case, including the UP_NOTE type and the "re-"
                        // rename, applied to the edited photo.
                        File f = new File(URLDecoder.decode(datas.getString("fileuri")));
                        File ref = new File(f.getParent(), "re-" + f.getName());
                        f.renameTo(ref);
                        UploadItem ui = new UploadItem(apicfg.userid,
                                ref.getAbsolutePath(), ref.getName(),
                                ref.length(), UploadItem.UP_NOTE,
                                AWSMemo.getAccSetting(AWSMemo.getApiCfg("0").userid).memoFolder,
                                "");

                        upload(ui);
                    }
                }
                    break;
                }
            }
        }
    }
	
	
	
    /**
     * Cancel does nothing, and OK runs FileRemoveTask on the given position. When the task
     * finishes, the memo list is flagged for a refresh. If the adapter list is then empty, the
     * preview closes, since nothing is left to show.
     */
    private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
            final PreviewGalleryViewAdapter gba, final int position) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);

        b.setMessage(R.string.long_click_delete);
        b.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        b.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        FileRemoveTask frt = new FileRemoveTask(ctx, apicfg,
                                gba, position) {
                            @Override
                            protected void onFinish() {
                                super.onFinish();
                                //通知MemoList 更新列表
                                MemoListActivity.needToUpdate = true;
                                if(gba.list==null|| gba.list.size()==0)
                                    backFunction(null);
                            };
                        };

                        frt.execute();

                    }
                });
        b.create().show();
    }

    private void showPreviewDirection() {
    }

    private void hiddenPreviewDirection() {

    }

    /**
     * Reuses the shared player by stopping and resetting it, or creates one if none exists. The
     * prepared listener starts playback, so a caller still has to set a data source and prepare
     * the player.
     */
    private void initPlayer() {
        if (appCtx.mp != null) {
            appCtx.mp.stop();
            appCtx.mp.reset();
        } else {
            appCtx.mp = new MediaPlayer();
        }

        appCtx.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }

        });

        // Resets the play icon, then stops and resets the player in separate try blocks so that a
        // failure in one still lets the other run. Returning true marks the error as handled, so
        // the completion listener is not called.
        appCtx.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                if (findViewById(R.id.musicPlayerIcon) != null)
                    ((ImageView) findViewById(R.id.musicPlayerIcon))
                            .setImageResource(gba.stopIcon);

                try {
                    mp.stop();
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                try {
                    mp.reset();
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
                gba.notifyDataSetChanged();
                return true;
            }

        });

        appCtx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // When playback ends on its own, the player is released the same way the stop
                // button releases it.
                FilePreviewActivity.this.musicStop(null);
            }
        });
    }

    // Button Function
    public void shareFunction(View v) {

        if (fi != null) {
            if (fi.id != null) {
                apicfg = AWSMemo.getApiCfg("0");
                new GetAdvancedSharecodeTask(this, apicfg, false, fi.id, this)
                        .execute();
            }
        }
    }

    public void downloadNOpenFunction(View v) {
        if (fi != null) {
            // fi.id and fi.fileUploadTime must parse as longs; otherwise Long.valueOf throws
            // NumberFormatException before the task is created.
            DownloadAndOpenTask d = new DownloadAndOpenTask(ctx,
                    ((AWSMemo) getApplicationContext()).playArea, apicfg,
                    Long.valueOf(fi.id), fi.display, fi.fsize,
                    Long.valueOf(fi.fileUploadTime));
            d.execute();
        }
    }

    public void downloadToFunction(View v) {
    }

    /**
     * same as press back
     * 
     * @param v
     */
    public void backFunction(View v) {
        this.finish();
        // Called right after finish, so the closing transition plays with no animation.
        this.overridePendingTransition(0, 0);
    }

    public void musicStop(View v) {
        if (appCtx.mp != null) {
            appCtx.mp.stop();
            appCtx.mp.release();
            appCtx.mp = null;

            // Redraws the gallery so the adapter can update the play or stop icon.
            gba.notifyDataSetChanged();
        }
    }

    /**
     * Items from the upload queue carry negative ids. Multiplying by -1 gives the queue row, for
     * example "-12" becomes 12, and that row's local file is played. Any other item is streamed
     * from the web relay URL built from the play area's token, the session id and the file id.
     */
    public void musicPlayBack(View v) {
        fi = appCtx.playList.get(myGallery01.getSelectedItemPosition());
        String url;
        if(fi.isUploadQItem){
            UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(fi.id)*-1);
            url = "file://"+ui.path;
        }else{
            ApiConfig apicfg = AWSMemo.getApiCfg(String.valueOf(((AWSMemo) getApplicationContext()).playArea));
            url = "https://"+apicfg.webRelay+"/webrelay/directdownload/" + apicfg.token
                    + "/?dis=" + ApiCookies.sid + "&fi=" +fi.id+ "&pv=0";
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int posIdx = fi.display.lastIndexOf(".");
        String suffix = fi.display.substring(posIdx + 1).toLowerCase();
        Uri playRui = Uri.parse(url);
        intent.setDataAndType(playRui, "audio/"+ suffix);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setDataAndType(playRui, "audio/*");
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "No activity for audio: " + e.getMessage());
            }
        }
    }

    /**
     * Stores the current display width and height in AWSGallery's static fields.
     */
    private void switchSpaceDisplay() {
        WindowManager wm = ((Activity) ctx).getWindowManager();
        Display display = wm.getDefaultDisplay();
        AWSGallery.screenWidth = display.getWidth();
        AWSGallery.screenHeight = display.getHeight();
    }

    @Override
    public void taskSuccess(Object tag, Object result) {
        if (tag.equals("GetAdvancedSharecodeTask")) {
            thisFolderData = (GetAdvancedSharecodeResponse) result;
            this.sendShare(thisFolderData);
        }

    }

    /**
     * The failure, authentication, connection and account-state callbacks below do nothing, so
     * those outcomes of a share-code request end without any message.
     */
    @Override
    public void taskFail(Object tag) {

    }

    @Override
    public void authFail(Object tag, Object result) {

    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {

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

    private void sendShare(GetAdvancedSharecodeResponse thisFolderData) {

        String newline = "\n";
        ShareCodeTransfer sct = new ShareCodeTransfer();
        Locale l = Locale.getDefault();

        String shareCode = thisFolderData.getSharecode();
        String URL = AWSMemo.getApiCfg("0").navigat!= null
                && AWSMemo.getApiCfg("0").navigat.trim().length() > 0 ? "https://"
                + AWSMemo.getApiCfg("0").navigat
                + "/navigate/s/"
                + shareCode
                : this.getString(R.string.sharelink).trim()
                        .length() > 0 ? this.getString(R.string.sharelink)
                        + shareCode
                        : "https://www.share.example/navigate/s/"
                                + shareCode;

        Uri shareUri = Uri.parse(URL);

        String textContent = String.format(
                this.ctx.getString(R.string.share_mailbody), this.apicfg.userid);
        // The body is the formatted greeting with the user id, a space, a newline, then the
        // formatted link line and a final newline.
        String mhtmlTextContent = textContent
                + " "
                + newline
                + String.format(
                        this.ctx.getString(R.string.share_mailbody_link),
                        URL) + newline;

        Intent sendIntent = new Intent(Intent.ACTION_SEND, shareUri);
        sendIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        String.format(
                                this.ctx.getString(R.string.navigate_share_mailtitle),
                                this.apicfg.userid));
        sendIntent.setType("text/plain");

        final List<ResolveInfo> matches = ctx.getPackageManager()
                .queryIntentActivities(sendIntent, 0);

        sendIntent.putExtra(Intent.EXTRA_TEXT, mhtmlTextContent);

        // Starts the send intent directly, with no chooser, as plain text that carries the subject
        // and the body.
        this.ctx.startActivity(sendIntent);

    }

    public String getRealPathFromURI(Uri contentUri, String col) {
        String[] proj = { col };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        String path = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(col);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } else {
            path = contentUri.toString().replace("file:///", "/");
        }
        
        return path;
    }

    private void upload(UploadItem ui) {
        // Stamps the item's attributes and replaces the folder given to the UploadItem constructor
        // with AWSMemo.getMemoFolder().
        ui.attr = ui.getNowAttribute();
        ui.uploadFolder = AWSMemo.getMemoFolder();
        
        // 寫入 Queue
        UploadQueueHelper.insertUploadItem(this.getApplicationContext(), ui);
        this.setSupportProgressBarIndeterminateVisibility(true);

        AWSMemo.addInitData = false;
        // The queued item is uploaded by the application-level uploader, and the preview closes.
        AWSMemo.startUpload();
        finish();
    }
    
}
