/*
 * Combines a title, a SeekBar and a text view showing the current value into one layout configured
 * from XML attributes. The progress field mirrors the bar: setProgress and the bar's own change
 * callback both update it and the value text. The callback also forwards every change, and each
 * touch start and stop, to a ProgressListener if one is set. The instance state is a Bundle
 * holding the parent state under "super" and progress under "progress", which
 * onRestoreInstanceState reads back.
 */
package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdalix.truckelves.R;

/**
 * 自定义的SeekBar的布局，该布局包括了标题、滑条和数值。
 */
public class GTSeekBarLayout extends LinearLayout {
    public final TextView titleView;
    public final SeekBar seekBar;
    public final TextView valueView;

    public int progress;
    public String title;
    public int titleTextSize;
    public int valueTextSize;

    public ProgressListener progressListener;

    public GTSeekBarLayout(@NonNull Context context) {
        this(context, null);
    }

    public GTSeekBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTSeekBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Progress defaults to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GTSeekBarLayout);
        title = typedArray.getString(R.styleable.GTSeekBarLayout_seekTitleText);
        progress = typedArray.getInteger(R.styleable.GTSeekBarLayout_seekProgress, 0);
        // Missing size attributes fall back to the defaultTextSize dimension, in pixels.
        titleTextSize = typedArray.getDimensionPixelOffset(R.styleable.GTSeekBarLayout_seekTitleSize,
                context.getResources().getDimensionPixelOffset(R.dimen.defaultTextSize));
        valueTextSize = typedArray.getDimensionPixelOffset(R.styleable.GTSeekBarLayout_seekValueSize,
                context.getResources().getDimensionPixelOffset(R.dimen.defaultTextSize));
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gt_seekbar_layout, this, true);

        seekBar = findViewById(R.id.seekBar);
        titleView = findViewById(R.id.titleView);
        valueView = findViewById(R.id.tvValue);

        // Pixel sizes are turned into sp for setTextSize(float): 48 px at a scaledDensity of 3.0
        // becomes 16 sp.
        titleView.setTextSize(titleTextSize / context.getResources().getDisplayMetrics().scaledDensity);
        valueView.setTextSize(valueTextSize / context.getResources().getDisplayMetrics().scaledDensity);

        // The initial title and progress are applied before the bar's listener is attached, so
        // this first setProgress reports nothing to a ProgressListener.
        setTitle(title);
        setProgress(progress);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the field and value text in step with drags as well as with setProgress
                // calls, since seekBar.setProgress also lands here when the value changes.
                GTSeekBarLayout.this.progress = progress;
                valueView.setText(progress + "");

                if (progressListener != null) {
                    // fromUser tells drags apart from setProgress calls, which report false.
                    progressListener.onProgressChanged2(GTSeekBarLayout.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch2(GTSeekBarLayout.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch2(GTSeekBarLayout.this);
                }
            }
        });

    }

    public int getProgress(){
        return progress;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState; any other Parcelable fails
        // this cast.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Restoring goes through setProgress, so an attached ProgressListener can hear the
        // restored value as a non-user change.
        setProgress(bundle.getInt("progress"));
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superData = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // Only progress is saved here; the title and sizes come again from the XML attributes when
        // the view is rebuilt.
        bundle.putInt("progress", progress);
        bundle.putParcelable("super", superData);
        return bundle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is passed to the bar and the value text, not to the title.
        seekBar.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }

    public void setOnGTSeekbarChangeListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
        valueView.setText(progress + "");
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public interface ProgressListener {
        void onProgressChanged2(GTSeekBarLayout gtSeekBarLayout, int progress, boolean fromUser);

        void onStopTrackingTouch2(GTSeekBarLayout gtSeekBarLayout);

        void onStartTrackingTouch2(GTSeekBarLayout gtSeekBarLayout);
    }
}
