package RalriTia;

// A text box that takes its defaults from a prototype and passes its text through a filter.
class TextBoxTemplate extends TextBoxImpl2
{
    private TextBoxPrototype prototype;
    private TextFilter filter;
    private Object cookie;
    TextBoxTemplate(DrawArea d, TextBoxPrototype prototype, TextFilter filter, Object cookie)
    {
        super(d);
        this.prototype = prototype;
        this.filter = filter;
        this.cookie = cookie;
        // Registers with the prototype, which keeps it until detach is called.
        prototype.register(this);
    }

    void detach()
    {
        prototype.unregister(this);
    }

    TextBoxImpl2 getDefault()
    {
        return prototype;
    }

    String getText()
    {
        // Own text first, then the prototype's text; the text "{none}" gives no text.
        String t = super.getText();
        if (GeneralUtil.isEmpty(t))
            t = prototype.getText();
        if (GeneralUtil.isEmpty(t) || t.equals("{none}"))
            return null;
        return filter.filter(t, cookie);
    }
};
