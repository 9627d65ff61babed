/**
 * Player position and movement state.
 */
public final class Pointer {
	
	/** x, y position */
	public int posX, posY;
	/** 0 to 6 horizontal moving speed from leftmost (0) over still (3) to rightmost (6) */
	public int mode;
	/**
	 * The trick last shown, used as a row index into trickKeys and trickPoints.
	 */
	public int trick;
	
	/** whether or not in the air at the current moment */
	public boolean air;
	
}
