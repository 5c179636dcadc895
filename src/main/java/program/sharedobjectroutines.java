/*
 * Holds the rock-piece and leaf slots, positions and timers the panel shares; the create methods
 * only start timers, which the panel's update() counts down.
 */
package program;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class sharedobjectroutines
{
	public BufferedImage[] rockslots;
	public Point[] rockpieceposition;
	public BufferedImage[] leafslots;
	public Point[] leafposition;
	
	public int rockpiecetimer;
	public int[] leaftimer;
	
	public void createbushleaves()
	{
		leaftimer[0] = 90;
		leaftimer[1] = 90;
	}
	
	public void createrockpieces()
	{
		rockpiecetimer = 60;
	}
	
	public void createtreeleaves()
	{
		leaftimer[2] = 90;
		leaftimer[3] = 90;
	}
}
