/*
 * Runs a small point-and-click scene: a frame hosts a panel that draws a sky, ground and five
 * clickable sprites cut from vertical sprite sheets, plus falling leaves and flying rock pieces. A
 * background thread ticks the panel's update() at a fixed 60 per second and asks Swing to repaint
 * after each pass, while each finished paint is counted for the FPS readout. Clicks set timers and
 * flags; update() counts them down by one per tick, advancing frame indexes and piece positions,
 * and paintComponent reads that state to pick which frame to draw. Frame indexes live on the outer
 * frame, while piece and leaf timers and positions live in a shared sharedobjectroutines object.
 */
package program;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class gamemodes extends JFrame 
{
	private GamePanel gamePanel;
	/**
	 * Paints counted in the last whole second, written by the loop thread and read while painting,
	 * hence volatile; it shows 60 until the first second boundary passes.
	 */
	private volatile int fps;
	/**
	 * Incremented once per finished paint and swapped back to zero by the loop thread each second,
	 * so two threads touch it and it needs to be atomic.
	 */
	private AtomicInteger frameCount;

	/**
	 * Current sprite-sheet frame for each object; update() and the click handler change them and
	 * paintComponent uses them as array indexes, so each must stay below its frame array's length
	 * (cloud 2, flower 8, rock 4, rock piece 6, tree 3, bush 3).
	 */
	int cloudframeindex;
	int flowerframeindex;
	int rockframeindex;
	int rockpieceframeindex;
	int treeframeindex;
	int bushframeindex;
	
	public static void main(String[] args) 
	{
		
		System.out.println("You found an Easter Egg! Toon Zelda is the hottest girl on Earth!");
		
		gamemodes frame = new gamemodes(); //create instance of Frame
		// EXIT_ON_CLOSE ends the whole JVM, which also stops the loop thread, since that thread
		// never leaves its while(true).
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //exit the application on close
		frame.setVisible(true);
	}
	
	public gamemodes() 
	{
		super ("Point And Click Demo"); //frame title
		
		gamePanel = new GamePanel();
		fps = 60;
		frameCount = new AtomicInteger();
		
		cloudframeindex = 0;
		flowerframeindex = 0;
		rockframeindex = 0;
		rockpieceframeindex = 0;
		treeframeindex = 0;
		bushframeindex = 0;
		
		Container cp = getContentPane(); //get the content pane
		cp.setLayout(new BorderLayout()); //set border layout for the content pane
		JPanel p = new JPanel(); p.setLayout(new GridLayout(2, 2)); //panel for buttons
		cp.add(gamePanel, BorderLayout.CENTER); //add game panel to center
		cp.add(p, BorderLayout.SOUTH); //add buttons panel to south
		setResizable(false); //prevent frame from resizing
		// On a JFrame this size includes the title bar and borders, so the game panel itself gets
		// less than 271 by 261.
		setSize(271, 261); //set frame size in pixels
		
		// Ticking starts as soon as construction ends, so updates and repaint requests begin
		// before main makes the frame visible.
		startGameLoop();
	}
	
	public void startGameLoop()
	{
		// A separate thread keeps the endless loop off the Swing event thread; it only requests
		// repaints, and the drawing itself happens later on Swing's thread.
		Thread loop = new Thread() 
		{
			@Override
			public void run()
			{
				gameLoop();
			}
		};
		loop.start();
	}
	
	/**
	 * Fixed-step loop: catches up on missed 60 Hz ticks, requests one repaint, then idles until
	 * the next tick is due; it never returns.
	 */
	private void gameLoop() 
	{
		final double GAME_HERTZ = 60.0;
		// About 16,666,667 nanoseconds per tick; the int literal is divided by a double, so no
		// integer truncation happens.
		final double TIME_BETWEEN_UPDATES = 1000000000 / GAME_HERTZ;
		// Caps catch-up at five ticks per pass so a long stall cannot keep the loop updating
		// without ever repainting.
		final int MAX_UPDATES_BEFORE_RENDER = 5;
		double lastUpdateTime = System.nanoTime();
		double lastRenderTime = System.nanoTime();
		
		final double TARGET_FPS = 60;
		final double TARGET_TIME_BETWEEN_RENDERS = 1000000000 / TARGET_FPS;
		
		// Whole seconds on the nanoTime clock, used only to notice when a second boundary is
		// crossed.
		int lastSecondTime = (int) (lastUpdateTime / 1000000000);
		
		while (true) 
		{
			double now = System.nanoTime();
			int updateCount = 0;
			
			// Runs one tick per full step that has elapsed; after a 55 ms stall three ticks run
			// (55 / 16.67 is about 3.3) and the leftover 5 ms carries into the next pass.
			while ( now - lastUpdateTime > TIME_BETWEEN_UPDATES && updateCount < MAX_UPDATES_BEFORE_RENDER ) 
			{
				updateGame();
				lastUpdateTime += TIME_BETWEEN_UPDATES;
				updateCount++;
			}
			
			// Still behind after five ticks: the backlog is dropped and only one step is left
			// pending, so the game slows down instead of replaying all the lost time.
			if ( now - lastUpdateTime > TIME_BETWEEN_UPDATES) 
			{
				lastUpdateTime = now - TIME_BETWEEN_UPDATES;
			}
			
			// Fraction of the next step already elapsed, capped at 1.0; with now 8 ms past the
			// last tick it is about 0.48.
			float interpolation = Math.min(1.0f, (float)((now - lastUpdateTime) / TIME_BETWEEN_UPDATES));
			drawGame(interpolation);
			lastRenderTime = now;
			
			int thisSecond = (int) (lastUpdateTime / 1000000000);
			if (thisSecond > lastSecondTime) 
			{
				// Reads the paints counted since the last boundary and restarts the count in one
				// atomic step, so a paint landing between read and reset is not lost.
				fps = frameCount.getAndSet(0);
				lastSecondTime = thisSecond;
			}
			
			// Idles in 1 ms sleeps until a full render interval has passed since this pass began
			// or the next tick is due, whichever comes first.
			while ( now - lastRenderTime < TARGET_TIME_BETWEEN_RENDERS && now - lastUpdateTime < TIME_BETWEEN_UPDATES) 
			{
				Thread.yield();
				
				//This stops the app from consuming all your CPU.
				try {Thread.sleep(1);} catch(Exception e) {} 
			
				now = System.nanoTime();
			}
		}
	}
	
	private void updateGame() 
	{
		gamePanel.update();
	}
	
	private void drawGame(float interpolation) 
	{
		gamePanel.setInterpolation(interpolation);
		// repaint() only queues a paint on the Swing thread, so several ticks may run before the
		// panel actually draws.
		gamePanel.repaint();
	}
	
	/**
	 * Owns the sprites and their timers. update() runs on the loop thread and paintComponent on
	 * the Swing paint thread, which takes no lock. update() and the click handler take turns on
	 * the panel's lock, so a tick cannot overwrite the timers and flags that a click sets.
	 */
	public class GamePanel extends JPanel
	{	
		float interpolation;
		int lastDrawX;
	    int lastDrawY;
		
		private BufferedImage sky;
		private BufferedImage ground;
		
		private BufferedImage cloud;
		BufferedImage[] cloudframes;
		
		private BufferedImage rock;
		private BufferedImage tree;
		BufferedImage[] treeframes;
		private BufferedImage flower;
		BufferedImage[] flowerframes;
		private BufferedImage bush;
		BufferedImage[] bushframes;
		private Point cloudposition;	
		private Point rockposition;
		BufferedImage[] rockframes;
		private Point treeposition;
		private Point flowerposition;
		private Point bushposition;
		/**
		 * Tick counters, each counted down by one per update(); at 60 ticks per second a value of
		 * 60 lasts about one second.
		 */
		int cloudtimer;
		int flowertimer;
		int shattertimer;
		int rockpiecetimer;
		/**
		 * Tree and bush advance their sway frame every fifth tick: the tick that finds the timer
		 * at zero moves the frame and reloads 4, then four ticks count it down.
		 */
		int treetimer = 4;
		int bushtimer = 4;
		int rocktimer;
		public BufferedImage rockpiece;
		BufferedImage[] rockpieceframes;
		public BufferedImage leaf;
		BufferedImage[] leafpieceframes;
		/**
		 * Holds rock-piece and leaf slots, positions and timers; its arrays are created only after
		 * the rock-piece and leaf sheets load, and update() reads them on every tick.
		 */
		sharedobjectroutines routines = new sharedobjectroutines();		
		/**
		 * Flags keep an animation running across ticks; the shake flags also block new leaves from
		 * a bush or tree until its current leaves expire.
		 */
		boolean spinflag = false;
		boolean bushshakeflag = false;
		boolean treeshakeflag = false;
						
		public GamePanel()
		{
			try 
			{
				// getResource resolves the name relative to this class's package, so the PNG files
				// sit beside the classes.
				sky = ImageIO.read(getClass().getResource("sky.png"));		  
			} 
			catch (IOException ex) 
			{
				sky = null;
			}
			
			try 
			{
				ground = ImageIO.read(getClass().getResource("ground.png"));		  
			} 
			catch (IOException ex) 
			{
				ground = null;
			}
			
			try
			{
				// Each sheet is one column of equal-height frames stacked downward; frame n starts
				// at y = n times the row height, so cloud frame 1 spans y 99 to 197.
				cloud = ImageIO.read(getClass().getResource("traincloud.png"));
				
				int cloudwidth = cloud.getWidth();
				int cloudheight = 99;
				int cloudrow = 2;
				int cloudcol = 1;
				
				cloudframes = new BufferedImage[cloudrow * cloudcol];
				
				for (int row = 0 ; row < cloudrow ; ++ row)  
				{
					for (int col = 0 ; col < cloudcol ; ++ col)   
					{
						cloudframes[(row * cloudcol) + col] = cloud.getSubimage(col * cloudwidth, row * cloudheight, cloudwidth, cloudheight );  
					}
				}
				
				// Position is set only when the sheet loads, and the click and paint code skip the
				// sprite while it is null.
				cloudposition = new Point(80, 56);
			}
			catch(IOException ex)
			{
				cloud = null;
			}
			
			try
			{
				rock = ImageIO.read(getClass().getResource("tz4.png"));
				
				int rockwidth = rock.getWidth();
				int rockheight = 23;
				int rockrow = 4;
				int rockcol = 1;
				
				rockframes = new BufferedImage[rockrow * rockcol];
				
				for (int row = 0 ; row < rockrow ; ++ row)  
				{
					for (int col = 0 ; col < rockcol ; ++ col)   
					{
						rockframes[(row * rockcol) + col] = rock.getSubimage(col * rockwidth, row * rockheight, rockwidth, rockheight );  
					}
				}
				
				// Positions are given in 16-pixel tiles: tile (1, 10) becomes pixel (16, 160).
				rockposition = new Point(16 * 1, 10 * 16);
			}
			catch(IOException ex)
			{
				rock = null;
			}
			
			try
			{
				rockpiece = ImageIO.read(getClass().getResource("heartpiece.png"));
				
				int rockpiecewidth = rockpiece.getWidth();
				int rockpieceheight = 8;
				int rockpiecerow = 6;
				int rockpiececol = 1;
				
				rockpieceframes = new BufferedImage[rockpiecerow * rockpiececol];
				
				for (int row = 0 ; row < rockpiecerow ; ++ row)  
				{
					for (int col = 0 ; col < rockpiececol ; ++ col)   
					{
						rockpieceframes[(row * rockpiececol) + col] = rockpiece.getSubimage(col * rockpiecewidth, row * rockpieceheight, rockpiecewidth, rockpieceheight );
					}
				}
				
				// Four pieces, one per corner of the rock; update() places them on every idle
				// tick.
				routines.rockslots = new BufferedImage[4];
				routines.rockpieceposition = new Point[routines.rockslots.length];
				
				for(int slot = 0 ; slot < routines.rockslots.length ; ++ slot)
				{
					routines.rockpieceposition[slot] = new Point();
				}
			}
			catch(IOException ex)
			{
				rockpiece = null;
			}
			
			try
			{
				leaf = ImageIO.read(getClass().getResource("heart.png"));
				
				int leafwidth = leaf.getWidth();
				int leafheight = 8;
				int leafrow = 2;
				int leafcol = 1;
				
				leafpieceframes = new BufferedImage[leafrow * leafcol];
				
				for (int row = 0 ; row < leafrow ; ++ row)  
				{
					for (int col = 0 ; col < leafcol ; ++ col)   
					{
						leafpieceframes[(row * leafcol) + col] = leaf.getSubimage(col * leafwidth, row * leafheight, leafwidth, leafheight );
					}
				}
				
				// Slots 0 and 1 belong to the bush and 2 and 3 to the tree; leaftimer starts at
				// zero, so every leaf begins idle.
				routines.leafslots = new BufferedImage[4];
				routines.leaftimer = new int[routines.leafslots.length];
				routines.leafposition = new Point[routines.leafslots.length];
				
				for(int slot = 0 ; slot < routines.leafslots.length ; ++ slot)
				{
					routines.leafposition[slot] = new Point();
				}
			}
			catch(IOException ex)
			{
				leaf = null;
			}
			
			try
			{
				tree = ImageIO.read(getClass().getResource("tz3.png"));
				
				int treewidth = tree.getWidth();
				int treeheight = 64;
				int treerow = 3;
				int treecol = 1;
				
				treeframes = new BufferedImage[treerow * treecol];
				
				for (int row = 0 ; row < treerow ; ++ row)  
				{
					for (int col = 0 ; col < treecol ; ++ col)   
					{
						treeframes[(row * treecol) + col] = tree.getSubimage(col * treewidth, row * treeheight, treewidth, treeheight );  
					}
				}
				
				treeposition = new Point(16 * 8, 7 * 16);
			}
			catch(IOException ex)
			{
				tree = null;
			}
			
			try
			{
				flower = ImageIO.read(getClass().getResource("tz1.png"));
				
				int flowerwidth = flower.getWidth();
				int flowerheight = 24;
				int flowerrow = 8;
				int flowercol = 1;
				
				flowerframes = new BufferedImage[flowerrow * flowercol];
				
				for (int row = 0 ; row < flowerrow ; ++ row)  
				{
					for (int col = 0 ; col < flowercol ; ++ col)   
					{
						flowerframes[(row * flowercol) + col] = flower.getSubimage(col * flowerwidth, row * flowerheight, flowerwidth, flowerheight );  
					}
				}
				
				flowerposition = new Point(16 * 11, 11 * 16);
			}
			catch(IOException ex)
			{
				flower = null;
			}
			
			try
			{
				bush = ImageIO.read(getClass().getResource("tz2.png"));
				
				int bushwidth = bush.getWidth();
				int bushheight = 23;
				int bushrow = 3;
				int bushcol = 1;
				
				bushframes = new BufferedImage[bushrow * bushcol];
				
				for (int row = 0 ; row < bushrow ; ++ row)  
				{
					for (int col = 0 ; col < bushcol ; ++ col)   
					{
						bushframes[(row * bushcol) + col] = bush.getSubimage(col * bushwidth, row * bushheight, bushwidth, bushheight );  
					}
				}
				
				bushposition = new Point(3 * 16, 11 * 16);
			}
			catch(IOException ex)
			{
				bush = null;
			}
			
			// Each object is tested on its own, so a click inside two overlapping boxes triggers
			// both.
			addMouseListener( new MouseAdapter() 
			{
				@Override
				public void mousePressed(MouseEvent e) 
				{
					if(cloud != null && cloudposition != null)
					{
						Point thecloud = e.getPoint(); //click cloud
			            // The hit box is the cloud's width but only 16 pixels tall from its
			            // top-left corner, not the full 99-pixel frame.
			            Rectangle cloudcollision = new Rectangle(cloudposition, new Dimension(cloud.getWidth(), 16) ); //collision detection
			            
			            if (cloudcollision.contains(thecloud)) 
			            {
			            	cloudframeindex = 1;
			            	cloudtimer = 60;
			            }			
					}
					
					
					if(rock != null && rockposition != null)
					{
			            Point therock = e.getPoint(); //click rock
			            // After the first paint the rock field holds a single frame, so this box
			            // is 23 pixels tall rather than the whole sheet's height; tree, flower and
			            // bush boxes likewise use their current frame's size.
			            Rectangle rockcollision = new Rectangle( rockposition, new Dimension( rock.getWidth() , rock.getHeight() ) ); //collision detection
			            			            
			            // Ignored while shattertimer runs, so a shatter cannot restart
			            // mid-animation; a new one starts rock frames at 1 and piece frames at 0.
			            if (rockcollision.contains(therock)   && shattertimer == 0 ) 
			            {
			            	rockframeindex = 1;
			            	rockpiecetimer = 3;
			            	rockpieceframeindex = 0;
			            	rocktimer = 4;
			            	shattertimer = 60;
			            	routines.createrockpieces();
			            }			
					}
					
					if(tree != null && treeposition != null)
					{
			            Point thetree = e.getPoint(); //click tree
			            Rectangle treecollision = new Rectangle( treeposition, new Dimension( tree.getWidth() , tree.getHeight() ) ); //collision detection
			            
			            if (treecollision.contains(thetree)  && !treeshakeflag ) 
			            {
							// Only the timers start here; the leaves' starting positions come from
							// the idle resets in update().
							routines.createtreeleaves();
			            	treeshakeflag = true;
			            }			
					}
					
					if(flower != null && flowerposition != null)
					{
			            Point theflower = e.getPoint(); //click flower
			            Rectangle flowercollision = new Rectangle( flowerposition, new Dimension( flower.getWidth() , flower.getHeight() ) ); //collision detection
			            
			            if (flowercollision.contains(theflower)) 
			            {
			            	// A repeat click during a spin only reloads the timer; the frame index
			            	// keeps advancing from where it is.
			            	flowertimer = 3;
			            	spinflag = true;
			            }			
					}
					
					if(bush != null && bushposition != null)
					{
			            Point thebush = e.getPoint(); //click bush
			            Rectangle bushcollision = new Rectangle( bushposition, new Dimension( bush.getWidth() , bush.getHeight() ) ); //collision detection
			            
			            if (bushcollision.contains(thebush) && !bushshakeflag) 
			            {
			            	routines.createbushleaves();
			            	bushshakeflag = true;
			            }			
					}
				}
			});
		}

		/**
		 * Dispatches to the listener above while holding the panel's lock, which is how
		 * mousePressed and the synchronized update() exclude each other.
		 */
		@Override
		protected synchronized void processMouseEvent(MouseEvent e)
		{
			super.processMouseEvent(e);
		}
		
		public void setInterpolation(float interp) 
		{
			interpolation = interp;
		}
		
		/**
		 * One tick: every timer counts down by one and animations and piece positions step
		 * forward; paintComponent only reads the results.
		 */
		public synchronized void update() 
		{
			// The cloud shows frame 1 for the 60 ticks after a click, then is forced back to frame
			// 0 on every later tick.
			if(cloudtimer > 0)
			{
				--cloudtimer;
			}
			else
			{
				cloudframeindex = 0;
			}
			
			// Traced from a click: frame k is reached at tick 4k, frame 7 at tick 28, and frame 0
			// with spinflag cleared at tick 32, about half a second.
			if(flowertimer > 0)
			{
				--flowertimer;
			}
			else if(flowerframeindex >= 7)
			{
				flowerframeindex = 0;
				spinflag = false;
			}
			else if(spinflag)
			{
				++flowerframeindex;
				flowertimer = 3;
			}
			
			// While shattering, rock frames cycle 1, 2, 3, 1 every five ticks and piece frames
			// cycle 0 to 5 every four ticks; rock frame 0 returns only once shattertimer ends.
			if(shattertimer > 0)
			{
				--shattertimer;
				
				if(rockpiecetimer > 0)
				{
					--rockpiecetimer;
				}
				else
				{
					if(rockpieceframeindex >= 5)
					{
						rockpieceframeindex = 0;
						rockpiecetimer = 3;
					}
					else
					{
						++rockpieceframeindex;
						rockpiecetimer = 3;
					}
				}
				
				if(rocktimer > 0)
				{
					--rocktimer;
				}
				else
				{
					rocktimer = 4;
					
					if(rockframeindex >= 3)
					{
						rockframeindex = 1;
					}
					else
					{
						++rockframeindex;
					}
				}
			}
			else
			{
				rockframeindex = 0;
			}
			
			// Each piece moves one pixel diagonally per tick, so after 60 ticks it sits 60 pixels
			// from its start on both axes.
			if(routines.rockpiecetimer > 0)
			{
				--routines.rockpiecetimer;
				
				
				--routines.rockpieceposition[0].x; //top left
				--routines.rockpieceposition[1].x; //bottom left
				++routines.rockpieceposition[2].x; //top right
				++routines.rockpieceposition[3].x; //bottom right
				
				--routines.rockpieceposition[0].y; //top left
				++routines.rockpieceposition[1].y; //bottom left
				--routines.rockpieceposition[2].y; //top right
				++routines.rockpieceposition[3].y; //bottom right
			}
			else
			{
				// While idle the pieces are snapped back each tick to a 2 by 2 grid of 8-pixel
				// offsets from the rock's top-left corner, ready for the next shatter.
				routines.rockpieceposition[0].x = rockposition.x; //top left
				routines.rockpieceposition[0].y = rockposition.y; //top left

				
				routines.rockpieceposition[1].x = rockposition.x;
				routines.rockpieceposition[1].y = rockposition.y + 8; //bottom left
				
				routines.rockpieceposition[2].x = rockposition.x + 8;
				routines.rockpieceposition[2].y = rockposition.y; //top right
				
				routines.rockpieceposition[3].x = rockposition.x + 8;
				routines.rockpieceposition[3].y = rockposition.y + 8; //bottom right
			}
			
			// Bush leaves fall one pixel per tick while the timer is above 80, which is 9 pixels
			// over timer values 89 to 81, then hang still for 80 more ticks.
			if(routines.leaftimer[0] > 0)
			{
				--routines.leaftimer[0];
				
				if(routines.leaftimer[0] > 80)
				{
					++routines.leafposition[0].y;
				}
			}
			else
			{
				routines.leafposition[0].x = bushposition.x;
				routines.leafposition[0].y = bushposition.y;
				// Both bush leaves start together and expire on the same tick, so the bush can be
				// clicked again 90 ticks after its last accepted click.
				bushshakeflag = false;
			}
			
			if(routines.leaftimer[1] > 0)
			{
				--routines.leaftimer[1];
				
				if(routines.leaftimer[1] > 80)
				{
					++routines.leafposition[1].y;
				}
			}
			else
			{
				routines.leafposition[1].x = bushposition.x + 40;
				routines.leafposition[1].y = bushposition.y;
				bushshakeflag = false;
			}
			
			// Tree leaves fall while the timer is above 32: 57 pixels over timer values 89 to 33,
			// e.g. from y 112 down to 169.
			if(routines.leaftimer[2] > 0)
			{
				--routines.leaftimer[2];
				
				if(routines.leaftimer[2] > 32)
				{
					++routines.leafposition[2].y;
				}
			}
			else
			{
				routines.leafposition[2].x = treeposition.x + 8;
				routines.leafposition[2].y = treeposition.y;
				treeshakeflag = false;
			}
			
			if(routines.leaftimer[3] > 0)
			{
				--routines.leaftimer[3];
				
				if(routines.leaftimer[3] > 32)
				{
					++routines.leafposition[3].y;
				}
			}
			else
			{
				routines.leafposition[3].x = treeposition.x + 16;
				routines.leafposition[3].y = treeposition.y;
				treeshakeflag = false;
			}
				
			// Sway runs whether or not the tree was clicked, showing frames 0, 1, 2 for five ticks
			// each.
			if(treetimer > 0)
			{
				--treetimer;
			}
			else
			{
				treetimer = 4;
				
				if(treeframeindex >= 2)
				{
					treeframeindex = 0;
				}
				else
				{
					++treeframeindex;
				}
			}
			
			if(bushtimer > 0)
			{
				--bushtimer;
			}
			else
			{
				bushtimer = 4;
				
				if(bushframeindex >= 2)
				{
					bushframeindex = 0;
				}
				else
				{
					++bushframeindex;
				}
			}
		}
		
		/**
		 * Draws back to front: sky, cloud, ground, rock, tree, flower, bush, leaves, rock pieces,
		 * then the FPS text on top.
		 */
		@Override
		public void paintComponent(Graphics g)
		{			
			g.drawImage(sky, 0, 0, this);
			
			if(cloud != null && cloudposition != null)
			{
				// The sheet field is replaced by the current frame; it stays non-null, so this
				// check keeps passing on later paints.
				cloud = cloudframes[cloudframeindex];
				g.drawImage(cloud, cloudposition.x, cloudposition.y, this);
			}
			
			// The ground starts at y 144, nine 16-pixel tiles down, and is drawn over the lower
			// part of the sky.
			g.drawImage(ground, 0, 9 * 16, this);
			
			if(rock != null && rockposition != null)
			{
				rock = rockframes[rockframeindex];
				g.drawImage(rock, rockposition.x, rockposition.y, this);
			}
			
			if(tree != null && treeposition != null)
			{
				tree = treeframes[treeframeindex];
				g.drawImage(tree, treeposition.x, treeposition.y, this);
			}
			
			if(flower != null && flowerposition != null)
			{
				flower = flowerframes[flowerframeindex];
				g.drawImage(flower, flowerposition.x, flowerposition.y, this);
			}
			
			if(bush != null && bushposition != null)
			{
				bush = bushframes[bushframeindex];
				g.drawImage(bush, bushposition.x, bushposition.y, this);
			}
			
			// Slots 0 and 2 show leaf frame 0 and slots 1 and 3 frame 1; a slot is filled only
			// while its own timer runs.
			if(routines.leaftimer[0] > 0)
			{
				routines.leafslots[0] = leafpieceframes[0];
			}
			else
			{
				routines.leafslots[0] = null;
			}
			
			if(routines.leaftimer[1] > 0)
			{
				routines.leafslots[1] = leafpieceframes[1];
			}
			else
			{
				routines.leafslots[1] = null;
			}
			
			if(routines.leaftimer[2] > 0)
			{
				routines.leafslots[2] = leafpieceframes[0];
			}
			else
			{
				routines.leafslots[2] = null;
			}
			
			if(routines.leaftimer[3] > 0)
			{
				routines.leafslots[3] = leafpieceframes[1];
			}
			else
			{
				routines.leafslots[3] = null;
			}
			
			g.drawImage(routines.leafslots[0], routines.leafposition[0].x, routines.leafposition[0].y, this);
			g.drawImage(routines.leafslots[1], routines.leafposition[1].x, routines.leafposition[1].y, this);
			g.drawImage(routines.leafslots[2], routines.leafposition[2].x, routines.leafposition[2].y, this);
			g.drawImage(routines.leafslots[3], routines.leafposition[3].x, routines.leafposition[3].y, this);
			
			// All four pieces share the one frame chosen by rockpieceframeindex.
			rockpiece = rockpieceframes[rockpieceframeindex];
			
			// Pieces draw only while the routines timer runs; the click starts it and shattertimer
			// at the same 60, so both end on the same tick.
			if(routines.rockpiecetimer > 0)
			{
				for(int slot = 0 ; slot < routines.rockslots.length ; ++ slot)
				{
					routines.rockslots[slot] = rockpiece;
					g.drawImage(routines.rockslots[slot], routines.rockpieceposition[slot].x, routines.rockpieceposition[slot].y, this);
				}
			}
			else
			{
				for(int slot = 0 ; slot < routines.rockslots.length ; ++ slot)
				{
					routines.rockslots[slot] = null;
				}
			}
            
            g.setColor(Color.BLACK);
            g.drawString("FPS: " + fps, 5, 10);
            // Counts finished paints rather than repaint requests, so the FPS shown is the rate
            // Swing actually drew.
            frameCount.incrementAndGet();
		}
	}
}
