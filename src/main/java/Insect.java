/**
 * One insect or rad ball: its position, animation frame, whether it still flies (false while it
 * is pinned to the tongue) and the direction it moves in.
 */
public final class Insect
{
    int x, y;
    int frame;
    boolean active;
    boolean movingRight;

    /**
     * Stores the start values as given, with no range checks, so off-screen positions are kept.
     */
    public Insect(int startX, int startY, int startFrame, boolean isActive, boolean unused, boolean right)
    {
        x = startX; y = startY; frame = startFrame;
        active = isActive; movingRight = right;
    }
}
