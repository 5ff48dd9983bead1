package RalriTia;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import RalriTia.ThreeDEngine.Edge3D;
import RalriTia.ThreeDEngine.Matrix3D;
import RalriTia.ThreeDEngine.Point3D;
import RalriTia.ThreeDEngine.Surface3D;

public class ThreeDEngineTest
{
    // A unit cube centred at the origin; every face runs counter-clockwise seen from outside
    private static Vector cube(ThreeDEngine e)
    {
        Point3D[] p = new Point3D[8];
        for (int i = 0; i < 8; ++i)
            p[i] = e.createPoint((i & 1) * 2 - 1, (i >> 1 & 1) * 2 - 1, (i >> 2 & 1) * 2 - 1);
        // Faces in order are z = -1, z = +1, y = -1, y = +1, x = -1 and x = +1; the tests pick
        // faces by these indexes.
        int[][] faces = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2},
            {1, 3, 7, 5}};
        java.util.HashMap edges = new java.util.HashMap();
        Vector surfaces = new Vector();
        for (int f = 0; f < faces.length; ++f)
        {
            Edge3D[] ring = new Edge3D[4];
            for (int k = 0; k < 4; ++k)
            {
                int a = faces[f][k];
                int b = faces[f][(k + 1) % 4];
                // The smaller index comes first because two neighbouring faces walk their shared
                // edge in opposite directions; both faces then hold one Edge3D object, not two.
                String key = Math.min(a, b) + "-" + Math.max(a, b);
                if (!edges.containsKey(key))
                    edges.put(key, e.createEdge(p[a], p[b], 0));
                ring[k] = (Edge3D)edges.get(key);
            }
            surfaces.add(e.createSurface(ring, 0));
        }
        return surfaces;
    }

    @Test
    public void projectionMapsModelToDisplay()
    {
        // Translation first, then scale, then rotation; y is flipped on the display
        ThreeDEngine e = new ThreeDEngine();
        Point3D p = e.createPoint(1, 2, 0);
        Point3D up = e.createVector(0, 1, 0);
        Point3D n = e.createNormal(1, 1, 0);
        e.setTranslate(0, -1, 0);
        e.setTransform(new Matrix3D().rotZ(Math.toRadians(-90)).scale(1, 2, 1));
        e.setDisplayScale(100, -100, 200, 150);
        e.commitTransform();
        // (1, 1, 0) scaled to (1, 2, 0), turned 90 degrees counter-clockwise to (-2, 1, 0)
        assertEquals(-2, p.x, 1e-9);
        assertEquals(1, p.y, 1e-9);
        // Display x is 200 + 100 * -2 = 0 and display y is 150 - 100 * 1 = 50.
        assertEquals(0, e.toDisplayX(p.x), 1e-9);
        assertEquals(50, e.toDisplayY(p.y), 1e-9);
        // A vector skips the translation but not the scale: (0, 1, 0) becomes (0, 2, 0) and then
        // (-2, 0, 0).
        assertEquals(-2, up.x, 1e-9);
        // The normal of the plane x + y = c stays perpendicular to it (the model direction
        // (1, -1, 0) becomes (2, 1, 0)) and of unit length
        assertEquals(0, n.dot(2, 1, 0), 1e-9);
        assertEquals(1, n.dot(n), 1e-9);

        // Elevation tilts the top towards the viewer; perspective enlarges nearer points
        e = new ThreeDEngine();
        up = e.createVector(0, 1, 0);
        Point3D near = e.createPoint(1, 0, 1);
        Point3D far = e.createPoint(1, 0, -1);
        e.setTransform(new Matrix3D().rotX(Math.toRadians(-20)));
        e.setPerspective(5);
        e.commitTransform();
        assertTrue(up.z > 0);
        // Turning round x leaves x at 1, so only the perspective moves it.
        assertTrue(near.x > 1 && far.x < 1);
    }

    @Test
    public void backFaceTest()
    {
        ThreeDEngine e = new ThreeDEngine();
        Vector cube = cube(e);
        e.setTransform(new Matrix3D().rotY(Math.toRadians(90)));
        e.commitTransform();
        // Turned a quarter round y: the +x face (5) now faces the viewer, -x (4) faces away,
        // and the front and back faces are seen edge on
        Surface3D plusX = (Surface3D)cube.get(5);
        Surface3D minusX = (Surface3D)cube.get(4);
        Surface3D front = (Surface3D)cube.get(1);
        assertTrue(plusX.isFrontFacing() && !plusX.isBackFacing());
        assertTrue(minusX.isBackFacing() && !minusX.isFrontFacing());
        assertFalse(front.isFrontFacing() || front.isBackFacing());
        // The +x normal now points along +z, towards the viewer, with unit length.
        assertEquals(1, plusX.getNormal().z, 1e-9);
    }

    @Test
    public void silhouetteIsClosedOutline()
    {
        // A cube seen from a corner direction has a hexagonal outline
        ThreeDEngine e = new ThreeDEngine();
        Vector cube = cube(e);
        e.setTransform(new Matrix3D().rotX(Math.toRadians(-30)).rotY(Math.toRadians(30)));
        e.commitTransform();
        Vector outline = e.getSilhouette(cube);
        assertEquals(6, outline.size());
        for (int i = 0; i < 6; ++i)
        {
            Edge3D a = (Edge3D)outline.get(i);
            Edge3D b = (Edge3D)outline.get((i + 1) % 6);
            assertNotNull(a.getIntersection(b));
            // Each edge meets the next, and the last meets the first, at an end point object of
            // the earlier edge, so the six edges run in order round a closed loop.
            assertTrue(a.getIntersection(b) == a.p1 || a.getIntersection(b) == a.p2);
        }

        // Front faces only: their outer edges form the outline of the three visible faces
        Vector visible = new Vector();
        for (int i = 0; i < cube.size(); ++i)
            if (((Surface3D)cube.get(i)).isFrontFacing())
                visible.add(cube.get(i));
        assertEquals(3, visible.size());
        // Edges shared by two visible faces lie inside the outline and are left out, leaving the
        // same six.
        assertEquals(6, e.getSilhouette(visible).size());
    }

    @Test
    public void edgeIntersection()
    {
        ThreeDEngine e = new ThreeDEngine();
        Point3D a = e.createPoint(0, 0, 0);
        Point3D b = e.createPoint(2, 2, 0);
        Point3D c = e.createPoint(2, 0, 0);
        Point3D d = e.createPoint(0, 2, 0);
        // A shared end point is returned as the same object
        assertSame(b, e.createEdge(a, b, 0).getIntersection(e.createEdge(c, b, 0)));
        // Crossing diagonals meet in the middle
        Point3D m = e.createEdge(a, b, 0).getIntersection(e.createEdge(c, d, 0));
        assertEquals(1, m.x, 1e-9);
        assertEquals(1, m.y, 1e-9);
        // Parallel edges do not meet
        assertNull(e.createEdge(a, c, 0).getIntersection(
            e.createEdge(d, e.createPoint(2, 2, 0), 0)));
    }
}
