/*
 * Draws a round usage gauge: a filled outer disc with a ring outline, a pie wedge starting at 12
 * o'clock sized by the used-to-total ratio, an inner disc covering the middle of the wedge so only
 * a band shows, and a centred percent label. setProgress turns the two counts into a percentage
 * and a sweep angle and asks for a redraw. onDraw recomputes the radii, bounds and centre from the
 * current size on every pass. It then paints the layers in a fixed order, each covering the one
 * before, using paints built once in the constructors from theme colours.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.text.DecimalFormat;

public class HomeSdcardProgressView extends View {
    
    private int defaultSizeRes = R.dimen.home_progress_size ;
    
    private int percentTextSizeRes = R.dimen.home_progress_percent_size ;
    
    //单位 %
    private int symbolTextSizeRes = R.dimen.home_progress_symbol_size ;
    
    private int textColorRes = R.color.home_progress_text ;
    
    private int fillColorRes = R.color.float_center_text_style2 ;
    
    private int progressColorRes = R.color.home_progress ;
    
    private int strokeColorRes =  R.color.home_progress_stroke ;
    
    private int ringColorRes =   R.color.home_progress_ring ;
    
    private int ringWidthRes =  R.dimen.home_progress_ring_width ;
    
    private TextPaint percentPaint ;
    
    private TextPaint symbolPaint ;
    
    private Paint arcPaint ;
    
    private Paint strokePaint ;
    
    private Paint fillPaint ;
    
    private int progressColor ;
    
    private int textColor ;
    
    /**
     * Arc length in degrees, 360 for a full disk; used * 360 / all.
     */
    private float sweepAngle ;
    
    /**
     * Used share on a 0 to 100 scale, shown by drawPercentText.
     */
    private float percent ;
    
    private int radius ;
    
    private RectF bounds ;
    
    private PointF center ;
    
    private int outerRadius ;
    
    private int innerRadius ;
    
    
    public HomeSdcardProgressView(Context context) {
        super(context);
        initPaints() ;
    }

    public HomeSdcardProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints() ;
    }

    public HomeSdcardProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initPaints() ;
    }
    
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    
    private int resolvePixelSize(int resdimen ) {
        return getContext().getResources().getDimensionPixelSize(resdimen) ; 
    }
    
    /**
     * Each constructor calls this, so the paints exist before any draw, and colours come from the
     * theme manager at construction time.
     */
    private void initPaints() {
        progressColor = FexApplication.getInstance().getThemeManager().getColor(progressColorRes) ;
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        arcPaint.setStyle(Paint.Style.FILL) ;
        arcPaint.setColor(progressColor) ;
        
        textColor = FexApplication.getInstance().getThemeManager().getColor(textColorRes) ;
        percentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG) ;
        percentPaint.setColor(textColor) ;
        percentPaint.setTextSize(resolvePixelSize(percentTextSizeRes)) ;
        
        symbolPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG) ;
        symbolPaint.setColor(textColor); 
        symbolPaint.setTextSize(resolvePixelSize(symbolTextSizeRes)) ;
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        fillPaint.setStyle(Paint.Style.FILL) ;
        fillPaint.setColor(FexApplication.getInstance().getThemeManager().getColor(fillColorRes)) ;
        // 250 of 255 keeps the discs nearly opaque, so the inner disc hides the centre of the
        // wedge.
        fillPaint.setAlpha(250) ;
        
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        strokePaint.setStyle(Paint.Style.STROKE) ;
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(FexApplication.getInstance().getThemeManager().getColor(strokeColorRes)) ;
        strokePaint.setAlpha(250) ;
    }
    
    private void drawProgressArc(Canvas canvas) {
        arcPaint.setColor(progressColor);
        // Starting at -90 degrees puts the wedge's start at the top. useCenter true draws a filled
        // pie slice, and drawInnerRing later hides its middle. The colour is set on every draw so
        // setProgressColor takes effect on the next redraw, though that setter does not request
        // one itself.
        canvas.drawArc(bounds, -90, sweepAngle, true, arcPaint) ;
    }
    
    private void drawOuterRing(Canvas canvas) {
        // strokePaint is shared with drawInnerRing, so width and colour are reset on each call
        // rather than kept from construction.
        strokePaint.setStrokeWidth(2) ;
        canvas.drawCircle(center.x, center.y, outerRadius, fillPaint) ;
        strokePaint.setColor(FexApplication.getInstance().getThemeManager().getColor(ringColorRes)) ;
        canvas.drawCircle(center.x, center.y, outerRadius, strokePaint) ;
    }
    
    private void drawInnerRing(Canvas canvas) {
        strokePaint.setStrokeWidth(1) ;
        canvas.drawCircle(center.x, center.y, innerRadius, fillPaint);
        strokePaint.setColor(FexApplication.getInstance().getThemeManager().getColor(strokeColorRes)) ;
        canvas.drawCircle(center.x, center.y, innerRadius, strokePaint);
    }
    
    private void drawPercentText(Canvas canvas) {
        StringBuffer content = new StringBuffer() ;
        
        // A tiny non-zero share shows as 0.01 instead of rounding to 0. Above 10 the share is
        // rounded to a whole number, so 42.7 shows as 43. Otherwise "#.##" keeps up to two
        // decimals, so 3.456 shows as 3.46.
        if(percent > 0 && percent <= 0.01F) {
            content.append(0.01F);
        } else {
            String tmp = decimalFormat.format(percent);
            if(percent > 10 ){
                tmp = String.valueOf(Math.round(percent));
            } 
            content.append(tmp);
        }
        
        
        // ascent is negative, so this offsets the baseline to centre the glyph box vertically on
        // center.y.
        float y = (percentPaint.descent()-percentPaint.ascent())/2 - percentPaint.descent() ;
        
        // Half the combined width of number and "%", so the pair is centred as one unit and "%"
        // starts where the number ends.
        float x = (percentPaint.measureText(content.toString()) + symbolPaint.measureText("%"))/2 ;
        canvas.drawText(content.toString(), center.x - x, center.y+y,percentPaint);
        canvas.drawText("%", center.x - x + percentPaint.measureText(content.toString()), center.y+y,symbolPaint) ;
    }
    
    public void setProgress(long used , long all) {
        // Zero or negative usage shows 0 %, but the sweep below is still computed from the raw
        // ratio. For example, used 3 and all 4 give percent 75 and sweep 270.
        if(used <= 0 ) {
            percent = 0 ;
        } else {
            percent = used * 1.0F/all *100 ;
        }
        sweepAngle = used * 1.0F/all * 360 ;
        
        // postInvalidate allows this setter to be called from a non-UI thread.
        postInvalidate();
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT) ;
        
        // The radius is half the shorter side, so the circles fit inside a non-square view.
        if(getWidth() > getHeight()) {
            radius = getHeight()/2 ;
        } else {
            radius = getWidth()/2 ;
        }
        
        outerRadius = radius ;
        // The inner disc is smaller by half the ring width. For example, radius 100 and ring width
        // 20 px give inner 90, leaving a 10 px band of wedge visible.
        innerRadius = radius - resolvePixelSize(ringWidthRes)/2 ;
        
        // The arc uses the full view rectangle while the circles use the radius, so they line up
        // only when the view is square.
        bounds = new RectF(0,0, getWidth() , getHeight() ) ;
        center = new PointF(bounds.centerX(), bounds.centerY());
        
        drawOuterRing(canvas) ;
        
        drawProgressArc(canvas);
        
        drawInnerRing(canvas) ;
        
        drawPercentText(canvas) ;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);        

        // resolveSize uses the dimen default unless the parent spec dictates otherwise, and the
        // result is kept at least the suggested minimum.
        int defaultSize = resolvePixelSize(defaultSizeRes) ;
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), resolveSize(defaultSize, widthMeasureSpec)), 
                Math.max(getSuggestedMinimumHeight(), resolveSize(defaultSize, heightMeasureSpec)));
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor ;
    }
}
