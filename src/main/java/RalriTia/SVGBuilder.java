package RalriTia;

/// <summary>
/// A string builder used for generating SVG output.
/// </summary>
class SVGBuilder
{
    /// <summary>
    /// The maximum depth of nested XML tags.
    /// </summary>
    private final int maxLevel = 4;

    /// <summary>
    /// The stack used to store the current XML tag.
    /// </summary>
    private String[] tags = new String[maxLevel];
    /**
     * For each open tag, this records whether its start tag has been ended with '>' because
     * children or text were added. It decides between "/>" and a full closing tag.
     */
    private boolean[] hasNested = new boolean[maxLevel];

    /// <summary>
    /// The current index in the stacks.
    /// </summary>
    private int currentIndex;

    /// <summary>
    /// The StringBuffer used by this class.
    /// </summary>
    private StringBuffer ret;


    /// <summary>
    /// Constructs a SVGBuilder object.
    /// </summary>
    SVGBuilder()
    {
        // -1 means no tag is open.
        this.currentIndex = -1;
        this.ret = new StringBuffer(1024);
    }

    /// <summary>
    /// Adds a string to the SVGBuilder.
    /// </summary>
    /// <param name="text">The string to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder add(String text)
    {
        ret.append(text);
        return this;
    }

    /// <summary>
    /// Adds a character to the SVGBuilder.
    /// </summary>
    /// <param name="c">The character to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder add(char c)
    {
        ret.append(c);
        return this;
    }

    /// <summary>
    /// Adds a integer to the SVGBuilder.
    /// </summary>
    /// <param name="value">The integer to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder add(int value)
    {
        ret.append(value);
        return this;
    }

    /// <summary>
    /// Adds a double to the SVGBuilder.
    /// </summary>
    /// <param name="value">The double to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder add(double value)
    {
        return add(GeneralUtil.gtoa(value));
    }

    /// <summary>
    /// Adds a double to the SVGBuilder.
    /// </summary>
    /// <param name="value">The double to add.</param>
    /// <param name="sigDigit">Number of significant digits</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder add(double value, int sigDigit)
    {
        return add(GeneralUtil.gtoa(value, sigDigit));
    }

    /// <summary>
    /// Adds a coordinate to the SVGBuilder.
    /// </summary>
    /// <param name="value">The integer to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder coor(int value)
    {
        return add(value);
    }

    /// <summary>
    /// Adds a coordinate to the SVGBuilder, rounded to 3 decimal places.
    /// </summary>
    /// <param name="value">The double to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder coor(double value)
    {
        return add(GeneralUtil.round(value, 3));
    }

    /// <summary>
    /// Adds a string and escapes the characters as required in SVG XML text. The characters '&lt;' and '&gt;' will be
    /// escaped as "&amp;lt;" and "&amp;gt;".
    /// </summary>
    /// <param name="text">The string to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder text(String text)
    {
        // If currently in a XML tag, need to close it by '>'
        if ((currentIndex >= 0) && !hasNested[currentIndex])
        {
            // A pending start tag is ended with '>' before any content, so text never lands inside
            // the attribute list.
            add('>');
            hasNested[currentIndex] = true;
        }

        // Text is automatically escaped
        return add(CDParser.escapeStr(text, "<>", false));
    }

    /// <summary>
    /// Adds a character and escapes it as required in SVG XML text. The characters '&lt;' and '&gt;' will be escaped
    /// as "&amp;lt;" and "&amp;gt;".
    /// </summary>
    /// <param name="c">The character to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder text(char c)
    {
        // Escape tags as required.
        if (!((currentIndex >= 0) && !hasNested[currentIndex]) && (c != '<') && (c != '>'))
            // Non escaped characters
            return add(c);
        else
            // We use the text(string) method to escape the character
            return text(new Character(c).toString());
    }

    /// <summary>
    /// Adds an XML open tag with an optional id.
    /// </summary>
    /// <param name="name">The name of the XML tag to add.</param>
    /// <param name="id">The id of the XML tag to add. If it is null or an empty string, the attribute is ignored.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder tag(String name, String id)
    {
        // If currently in a XML tag, need to close it by '>'
        if ((currentIndex >= 0) && !hasNested[currentIndex])
        {
            add('>');
            hasNested[currentIndex] = true;
        }

        // Adds the new tag onto the stack. It should have an ending tag.
        if (currentIndex < maxLevel - 1)
        {
            currentIndex++;
            tags[currentIndex] = name;
            hasNested[currentIndex] = false;

            // Add the XML open tag syntax
            add('<').add(name);
            if (!GeneralUtil.isEmpty(id))
                av("id", id);
        }

        return this;
    }

    /// <summary>
    /// Adds an XML open tag with an optional id.
    /// </summary>
    /// <param name="name">The name of the XML tag to add.</param>
    /// <param name="id">
    /// The id of the XML tag to add. If it is negative, the attribute is ignored.
    /// </param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder tag(String name, long id)
    {
        // A numeric id is written with a "b" prefix, making it a valid XML name. xlink and url use
        // the same "#b" + id form to refer to it.
        return (id >= 0) ? this.tag(name, "b" + id) : tag(name);
    }

    /// <summary>
    /// Adds an XML open tag without an id.
    /// </summary>
    /// <param name="name">The name of the XML tag to add.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder tag(String name)
    {
        return this.tag(name, null);
    }

    /// <summary>
    /// Adds an XML open tag attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value. The value can be a string of any length.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder av(String name, String value)
    {
        // The value is written without escaping, so it must not contain a single quote.
        add(' ').add(name).add('=').add('\'').add(value).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag integer attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder av(String name, int value)
    {
        add(' ').add(name).add('=').add('\'').add(value).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag double attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder av(String name, double value)
    {
        add(' ').add(name).add('=').add('\'').add(value).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag double attribute with a custom number of significant digits.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value.</param>
    /// <param name="sigDigit">The number of significant digits.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder av(String name, double value, int sigDigit)
    {
        add(' ').add(name).add('=').add('\'').add(value, sigDigit).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag coordinate attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value in integer.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder coor(String name, int value)
    {
        add(' ').add(name).add('=').add('\'').coor(value).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag coordinate attribute.
    /// the double will be rounded to 3 decimal places before conversion to string.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="value">The XML attribute value in double.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder coor(String name, double value)
    {
        add(' ').add(name).add('=').add('\'').coor(value).add('\'');
        return this;
    }

    /// <summary>
    /// Adds an XML open tag xlink:href URL attribute.
    /// </summary>
    /// <param name="id">The XML attribute URL value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder xlink(String id)
    {
        return av("xlink:href", id);
    }

    /// <summary>
    /// Adds an XML open tag xlink:href URL attribute.
    /// </summary>
    /// <param name="id">The XML attribute URL value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder xlink(long id)
    {
        return xlink("#b" + id);
    }

    /// <summary>
    /// Adds an XML open tag URL reference attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="id">The XML attribute URL value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder url(String name, String id)
    {
        return av(name, "url(" + id + ")");
    }

    /// <summary>
    /// Adds an XML open tag URL reference attribute.
    /// </summary>
    /// <param name="name">The XML attribute name.</param>
    /// <param name="id">The XML attribute URL value.</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder url(String name, long id)
    {
        return url(name, "#b" + id);
    }

    /// <summary>
    /// Adds an XML open tag x, y, width, height attributes.
    /// </summary>
    /// <param name="x">The X attribute value. Its name is "x".</param>
    /// <param name="y">The Y attribute value. Its name is "y".</param>
    /// <param name="w">The width attribute value. Its name is "width".</param>
    /// <param name="h">The height attribute value. Its name is "height".</param>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder xywh(double x, double y, double w, double h)
    {
        return coor("x", x).coor("y", y).av("width", w).av("height", h);
    }

    /// <summary>
    /// Closes the innermost unclosed XML tag, if any.
    /// </summary>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder close()
    {
        // Calling close with no open tag does nothing, which makes extra close calls harmless.
        if (currentIndex >= 0)
        {
            // A tag with content gets an explicit end tag, and an empty one is self-closed.
            if (hasNested[currentIndex])
                add('<').add('/').add(tags[currentIndex]).add('>');
            else
                add('/').add('>');

            --currentIndex;
        }

        return this;
    }

    /// <summary>
    /// If there are unclosed XML tags in the SVGBuilder, close and append them as needed.
    /// </summary>
    /// <returns>The SVGBuilder itself.</returns>
    SVGBuilder closeAll()
    {
        while (currentIndex >= 0)
            close();

        return this;
    }

    /// <summary>
    /// Gets the string that represents the SVGBuilder.
    /// </summary>
    /// <returns>The string that represents the SVGBuilder.</returns>
    public String toString()
    {
        // toString closes every open tag, so calling it ends the builder's open state. Later
        // attribute calls would attach to nothing.
        closeAll();
        return ret.toString();
    }

    /// <summary>
    /// Gets the string that represents the SVGBuilder without closing the open XML tags.
    /// </summary>
    /// <returns>
    /// The string that represents the SVGBuilder. Only the pending '&gt;' of the current open tag is added.
    /// </returns>
    String ToString_NoClose()
    {
        // This ends only the pending start tag, so more content can still be nested after the
        // snapshot is taken.
        if ((currentIndex >= 0) && !hasNested[currentIndex])
        {
            add('>');
            hasNested[currentIndex] = true;
        }

        return ret.toString();
    }
}
