package RalriTia;

//
// The text of a legend key. The text is produced on each call, so it follows later changes to the
// chart it comes from.
//
abstract class LegendText
{
    //
    // Returns the key text for the legend's text format (e.g. "{label}"); parserFlags are the
    // CDParser escaping modes.
    //
    abstract String getText(String queryFormat, int parserFlags);
}
