package RalriTia;

import java.util.IdentityHashMap;
import java.util.Vector;

//
// A small 3D engine. Points, vectors and normals are created in model space and moved into view
// space by commitTransform: the translation first, then the transform matrix, then the
// perspective. In view space x runs right, y up and z towards the viewer. toDisplayX/Y map view
// coordinates to pixels.
//
class ThreeDEngine
{
    //
    // Objects waiting for commitTransform
    //
    private Vector points = new Vector();
    private Vector vectors = new Vector();
    private Vector normals = new Vector();

    //
    // Model transform
    //
    private double translateX = 0;
    private double translateY = 0;
    private double translateZ = 0;
    private Matrix3D transform = new Matrix3D();
    /**
     * Zero or negative depth gives parallel projection, since commitTransform projects only when
     * it is greater than 0.
     */
    private double perspectiveDepth = 0;

    //
    // Display mapping
    //
    private double displayScaleX = 1;
    private double displayScaleY = 1;
    private double displayOriginX = 0;
    private double displayOriginY = 0;

    //
    // Light and view directions in view space, as unit vectors
    //
    private Point3D lightDirection = new Point3D(0, 0, 1);
    private Point3D viewDirection = new Point3D(0, 0, 1);

    //
    // The light sources have intensity 0.5, so an ambient plus a diffuse reflection of 1 each
    // gives the plain colour on a surface facing the light.
    //
    private static final double lightIntensity = 0.5;

    ThreeDEngine()
    {
    }

    //
    // Create a point. It is translated, transformed and projected by commitTransform.
    //
    Point3D createPoint(double x, double y, double z)
    {
        Point3D p = new Point3D(x, y, z);
        points.add(p);
        return p;
    }

    //
    // Create a surface normal. commitTransform turns it with the inverse transpose of the
    // transform and scales it back to unit length.
    //
    Point3D createNormal(double x, double y, double z)
    {
        Point3D p = new Point3D(x, y, z);
        normals.add(p);
        return p;
    }

    //
    // Create a direction vector. commitTransform applies the transform matrix only.
    //
    Point3D createVector(double x, double y, double z)
    {
        Point3D p = new Point3D(x, y, z);
        vectors.add(p);
        return p;
    }

    Edge3D createEdge(Point3D p1, Point3D p2, int color)
    {
        return new Edge3D(p1, p2, color);
    }

    Surface3D createSurface(Edge3D[] edges, int color)
    {
        return createSurface(edges, null, color);
    }

    //
    // Create a surface bounded by the edges, which must follow each other round the polygon.
    // The surface faces the side from which its vertices run counter-clockwise. The arrays are
    // copied, as callers reuse them. normals[i] belongs to the vertex where edges[i - 1] meets
    // edges[i].
    //
    Surface3D createSurface(Edge3D[] edges, Point3D[] normals, int color)
    {
        // Only the arrays are copied. The Point3D objects stay shared, so a later commitTransform
        // still moves the normals this surface holds.
        Surface3D s = new Surface3D(edges.clone(),
            (normals == null) ? null : normals.clone(), color);
        for (int i = 0; i < edges.length; ++i)
        {
            // The first surface to use an edge becomes s1, the next s2, and a third overwrites s2.
            // A surface listing the same edge twice sets both s1 and s2 to itself, which
            // getSilhouette and collectEdge allow for.
            if (edges[i].s1 == null)
                edges[i].s1 = s;
            else
                edges[i].s2 = s;
        }
        return s;
    }

    //
    // The translation is applied in model space before the transform matrix
    //
    void setTranslate(double x, double y, double z)
    {
        translateX = x;
        translateY = y;
        translateZ = z;
    }

    void setTransform(Matrix3D m)
    {
        transform = m;
    }

    //
    // The viewer sits at the given distance from the view space origin, on the z axis. Zero means
    // parallel projection.
    //
    void setPerspective(double depth)
    {
        perspectiveDepth = depth;
    }

    void setDisplayScale(double scaleX, double scaleY, double originX, double originY)
    {
        displayScaleX = scaleX;
        displayScaleY = scaleY;
        displayOriginX = originX;
        displayOriginY = originY;
    }

    //
    // Move every point, vector and normal created so far into view space. Each one is
    // transformed once only.
    //
    void commitTransform()
    {
        double[][] m = transform.m;
        for (int i = 0; i < points.size(); ++i)
        {
            Point3D p = (Point3D)points.get(i);
            // The translation is added before the matrix, so it moves the model along its own
            // axes, not along the view axes.
            p.x += translateX;
            p.y += translateY;
            p.z += translateZ;
            multiply(m, p);
            // A point at z = 0 keeps its size. With depth 10, a point at z = 5 gets f = 2 and one
            // at z = -10 gets f = 0.5. z itself is not projected. Points must stay in front of the
            // viewer (z < depth), as at z = depth the divisor is zero.
            if (perspectiveDepth > 0)
            {
                // Points nearer to the viewer are drawn larger
                double f = perspectiveDepth / (perspectiveDepth - p.z);
                p.x *= f;
                p.y *= f;
            }
        }
        // Vectors are directions, so they get neither the translation nor the perspective.
        for (int i = 0; i < vectors.size(); ++i)
            multiply(m, (Point3D)vectors.get(i));

        // Computed once per commit. Normals take this matrix rather than the transform so they
        // stay perpendicular to their surfaces under unequal scaling.
        double[][] normalMatrix = transform.getNormalMatrix();
        for (int i = 0; i < normals.size(); ++i)
        {
            Point3D n = (Point3D)normals.get(i);
            multiply(normalMatrix, n);
            // The normal matrix is right only up to a positive factor, so unit length is restored
            // here. A zero normal stays zero.
            n.normalize();
        }

        // Cleared so nothing is transformed twice. Objects created after this call wait for the
        // next commit, and the transform settings are kept.
        points.clear();
        vectors.clear();
        normals.clear();
    }

    //
    // Replace p with m * p
    //
    private static void multiply(double[][] m, Point3D p)
    {
        // All three results are computed before any is stored, as each one reads the old x, y and
        // z.
        double x = m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z;
        double y = m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z;
        double z = m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z;
        p.x = x;
        p.y = y;
        p.z = z;
    }

    //
    // Direction towards the light, in view space
    //
    void setLightDirection(double x, double y, double z)
    {
        lightDirection = new Point3D(x, y, z).normalize();
    }

    //
    // Direction towards the viewer, in view space. It sets where specular highlights appear.
    //
    void setViewDirection(double x, double y, double z)
    {
        viewDirection = new Point3D(x, y, z).normalize();
    }

    double toDisplayX(double x)
    {
        return displayOriginX + x * displayScaleX;
    }

    double toDisplayY(double y)
    {
        return displayOriginY + y * displayScaleY;
    }

    //
    // Get the outline of the front facing part of a set of surfaces: the edges where exactly one
    // of the surfaces on its two sides is in the set and faces the viewer. The edges are returned
    // in order round the outline, so successive edges (and the last and first) share a point. If
    // the edges form more than one loop, the loop that encloses the largest display area is
    // returned.
    //
    Vector getSilhouette(Vector surfaces)
    {
        // Identity maps, as surfaces and edges are told apart by object, not by value.
        IdentityHashMap inSet = new IdentityHashMap();
        for (int i = 0; i < surfaces.size(); ++i)
            inSet.put(surfaces.get(i), Boolean.TRUE);

        // Collect the outline edges
        IdentityHashMap seen = new IdentityHashMap();
        Vector edges = new Vector();
        for (int i = 0; i < surfaces.size(); ++i)
        {
            Edge3D[] surfaceEdges = ((Surface3D)surfaces.get(i)).edges;
            for (int j = 0; j < surfaceEdges.length; ++j)
            {
                Edge3D e = surfaceEdges[j];
                // put returns the previous value, so an edge shared by two surfaces of the set is
                // judged once.
                if (seen.put(e, Boolean.TRUE) != null)
                    continue;
                int frontCount = 0;
                if ((e.s1 != null) && inSet.containsKey(e.s1) && e.s1.isFrontFacing())
                    ++frontCount;
                // An edge whose two sides are the same surface counts that surface once, so it can
                // still be an outline edge.
                if ((e.s2 != null) && (e.s2 != e.s1) && inSet.containsKey(e.s2) &&
                    e.s2.isFrontFacing())
                    ++frontCount;
                // An edge between two front faces of the set lies inside the outline. One with no
                // front face of the set is not on the visible part.
                if (frontCount == 1)
                    edges.add(e);
            }
        }

        // Join the edges into loops and keep the largest one
        Vector best = new Vector();
        // Starts below any real area, so the first loop is kept even if its area is zero. With no
        // outline edges the result is empty.
        double bestArea = -1;
        boolean[] used = new boolean[edges.size()];
        for (int start = 0; start < edges.size(); ++start)
        {
            if (used[start])
                continue;
            used[start] = true;
            Edge3D e = (Edge3D)edges.get(start);
            Vector loop = new Vector();
            loop.add(e);
            Point3D first = e.p1;
            Point3D last = e.p2;
            // area sums the shoelace terms, twice the signed area in view units. The square (0,0),
            // (1,0), (1,1), (0,1) gives 2.
            double area = first.x * last.y - last.x * first.y;
            while (last != first)
            {
                int next = -1;
                // Linear search for an unused edge touching the current end. Edges may be stored
                // either way round, so both end points are tried.
                for (int k = 0; k < edges.size(); ++k)
                {
                    Edge3D c = (Edge3D)edges.get(k);
                    if (!used[k] && ((c.p1 == last) || (c.p2 == last)))
                    {
                        next = k;
                        break;
                    }
                }
                // No unused edge touches the end: the loop stays open, and its area comes from the
                // edges joined so far.
                if (next < 0)
                    break;
                used[next] = true;
                e = (Edge3D)edges.get(next);
                loop.add(e);
                Point3D p = (e.p1 == last) ? e.p2 : e.p1;
                area += last.x * p.y - p.x * last.y;
                last = p;
            }
            // The display scales turn the sum into pixels (still doubled). abs drops the direction
            // of travel and any negative scale. Only comparisons use it, so the factor 2 does no
            // harm.
            area = Math.abs(area * displayScaleX * displayScaleY);
            if (area > bestArea)
            {
                bestArea = area;
                best = loop;
            }
        }
        return best;
    }

    //
    // Get the brightness levels (diffuse, specular) at a point with normal n on surface s.
    // Diffuse is a brightness factor (1 = plain colour), specular the fraction of white mixed in.
    //
    private double[] getLighting(Surface3D s, Point3D n)
    {
        // With n and lightDirection of unit length, nl is the cosine of the angle between them.
        double nl = n.dot(lightDirection);
        // With the defaults ambient = 2 and diffuse = 0 this is 0.5 * 2 = 1, the plain colour. A
        // side facing away (nl <= 0) gets the ambient part only.
        double diffuse = lightIntensity * (s.ambient + s.diffuse * Math.max(0, nl));
        double specular = 0;
        // No highlight on a side the light does not reach.
        if ((s.specular > 0) && (nl > 0))
        {
            // Reflect the light direction about the normal and compare with the view direction
            double rv = (2 * nl * n.x - lightDirection.x) * viewDirection.x +
                (2 * nl * n.y - lightDirection.y) * viewDirection.y +
                (2 * nl * n.z - lightDirection.z) * viewDirection.z;
            // rv is the cosine between the reflected light and the view direction. Example:
            // specular 1, exponent 10 and rv 0.9 give 0.5 * 0.349, about 0.17.
            if (rv > 0)
                specular = Math.min(1, lightIntensity * s.specular *
                    Math.pow(rv, s.specularExponent));
        }
        return new double[] {diffuse, specular};
    }

    //
    // A point, vector or normal
    //
    static class Point3D
    {
        double x;
        double y;
        double z;

        Point3D(double x, double y, double z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        double dot(Point3D p)
        {
            return x * p.x + y * p.y + z * p.z;
        }

        double dot(double x, double y, double z)
        {
            return this.x * x + this.y * y + this.z * z;
        }

        //
        // The cross product as a new point
        //
        Point3D cross(Point3D p)
        {
            return new Point3D(y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
        }

        //
        // Scale this vector to unit length in place and return it. A zero vector stays zero.
        //
        Point3D normalize()
        {
            double length = Math.sqrt(dot(this));
            if (length > 0)
            {
                x /= length;
                y /= length;
                z /= length;
            }
            return this;
        }
    }

    //
    // An edge between two points, shared by up to two surfaces s1 and s2
    //
    static class Edge3D
    {
        Point3D p1;
        Point3D p2;
        Surface3D s1;
        Surface3D s2;
        // An edge in the colour 0xff000000 (transparent) is never drawn
        int color;
        int flags;

        Edge3D(Point3D p1, Point3D p2, int color)
        {
            this.p1 = p1;
            this.p2 = p2;
            this.color = color;
        }

        //
        // Get the point where this edge meets edge e. If they share an end point, that point
        // object is returned. Otherwise it is the point on this edge's line nearest to the line
        // of e (their crossing point if they cross), or null if the lines are parallel.
        //
        Point3D getIntersection(Edge3D e)
        {
            // End points are compared by identity. Two edges meeting at a shared Point3D return
            // that very object, which getVertices relies on.
            if ((p1 == e.p1) || (p1 == e.p2))
                return p1;
            if ((p2 == e.p1) || (p2 == e.p2))
                return p2;

            // With r = p1 - e.p1, t solves the two equations that minimise the distance between p1
            // + t * d1 and e.p1 + s * d2.
            Point3D d1 = new Point3D(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
            Point3D d2 = new Point3D(e.p2.x - e.p1.x, e.p2.y - e.p1.y, e.p2.z - e.p1.z);
            Point3D r = new Point3D(p1.x - e.p1.x, p1.y - e.p1.y, p1.z - e.p1.z);
            double a = d1.dot(d1);
            double b = d1.dot(d2);
            double c = d2.dot(d2);
            double denominator = a * c - b * b;
            // a * c - b * b equals a * c * sin² of the angle between the edges, so the test is
            // relative to their lengths. A zero-length edge also gives null.
            if (denominator <= 1e-12 * a * c)
                return null;
            double t = (b * d2.dot(r) - c * d1.dot(r)) / denominator;
            return new Point3D(p1.x + t * d1.x, p1.y + t * d1.y, p1.z + t * d1.z);
        }
    }

    //
    // A flat polygon bounded by edges
    //
    static class Surface3D
    {
        Edge3D[] edges;
        // Per-vertex normals for Gouraud shading, or null to light the surface by its face normal
        Point3D[] normals;
        private int color;
        int flags;
        // Edges between surfaces of the same group with vertex normals are smooth and not drawn
        int surfaceGroup;

        // Reflection of ambient, diffuse and specular light. An unlit surface shows its colour.
        private double ambient = 1 / lightIntensity;
        private double diffuse = 0;
        private double specular = 0;
        private double specularExponent = 1;

        // Gradient lighting that replaces the reflection model if set
        private Lighting3D brush = null;

        Surface3D(Edge3D[] edges, Point3D[] normals, int color)
        {
            this.edges = edges;
            this.normals = normals;
            this.color = color;
        }

        //
        // The vertices in order. Vertex i is where edges[i - 1] meets edges[i].
        //
        private Point3D[] getVertices()
        {
            Point3D[] v = new Point3D[edges.length];
            // Needs at least one edge, else the index is out of bounds.
            v[0] = edges[0].getIntersection(edges[edges.length - 1]);
            for (int i = 1; i < v.length; ++i)
            {
                Edge3D e = edges[i - 1];
                // The other end of edges[i - 1] from the vertex before. This is by identity, so
                // neighbouring edges must share Point3D objects.
                v[i] = (e.p1 == v[i - 1]) ? e.p2 : e.p1;
            }
            return v;
        }

        //
        // The unit normal of the polygon, on the side from which its vertices run
        // counter-clockwise.
        //
        Point3D getNormal()
        {
            Point3D[] v = getVertices();
            Point3D n = new Point3D(0, 0, 0);
            // Newell's sum: each component is twice the signed area of the polygon projected
            // across that axis. The unit square (0,0,0), (1,0,0), (1,1,0), (0,1,0) gives n.z = 2,
            // normalised to (0, 0, 1). A polygon with no area gives the zero vector.
            for (int i = 0; i < v.length; ++i)
            {
                Point3D a = v[i];
                Point3D b = v[(i + 1) % v.length];
                n.x += (a.y - b.y) * (a.z + b.z);
                n.y += (a.z - b.z) * (a.x + b.x);
                n.z += (a.x - b.x) * (a.y + b.y);
            }
            return n.normalize();
        }

        void setReflection(double ambient, double diffuse, double specular,
            double specularExponent)
        {
            this.ambient = ambient;
            this.diffuse = diffuse;
            this.specular = specular;
            this.specularExponent = specularExponent;
        }

        void setColorBrush(Lighting3D brush)
        {
            this.brush = brush;
        }

        //
        // After commitTransform, z points towards the viewer and the x, y of the points are the
        // projected ones, so the sign of the normal's z tells whether the polygon is seen from its
        // front. A polygon seen edge on is neither front nor back facing.
        //
        boolean isFrontFacing()
        {
            // The margin of 1e-9 on the unit normal keeps polygons seen edge on, and zero normals,
            // out of both tests.
            return getNormal().z > 1e-9;
        }

        boolean isBackFacing()
        {
            return getNormal().z < -1e-9;
        }

        //
        // Fill the projected polygon with its colour, shaded by its lighting
        //
        void paint(ThreeDEngine e, DrawArea d)
        {
            Point3D[] v = getVertices();
            int[] x = new int[v.length];
            int[] y = new int[v.length];
            for (int i = 0; i < v.length; ++i)
            {
                x[i] = (int)Math.round(e.toDisplayX(v[i].x));
                y[i] = (int)Math.round(e.toDisplayY(v[i].y));
            }

            int fillColor;
            if (brush != null)
            {
                // Gradient along the line from p1 to p2 on the display
                double x1 = e.toDisplayX(brush.p1.x);
                double y1 = e.toDisplayY(brush.p1.y);
                double dx = e.toDisplayX(brush.p2.x) - x1;
                double dy = e.toDisplayY(brush.p2.y) - y1;
                // atan2(dx, dy) measures the angle from the display y axis towards its x axis. The
                // distance / 256 is the display length of one step of the table's 0 - 256
                // positions, e.g. 2 for p1 and p2 512 pixels apart.
                fillColor = d.lightingColor(brush.lighting, null, color,
                    Math.toDegrees(Math.atan2(dx, dy)), Math.sqrt(dx * dx + dy * dy) / 256,
                    (int)Math.round(x1), (int)Math.round(y1));
            }
            else
            {
                // Lighting at each vertex, from its own normal (Gouraud) or the face normal
                boolean gouraud = (normals != null) && (normals.length == v.length);
                // Vertex normals are used only when there is one per vertex. Otherwise the face
                // normal lights every vertex.
                Point3D faceNormal = gouraud ? null : getNormal();
                double[] diffuseLevels = new double[v.length];
                double[] specularLevels = new double[v.length];
                // One plain colour is used when all vertices share the diffuse level and none has
                // a highlight. That always holds with a face normal and no specular reflection.
                boolean isFlat = true;
                for (int i = 0; i < v.length; ++i)
                {
                    double[] level = e.getLighting(this, gouraud ? normals[i] : faceNormal);
                    diffuseLevels[i] = level[0];
                    specularLevels[i] = level[1];
                    isFlat = isFlat && (level[0] == diffuseLevels[0]) && (level[1] == 0);
                }
                if (isFlat)
                    fillColor = d.adjustBrightness(color, diffuseLevels[0]);
                else
                    fillColor = d.dynamicColor(new ShadingBrush(d, color, x, y, diffuseLevels,
                        specularLevels));
            }
            // The outline is 0xff000000, the colour that marks edges not drawn. Edges are traced
            // by collectEdge.
            d.polygon(x, y, 0xff000000, fillColor);
        }

        //
        // Add the visible edges of this surface to the tracer, in display coordinates. Edges in
        // the colour 0xff000000 are skipped, and so are smooth edges to a surface of the same
        // group with vertex normals facing the same way. An edge shared with a surface of the
        // same group facing the same way is added by its first surface only.
        //
        void collectEdge(CurveTracer t, ThreeDEngine e)
        {
            // Facing is worked out once, as getNormal rebuilds the vertices on every call.
            boolean front = isFrontFacing();
            boolean back = isBackFacing();
            for (int i = 0; i < edges.length; ++i)
            {
                Edge3D edge = edges[i];
                if (edge.color == 0xff000000)
                    continue;
                // For an edge listing this surface on both sides, other is this surface and the
                // edge is always added.
                Surface3D other = (edge.s1 == this) ? edge.s2 : edge.s1;
                if ((other != null) && (other != this) && (other.surfaceGroup == surfaceGroup) &&
                    (other.isFrontFacing() == front) && (other.isBackFacing() == back))
                {
                    // Both sides carry vertex normals: a smooth seam, never drawn.
                    if ((normals != null) && (other.normals != null))
                        continue;
                    // Otherwise only the surface in s1 adds the edge, so it is traced once.
                    if (edge.s2 == this)
                        continue;
                }
                t.addSegment(e.toDisplayX(edge.p1.x), e.toDisplayY(edge.p1.y),
                    e.toDisplayX(edge.p2.x), e.toDisplayY(edge.p2.y));
            }
        }
    }

    //
    // Brush for Gouraud shading: the diffuse and specular levels are interpolated linearly
    // across the polygon (a least squares plane through the vertex levels) and applied to the
    // colour at each pixel.
    //
    private static class ShadingBrush extends ColorBrush
    {
        private DrawArea d;
        private int color;
        // level = a * x + b * y + c, for diffuse and specular
        private double[] diffusePlane;
        private double[] specularPlane;

        ShadingBrush(DrawArea d, int color, int[] x, int[] y, double[] diffuseLevels,
            double[] specularLevels)
        {
            this.d = d;
            this.color = color;
            // Both planes use the rounded display coordinates, the same pixels getColor is asked
            // for.
            diffusePlane = fitPlane(x, y, diffuseLevels);
            specularPlane = fitPlane(x, y, specularLevels);
        }

        //
        // Least squares fit of v = a * x + b * y + c. If the points lie on a line, the mean of v
        // is used everywhere.
        //
        private static double[] fitPlane(int[] x, int[] y, double[] v)
        {
            // With three vertices the plane passes exactly through every level. With more it is a
            // best fit and may miss some.
            int n = x.length;
            double mx = 0, my = 0, mv = 0;
            for (int i = 0; i < n; ++i)
            {
                mx += x[i];
                my += y[i];
                mv += v[i];
            }
            // Needs at least one vertex; with none the means are NaN.
            mx /= n;
            my /= n;
            mv /= n;
            double sxx = 0, sxy = 0, syy = 0, sxv = 0, syv = 0;
            for (int i = 0; i < n; ++i)
            {
                double dx = x[i] - mx;
                double dy = y[i] - my;
                double dv = v[i] - mv;
                sxx += dx * dx;
                sxy += dx * dy;
                syy += dy * dy;
                sxv += dx * dv;
                syv += dy * dv;
            }
            // det is zero for collinear vertices, and the test is relative, so the polygon's size
            // does not matter. Example: levels 0 at (0, 0), 1 at (10, 0) and 0 at (0, 10) give a =
            // 0.1, b = 0, c = 0.
            double det = sxx * syy - sxy * sxy;
            double a = 0, b = 0;
            if (det > 1e-9 * (sxx * syy))
            {
                a = (sxv * syy - syv * sxy) / det;
                b = (syv * sxx - sxv * sxy) / det;
            }
            // c puts the plane through the mean point (mx, my, mv).
            return new double[] {a, b, mv - a * mx - b * my};
        }

        int getColor(int x, int y)
        {
            double diffuseLevel = diffusePlane[0] * x + diffusePlane[1] * y + diffusePlane[2];
            double specularLevel = specularPlane[0] * x + specularPlane[1] * y + specularPlane[2];
            // Levels go in units of 1/1024, so 1 becomes 1024. Between and beyond the vertices the
            // plane can pass the vertex levels, so diffuse is kept from going negative and
            // specular within 0 - 1.
            return BrightnessAdjustmentBrush.rawColorAdjustBrightness(
                d.getARGBColor(color, x, y), (int)Math.round(1024 * Math.max(0, diffuseLevel)),
                (int)Math.round(1024 * Math.max(0, Math.min(1, specularLevel))));
        }
    }

    //
    // A 3 x 3 transform matrix. Each call multiplies the matrix on the right, so in
    // new Matrix3D().rotZ(a).rotX(b).scale(s) the scale is applied to a point first and the
    // z rotation last. A rotation by a positive angle turns the axes, so points turn the other
    // way: rotX(-a) tilts the top of the model towards the viewer.
    //
    static class Matrix3D
    {
        private double[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

        Matrix3D()
        {
        }

        Matrix3D rotX(double angle)
        {
            double c = Math.cos(angle);
            double s = Math.sin(angle);
            // Example: rotX(-pi / 2) takes (0, 1, 0) to (0, 0, 1), the top of the model towards
            // the viewer.
            return multiply(new double[][] {{1, 0, 0}, {0, c, s}, {0, -s, c}});
        }

        Matrix3D rotY(double angle)
        {
            double c = Math.cos(angle);
            double s = Math.sin(angle);
            return multiply(new double[][] {{c, 0, -s}, {0, 1, 0}, {s, 0, c}});
        }

        Matrix3D rotZ(double angle)
        {
            double c = Math.cos(angle);
            double s = Math.sin(angle);
            return multiply(new double[][] {{c, s, 0}, {-s, c, 0}, {0, 0, 1}});
        }

        Matrix3D scale(double sx, double sy, double sz)
        {
            return multiply(new double[][] {{sx, 0, 0}, {0, sy, 0}, {0, 0, sz}});
        }

        //
        // Replace the matrix with m * b
        //
        private Matrix3D multiply(double[][] b)
        {
            // The result goes to a new array, as m is still read while it is filled. b acts on
            // points before the old m.
            double[][] r = new double[3][3];
            for (int i = 0; i < 3; ++i)
                for (int j = 0; j < 3; ++j)
                    r[i][j] = m[i][0] * b[0][j] + m[i][1] * b[1][j] + m[i][2] * b[2][j];
            m = r;
            return this;
        }

        //
        // The matrix for normals: the inverse transpose, up to a positive factor (the cofactor
        // matrix, with its sign fixed by the determinant).
        //
        private double[][] getNormalMatrix()
        {
            // The cyclic indices give each cofactor with its sign included, so c is det times the
            // inverse transpose. Example: scale(2, 1, 1) gives c = diag(1, 2, 2), i.e. 2 *
            // diag(0.5, 1, 1).
            double[][] c = new double[3][3];
            for (int i = 0; i < 3; ++i)
                for (int j = 0; j < 3; ++j)
                    c[i][j] = m[(i + 1) % 3][(j + 1) % 3] * m[(i + 2) % 3][(j + 2) % 3] -
                        m[(i + 1) % 3][(j + 2) % 3] * m[(i + 2) % 3][(j + 1) % 3];
            // The determinant, expanded along row 0.
            double det = m[0][0] * c[0][0] + m[0][1] * c[0][1] + m[0][2] * c[0][2];
            // A mirroring matrix has det < 0 and would turn normals to the wrong side. Negating
            // makes the factor |det|. There is no division, so a singular matrix gives no
            // infinities.
            if (det < 0)
                for (int i = 0; i < 3; ++i)
                    for (int j = 0; j < 3; ++j)
                        c[i][j] = -c[i][j];
            return c;
        }
    }

    //
    // Gradient lighting for a surface: the lighting table (pairs of position 0 - 256 and
    // brightness in 1/1024) runs along the display line from p1 (position 0) to p2 (position
    // 256).
    //
    static class Lighting3D
    {
        private Point3D p1;
        private Point3D p2;
        private int[] lighting;

        Lighting3D(Point3D p1, Point3D p2, int[] lighting)
        {
            this.p1 = p1;
            this.p2 = p2;
            this.lighting = lighting;
        }
    }
}
