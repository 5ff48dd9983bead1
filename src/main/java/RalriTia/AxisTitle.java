package RalriTia;

//
// This class represents the initialization settings for the top/bottom axis
// title
//
class AxisTitle extends TextBoxImpl2
{
    //
    // Special text angle value meaning the angle should be determined
    // automatically.
    //
    static final double AutoAngle = 0.000135792468;

    //
    // Constructor
    //
    AxisTitle(DrawArea d)
    {
        super(d);
    }

    //
    // Set the default font angle on whether the axis is top or bottom and
    // whether it is rotated.
    //
    void setDefaultFontAngle(double angle)
    {
        // Read the effective angle before changing the default. A new default only alters the
        // result while the user's angle is still AutoAngle.
        double existingAngle = getTextAngle();
        defaultAngle = GeneralUtil.pmod(angle, 360.0);

        // If the angle is changed (due to setting a new default angle), we need
        // to invalidate the object to ensure the new angle will take effect.
        if (existingAngle != getTextAngle())
            invalidate();
    }

    //
    // This method serves 2 purposes: It returns the user's setting of the
    // angle. However, for the default setting (when no angle is set by the
    // user), it returns the default angle determined automatically based on the
    // axis position and whether it is rotated.
    //
    double getTextAngle()
    {
        double ret = super.getTextAngle();
        // AutoAngle is an odd sentinel value that a user is unlikely to choose. It defers to
        // defaultAngle.
        if (ret == AutoAngle)
            ret = defaultAngle;

        return ret;
    }

    //
    // Default automatic angle
    //
    double defaultAngle = 0.0;
}
