/*
 * Bitmap helpers for avatars. They draw a Drawable into a new bitmap and tint a bitmap with a
 * colour, either fully or at half alpha for a lighter shade.
 */
package com.garterel.intrachat.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class Util {

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size. A drawable without one reports -1, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The avatar in the colour given.
     */
    public static Bitmap changeImageColorDark(Bitmap source, int color) {
        return tint(source, color);
    }

    /**
     * The avatar in a lighter shade of the colour given: half of it over the avatar.
     */
    public static Bitmap changeImageColorLight(Bitmap source, int color) {
        // Keeps the RGB and sets alpha to 0x80, about half. For example, 0xFF2196F3 becomes
        // 0x802196F3.
        return tint(source, (color & 0x00FFFFFF) | 0x80000000);
    }

    private static Bitmap tint(Bitmap source, int color) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_ATOP paints the colour only where the source has pixels, so the avatar keeps its
        // shape and transparent areas.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        return bitmap;
    }
}
