package RalriTia;

//
// Evaluates the arithmetic of a {=...} field (CDParser): numbers, + - * /, unary signs and
// parentheses, with the usual precedence. Text that is not such an expression gives NaN.
//
class Expression
{
    private String str;
    private int startPos;
    private int endPos;
    private int pos;

    //
    // The expression is str from startPos up to (not including) endPos.
    //
    Expression(String str, int startPos, int endPos)
    {
        this.str = str;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    double eval()
    {
        pos = startPos;
        // Resetting pos lets eval run again on the same text.
        double ret = binary(0);
        // Text left over means the expression was not understood.
        return (skipBlanks() < endPos) ? Double.NaN : ret;
    }

    private int skipBlanks()
    {
        while ((pos < endPos) && Character.isWhitespace(str.charAt(pos)))
            ++pos;
        return pos;
    }

    // sum := product (('+' | '-') product)*      (level 0)
    // product := unary (('*' | '/') unary)*      (level 1)
    private double binary(int level)
    {
        if (level == 2)
            return unary();

        double ret = binary(level + 1);
        while (skipBlanks() < endPos)
        {
            char c = str.charAt(pos);
            int op = "+-*/".indexOf(c);
            // op / 2 is the level of the operator: + and - are 0, * and / are 1. An operator of
            // the other level ends this loop and is left for the caller, so "1+2*3" gives 7.
            if ((op == -1) || (op / 2 != level))
                break;
            ++pos;
            double v = binary(level + 1);
            // Operators of one level apply left to right, so "8-2-1" gives 5.
            ret = (c == '+') ? ret + v : (c == '-') ? ret - v : (c == '*') ? ret * v : ret / v;
        }
        return ret;
    }

    // unary := ('+' | '-') unary | '(' sum ')' | number      (level 2)
    private double unary()
    {
        // A missing operand, as in "1+", gives NaN, which carries through to the result.
        if (skipBlanks() >= endPos)
            return Double.NaN;

        char c = str.charAt(pos);
        if ((c == '+') || (c == '-'))
        {
            ++pos;
            double v = unary();
            return (c == '-') ? -v : v;
        }
        if (c == '(')
        {
            ++pos;
            double v = binary(0);
            if ((skipBlanks() >= endPos) || (str.charAt(pos) != ')'))
                return Double.NaN;
            ++pos;
            return v;
        }

        // A number: digits with an optional point, then an optional exponent such as "e+20".
        int start = pos;
        while ((pos < endPos) && (Character.isDigit(str.charAt(pos)) || (str.charAt(pos) == '.')))
            ++pos;
        // The exponent is taken only when digits follow. In "2e" the e stays unread, so eval gives
        // NaN.
        if ((pos > start) && (pos < endPos) &&
            ((str.charAt(pos) == 'e') || (str.charAt(pos) == 'E')))
        {
            int ePos = pos + 1;
            if ((ePos < endPos) && ((str.charAt(ePos) == '+') || (str.charAt(ePos) == '-')))
                ++ePos;
            if ((ePos < endPos) && Character.isDigit(str.charAt(ePos)))
            {
                pos = ePos;
                while ((pos < endPos) && Character.isDigit(str.charAt(pos)))
                    ++pos;
            }
        }
        try
        {
            // No digits, or more than one point as in "1.2.3", make parseDouble throw, so the
            // operand is NaN.
            return Double.parseDouble(str.substring(start, pos));
        }
        catch (NumberFormatException e)
        {
            return Double.NaN;
        }
    }
}
