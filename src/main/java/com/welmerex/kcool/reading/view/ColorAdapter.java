/*
 * Adapter for the reader's style selectors, built for one of four kinds chosen by adapterType:
 * underline colour, strike-through colour, highlight colour or line width. initialize fills two
 * parallel arrays once. intResId holds the string labels shown in the cells, and intResValue holds
 * the value each cell stands for, which is a colour resource id for the colour kinds and a plain
 * number for the width kind. The item count and getItem come from intResValue and the labels come
 * from intResId at the same index, so both arrays must stay the same length. Views are recycled
 * through an ItemHolder, and the final item gets a fixed-width label and a different marker image.
 */
package com.welmerex.kcool.reading.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;

public class ColorAdapter extends BaseAdapter
{
	/**
	 * Adapter type codes passed to the constructor; any other value leaves both arrays null.
	 */
	public static final int UNDER_LINE_COLOR_ADAPTER = 1;
	public static final int DELETE_LINE_COLOR_ADAPTER = 2;
	public static final int HIGH_LIGHT_LINE_ADAPTER = 3;
	public static final int LINE_WIDTH_ADAPTER = 4;
	
	private Context mContext;
	private int[] intResId = null;
	private int[] intResValue = null;
	private int mAdapterType;
	/**
	 * Base width of the last item's label, multiplied by the display's scaledDensity in getView.
	 */
	static public final int ITEM_WIDTH = 55;
	
	int mGalleryMidItemBackground;
	int mGalleryRightItemBackground;
	
	public ColorAdapter(Context c, int adapterType)
	{
		mContext = c;
		mGalleryMidItemBackground = R.drawable.reader_reading_mode_set_line_width_middle;
		mGalleryRightItemBackground = R.drawable.reader_reading_mode_set_line_width_right;
		mAdapterType = adapterType;
		initialize();
	}

	public int getAdapterType()
	{
		return mAdapterType;
	}

	/**
	 * Chooses the arrays by mAdapterType and is called only from the constructor, so the kind
	 * cannot change afterwards.
	 */
	private void initialize()
	{
		switch(mAdapterType)
		{
			case UNDER_LINE_COLOR_ADAPTER:
			{
				//下划线
				initializeUnderLineRes();
				break;
			}
			case DELETE_LINE_COLOR_ADAPTER:
			{
				//删除线
				initializeDeleteLineRes();
				break;
			}
			case HIGH_LIGHT_LINE_ADAPTER:
			{
				//高亮
				initializeHighLightRes();
				break;
			}
			case LINE_WIDTH_ADAPTER:
			{
				initializeLineWidthRes();
				break;
			}
		}
	}

	private void initializeLineWidthRes()
	{
		intResId = new int[]{
				R.string.reader_reading_mode_paint_line_width_value_1,
				R.string.reader_reading_mode_paint_line_width_value_2,
				R.string.reader_reading_mode_paint_line_width_value_3,
				R.string.reader_reading_mode_paint_line_width_value_4,
				R.string.reader_reading_mode_paint_line_width_value_5,
				R.string.reader_reading_mode_paint_line_width_value_6,
				R.string.reader_reading_mode_paint_line_width_value_7,
				R.string.reader_reading_mode_paint_line_width_value_8,
				R.string.reader_reading_mode_paint_line_width_value_9,
				R.string.reader_reading_mode_paint_line_width_value_10,
				R.string.reader_reading_mode_paint_line_width_value_15};
		
		// These are raw widths, not resource ids; the eleventh label pairs with 15, so the values
		// jump from 10 to 15.
		intResValue = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15};
	}

	private void initializeHighLightRes()
	{
		intResId = new int[]{R.string.reader_reading_mode_color_value_yellow,
				R.string.reader_reading_mode_color_value_green,
                R.string.reader_reading_mode_color_value_blue,
                R.string.reader_reading_mode_color_value_pink,
                R.string.reader_reading_mode_color_value_purple};
        // Unlike the width kind, these are colour resource ids that callers must resolve, and the
        // five labels pair by index with these five colours.
        intResValue = new int[]{
                R.color.reader_reading_mode_highlight_selector_color_value_yellow,
                R.color.reader_reading_mode_highlight_selector_color_value_green,
                R.color.reader_reading_mode_highlight_selector_color_value_blue,
                R.color.reader_reading_mode_highlight_selector_color_value_pink,
                R.color.reader_reading_mode_highlight_selector_color_value_purple};
	}
	
	private void initializeDeleteLineRes()
	{
		intResId = new int[]{R.string.reader_reading_mode_color_value_red,
                R.string.reader_reading_mode_color_value_green,
                R.string.reader_reading_mode_color_value_blue,
                R.string.reader_reading_mode_color_value_saffron_yellow,
                R.string.reader_reading_mode_color_value_purple};
		intResValue = new int[]{R.color.reader_reading_mode_line_selector_color_value_red,
				R.color.reader_reading_mode_line_selector_color_value_green,
				R.color.reader_reading_mode_line_selector_color_value_blue,
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow,
				R.color.reader_reading_mode_line_selector_color_value_purple};
	}
	
	/**
	 * Same labels and colours as the strike-through kind, in the same order.
	 */
	private void initializeUnderLineRes()
	{
		intResId = new int[]{R.string.reader_reading_mode_color_value_red,
                R.string.reader_reading_mode_color_value_green,
                R.string.reader_reading_mode_color_value_blue,
                R.string.reader_reading_mode_color_value_saffron_yellow,
                R.string.reader_reading_mode_color_value_purple};
		intResValue = new int[]{R.color.reader_reading_mode_line_selector_color_value_red,
				R.color.reader_reading_mode_line_selector_color_value_green,
				R.color.reader_reading_mode_line_selector_color_value_blue,
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow,
				R.color.reader_reading_mode_line_selector_color_value_purple};
	}

	public int getCount()
	{
		return intResValue.length;
	}

	public Object getItem(int position)
	{
		// Returns the value, boxed as an Integer, rather than the label.
		return intResValue[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View v, ViewGroup parent)
    {
		// Returns no view when the arrays were never filled or are empty.
		if(intResValue == null || intResValue.length == 0)
		{
			return null;
		}
		
		ItemHolder itemHolder = null;
        if (v == null) 
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reader_reading_mode_selector_grid_adapter_item, null);
            itemHolder = new ItemHolder();
            itemHolder.mTextView = (TextView) v.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_text);
            itemHolder.mImageView = (ImageView)v.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_image);
            itemHolder.mRightImageView = (ImageView)v.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_rectangle_image);
            // Keeps the inflated label's original layout params so a recycled view that last
            // showed the final item can be restored.
            itemHolder.mTextLayoutParams = itemHolder.mTextView.getLayoutParams();
            v.setTag(itemHolder);
        }
        else
        {
        	itemHolder = (ItemHolder)v.getTag();
        }

        String text = v.getContext().getResources().getString(intResId[position]);
        if(text == null) text = "";
        itemHolder.mTextView.setText(text);
        //last item: widen the text and show the right rectangle image
        if(position == intResId.length - 1)
        {
        	if(mContext != null)
        	{
	        	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	        	float density = dm.scaledDensity;
	        	// Example: at a scaledDensity of 2.0 the label becomes 110 px wide, with a wrapped
	        	// height.
	        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(ITEM_WIDTH * density), LinearLayout.LayoutParams.WRAP_CONTENT);
	        	itemHolder.mTextView.setLayoutParams(layoutParams);
        	}
        	itemHolder.mImageView.setVisibility(View.GONE);
            itemHolder.mRightImageView.setVisibility(View.VISIBLE);
        }
        else
        {
        	// Every position other than the last resets the params and images, because a recycled
        	// view may come from the last position with its wider label and swapped images.
        	itemHolder.mTextView.setLayoutParams(itemHolder.mTextLayoutParams);
        	itemHolder.mImageView.setVisibility(View.VISIBLE);
            itemHolder.mRightImageView.setVisibility(View.GONE);
        }
        
        return v;
    }
	
	private class ItemHolder
	{
		ImageView mImageView;
		TextView mTextView;
		ImageView mRightImageView;
		ViewGroup.LayoutParams mTextLayoutParams;
	}
	
	/**
	 * Returns the adapter's own array rather than a copy, so a caller's edits change what the
	 * adapter shows.
	 */
	public int[] getResValueArray()
	{
		return intResValue;
	}
	
	/**
	 * Clamps only the upper end, so any index at or past the last position returns the last value;
	 * for the width kind, index 20 becomes 10 and returns 15, and a null array returns 0.
	 */
	public int getResValueItem(int index)
	{
		if(intResValue == null)
		{
			return 0;
		}
		if(index >= intResValue.length - 1)
		{
			index = intResValue.length - 1;
		}
		return intResValue[index];
	}
}
