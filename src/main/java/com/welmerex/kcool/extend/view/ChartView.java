/*
 * Draws a bar chart on a white background. drawAxis lays out a baseline with evenly spaced column
 * names and stores the origin and spacing in fields; drawChart then reuses those fields to draw a
 * label for each value and a bar for each positive value, so drawAxis must run first, as onDraw
 * does. Names and values are matched by index, and scales is used only for its length, which sets
 * the vertical step. Bar heights are scaled against max from setMax.
 */
package com.welmerex.kcool.extend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.welmerex.kcool.util.ActivityUtil;

public class ChartView extends View{

    private Paint paint;
    private ChartConfig mConfig;
    private int scaleYWidth = 10;//Y轴刻度的宽度
    private int numberX,numberY; /**原点坐标**/
    private int differentialX,differentialH; /**刻度之间的间隔**/
    private int w,h;
    private int OfferX;
    private String[] names = {"全辖","珠海","深圳","中山","佛山","东莞"};
    private float[] valuse = {45,38,34,28,23,18};
    private String[] scales = {"0","15","20","25","30"};
    private float max = 0;
    
    public ChartView(Context context ,ChartConfig config) {
        super(context);
        // A null config falls back to the default ChartConfig values.
        if(config == null)
            this.mConfig = new ChartConfig();
        else{
            this.mConfig = config;
        }
        paint = new Paint();
        paint.setAntiAlias(true); //抗锯齿   
        // Size is copied once here, so changing W or H in the config afterwards has no effect on
        // this view.
        w = mConfig.W;
        h = mConfig.H;
    }
    
    public void drawAxis(Canvas canvas){
        /** 偏移量 **/
        numberX = ActivityUtil.dip2px(this.getContext(),30);
        OfferX = numberX/2;
        numberY = h-80;
        
        int x=0,y=numberY+40;
        int len = names.length;
        // Column width and vertical step, e.g. w=600 and dip2px(30)=30 give (600-30)/6 = 95 per
        // column, and h=500 gives numberY=420 and 420/5 = 84 per scale step, with the baseline at
        // y=460.
        differentialX = (w-numberX)/len;
        differentialH = numberY/scales.length;
        
        paint.setColor(mConfig.LINE_K_COLOR);
        paint.setStrokeWidth(2);
        paint.setColor(mConfig.LINE_COLOR);
        
        canvas.drawLine(x+OfferX, y, w-OfferX, y, paint);  //画长线
        paint.setColor(mConfig.FONT_COLOR);
        paint.setTextSize(mConfig.NAME_FONT_SIZE);
        int number = ActivityUtil.dip2px(this.getContext(),20);
        int dif = differentialX/2;
        for(int i=0;i<len;i++){
            float strwid = paint.measureText(names[i]);
            // Centres each name in its column: the first centre is 0+47+15 = 62 with the sample
            // numbers, and the text starts half its measured width to the left of that.
            canvas.drawText(names[i],x+dif+OfferX-strwid/2,y+number,paint);
            x += differentialX;
        }
    }
    
    /**
     * Depends on numberY, differentialX, differentialH and OfferX set by drawAxis; called before
     * it, those fields are still 0.
     */
    public void drawChart(Canvas canvas){
        paint.setTextSize(mConfig.FONT_SIZE);
        int x=0,y=numberY+40;
        int dif = differentialX/2;
        int dip_5 = ActivityUtil.dip2px(this.getContext(),5);
        int zz = ActivityUtil.dip2px(this.getContext(),2);
        for(int i=0;i<valuse.length;i++){
            float value = valuse[i];
            int n = x+dif+OfferX;
            paint.setColor(mConfig.RECT_COLOR);
            // 画矩形
            if(value>0){
                // Height is value/max times scales.length*differentialH, i.e. the full axis
                // height, e.g. max=45 and value=18 give 18/45*5*84 = 168, so the bar top is
                // 460-168 = 292; value is reused as that top y for the label below.
                float f = value/max*scales.length*differentialH;
                value = (int)(y-f);//在canvas的坐标是0,0为起始
                canvas.drawRect(n-mConfig.RECT_WHITH/2, value, n+mConfig.RECT_WHITH/2, y, paint);
            }
            
            
            paint.setColor(mConfig.FONT_COLOR);
            float text_w = paint.measureText(String.valueOf(valuse[i]));
            // 画数字
            if(valuse[i]>0){
                if(judgeTwoDecimal(valuse[i])){
                    text_w = paint.measureText(String.valueOf(valuse[i]));
                    float d = mConfig.RECT_WHITH-text_w;
                    // The x works out to n - zz - text_w/2, which centres the text on the bar and
                    // shifts it 2dp left; it sits 5dp above the bar top.
                    canvas.drawText(valuse[i]+"",n-mConfig.RECT_WHITH/2-zz+d/2,value-dip_5,paint);
                }else{
                    text_w = paint.measureText(String.valueOf((int)valuse[i]));
                    float d = mConfig.RECT_WHITH-text_w;
                    canvas.drawText(String.valueOf((int)(valuse[i])),n-mConfig.RECT_WHITH/2-zz+d/2,value-dip_5,paint);
                }
                
            }else{
                // Zero or negative values draw no bar, only "0" just above the baseline.
                text_w = paint.measureText("0");
                canvas.drawText("0",n-text_w/2,y-dip_5,paint);
            }
            
            x+=differentialX;
        }
    }
    
    /**
     * Sets the value that reaches the top of the axis; it must be set before any positive value is
     * drawn.
     */
    public void setMax(int max){
        this.max = max;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        drawAxis(canvas);
        drawChart(canvas);
    }

    public void setRectColor(int color){
        mConfig.RECT_COLOR = color;
    }
    
    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public float[] getValuse() {
        return valuse;
    }

    public void setValuse(float[] valuse) {
        this.valuse = valuse;
    }

    public String[] getScales() {
        return scales;
    }

    public void setScales(String[] scales) {
        this.scales = scales;
    }

    public ChartConfig getConfig() {
        return mConfig;
    }
    
    /**
     * True when f has a positive fractional part: 34.5 gives true, 34.0 gives false, and since the
     * cast truncates toward zero, -2.5 gives false.
     */
    public boolean judgeTwoDecimal(float f){
        int number = (int)f;
        return f-number>0 ? true:false;
    }
}
