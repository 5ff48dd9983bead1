package RalriTia;

/// <summary>
/// A SVG brush for performing transformations on existing brushes, colors and images. The transformation is in the
/// form of a 3*2 matrix specified as [a, b, c, d, e, f] as follows:
///
/// 
///  a  b  c
///  d  e  f
///  0  0  1
///
///
/// For a point (x, y) in the display surface, the affine transform will map the point to the new position (x', y')
/// as follows:
///
/// 
///  x' = a * x + b * y + c
///  y' = d * x + e * y + f
///
///
/// The following table illustrates some common transformation matrices:
///
/// 
///  Transformation
///  [a, b, c, d, e, f]
///
///  Explanation
///
/// 
///  Identity transform
/// 
///  [1, 0, 0, 0, 1, 0]
/// 
///  No transformation.
/// 
///  Translation
/// 
///  [1, 0, tx, 0, 1, ty]
/// 
///  Translate by (tx, ty).
/// 
///  Horizontal Scaling
/// 
///  [sx, 0, 0, 0, 1, 0]
/// 
///  Scale horizontally by a factor of sx.
/// 
///  Vertical Scaling
/// 
///  [1, 0, 0, 0, sy, 0]
/// 
///  Scale vertically by a factor of sy.
/// 
///  Uniform Scaling
/// 
///  [s, 0, 0, 0, s, 0]
/// 
///  Scale uniformly by a factor of s.
/// 
///  Rotation (angle a)
/// 
///  [cos(a), -sin(a), 0, sin(a), cos(a), 0]
/// 
///  Rotate clockwise about the point (0, 0) by angle a.
/// 
///  Horizontal Shear
/// 
///  [1, shx, 0, 0, 1, 0]
/// 
///  Shear horizontally by a factor of shx.
/// 
///  Vertical Shear
/// 
///  [1, 0, 0, shy, 1, 0]
/// 
///  Shear vertically by a factor of shy.
/// </summary>
class SVGTransformedBrush extends SVGBrush
{
    /// <summary>
    /// The SVG transformation.
    /// </summary>
    private String transform;

    /// <summary>
    /// The color.
    /// </summary>
    private int color;

    /// <summary>
    /// Constructs a transformed brush.
    /// </summary>
    /// <param name="color">The color to transform.</param>
    /// <param name="a">The a constant in the affine transform matrix.</param>
    /// <param name="b">The b constant in the affine transform matrix.</param>
    /// <param name="c">The c constant in the affine transform matrix.</param>
    /// <param name="d">The d constant in the affine transform matrix.</param>
    /// <param name="e">The e constant in the affine transform matrix.</param>
    /// <param name="f">The f constant in the affine transform matrix.</param>
    SVGTransformedBrush(int color, double a, double b, double c, double d, double e, double f)
    {
        // transform is null when the matrix is singular.
        this.transform = getTransform(a, b, c, d, e, f);
        this.color = color;
    }

    /// <summary>
    /// Returns the SVG transform matrix that maps the destination coordinates to the source, that is, the inverse.
    /// </summary>
    /// <param name="a">The a constant in the affine transform matrix.</param>
    /// <param name="b">The b constant in the affine transform matrix.</param>
    /// <param name="c">The c constant in the affine transform matrix.</param>
    /// <param name="d">The d constant in the affine transform matrix.</param>
    /// <param name="e">The e constant in the affine transform matrix.</param>
    /// <param name="f">The f constant in the affine transform matrix.</param>
    /// <returns>
    /// The SVG transform matrix that maps the destination coordinates to the source, that is, the inverse.
    /// null if the transformation cannot be inverted.
    /// </returns>
    private String getTransform(double a, double b, double c, double d, double e, double f)
    {
        // A zero determinant cannot be inverted.
        double divisor = a * e - b * d;
        if (divisor == 0)
            return null;

        // Note: SVG naming convention is inverted
        double ra = e / divisor;
        double rb = -b / divisor;
        double rc = (f * b - c * e) / divisor;
        double rd = -d / divisor;
        double re = a / divisor;
        double rf = (c * d - f * a) / divisor;

        SVGBuilder ret = new SVGBuilder();
        // SVG matrix(a,b,c,d,e,f) is column ordered, so the inverse's entries are written as ra,
        // rd, rb, re, rc, rf.
        ret.add("matrix(").add(ra, 4).add(',').add(rd, 4).add(',').add(rb, 4).add(',');
        ret.add(re, 4).add(',').add(rc, 4).add(',').add(rf, 4).add(')');
        return ret.toString();
    }

    /// Shade a SVG path.
    /// <param name="parent">The parent DrawArea.</param>
    /// <param name="ret">The SVGBuilder to append the shading commands to.</param>
    /// <param name="shapeId">The shape's id.</param>
    /// <param name="transform">
    /// An optional transformation matrix (SVG format). Can be null if no transformation is needed.
    /// </param>
    void shade(DrawSVG parent, SVGBuilder ret, long shapeId, String transform)
    {
        String t = this.transform;
        // The brush's own transform is applied first and the caller's transform follows it. When
        // this.transform is null, the caller's transform is used alone.
        if (transform != null) t = (t == null) ? transform : t + " " + transform;
        parent.shade(ret, shapeId, color, t, 0);
    }
}
