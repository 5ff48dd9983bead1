package RalriTia;

//
// Parses {attribute|format} and {=expression|format} fields in a string. (For internal use. Not documented).
//
class CDParser
{
    // Escaping Modes
    static final int EscapeHTML = 1;    // escape HTML attribute values
    static final int EscapeURL = 2;        // escape URL strings
	static final int OldDelimiter = 4;	// Using '&' char as deliminator (obsolete)

    private String str;                    	// The input HTML string to parse
    private int flags;					// EscapeHTML/EscapeURL/OldDelimiter
    private boolean disableCDML;		// Disable CDML Markup
    private int startPos;				// The start position of the current attribute
    private int endPos;					// The end position of the current attribute, or -1 if eos
    private String formatString;		// The format string being parsed
    private boolean isInExpr;			// Whether in an expression

    // Constructor.
    // str is the input HTML string to parse.
    // flags are the escaping modes.
    CDParser(String str, int flags) {
        init(str, flags);
    }

    /**
     * Resets all parse state, so one parser can be reused on a new string; a null input is treated
     * as an empty string.
     */
    void init(String str, int flags) {
        this.str = (null == str) ? "" : str;
        this.flags = flags;
        startPos = 0;
        endPos = 0;
        // CDML markup is stripped from replacements whenever either escaping mode is on; the
        // escape_cdml and noescape_cdml modifiers can change this later.
        disableCDML = (0 != (flags & EscapeHTML)) || (0 != (flags & EscapeURL));
        formatString = null;
		isInExpr = false;

        // If EscapeURL is set, it checks for "javascript:". If found, the
        // EscapeURL flag is cancelled and EscapeHTML is set instead.
        if ((0 != (flags & EscapeURL)) && (11 <= this.str.length()))
        {
            // Eleven is the length of "javascript:". A URL that starts with it is HTML-escaped
            // instead of percent-encoded, so the scheme's colon is left intact.
            if (this.str.substring(0, 11).equalsIgnoreCase("javascript:"))
            {
                this.flags = (flags & ~EscapeURL) | EscapeHTML;
            }
        }
    }

	// Try to detect the '&' delimiter for attributes
	private int tryOldDelimiter(int pos) {
        // A '&' in the last character cannot open an attribute, because there is nothing after it.
        int ret = str.indexOf('&', pos);
        if ((-1 == ret) || (ret + 1 >= (str.length())))
            // there is no '&' inside
            return -1;

        int endingDelim = str.indexOf('&', ret + 1);
        if (-1 == endingDelim)
            // there is only one '&' inside 
            return -1;

        // If a '{' comes before the closing '&', the ampersands belong to text around a new-style
        // field, so the old syntax is not assumed.
        int newDelim = str.indexOf('{', ret + 1);
        if ((-1 != newDelim) && (newDelim < endingDelim))
            // it is using the new {attribute} syntax
            return -1;

        // It is using the old &attribute& syntax 
        return ret;
	}

    // Get the next attribute
    private String getNextAttr2() {
        // -1 marks that the end of the string was reached; further calls keep returning null.
        if (-1 == endPos)
            return null;

        while (true) {
            // Find the next attribute delimiter
            startPos = str.indexOf('{', endPos);
			if (-1 == startPos) {
				if (0 != (flags & OldDelimiter))
				    // Old Delimiter
				    startPos = tryOldDelimiter(endPos);
			}
			else if (0 != (flags & OldDelimiter)) {
				// Old Delimiter - prioritize on the first delimiter encountered
				int startPos2 = tryOldDelimiter(endPos);
				if (-1 != startPos2)
					startPos = Math.min(startPos, startPos2);
			}

            // A delimiter in the last character cannot enclose anything, so it also ends the scan.
            if ((-1 == startPos) || (startPos >= str.length() - 1)) {
                // No more delimiter - return null to denote end of string
                endPos = -1;
                return null;
            }

			// More than one expression is allowed in the '{' '}' delimiter. However, there
			// should be only one single expression for the '&' delimiter.
			if ((isInExpr) && (str.indexOf('}', endPos) < startPos))
				isInExpr = false;

			// If delimiter is followed by a '=' sign, it is an expression
			int pos = GeneralUtil.ltrim(str, startPos + 1);
			// An expression marker may follow spaces, as in "{ =x}". The '=' is moved next to the
			// delimiter so that getResult can later find "{=".
			if ((-1 != pos) && (str.charAt(pos) == '=')) {
				if (pos != startPos + 1) {
					StringBuffer buffer = new StringBuffer(str);
					buffer.setCharAt(startPos + 1, '=');
					buffer.setCharAt(pos, ' ');
					str = buffer.toString();
				}

				isInExpr = true;
				// The '=' itself is skipped, and the loop then looks for the first attribute
				// inside the expression; isInExpr tags the format strings of the attributes found
				// there.
				endPos = startPos + 1;
				continue;
			}

            // Find the corresponding closing tag (whether it is '}' or '&')
			char delimiter = (str.charAt(startPos) == '{') ? '}' : '&';
            // With no closing delimiter, endPos is left at -1, so later calls also return null.
            endPos = str.indexOf(delimiter, startPos + 1);
            if (-1 == endPos) {
				// No ending delimiter - return null to denote end of string
                return null;
            }

            // Get the format string if present
            int formatPos = str.indexOf('|', startPos);
            // A '|' beyond the closing delimiter belongs to a later field, so it is ignored here.
            if ((-1 == formatPos) || (formatPos > endPos)) {
                formatPos = endPos;
            }

            if (endPos > formatPos + 1) {
                formatString = str.substring(formatPos + 1, endPos);
                // A leading \001 marks a format string as being inside an expression, even when
                // the format itself is empty.
                if (isInExpr)
                    formatString = "\001" + formatString;
            }
            else {
				formatString = isInExpr ? "\001" : null;
            }

            // Advanced the Current Position Pointer
            if (endPos >= str.length() - 1)
                endPos = -1;
            else
                endPos++;

            // Return the attribute name, or null if it is empty.
            return (formatPos <= startPos + 1) ? null : str.substring(startPos + 1, formatPos);
        }
    }

    // Escape the reservedChars in a string, as %xx in the URL case or as &#nnn; otherwise.
    static String escapeStr(String src, String reservedChars, boolean isURL) {
        // Find the first char to escape
        int pos, startPos = 0;
        // Returns the source unchanged when nothing needs escaping, so no buffer is allocated.
        pos = GeneralUtil.firstIndexOf(src, startPos, reservedChars);
        if (-1 == pos)
            return src;

        // Replace characters in reservedChars with the escape sequence
        StringBuffer ret = new StringBuffer();
        while (-1 != pos) {
            ret.append(src.substring(startPos, pos));

            int code = src.charAt(pos);
            if (isURL)
            {
                ret.append('%');
                // This pads to two hex digits, so a tab becomes "%09" and a space becomes "%20".
                if (code < 0x10) ret.append('0');
                ret.append(Integer.toHexString(code));    
            }
            else
            {
                ret.append('&');
                ret.append('#');
                // The character is written as a decimal reference, so '>' becomes "&#62;".
                ret.append(Integer.toString(code));
                ret.append(';');
            }
            startPos = pos + 1;
            pos = GeneralUtil.firstIndexOf(src, startPos, reservedChars);
        }

        ret.append(src.substring(startPos));
        return ret.toString();
    }

    // Get the next attribute. This is an enhanced version of getNextAttr2, as it processes
    // attribute modifiers (escape_html, escape_url) internally. Modifiers are not returned
    // by this method.
    String getNextAttr()
    {
        String attr = getNextAttr2();
        while (null != attr)
		{
			// An attribute that has a format string is never treated as a modifier, even when its
			// name matches one.
			if (null != formatString)
			{
				// If format string is not empty, we cannot process the attribute
				// internally. So the attribute will be returned for processing by the
				// application.
				break;
			}

			if (attr.equals("escape_html"))
			{
				flags |= EscapeHTML;
			}
			else if (attr.equals("noescape_html"))
			{
				flags &= ~ EscapeHTML;
			}
			else if (attr.equals("escape_url"))
			{
				flags |= EscapeURL;
			}
			else if (attr.equals("noescape_url"))
			{
				flags &= ~ EscapeURL;
			}
			else if (attr.equals("escape_cdml"))
			{
				disableCDML = false;
			}
			else if (attr.equals("noescape_cdml"))
			{
				disableCDML = true;
			}
			else
			{
				// Not websafe escaping attributes, so it should be returned to the application
				// for processing.
				break;
			}

			// An attribute has been processed internally. Replace it with empty string and
			// try again to get the next attribute.
			replaceAttr(null);
			// replaceAttr(null) removes the modifier text, so the scan continues right after the
			// removed field.
			attr = getNextAttr2();
		}

		return attr;
	}

    // Get the format string of the attribute
    String getFormatString(){
        return formatString;
    }

	// Return the result string with all {=expr|format} expressions processed.
	String getResult(Formatter f) {
		// Without a formatter, expressions are left unevaluated in the text.
		if (null == f)
            return str;

    	int sPos = 0;
    	int fPos, ePos;

		while (true)
		{
			// Search for '{=' prefix for embedded expression
			sPos = str.indexOf("{=", sPos);
			if (-1 == sPos)
				break;

			// The corresponding '}' suffix should exists
			ePos = str.indexOf('}', sPos);
			if (-1 == ePos)
				break;

            // Get the format string if present
            fPos = str.indexOf('|', sPos);
            // A '|' beyond the closing brace belongs to a later field, so it is ignored here.
            if ((-1 == fPos) || (fPos > ePos))
                fPos = ePos;

            // Format string if not empty
            if (ePos > fPos + 1)
                formatString = str.substring(fPos + 1, ePos);
            else
                formatString = null;

			// Evaluate the expression and convert it to a number in string format
            double v = new Expression(str, sPos + 2, fPos).eval();
            String s = f.format(formatString, v);

            // Replace the expression with the number in string format
			StringBuffer modifiedStr = new StringBuffer(str);
			if (ePos >= str.length() - 1) {
				// Case where expression is the last part of the string
				str = modifiedStr.replace(sPos, modifiedStr.length(), s).toString();
			}
			else {
				// Case where expression is in the middle of the string
				str = modifiedStr.replace(sPos, ePos + 1, s).toString();
			}
			
			// The next search should start at the end of the replacement string
			sPos += s.length();
		}

		// Return the result string
		return str;
	}

    // Replace the current attribute with a new value. The endPos member is also updated
    // to reflect the length change caused by the replacement.
    void replaceAttr(String replacement) {
        // A null replacement deletes the attribute.
        if (null == replacement)
            replacement = "";

        // When CDML is disabled, strip out <*...*> tags in replacement, turning <*br*> into a space.
        if ((-1 != replacement.indexOf("<*")) && (disableCDML)) {
            StringBuffer stripped = new StringBuffer(replacement.length());
            int pos = 0;
            while (pos < replacement.length()) {
                char c = replacement.charAt(pos++);
                // This keeps characters that do not start "<*". A "<<*" is written as a literal
                // '<' and the tag marker after it is skipped, so "<<*" acts as an escape.
                if ((c != '<') || (pos >= replacement.length()) || (replacement.charAt(pos) != '*')) {
                    if ((c == '<') && (pos + 1 < replacement.length()) && (replacement.charAt(pos) == '<') && (replacement.charAt(pos + 1) == '*'))
                        ++pos;
                    stripped.append(c);
                }
                else {
                    // Checks for the text "<*br*>"; that tag becomes a single space, and any other
                    // tag is dropped.
                    if ((pos + 4 < replacement.length()) && (replacement.charAt(pos + 1) == 'b') && (replacement.charAt(pos + 2) == 'r') && (replacement.charAt(pos + 3) == '*') && (replacement.charAt(pos + 4) == '>'))
                        stripped.append(' ');

                    // An unclosed "<*" drops the rest of the replacement.
                    if (-1 == (pos = replacement.indexOf("*>", pos + 1)))
                        break;

                    pos += 2;
                }
            }

            replacement = stripped.toString();
        }

        // EscapeURL
        if (0 != (flags & EscapeURL))
            replacement = escapeStr(replacement, " %?&+=#", true);

        // EscapeHTML      --- always escaped once URL is set
        if (0 != (flags & (EscapeHTML | EscapeURL)))
            replacement = escapeStr(replacement, "'\">", false);

        // Replace the attribute with the new value
        StringBuffer modifiedStr = new StringBuffer(str);
        if (-1 == endPos)
            modifiedStr.replace(startPos, modifiedStr.length(), replacement);
        else {
            modifiedStr.replace(startPos, endPos, replacement);
            // endPos is moved to just after the inserted text, so the next scan starts there and
            // does not re-parse the replacement.
            endPos = startPos + replacement.length();
        }

        str = modifiedStr.toString();
    }
};
