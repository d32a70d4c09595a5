package com.jallenia.customera.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBitmapUtil {
    /**
     * Both sides shrink to 40% before blurring, so a 1000x500 input is blurred at 400x200.
     */
    private static final float SCALE_FACTOR = 0.4f;

    public static Bitmap blurBitmap(Context context, Bitmap inputBitmap, float bitmapRadius) {

        // Scale the bitmap down before blurring
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(inputBitmap, Math.round(inputBitmap.getWidth() * SCALE_FACTOR),
                Math.round(inputBitmap.getHeight() * SCALE_FACTOR), false);

        // Create the output bitmap as a copy of the scaled bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

        // Set the radius of the blur: 0 < radius <= 25
        blurScript.setRadius(bitmapRadius);

        // Start the ScriptIntrinisicBlur
        blurScript.setInput(allIn);
        // Blurred pixels are written only to allOut; allIn is read as the source.
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();

        // The result keeps the scaled-down size, not the dimensions of inputBitmap.
        return outputBitmap;
    }
}
