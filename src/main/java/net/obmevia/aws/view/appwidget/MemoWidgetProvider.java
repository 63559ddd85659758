package net.obmevia.aws.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.view.navigate.MemoListActivity;

/**
 * Memo-list collection widget. Each widget id gets its own RemoteViews, with list rows supplied
 * through StackWidgetService.
 */
public class MemoWidgetProvider extends AppWidgetProvider {
	  private static final String TAG = "MemoWidgetProvider";
	  public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
	  public static String ACTION_WIDGET_SETTINGS = "ActionReceiverSettings";
	  public static String ACTION_WIDGET_ABOUT = "ActionReceiverAbout";
	  
	  private ApiConfig apicfg = null;
	  private Context ctx;
	  
	  @Override
	  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	      int[] appWidgetIds) {
	    Log.d("MemoWidgetProvider", "onUpdate");
	    ctx = context;

		  // Nothing is drawn until API config "0", account settings and a positive memo folder
		  // exist. Until then the widgets keep their old views, and super.onUpdate is not reached.
		  if ( AWSMemo.getApiCfg("0") == null || AWSMemo.accSetting==null || AWSMemo.accSetting.memoFolder <=0 ) {
			  return;
		  }
	    
	    for (int i = 0; i < appWidgetIds.length; i++) {
	      // Set up the intent that starts the StackWidgetService, which will
	      // provide the views for this collection.

	      RemoteViews rv = new RemoteViews(context.getPackageName(),
	          R.layout.memolist_widget);
	      
	      Intent intent = new Intent(context, StackWidgetService.class);
	      // Add the app widget ID to the intent extras.
	      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	     
	      // Intent equality ignores extras, so the widget id is folded into the data URI. Without
	      // it, all widgets would match one adapter intent and share one factory.
	      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	      
	      // Set up the RemoteViews object to use a RemoteViews adapter.
	      rv.setRemoteAdapter(appWidgetIds[i], R.id.memolist, intent);
	      // The empty view is displayed when the collection has no items. It
	      // should be a sibling of the collection view.
	      rv.setEmptyView(R.id.memolist, R.id.stackWidgetEmptyView);
	      // This section makes it possible for items to have individualized
	      // behavior. It does this by setting up a pending intent template. Individuals
	      // items need to provide a fillInIntent to create the final intent.
	      Intent titleIntent = new Intent(context, MemoListActivity.class);
	      titleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	      // Same reason for the click template. With request code 0 and FLAG_UPDATE_CURRENT,
	      // intents that differ only in extras map to one PendingIntent, and each widget would
	      // overwrite the others' id.
	      titleIntent.setData(Uri.parse("widgetid" + appWidgetIds[i]));
	      PendingIntent titlePendingIntent = PendingIntent.getActivity(context, 0,
	          titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	      rv.setPendingIntentTemplate(R.id.memolist, titlePendingIntent);
	      
	      appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
	    }
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	  }
	  
	  @Override
	  public void onDeleted(Context context, int[] appWidgetIds) {
	    Log.d("MemoWidgetProvider", "onDeleted");
	    final int N = appWidgetIds.length;
	  }
	  
	  @Override
	  public void onEnabled(Context context) {
	    Log.d("MemoWidgetProvider", "onEnabled");
	    PackageManager pm = context.getPackageManager();
	  }
	  
	  @Override
	  public void onDisabled(Context context) {
	    Log.d("MemoWidgetProvider", "onDisabled");
	    PackageManager pm = context.getPackageManager();
	  }
	  
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  // The three custom actions are only logged. Every other action goes to super, which
		  // dispatches to onUpdate, onDeleted, onEnabled and onDisabled.
		  if (intent.getAction().equals(ACTION_WIDGET_REFRESH)) {
			  Log.i("onReceive", ACTION_WIDGET_REFRESH);
		  } else if (intent.getAction().equals(ACTION_WIDGET_SETTINGS)) {
			  Log.i("onReceive", ACTION_WIDGET_SETTINGS);
		  } else if (intent.getAction().equals(ACTION_WIDGET_ABOUT)) {
			  Log.i("onReceive", ACTION_WIDGET_ABOUT);
		  } else {
			  super.onReceive(context, intent);
		  }
	  }
}
