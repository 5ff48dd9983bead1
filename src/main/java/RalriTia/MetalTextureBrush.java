package RalriTia;

//
// MetalTextureBrush class
//
class MetalTextureBrush extends ColorBrush 
{
    //
    // Constructor
    //
    MetalTextureBrush(DrawArea container, int color, int strength)
    {
        // The centred sum of smoothFactor samples is divided by divisor. With strength 10, 100000
        // / 10 * sqrt(100) gives 100000, so the offset stays within about ±32. The division 100000
        // / strength is integer division. Strength 0 uses Integer.MAX_VALUE so the offset is
        // always 0.
        this.container = container;
        this.color = color;

        // Scale the sum of the random samples down to a color intensity offset
        divisor = (strength == 0) ? Integer.MAX_VALUE : (int)Math.round(100000 / strength * Math.sqrt(smoothFactor));

        // These starting values mean that, unless y happens to equal them, the first getColor call
        // takes the new-row path and fills the whole buffer.
        lastX = -2147483647;
        lastY = -2147483647;
        lastTotal = 0;
    }
        
    //
    // Random number generator for a 2D position
    //
    private int getRandom(int v)
    {
        // This hash relies on wrapping int arithmetic. The same key always gives the same value,
        // so a pixel's texture depends only on its coordinates.
        v = ~v + (v << 15);
        v ^= v >>> 12;
        v += v << 2 ;
        v ^= v >>> 4 ;
        v *= 2057 ;
        v ^= v >>> 16 ;
        return v;
    }

    private int addIntensity(int c, int i)
    {
        // Alpha is kept. Each channel is shifted by i and clamped to its own byte, so -20 applied
        // to a channel of 0x10 gives 0.
        return (c & 0xff000000) |
            GeneralUtil.bound(0, (c & 0xff0000) + (i << 16), 0xff0000) |
            GeneralUtil.bound(0, (c & 0x00ff00) + (i << 8), 0x00ff00) |
            GeneralUtil.bound(0, (c & 0x0000ff) + i, 0x0000ff);
    }
 
    //
    // Get the pixel color at the given coordinate
    //    
    int getColor(int x, int y)
    {
        // Slot x % smoothFactor holds the sample for column x. The window for x covers columns x -
        // smoothFactor + 1 to x.
        int index = x % smoothFactor;

        // Use a sliding window sum to avoid recomputing the whole buffer for every pixel.
        int rankey = (y << 16) + x;
        // Within a row, keys of neighbouring columns differ by 1, so rankey - k is the key of
        // column x - k.
        if (y == lastY) {
            int deltaX = x - lastX;
            // The slot for x held column x - smoothFactor, which has just left the window.
            if (deltaX == 1) {
                // x and lastX are consecutive pixels on the same row
                lastTotal -= buffer[index];
                buffer[index] = getRandom(rankey) & 0xffff;
                lastTotal += buffer[index];
            } else if (deltaX == -1) {
                // lastX and x are consecutive pixels on the same row
                int lastIndex = (lastX % smoothFactor);
                lastTotal -= buffer[lastIndex];
                // Replace the sample at lastX with the one at "x - smoothFactor + 1"
                buffer[lastIndex] = getRandom((rankey - smoothFactor) + 1) & 0xffff;
                lastTotal += buffer[lastIndex];
            } else if ((deltaX > 1) && (deltaX < smoothFactor / 2)) {
                // lastX <= x - 2 and in the same row
                int lastIndex = (lastX % smoothFactor);
                // This walks back from x's slot to lastX's slot and refreshes the deltaX new
                // columns. Larger jumps fall through to a full refill.
                while (index != lastIndex) {
                    // The new samples are at "lastX + 1" to "x"
                    lastTotal -= buffer[index];
                    buffer[index] = getRandom(rankey--) & 0xffff;
                    lastTotal += buffer[index];
                    index--;
                    if (index < 0)
                        index = smoothFactor - 1;
                }
            } else if ((deltaX < -1) && (deltaX > -smoothFactor / 2)) {
                // lastX >= x + 2 and in the same row
                int lastIndex = (lastX % smoothFactor);
                // This refreshes the slots after x's slot, up to and including lastX's slot.
                rankey -= smoothFactor - 1;
                do {
                    index++;
                    if (index >= smoothFactor)
                        index = 0;
                    // Replace the samples that leave the window
                    lastTotal -= buffer[index];
                    buffer[index] = getRandom(rankey++) & 0xffff;
                    lastTotal += buffer[index];
                    } while (index != lastIndex);
            } else {
                // Too great a difference. Have to recompute from scratch.
                lastY = y - 1;
            }
        }

        // This also runs after a jump that was too large, because lastY was set to y - 1.
        if (lastY != y) {
            // !!! NEW ROW !!!
            // This is the first pixel on a new row. Need to fill the whole buffer.
            lastY = y;
            int lastIndex = index;
            lastTotal = 0;
            // All smoothFactor slots are refilled with columns x down to x - smoothFactor + 1, and
            // the sum is rebuilt from zero.
            do
            {
                buffer[index] = getRandom(rankey--) & 0xffff;
                lastTotal += buffer[index];
                index--;
                if (index < 0)
                    index = smoothFactor - 1;
            } while (index != lastIndex);
        }

        // Update the previous x coordinate
        lastX = x;
        // Return an appropriate intensity color.
        return addIntensity(container.getARGBColor(color, x, y), (lastTotal - (smoothFactor << 15)) / divisor);
    }

    //
    // Smooth buffer. The larger the ring buffer is, the smoother the texture is. However, performance decreases in proportion to the size of the buffer.
    //
    private static final int smoothFactor = 100;

    /**
     * This is a ring buffer of 16-bit samples. lastTotal is their sum, at most 100 * 65535, so it
     * fits in an int.
     */
    private int[] buffer = new int[smoothFactor];
    private int lastX;
    private int lastY;
    private int lastTotal;

    private int color;
    private int divisor;
    private DrawArea container;  // reference to DrawArea
};
