package loka.newthoughts.familytree1.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's SemiBold font from assets, the lighter companion of MyBoldTextView. Both
 * constructors load it, so views inflated from XML and views created in code look alike.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-SemiBold.ttf");
        if (font!=null)
            setTypeface(font);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-SemiBold.ttf");
        if (font!=null)
            setTypeface(font);
    }

}
