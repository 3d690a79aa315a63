package loka.newthoughts.familytree1.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A transparent overlay that draws one straight line from the source point to the destination
 * point, in this view's own coordinates. The caller sets the points and invalidates the view.
 */
public class LineDrawView extends View {

	private final Paint paint = new Paint();
	private int sourceX;
	private int sourceY;
	private int destinationX;
	private int destinationY;

	public LineDrawView(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
	}

	public void setSourcePoint(int x, int y) {
		sourceX = x;
		sourceY = y;
	}

	public void setDestinationPoint(int x, int y) {
		destinationX = x;
		destinationY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(sourceX, sourceY, destinationX, destinationY, paint);
	}
}
