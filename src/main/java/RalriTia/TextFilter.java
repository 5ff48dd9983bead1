package RalriTia;

// Filters a piece of text according to the given cookie.
interface TextFilter
{
    /**
     * Returns the text to display for the given whole text and cookie.
     */
    String filter(String whole, Object cookie);
};
