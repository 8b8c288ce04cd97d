/*
 * Lets the user pick an icon entry from the package named in the "package" extra. The "type" extra
 * chooses AppsLoader or ShortcutsLoader, and a background task loads the entries. The entries are
 * shown in an auto-fitting grid, and the chosen resource and package are returned. Every exit goes
 * through finishWithResult, which reports RESULT_CANCELED unless both strings are non-empty;
 * pausing the activity also cancels it.
 */
package com.quadania.preferences.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.quadania.launcher.R;

import java.util.ArrayList;

import util.AppLoader;
import util.AppsLoader;
import util.IconAdapter;
import util.ShortcutsLoader;

public class IconGridInterface extends Activity implements AdapterView.OnItemClickListener {

	String packageName;
	
	float density;
	
	public AppLoader loader;
	
	ProgressBar progressBar;
	GridView gridView;

	public int iconSize;
	public int iconPadding;
	
	public ArrayList<String> entries;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		packageName = intent.getStringExtra("package");
		
		String title = intent.getStringExtra("title");
	
		String type = intent.getStringExtra("type");
		
		// Any type other than "apps", including a missing extra, selects ShortcutsLoader.
		if(type != null && type.equals("apps")) {
			loader = new AppsLoader();
		} else {
			loader = new ShortcutsLoader();
		}
		
		// Without a package the activity cancels immediately, before any layout is built.
		if(packageName == null || packageName.isEmpty()) {
			this.finishWithResult(null, null);
			return;
		}

		if(title != null && !title.isEmpty())
			setTitle(title);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(inflater.inflate(R.layout.icon_selector, null));

		Resources res = getResources();

		density = res.getDisplayMetrics().density;

		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		gridView = (GridView) findViewById(android.R.id.list);

		iconSize = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
					
		// Padding is one sixth of the icon size; a 48px icon gives 8px padding and a 64px column
		// width.
		iconPadding = Math.round(iconSize / 6.0f);

		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(iconSize + 2 * iconPadding);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setScrollingCacheEnabled(true);
				
		// Loading runs off the main thread; the grid is filled only in onPostExecute.
		new LoadAppsTask().execute();

	}

	public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute.
		 */
		protected boolean succeeded = false;

		protected LoadAppsTask() {}

		// Gives code outside this class access to the activity that owns the task
		public static IconGridInterface getActivity(LoadAppsTask task) {
			return task.outerActivity();
		}

		@Override
		protected Void doInBackground(Void... nothing) {
			// Runs on the worker thread; entries stays unassigned when loading fails.
			succeeded = loader.load(IconGridInterface.this.getPackageManager(), packageName);
			
			if(succeeded) {
				entries = loader.getEntries();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {

			// A failed or empty load cancels the picker instead of showing an empty grid.
			if(!succeeded || entries == null || entries.size() == 0) {
				IconGridInterface.this.finishWithResult(null, null);
				return;
			}
			
			progressBar.setVisibility(View.INVISIBLE);

			// The adapter is given the task itself, not the activity.
			IconAdapter adapter = new IconAdapter(LoadAppsTask.this);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(IconGridInterface.this);
		}

		private IconGridInterface outerActivity() {
			return IconGridInterface.this;
		}
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View v,
			int which, long id) {

		// The resource is looked up from the clicked entry's string, while the package is looked
		// up by position.
		this.finishWithResult(loader.getResource(entries.get(which)), loader.getPackageName(which));

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Any pause ends the picker with RESULT_CANCELED, even if no icon was chosen.
		this.finishWithResult(null, null);
		this.finish();
	}

	protected void finishWithResult(String resource, String packageName) {
		// RESULT_OK carries the "package" and "resource" extras only when both are non-empty.
		if(resource == null || resource.isEmpty() || packageName == null || packageName.isEmpty()) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK, new Intent().putExtra("package", packageName).putExtra("resource", resource));
		}
		
		this.finish();
	}
}
