/*
 * Blurs camera frames on the CPU through a RenderScript kernel. onInit must run first: it creates
 * the RenderScript context, the script and one byte buffer sized for a whole YUV420 frame, and
 * binds that buffer as the script's gIn input. onFrame then copies each source frame into that
 * same buffer, sets the script's per-frame values, runs the blur in place and copies the result
 * out. onDestroy releases the buffer, script and context.
 */
package com.snail.BeautyFilter;

import android.content.Context;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import com.snail.ScriptC_skinblur;

public class SkinBlurFilterSoft implements BaseSoftVideoFilter {
    Context context;
    int delta = 5;
    int numrad = 2;
    private int SIZE_WIDTH;
    private int SIZE_HEIGHT;
    private int SIZE_Y;

    RenderScript mRS;
    Allocation mInAllocation;
    ScriptC_skinblur sSkinblur;
    private boolean bIsEnableFilter = true;

    public SkinBlurFilterSoft(Context con) {
        context = con;
    }

    /**
     * Sets the delta passed to the kernel as maxdelta on the next frame; numrad stays fixed at 2.
     */
    public void setRadius(int r)
    {
        delta = r;
    }

    public void onInit(int VWidth, int VHeight) {
        SIZE_WIDTH = VWidth;
        SIZE_HEIGHT = VHeight;
        SIZE_Y = SIZE_HEIGHT*SIZE_WIDTH;
        mRS = RenderScript.create(context);
        sSkinblur = new ScriptC_skinblur(mRS);

        // YUV420 frame buffer: width * height * 3 / 2 bytes
        Type.Builder yuvType = null;
        // For a 640x480 frame this is 640*480*3/2 = 460800 bytes: 307200 of Y followed by 153600
        // of chroma.
        yuvType = new Type.Builder(mRS, Element.U8(mRS)).setX(SIZE_WIDTH *SIZE_HEIGHT*3/2);
        mInAllocation = Allocation.createTyped(mRS, yuvType.create(),
                Allocation.USAGE_GRAPHICS_TEXTURE);

        sSkinblur.set_gIn(mInAllocation);

    }

    public void onDestroy() {
        mInAllocation.destroy();
        sSkinblur.destroy();
        mRS.destroy();
    }


    /**
     * Returns false when onInit has not run or there is no source, leaving DstBuf unchanged;
     * otherwise DstBuf receives the blurred frame.
     */
    public boolean onFrame(byte[] SrcBuf, byte[] DstBuf, int width, int height) {
        if (mInAllocation == null)
            return false;
        if (SrcBuf == null)
            return false;
        mInAllocation.copyFrom(SrcBuf);

        sSkinblur.set_width(width);
        sSkinblur.set_height(height);
        sSkinblur.set_snumrad(numrad);
        sSkinblur.set_maxdelta(delta);
        sSkinblur.set_size(SIZE_Y);
        // Input and output are the same allocation, so the blur overwrites the copied source
        // before copyTo reads it.
        sSkinblur.forEach_blur(mInAllocation, mInAllocation);

        mInAllocation.copyTo(DstBuf);
        return true;
    }

    public void enableBeauty (boolean bEnable) {
        bIsEnableFilter = bEnable;
    }

    public boolean getBeautyEnable () {
        return bIsEnableFilter;
    }
}
