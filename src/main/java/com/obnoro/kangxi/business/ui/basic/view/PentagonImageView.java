/*
 * Draws a radar-style pentagon chart. It draws a regular pentagon outline inscribed in a circle
 * whose radius is half the view's smaller side, four nested rings at 80%, 60%, 40% and 20% of that
 * size, and spokes from the centre to each vertex. Over these it draws a semi-transparent filled
 * pentagon whose vertices sit along the spokes at the fractions passed to setRatios. Colours and
 * stroke width come from styled attributes read at construction. onDraw recomputes the radius each
 * frame, then calls drawPentagonRing and drawPentagon, which share one Paint and reset its style
 * and colour before use.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnoro.kangxi.R;

/**
 * 	画五边形
 */
public class PentagonImageView extends ImageView {
	
	    /**
	     * Overwritten at the start of every onDraw, so the 200 default is never used for drawing.
	     */
	    private int radius = 200;   // 五边形外接圆半径
	    private int width = 0;      // 所占宽度
	    private int height = 0;     // 所占高度
	    
	    /**
	     * onDraw draws ringCount-1 rings, indexing its four-entry colour array from 0 to
	     * ringCount-2, so the array size matches the value 5.
	     */
	    private int ringCount = 5;  // 颜色圈数
		private int outlineColor = 0xFFFFFFFF;  // 外轮廓颜色
		private int innerColor1 = 0xFFFFFFFF;   // 颜色1
		private int innerColor2 = 0xFFFFFFFF;   // 颜色2
		private int innerColor3 = 0xFFFFFFFF;   // 颜色3
		private int innerColor4 = 0xFFFFFFFF;   // 颜色4
		
		private int strokeWidth = 2;    // 线宽（线条笔触粗细）
		private int lineColor = 0xFFFFFFFF; // 线条从中心至各顶点连线颜色

		private int fillColor = 0xFF6BE7EA;	// 填充色
		private int extraSize = 4;
		private int borderColor = 0xFF64B8FF;   // 比例五边形边框颜色
		
		private Context context;
		
		/**
		 * Shared by onDraw, drawPentagonRing and drawPentagon and kept between frames, so the
		 * stroke style, borderColor and strokeWidth left by drawPentagon are still set when the
		 * next onDraw starts.
		 */
		protected Paint paint = new Paint();
		
		// 比例
		private float ratio0;
		/**
		 * ratio0 to ratio4 belong to the top, right, lower-right, lower-left and left vertices;
		 * they start at 0, which collapses the filled pentagon onto the centre until setRatios is
		 * called.
		 */
		private float ratio1;
		private float ratio2;
		private float ratio3;
		private float ratio4;
		
		public PentagonImageView(Context context) {
			super(context);

			this.context = context;
		}

		public PentagonImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			// context must be assigned before setAttributes, which reads the styled attributes
			// through it.
			this.context = context;
			this.setAttributes(attrs);
		}

		public PentagonImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			this.context = context;
			this.setAttributes(attrs);
		}

	    /**
	     * 角度转为弧度
	     */
	    private float toRadians(int degree) {
	        // For example 36 gives 36·π/180 ≈ 0.628.
	        return (float) (degree * Math.PI / 180);
	    }

	    
	    /**
	     * 按比例画填充五边形及其边框
	     * @param canvas
	     */
	    private void drawPentagon(Canvas canvas) {

	    	// 36度对应的弧度
	        float angle72 = toRadians(36);
	        // 18度对应的弧度
	        double halfAngle = angle72 / 2.0F;
	        float cx = radius;
	        // The circumcircle centre is (radius, radius); originX = radius − radius·cos18° is the
	        // left vertex's x, e.g. about 7.3 for radius 150.
	        float centerPointCropsBottom = (float) (radius * Math.cos(halfAngle));
	        // 五边形最左侧顶点的x坐标
	        float originX = cx - centerPointCropsBottom;
	        
	        // Each point is centre + ratio·(outer vertex − centre), written through (1 − ratio):
	        // ratio 1 gives the outer vertex, 0 the centre. With radius 150 and ratio0 0.5, p1
	        // lands at (150, 75), halfway up the top spoke.
	        Float[] p1 = {(float) (radius * Math.cos(halfAngle) + originX), radius * (1.0F - ratio0)};
	        Float[] p2 = {(float) (radius * Math.cos(halfAngle) * 2.0 - radius * (1.0F - ratio1) * Math.cos(halfAngle) + originX), (float) (radius - radius * Math.sin(halfAngle) + radius * (1.0F - ratio1) * Math.sin(halfAngle))};

	        Float[] p3 = {(float) (radius * Math.cos(halfAngle) + radius * Math.sin(angle72) - radius * (1.0F - ratio2) * Math.sin(angle72) + originX), (float) (radius + radius * Math.cos(angle72) - radius * (1.0F - ratio2) * Math.cos(angle72))};
	        Float[] p4 = {(float) (radius * Math.cos(halfAngle) - radius * Math.sin(angle72) + radius * (1.0F - ratio3) * Math.sin(angle72) + originX), (float) (radius + radius * Math.cos(angle72) - radius * (1.0F - ratio3) * Math.cos(angle72))};
	        Float[] p5 = {(float) (radius * (1.0F - ratio4) * Math.cos(halfAngle) + originX), (float) (radius - radius * Math.sin(halfAngle) + radius * (1.0F - ratio4) * Math.sin(halfAngle))};

	        // p1-p5，按比例缩放后的顶点坐标
	        Float[][] pPoints ={p1,p2,p3,p4,p5};
	        
	        paint.setStyle(Style.FILL);
	        paint.setColor(fillColor);
	        // Set after setColor, which replaces the alpha; 178 of 255 gives about 70% opacity.
	        paint.setAlpha(178);
	        // 画五边形
	        Path p = new Path();
	        for(int i = 0; i < pPoints.length; i++){
	        	if(i == 0){
	        		p.moveTo(pPoints[i][0], pPoints[i][1]);
	        	} else {
	        		p.lineTo(pPoints[i][0], pPoints[i][1]);
	        	}
	        	if(i == (pPoints.length-1)){
	        		p.lineTo(pPoints[0][0], pPoints[0][1]);
	        	}
	        }
	        p.close();
	        canvas.drawPath(p,paint);
	        // The border is drawn after the fill in a separate pass, with the full borderColor
	        // alpha and strokeWidth.
	        paint.setStyle(Style.STROKE);
	        paint.setColor(borderColor);
	        paint.setStrokeWidth(strokeWidth);

	        for(int i = 0; i < pPoints.length; i++ ){
	        	if(i + 1 <= pPoints.length-1 ){
	        		// Edges run from each point to the next; the last iteration wraps from p5 back
	        		// to p1.
	        		canvas.drawLine(pPoints[i][0], pPoints[i][1], pPoints[i+1][0], pPoints[i+1][1], paint);
	        	} else if(i == pPoints.length-1 ){
	        		canvas.drawLine(pPoints[i][0], pPoints[i][1], pPoints[0][0], pPoints[0][1], paint);
	        	}
	        }
	    }
	    
	    /**
	     * Strokes a regular pentagon scaled about the centre by amount, using drawPentagon's
	     * vertex formulas with one fraction for all five vertices; its stroke width is whatever
	     * the caller left on paint.
	     */
	    private void drawPentagonRing(Canvas canvas,float amount,int color){
	        paint.setColor(color);
	        
	        float angle72 = toRadians(36);
	        double halfAngle = angle72 / 2.0F;
	        float cx = radius;
	        float centerPointCropsBottom = (float) (radius * Math.cos(halfAngle));
	        float originX = cx - centerPointCropsBottom;
	        
	        // p1-p5，各顶点坐标
	        Float[] p1 = {(float) (radius * Math.cos(halfAngle) + originX), radius * (1 - amount)};
	        Float[] p2 = {(float) (radius * Math.cos(halfAngle) * 2.0 - radius * (1 - amount) * Math.cos(halfAngle) + originX), (float) (radius - radius * Math.sin(halfAngle) + radius * (1 - amount) * Math.sin(halfAngle))};
	        Float[] p3 = {(float) (radius * Math.cos(halfAngle) + radius * Math.sin(angle72) - radius * (1 - amount) * Math.sin(angle72) + originX), (float) (radius + radius * Math.cos(angle72) - radius * (1 - amount) * Math.cos(angle72))};
	        Float[] p4 = {(float) (radius * Math.cos(halfAngle) - radius * Math.sin(angle72) + radius * (1 - amount) * Math.sin(angle72) + originX), (float) (radius + radius * Math.cos(angle72) - radius * (1 - amount) * Math.cos(angle72))};
	        Float[] p5 = {(float) (radius * (1 - amount) * Math.cos(halfAngle) + originX), (float) (radius - radius * Math.sin(halfAngle) + radius * (1 - amount) * Math.sin(halfAngle))};

	        Float[][] pPoints = {p1,p2,p3,p4,p5};
	        
	        paint.setStyle(Style.STROKE);
	        paint.setColor(color);
 
	        Path p = new Path();
	        for(int i = 0;i<pPoints.length;i++)
	        {
	        	if(i == 0)
	        	{
	        		p.moveTo(pPoints[i][0], pPoints[i][1]);
	        	}
	        	else
	        	{
	        		p.lineTo(pPoints[i][0], pPoints[i][1]);
	        	}
	        	
	        	if(i == (pPoints.length-1))
	        	{
	        		p.lineTo(pPoints[0][0], pPoints[0][1]);
	        	}
	        	
	        }
	        
	        p.close();
	        canvas.drawPath(p,paint);

	    }
	    
	    /**
	     * 设置属性
	     */
	    private void setAttributes(AttributeSet attrs) {

			TypedArray a = context
					.obtainStyledAttributes(
							attrs,
							R.styleable.pentagonimageview);
	    	
			// Each read keeps the field's current default when the attribute is absent from the
			// layout.
			outlineColor = a.getColor(0, outlineColor);
			innerColor1 = a.getColor(8, innerColor1);
			innerColor2 = a.getColor(9, innerColor2);
			innerColor3 = a.getColor(2, innerColor3);
			innerColor4 = a.getColor(1, innerColor4);
			
			strokeWidth = a.getDimensionPixelSize(4, strokeWidth);
			lineColor = a.getColor(3, lineColor);
			
			fillColor = a.getColor(7, fillColor);
			extraSize = a.getDimensionPixelSize(6, extraSize);
			borderColor = a.getColor(5, borderColor);

			// Must follow all reads, because the TypedArray is returned for reuse.
			a.recycle();
	    }
	    
	    /**
	     * Arguments map in order to the top, right, lower-right, lower-left and left vertices.
	     * Values of 1 or more become 0.99. Negative values pass through and place a vertex past
	     * the centre, on the opposite side.
	     */
	    public void setRatios(float f1,float f2,float f3,float f4,float f5) {
	    	if (f2 >= 1) {
				f2 = 0.99f;
			}
			if (f3 >= 1) {
				f3 = 0.99f;
			}
			if (f5 >= 1) {
				f5 = 0.99f;
			}
			if (f4 >= 1) {
				f4 = 0.99f;
			}
			if (f1 >= 1) {
				f1 = 0.99f;
			}
			
			ratio0 = f1;
			ratio1 = f2;
			ratio2 = f3;
			ratio3 = f4;
			ratio4 = f5;
			
			// Schedules a redraw so onDraw picks up the new ratios.
			super.invalidate();
	    }

	    /**
	     * Shapes are drawn in order: outline, rings, spokes, then the filled pentagon last so it
	     * covers them. ImageView's own onDraw is not called, so only these shapes appear.
	     */
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	// Before layout assigns a size there is nothing to draw, and a radius of 0 would
	    	// collapse every point.
	    	if(getWidth() == 0 || getHeight() == 0){
	    		return;
	    	}
	    	
	        /*
	         * 获取所占宽度与所占高度，并将五边形半径定为较小值的一半
	         */
			measure(0, 0);
	        this.width = getWidth();
	        this.height = getHeight();
	        // For example a 400×300 view gives radius 150. The pentagon spans the full 2·radius
	        // horizontally, with its top vertex at y 0 and its bottom edge near 1.81·radius, so it
	        // sits against the top edge.
	        radius = this.width < this.height ? this.width / 2 : this.height / 2;
	        
	        // 设置属性
			paint.setAntiAlias(true);
			paint.setStyle(Style.STROKE);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(outlineColor);
			
			// On the first frame this is the Paint default; after that it is the strokeWidth left
			// by drawPentagon. The rings are drawn with this width.
			float pStrokeWidth = paint.getStrokeWidth();
	        
	        // 以透明色填充画布
	    	canvas.drawARGB(0, 0, 0, 0);

	    	// angle72为36度对应的弧度，halfAngle为18度对应的弧度
	        float angle72 = toRadians(36);
	        double halfAngle = angle72 / 2.0F;
	        
	        // 计算五边形中心x坐标
	        float cx = radius;

	        // 五边形最左侧顶点的x坐标
	        float x1 = (float) (radius * Math.cos(halfAngle));
	        float originX = cx - x1;
	        
	        // Outer vertices start at the top (y 0) and go clockwise through right, lower right
	        // and lower left to left, in the same order used by drawPentagon.
	        Float[] p1 = {(float) (radius * Math.cos(halfAngle)) + originX, 0.0F};
	        Float[] p2 = {(float) (radius * Math.cos(halfAngle) * 2.0) + originX, (float) (radius - radius * Math.sin(halfAngle))};
	        Float[] p3 = {(float) (radius * Math.cos(halfAngle) + radius * Math.sin(angle72)) + originX, (float) (radius + radius * Math.cos(angle72))};
	        Float[] p4 = {(float) (radius * Math.cos(halfAngle) - radius * Math.sin(angle72) + originX), (float) (radius + radius * Math.cos(angle72))};
	        Float[] p5 = {originX + 0.0F, (float) (radius - radius * Math.sin(halfAngle))};
	        // 顶点数组
	        Float[][] pPoints = {p1, p2, p3, p4, p5};
	        
	        Path p = new Path();
	        for(int i = 0; i < pPoints.length; i++) {
	        	if(i == 0){
	        		p.moveTo(pPoints[i][0], pPoints[i][1]);
	        	} else {
	        		p.lineTo(pPoints[i][0], pPoints[i][1]);
	        	}
	        	if(i == (pPoints.length-1)) {
	        		p.lineTo(pPoints[0][0], pPoints[0][1]);
	        	}
	        }
	        p.close();
	        // 画外轮廓
	        paint.setStrokeWidth(4);
	        canvas.drawPath(p, paint);
			paint.setStrokeWidth(pStrokeWidth);
	    
	        Integer[] color = { innerColor1, innerColor2, innerColor3, innerColor4 };
	        // 循环画五边形
	        for (int i = ringCount - 1; i >= 1; i--) {
	            // With ringCount 5, amounts run 0.8, 0.6, 0.4, 0.2, so innerColor1 is the
	            // outermost ring and innerColor4 the innermost.
	            drawPentagonRing(canvas, i * 1.0f / ringCount, color[ringCount - i - 1]);
	        }
	        
	        Float[] centerPoint = {(float) (radius * Math.cos(halfAngle) + originX), (float) radius};
	        // A separate Paint keeps the spoke settings from disturbing the shared paint.
	        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        linePaint.setFilterBitmap(true);
	        linePaint.setDither(true);
	        linePaint.setStyle(Style.STROKE);
	        linePaint.setColor(lineColor);
	        linePaint.setStrokeWidth(strokeWidth);

			// 画正五边形中心至各顶点的连线
	        for(int i = 0; i < pPoints.length; i++ ) {
	        	Path linePath = new Path();
	        	linePath.moveTo(centerPoint[0], centerPoint[1]);
	        	linePath.lineTo(pPoints[i][0], pPoints[i][1]);
	        	linePath.close();
	        	canvas.drawPath(linePath, linePaint);
	        }

	        // 画比例五边形
	        drawPentagon(canvas);
	    }

	}
