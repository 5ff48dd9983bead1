package RalriTia;

//
// This class object describes each axis label.
//
class AxisLabel
{
    //
    // Possible settings for flags.
    //
    final static int MinorTick = 1;  // displays a minor tick
    final static int NoTick = 2;   // does not display a tick
    final static int HideLabel = 4;   // does not display a label
    final static int AutoTick = 8;   // automatic manages tick display
    final static int HasLabel = 0x10;// has custom label

    //
    // Constructor
    //
    AxisLabel(double value, int flags)
    {
        // -1.7E308 asks for a minor tick with no axis value: it is stored as the void value
        // 1.7E308 with MinorTick set.
        if (value == -1.7E308)
        {
            value = Chart.NoValue;
            flags |= MinorTick;    
        }

        this.value = value;
        label = null;
        this.flags = flags;
        realizedTextBox = null;
    }

    //
    // Checks the flag settings
    //
    final boolean is(int f)
    {
        if ((flags & f) != 0)
            return true;
        else
            return false;
    }

    //
    // Check if the the label contains any information.
    //
    final boolean isEmpty()
    {
        // Empty means all three hold at once: no text, a void value and no tick.
        return GeneralUtil.isEmpty(label) && (value == Chart.NoValue) && is(NoTick);
    }

    //
    // Get the label string
    //
    final String getLabel() { return label; }
    
    //
    // Set the label string
    //
    final void setLabel(String text)
    {
        // An empty text hides the tick, yet HasLabel is still set below, so an explicit empty
        // label still counts as given.
        if (GeneralUtil.isEmpty(text))
            flags |= NoTick;
        else
        {
            char c = text.charAt(0);
            // A leading '-' gives a minor tick and '~' gives no tick. For example "-~abc" becomes
            // a minor tick with the hidden label "abc".
            if ((c == '-') || (c == '~'))
            {
                // Special characters '-', '~' and '\~'.
                flags |= ((c == '-') ? MinorTick : NoTick) | HasLabel;
                // A lone "-" or "~" sets only the flags and leaves no text.
                if (text.length() <= 1)
                    text = null;
                else
                {
                    char c1 = text.charAt(1);
                    if (c1 == '~')
                    {
                        flags |= HideLabel;
                        text = text.substring(2);
                    }
                    else if ((c1 == '\\') && (text.length() > 2) &&
                        (text.charAt(2) == '~'))
                    {
                        // "-\~x" keeps "~x", so a label can start with a literal '~'.
                        text = text.substring(2);
                    }
                    else
                        text = text.substring(1);
                }
            }
            else if ((c == '\\') && (text.length() > 1))
            {
                // A leading backslash escapes '-' or '~' and sets no flags. For example "\-5"
                // becomes the text "-5".
                char c1 = text.charAt(1);
                if ((c1 == '-') || (c1 == '~'))
                    text = text.substring(1);
            }
        }

        flags |= HasLabel;
        label = (GeneralUtil.isEmpty(text)) ? null : text;
    }

    //
    // Get the axis value
    //
    final double getValue() { return value; }

    //
    // Get the flags
    //
    final int getFlags() { return flags; }

    //
    // Set the flags
    //
    final void setFlags(int f){ flags |= f; }
    
    //
    // Set the realized label (TextBox object)
    //
    final void setRealizedTextBox(TextBoxImpl2 textBox)
    {
        realizedTextBox = textBox;
    }
    
    //
    // Get the realized label (TextBox object)
    //
    final TextBoxImpl2 getRealizedTextBox()
    {
        return realizedTextBox;
    }

    //
    // Clone an AxisLabel object
    //
    final AxisLabel makeCopy()
    {
        // The constructor sees a value that was already converted from -1.7E308, so the flags
        // carry over unchanged. The realized text box is not copied.
        AxisLabel ret = new AxisLabel(value, flags);
        ret.label = label;
        return ret;
    }
    
    //
    // The fields in this object
    //
    private double value;
    private String label;
    private int flags;
    private TextBoxImpl2 realizedTextBox;
}
