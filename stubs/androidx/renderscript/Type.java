// Stand-in for androidx.renderscript (RenderScript support library, not served): plain Java objects, kernels run as a copy.
package androidx.renderscript;

public class Type extends BaseObj {
    private final Element element;
    private final int x, y, z;
    private final boolean faces, mipmaps;

    Type(RenderScript rs, Element e, int x, int y, int z, boolean faces, boolean mipmaps) {
        super(rs);
        element = e;
        this.x = x;
        this.y = y;
        this.z = z;
        this.faces = faces;
        this.mipmaps = mipmaps;
    }

    public Element getElement() { return element; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public boolean hasFaces() { return faces; }

    public boolean hasMipmaps() { return mipmaps; }

    /**
     * Mipmap levels add no cells to this count, unlike RenderScript, whose count also adds the
     * cells of every mipmap level.
     */
    public int getCount() { return Math.max(x, 1) * Math.max(y, 1) * Math.max(z, 1) * (faces ? 6 : 1); }

    public static class Builder {
        private final RenderScript rs;
        private final Element element;
        private int x = 1, y;

        public Builder(RenderScript rs, Element e) {
            this.rs = rs;
            this.element = e;
        }

        public Builder setX(int value) { x = value; return this; }

        public Builder setY(int value) { y = value; return this; }

        public Type create() { return new Type(rs, element, x, y, 0, false, false); }
    }
}
