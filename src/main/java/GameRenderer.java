/*
 * Draws the game's screens on a fixed 176 by 208 area from PNG sprite sheets, one cell at a time:
 * a method clips to the cell's screen rectangle, draws the whole sheet shifted so the wanted cell
 * falls inside, then restores the full-screen clip. Images load through methods that take a
 * paintIt flag or test a null field, and nulling a field releases it; IO errors while loading are
 * caught and not rethrown. State is read from static DanceGame fields and DanceCanvas fonts, and
 * setEnemySprites writes DanceGame.enemyKind. loadGameImages and loadBackground must run before
 * drawStage, and the dancer loaders before the dancer draws.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameRenderer
{
	private Image backImage;
	private Image iconImage;
	private Image arrowImage;
	private Image breakImage;
	private Image kuanImage;
	private Image selectMenuImage;
	private Image brownImage;
	private Image number0Image;
	private Image number1Image;
	private Image bloodImage;
	private Image stageImage;
	private Image dialogImage;
	/**
	 * Indexed 0 left, 1 up, 2 down, 3 right as loaded below; each sheet is a strip of 20-pixel
	 * cells.
	 */
	private Image[] arrowImages = new Image[4];
	/**
	 * The four portraits load together, and a null first entry marks them as not loaded.
	 */
	private Image[] headImages = new Image[4];
	/**
	 * The player's sheet; dancerOverlayImage below holds the opponent's sheet chosen by
	 * setEnemySprites.
	 */
	private Image dancerImage;
	private Image dancerOverlayImage;
	/**
	 * Size of one piece of the 3 by 3 dialogImage grid.
	 */
	private final int tileWidth = 16;
	private final int tileHeight = 16;
	/**
	 * The clip size is what every draw restores after clipping to a cell; the board size sets the
	 * tile counts in drawBackground.
	 */
	private int clipWidth;
	private int clipHeight;
	private int boardWidth;
	private int boardHeight;
	public static int unusedFlagOne = 0;
	public static int unusedFlagTwo = 0;
	public int danceScore = 0;
	public int selectedIndex = 0;
	public static int unusedFlagThree = 0;
	public static int unusedFlagFour = 0;
	private Random random = new Random();
	/**
	 * Sheet columns for the idle loop, read at counter / 2, so the 8 entries cover counter values
	 * 0 to 15.
	 */
	private int[] frameOffsets = new int[] { 0, 1, 0, 2, 0, 1, 3, 2 };
	/**
	 * Counters for the idle loop, advanced only by style 0 in drawEnemyDancer and drawDancer, so
	 * each call of that style moves the animation one step.
	 */
	public int enemyFrame;
	public int playerFrame;
	/**
	 * The sheet number dancerImage holds, so loadDancerFrame reloads only when the number changes.
	 */
	private int lastDancerIndex = 0;
	
	public GameRenderer()
	{
		clipWidth = 176;
		clipHeight = 208;
		boardWidth = 176;
		boardHeight = 208;
	}
	
	/**
	 * All loads share one try, so an error on one file skips the files after it and leaves their
	 * fields null.
	 */
	public void loadGameImages()
	{
		try
		{
			arrowImage = Image.createImage( "/arrow.png" );
			arrowImages[0] = Image.createImage( "/larrow.png" );
			arrowImages[3] = Image.createImage( "/rarrow.png" );
			arrowImages[1] = Image.createImage( "/uarrow.png" );
			arrowImages[2] = Image.createImage( "/darrow.png" );
			number0Image = Image.createImage( "/number0.png" );
			number1Image = Image.createImage( "/number1.png" );
			brownImage = Image.createImage( "/brow.png" );
			bloodImage = Image.createImage( "/blood.png" );
			iconImage = Image.createImage( "/icon.png" );
			dialogImage = Image.createImage( "/dialog.png" );
			breakImage = Image.createImage( "/break.png" );
		}
		catch( Exception e ) { }
	}
	
	/**
	 * drawStage draws backImage first at 0,0, so this must have run before it.
	 */
	public void loadBackground()
	{
		try
		{
			backImage = Image.createImage( "/back.png" );
		}
		catch( Exception e ) { }
	}
	
	/**
	 * With paintIt true, picks an opponent other than excludeIndex, records it in
	 * DanceGame.enemyKind and loads its sheet; with false, releases the sheet.
	 */
	public void setEnemySprites( boolean paintIt, int excludeIndex )
	{
		if( paintIt )
		{
			// 随机选择一个与 excludeIndex 不同的舞者
			int index;
			// Rejection loop: excludeIndex 2 throws away draws of 2 until another value comes up.
			// Math.abs(Integer.MIN_VALUE) stays negative, but MIN_VALUE % 4 is 0, so the index
			// always falls in 0 to 3. An excludeIndex outside 0 to 3 accepts the first draw.
			for( index = Math.abs( random.nextInt() ) % 4;
				index == excludeIndex;
				index = Math.abs( random.nextInt() ) % 4 )
				;
			
			// Set before the load, so it holds even when the sheet fails to load.
			DanceGame.enemyKind = index;
			
			try
			{
				dancerOverlayImage = Image.createImage( "/dancer" + String.valueOf( index ) + ".png" );
			}
			catch( Exception e ) { }
		}
		else
		{
			dancerOverlayImage = null;
		}
	}
	
	/**
	 * Loads "/dancerN.png" only when no sheet is held or dancerIndex differs from the last one, so
	 * calling it every frame costs nothing after the first load.
	 */
	public void loadDancerFrame( boolean paintIt, int dancerIndex )
	{
		if( paintIt )
		{
			if( dancerImage == null || dancerIndex != lastDancerIndex )
			{
				lastDancerIndex = dancerIndex;
				
				try
				{
					dancerImage = Image.createImage( "/dancer" + String.valueOf( dancerIndex ) + ".png" );
				}
				catch( Exception e ) { }
			}
		}
		else
		{
			dancerImage = null;
		}
	}
	
	/**
	 * Each portrait has its own try, so a failed one stays null while the others load; if the
	 * first fails, the next call retries all four.
	 */
	public void loadHeadImages( boolean paintIt )
	{
		if( !paintIt )
		{
			for( int index = 0; index < 4; index++ )
				headImages[index] = null;
		}
		else if( headImages[0] == null )
		{
			for( int index = 0; index < 4; index++ )
			{
				try
				{
					headImages[index] = Image.createImage( "/head" + String.valueOf( index ) + ".png" );
				}
				catch( IOException ie )
				{
					ie.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * stageType 0 to 3 picks one of four banner files; any other value leaves stageImage null.
	 */
	public void setBannerImages( boolean paintIt, int stageType )
	{
		if( paintIt )
		{
			// Cleared before loading so a failed load does not leave the previous banner showing.
			stageImage = null;
			
			try
			{
				if( stageType == 0 )
					stageImage = Image.createImage( "/start.png" );
				else if( stageType == 1 )
					stageImage = Image.createImage( "/pass.png" );
				else if( stageType == 2 )
					stageImage = Image.createImage( "/end.png" );
				else if( stageType == 3 )
					stageImage = Image.createImage( "/aaa.png" );
			}
			catch( IOException ie )
			{
				ie.printStackTrace();
			}
		}
		else
		{
			stageImage = null;
		}
	}
	
	/**
	 * partIndex counts the 3 by 3 grid row by row: 0 top-left, 4 centre, 8 bottom-right. Part 5
	 * shifts the image 32 left and 16 up, so column 2 of row 1 lands in the clip. Other values
	 * draw nothing but still reset the clip.
	 */
	public void drawDialogFrame( int partIndex, int posX, int posY, Graphics g )
	{
		g.setClip( posX, posY, tileWidth, tileHeight );
		
		if( partIndex == 0 )
			g.drawImage( dialogImage, posX, posY, 0x14 );
		else if( partIndex == 1 )
			g.drawImage( dialogImage, posX - tileWidth, posY, 0x14 );
		else if( partIndex == 2 )
			g.drawImage( dialogImage, posX - tileWidth * 2, posY, 0x14 );
		else if( partIndex == 3 )
			g.drawImage( dialogImage, posX, posY - tileHeight, 0x14 );
		else if( partIndex == 4 )
			g.drawImage( dialogImage, posX - tileWidth, posY - tileHeight, 0x14 );
		else if( partIndex == 5 )
			g.drawImage( dialogImage, posX - tileWidth * 2, posY - tileHeight, 0x14 );
		else if( partIndex == 6 )
			g.drawImage( dialogImage, posX, posY - tileHeight * 2, 0x14 );
		else if( partIndex == 7 )
			g.drawImage( dialogImage, posX - tileWidth, posY - tileHeight * 2, 0x14 );
		else if( partIndex == 8 )
			g.drawImage( dialogImage, posX - tileWidth * 2, posY - tileHeight * 2, 0x14 );
		
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	/**
	 * The fill uses <= so it draws boxWidth / 16 + 1 columns; boxWidth 64 gives 5 tiles. Edges
	 * come after the fill and corners last so they cover it, and the frame sits outside the
	 * rectangle: one tile above and left, and starting at boxX + boxWidth and boxY + boxHeight.
	 */
	public void drawDialogBox( int boxX, int boxY, int boxWidth, int boxHeight, Graphics g )
	{
		int currX = 0;
		int currY = 0;
		
		for( currY = 0; currY <= boxHeight / tileHeight; 
			currY++ )
		{
			for( currX = 0; currX <= boxWidth / tileWidth; 
				currX++ )
			{
				drawDialogFrame( 4, boxX + tileWidth * currX, boxY + tileHeight * currY, g );
			}
		}
		
		for( currX = 0; currX <= boxWidth / tileWidth; 
			currX++ )
		{
			drawDialogFrame( 1, boxX + tileWidth * currX, boxY - tileHeight, g );
			drawDialogFrame( 7, boxX + tileWidth * currX, boxY + boxHeight, g );
		}
		
		for( currY = 0; currY <= boxHeight / tileHeight; 
			currY++ )
		{
			drawDialogFrame( 3, boxX - tileWidth, boxY + tileHeight * currY, g );
			drawDialogFrame( 5, boxX + boxWidth, boxY + tileHeight * currY, g );
		}
		
		drawDialogFrame( 0, boxX - tileWidth, boxY - tileHeight, g );
		drawDialogFrame( 2, boxX + boxWidth, boxY - tileHeight, g );
		drawDialogFrame( 6, boxX - tileWidth, boxY + boxHeight, g );
		drawDialogFrame( 8, boxX + boxWidth, boxY + boxHeight, g );
	}
	
	/**
	 * For 176 by 208 the inner area is (11 - 2) * 16 = 144 by (13 - 2) * 16 = 176, so 9 by 11
	 * centre tiles from 16,16. The right and bottom edges use fixed columns 10 and 12 (x 160, y
	 * 192), which line up with the inner area only for this board size.
	 */
	public void drawBackground( Graphics g )
	{
		int innerWidth = (boardWidth / tileWidth - 2) * tileWidth;
		int innerHeight = (boardHeight / tileHeight - 2) * tileHeight;
		int currX = 0;
		int currY = 0;
		
		g.setColor( 0 );
		g.fillRect( 0, 0, clipWidth, clipHeight );
		
		for( currY = 0; currY < innerHeight / tileHeight; currY++ )
		{
			for( currX = 0; currX < innerWidth / tileWidth; currX++ )
			{
				drawDialogFrame( 4, tileWidth + tileWidth * currX, tileHeight + tileHeight * currY, g );
			}
		}
		
		for( currX = 0; currX < innerWidth / tileWidth; currX++ )
		{
			drawDialogFrame( 1, tileWidth + tileWidth * currX, 0, g );
			drawDialogFrame( 7, tileWidth + tileWidth * currX, tileHeight * 12, g );
		}
		
		for( currY = 0; currY < innerHeight / tileHeight; currY++ )
		{
			drawDialogFrame( 3, 0, tileHeight + tileHeight * currY, g );
			drawDialogFrame( 5, tileWidth * 10, tileHeight + tileHeight * currY, g );
		}
		
		drawDialogFrame( 0, 0, 0, g );
		drawDialogFrame( 2, tileWidth * 10, 0, g );
		drawDialogFrame( 6, 0, tileHeight * 12, g );
		drawDialogFrame( 8, tileWidth * 10, tileHeight * 12, g );
	}
	
	public void drawStage( int leftAction, int rightAction, int leftHealth, int rightHealth, Graphics g )
	{
		int barIndex = 0;
		
		g.drawImage( backImage, 0, 0, 0x14 );
		// The clip sets the bar length. The left bar grows right from x 26 and the right bar grows
		// left from x 150, so rightHealth 30 shows x 120 to 150.
		g.setClip( 26, 18, leftHealth, 8 );
		g.drawImage( bloodImage, 26, 18, 0x14 );
		g.setClip( 150 - rightHealth, 18, rightHealth, 8 );
		g.drawImage( bloodImage, 100, 18, 0x14 );
		
		// Lanes sit 21 pixels apart from x 3 on the left and x 90 on the right.
		// DanceGame.leftHitLane and rightHitLane count from 1, with 0 meaning none; with
		// leftHitLane 3, lane 2 at x 45 shows the cell 120 pixels into its sheet.
		for( barIndex = 0; barIndex < 4; barIndex++ )
		{
			g.setClip( 3 + 21 * barIndex, 31, 20, 20 );
			
			if( DanceGame.leftHitLane != 0 && 
				DanceGame.leftHitLane - 1 == barIndex )
			{
				g.drawImage( arrowImages[barIndex], 3 + 21 * barIndex - 120, 31, 0x14 );
			}
			else
			{
				g.drawImage( arrowImages[barIndex], 3 + 21 * barIndex, 31, 0x14 );
			}
			
			g.setClip( 90 + 21 * barIndex, 31, 20, 20 );
			
			if( DanceGame.rightHitLane != 0 && 
				DanceGame.rightHitLane - 1 == barIndex )
			{
				g.drawImage( arrowImages[barIndex], 90 + 21 * barIndex - 120, 31, 0x14 );
			}
			else
			{
				g.drawImage( arrowImages[barIndex], 90 + 21 * barIndex, 31, 0x14 );
			}
		}
		
		// Actions 1 to 4 place a 22 by 15 cell in a cross: 1 at (8,176), 2 at (58,176), 3 at
		// (33,160), 4 at (33,192). The clip x minus the image x picks sheet columns 44, 66, 0 and
		// 22; the right side uses the same cells. Other values draw nothing.
		if( leftAction == 1 )
		{
			g.setClip( 8, 176, 22, 15 );
			g.drawImage( arrowImage, -36, 176, 0x14 );
		}
		else if( leftAction == 2 )
		{
			g.setClip( 58, 176, 22, 15 );
			g.drawImage( arrowImage, -8, 176, 0x14 );
		}
		else if( leftAction == 3 )
		{
			g.setClip( 33, 160, 22, 15 );
			g.drawImage( arrowImage, 33, 160, 0x14 );
		}
		else if( leftAction == 4 )
		{
			g.setClip( 33, 192, 22, 15 );
			g.drawImage( arrowImage, 11, 192, 0x14 );
		}
		
		if( rightAction == 1 )
		{
			g.setClip( 96, 176, 22, 15 );
			g.drawImage( arrowImage, 52, 176, 0x14 );
		}
		else if( rightAction == 2 )
		{
			g.setClip( 146, 176, 22, 15 );
			g.drawImage( arrowImage, 80, 176, 0x14 );
		}
		else if( rightAction == 3 )
		{
			g.setClip( 121, 160, 22, 15 );
			g.drawImage( arrowImage, 121, 160, 0x14 );
		}
		else if( rightAction == 4 )
		{
			g.setClip( 121, 192, 22, 15 );
			g.drawImage( arrowImage, 99, 192, 0x14 );
		}
		
		// Reset before the rectangles so they are not cut to the last arrow cell.
		g.setClip( 0, 0, clipWidth, clipHeight );
		
		// The two rectangles frame x 48 to 129, around the six 12-pixel score digits drawStatus
		// puts at x 52 to 124.
		if( DanceGame.flashTimer > 0 )
		{
			g.setColor( 0, 0, 255 );
			g.drawRect( 49, 1, 79, 15 );
			g.drawRect( 48, 0, 81, 17 );
		}
	}
	
	public void drawCursor( int posX, int posY, Graphics g )
	{
		g.drawImage( iconImage, posX, posY, 0x14 );
	}
	
	/**
	 * Portraits sit 44 pixels apart in 42 by 132 clips; the selected one shows sheet column 0 and
	 * the rest column 1, shifted 42 left. A viewIndex outside 0 to 3 draws no name.
	 */
	public void drawCharacterSelect( int viewIndex, Graphics g )
	{
		loadHeadImages( true );
		drawBackground( g );
		
		for( int headIndex = 0; headIndex < 4; headIndex++ )
		{
			g.setClip( 1 + 44 * headIndex, 33, 42, 132 );
			
			if( headIndex == viewIndex )
				g.drawImage( headImages[headIndex], 1 + 44 * headIndex, 33, 0x14 );
			else
				g.drawImage( headImages[headIndex], 1 + 44 * headIndex - 42, 33, 0x14 );
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
		g.setColor( 255, 255, 255 );
		g.setFont( DanceCanvas.fontLarge );
		
		switch( viewIndex )
		{
		case 0:
			// Centred by subtracting the width measured in the same font it is drawn with, 30
			// pixels above the bottom.
			g.drawString( "Cool-Boy", (clipWidth - DanceCanvas.fontLarge.stringWidth( "Cool-Boy" )) / 2, clipHeight - 30, 0x14 );
			break;
		case 1:
			g.drawString( "Cool-Girl", (clipWidth - DanceCanvas.fontLarge.stringWidth( "Cool-Girl" )) / 2, clipHeight - 30, 0x14 );
			break;
		case 2:
			g.drawString( "机械警察", (clipWidth - DanceCanvas.fontLarge.stringWidth( "机械警察" )) / 2, clipHeight - 30, 0x14 );
			break;
		case 3:
			g.drawString( "小魔女", (clipWidth - DanceCanvas.fontLarge.stringWidth( "小魔女" )) / 2, clipHeight - 30, 0x14 );
		}
	}
	
	/**
	 * dancerImage is a grid of frameWidth by frameHeight cells, chosen by shifting the image left
	 * by whole columns and up by whole rows. Style 0 loops over row 0; styles 1 and 2 show row 1,
	 * columns 2 and 3; styles 5 and 7 use row 2; styles 6 and 8 use row 3. Style 6 also draws the
	 * opponent's sheet, so both sheets must be loaded.
	 */
	public void drawDancer( int frameIndex, int dancerStyle, int posX, int posY, int frameWidth, int frameHeight, Graphics g )
	{
		g.setClip( posX, posY, frameWidth, frameHeight );
		
		if( dancerStyle == 0 )
		{
			// The counter runs 0 to 15 and is halved, so each frameOffsets entry holds for two
			// draws. playerFrame 13 picks entry 6, which is sheet column 3.
			g.drawImage( dancerImage, posX - frameOffsets[playerFrame / 2] * frameWidth, posY, 0x14 );
			playerFrame++;
			if( playerFrame >= 16 )
				playerFrame = 0;
		}
		else if( dancerStyle == 1 )
		{
			g.drawImage( dancerImage, posX - 2 * frameWidth, posY - frameHeight, 0x14 );
		}
		else if( dancerStyle == 2 )
		{
			g.drawImage( dancerImage, posX - 3 * frameWidth, posY - frameHeight, 0x14 );
		}
		else if( dancerStyle == 3 )
		{
			// Moving clip and image up 8 together keeps row 1, column 1 aligned while the sprite
			// shows 8 pixels higher; style 4 does the same 8 pixels lower with column 0.
			g.setClip( posX, posY - 8, frameWidth, frameHeight );
			g.drawImage( dancerImage, posX - frameWidth, posY - frameHeight - 8, 0x14 );
		}
		else if( dancerStyle == 4 )
		{
			g.setClip( posX, posY + 8, frameWidth, frameHeight );
			g.drawImage( dancerImage, posX, posY - frameHeight + 8, 0x14 );
		}
		else if( dancerStyle == 5 )
		{
			// frameIndex 0 to 3 shows column 1 with the 64 by 64 break image over it; from 4 on,
			// column 0 alone.
			if( frameIndex >= 4 )
			{
				g.drawImage( dancerImage, posX, posY - 2 * frameHeight, 0x14 );
			}
			else
			{
				g.drawImage( dancerImage, posX - frameWidth, posY - 2 * frameHeight, 0x14 );
				g.setClip( posX - 10, posY + 4, 64, 64 );
				g.drawImage( breakImage, posX - 10, posY + 4, 0x14 );
			}
		}
		else if( dancerStyle == 6 )
		{
			if( frameIndex >= 4 )
			{
				g.drawImage( dancerImage, posX, posY, 0x14 );
			}
			else
			{
				g.setClip( posX, posY - 8, frameWidth, frameHeight );
				g.drawImage( dancerImage, posX - 2 * frameWidth, posY - 3 * frameHeight - 8, 0x14 );
				g.drawImage( dancerOverlayImage, posX - 3 * frameWidth, posY - 3 * frameHeight - 8, 0x14 );
			}
		}
		else if( dancerStyle == 7 )
		{
			// frameIndex % 6 / 3 switches every three frames: 0 to 2 give column 2, 3 to 5 give
			// column 3, and 6 starts over.
			if( frameIndex % 6 / 3 == 0 )
				g.drawImage( dancerImage, posX - 2 * frameWidth, posY - 2 * frameHeight, 0x14 );
			else
				g.drawImage( dancerImage, posX - 3 * frameWidth, posY - 2 * frameHeight, 0x14 );
		}
		else if( dancerStyle == 8 )
		{
			if( frameIndex % 6 / 3 == 0 )
				g.drawImage( dancerImage, posX, posY - 3 * frameHeight, 0x14 );
			else
				g.drawImage( dancerImage, posX - frameWidth, posY - 3 * frameHeight, 0x14 );
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	/**
	 * Works like drawDancer with the two sheets swapped and enemyFrame as the counter; in style 6
	 * the player's sheet supplies the overlaid column-3 cell.
	 */
	public void drawEnemyDancer( int frameIndex, int dancerStyle, int posX, int posY, int frameWidth, int frameHeight, Graphics g )
	{
		g.setClip( posX, posY, frameWidth, frameHeight );
		
		if( dancerStyle == 0 )
		{
			g.drawImage( dancerOverlayImage, posX - frameOffsets[enemyFrame / 2] * frameWidth, posY, 0x14 );
			enemyFrame++;
			if( enemyFrame >= 16 )
				enemyFrame = 0;
		}
		else if( dancerStyle == 1 )
		{
			g.drawImage( dancerOverlayImage, posX - 2 * frameWidth, posY - frameHeight, 0x14 );
		}
		else if( dancerStyle == 2 )
		{
			g.drawImage( dancerOverlayImage, posX - 3 * frameWidth, posY - frameHeight, 0x14 );
		}
		else if( dancerStyle == 3 )
		{
			g.setClip( posX, posY - 8, frameWidth, frameHeight );
			g.drawImage( dancerOverlayImage, posX - frameWidth, posY - frameHeight - 8, 0x14 );
		}
		else if( dancerStyle == 4 )
		{
			g.setClip( posX, posY + 8, frameWidth, frameHeight );
			g.drawImage( dancerOverlayImage, posX, posY - frameHeight + 8, 0x14 );
		}
		else if( dancerStyle == 5 )
		{
			if( frameIndex >= 4 )
			{
				g.drawImage( dancerOverlayImage, posX, posY - 2 * frameHeight, 0x14 );
			}
			else
			{
				g.drawImage( dancerOverlayImage, posX - frameWidth, posY - 2 * frameHeight, 0x14 );
				g.setClip( posX - 10, posY + 4, 64, 64 );
				g.drawImage( breakImage, posX - 10, posY + 4, 0x14 );
			}
		}
		else if( dancerStyle == 6 )
		{
			if( frameIndex >= 4 )
			{
				g.drawImage( dancerOverlayImage, posX, posY, 0x14 );
			}
			else
			{
				g.setClip( posX, posY - 8, frameWidth, frameHeight );
				g.drawImage( dancerOverlayImage, posX - 2 * frameWidth, posY - 3 * frameHeight - 8, 0x14 );
				g.drawImage( dancerImage, posX - 3 * frameWidth, posY - 3 * frameHeight - 8, 0x14 );
			}
		}
		else if( dancerStyle == 7 )
		{
			if( frameIndex % 6 / 3 == 0 )
				g.drawImage( dancerOverlayImage, posX - 2 * frameWidth, posY - 2 * frameHeight, 0x14 );
			else
				g.drawImage( dancerOverlayImage, posX - 3 * frameWidth, posY - 2 * frameHeight, 0x14 );
		}
		else if( dancerStyle == 8 )
		{
			if( frameIndex % 6 / 3 == 0 )
				g.drawImage( dancerOverlayImage, posX, posY - 3 * frameHeight, 0x14 );
			else
				g.drawImage( dancerOverlayImage, posX - frameWidth, posY - 3 * frameHeight, 0x14 );
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	/**
	 * Shows 20-pixel cell phase + 1 of the chosen arrow sheet, so phase 0 shows x 20 to 39 and
	 * phase 2 shifts the sheet 60 left.
	 */
	public void drawArrowButton( int arrowIndex, int phase, int unusedA, int unusedB, int posX, int posY, Graphics g )
	{
		g.setClip( posX, posY, 20, 20 );
		g.drawImage( arrowImages[arrowIndex], posX - (phase + 1) * 20, posY, 0x14 );
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	public void drawEffect( int unusedA, int unusedB, int unusedC, Graphics g ) { }
	
	/**
	 * Both menu images load together the first time, keyed on kuanImage alone.
	 */
	public void drawOptionSelect( int selectedItem, Graphics g )
	{
		if( kuanImage == null )
		{
			try
			{
				kuanImage = Image.createImage( "/kuan.png" );
				selectMenuImage = Image.createImage( "/selectmenu.png" );
			}
			catch( IOException ie )
			{
				ie.printStackTrace();
			}
		}
		
		int imageWidth = 68;
		int imageHeight = 60;
		// (176 - 68) / 2 = 54 and (208 - 60) / 2 = 74, so the second box sits at y 108.
		int centerX = (clipWidth - imageWidth) / 2;
		int centerY = (clipHeight - imageHeight) / 2;
		drawBackground( g );
		g.drawImage( kuanImage, centerX, centerY, 0x14 );
		g.drawImage( kuanImage, centerX, centerY + 34, 0x14 );
		
		// Item 0 puts the markers at y 79; any other value puts them by the second box at y 113.
		// The left marker shows the sheet's lower 16-pixel row, the right one the upper.
		if( selectedItem == 0 )
		{
			g.setClip( 35, centerY + 5, 14, 16 );
			g.drawImage( selectMenuImage, 35, centerY + 5 - 16, 0x14 );
			g.setClip( 129, centerY + 5, 14, 16 );
			g.drawImage( selectMenuImage, 129, centerY + 5, 0x14 );
		}
		else
		{
			g.setClip( 35, centerY + 39, 14, 16 );
			g.drawImage( selectMenuImage, 35, centerY + 39 - 16, 0x14 );
			g.setClip( 129, centerY + 39, 14, 16 );
			g.drawImage( selectMenuImage, 129, centerY + 39, 0x14 );
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	/**
	 * Draws no background, so the caller draws one first. selected indexes the seven labels
	 * directly and must be 0 to 6.
	 */
	public void drawMainMenu( int selected, Graphics g )
	{
		if( kuanImage == null )
		{
			try
			{
				kuanImage = Image.createImage( "/kuan.png" );
				selectMenuImage = Image.createImage( "/selectmenu.png" );
			}
			catch( IOException ie )
			{
				ie.printStackTrace();
			}
		}
		
		String[] menuLabels = new String[] { "开始游戏", "继续游戏", "游戏设置", "游戏排行", "游戏帮助", "关于我们", "退出游戏" };
		int startY = 140;
		g.drawImage( kuanImage, 55, 135, 0x14 );
		
		// Every label is four characters, so centring four small CJK widths centres any of them.
		int labelStartX = (176 - 4 * DanceCanvas.cjkWidthSmall) / 2;
		g.setColor( 255, 255, 255 );
		g.setFont( DanceCanvas.fontSmall );
		
		if( selected == 0 )
		{
			g.setClip( 35, startY, 14, 16 );
			g.drawImage( selectMenuImage, 35, startY - 16, 0x14 );
			g.setClip( 129, startY, 14, 16 );
			g.drawImage( selectMenuImage, 129, startY, 0x14 );
		}
		else if( selected == 5 )
		{
			g.setClip( 35, startY, 14, 16 );
			g.drawImage( selectMenuImage, 21, startY - 16, 0x14 );
			g.setClip( 129, startY, 14, 16 );
			g.drawImage( selectMenuImage, 129, startY, 0x14 );
		}
		else
		{
			g.setClip( 35, startY, 14, 16 );
			g.drawImage( selectMenuImage, 35, startY - 16, 0x14 );
			g.setClip( 129, startY, 14, 16 );
			g.drawImage( selectMenuImage, 129, startY, 0x14 );
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
		g.drawString( menuLabels[selected], labelStartX, startY, 0x14 );
	}
	
	/**
	 * Seconds appear as two small digits at (82,19) and the score as six large digits at (52,2);
	 * each digit resets the clip, so it ends full-screen.
	 */
	public void drawStatus( int totalScore, int fillWidth, int unusedValue, int secondsLeft, Graphics g )
	{
		g.setClip( 26, 18, fillWidth, 6 );
		drawNumber( 82, 19, secondsLeft, false, g );
		drawNumber( 52, 2, totalScore, true, g );
	}
	
	public void drawPanel( int panelIndex, int iconIndex, int charge, int combo, int misses, int action, Graphics g )
	{
		if( panelIndex == 0 )
		{
			g.setClip( 1, 4, 22, 22 );
			
			// The x shift picks a 22-pixel column by priority: misses 5 or action 6 first, then
			// charge, then combo. iconIndex picks the row. The right panel needs charge at 15,
			// not 12.
			if( misses >= 5 || action == 6 )
			{
				// Clip x 1 minus image x -65 gives sheet column 66; the other branches give 22, 44
				// and 0, matching the offsets the right panel passes. iconIndex 2 shifts the sheet
				// up 44 to pick the third row.
				g.drawImage( brownImage, -65, 4 - iconIndex * 22, 0x14 );
			}
			else if( charge >= 12 )
			{
				g.drawImage( brownImage, -21, 4 - iconIndex * 22, 0x14 );
			}
			else if( combo >= 10 )
			{
				g.drawImage( brownImage, -43, 4 - iconIndex * 22, 0x14 );
			}
			else
			{
				g.drawImage( brownImage, 1, 4 - iconIndex * 22, 0x14 );
			}
		}
		else
		{
			// The right portrait goes through drawTiledImage, which flips it left to right.
			g.setClip( 151, 4, 22, 22 );
			
			if( misses >= 5 || action == 6 )
			{
				drawTiledImage( g, brownImage, 151, 4, 66, iconIndex * 22, 22, 22 );
			}
			else if( charge >= 15 )
			{
				drawTiledImage( g, brownImage, 151, 4, 22, iconIndex * 22, 22, 22 );
			}
			else if( combo >= 10 )
			{
				drawTiledImage( g, brownImage, 151, 4, 44, iconIndex * 22, 22, 22 );
			}
			else
			{
				drawTiledImage( g, brownImage, 151, 4, 0, iconIndex * 22, 22, 22 );
			}
		}
		
		g.setClip( 0, 0, clipWidth, clipHeight );
	}
	
	/**
	 * Draws repeatCount one-pixel slices: screen x startX + i shows sheet x offsetX + repeatCount
	 * - 1 - i, so the cell appears mirrored. With offsetX 22 and 22 slices, the first column shows
	 * sheet x 43 and the last x 22. The clip is left on the last slice.
	 */
	public static void drawTiledImage( Graphics g, Image img, int startX, int startY, int offsetX, int offsetY, int repeatCount, int rowHeight )
	{
		for( int index = 0; index < repeatCount; index++ )
		{
			g.setClip( startX + index, startY, 1, rowHeight );
			g.drawImage( img, startX + index - offsetX - repeatCount + index + 1, startY - offsetY, 0 );
		}
	}
	
	/**
	 * The wide form prints six 12 by 14 digits with leading zeros, digit d taken from x 12 * d:
	 * 4705 prints 004705. The narrow form prints two 6 by 7 digits, so 7 prints 07. Values must
	 * lie in 0 to 999999 and 0 to 99, or a digit falls outside cells 0 to 9.
	 */
	public void drawNumber( int posX, int posY, int value, boolean wideStyle, Graphics g )
	{
		if( wideStyle )
		{
			int digitX = posX;
			int[] digitValues = new int[] { value / 100000, value % 100000 / 10000, 
											value % 10000 / 1000, value % 1000 / 100, 
											value % 100 / 10, value % 10 };
			
			for( int index = 0; index < 6; index++ )
			{
				g.setClip( digitX, posY, 12, 14 );
				g.drawImage( number0Image, digitX - 12 * digitValues[index], posY, 0x14 );
				g.setClip( 0, 0, clipWidth, clipHeight );
				digitX += 12;
			}
		}
		else
		{
			int digitX = posX;
			int[] digitValues = new int[] { value / 10, value % 10 };
			
			for( int index = 0; index < 2; index++ )
			{
				g.setClip( digitX, posY, 6, 7 );
				g.drawImage( number1Image, digitX - 6 * digitValues[index], posY, 0x14 );
				g.setClip( 0, 0, clipWidth, clipHeight );
				digitX += 6;
			}
		}
	}
	
	/**
	 * Reloads the banner file on every call; a stageIndex outside 0 to 3 leaves stageImage null.
	 */
	public void drawBanner( int stageIndex, int posX, int posY, Graphics g )
	{
		setBannerImages( true, stageIndex );
		g.drawImage( stageImage, posX, posY, 0x14 );
	}
}
