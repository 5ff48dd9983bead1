/*
 * Makes one text box act as the shared default for registered boxes, which read their unset
 * settings from it. Its size is the largest size among them, and invalidate clears their cached
 * text.
 */
package RalriTia;

import java.util.Vector;

class TextBoxPrototype extends TextBoxImpl2
{
    private Vector child = new Vector();

    TextBoxPrototype(DrawArea d) { super(d); }

    void register(TextBoxImpl2 t) {
        child.add(t);
    }

    void  unregister(TextBoxImpl2 t) {
        child.remove(t);
    }

    /**
     * Registered boxes build their text from this box's settings, so a change here must drop their
     * caches; this box's own cache is not cleared.
     */
    void invalidate()
    {
        for (int i = 0; i < child.size(); ++i)
            ((TextBoxImpl2)child.get(i)).invalidate();
    }

    public int getWidth()
    {
        int ret = 0;
        for (int i = 0; i < child.size(); ++i)
            ret = Math.max(ret, ((TextBoxImpl2)child.get(i)).getWidth());
        return ret;
    }

    public int getHeight()
    {
        int ret = 0;
        for (int i = 0; i < child.size(); ++i)
            ret = Math.max(ret, ((TextBoxImpl2)child.get(i)).getHeight());
        return ret;
    }
};
