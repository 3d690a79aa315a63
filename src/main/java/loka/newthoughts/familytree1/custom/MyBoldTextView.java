/*
 * A TextView that, from both the code constructor and the XML-inflation constructor, loads an
 * extra-bold font file from the app's assets and applies it whenever the load returns a typeface.
 */
package loka.newthoughts.familytree1.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyBoldTextView extends TextView {

    public MyBoldTextView(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-ExtraBold.ttf");
        if (font!=null)
            setTypeface(font);
    }

    public MyBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-ExtraBold.ttf");
        if (font!=null)
            setTypeface(font);
    }

}
