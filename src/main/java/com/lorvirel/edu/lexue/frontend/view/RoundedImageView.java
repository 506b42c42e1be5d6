/*
 * Draws the ImageView content through a clip path that is rebuilt in every onDraw from the current
 * size: either an oval, or a rectangle with mCornerRadius corners. When mBorderWidth is above 0,
 * it then strokes the same path as a border. Radius, border width and colour, and the oval flag
 * come from XML attributes in the three-argument constructor. The one-argument constructor keeps
 * the defaults, so there is no rounding and no border. When mOval is set, the radius is ignored.
 */
package com.lorvirel.edu.lexue.frontend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvirel.edu.lexue.frontend.dizi.R;

/**
 * 圆角图片：按圆角（或椭圆）裁剪后绘制，可带边框
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mOval = false;

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		// The TypedArray must be recycled after reading; its values are already copied into
		// fields.
		a.recycle();
	}

	/** 设置圆角半径（像素） */
	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		// 边框画在裁剪区域的边上
		if (mBorderWidth > 0) {
			// The border is drawn after restore, so it is not clipped. Its stroke straddles the
			// outline, so a 4 px border puts about 2 px inside it.
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mPath, mBorderPaint);
		}
	}
}
