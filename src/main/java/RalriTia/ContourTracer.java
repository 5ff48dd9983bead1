package RalriTia;

/// <summary>
/// Internal Use Only
/// </summary>
/// <remarks>
/// The ContourTracer class is for tracing contour lines on a rectangular grid of values.
/// </remarks>
///
class ContourTracer extends CurveTracer
{
    /// <summary>
    /// The contour data.
    /// </summary>
    ///
    private double[] values;

    /// <summary>
    /// The grid width.
    /// </summary>
    ///
    private int width;

    /// <summary>
    /// The block size.
    /// </summary>
    ///
    private static final int blockSize = 16;

    private double[] blockMax;
    private double[] blockMin;

    ContourTracer(double[] values, int width)
    {
        this.values = values;
        this.width = width;

        // The block sizes are rounded up, so a partial block at the right or bottom edge still
        // gets its own entry.
        int height = values.length / width;
        int mapWidth = (width + blockSize - 1) / blockSize;
        int mapHeight = (height + blockSize - 1) / blockSize;
        blockMax = new double[mapWidth * mapHeight];
        blockMin = new double[mapWidth * mapHeight];

        for (int blockY = 0; blockY < mapHeight; ++blockY)
        {
            int blockRowOffset = blockY * mapWidth;
            int minYIndex = blockY * blockSize;
            // Each block covers blockSize + 1 rows and columns. Neighbouring blocks share their
            // border line of samples, so every cell between two samples falls inside some block.
            int maxYIndex = Math.min(height, minYIndex + blockSize + 1);

            for (int blockX = 0; blockX < mapWidth; ++blockX)
            {
                int minXIndex = blockX * blockSize;
                int maxXIndex = Math.min(width, minXIndex + blockSize + 1);

                double minZ = 1.7e300;
                double maxZ = -1.7e300;

                for (int rowIndex = minYIndex; rowIndex < maxYIndex; ++rowIndex)
                {
                    int rowOffset = rowIndex * width;
                    int minZIndex = rowOffset + minXIndex;
                    int maxZIndex = rowOffset + maxXIndex;
                    for (int zIndex = minZIndex; zIndex < maxZIndex; ++zIndex)
                    {
                        double z = values[zIndex];
                        // NoValue samples are excluded from the block range. An all-missing block
                        // keeps the range 1.7e300 to -1.7e300, which no target can fall inside.
                        if (z != Chart.NoValue)
                        {
                            if (z < minZ)
                                minZ = z;
                            if (z > maxZ)
                                maxZ = z;
                        }
                    }
                }

                blockMin[blockRowOffset + blockX] = minZ;
                blockMax[blockRowOffset + blockX] = maxZ;
            }
        }
    }

    /**
     * Blocks whose range cannot contain the target are skipped. This avoids scanning most of the
     * map for each contour level.
     */
    void traceContour(double target, double perturbation)
    {
        // Segments from any earlier level are cleared before this level is traced.
        reset();

        int height = values.length / width;

        int mapWidth = (width + blockSize - 1) / blockSize;
        int mapHeight = (height + blockSize - 1) / blockSize;

        for (int blockY = 0; blockY < mapHeight; ++blockY)
        {
            int rowOffset = blockY * mapWidth;
            int minYIndex = blockY * blockSize;
            int maxYIndex = Math.min(height, minYIndex + blockSize + 1);

            for (int blockX = 0; blockX < mapWidth; ++blockX)
            {
                if ((blockMin[rowOffset + blockX] <= target) && (blockMax[rowOffset + blockX] >= target))
                {
                    int minXIndex = blockX * blockSize;
                    int maxXIndex = Math.min(width, minXIndex + blockSize + 1);

                    detailTrace(minXIndex, minYIndex, maxXIndex, maxYIndex, target, perturbation);
                }
            }
        }
    }

    private void detailTrace(int xStart, int yStart, int xEnd, int yEnd, double target, double perturbation)
    {
        int xStep = 1;
        int yStep = 1;

        int topRowOffset = yStart * width;
        // Each step of the loop handles the cells between the previous row and this row. The
        // left-hand values carry over from one cell to the next along the row.
        for (int yIndex = yStart + 1; yIndex < yEnd; ++yIndex)
        {
            int bottomRowOffset = yIndex * width;

            double zTopLeft = values[topRowOffset + xStart];
            double zBottomLeft = values[bottomRowOffset + xStart];

            // Get the z-values on the grid points. If the z-value equals to the target to trace contour
            // at, perturb the z-value by a small epsilon value, alternating between positive and negative.
            // This can avoid the contour from going through the grid point, which causes
            // numerical difficulties.
            if (zTopLeft == target)
                zTopLeft += (((yIndex / yStep) + (xStart / xStep)) % 2 == 1) ? perturbation : -perturbation;
            // The bottom-left corner uses the opposite parity to the top-left one. Vertically
            // adjacent samples are therefore pushed in opposite directions when both equal the
            // target.
            if (zBottomLeft == target)
                zBottomLeft += (((yIndex / yStep) + (xStart / xStep)) % 2 == 0) ? perturbation : -perturbation;

            for (int xIndex = xStart + 1; xIndex < xEnd; ++xIndex)
            {
                double zTopRight = values[topRowOffset + xIndex];
                double zBottomRight = values[bottomRowOffset + xIndex];

                // Get the z-values on the grid points. If the z-value equals to the target to trace contour
                // at, perturb the z-value by a small epsilon value, alternating between positive and negative.
                // This can avoid the contour from going through the grid point, which causes
                // numerical difficulties.
                if (zTopRight == target)
                    zTopRight += (((yIndex / yStep) + (xIndex / xStep)) % 2 == 1) ? perturbation : -perturbation;
                if (zBottomRight == target)
                    zBottomRight += (((yIndex / yStep) + (xIndex / xStep)) % 2 == 0) ? perturbation : -perturbation;

                // A cell with any missing corner draws nothing. Its right-hand values still become
                // the next cell's left-hand values so the scan continues along the row.
                if ((zTopLeft == Chart.NoValue) || (zBottomLeft == Chart.NoValue)
                    || (zTopRight == Chart.NoValue) || (zBottomRight == Chart.NoValue))
                {
                    zTopLeft = zTopRight;
                    zBottomLeft = zBottomRight;
                    continue;
                }

                // After the nudge no corner equals the target. Each crossed edge therefore has the
                // target strictly inside it, and the crossings come in pairs.
                if (GeneralUtil.isBound(zTopLeft, target, zTopRight))
                {
                    // The top border of the cell crosses the target.
                    if (GeneralUtil.isBound(zTopRight, target, zBottomRight))
                    {
                        // The right border of the cell crosses the target as well.
                        if (GeneralUtil.isBound(zBottomRight, target, zBottomLeft))
                        {
                            // The bottom border of cell intersects target. So 2 parallel (non-crossing)
                            // contour lines intersect the top, right, bottom and left borders of the cell

                            addSegment(xIndex, (yIndex - 1.0 * ratio(zBottomRight, target, zTopRight)),
                                (xIndex - 1.0 * ratio(zTopRight, target, zTopLeft)), yIndex - 1);

                            // This is the saddle case, where all four edges are crossed. The
                            // crossings are paired as top with right and left with bottom into two
                            // segments, each cutting off one corner.
                            addSegment(xIndex - 1, (yIndex - 1.0 * ratio(zBottomLeft, target, zTopLeft)),
                                (xIndex - 1.0 * ratio(zBottomRight, target, zBottomLeft)), yIndex);
                        }
                        else
                        {
                            // The bottom border of cell does not intersect target. So the contour line
                            // intersects the top and right edges of the cell

                            addSegment(xIndex, (yIndex - 1.0 * ratio(zBottomRight, target, zTopRight)),
                                (xIndex - 1.0 * ratio(zTopRight, target, zTopLeft)), yIndex - 1);
                        }
                    }
                    else
                    {
                        // The right border of cell does not intersect target, so the contour line
                        // crosses the top border and either the bottom or the left border.

                        if (GeneralUtil.isBound(zBottomRight, target, zBottomLeft))
                        {
                            // Top -> Bottom
                            addSegment((xIndex - 1.0 * ratio(zBottomRight, target, zBottomLeft)), yIndex,
                                (xIndex - 1.0 * ratio(zTopRight, target, zTopLeft)), yIndex - 1);
                        }
                        else
                        {
                            // Left -> Top
                            addSegment(xIndex - 1,
                                (yIndex - 1.0 * ratio(zBottomLeft, target, zTopLeft)),
                                (xIndex - 1.0 * ratio(zTopRight, target, zTopLeft)), yIndex - 1);
                        }
                    }
                }
                else
                {
                    // The top border of the cell does not cross the target.
                    if (GeneralUtil.isBound(zTopRight, target, zBottomRight))
                    {
                        // The right border crosses the target.
                        if (GeneralUtil.isBound(zBottomRight, target, zBottomLeft))
                        {
                            // The contour line must intersect the bottom border as well
                            addSegment(xIndex, (yIndex - 1.0 * ratio(zBottomRight, target, zTopRight)),
                                (xIndex - 1.0 * ratio(zBottomRight, target, zBottomLeft)), yIndex);
                        }
                        else
                        {
                            // The contour line does not intersect the bottom border
                            addSegment(xIndex - 1, (yIndex - 1.0 * ratio(zBottomLeft, target, zTopLeft)), xIndex,
                                (yIndex - 1.0 * ratio(zBottomRight, target, zTopRight)));
                        }
                    }
                    else
                    {
                        // The right border does not intersect the contour line. The contour line, if
                        // exists, must intersect the bottom border.
                        if (GeneralUtil.isBound(zBottomRight, target, zBottomLeft))
                        {
                            // Only the left and bottom edges are crossed here. If no edge is
                            // crossed, the cell adds nothing.
                            addSegment(xIndex - 1, (yIndex - 1.0 * ratio(zBottomLeft, target, zTopLeft)),
                                (xIndex - 1.0 * ratio(zBottomRight, target, zBottomLeft)), yIndex);
                        }
                    }
                }

                zTopLeft = zTopRight;
                zBottomLeft = zBottomRight;
            }

            topRowOffset = bottomRowOffset;
        }
    }

    /**
     * This gives the fraction of the way from z1 to z2 at which the target lies. For example z1 =
     * 2, z2 = 6 and target 3 gives 0.25. The callers ensure z1 and z2 differ.
     */
    private double ratio(double z1, double target, double z2)
    {
        return (target - z1) / (z2 - z1);
    }
}
