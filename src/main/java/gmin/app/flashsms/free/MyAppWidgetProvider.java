package gmin.app.flashsms.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.config.ConfigStore;

/**
 * The home-screen widget: shows app_ico while the run state is on, app_ico2 while it is off.
 */
public class MyAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        boolean on = "1".equals(ConfigStore.getParam(context, context.getString(R.string.appCfg_runState)));
        views.setImageViewResource(R.id.rdr_iv, on ? R.drawable.app_ico : R.drawable.app_ico2);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
