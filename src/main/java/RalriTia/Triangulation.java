package RalriTia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

//
// The Triangulation class builds a Delaunay triangulation of scattered
// (x, y, z) points and interpolates the z values onto a regular grid, using
// either linear or cubic interpolation within each triangle.
//

class Triangulation {
    //
    // A special value that is returned by the TVAL function for points
    // outside the triangle
    static final double NotInTriangle = -1.0e100;

    //
    // The base point objects of the triangulation.
    private Point [] points;
    //
    // The list of edges in the triangulation
    private HashSet edges = new HashSet();

    //
    // The Point is an internal class used by the triangulation to
    // manage input points.
    private class Point implements Comparable {
        final int x;
        final int y;
        final double z;

        double dzdx, dzdy;

        Edge firstEdge;

        Point(int x, int y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            dzdx = 0;
            dzdy = 0;
            firstEdge = null;
        }

        //
        // Compare function for sorting
        public int compareTo(Object obj) {
            Point rhs = (Point)obj;
            if(x > rhs.x) {
               return 1;
            }
            if(x < rhs.x) {
               return -1;
            }
            if(y > rhs.y) {
                return 1;
            }
            if(y < rhs.y) {
                return -1;
            }
            return 0;
        }

        //
        // Two points are equal if they have the same coordinates
        public boolean equals(Object obj) {
            Point rhs = (Point)obj;
            if(x == rhs.x && y == rhs.y) {
                return true;
            }
            return false;
        }

        public String toString() {
            return new StringBuffer("(").append(x).append(",")
                .append(y).append(")").toString();
        }
    }

    //
    // The Edge is an internal class that is used for linking the data points
    // into a triangulation mesh. Each edge keeps its clockwise and
    // counterclockwise neighbours around both of its end points. If Ea or Eb
    // is null, the new edge is the only edge at that point; otherwise it is
    // linked in next to the given existing edge.
    private class Edge {
        final Point pointA;
        final Point pointB;
        Edge cwEdgeA, cwEdgeB;
        Edge ccwEdgeA, ccwEdgeB;

        Edge(Point A, Point B, Edge Ea, Edge Eb) {
            pointA = A;
            pointB = B;

            // A null neighbour starts a ring of one edge that points to itself, and the edge
            // becomes the point's entry edge.
            if(Ea == null) {
                A.firstEdge = this;
                ccwEdgeA = this;
                cwEdgeA = this;
            } else {
                // At A the new edge is placed just clockwise of Ea. At B, below, it is placed just
                // counterclockwise of Eb.
                ccwEdgeA = Ea;
                cwEdgeA = Ea.CWRotate(A);
                cwEdgeA.setCCWEdge(A, this);
                ccwEdgeA.setCWEdge(A, this);
            }

            if(Eb == null) {
                B.firstEdge = this;
                ccwEdgeB = this;
                cwEdgeB = this;
            } else {
                cwEdgeB = Eb;
                ccwEdgeB = Eb.CCWRotate(B);
                cwEdgeB.setCCWEdge(B, this);
                ccwEdgeB.setCWEdge(B, this);
            }
        }

        private void setCWEdge(Point p, Edge e) {
            if(p == pointA) {
                cwEdgeA = e;
            } else {
                cwEdgeB = e;
            }
        }

        private void setCCWEdge(Point p, Edge e) {
            if(p == pointA) {
                ccwEdgeA = e;
            } else {
                ccwEdgeB = e;
            }
        }

        Edge CWRotate(Point p) {
            return (p == pointA) ? cwEdgeA : cwEdgeB;
        }

        Edge CCWRotate(Point p) {
            return (p == pointA) ? ccwEdgeA : ccwEdgeB;
        }

        Point opposite(Point p) {
            return (p == pointA) ? pointB : pointA;
        }

        void destroy() {
            // The entry edge is moved before unlinking so the point still has an edge to start its
            // ring walk from.
            if(pointA.firstEdge == this) {
                pointA.firstEdge = cwEdgeA;
            }
            if(pointB.firstEdge == this) {
                pointB.firstEdge = cwEdgeB;
            }

            cwEdgeA.setCCWEdge(pointA, ccwEdgeA);
            ccwEdgeA.setCWEdge(pointA, cwEdgeA);

            cwEdgeB.setCCWEdge(pointB, ccwEdgeB);
            ccwEdgeB.setCWEdge(pointB, cwEdgeB);
        }

        public String toString() {
            return new StringBuffer(pointA.toString()).append("---")
                .append(pointB.toString()).toString();
        }
    }

    //
    // The following simple function is used to create a new Edge in the
    // triangulation with the given two points.  The new edge will then be
    // properly added into and returned
    private Edge createEdge(Point A, Point B, Edge Ea, Edge Eb) {
        Edge ret = new Edge(A, B, Ea, Eb);
        edges.add(ret);
        return ret;
    }

    private void removeEdge(Edge e) {
        edges.remove(e);
        e.destroy();
    }

    //
    // INCIRCLE -
    // Tells if a fourth point lies within the circumcircle of three other
    // points.
    //
    //     INPUT   :   four points (a,b,c,d)
    //     RETURNED:   true iff d is inside the circumcircle of a,b,c
    //
    private boolean inCircle(Point A, Point B, Point C, Point D) {
        //
        // Sign of the determinant
        //
    	// [ a.x a.y a.x^2+a.y^2 1 ]
        // | b.x b.y b.x^2+b.y^2 1 |
        // | c.x c.y c.x^2+c.y^2 1 |
        // | d.x d.y d.x^2+d.y^2 1 |
        //
        long Ax = A.x;
        long Ay = A.y;
        long Bx = B.x;
        long By = B.y;
        long Cx = C.x;
        long Cy = C.y;
        long Dx = D.x;
        long Dy = D.y;

        // The squared norms can reach twice the square of the largest coordinate, so they are kept
        // in long to avoid int overflow. The determinant terms below are multiplied in double
        // because products of two such longs can overflow long.
        long Na = Ax*Ax + Ay*Ay;
        long Nb = Bx*Bx + By*By;
        long Nc = Cx*Cx + Cy*Cy;
        long Nd = Dx*Dx + Dy*Dy;

        double Dab = Ax*By - Ay*Bx;
        double Dac = Ax*Cy - Ay*Cx;
        double Dad = Ax*Dy - Ay*Dx;
        double Dbc = Bx*Cy - By*Cx;
        double Dbd = Bx*Dy - By*Dx;
        double Dcd = Cx*Dy - Cy*Dx;

        if((Dab*(Nc-Nd) +
            Dac*(Nd-Nb) +
            Dad*(Nb-Nc) +
            Dbc*(Na-Nd) +
            Dbd*(Nc-Na) +
            Dcd*(Na-Nb)) > 0.0) {
            return true;
        }
        return false;
    }

    //
    // Used to determine if three points are counterclockwise or clockwise.
    // A return of greater than zero means counterclockwise, less than
    // zero means clockwise, and 0 means the three are colinear.
    private int isCCW(Point A, Point B, Point C) {
        long y1 = A.y;
        long y2 = B.y;
        long y3 = C.y;
        // The y values are held in long so each product is formed in long arithmetic; only the
        // sign is used, 1, -1 or 0 for colinear.
        long ret = ( A.x * (y2-y3) + B.x * (y3-y1) + C.x * (y1-y2) );
        if(ret > 0) {
            return 1;
        }
        if(ret < 0) {
            return -1;
        }
        return 0;
    }

    //
    // Divide and conquer Delaunay triangulation of points[l..r]. The two
    // halves are triangulated recursively and then merged along their seam,
    // removing the edges that are no longer Delaunay.
    //
    // Points must be SORTED Before this recursive call is made
    private void triangulationRecurse(int l, int r) {
        if(l == r-1) {
            //
            // Basis step: 2 points, a single edge
            //
            Point A = points[l];
            Point B = points[r];
            createEdge(A, B, null, null);
            return;
        } else if(l == r-2) {
            //
            // Basis step: 3 points, a triangle unless they are colinear
            //
            Point p1 = points[l];
            Point p2 = points[l+1];
            Point p3 = points[r];
            Edge e2 = createEdge(p2, p3, null, null);
            Edge e1 = createEdge(p1, p2, null, e2);
            // Three colinear points get only the two edges and no closing edge. e1 is linked to e2
            // at p2, so p2 has both edges in its ring.
            if(isCCW(p1, p2, p3) != 0) {
                createEdge(p3, p1, e2, e1);
            }
            return;
        }
        // For four or more points each half keeps at least two points, so the recursion always
        // ends in a basis step. Example: l=0, r=4 gives halves 0..2 and 3..4.
        int i = (l + r) / 2;
        int j = i + 1;
        triangulationRecurse(l, i);
        triangulationRecurse(j, r);

        // Locate the lower common tangent of the right and left
        // sub triangulations
        Point leftPt = points[i];
        Edge leftUpperEdge = leftPt.firstEdge;
        Edge leftLowerEdge;
        int ccw;
        while (true) {
            leftLowerEdge = leftUpperEdge.CWRotate(leftPt);
            ccw = isCCW(leftLowerEdge.opposite(leftPt), leftPt, leftUpperEdge.opposite(leftPt));
            // Walk clockwise around the rightmost point of the left half until the turn is convex.
            // Colinear ties are broken by y, so the walk stops at the lower hull edge.
            if (ccw > 0 || ((ccw == 0) && (leftUpperEdge.opposite(leftPt).y >= leftLowerEdge.opposite(leftPt).y))) {
                break;
            } else {
                leftUpperEdge = leftLowerEdge;
            }
        }

        Point rightPt = points[j];
        Edge rightUpperEdge = rightPt.firstEdge;
        Edge rightLowerEdge;
        while (true) {
            rightLowerEdge = rightUpperEdge.CCWRotate(rightPt);
            ccw = isCCW(rightUpperEdge.opposite(rightPt), rightPt, rightLowerEdge.opposite(rightPt));
            if(ccw > 0 || ((ccw == 0) && (rightUpperEdge.opposite(rightPt).y >= rightLowerEdge.opposite(rightPt).y))) {
                break;
            } else {
                rightUpperEdge = rightLowerEdge;
            }
        }

        // Both tangent ends keep moving down until neither side moves in a full pass. Only then
        // does leftPt to rightPt lie below both halves.
        boolean progress = true;
        while (progress) {
            progress = false;
            while(isCCW(leftLowerEdge.opposite(leftPt), leftPt, rightPt) < 0) {
                progress = true;
                leftPt = leftLowerEdge.opposite(leftPt);
                leftUpperEdge = leftLowerEdge;
                leftLowerEdge = leftUpperEdge.CWRotate(leftPt);
            }
            while(isCCW(leftPt, rightPt, rightLowerEdge.opposite(rightPt)) < 0) {
                progress = true;
                rightPt = rightLowerEdge.opposite(rightPt);
                rightUpperEdge = rightLowerEdge;
                rightLowerEdge = rightUpperEdge.CCWRotate(rightPt);
            }
        }

        //
        // Connect the two halfs together.
        Edge baseEdge = createEdge(leftPt, rightPt, leftUpperEdge, rightUpperEdge);

        // Eliminate crossing edges
        while (true) {
            Point leftCandidate;
            leftCandidate = leftUpperEdge.opposite(leftPt);
            // A candidate is only valid if it lies above the base edge, seen from rightPt to
            // leftPt.
            if (isCCW(rightPt, leftPt, leftCandidate) < 0) {
                while (true) {
                    Edge nextLeftEdge = leftUpperEdge.CCWRotate(leftPt);
                    if (nextLeftEdge == baseEdge) {
                        break;
                    }
                    Point nextLeftCandidate = nextLeftEdge.opposite(leftPt);
                    // Edges are removed for as long as the next candidate falls inside the circle
                    // through the base edge and the current candidate.
                    if(!inCircle(leftPt, rightPt, leftCandidate, nextLeftCandidate)) {
                        break;
                    }
                    removeEdge(leftUpperEdge);
                    leftUpperEdge = nextLeftEdge;
                    leftCandidate = nextLeftCandidate;
                }
            } else {
                leftCandidate = null;
            }

            Point rightCandidate = rightUpperEdge.opposite(rightPt);
            if (isCCW(rightCandidate, rightPt, leftPt) < 0) {
                while (true) {
                    Edge nextRightEdge = rightUpperEdge.CWRotate(rightPt);
                    if (nextRightEdge == baseEdge) {
                        break;
                    }
                    Point nextRightCandidate = nextRightEdge.opposite(rightPt);
                    if (!inCircle(leftPt, rightPt, rightCandidate, nextRightCandidate)) {
                        break;
                    }
                    removeEdge(rightUpperEdge);
                    rightUpperEdge = nextRightEdge;
                    rightCandidate = nextRightCandidate;
                }
            } else {
                rightCandidate = null;
            }

            if (leftCandidate == null && rightCandidate == null) {
                break;
            }
            // Pick the candidate whose circle through the base edge does not hold the other
            // candidate. The new base edge then moves up on that side.
            if (leftCandidate == null || (rightCandidate != null &&
                inCircle(rightPt, leftCandidate, leftPt, rightCandidate))) {
                rightUpperEdge = rightUpperEdge.CWRotate(rightCandidate);
                rightPt = rightCandidate;
            } else {
                leftUpperEdge = leftUpperEdge.CCWRotate(leftCandidate);
                leftPt = leftCandidate;
            }
            baseEdge = createEdge(leftPt, rightPt, leftUpperEdge, rightUpperEdge);
        }
    }



    //
    // ***********Estimation of partial derivatives at the data points***********
    //
    // Estimates dz/dx and dz/dy at each point from its neighbours in the
    // triangulation by Gauss-Seidel iteration.
    //
    // INPUT ...
    //
    //   EPS      Smallest allowed difference between consecutive Gauss-Seidel
    //            iterations
    //   NIT      Maximum number of iterations
    //
    // OUTPUT ... dzdx and dzdy of each point; returns the largest correction
    //            of the last iteration
    //
    // ACCURACY .. Because a Gauss-Seidel iteration scheme is employed,
    //             the accuracy of the result is limited.
    private double GRADG(Point [] points, double EPS, int NIT) {
        // Starting above EPS forces at least one pass. NIT-- > 0 allows at most NIT passes.
        double DGMAX = EPS + 1.0;
        while (DGMAX > EPS && NIT-- > 0) {
            DGMAX = 0;
            for(int K=0; K < points.length; ++K) {
                Point p = points[K];

                double XK = p.x;
                double YK = p.y;
                double ZK = p.z;
                double ZXK = p.dzdx;
                double ZYK = p.dzdy;

                double A11 = 0.0;
                double A12 = 0.0;
                double A22 = 0.0;
                double R1 = 0.0;
                double R2 = 0.0;

                Edge e = p.firstEdge;
                // Walks the whole ring of edges at p, weighting each neighbour by the inverse cube
                // of its distance.
                do {
                    Point p2 = e.opposite(p);
                    double DELX = p2.x - XK;
                    double DELY = p2.y - YK;
                    double DELXS = DELX * DELX;
                    double DELYS = DELY * DELY;
                    double DSQ = DELXS + DELYS;
                    double DCUB = DSQ * Math.sqrt(DSQ);
                    A11 += DELXS / DCUB;
                    A12 += DELX * DELY / DCUB;
                    A22 += DELYS / DCUB;
                    double T = (1.5 * (p2.z - ZK) - (DELX * (ZXK + 0.5 * p2.dzdx) + DELY * (ZYK + 0.5 * p2.dzdy))) / DCUB;
                    R1 += T * DELX;
                    R2 += T * DELY;
                    e = e.CWRotate(p);
                } while(e != p.firstEdge);

                // Solves the 2x2 normal equations by Cramer's rule for the correction to the
                // gradient.
                double DZY = (A11*R2 - A12*R1) / (A11*A22-A12*A12);
                double DZX = (R1-A12*DZY) / A11;
                DGMAX = Math.max(DGMAX, Math.max(Math.abs(DZX), Math.abs(DZY)));
                // Updated in place, so points later in the same pass already use these new
                // gradients.
                p.dzdx = ZXK + DZX;
                p.dzdy = ZYK + DZY;
            }
        }
        return DGMAX;
    }




    //
    // Fills a grid of z values by interpolating within each triangle of the
    // triangulation.
    //
    private class TriangulationInterpolator {
        private HashSet centroidList;
        private double [] zValues;
        private int width, height;
        private int sampleStep;
        private boolean linear;

        private Point p0, p1, p2;


        TriangulationInterpolator(HashSet edges, double [] zValues, int width, int sampleStep, boolean cubic) {
            centroidList = new HashSet(edges.size());
            this.zValues = zValues;
            this.width = width;
            // Integer division; entries past the last full row are never written.
            this.height = this.zValues.length / this.width;
            this.sampleStep = sampleStep;
            this.linear = !cubic;
            for(Iterator i = edges.iterator(); i.hasNext();) {
                processEdge((Edge)i.next());
            }
        }

        private void processEdge(Edge e) {
            p0 = e.pointA;
            p1 = e.pointB;
            Edge e2 = e.CWRotate(p0);
            p2 = e2.opposite(p0);
            // With only one edge at p0 the rotation returns e itself and p2 is p1, so no triangle
            // exists on this side.
            if(p2 != p0 && p2 != p1) {
                // The third side must close back to p1, and p2 must lie clockwise of p1 seen from
                // p0. Otherwise neighbouring edges that bound the outside of the mesh, such as the
                // three sides of a triangular hull, would be taken for a triangle.
                if(e2.CWRotate(p2).opposite(p2) == p1 && isCCW(p0, p1, p2) < 0) {
                    // Each triangle is identified by its centroid so that it
                    // is only interpolated once
                    long centroidKey = (((long)(p0.x + p1.x + p2.x))<<16) + (p0.y + p1.y + p2.y);
                    // add returns false for a key already seen, so a triangle reached from any of
                    // its three edges is filled only once.
                    if(centroidList.add(new Long(centroidKey))) {
                        interpolate();
                    }
                }
            }
            e2 = e.CCWRotate(p0);
            p2 = e2.opposite(p0);
            if(p2 != p0 && p2 != p1) {
                if(e2.CCWRotate(p2).opposite(p2) == p1 && isCCW(p0, p1, p2) > 0) {
                    long centroidKey = (((long)(p0.x + p1.x + p2.x))<<16) + (p0.y + p1.y + p2.y);
                    if(centroidList.add(new Long(centroidKey))) {
                        interpolate();
                    }
                }
            }
        }

        private void interpolate() {


            if(!preCompute()) {
                return;
            }

            int maxX = Math.min(width - 1, Math.max(Math.max(p0.x, p1.x), p2.x) / sampleStep);
            // The lower bound rounds up and the upper bound rounds down to grid indices. Example:
            // sampleStep 4 and x from 5 to 13 gives indices 2 and 3, coordinates 8 and 12.
            int minX = Math.max(0, (Math.min(Math.min(p0.x, p1.x), p2.x) + sampleStep - 1) / sampleStep);
            int maxY = Math.min(height - 1, Math.max(Math.max(p0.y, p1.y), p2.y) / sampleStep);
            int minY = Math.max(0, (Math.min(Math.min(p0.y, p1.y), p2.y) + sampleStep - 1) / sampleStep);
            for(int y = minY; y <= maxY; ++y) {
                int rowOffset = y * width;
                int yCoor = y * sampleStep;
                for(int x = minX; x <= maxX; ++x) {
                    double z = TVAL(x * sampleStep, yCoor);
                    if(z != NotInTriangle) {
                        // Cells on a shared edge are written by each triangle; the last one
                        // processed wins.
                        zValues[rowOffset + x] = z;
                        // A triangle is convex, so its cells in one row form a single run.
                        // Scanning stops at the first cell outside after it.
                        for(int x2 = x + 1; x2 <= maxX; ++x2) {
                            double z2 = TVAL(x2 * sampleStep, yCoor);
                            if(z2 == NotInTriangle) {
                                break;
                            }
                            zValues[rowOffset + x2] = z2;
                        }
                        break;
                    }
                }
            }
        }


        //
        // PURPOSE ... Local approximation by means of a cubic polynomial
        //
        // preCompute caches the coefficients of the current triangle p0, p1,
        // p2 and returns false if the triangle is degenerate. F holds the
        // penalty factors for the smoothness condition.
        //
        // TVAL returns the value of the linear or cubic patch at the given
        // cartesian coordinates X, Y, or NotInTriangle if the point is
        // outside the triangle.
        //
        private double [] U = new double[3];
        private double [] V = new double[3];
        private double [] F = new double[3];

        private double U1A;
        private double U2A;
        private double V1A;
        private double V2A;

        private boolean preCompute() {
            U[0] = (double)p2.x - p1.x;
            U[1] = (double)p0.x - p2.x;
            U[2] = (double)p1.x - p0.x;
            V[0] = (double)p2.y - p1.y;
            V[1] = (double)p0.y - p2.y;
            V[2] = (double)p1.y - p0.y;
            // AREA is twice the signed area. Example: (0,0),(4,0),(0,4) gives 16. Zero means a
            // colinear triangle, which is skipped.
            double AREA = U[0]*V[1] - U[1]*V[0];

            if (AREA == 0.0) {
                return false;
            }

            U1A = U[1] / AREA;
            U2A = U[2] / AREA;
            V1A = V[1] / AREA;
            V2A = V[2] / AREA;
            double SL0 = U[0]*U[0] + V[0]*V[0];
            double SL1 = U[1]*U[1] + V[1]*V[1];
            double SL2 = U[2]*U[2] + V[2]*V[2];
            // Penalty factor for the smoothness
            F[0] = 3.0*(SL1-SL2) / SL0;
            F[1] = 3.0*(SL2-SL0) / SL1;
            F[2] = 3.0*(SL0-SL1) / SL2;
            return true;
        }

        private double TVAL(int X, int Y)
        {
            double XP = (double)X - p0.x;
            double YP = (double)Y - p0.y;
            // R1 and R2 are the barycentric weights of p1 and p2. Example: with the triangle
            // above, X=4, Y=0 gives R1=1, R2=0. Dividing by the signed AREA makes this work for
            // either orientation.
            double R1 = U1A*YP - V1A*XP;
            // The 1e-6 slack keeps points on an edge inside despite rounding.
            if(R1 < -1e-6)
                return NotInTriangle;

            double R2 = U2A*YP - V2A*XP;
            if(R2 < -1e-6)
                return NotInTriangle;

            double R0 = 1.0 - R1 - R2;
            if(R0 < -1e-6)
                return NotInTriangle;

            if(linear) {
                //
                // Linear interpolation in the triangle.
                //
                return R0*p0.z + R1*p1.z + R2*p2.z;
            } else {
                //
                // Cubic interpolation in the triangle.
                //
                double PHI0 = R1*R2;
                double PHI1 = R2*R0;
                double PHI2 = R0*R1;
                double RMIN;

                // RMIN is the smallest weight, and the branch below is chosen by which vertex owns
                // it.
                if(R0 <= R1) {
                    RMIN = (R0 <= R2) ? R0 : R2;
                } else {
                    RMIN = (R1 <= R2) ? R1 : R2;
                }

                double D1 = RMIN*RMIN / 2.0;
                double D2 = RMIN / 3.0;
                double RO0, RO1, RO2;
                if(RMIN == R0) {
                    RO0 = (PHI0 + 5.0*D1 / 3.0)*R0 - D1;
                    RO1 = D1*(R2 - D2);
                    RO2 = D1*(R1 - D2);
                } else if(RMIN == R1) {
                    RO1 = (PHI1 + 5.0*D1 / 3.0)*R1 - D1;
                    RO2 = D1*(R0 - D2);
                    RO0 = D1*(R2 - D2);
                } else {
                    RO2 = (PHI2 + 5.0*D1 / 3.0)*R2 - D1;
                    RO0 = D1*(R1 - D2);
                    RO1 = D1*(R0 - D2);
                }

                double G0 = (R1-R2)*PHI0 + F[0]*RO0-RO1+RO2;
                double G1 = (R2-R0)*PHI1 + F[1]*RO1-RO2+RO0;
                double G2 = (R0-R1)*PHI2 + F[2]*RO2-RO0+RO1;
                double P0 = G0 + PHI0;
                double Q0 = G0 - PHI0;
                double P1 = G1 + PHI1;
                double Q1 = G1 - PHI1;
                double P2 = G2 + PHI2;
                double Q2 = G2 - PHI2;
                double A0 = R0 + G2 - G1;
                double A1 = R1 + G0 - G2;
                double A2 = R2 + G1 - G0;
                double B0 = U[2]*P2 + U[1]*Q1;
                double B1 = U[0]*P0 + U[2]*Q2;
                double B2 = U[1]*P1 + U[0]*Q0;
                double C0 = V[2]*P2 + V[1]*Q1;
                double C1 = V[0]*P0 + V[2]*Q2;
                double C2 = V[1]*P1 + V[0]*Q0;
                return A0*p0.z + A1*p1.z + A2*p2.z +
                        (B0*p0.dzdx + B1*p1.dzdx + B2*p2.dzdx +
                        C0*p0.dzdy + C1*p1.dzdy + C2*p2.dzdy) / 2;
            }
        }

    }



    //
    // Constructor - just like it says.  This is the function that does all the
    // work for preparing the data to be interpolated
    Triangulation(int [] x, int [] y, double [] z) {
        //
        // We need at least two points to do anything
        if(x.length < 2) {
            return;
        }

        //
        // Construct internal data
        points = new Point[x.length];
        for(int i = 0; i < x.length; ++i) {
            points[i] = new Point(x[i], y[i], z[i]);
        }

        //
        // If the points are not already sorted, do that...
        Arrays.sort(points);

        //
        // Check for multiple points and remove.
        for(int i = 1; i < points.length; ++i) {
            if(points[i-1].equals(points[i])) {
                int n = i;
                for(int j = i+1; j < points.length; ++j) {
                    if(!points[j-1].equals(points[j])) {
                        points[n++] = points[j];
                    }
                }
                // Every point had the same coordinates; points is left null so interpolate does
                // nothing.
                if(n < 2) {
                    points = null;
                    return;
                }
                Point [] newPoints = new Point[n];
                System.arraycopy(points, 0, newPoints, 0, n);
                points = newPoints;
                break;
            }
        }

        //
        // Do the recursive triangulation method
        triangulationRecurse(0, points.length-1);
    }

    void interpolate(double [] ret, int width, int sampleStep, boolean cubic) {
        //
        // Need our daata to make any of this real...
        if(points == null || points.length <= 0) {
            return;
        }

        if(cubic) {
            //
            // If this data to be use in cubic interpolation, we will estimate
            // the slope at each data point...
            GRADG(points, 0.0, 4);
        }

        //
        // Construct the interpolation worker and go!!!
        new TriangulationInterpolator(edges, ret, width, sampleStep, cubic);
    }
}
