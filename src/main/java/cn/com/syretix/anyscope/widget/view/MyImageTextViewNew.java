/*
 * Builds a vertical, centred column with an image above a line of centred text, both read once
 * from the layout's styled attributes in the constructor; this class offers no way to change
 * either afterwards.
 */
package cn.com.syretix.anyscope.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syretix.anyscope.R;

/**
 * A clickable picture with a word under it; both come from the layout (imageSrc, imageText).
 */
public class MyImageTextViewNew extends LinearLayout {
    public MyImageTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyImageTextViewNew);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(a.getResourceId(R.styleable.MyImageTextViewNew_imageSrc, 0));
        TextView textView = new TextView(context);
        textView.setText(a.getString(R.styleable.MyImageTextViewNew_imageText));
        textView.setGravity(Gravity.CENTER);
        // Both attributes are copied into the views before recycle, because the TypedArray must
        // not be read after it is recycled.
        a.recycle();
        addView(imageView);
        addView(textView);
    }
}
