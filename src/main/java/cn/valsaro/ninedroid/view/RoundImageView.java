/*
 * Draws the image cropped to a circle whose diameter is the view's shorter side, anchored at the
 * top-left. Each draw scales the drawable's bitmap to the full view size, paints a filled circle
 * into a new bitmap and composites the scaled image into it with SRC_IN; when no bitmap can be
 * obtained, the normal ImageView drawing runs.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    
    public RoundImageView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);    
    }

    @Override 
    protected void onDraw(Canvas canvas) {
        Bitmap roundBitmap = makeRoundBitmap();
        if(roundBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // Drawn at the view origin, so padding and scaleType do not affect the result.
        canvas.drawBitmap(roundBitmap, 0, 0, null);
    }
    
    /**
     * Allocates three bitmaps on every draw. The drawable must be a BitmapDrawable or the cast
     * throws ClassCastException, and a zero width or height makes the bitmap creation calls throw.
     */
    private Bitmap makeRoundBitmap() {
        final int width = getWidth();
        final int height = getHeight();
        
        int diameter;
        // The shorter side. A 200 x 100 view gives 100, a circle of radius 50 centered at
        // (50, 50), kept at the left end.
        if(width>height)
             diameter = height;
        else
             diameter = width;
        
        final Drawable drawable = getDrawable();
                
        if(drawable == null)
             return null;
        //调用Drawable类的setBounds()方法制定Drawable类使用的空间
        drawable.setBounds(0, 0, width, height);
        
        //调用BitmapDrawable类的getBitmap()方法返回位图或者为空
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        
        if(bitmap == null)
             return null;
        // Stretched to the view size without keeping the aspect ratio.
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);       
        
        final Paint paint = new Paint();
          
        paint.setAntiAlias(true);
        
        //按视图尺寸生成一个空位图
        final Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        //创建一个canvas对象，在空位图中填充内容
        final Canvas canvas = new Canvas(targetBitmap); 
        
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
       
        // SRC_IN keeps the image only where the circle left opaque pixels, so everything outside
        // the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);

        return targetBitmap; 

     } 
}
