/*
 * Exercises the gamemodes window in JUnit by opening a real frame, sending synthetic mouse presses
 * to its center panel and polling fields on the frame, the panel and the panel's routines until
 * expected states appear. Before each test, open waits until the panel is showing and
 * treeframeindex reads 1. After each test, close disposes the frame on the event thread. waitFor
 * is the only synchronisation: it re-reads state every millisecond for up to ten seconds.
 * dropLeaves and piecesMovedOut hold the checks shared by the leaf and rock tests.
 */
package program;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each thing the scene does, through the real window: clicks go to the panel's own mouse listener
 * and the program's game loop does the ticking, while the test polls the state it keeps.
 */
class gamemodesTest
{
	private gamemodes frame;
	private gamemodes.GamePanel panel;
	
	@BeforeEach
	void open() throws Exception
	{
		frame = new gamemodes();
		frame.setVisible(true);
		// The panel is taken as the BorderLayout CENTER component of the content pane, so this
		// cast fails if the frame places another component there.
		panel = (gamemodes.GamePanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		waitFor(() -> panel.isShowing() && frame.treeframeindex == 1, "the window shows and the loop ticks");
	}
	
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(frame::dispose);
	}
	
	@Test
	void startOpensTheWindowPaintsAndSways() throws Exception
	{
		assertEquals("Point And Click Demo", frame.getTitle());
		assertEquals(new Dimension(271, 261), frame.getSize());
		assertFalse(frame.isResizable());
		
		// Two seconds of ticks: 24 sway steps of 5 ticks each.
		Set<Integer> treeFrames = new HashSet<>();
		Set<Integer> bushFrames = new HashSet<>();
		// steps[0] counts changes of treeframeindex and steps[1] holds the last value seen; they
		// are array cells so the lambda can update them.
		int[] steps = {0, frame.treeframeindex};
		waitFor(() -> {
			int tree = frame.treeframeindex;
			// Counting value changes rather than elapsed time makes the wait follow the loop's
			// real pace.
			if (tree != steps[1]) { steps[0]++; steps[1] = tree; }
			treeFrames.add(tree);
			bushFrames.add(frame.bushframeindex);
			return steps[0] >= 24;
		}, "two seconds of sway");
		assertEquals(Set.of(0, 1, 2), treeFrames);
		assertEquals(Set.of(0, 1, 2), bushFrames);
		// fps is read reflectively with setAccessible, so its access modifier does not block the
		// test.
		Field fps = gamemodes.class.getDeclaredField("fps");
		fps.setAccessible(true);
		assertTrue(fps.getInt(frame) > 0, "frames painted in the last second");
		
		// This point is expected to hit nothing, so every timer, frame index and flag must stay at
		// rest.
		click(5, 30); // open sky
		assertEquals(0, frame.cloudframeindex);
		assertEquals(0, panel.shattertimer);
		assertEquals(0, panel.routines.rockpiecetimer);
		assertArrayEquals(new int[4], panel.routines.leaftimer);
		assertFalse(panel.spinflag || panel.bushshakeflag || panel.treeshakeflag);
	}
	
	@Test
	void cloudTopShowsFrameOneUntilItsTimerEnds() throws Exception
	{
		click(100, 100); // on the cloud, below its top 16 px
		assertEquals(0, panel.cloudtimer);
		assertEquals(0, frame.cloudframeindex);
		
		click(100, 60);
		assertEquals(1, frame.cloudframeindex);
		waitFor(() -> panel.cloudtimer == 0 && frame.cloudframeindex == 0, "the cloud back at frame 0");
	}
	
	@Test
	void rockShattersForSixtyTicksThenStandsWhole() throws Exception
	{
		// Before any click the pieces must sit at offset 0, on the rock's quadrant corners.
		assertTrue(piecesMovedOut(0), "pieces at the rock's quadrants");
		click(20, 165);
		// A value between 1 and 49 shows the timer has started and already counted down, which
		// makes the second click land mid-shatter.
		waitFor(() -> panel.shattertimer > 0 && panel.shattertimer < 50, "the shatter under way");
		
		click(20, 165); // ignored while it shatters
		// Had the second press restarted the shatter, the timers would have jumped back up toward
		// 60 and failed this bound.
		assertTrue(panel.shattertimer < 50 && panel.routines.rockpiecetimer < 50);
		
		Set<Integer> rockFrames = new HashSet<>();
		Set<Integer> pieceFrames = new HashSet<>();
		boolean[] movedOut = {false};
		waitFor(() -> {
			if (panel.shattertimer > 0)
			{
				rockFrames.add(frame.rockframeindex);
				pieceFrames.add(frame.rockpieceframeindex);
			}
			int timer = panel.routines.rockpiecetimer;
			// Pieces move 1 px per tick while rockpiecetimer counts down from 60, so timer 55
			// means 5 ticks and 5 px out. One matching sample is enough, since polling can catch a
			// half-updated tick.
			movedOut[0] |= timer > 0 && piecesMovedOut(60 - timer);
			return panel.shattertimer == 0;
		}, "the shatter over");
		assertEquals(Set.of(1, 2, 3), rockFrames);
		assertEquals(Set.of(0, 1, 2, 3, 4, 5), pieceFrames);
		assertTrue(movedOut[0], "pieces 1 px a tick diagonally out of the quadrants");
		waitFor(() -> frame.rockframeindex == 0 && panel.routines.rockpiecetimer == 0 && piecesMovedOut(0), "the rock whole, its pieces back");
	}
	
	@Test
	void treeDropsTwoLeavesThatFallFiftySevenPixels() throws Exception
	{
		dropLeaves(140, 140, 2, 32, new Point(136, 169), new Point(144, 169), () -> panel.treeshakeflag);
	}
	
	@Test
	void flowerSpinsThroughSevenFramesBackToZero() throws Exception
	{
		click(180, 180);
		assertTrue(panel.spinflag);
		
		List<Integer> frames = new ArrayList<>();
		waitFor(() -> {
			int flower = frame.flowerframeindex;
			// Only changes are recorded, so the list holds the distinct frame sequence.
			if (frames.isEmpty() || frames.get(frames.size() - 1) != flower) frames.add(flower);
			return !panel.spinflag;
		}, "the spin over");
		// subList throws if fewer than eight distinct frames were seen.
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7), frames.subList(0, 8));
		assertEquals(0, frame.flowerframeindex);
	}
	
	@Test
	void bushDropsTwoLeavesThatFallNinePixels() throws Exception
	{
		dropLeaves(60, 185, 0, 80, new Point(48, 185), new Point(88, 185), () -> panel.bushshakeflag);
	}
	
	/** Clicks at (x, y), then follows leaf slots slot and slot + 1 until they rest at left and right and are gone. */
	private void dropLeaves(int x, int y, int slot, int restTimer, Point left, Point right, BooleanSupplier shaking) throws Exception
	{
		// These arrays are read once and then polled by reference, so later checks see the loop's
		// writes only while the routines keep these same array objects.
		int[] timer = panel.routines.leaftimer;
		Point[] position = panel.routines.leafposition;
		click(x, y);
		// A timer below 85 shows at least one tick has passed since the press, so the second click
		// lands while the leaves last.
		waitFor(() -> timer[slot] > 0 && timer[slot] < 85, "the leaves falling");
		
		click(x, y); // ignored while the leaves last
		assertTrue(timer[slot] < 85 && shaking.getAsBoolean());
		
		// The leaves count as resting once both timers are at or below restTimer and both
		// positions equal the rest points.
		waitFor(() -> timer[slot] > 0 && timer[slot] <= restTimer && timer[slot + 1] > 0 && timer[slot + 1] <= restTimer
				&& left.equals(position[slot]) && right.equals(position[slot + 1]), "the leaves resting at " + left + " and " + right);
		// Null leafslots entries mark both slots as freed.
		waitFor(() -> timer[slot] == 0 && timer[slot + 1] == 0 && !shaking.getAsBoolean()
				&& panel.routines.leafslots[slot] == null && panel.routines.leafslots[slot + 1] == null, "the leaves gone");
	}
	
	/** Whether the four rock pieces stand d px diagonally out from the rock's 8-px quadrants at (16, 160). */
	private boolean piecesMovedOut(int d)
	{
		Point[] piece = panel.routines.rockpieceposition;
		// Pieces 0 to 3 are top-left, bottom-left, top-right and bottom-right; for example, d = 3
		// gives (13,157), (13,171), (27,157) and (27,171).
		return piece[0].equals(new Point(16 - d, 160 - d)) && piece[1].equals(new Point(16 - d, 168 + d))
				&& piece[2].equals(new Point(24 + d, 160 - d)) && piece[3].equals(new Point(24 + d, 168 + d));
	}
	
	private void click(int x, int y) throws Exception
	{
		// invokeAndWait returns only after the panel's listeners have handled the press, so
		// assertions right after a click see its effect.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(
				new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
	
	private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException
	{
		// This is a ten-second deadline on the monotonic nanoTime clock.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean())
		{
			if (System.nanoTime() > deadline) fail("timed out waiting for " + what);
			// The 1 ms sleep keeps the poll from spinning a core.
			Thread.sleep(1);
		}
	}
}
