package net.obmevia.aws.view.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the memo widget's collection (MemoWidgetProvider binds R.id.memolist to it).
 */
public class StackWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}
}
