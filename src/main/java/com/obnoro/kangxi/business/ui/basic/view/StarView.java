/*
 * Shows a horizontal row of star images used as a rating display. XML attributes set the image
 * sizes, images, star count and an initial filled count. onFinishInflate builds the stars through
 * setStarNum, which fills the first defaultChoose of them. setCurrentNumber then repaints the
 * stars from a score: full stars for the integer part and at most one half star when the decimal
 * part is nonzero. The size and image setters only affect stars created by a later setStarNum
 * call.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;

public class StarView extends LinearLayout {
    /**
     * Passed straight into LayoutParams, so these are pixels; XML values read through getDimension
     * are converted to pixels as well.
     */
    private int imageWidth = 20;
    private int imageHeight = 20;
    private int defaultImageId = R.mipmap.icon_star_unable;
    private int halfImageId = R.mipmap.icon_star_able_half;
    private int clickImageId = R.mipmap.icon_star_able;
    private int horizontalMargin = 5;
    private int starNum = 5;
    /**
     * The number of stars shown with the clicked image when the row is first built.
     */
    private int defaultChoose = 3;
    
    private boolean clickable  = true;
    private StarItemClickListener starItemClickListener;

    /**
     * Both constructors need an AttributeSet. Stars are created only in onFinishInflate or by an
     * explicit setStarNum call.
     */
    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * 读取XML中的自定义属性
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        //读取自定义参数
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StarView, 0, 0);
        int typeNum = typedArray.getIndexCount();
        for (int i = 0; i < typeNum; i++) {
            int attr = typedArray.getIndex(i);
            // The cases are raw positions in the R.styleable.StarView array and must match its
            // order; any other index is ignored.
            switch (attr){
                case 1:
                    clickImageId = typedArray.getResourceId(attr,clickImageId);
                    break;
                case 2:
                    defaultImageId = typedArray.getResourceId(attr,defaultImageId);
                    break;
                case 5:
                    horizontalMargin = (int) typedArray.getDimension(attr,horizontalMargin);
                    break;
                case 3:
                    imageHeight = (int) typedArray.getDimension(attr,imageHeight);
                    break;
                case 4:
                    imageWidth = (int) typedArray.getDimension(attr,imageWidth);
                    break;
                case 6:
                    defaultChoose = typedArray.getInt(attr,defaultChoose);
                    break;
                case 7:
                    starNum = typedArray.getInt(attr,starNum);
                    break;
                case 0:
                    halfImageId = typedArray.getResourceId(attr,halfImageId);
                    break;
            }
        }
        typedArray.recycle();
    }

    /**
     * 设置控件中图片的宽度
     *
     * @param imageWidth
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 设置控件中图片的高度
     *
     * @param imageHeight
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * 设置未点击的默认图片
     *
     * @param imageId
     */
    public void setDefaultImageId(int imageId) {
        this.defaultImageId = imageId;
    }

    /**
     * 设置点击后的图片
     *
     * @param imageId
     */
    public void setClickImageId(int imageId) {
        this.clickImageId = imageId;
    }

    /**
     * 设置图片个数
     *
     * @param starNum
     */
    public void setStarNum(int starNum) {
        // A count of zero or less only logs a stack trace and carries on, so all stars are removed
        // and the loop adds none, leaving an empty row.
        if (starNum <= 0) {
            try {
                throw new Exception("设置的数据不能小于等于零");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        removeAllViews();
        for (int i = 0; i < starNum; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(this.imageWidth,this.imageHeight);
            // Margins sit on both sides, so neighboring stars are 2 * horizontalMargin apart, for
            // example 10 px with the default 5.
            layoutParams.leftMargin=horizontalMargin;
            layoutParams.rightMargin=horizontalMargin;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            imageView.setImageResource(defaultImageId);
        }
        // setCurrentChoose only fills as many stars as exist, so a defaultChoose larger than
        // starNum fills all of them.
        setCurrentChoose(defaultChoose);
    }

    /**
     * 设置当前已有的图片（使用一开始都不点击），并设置其为点击图片
     *
     * @param current
     */
    private void setCurrentChoose(int current) {
        // Does nothing when clickable is false.
        if (clickable) {
            for (int i = 0; i < current && i < getChildCount(); i++) {
                ((ImageView) getChildAt(i)).setImageResource(clickImageId);
            }
        }
    }

    public int getClickImageId() {
        return clickImageId;
    }

    public int getDefaultImageId() {
        return defaultImageId;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public StarItemClickListener getStarItemClickListener() {
        return starItemClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Builds the row after inflation using starNum from XML, or the default 5.
        setStarNum(starNum);
    }
    
    public void setCurrentNumber(double number){
        int starIndex = 0;
        int halfSign = 0;
        if(number ==0){
           // Zero resets every child star.
           for(int i=0;i<getChildCount();i++){
              ((ImageView) getChildAt(i)).setImageResource(defaultImageId);
           }
        }else {
            // Both parts come from the decimal string. 3.5 gives "3.5", which means three full
            // stars and a half star at index 3. 3.2 also yields a half star, since any nonzero
            // fraction digits count, while 4.0 gives halfSign 0 and four full stars.
            String string = String.valueOf(number);                     // 将分数转为字符串
            starIndex = Integer.parseInt(string.substring(0,string.indexOf(".")));  //截取需要显示的全星
            halfSign = Integer.parseInt(string.substring(string.indexOf(".")+1));    //截取需要显示的半星
            // The cap is the star count, so at the cap no half star is drawn at an index past the end.
            if(starIndex>=getChildCount()){
                // For example, 7.5 with five stars becomes five full stars. With no stars at all,
                // starIndex is 0 and nothing is drawn.
                starIndex = getChildCount();
                halfSign = 0;
            }
            for(int i=0;i<getChildCount();i++){
                ((ImageView) getChildAt(i)).setImageResource(i<starIndex ? clickImageId : defaultImageId);
            }
            // Stars past the full ones are reset above, so lowering the value clears the stars from
            // the previous higher value.
            if(halfSign!=0){
                ((ImageView) getChildAt(starIndex)).setImageResource(halfImageId);
            }
        }
    }
    

    /**
     * 设置控件的Item点击事件的接口回调
     *
     * @param mStarItemClickListener
     */
    public void setmStarItemClickListener(StarItemClickListener mStarItemClickListener) {
        // Stores the listener that getStarItemClickListener returns.
        this.starItemClickListener = mStarItemClickListener;
    }

    /**
     * Item点击事件的接口
     */
    public interface StarItemClickListener{

    }
}
