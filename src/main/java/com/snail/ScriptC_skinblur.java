/*
 * Java binding for a RenderScript script named skinblur, whose 32- and 64-bit bitcode comes from
 * skinblurBitCode. Six int or allocation globals are addressed by fixed slot indices 0 to 5. Each
 * setter writes the value into the script with setVar and keeps a Java-side copy, which the
 * matching getter returns without reading back from the script. forEach_blur launches the blur
 * kernel at slot 1 after checking that the input and output allocations both hold U8 elements and
 * have the same shape.
 */
package com.snail;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;
import androidx.renderscript.Type;

public class ScriptC_skinblur extends ScriptC {
    private static final String resourceName = "skinblur";

    // Constructor
    public ScriptC_skinblur(RenderScript rs) {
        super(rs, resourceName, skinblurBitCode.getBitCode32(), skinblurBitCode.getBitCode64());
        // Cached elements for type checks; forEach_blur compares both allocations' elements
        // against u8Element.
        allocationElement = Element.ALLOCATION(rs);
        i32Element = Element.I32(rs);
        u8Element = Element.U8(rs);
    }

    private Element allocationElement;
    private Element i32Element;
    private Element u8Element;

    private FieldPacker allocationFieldPacker;
    private FieldPacker i32FieldPacker;

    private static final int varIndexGIn = 0;
    private Allocation gIn;

    /**
     * Synchronized with the other setters, so a script write and its cached copy change together.
     */
    public synchronized void set_gIn(Allocation allocation) {
        setVar(varIndexGIn, allocation);
        gIn = allocation;
    }

    public Allocation get_gIn() {
        return gIn;
    }

    public Script.FieldID getFieldID_gIn() {
        // A FieldID lets this global be bound inside a ScriptGroup.
        return createFieldID(varIndexGIn, null);
    }

    private static final int varIndexWidth = 1;
    private int width;

    public synchronized void set_width(int i32) {
        setVar(varIndexWidth, i32);
        this.width = i32;
    }

    public int get_width() {
        return width;
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(varIndexWidth, null);
    }

    private static final int varIndexHeight = 2;
    private int height;

    public synchronized void set_height(int i32) {
        setVar(varIndexHeight, i32);
        height = i32;
    }

    public int get_height() {
        return height;
    }

    public Script.FieldID getFieldID_height() {
        return createFieldID(varIndexHeight, null);
    }

    private static final int varIndexSize = 3;
    private int size;

    public synchronized void set_size(int i32) {
        setVar(varIndexSize, i32);
        size = i32;
    }

    public int get_size() {
        return size;
    }

    public Script.FieldID getFieldID_size() {
        return createFieldID(varIndexSize, null);
    }

    private static final int varIndexSnumrad = 4;
    private int snumrad;

    public synchronized void set_snumrad(int i32) {
        setVar(varIndexSnumrad, i32);
        snumrad = i32;
    }

    public int get_snumrad() {
        return snumrad;
    }

    public Script.FieldID getFieldID_snumrad() {
        return createFieldID(varIndexSnumrad, null);
    }

    private static final int varIndexMaxdelta = 5;
    private int maxdelta;

    public synchronized void set_maxdelta(int i32) {
        setVar(varIndexMaxdelta, i32);
        maxdelta = i32;
    }

    public int get_maxdelta() {
        return maxdelta;
    }

    public Script.FieldID getFieldID_maxdelta() {
        return createFieldID(varIndexMaxdelta, null);
    }

    /**
     * Slot of the blur kernel in the script; kernel slots are numbered apart from the global
     * variable indices above.
     */
    private static final int forEachIndexBlur = 1;

    public Script.KernelID getKernelID_blur() {
        // A KernelID lets the blur kernel be wired into a ScriptGroup.
        return createKernelID(forEachIndexBlur, 43, null, null);
    }

    public void forEach_blur(Allocation ain, Allocation aout) {
        // Null launch options run the kernel over the whole allocation.
        forEach_blur(ain, aout, null);
    }

    public void forEach_blur(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }

        // check aout
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }

        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        // Shapes must match exactly, not just in element count. A 640 by 480 input fits a 640 by
        // 480 output, while a 480 by 640 output has the same count but fails on X and Y.
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The null argument passes no user data to the kernel.
        forEach(forEachIndexBlur, ain, aout, null, sc);
    }

}
