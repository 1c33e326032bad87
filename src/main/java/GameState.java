/*
 * Runs one screen of a block-eating game on a Canvas, where each unpaused paint call is one frame.
 * A frame resizes the player from comboCount, adds at most one Obstacle to the blocks Vector, and
 * tests the player against each block. It then replaces dead or collected blocks, moves the player
 * by pendingDirection and draws sprites, the HUD and a sliding game-over panel. Pointer and key
 * presses set pendingDirection and direction, and releases clear pendingDirection, so the player
 * moves only while input is held. Direction codes 2, 4, 6 and 8 mean up, left, right and down, and
 * all state lives in fields shared by paint and the handlers. A red block sets gameOver and stops
 * replacements; once the Vector drains, the panel offers play-again (save best score, reset) or
 * submit (save best score, endGame).
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas
{
	/**
	 * Owning application object; paint and the handlers reach its display, canvas, settings and
	 * soundPlayer through it.
	 */
	HungryBlocks_N360_640 app;
	/**
	 * Fixed at 360x640 in the constructor; centring, movement clamping and panel layout are all
	 * derived from these two values.
	 */
	int screenWidth, screenHeight;

	/**
	 * paused is toggled by the second soft key; while it is true paint draws only the pause banner
	 * and no game state advances.
	 */
	boolean paused = false, running = true;

	/**
	 * Grows by 100 for each green block eaten and returns to 0 only in reset.
	 */
	int score = 0;
	int started = 0;
	/**
	 * Set to 1 when endGame runs.
	 */
	int gameEnded = 0;

	Random random;

	/**
	 * Counts unpaused frames from 0 after reset; drives sprite alternation, eat-animation pacing
	 * and the level-up flag.
	 */
	int frameCount;

	/**
	 * Holds Obstacle objects, at most maxBlockCount of them; indices into it are kept in bytes,
	 * which holds while maxBlockCount stays below 128.
	 */
	Vector blocks;

	/**
	 * -1 means no movement; a press sets 2, 4, 6 or 8, and a release copies it into direction and
	 * resets it, so paint moves the player only between press and release.
	 */
	byte pendingDirection;
	/**
	 * Facing used to choose the sprite, the eat animation and the collision box; starts at 4
	 * (left).
	 */
	byte direction;
	/**
	 * 0 or 1, the row of the clip tables to draw; it switches every two frames.
	 */
	byte animFrame;
	/**
	 * Index of a dead block waiting to be replaced, or -1; only the first dead block seen in a
	 * frame is recorded.
	 */
	byte removedBlockIndex;
	/**
	 * Index of the green block collected this frame, or -1.
	 */
	byte collectedBlockIndex;
	/**
	 * Step 0 to 3 of the eat animation; it advances on every fourth frame.
	 */
	byte animStep;
	byte attackFrame;
	/**
	 * Set on a red hit: 2 when moving left into a side-0 block left of the player, 1 when moving
	 * right into a side-1 block to its right, 3 or 4 when moving vertically with the block below
	 * or above.
	 */
	byte turnDirection;

	/**
	 * Player rectangle; width and height follow sizeLevel at 26, 33 or 40 pixels, while X and Y
	 * mark the top-left corner.
	 */
	int playerX, playerY, playerWidth, playerHeight;
	int maxBlockCount, blockSpeed;
	/**
	 * comboCount counts green blocks eaten and picks sizeLevel: below 12 gives 0, 12 to 24 gives
	 * 1, above 24 gives 2; livesLeft drops by one on each red hit.
	 */
	int livesLeft, comboCount, sizeLevel;

	/**
	 * Removals are recorded during the block loop and applied after it, so the Vector is never
	 * changed while it is being walked.
	 */
	boolean removeBlockFlag, removeCollectedFlag;
	/**
	 * playerHit blocks further collision tests until the collected block is replaced; after a red
	 * hit it stays true, and blockHit stops the player sprite from being drawn at all.
	 */
	boolean bonusEnabled, playerHit, hitAnimating, blockHit, gameOver;
	boolean attackActive, warning, fastMode;
	byte targetIndex;

	/**
	 * Raised every 1600 frames and cleared by reset.
	 */
	boolean levelUpPending;

	Image bgImage, frameImage;
	Image playerLeftImage, playerLeftImage1, playerLeftImage2;
	Image playerRightImage, playerRightImage1, playerRightImage2;
	Image playerUpImage, playerUpImage1, playerUpImage2;
	Image playerDownImage, playerDownImage1, playerDownImage2;
	Image greenBlockImage, redBlockImage, flashGreenBlockImage, flashRedBlockImage;
	/**
	 * Eat-animation frames: four per direction for each of the three player sizes, plus three per
	 * direction for red blocks.
	 */
	Image[]
	greenLeftAnim = new Image[4],
	greenLeft1Anim = new Image[4],
	greenLeft2Anim = new Image[4],
	greenRightAnim = new Image[4],
	greenRight1Anim = new Image[4],
	greenRight2Anim = new Image[4],
	greenUpAnim = new Image[4],
	greenUp1Anim = new Image[4],
	greenUp2Anim = new Image[4],
	greenDownAnim = new Image[4],
	greenDown1Anim = new Image[4],
	greenDown2Anim = new Image[4],
	redLeftAnim = new Image[3],
	redRightAnim = new Image[3],
	redUpAnim = new Image[3],
	redDownAnim = new Image[3];
	/**
	 * Buttons drawn at fixed bottom corners while the game-over panel shows; the touch areas in
	 * pointerPressed sit over them.
	 */
	Image playAgainImage, submitScoreImage;



	/**
	 * Each row is {frame, x in strip, y in strip, width, height} for a two-frame sprite strip with
	 * a 1-pixel gap; drawing clips to width x height at the player and shifts the image left by
	 * the x offset. For example, frame 1 of the small left sprite clips 26x20 and draws the strip
	 * at playerX - 27.
	 */
	int[][]
	playerLeftClip = {{0, 0, 0, 26, 20},
		{1, 27, 0, 26, 20}},
	playerUpClip = {{0, 0, 0, 20, 26},
		{1, 21, 0, 20, 26}},
	playerLeft1Clip = {{0, 0, 0, 33, 25},
		{1, 34, 0, 33, 25}},
	playerUp1Clip = {{0, 0, 0, 25, 33},
		{1, 26, 0, 25, 33}},
	playerLeft2Clip = {{0, 0, 0, 40, 30},
		{1, 41, 0, 40, 30}},
	playerUp2Clip = {{0, 0, 0, 30, 40},
		{1, 31, 0, 30, 40}},
	greenBlockClip = {{0, 0, 0, 26, 26},
		{1, 27, 0, 26, 26}},
	redBlockClip = {{0, 0, 0, 26, 26},
		{1, 27, 0, 26, 26}};

	/**
	 * True while the game-over panel is on screen; pointer and soft-key input then act on the
	 * panel instead of moving the player.
	 */
	boolean gameOverShown;
	/**
	 * 0 slides the panel in from the right and parks it at x = 0; 1 slides it out to the left and
	 * then hides it.
	 */
	int gameOverPhase;
	/**
	 * gameOverX starts at screenWidth and moves 35 pixels per frame, so sliding in from 360 takes
	 * 11 frames, with the last step clamped to 0; gameOverY is 640 / 2 - 60 = 260.
	 */
	int gameOverX, gameOverY;



	GameState(HungryBlocks_N360_640 app)
	{
		// Prepares the text renderer used for the pause banner.
		TextRenderer.init();

		random = new Random();

		this.app = app;

		screenWidth = 360;
		screenHeight = 640;

		//init the Vector structure to contain the game's blocks
		blocks = new Vector();

		playerWidth = 26;
		playerHeight = 26;


		// Centres the player: 360 / 2 - 26 / 2 = 167 and 640 / 2 - 26 / 2 = 307.
		playerX = screenWidth / 2 - playerWidth / 2;
		playerY = screenHeight / 2 - playerHeight / 2;


		pendingDirection = -1;
		direction = 4;
		removedBlockIndex = -1;
		collectedBlockIndex = -1;

		blockSpeed = 1;
		maxBlockCount = 20;
		bonusEnabled = false;
		livesLeft = 3;


		playerHit = false;
		hitAnimating = false;
		blockHit = false;
		gameOver = false;
		gameOverShown = false;

		gameOverPhase = 0;
		gameOverX = screenWidth; // finishes at 0
		gameOverY = screenHeight / 2 - 60;
		// Every image loads inside one try, so the first failure leaves that image and all later
		// ones null; the exception is only printed.
		try
		{
			bgImage = Image.createImage("/gmimg/bg.png");
			frameImage = Image.createImage("/gmimg/bgframe.png");

			playerLeftImage = Image.createImage("/gmimg/userimg_l.png");
			playerRightImage = Image.createImage("/gmimg/userimg_r.png");
			playerUpImage = Image.createImage("/gmimg/userimg_u.png");
			playerDownImage = Image.createImage("/gmimg/userimg_d.png");

			playerLeftImage1 = Image.createImage("/gmimg/userimg_l1.png");
			playerRightImage1 = Image.createImage("/gmimg/userimg_r1.png");
			playerUpImage1 = Image.createImage("/gmimg/userimg_u1.png");
			playerDownImage1 = Image.createImage("/gmimg/userimg_d1.png");

			playerLeftImage2 = Image.createImage("/gmimg/userimg_l2.png");
			playerRightImage2 = Image.createImage("/gmimg/userimg_r2.png");
			playerUpImage2 = Image.createImage("/gmimg/userimg_u2.png");
			playerDownImage2 = Image.createImage("/gmimg/userimg_d2.png");

			greenBlockImage = Image.createImage("/gmimg/gr_block.png");
			redBlockImage = Image.createImage("/gmimg/rd_block.png");

			flashGreenBlockImage = Image.createImage("/gmimg/f_gr_block.png");
			flashRedBlockImage = Image.createImage("/gmimg/f_rd_block.png");

			Image.createImage("/gmimg/lifeimg.png");

			playAgainImage = Image.createImage("/gmimg/playagain.png");
			submitScoreImage = Image.createImage("/gmimg/submitscore.png");

			// Names join direction, optional size digit and frame index, so size 1, left, frame 2
			// becomes "/gmimg/ylgrani_l12.png".
			for (int j = 0; j < 4; j++)
			{
				greenLeftAnim[j] = Image.createImage("/gmimg/ylgrani_l" + j + ".png");
				greenRightAnim[j] = Image.createImage("/gmimg/ylgrani_r" + j + ".png");
				greenUpAnim[j] = Image.createImage("/gmimg/ylgrani_u" + j + ".png");
				greenDownAnim[j] = Image.createImage("/gmimg/ylgrani_d" + j + ".png");
				greenLeft1Anim[j] = Image.createImage("/gmimg/ylgrani_l1" + j + ".png");
				greenRight1Anim[j] = Image.createImage("/gmimg/ylgrani_r1" + j + ".png");
				greenUp1Anim[j] = Image.createImage("/gmimg/ylgrani_u1" + j + ".png");
				greenDown1Anim[j] = Image.createImage("/gmimg/ylgrani_d1" + j + ".png");
				greenLeft2Anim[j] = Image.createImage("/gmimg/ylgrani_l2" + j + ".png");
				greenRight2Anim[j] = Image.createImage("/gmimg/ylgrani_r2" + j + ".png");
				greenUp2Anim[j] = Image.createImage("/gmimg/ylgrani_u2" + j + ".png");
				greenDown2Anim[j] = Image.createImage("/gmimg/ylgrani_d2" + j + ".png");
			}
			
			for (int j = 0; j < 3; j++)
			{
				redLeftAnim[j] = Image.createImage("/gmimg/rdylani_l" + j + ".png");
				redRightAnim[j] = Image.createImage("/gmimg/rdylani_r" + j + ".png");
				redUpAnim[j] = Image.createImage("/gmimg/rdylani_u" + j + ".png");
				redDownAnim[j] = Image.createImage("/gmimg/rdylani_d" + j + ".png");
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception in Image " + e);
		}

	}



	/**
	 * Only prints a message; no state changes when the canvas is shown.
	 */
	public final void showNotify()
	{
		try
		{
			System.out.println("images loaded");
		}
		catch (Exception e)
		{
			System.out.println("Exception caught " + e);
		}
	}



	public final void hideNotify()
	{

	}



	public final void paint(Graphics graphics)
	{

		//if game is not paused

		if (!paused)
		{
			// Counts only unpaused frames, so animation timing and the 1600-frame flag freeze
			// while paused.
			frameCount++;

			graphics.setColor(0, 0, 255);

			//draw background
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(bgImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			
			// Player size is worked out again every frame from comboCount; for example 12 combos
			// gives 33x33 and 25 gives 40x40. playerX and playerY are not adjusted, so growth
			// extends right and down.
			if (comboCount < 12)
			{
				
				playerWidth = 26;
				playerHeight = 26;
				sizeLevel = 0;
			}
			else if (comboCount <= 24)
			{
				playerWidth = 33;
				playerHeight = 33;
				sizeLevel = 1;
			}
			else if (comboCount > 24)
			{
				playerWidth = 40;
				playerHeight = 40;
				sizeLevel = 2;
			}

			//generate new blocks
			if (blocks.size() < maxBlockCount && !gameOver)
			{
				blocks.addElement(new Obstacle(this));
			}

			//draw blocks and check for collisions
			for (byte i = 0; i < blocks.size(); i++)
			{
				Obstacle obstacle = (Obstacle) blocks.elementAt(i);
				/**
				 *check for collisions with player
				 */
				if (!playerHit && !gameOver)
				{
					
					// The box is trimmed by 6, 9 or 11 pixels on its thin axis by size, close to
					// the 20, 25 and 30 pixel thickness of the sprites.
					if (sizeLevel == 0)
					{
						if (direction == 4 || direction == 6)//left or right
						{
							playerHit = overlaps(obstacle.x, obstacle.y, obstacle.width, obstacle.height, playerX, playerY, playerWidth, playerHeight - 6);
						}
						else if (direction == 2 || direction == 8)//up or down
						{
							playerHit = overlaps(obstacle.x, obstacle.y, obstacle.width, obstacle.height, playerX,playerY, playerWidth-6, playerHeight);
						}
					}
					else if (sizeLevel == 1)
					{
						if (direction == 4 || direction == 6)//left or right
						{
							playerHit = overlaps(obstacle.x, obstacle.y, obstacle.width, obstacle.height, playerX, playerY, playerWidth, playerHeight - 9);
						}
						else if (direction == 2 || direction == 8)//up or down
						{
							playerHit = overlaps(obstacle.x, obstacle.y, obstacle.width, obstacle.height, playerX,playerY, playerWidth-9, playerHeight);
						}
					}
					else if (sizeLevel == 2)
					{
						if (direction == 4 || direction == 6)//left or right
						{
							// At the largest size the player is passed as the first rectangle, so
							// the block's corners and centre are tested inside the player, which
							// can hold a whole block.
							playerHit = overlaps(playerX, playerY, playerWidth, playerHeight - 11, obstacle.x, obstacle.y, obstacle.width, obstacle.height);
						}
						else if (direction == 2 || direction == 8)//up or down
						{
							playerHit = overlaps(playerX,playerY, playerWidth-11, playerHeight, obstacle.x, obstacle.y, obstacle.width, obstacle.height);
						}
					}
					if (playerHit)
					{
						// Kind 0 is a collectable block: it scores, grows the combo and is queued
						// for replacement after the loop.
						if (obstacle.kind == 0)
						{
							score += 100;
							comboCount++;
							//remove and replace the collected block with a new one
							removeCollectedFlag = true;
							collectedBlockIndex = i;
							hitAnimating = true;

						    // A block eaten from behind turns the player toward it, and
						    // pendingDirection follows only if the player was moving, so a player
						    // standing still stays still; for vertical movement the turn is left
						    // or right by the block's x, and none happens when x is equal.
						    if (direction == 4 && playerX < obstacle.x)//if player is moving to left and block is on the right
							{
								direction = 6;
								if (pendingDirection != -1)
									pendingDirection = direction;
							}
							else if (direction == 6 && playerX > obstacle.x)//if player is moving to right and block is on the left
							{
								direction = 4;
								if (pendingDirection != -1)
									pendingDirection = direction;
							}
							else if (direction == 2 && playerY < obstacle.y)//if player is moving up and block is down
							{
								if (playerX < obstacle.x)
								{
									direction = 6;
									if (pendingDirection != -1)
										pendingDirection = direction;
								}
								else if (playerX > obstacle.x)
								{
									direction = 4;
									if (pendingDirection != -1)
										pendingDirection = direction;
								}
							}
							else if (direction == 8 && playerY > obstacle.y)
							{
								if (playerX < obstacle.x)
								{
									direction = 6;
									if (pendingDirection != -1)
										pendingDirection = direction;
								}
								else if (playerX > obstacle.x)
								{
									direction = 4;
									if (pendingDirection != -1)
										pendingDirection = direction;
								}
							}
						}
						else if (obstacle.kind == 1)
						{
							// Kind 1 ends the round: the block is told to attack, and playerHit
							// stays set because no collected flag is raised, so this branch runs
							// once per round.
							blockHit = true;
							obstacle.attacking = true;
							gameOver = true;
							livesLeft--;

							if (pendingDirection == 4)//if player is moving to left
							{
								if (obstacle.side == 0 && playerX > obstacle.x)
								{
									turnDirection = 2;
								}
							}
							else if (pendingDirection == 6)//if player is moving to right
							{
								if (obstacle.side == 1 && playerX < obstacle.x)
								{
									turnDirection = 1;
								}
							}
							else if (pendingDirection == 2 || pendingDirection == 8)
							{
								if (playerY < obstacle.y)
								{
									turnDirection = 3;
								}
								else if (playerY > obstacle.y)
								{
									turnDirection = 4;
								}
							}
						}
					}
				}
				//render obstacles onto the screen
				if (obstacle.alive)
					obstacle.paint(graphics);
				else
				{
					//set a flag for removal
					removeBlockFlag = true;
					//record the index
					if (removedBlockIndex == -1)
						removedBlockIndex = i;
				}
			}

			//remove an obstacle that is no longer alive
			if (removeBlockFlag)
			{
				//remove the dead obstacle and replace with a new one
				blocks.removeElementAt(removedBlockIndex);
				if (!gameOver)
					blocks.insertElementAt(new Obstacle(this), removedBlockIndex);

				removeBlockFlag = false;
				removedBlockIndex = -1;
			}

			//remove the obstacle which has been collected by player
			if (playerHit && removeCollectedFlag)
			{
				//remove the dead obstacle and replace with a new one
				blocks.removeElementAt(collectedBlockIndex);
				if (!gameOver)
					blocks.insertElementAt(new Obstacle(this), collectedBlockIndex);

				removeCollectedFlag = false;
				collectedBlockIndex = -1;
				playerHit = false;
			}

			//raise a flag every 1600 frames
			if (frameCount % 1600 == 0)
			{
				levelUpPending = true;
			}

			//move the player, keeping it inside the frame
			switch (pendingDirection)
			{
				case 2://up
					if (playerY > 10)
						playerY -= 8;

					if (playerY < 10)
						playerY = 10;

					break;

				case 4://left
					if (playerX > 10)
						playerX -= 8;

					if (playerX < 10)
						playerX = 10;

					break;

				case 6://right
					if (playerX + playerWidth < screenWidth - 10)
						playerX += 8;

					if (playerX + playerWidth > screenWidth - 10)
						playerX = screenWidth - 10 - playerWidth;

					break;

				case 8://down
					if (playerY + playerHeight < screenHeight - 10)
						playerY += 8;

					if (playerY + playerHeight > screenHeight - 10)
						playerY = screenHeight - 10 - playerHeight;

					break;
			}

			// After a red hit the player is not drawn, leaving only the blocks and their
			// animations.
			if (!blockHit)
			{
				// frameCount % 4 of 0 or 1 picks frame 0, and 2 or 3 picks frame 1.
				animFrame = (byte) (frameCount % 4 < 2 ? 0 : 1);
				//up, left, right, down
				switch (direction)
				{
					case 2:
						if (!hitAnimating)
						{
							if (sizeLevel == 0)
							{
								// The clip is put back to the full screen after each sprite so
								// later drawing is not cut off.
								graphics.setClip(playerX, playerY, playerUpClip[animFrame][3], playerUpClip[animFrame][4]);
								graphics.drawImage(playerUpImage, playerX - playerUpClip[animFrame][1], playerY - playerUpClip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 1)
							{
								graphics.setClip(playerX, playerY, playerUp1Clip[animFrame][3], playerUp1Clip[animFrame][4]);
								graphics.drawImage(playerUpImage1, playerX - playerUp1Clip[animFrame][1], playerY - playerUp1Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 2)
							{
								graphics.setClip(playerX, playerY, playerUp2Clip[animFrame][3], playerUp2Clip[animFrame][4]);
								graphics.drawImage(playerUpImage2, playerX - playerUp2Clip[animFrame][1], playerY - playerUp2Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
						}
						else if (hitAnimating)
						{
							// The upward eat frames are drawn with a y offset for each step and
							// size, placing each frame of different height against the player's
							// position.
							if (sizeLevel == 0)
							{
								if (animStep == 0)
								{
									graphics.drawImage(greenUpAnim[animStep], playerX, playerY - 25, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 1)
								{
									graphics.drawImage(greenUpAnim[animStep], playerX, playerY - 19, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 2)
								{
									graphics.drawImage(greenUpAnim[animStep], playerX, playerY - 2, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 3)
								{
									graphics.drawImage(greenUpAnim[animStep], playerX, playerY + 8, Graphics.TOP | Graphics.LEFT);
								}
							}
							else if (sizeLevel == 1)
							{
								if (animStep == 0)
								{
									graphics.drawImage(greenUp1Anim[animStep], playerX, playerY - 32, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 1)
								{
									graphics.drawImage(greenUp1Anim[animStep], playerX, playerY - 23, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 2)
								{
									graphics.drawImage(greenUp1Anim[animStep], playerX, playerY - 10, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 3)
								{
									graphics.drawImage(greenUp1Anim[animStep], playerX, playerY + 8, Graphics.TOP | Graphics.LEFT);
								}
							}
							else if (sizeLevel == 2)
							{
								if (animStep == 0)
								{
									graphics.drawImage(greenUp2Anim[animStep], playerX, playerY - 38, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 1)
								{
									graphics.drawImage(greenUp2Anim[animStep], playerX, playerY - 26, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 2)
								{
									graphics.drawImage(greenUp2Anim[animStep], playerX, playerY - 12, Graphics.TOP | Graphics.LEFT);
								}
								else if (animStep == 3)
								{
									graphics.drawImage(greenUp2Anim[animStep], playerX, playerY + 8, Graphics.TOP | Graphics.LEFT);
								}
							}
							// Advancing on every fourth frame, the four steps last about 16
							// frames; animStep is shared, so a turn during the animation carries
							// on with the new direction's frames.
							if (frameCount % 4 == 0)
								animStep++;

							if (animStep > 3)
							{
								animStep = 0;
								hitAnimating = false;
							}
						}
						break;

					case 4://left
						if (!hitAnimating)
						{
							if (sizeLevel == 0)
							{
								graphics.setClip(playerX, playerY, playerLeftClip[animFrame][3], playerLeftClip[animFrame][4]);
								graphics.drawImage(playerLeftImage, playerX - playerLeftClip[animFrame][1], playerY - playerLeftClip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 1)
							{
								graphics.setClip(playerX, playerY, playerLeft1Clip[animFrame][3], playerLeft1Clip[animFrame][4]);
								graphics.drawImage(playerLeftImage1, playerX - playerLeft1Clip[animFrame][1], playerY - playerLeft1Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 2)
							{
								graphics.setClip(playerX, playerY, playerLeft2Clip[animFrame][3], playerLeft2Clip[animFrame][4]);
								graphics.drawImage(playerLeftImage2, playerX - playerLeft2Clip[animFrame][1], playerY - playerLeft2Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
						}
						else if (hitAnimating)
						{
							if (sizeLevel == 0)
							{
								// Left frames are anchored at the player's right edge (playerX
								// plus the size's width) so the animation extends leftward.
								graphics.drawImage(greenLeftAnim[animStep], playerX+26, playerY, Graphics.TOP | Graphics.RIGHT);
							}
							else if (sizeLevel == 1)
							{
								graphics.drawImage(greenLeft1Anim[animStep], playerX+33, playerY, Graphics.TOP | Graphics.RIGHT);
							}
							else if (sizeLevel == 2)
							{
								graphics.drawImage(greenLeft2Anim[animStep], playerX+40, playerY, Graphics.TOP | Graphics.RIGHT);
							}
							if (frameCount % 4 == 0)
								animStep++;

							if (animStep > 3)
							{
								animStep = 0;
								hitAnimating = false;
							}
						}
						break;

					case 6: //right
						if (!hitAnimating)
						{
							if (sizeLevel == 0)
							{
								// Right and left sprites share the same clip tables because their
								// strips have the same layout.
								graphics.setClip(playerX, playerY, playerLeftClip[animFrame][3], playerLeftClip[animFrame][4]);
								graphics.drawImage(playerRightImage, playerX - playerLeftClip[animFrame][1], playerY - playerLeftClip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 1)
							{
								graphics.setClip(playerX, playerY, playerLeft1Clip[animFrame][3], playerLeft1Clip[animFrame][4]);
								graphics.drawImage(playerRightImage1, playerX - playerLeft1Clip[animFrame][1], playerY - playerLeft1Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 2)
							{
								graphics.setClip(playerX, playerY, playerLeft2Clip[animFrame][3], playerLeft2Clip[animFrame][4]);
								graphics.drawImage(playerRightImage2, playerX - playerLeft2Clip[animFrame][1], playerY - playerLeft2Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
						}
						else if (hitAnimating)
						{
							if (sizeLevel == 0)
							{
								graphics.drawImage(greenRightAnim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							else if (sizeLevel == 1)
							{
								graphics.drawImage(greenRight1Anim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							else if (sizeLevel == 2)
							{
								graphics.drawImage(greenRight2Anim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							if (frameCount % 4 == 0)
								animStep++;

							if (animStep > 3)
							{
								animStep = 0;
								hitAnimating = false;
							}
						}
						break;

					case 8: //down
						if (!hitAnimating)
						{
							if (sizeLevel == 0)
							{
								// Down reuses the up clip tables for the same reason.
								graphics.setClip(playerX, playerY, playerUpClip[animFrame][3], playerUpClip[animFrame][4]);
								graphics.drawImage(playerDownImage, playerX - playerUpClip[animFrame][1], playerY - playerUpClip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 1)
							{
								graphics.setClip(playerX, playerY, playerUp1Clip[animFrame][3], playerUp1Clip[animFrame][4]);
								graphics.drawImage(playerDownImage1, playerX - playerUp1Clip[animFrame][1], playerY - playerUp1Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
							else if (sizeLevel == 2)
							{
								graphics.setClip(playerX, playerY, playerUp2Clip[animFrame][3], playerUp2Clip[animFrame][4]);
								graphics.drawImage(playerDownImage2, playerX - playerUp2Clip[animFrame][1], playerY - playerUp2Clip[animFrame][2], Graphics.TOP | Graphics.LEFT);
								graphics.setClip(0, 0, screenWidth, screenHeight);
							}
						}
						else if (hitAnimating)
						{
							if (sizeLevel == 0)
							{
								graphics.drawImage(greenDownAnim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							else if (sizeLevel == 1)
							{
								graphics.drawImage(greenDown1Anim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							else if (sizeLevel == 2)
							{
								graphics.drawImage(greenDown2Anim[animStep], playerX, playerY, Graphics.TOP | Graphics.LEFT);
							}
							if (frameCount % 4 == 0)
								animStep++;

							if (animStep > 3)
							{
								animStep = 0;
								hitAnimating = false;
							}
						}
						break;

				}
			}
			// The frame overlay is drawn after blocks and player so it covers their edges; the HUD
			// text then goes on top.
			graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(255, 255, 225);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString("Score " + " " + score, screenWidth-30, 15, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString("Best " + " " + HighScores.bestScore, 30, 15, Graphics.TOP | Graphics.LEFT);
			// The panel waits until every block has died and been removed after the red hit.
			if (gameOver && blocks.size() == 0 && !gameOverShown)
			{
				gameOverShown = true;
			}
			// start is called on every frame while the panel is hidden and sound is enabled; any
			// exception is only printed.
			if (!gameOverShown && app.settings.soundEnabled)
			{
				try
				{
					app.soundPlayer.start();
				}
				catch (Exception e)
				{
					System.out.println("snd start exception in game");
				}
			}
			if (gameOverShown)
			{
				try
				{
					// Sound is stopped on each frame while the panel shows.
					app.soundPlayer.stop();
				}
				catch (Exception e)
				{
					System.out.println("snd stop exception in game");
				}
				if (gameOverPhase == 0)
				{
					gameOverX -= 35;

					if (gameOverX <= 0)
						gameOverX = 0;
				}
				else if (gameOverPhase == 1)
				{
					// Phase 1 is set by play-again after reset, so the panel slides out over the
					// new round's first frames; from 0 it takes 11 frames to pass -360, then it
					// hides and returns to phase 0 at the right edge.
					gameOverX -= 35;

					if (gameOverX <= -screenWidth)
					{
						gameOverX = screenWidth;
						gameOverPhase = 0;
						gameOverShown = false;
					}
				}
				graphics.setColor(10, 20, 120);
				// The panel is 80 pixels tall with a 3-pixel band of the darker colour above and
				// below; text is centred on screenWidth / 2 + gameOverX so it slides with the
				// panel, while the buttons stay fixed.
				graphics.fillRect(gameOverX + 20, gameOverY, screenWidth - 40, 80);
				graphics.setColor(190, 225, 255);
				graphics.fillRect(gameOverX + 20, gameOverY + 3, screenWidth - 40, 74);
				graphics.setColor(30, 50, 225);
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				graphics.drawString("Game Over", screenWidth / 2 + gameOverX, gameOverY + 15, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("Your Score " + score, screenWidth / 2 + gameOverX, gameOverY + 40, Graphics.TOP | Graphics.HCENTER);
				graphics.drawImage(playAgainImage, 30, screenHeight-25, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(submitScoreImage, screenWidth-30, screenHeight-25, Graphics.TOP | Graphics.RIGHT);
			}
		}
		else if (paused)
		{
			//pause sound
			try
			{
				// Stopping on every paused frame keeps sound off for as long as the banner shows.
				app.soundPlayer.stop();
			}
			catch (Exception e)
			{
				System.out.println("snd stop exception in game");
			}
			
			graphics.setColor(255, 255, 0);
			graphics.drawRect(0, screenHeight / 2 - 14, screenWidth, 21);
			graphics.setColor(53, 0, 0);
			graphics.fillRect(0, screenHeight / 2 - 13, screenWidth, 20);
			TextRenderer.drawText(graphics, "PAUSED", screenWidth / 2, screenHeight / 2 - 6, 20, 0, TextRenderer.defaultFont);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 *CHECK OVERLAP OF THE TWO RECTANGLES. Passes in the rectangle dimensions
	 */
	private static boolean overlaps(int x, int y, int width, int height, int px, int py, int pwidth, int pheight)
	{

		// Tests only whether a corner or the centre of the second rectangle lies strictly inside
		// the first, so touching edges never count; for example a block at (100,100,26,26) and a
		// point at (120,110) hits, but a point at x = 126 does not.
		boolean hits = false;

		//  check if any one of the second rectangle's four corners or its centre lies inside the first

		if ((px > x) && (px < x + width) && (py > y) && (py < y + height))
		{
			hits = true;
		}
		else if ((px + pwidth > x) && (px + pwidth < x + width) && (py > y) && (py < y + height))
		{
			hits = true;
		}
		else if ((px + pwidth > x) && (px + pwidth < x + width) && (py + pheight > y) && (py + pheight < y + height))
		{
			hits = true;
		}
		else if ((px > x) && (px < x + width) && (py + pheight > y) && (py + pheight < y + height))
			hits = true;
		else if ((px + pwidth / 2 > x) && (px + pwidth / 2 < x + width) && (py + pheight / 2 > y) && (py + pheight / 2 < y + height))
			hits = true;

		return hits;
	}

	/**
	 * reset the game's screen
	 */
	public final void reset()
	{
		// Restores round state but leaves gameOverShown, gameOverPhase and paused alone, so a
		// panel sliding out keeps moving; best score is saved by callers before this.
		frameCount = 0;

		playerWidth = 26;
		playerHeight = 26;
		playerX = screenWidth / 2 - playerWidth / 2;
		playerY = screenHeight / 2 - playerHeight / 2;


		pendingDirection = -1;
		direction = 4;
		removedBlockIndex = -1;
		collectedBlockIndex = -1;

		blockSpeed = 1;
		maxBlockCount = 20;
		bonusEnabled = false;
		livesLeft = 3;
		score = 0;
		comboCount = 0;
		sizeLevel = 0;

		playerHit = false;
		hitAnimating = false;
		animStep = 0;
		blockHit = false;
		gameOver = false;
		levelUpPending = false;
		// Emptying the Vector lets paint refill it one block per frame.
		blocks.removeAllElements();
	}

	public final void endGame()
	{
		// Reloads the stored table and sends the player to name entry or back to the menu canvas.
		Display display = app.display;

		gameEnded = 1;

		//load rms to highscore
		app.canvas.scrollOffset = 0;
		HighScores.load(HighScores.names, HighScores.scores);

		// A strictly greater score than any of the five stored entries qualifies, so a tie with
		// the lowest entry does not.
		if (score > HighScores.scores[0] || score > HighScores.scores[1] || score > HighScores.scores[2] || score > HighScores.scores[3] || score > HighScores.scores[4])
		{
			app.nameEntryForm = new NameEntryForm(app);
			display.setCurrent(app.nameEntryForm);
		}
		else
		{
			app.canvas.scrollOffset = 0;
			app.canvas.menuIndex = 0;
			// Otherwise the menu canvas opens in its "wannacompete" state with scroll and
			// selection reset.
			app.canvas.state = "wannacompete";
			display.setCurrent(app.canvas);
		}
	}

	public final void pointerReleased(int x, int y)
	{
		// Commits the held direction as the facing and clears it, which stops movement on the next
		// frame.
		if (pendingDirection != -1)
			direction = pendingDirection;
		pendingDirection = -1;
	}

	public final void pointerPressed(int x, int y)
	{
		// A press is split by the player's centre into quadrants, and the larger of the horizontal
		// and vertical distances picks the direction; for example, with the centre at (180,320), a
		// tap at (100,300) gives xPad 80 > yPad 20, so left.
		if (gameOverShown == false)
		{
			int xPad = Math.abs(playerX + playerWidth / 2 - x);
			int yPad = Math.abs(playerY + playerHeight / 2 - y);

			if (x < playerX + playerWidth / 2 && y < playerY + playerHeight / 2)// top left quadrant
			{
				if (xPad > yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 4; //LEFT
					}
					else
					{
						return;
					}
				}
				else if (xPad < yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 2; //UP
					}
					else
					{
						return;
					}
				}
				else
				{
					// Equal distances, and taps exactly on a centre line, change nothing.
					return;
				}
			}
			else if (x < playerX + playerWidth / 2 && y > playerY + playerHeight / 2)// bottom left quadrant
			{
				if (xPad > yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 4; //LEFT
					}
					else
					{
						return;
					}
				}
				else if (xPad < yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 8; //DOWN
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
			else if (x > playerX + playerWidth / 2 && y < playerY + playerHeight / 2)// up right quadrant
			{
				if (xPad > yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 6; //Right
					}
					else
					{
						return;
					}
				}
				else if (xPad < yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 2; //UP
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}

			else if (x > playerX + playerWidth / 2 && y > playerY + playerHeight / 2)// bottom right quadrant
			{
				if (xPad > yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 6; //Right
					}
					else
					{
						return;
					}
				}
				else if (xPad < yPad)
				{
					if (!gameOver)
					{
						pendingDirection = 8; //DOWN
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			// Setting direction at once turns the sprite before the first move; after gameOver
			// every branch above has returned, so presses do nothing until the panel shows.
			direction = pendingDirection;
		}
		else if (gameOverShown)
		{
			// Play-again area, bottom-left, 85x30 pixels.
			if (x > 0 && x < 85 && y > screenHeight - 30 && y < screenHeight)
			{
				System.out.println("RMS.varbestscore=> " + HighScores.bestScore);

				if (HighScores.bestScore < score)
				{
					HighScores.bestScore = score;
					HighScores.saveBestScore();
				}

				// Phase 1 plus reset starts a new round while the panel slides away.
				gameOverPhase = 1;
				reset();
			}
			else if (x > screenWidth - 95 && x < screenWidth && y > screenHeight - 30 && y < screenHeight)
			{
				gameOverShown = false;
				gameOverPhase = 0;
				gameOverX = screenWidth; // finishes at 0
				gameOverY = screenHeight / 2 - 60;
				System.out.println("RMS.varbestscore=> " + HighScores.bestScore);
				if (HighScores.bestScore < score)
				{
					HighScores.bestScore = score;
					HighScores.saveBestScore();
				}

				endGame();
			}
		}
	}

	public final void keyReleased(int keyCode)
	{
		// Same commit-and-clear as pointerReleased, so the player moves only while a direction key
		// is held.
		if (pendingDirection != -1)
			direction = pendingDirection;
		pendingDirection = -1;
	}

	public final void keyPressed(int keyCode)
	{
		// A matched game action returns early, so soft-key handling below only sees keys with no
		// game action.
		switch (getGameAction(keyCode))
		{
			case UP:
				if (!gameOver)
				{
					pendingDirection = 2; //UP
					direction = pendingDirection;
				}
				return;
			case RIGHT:
				if (!gameOver)
				{
					pendingDirection = 6;
					direction = pendingDirection;
				}
				return;
			// FIRE is ignored.
			case FIRE:
				return;
			case DOWN:
				if (!gameOver)
				{
					pendingDirection = 8;
					direction = pendingDirection;
				}
				return;

			case LEFT:
				if (!gameOver)
				{
					pendingDirection = 4;
					direction = pendingDirection;
				}
				return;
			default:
				break;

		}

		// In play this opens the canvas's "submenu" state, but not while paused; when the panel
		// shows it acts as play-again.
		if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == '*')//sk1
		{
			if (!gameOverShown)
			{
				if (!paused)
				{
					app.canvas.menuIndex = 0;
					app.canvas.state = "submenu";
					app.display.setCurrent(app.canvas);
					return;
				}
				
			}
			else if (gameOverShown)
			{
				System.out.println("RMS.varbestscore=> " + HighScores.bestScore);
				if (HighScores.bestScore < score)
				{
					HighScores.bestScore = score;
					HighScores.saveBestScore();
				}

				gameOverPhase = 1;
				reset();
			}
		}

		// In play this toggles pause; when the panel shows it acts as submit, saving best score
		// and calling endGame.
		if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == '#')//sk2
		{
			if (!gameOverShown)
			{
				if (paused)
				{
					paused = false;
				}
				else if (!paused)
				{
					paused = true;
				}
			}
			else if (gameOverShown)
			{
				gameOverShown = false;
				gameOverPhase = 0;
				gameOverX = screenWidth; // finishes at 0
				gameOverY = screenHeight / 2 - 60;
				System.out.println("RMS.varbestscore=> " + HighScores.bestScore);
				if (HighScores.bestScore < score)
				{
					HighScores.bestScore = score;
					HighScores.saveBestScore();
				}
				endGame();
			}
		}
	}
}
