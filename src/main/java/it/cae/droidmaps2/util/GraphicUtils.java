/*
 * Draws small square bitmaps used as icons: an alarm-state tile tinted with a color, a two-layer
 * station dot, up and down triangles and an equals sign. Sizes come from the display density, and
 * each color argument is made fully opaque by OR-ing in 0xff000000. chooseImageIncrement picks a
 * trend icon from a numeric string. CreateStationItemBitmapDescr wraps the station dot for Google
 * Maps and caches it by color in MainActivity.
 */
package it.cae.droidmaps2.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.MainActivity;
import it.cae.droidmaps2.R;

import java.text.DecimalFormatSymbols;

public class GraphicUtils {

    public static Bitmap createEmptyBitmap(int alarmState, Context context, Drawable img) {

        // density * 160 is the screen dpi. At 320 dpi or more the tile is 36 px, otherwise 20 px;
        // these are raw pixels, not dp.
        float fDens = context.getResources().getDisplayMetrics().density * 160;
        int imgHeight, imgWidth;
        if (fDens >= 320.0f) {
            imgHeight = 36;
            imgWidth = 36;
        } else {
            imgHeight = 20;
            imgWidth = 20;
        }

        return CreateAlarmStateBitmap(context,alarmState, null, imgHeight,imgWidth);

    }

    public static Bitmap CreateAlarmStateBitmap(Context context, int state, Drawable img, int imgHeight, int imgWidth) {

        final Bitmap bitmap = Bitmap.createBitmap(imgHeight, imgWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The state value is used as an RGB color with alpha forced to 255, so 0x00FF00 becomes
        // 0xFF00FF00.
        int color = 0xff000000 | state;

        Resources res = context.getResources();
        Drawable blankImg = res.getDrawable(R.drawable.ic_blank);

        // draw the alarm states image
        blankImg.setBounds(0, 0, imgHeight, imgWidth);
        blankImg.setDither(true);
        // SRC_ATOP applies the color only where ic_blank has pixels, keeping its shape and
        // transparency.
        blankImg.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        // The optional image is drawn first, so the tinted blank layer lands on top of it.
        if (img != null) {
            img.setBounds(0, 0, imgHeight, imgWidth);
            img.draw(canvas);
        }
        blankImg.draw(canvas);

        // return this new bitmap
        return bitmap;
    }

    public static Bitmap CreateStationItemBitmap(Context context, int color) {

        float fDens = context.getResources().getDisplayMetrics().density;

        // background layer - translucent white circle, foreground layer - colored circle
        final ShapeDrawable blankImg = new ShapeDrawable(new OvalShape());
        final ShapeDrawable bIm = new ShapeDrawable(new OvalShape());
        bIm.getPaint().setColor(0x80FFFFFF);
        // Layer order sets stacking: the translucent white circle is first and so sits behind the
        // colored circle.
        LayerDrawable img = new LayerDrawable(new Drawable[]{bIm, blankImg});

        int ibc = 0xff000000 | color;
        int margin = (int) (3 * fDens);
        // Insets only the colored layer by 3 dp per side, which leaves a white ring. At density 2
        // the bitmap is 42 px and the inner circle 30 px across.
        img.setLayerInset(1, margin, margin, margin, margin);

        blankImg.getPaint().setColor(ibc);

        int imgHeight = (int) (21 * fDens);
        int imgWidth = imgHeight;

        final Bitmap bitmap = Bitmap.createBitmap(imgHeight, imgWidth, Bitmap.Config.ARGB_8888);

        // draw the layered image on the canvas
        Canvas canvas = new Canvas(bitmap);

        img.setBounds(0, 0, imgHeight, imgWidth);
        img.setDither(true);
        img.draw(canvas);

        // return this new bitmap
        return bitmap;
    }

    public static BitmapDescriptor CreateStationItemBitmapDescr(Context context, int color) {

        String stc = Integer.valueOf(color).toString();
        // The cache key is the color in decimal, so each color is rendered once while the cache
        // still holds it.
        BitmapDescriptor bitmapDescriptor = MainActivity.getBitmapDescrFromMemCache(stc);
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(CreateStationItemBitmap(context, color));
            Activity act = Application.getInstance().getCurrentActivity();
            // The descriptor is stored only when the current activity is MainActivity. Otherwise
            // it is returned but rebuilt on every call.
            if (act instanceof MainActivity) {
                MainActivity actvity = (MainActivity) act;
                actvity.addBitmapDescrToMemoryCache(stc, bitmapDescriptor);
            }

        }
        return bitmapDescriptor;
    }

    public static Bitmap CreateArrowUpBitmap(Context context, int color) {

        float fDens = context.getResources().getDisplayMetrics().density;

        Path arrowpath = new Path();
        // The 20 dp triangle, truncated to whole pixels, sits inside a 21 dp bitmap, which leaves
        // a transparent strip at the right and bottom.
        float height = (int) (20 * fDens);
        float width = height;

        // Apex at top center, base along the bottom edge. The paint's default fill style fills the
        // shape.
        arrowpath.moveTo(width / 2.0f, 0);
        arrowpath.lineTo(0, height);
        arrowpath.lineTo(width, height);
        arrowpath.close();

        final Paint arrow = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrow.setStrokeWidth(2.0f);
        int ibc = 0xff000000 | color;
        arrow.setColor(ibc);
        arrow.setAntiAlias(true);

        int imgHeight = (int) (21 * fDens);
        int imgWidth = imgHeight;
        final Bitmap bitmap = Bitmap.createBitmap(imgHeight, imgWidth, Bitmap.Config.ARGB_8888);


        // Draw
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(arrowpath, arrow);

        // return this new bitmap
        return bitmap;
    }

    public static Bitmap CreateArrowDownBitmap(Context context, int color) {

        float fDens = context.getResources().getDisplayMetrics().density;

        Path arrowpath = new Path();
        float height = (int) (20 * fDens);
        float width = height;

        // Mirror of the up arrow: apex at bottom center, base along the top edge.
        arrowpath.moveTo(width / 2.0f, height);
        arrowpath.lineTo(width, 0.0f);
        arrowpath.lineTo(0.0f, 0.0f);
        arrowpath.close();

        final Paint arrow = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrow.setStrokeWidth(2.0f);
        int ibc = 0xff000000 | color;
        arrow.setColor(ibc);
        arrow.setAntiAlias(true);

        final int imgHeight = (int) (21 * fDens);
        final int imgWidth = imgHeight;
        final Bitmap bitmap = Bitmap.createBitmap(imgHeight, imgWidth, Bitmap.Config.ARGB_8888);


        // Draw
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(arrowpath, arrow);

        // return this new bitmap
        return bitmap;
    }

    public static Bitmap CreateEqualBitmap(Context context) {

        float fDens = context.getResources().getDisplayMetrics().density;

        Path arrowpath1 = new Path();
        // Two bars in a 16 dp frame, each running from a quarter of the width to the full width.
        // The second bar is shifted down by half the height. At density 1 that gives x 4..16 with
        // y 4..8 and 12..16.
        final float height1 = (int) (16 * fDens);
        final float width1 = height1;
        final float x0 = width1 / 4.0f;
        final float y0 = height1 / 4.0f;

        arrowpath1.moveTo(x0, y0);
        arrowpath1.lineTo(width1, y0);
        arrowpath1.lineTo(width1, height1 / 2.f);
        arrowpath1.lineTo(x0, height1 / 2.f);
        arrowpath1.close();

        Path arrowpath2 = new Path();
        arrowpath2.moveTo(x0, y0 + height1 / 2.f);
        arrowpath2.lineTo(width1, y0 + height1 / 2.f);
        arrowpath2.lineTo(width1, height1 / 2.f + height1 / 2.f);
        arrowpath2.lineTo(x0, height1 / 2.f + height1 / 2.f);
        arrowpath2.close();

        final Paint arrow = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrow.setStrokeWidth(2.0f);
        // Always opaque black, whereas the arrows take a color.
        arrow.setColor(0xff000000);
        arrow.setAntiAlias(true);

        final int imgHeight = (int) (21 * fDens);
        final int imgWidth = imgHeight;
        final Bitmap bitmap = Bitmap.createBitmap(imgHeight, imgWidth, Bitmap.Config.ARGB_8888);


        // Draw
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(arrowpath1, arrow);
        canvas.drawPath(arrowpath2, arrow);

        // return this new bitmap
        return bitmap;
    }

    public static Bitmap chooseImageIncrement(Context context, String increm, int color) {

        // wrapper d'increment
        Bitmap newIcon = null;
        String value = increm;

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The default locale's decimal separator is swapped for a dot, so Double.parseDouble
        // accepts 1,5 in a comma locale.
        char decimalSep = symbols.getDecimalSeparator();

        if (value != null) {
            value = value.replace(decimalSep, '.');
        }

        // Null or empty gives the plain tile tinted with state 0, i.e. opaque black. Zero,
        // including -0, gives the equals sign; positive values give the up arrow and negative
        // values the down arrow. Non-numeric text throws NumberFormatException, and NaN fails
        // every test, so null is returned.
        if ((value == null) || (value.equals(""))) {
            newIcon = createEmptyBitmap(0, context, null);
        } else if (Double.parseDouble(value) == 0.0) {
            newIcon = CreateEqualBitmap(context);
        } else if (Double.parseDouble(value) >= 0.0) {
            newIcon = CreateArrowUpBitmap(context, color);
        } else if (Double.parseDouble(value) <= 0.0) {
            newIcon = CreateArrowDownBitmap(context, color);
        }

        return newIcon;
    }

}
