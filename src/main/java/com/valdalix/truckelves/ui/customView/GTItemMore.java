/*
 * Builds a row with a label on the left and a value on the right, both taken from XML attributes,
 * and lets callers react to taps on the value only. The constructor inflates the row layout into
 * itself, reads the text and pixel sizes from the styled attributes, then looks up the two text
 * views and fills them. Clicks reach the ValueClickListener only after setOnValueClickListener has
 * been called, because that is where the value view gets this row as its click handler.
 */
package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdalix.truckelves.R;

/**
 * 用于更多信息的展示和点击的条目。比较常用的方式：左侧是文字标签，右侧是属性值
 */
public class GTItemMore extends RelativeLayout implements View.OnClickListener {
    // 左侧文字标签
    public TextView labelView;
    // 右侧属性值
    public TextView valueView;

    public String label;
    public String value;

    public int labelTextSize;
    public int valueTextSize;

    public ValueClickListener valueClickListener;

    public GTItemMore(@NonNull Context context) {
        this(context,null);
    }

    public GTItemMore(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTItemMore(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gt_item_more,this,true);

        // A missing string attribute gives null, which shows as empty text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GTItemMore);
        label = typedArray.getString(R.styleable.GTItemMore_itemLabelText);
        value = typedArray.getString(R.styleable.GTItemMore_itemValueText);
        // Sizes come back in pixels, falling back to the defaultTextSize dimension when the
        // attribute is absent.
        labelTextSize = typedArray.getDimensionPixelOffset(R.styleable.GTItemMore_itemLabelSize,
                context.getResources().getDimensionPixelOffset(R.dimen.defaultTextSize));
        valueTextSize = typedArray.getDimensionPixelOffset(R.styleable.GTItemMore_itemValueSize,
                context.getResources().getDimensionPixelOffset(R.dimen.defaultTextSize));
        typedArray.recycle();

        labelView = findViewById(R.id.labelTv);
        valueView = findViewById(R.id.valueTv);

        labelView.setText(label);
        valueView.setText(value);
        // 如果自定义了字体大小，则按照自定义的设置。如果没有，则按照默认的尺寸
        labelView.setTextSize(labelTextSize / context.getResources().getDisplayMetrics().scaledDensity);
        valueView.setTextSize(valueTextSize / context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void onClick(View v) {
        if(valueClickListener!=null){
            // The row itself is passed, not the clicked view, so one listener can serve several
            // rows and tell them apart.
            valueClickListener.onValueClick(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the value view follows the enabled state; the label view is left as it is.
        valueView.setEnabled(enabled);
    }

    public void setOnValueClickListener(ValueClickListener valueClickListener) {
        this.valueClickListener = valueClickListener;
        valueView.setOnClickListener(this);
    }

    public void setValue(String value){
        this.value = value;
        valueView.setText(value);
    }

    public interface ValueClickListener {
        void onValueClick(GTItemMore gtItemMore);
    }
}
