/*
 * Feeds the icon picker's GridView: each cell is an ImageView whose drawable is found by resource
 * name in the resources of the package that the activity's loader names for that position. Count
 * and items are read from the activity's entry list on every call, so the grid follows that list
 * as it stands.
 */
package util;

import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadania.preferences.popupmenu.IconGridInterface;

/**
 * Grid adapter of the icon picker: one image per loaded entry, sized by the activity's icon size
 * and padding.
 */
public class IconAdapter extends BaseAdapter {

    private final IconGridInterface mActivity;

    public IconAdapter(IconGridInterface.LoadAppsTask task) {
        mActivity = IconGridInterface.LoadAppsTask.getActivity(task);
    }

    public int getCount() {
        return mActivity.entries.size();
    }

    public Object getItem(int position) {
        return mActivity.entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and padding, so only a new one is set up.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // A cell is the icon plus padding on both sides: an iconSize of 48 with an iconPadding
            // of 4 gives a 56 by 56 cell.
            final int size = mActivity.iconSize + 2 * mActivity.iconPadding;
            view = new ImageView(mActivity);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setPadding(mActivity.iconPadding, mActivity.iconPadding,
                    mActivity.iconPadding, mActivity.iconPadding);
        }
        final String entry = mActivity.entries.get(position);
        view.setContentDescription(entry);
        try {
            final Resources res = mActivity.getPackageManager().getResourcesForApplication(
                    mActivity.loader.getPackageName(position));
            view.setImageDrawable(res.getDrawable(
                    res.getIdentifier(mActivity.loader.getResource(entry), null, null), null));
        } catch (NameNotFoundException e) {
            // Clearing the drawable keeps a recycled cell from showing the icon it had before.
            view.setImageDrawable(null);
        }
        return view;
    }
}
