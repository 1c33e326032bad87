/*
 * A block that crosses the screen horizontally, with state shared through the GameState it is
 * built with. The constructor applies a pending level-up and a pending bonus flag from GameState.
 * It then uses GameState.random to pick a kind, a side, a vertical position and a speed. paint
 * draws the block and then moves it, so the block advances one step per paint call. When a kind-1
 * block is attacking, paint plays a three-frame animation chosen by game.turnDirection, then
 * resets the attack fields in GameState. A block is marked not alive once it has fully left the
 * far edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacle
{
    GameState game;
    /**
     * Set true only when the constructor finishes, and set false by paint once the block is past
     * the far edge.
     */
    boolean alive = false;
    /**
     * Nothing in this class sets this true; paint clears it when the attack animation runs past
     * frame 2.
     */
    boolean attacking;
    byte kind;
    byte side;
    byte speed;
    /**
     * Index into greenBlockClip or redBlockClip, recomputed on each paint as 0 or 1.
     */
    byte frame;
    int x;
    int y;
    int width;
    int height;

    Obstacle(GameState game)
    {
        this.game = game;
        // A pending level-up is applied when the next obstacle is built, so maxBlockCount and blockSpeed
        // rise before this obstacle's speed is computed.
        if(game.levelUpPending)
        {
            game.maxBlockCount += 2;
            game.blockSpeed++;
            game.levelUpPending = false;
        }
        if(game.bonusEnabled)
        {
            kind = 2;
            game.bonusEnabled = false;
        } else
        {
            // Random kinds are only 0 or 1; kind 2 appears only when bonusEnabled was set, and
            // that flag is consumed here.
            kind = (byte)Math.abs(game.random.nextInt() % 2);
        }
        // All three kinds get the same 26 by 26 size, so collision bounds do not depend on kind.
        switch(kind)
        {
        case 0:
            width = 26;
            height = 26;
            break;

        case 1:
            width = 26;
            height = 26;
            break;

        case 2:
            width = 26;
            height = 26;
            break;
        }
        // side 0 enters from the right edge and moves left, side 1 enters from the left and moves right
        side = (byte)Math.abs(game.random.nextInt() % 2);
        // Both starting positions put the block entirely off-screen: left edge at screenWidth, or
        // right edge at 0.
        if(side == 0)
            x = game.screenWidth;
        else
        if(side == 1)
            x = -width;
        // The remainder lies strictly between -n and n, where n = screenHeight - height - 15, so y
        // falls in 10..n+9. For example, screenHeight 640 gives n = 599 and y in 10..608. n must
        // be positive; a zero n divides by zero.
        y = Math.abs(game.random.nextInt() % (game.screenHeight - height - 15)) + 10;
        // The speed is 3 + blockSpeed + 0..4 pixels per paint; with blockSpeed 2 it is 5..9.
        speed = (byte)(Math.abs(game.random.nextInt() % 5) + game.blockSpeed + 3);
        alive = true;
    }

    public final void paint(Graphics g)
    {
        switch(side)
        {
        case 0:
            if(kind == 0)
            {
                // frameCount % 4 values 0 and 1 give frame 0, and values 2 and 3 give frame 1, so
                // the frame flips every two paints. Red blocks use the opposite phase.
                frame = (byte)(game.frameCount % 4 >= 2 ? 1 : 0);
                // The clip limits the sheet draw to one frame; the clip row's columns 1 and 2
                // offset the sheet and columns 3 and 4 give the frame size.
                g.setClip(x, y, game.greenBlockClip[frame][3], game.greenBlockClip[frame][4]);
                g.drawImage(game.greenBlockImage, x - game.greenBlockClip[frame][1], y - game.greenBlockClip[frame][2], Graphics.TOP | Graphics.LEFT);
                // The full-screen clip is restored so that later drawing in the same paint is not
                // cut to this block.
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
            } else
            if(kind == 1)
            {
                if(!attacking)
                {
                    frame = (byte)(game.frameCount % 4 >= 2 ? 0 : 1);
                    g.setClip(x, y, game.redBlockClip[frame][3], game.redBlockClip[frame][4]);
                    g.drawImage(game.redBlockImage, x - game.redBlockClip[frame][1], y - game.redBlockClip[frame][2], Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                } else
                if(attacking)
                {
                    // On side 0, turnDirection 2 draws the right animation at x. Values 3 and 4
                    // pick the up and down animations. Any other value draws the left animation 26
                    // pixels left of x.
                    if(game.turnDirection == 2)
                        g.drawImage(game.redRightAnim[game.attackFrame], x, y, Graphics.TOP | Graphics.LEFT);
                    else
                    if(game.turnDirection == 3)
                    {
                        // Each of the three up frames is drawn with its own x offset: -21, -5 and
                        // +4.
                        if(game.attackFrame == 0)
                            g.drawImage(game.redUpAnim[game.attackFrame], x - 21, y, Graphics.TOP | Graphics.LEFT);
                        else
                        if(game.attackFrame == 1)
                            g.drawImage(game.redUpAnim[game.attackFrame], x - 5, y, Graphics.TOP | Graphics.LEFT);
                        else
                        if(game.attackFrame == 2)
                            g.drawImage(game.redUpAnim[game.attackFrame], x + 4, y, Graphics.TOP | Graphics.LEFT);
                    } else
                    if(game.turnDirection == 4)
                        g.drawImage(game.redDownAnim[game.attackFrame], x, y, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(game.redLeftAnim[game.attackFrame], x - 26, y, Graphics.TOP | Graphics.LEFT);
                    // attackFrame advances only on paints where frameCount is a multiple of 4, so
                    // each animation frame stays on screen for up to four paints.
                    if(game.frameCount % 4 == 0)
                        game.attackFrame++;
                    if(game.attackFrame > 2)
                    {
                        // This resets the shared attack state. The player is centred horizontally
                        // and placed 100 pixels above the top edge; with screenWidth 360 and
                        // playerWidth 40, playerX becomes 160.
                        game.attackFrame = 0;
                        game.attackActive = false;
                        game.warning = false;
                        game.playerX = game.screenWidth / 2 - game.playerWidth / 2;
                        game.playerY = -100;
                        attacking = false;
                        game.turnDirection = 0;
                        game.targetIndex = -1;
                    }
                }
            } else
            if(kind == 2)
            {
                // Kind 2 has no sprite and is drawn as a plain grey square.
                g.setColor(110, 110, 110);
                g.fillRect(x, y, width, height);
            }
            break;

        // Side 1 draws from the flash images, but with the same clip tables as side 0.
        case 1:
            if(kind == 0)
            {
                frame = (byte)(game.frameCount % 4 >= 2 ? 1 : 0);
                g.setClip(x, y, game.greenBlockClip[frame][3], game.greenBlockClip[frame][4]);
                g.drawImage(game.flashGreenBlockImage, x - game.greenBlockClip[frame][1], y - game.greenBlockClip[frame][2], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
            } else
            if(kind == 1)
            {
                if(!attacking)
                {
                    frame = (byte)(game.frameCount % 4 >= 2 ? 0 : 1);
                    g.setClip(x, y, game.redBlockClip[frame][3], game.redBlockClip[frame][4]);
                    g.drawImage(game.flashRedBlockImage, x - game.redBlockClip[frame][1], y - game.redBlockClip[frame][2], Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                } else
                if(attacking)
                {
                    // This mirrors side 0: turnDirection 1 draws the left animation offset by -26,
                    // and any unmatched value draws the right animation at x.
                    if(game.turnDirection == 1)
                        g.drawImage(game.redLeftAnim[game.attackFrame], x - 26, y, Graphics.TOP | Graphics.LEFT);
                    else
                    if(game.turnDirection == 3)
                    {
                        if(game.attackFrame == 0)
                            g.drawImage(game.redUpAnim[game.attackFrame], x - 21, y, Graphics.TOP | Graphics.LEFT);
                        else
                        if(game.attackFrame == 1)
                            g.drawImage(game.redUpAnim[game.attackFrame], x - 5, y, Graphics.TOP | Graphics.LEFT);
                        else
                        if(game.attackFrame == 2)
                            g.drawImage(game.redUpAnim[game.attackFrame], x + 4, y, Graphics.TOP | Graphics.LEFT);
                    } else
                    if(game.turnDirection == 4)
                        g.drawImage(game.redDownAnim[game.attackFrame], x, y, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(game.redRightAnim[game.attackFrame], x, y, Graphics.TOP | Graphics.LEFT);
                    if(game.frameCount % 4 == 0)
                        game.attackFrame++;
                    if(game.attackFrame > 2)
                    {
                        game.attackFrame = 0;
                        game.attackActive = false;
                        game.warning = false;
                        game.playerX = game.screenWidth / 2 - game.playerWidth / 2;
                        game.playerY = -100;
                        attacking = false;
                        game.turnDirection = 0;
                        game.targetIndex = -1;
                    }
                }
            } else
            if(kind == 2)
            {
                g.setColor(110, 110, 110);
                g.fillRect(x, y, width, height);
            }
            break;
        }
        // In fast mode the speed field is overwritten with 9 and is never restored for this block.
        if(game.fastMode)
            speed = 9;
        switch(side)
        {
        case 0:
            // The block keeps moving while any part of it is visible. With width 26, it dies once
            // x reaches -26 or less.
            if(x + width > 0)
            {
                x -= speed;
                break;
            }
            alive = false;
            // When a bonus block leaves the screen, the bonus flag is cleared.
            if(kind == 2)
                game.bonusEnabled = false;
            break;

        case 1:
            // A left-side block is removed once its left edge reaches screenWidth.
            if(x < game.screenWidth)
            {
                x += speed;
                break;
            }
            alive = false;
            if(kind == 2)
                game.bonusEnabled = false;
            break;
        }
    }
}
