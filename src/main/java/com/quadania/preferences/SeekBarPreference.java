/*
 * A dialog preference that edits one integer, or two when type is above 1, using seek bars over
 * minValue..maxValue. The constructor reads XML attributes that fix the range, the display format
 * and the optional second key. onCreateDialogView loads the saved values and builds the bars,
 * onProgressChanged tracks edits in primaryValue and secondaryValue, and onDialogClosed saves them
 * only on a positive result. Bars work in offsets from minValue, so progress 0 means minValue.
 */
package com.quadania.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadania.launcher.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Range attributes come from the app namespace and default to 0 and 20 when absent.
        minValue = attrs.getAttributeIntValue(APK_NS, "minValue", 0);
        maxValue = attrs.getAttributeIntValue(APK_NS, "maxValue", 20);

        // Type 1 gives a single slider; any larger value adds a second slider stored under
        // secondaryKey.
        type = attrs.getAttributeIntValue(APK_NS, "type", 1);
        secondaryKey = attrs.getAttributeValue(APK_NS, "secondaryKey");

        floating = attrs.getAttributeBooleanValue(APK_NS, "floating", false);
        percentage = attrs.getAttributeBooleanValue(APK_NS, "percentage", false);

        final int titleId = attrs.getAttributeResourceValue(APK_NS, "title", 0);
        final int secondaryTitleId = attrs.getAttributeResourceValue(APK_NS, "title2", 0);

        // defaultValue must reference an integer resource; getInteger with id 0 throws
        // Resources.NotFoundException.
        final int defaultValueId = attrs.getAttributeResourceValue(ANDROID_NS, "defaultValue", 0);
        final int secondaryDefaultValueId = attrs.getAttributeResourceValue(APK_NS, "defaultValue2", 0);
        defaultValue = context.getResources().getInteger(defaultValueId);

        // Titles and the second default are resolved only for the two-slider form; otherwise fixed
        // placeholders fill the final fields.
        if(type > 1) {
            title = context.getResources().getString(titleId);
            secondaryTitle = context.getResources().getString(secondaryTitleId);
            secondaryDefaultValue = context.getResources().getInteger(secondaryDefaultValueId);
        } else {
            title = "";
            secondaryTitle = "";
            secondaryDefaultValue = 5;
        }

    }

    @Override
    protected View onCreateDialogView() {
        // Reloaded on every dialog build, so moves left unsaved by a cancelled dialog are
        // discarded.
        primaryValue = this.getPersistedInt(defaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        if(type > 1) {
            // The second value is read straight from shared preferences, because DialogPreference
            // persists only its own key.
            secondaryValue = getSharedPreferences().getInt(secondaryKey, secondaryDefaultValue);
            view = inflater.inflate(R.layout.preference_seek_bar_preference_2, null);
        } else {
            secondaryValue = -1;
            view = inflater.inflate(R.layout.preference_seek_bar_preference, null);
        }

        String minLabel = Integer.toString(minValue);
        String maxLabel = Integer.toString(maxValue);

        if(floating) {
            // Floating mode treats stored ints as tenths, so a range of 0..20 is labelled "0.0"
            // and "2.0".
            minLabel = "" + (minValue / 10.0f);
            maxLabel = "" + (maxValue / 10.0f);
        }

        if(percentage) {
            minLabel += "%";
            maxLabel += "%";
        }

        ((TextView) view.findViewById(R.id.preference_seek_bar_pref_min_value)).setText(minLabel);
        ((TextView) view.findViewById(R.id.preference_seek_bar_pref_max_value)).setText(maxLabel);

        primarySeekBar = (SeekBar) view.findViewById(R.id.preference_seek_bar_pref_seek_bar);
        // The bar runs from 0 to max-min; for example, min 5 and max 20 give a max of 15, and a
        // stored value of 8 becomes progress 3.
        primarySeekBar.setMax(maxValue - minValue);

        primarySeekBar.setProgress(primaryValue - minValue);
        primarySeekBar.setOnSeekBarChangeListener(this);

        primaryCurrentValue = (TextView) view.findViewById(R.id.preference_seek_bar_pref_current_value);

        String label = Integer.toString(primaryValue);

        if (floating) {
            label = + (primaryValue / 10.0f) + "";
        }

        if (percentage) {
            label += "%";
        }

        primaryCurrentValue.setText(label);

        if(type > 1) {
            ((TextView) view.findViewById(R.id.preference_seek_bar_pref_min_value_2))
                    .setText(minLabel);
            ((TextView) view.findViewById(R.id.preference_seek_bar_pref_max_value_2))
                    .setText(maxLabel);

            secondarySeekBar = (SeekBar) view.findViewById(R.id.preference_seek_bar_pref_seek_bar_2);
            secondarySeekBar.setMax(maxValue - minValue);

            secondarySeekBar.setProgress(secondaryValue - minValue);
            secondarySeekBar.setOnSeekBarChangeListener(this);

            secondaryCurrentValue = (TextView) view.findViewById(R.id.preference_seek_bar_pref_current_value_2);

            label = Integer.toString(secondaryValue);

            if (floating) {
                label = (secondaryValue / 10.0f) + "";
            }

            if (percentage) {
                label += "%";
            }

            secondaryCurrentValue.setText(label);

            ((TextView) view.findViewById(R.id.preference_seek_bar_pref_title)).setText(title);
            ((TextView) view.findViewById(R.id.preference_seek_bar_pref_title_2))
                    .setText(secondaryTitle);
        } else {
            secondarySeekBar = null;
            secondaryCurrentValue = null;
        }

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // When shouldPersist is false neither value is saved, but the listener below is still
            // notified.
            if(shouldPersist()) {
                persistInt(primaryValue);
                if(type > 1) {
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    // The second value bypasses persistInt and is committed synchronously under
                    // its own key.
                    editor.putInt(secondaryKey, secondaryValue);
                    editor.commit();
                }
            }

            // Listeners receive only primaryValue; a change to the second slider is not reported.
            callChangeListener(primaryValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        String label;

        // Both bars share this listener, so the source bar decides which value and label to
        // update.
        if(seek.equals(primarySeekBar)) {
            // Progress is shifted back by minValue; with min 5, progress 3 yields 8.
            primaryValue = minValue + value;
            label = Integer.toString(primaryValue);

            if (floating) {
                label = ((primaryValue / 10.0f) + "");
            }

            if (percentage) {
                label += "%";
            }

            primaryCurrentValue.setText(label);
        } else if(seek.equals(secondarySeekBar)) {
            secondaryValue = minValue + value;
            label = Integer.toString(secondaryValue);

            if (floating) {
                label = ((secondaryValue / 10.0f) + "");
            }

            if (percentage) {
                label += "%";
            }

            secondaryCurrentValue.setText(label);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public void onStopTrackingTouch(SeekBar seek) {}

    private static final String APK_NS = "http://schemas.android.com/apk/res/com.quadania.launcher";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int minValue;
    private final int maxValue;
    private final int type;

    private final String title;
    private final String secondaryTitle;

    private final String secondaryKey;

    private final boolean floating;
    private final boolean percentage;

    private final int defaultValue;
    private final int secondaryDefaultValue;

    /**
     * Working values edited in the open dialog, written out only in onDialogClosed.
     */
    private int primaryValue;
    private int secondaryValue;

    private TextView primaryCurrentValue;
    private SeekBar primarySeekBar;

    private TextView secondaryCurrentValue;
    private SeekBar secondarySeekBar;
}
